package org.ixvanix.core.gputil;

import java.util.Map;

public class MacroUtil {

	/**
	 * Replaces each "${NAME}" in text with the value of NAME in macros. Other text, and macros
	 * that the map does not hold, stay as they are.
	 */
	public static String processMacro(String text, Map<String, String> macros) {
		for (Map.Entry<String, String> macro : macros.entrySet()) {
			text = text.replace("${" + macro.getKey() + "}", macro.getValue());
		}
		return text;
	}
}
