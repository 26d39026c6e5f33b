package org.ixvanix.common.core.command.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.ixvanix.common.builder.Resource;
import org.ixvanix.common.core.command.Command;
import org.ixvanix.common.core.command.ExecutionContext;
import org.ixvanix.common.file.FileHandler;
import org.ixvanix.common.util.FileUtil;
import org.ixvanix.common.util.FilenameUtil;

/**
 * Writes a zip archive through the context's file handler. Entry names are the resources' paths
 * relative to the base directory. Without resources, every file under the base directory is
 * zipped, read through the same file handler.
 */
public class ZipCommand implements Command {

	private final String baseDir;

	private final Resource[] resources;

	private final String zipPath;

	public ZipCommand(String baseDir, Resource[] resources, String zipPath) {
		this.baseDir = baseDir;
		this.resources = resources;
		this.zipPath = zipPath;
	}

	@Override
	public void run(ExecutionContext context) throws IOException {
		FileHandler fh = context.getFileHandler();
		try (ZipOutputStream zip = new ZipOutputStream(fh.write(zipPath))) {
			if (resources == null) {
				for (File file : FileUtil.findFiles(new File(baseDir), ".*", true)) {
					try (InputStream in = fh.read(file.getPath())) {
						addEntry(zip, file.getPath(), in);
					}
				}
			} else {
				for (Resource resource : resources) {
					try (InputStream in = resource.getContents()) {
						addEntry(zip, resource.getPath(), in);
					}
				}
			}
		}
	}

	private void addEntry(ZipOutputStream zip, String path, InputStream in) throws IOException {
		zip.putNextEntry(new ZipEntry(FilenameUtil.getRelativePath(baseDir, path)));
		in.transferTo(zip);
		zip.closeEntry();
	}
}
