package org.ixvanix.common.builder;

import org.ixvanix.common.file.FileHandler;

/**
 * A set of resources whose contents its file handler keeps. The name only labels the layer.
 */
public class ResourceLayer {

	private final FileHandler fileHandler;

	public ResourceLayer(String name, FileHandler fileHandler) {
		this.fileHandler = fileHandler;
	}

	public FileHandler getFileHandler() {
		return fileHandler;
	}
}
