package org.ixvanix.common.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes files by path, on disk or elsewhere.
 */
public interface FileHandler {

	enum Attribute {
		EXISTS
	}

	boolean is(String path, Attribute attribute) throws IOException;

	/**
	 * Creates the directory. With recursive, missing parents are created too; without it a
	 * missing parent is an error.
	 */
	void makeDirectory(String path, boolean recursive) throws IOException;

	InputStream read(String path) throws IOException;

	/**
	 * Opens the file for writing, replacing its contents. The contents are stored when the
	 * stream is closed.
	 */
	OutputStream write(String path) throws IOException;
}
