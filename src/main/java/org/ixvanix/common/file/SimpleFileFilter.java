package org.ixvanix.common.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Rejects a path that an exclude accepts. Otherwise, with includes, a path is taken when one of
 * them accepts it, and without includes the default answer holds.
 */
public class SimpleFileFilter implements Filter {

	private final boolean defaultAccept;

	private final List<Filter> includes = new ArrayList<Filter>();

	private final List<Filter> excludes = new ArrayList<Filter>();

	public SimpleFileFilter(boolean defaultAccept) {
		this.defaultAccept = defaultAccept;
	}

	@Override
	public boolean accept(String baseDir, String relativePath) {
		for (Filter exclude : excludes) {
			if (exclude.accept(baseDir, relativePath))
				return false;
		}
		if (includes.isEmpty())
			return defaultAccept;
		for (Filter include : includes) {
			if (include.accept(baseDir, relativePath))
				return true;
		}
		return false;
	}

	public void clearIncludes() {
		includes.clear();
	}

	public void addIncludes(Filter filter) {
		includes.add(filter);
	}

	public void clearExcludes() {
		excludes.clear();
	}

	public void addExcludes(Filter filter) {
		excludes.add(filter);
	}
}
