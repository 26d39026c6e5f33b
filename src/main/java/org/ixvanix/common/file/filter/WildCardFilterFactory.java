package org.ixvanix.common.file.filter;

import java.util.regex.Pattern;

import org.ixvanix.common.FactoryWithArgument;
import org.ixvanix.common.file.Filter;

/**
 * Makes filters from wildcard patterns: '*' stands for any characters but '/', '**' for any
 * characters and '?' for one character. A pattern without '/' is matched against the file name,
 * so it takes the file at any depth; one with '/' against the whole relative path.
 */
public class WildCardFilterFactory implements FactoryWithArgument<Filter, String> {

	@Override
	public Filter create(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
				regex.append(".*");
				i++;
			} else if (c == '*') {
				regex.append("[^/]*");
			} else if (c == '?') {
				regex.append("[^/]");
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		final Pattern compiled = Pattern.compile(regex.toString());
		final boolean nameOnly = !pattern.contains("/");
		return (baseDir, relativePath) -> compiled.matcher(nameOnly
				? relativePath.substring(relativePath.lastIndexOf('/') + 1)
				: relativePath).matches();
	}
}
