package org.ixvanix.ncli.subcommands;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A command of the tool. log is for details, progressLog for what the user is shown.
 */
public abstract class AbstractSubCommand<T> {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	protected final Logger progressLog = LoggerFactory.getLogger("progress");

	/** The directory the command works in. */
	protected File workingDir;

	public void setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
	}

	/**
	 * Runs the command. A null result means it failed after reporting why.
	 */
	public T runCommand() {
		return call();
	}

	protected abstract T call();
}
