package org.ixvanix.common.util;

public class CollectionUtil {

	/**
	 * Joins the items with ", ", e.g. ["a", "b"] gives "a, b". A null array gives "".
	 */
	public static String toString(String[] items) {
		return items == null ? "" : String.join(", ", items);
	}
}
