package org.ixvanix.common.util;

import java.io.File;
import java.nio.file.Paths;

public class FilenameUtil {

	/**
	 * True when both name the same path once made absolute and normalized.
	 */
	public static boolean equals(String path1, String path2) {
		return Paths.get(path1).toAbsolutePath().normalize()
				.equals(Paths.get(path2).toAbsolutePath().normalize());
	}

	/**
	 * The path relative to base, with '/' between its parts, e.g. "/p" and "/p/js/a.js" give
	 * "js/a.js".
	 */
	public static String getRelativePath(String base, String path) {
		String relative = Paths.get(base).toAbsolutePath().normalize()
				.relativize(Paths.get(path).toAbsolutePath().normalize()).toString();
		return relative.replace(File.separatorChar, '/');
	}

	/**
	 * Appends name to path with one separator between them.
	 */
	public static String addTailingPath(String path, String name) {
		return new File(path, name).getPath();
	}
}
