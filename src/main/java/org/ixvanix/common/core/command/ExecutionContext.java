package org.ixvanix.common.core.command;

import org.ixvanix.common.core.command.policy.PolicyRegistry;
import org.ixvanix.common.core.command.prompter.NopPrompter;
import org.ixvanix.common.file.FileHandler;

/**
 * What a command runs with. The commands here only need the file handler that they write
 * through; they neither consult policies nor prompt.
 */
public class ExecutionContext {

	private final FileHandler fileHandler;

	public ExecutionContext(PolicyRegistry policies, NopPrompter prompter,
			FileHandler fileHandler) {
		this.fileHandler = fileHandler;
	}

	public FileHandler getFileHandler() {
		return fileHandler;
	}
}
