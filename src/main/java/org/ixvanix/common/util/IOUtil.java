package org.ixvanix.common.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes each non-null argument in order. A failed close is ignored and the rest are still
	 * closed.
	 */
	public static void tryClose(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (closeable == null)
				continue;
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
