package org.ixvanix.common.core.application;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where the SDK is installed. Its tools folder is given by the system property
 * "ncli.tools.path".
 */
public class InstallPathConfig {

	public static final String TOOLS_PATH_PROPERTY = "ncli.tools.path";

	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

	/**
	 * The SDK tools folder, or null when the property is not set.
	 */
	public static String getToolsPath() {
		return System.getProperty(TOOLS_PATH_PROPERTY);
	}

	/**
	 * The first version number in a folder name, e.g. "sdk-4.0" gives "4.0". Null when the name
	 * holds none.
	 */
	public static String getVersion(String folderName) {
		Matcher matcher = VERSION.matcher(folderName);
		return matcher.find() ? matcher.group() : null;
	}
}
