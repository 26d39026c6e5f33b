package org.ixvanix.common.core.command.prompter;

/**
 * A prompter that never asks the user anything.
 */
public class NopPrompter {
}
