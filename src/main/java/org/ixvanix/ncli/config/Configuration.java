package org.ixvanix.ncli.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.ixvanix.common.core.application.InstallPathConfig;
import org.ixvanix.common.util.FileUtil;

/**
 * The tool's settings, read from the properties file SETTINGS_FILE in the SDK tools folder.
 * Without that file every value is unset.
 */
public class Configuration {

	public static final String SETTINGS_FILE = "ncli/cli-config.properties";

	private final Properties properties = new Properties();

	public Configuration() {
		try (InputStream in = new FileInputStream(
				FileUtil.appendPath(InstallPathConfig.getToolsPath(), SETTINGS_FILE))) {
			properties.load(in);
		} catch (IOException e) {
			// no settings
		}
	}

	/**
	 * The value of key, or null when it is unset.
	 */
	public String getValue(String key) {
		return properties.getProperty(key);
	}
}
