package org.ixvanix.common.core.command.policy;

/**
 * The policies that commands consult. None is registered: every command runs as it is.
 */
public class PolicyRegistry {
}
