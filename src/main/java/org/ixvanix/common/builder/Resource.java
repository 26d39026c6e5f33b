package org.ixvanix.common.builder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of a resource layer, stored under its path in the layer's file handler.
 */
public class Resource {

	private final ResourceLayer layer;

	private final String path;

	public Resource(ResourceLayer layer, String path) {
		this.layer = layer;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Copies the whole stream into the layer, so the stream may be closed afterwards. The
	 * directory of the path must exist in the layer's file handler.
	 */
	public void setContents(InputStream contents) throws IOException {
		try (OutputStream out = layer.getFileHandler().write(path)) {
			contents.transferTo(out);
		}
	}

	public InputStream getContents() throws IOException {
		return layer.getFileHandler().read(path);
	}
}
