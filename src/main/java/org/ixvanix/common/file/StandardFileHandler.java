/*
 * Hands each call straight to java.io files by path; before opening a stream, write creates any
 * missing parent directories, so any path can be written, and is answers only whether the path
 * exists.
 */
package org.ixvanix.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Works on the real file system.
 */
public class StandardFileHandler implements FileHandler {

	@Override
	public boolean is(String path, Attribute attribute) {
		// Any attribute is answered as existence, true for a file or a directory alike.
		return new File(path).exists();
	}

	@Override
	public void makeDirectory(String path, boolean recursive) throws IOException {
		File dir = new File(path);
		// mkdir and mkdirs return false when the directory is already there, so only a path that
		// is still no directory afterwards is an error.
		if (!(recursive ? dir.mkdirs() : dir.mkdir()) && !dir.isDirectory())
			throw new IOException("Unable to create directory " + path);
	}

	@Override
	public InputStream read(String path) throws IOException {
		return new FileInputStream(path);
	}

	@Override
	public OutputStream write(String path) throws IOException {
		// Made absolute first so a bare name such as "a.txt" has the current directory as parent
		// instead of null.
		File parent = new File(path).getAbsoluteFile().getParentFile();
		makeDirectory(parent.getPath(), true);
		return new FileOutputStream(path);
	}
}
