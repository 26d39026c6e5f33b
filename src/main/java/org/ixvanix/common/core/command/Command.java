package org.ixvanix.common.core.command;

import java.io.IOException;

/**
 * A unit of work that an executor runs in an execution context.
 */
public interface Command {

	void run(ExecutionContext context) throws IOException;
}
