/*
 * Simulates a file system in memory: each path becomes an absolute, normalized key, directories
 * are a set of keys and files map keys to their bytes. A file can be written only after its direct
 * parent was registered with makeDirectory, and its contents appear only when the returned stream
 * is closed.
 */
package org.ixvanix.common.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps directories and file contents in memory. A file can be written only into a directory
 * made here before.
 */
public class VirtualFileHandler implements FileHandler {

	private final Set<String> directories = new HashSet<String>();

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private static String key(String path) {
		// Relative paths resolve against the current directory and "." or ".." parts are folded,
		// so "d/../f" and "f" share one key.
		return new File(path).getAbsoluteFile().toPath().normalize().toString();
	}

	@Override
	public boolean is(String path, Attribute attribute) {
		String key = key(path);
		// Any attribute is answered as existence, of either a directory or a file.
		return directories.contains(key) || files.containsKey(key);
	}

	@Override
	public void makeDirectory(String path, boolean recursive) throws IOException {
		File parent = new File(key(path)).getParentFile();
		// A root has no parent, which ends the recursion; e.g. making "/a/b" recursively on an
		// empty handler registers "/", then "/a", then "/a/b".
		if (parent != null && !is(parent.getPath(), Attribute.EXISTS)) {
			if (!recursive)
				throw new FileNotFoundException("No directory " + parent);
			makeDirectory(parent.getPath(), true);
		}
		directories.add(key(path));
	}

	@Override
	public InputStream read(String path) throws IOException {
		byte[] contents = files.get(key(path));
		if (contents == null)
			throw new FileNotFoundException(path);
		return new ByteArrayInputStream(contents);
	}

	@Override
	public OutputStream write(String path) throws IOException {
		final String key = key(path);
		// Only the direct parent is checked, and nothing is created here.
		if (!directories.contains(new File(key).getParent()))
			throw new FileNotFoundException("No directory for " + path);
		return new ByteArrayOutputStream() {
			@Override
			public void close() {
				// Each close stores the bytes written so far under the key, replacing what it
				// held; a stream never closed stores nothing.
				files.put(key, toByteArray());
			}
		};
	}
}
