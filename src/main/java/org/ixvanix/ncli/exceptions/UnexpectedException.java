package org.ixvanix.ncli.exceptions;

/**
 * A failure that ends a command. The code is the exit status of the program.
 */
public class UnexpectedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public UnexpectedException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
