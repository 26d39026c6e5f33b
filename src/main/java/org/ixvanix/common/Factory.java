package org.ixvanix.common;

/**
 * Creates a new object on each call.
 */
public interface Factory<T> {

	T create();
}
