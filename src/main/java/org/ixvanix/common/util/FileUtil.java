package org.ixvanix.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * Joins parent and child with the file separator.
	 */
	public static String appendPath(String parent, String child) {
		return new File(parent, child).getPath();
	}

	/**
	 * Copies a file, replacing the destination and creating its missing parent directories.
	 */
	public static void copyTo(String src, String dst) throws IOException {
		Path target = Paths.get(dst);
		if (target.getParent() != null)
			Files.createDirectories(target.getParent());
		Files.copy(Paths.get(src), target, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Lists the files, not directories, under dir whose name matches regex, in directory
	 * order. Subdirectories are searched only when recursive is true. A directory that cannot be
	 * listed gives no files.
	 */
	public static List<File> findFiles(File dir, String regex, boolean recursive) {
		List<File> result = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children == null)
			return result;
		for (File child : children) {
			if (child.isDirectory()) {
				if (recursive)
					result.addAll(findFiles(child, regex, true));
			} else if (child.getName().matches(regex)) {
				result.add(child);
			}
		}
		return result;
	}
}
