/*
 * Collects the data a project migration needs: a package-to-version map in insertion order, plus
 * target framework and fallback lists that drop exact duplicates. Each collection is created on
 * its first add, so every getter returns null until something has been added. The parsers fill one
 * instance, and the two list getters join each list into a single semicolon-separated string.
 */
package org.ixvanix.ncli.subcommands.migrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MigrationData {

	/**
	 * Package name to version, kept in insertion order. Adding a name again replaces its version
	 * but keeps the entry in its first position.
	 */
	private Map<String, String> dependencies = null;
	/**
	 * Both lists compare entries with the case-sensitive equals, so "net45" and "NET45" are stored
	 * as two entries.
	 */
	private List<String> targetFrameworks = null;
	private List<String> packageTargetFallbacks = null;

	public MigrationData() {

	}

	public void addPackage(String pkgname, String pkgversion) {
		if (dependencies == null)
			dependencies = new LinkedHashMap<String, String>();

		dependencies.put(pkgname, pkgversion);
	}

	/**
	 * Returns a read-only view rather than a copy, so later additions show through it; gives null,
	 * not an empty map, when no package was ever added.
	 */
	public Map<String, String> getPackages() {

		if (dependencies != null) {
			return (Collections.unmodifiableMap(dependencies));
		}
		return null;
	}

	public void addTargerFramework(String framework) {
		if (targetFrameworks == null) {
			targetFrameworks = new ArrayList<String>();
		}
		if (!targetFrameworks.contains(framework))
			targetFrameworks.add(framework);
	}

	public void addPackageTargetFallback(String fallback) {
		if (packageTargetFallbacks == null) {
			packageTargetFallbacks = new ArrayList<String>();
		}
		if (!packageTargetFallbacks.contains(fallback))
			packageTargetFallbacks.add(fallback);
	}

	public String getTargetFrameworkString() {
		return getConcatString(targetFrameworks);
	}

	public String getPackageTargetFallbackString() {
		return getConcatString(packageTargetFallbacks);
	}

	/**
	 * Joins entries with ";" and adds no trailing separator, so ["a","b","c"] gives "a;b;c". A
	 * null list gives null, and so would an empty one, because target never leaves null.
	 */
	private static String getConcatString(List<String> list) {
		if (list == null) {
			return null;
		}
		String target = null;
		for (String key : list) {
			if (target != null) {
				target += ";" + key;
			} else {
				target = key;
			}
		}
		return target;
	}

	/**
	 * Matches names ignoring case by scanning every entry, which the map's own exact-key get
	 * cannot do. The earliest matching entry in insertion order wins, so with "Foo"→1.0 added
	 * before "foo"→2.0, asking for "FOO" returns "1.0".
	 */
	public String getPackageVersion(String pkgname) {
		if (dependencies == null)
			return null;

		for (Map.Entry<String, String> entry : dependencies.entrySet()) {
			if (!(entry.getKey().compareToIgnoreCase(pkgname) == 0))
				continue;

			return entry.getValue();
		}

		return null;
	}
}
