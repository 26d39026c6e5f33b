package org.ixvanix.common;

/**
 * Creates a new object from one argument on each call.
 */
public interface FactoryWithArgument<T, A> {

	T create(A argument);
}
