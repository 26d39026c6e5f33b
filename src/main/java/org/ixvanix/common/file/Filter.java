package org.ixvanix.common.file;

/**
 * Decides whether a file, given by its path relative to a base directory, is taken.
 */
public interface Filter {

	boolean accept(String baseDir, String relativePath);
}
