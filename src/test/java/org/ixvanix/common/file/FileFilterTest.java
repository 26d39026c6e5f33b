/*
 * Checks two filter rules. A wildcard without '/' is matched against the last path segment at any
 * depth, and one with '/' against the whole relative path. SimpleFileFilter lets excludes override
 * includes, and includes narrow its default.
 */
package org.ixvanix.common.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.ixvanix.common.file.filter.WildCardFilterFactory;
import org.junit.Test;

public class FileFilterTest {

	private final WildCardFilterFactory factory = new WildCardFilterFactory();

	@Test
	public void wildcardsMatchNameAtAnyDepthOrWholePath() {
		assertTrue(factory.create("*.tmp").accept("/p", "a/b/.manifest.tmp"));
		// The name pattern does not match a folder segment: here a.tmp is a directory and the last
		// segment is b.
		assertFalse(factory.create("*.tmp").accept("/p", "a.tmp/b"));
		assertTrue(factory.create("?.lst").accept("/p", "d/a.lst"));
		assertFalse(factory.create("js/*.js").accept("/p", "js/sub/a.js"));
		assertTrue(factory.create("js/**.js").accept("/p", "js/sub/a.js"));
		// '+' is taken literally rather than as a regex repetition, so aab does not match.
		assertFalse(factory.create("a+b").accept("/p", "aab"));
	}

	@Test
	public void excludesWinOverIncludesAndIncludesNarrowDefault() {
		// Built with true, the filter accepts everything until an include is added.
		SimpleFileFilter filter = new SimpleFileFilter(true);
		assertTrue(filter.accept("/p", "x.js"));
		filter.addIncludes(factory.create("*.js"));
		filter.addExcludes(factory.create("skip.js"));
		assertTrue(filter.accept("/p", "x.js"));
		assertFalse(filter.accept("/p", "x.html"));
		assertFalse(filter.accept("/p", "d/skip.js"));
	}
}
