package org.ixvanix.common.core.command;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.ixvanix.common.Factory;

/**
 * Runs commands, each in a new context from the factory.
 */
public class Executor {

	private final Factory<ExecutionContext> contextFactory;

	public Executor(Factory<ExecutionContext> contextFactory) {
		this.contextFactory = contextFactory;
	}

	/**
	 * An I/O failure of the command is thrown on as UncheckedIOException.
	 */
	public void execute(Command command) {
		try {
			command.run(contextFactory.create());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
