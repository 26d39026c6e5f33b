package org.ixvanix.ncli.subcommands.packages;

/**
 * This class is a bean class for command execution data.
 */
public class PackageCLICommandData {

	/**
	 * Absolute path of the .wgt archive. It is set before zipping, so it may name a file that was
	 * not written.
	 */
	protected String wgtPath;

	public String getWgtPath() {
		return wgtPath;
	}

	public void setWgtPath(String projectPath) {
		this.wgtPath = projectPath;
	}
}
