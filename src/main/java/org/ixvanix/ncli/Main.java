/*
 * Reads the command-line arguments for two commands, packaging a project and creating a C#
 * project, fills the matching command with absolute paths, runs it and turns the outcome into an
 * exit status. run picks the command from the first words, parse turns the rest into an option
 * map, and runPackage or runCreate checks that map before running. Malformed input prints the
 * usage text and gives 1.
 */
package org.ixvanix.ncli;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixvanix.ncli.exceptions.UnexpectedException;
import org.ixvanix.ncli.subcommands.createcsharp.CreateCSProjectCommand;
import org.ixvanix.ncli.subcommands.createcsharp.CreateCSProjectCommandData;
import org.ixvanix.ncli.subcommands.packages.PackageCLICommand;
import org.ixvanix.ncli.subcommands.packages.PackageCLICommandData;

/**
 * The start of the tool: runs the command that the arguments name.
 */
public class Main {

	private static final String USAGE = "usage: ncli package [-s <profile>] [-o <output dir>]"
			+ " [-r <reference project dir>]... [<project dir>]\n"
			+ "       ncli create cs-project -n <project name> -t <template>"
			+ " -v <version folder> [-o <output dir>]";

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * Returns the exit status: 0 on success, the code of an UnexpectedException, else 1.
	 */
	public static int run(String[] args) {
		try {
			// Options are parsed from after the command words: index 1 for package, index 2 for
			// create cs-project.
			if (args.length > 0 && args[0].equals("package")) {
				return runPackage(parse(args, 1, List.of("-s", "-o", "-r")));
			}
			if (args.length > 1 && args[0].equals("create") && args[1].equals("cs-project")) {
				return runCreate(parse(args, 2, List.of("-n", "-t", "-v", "-o")));
			}
			return usage();
		} catch (UnexpectedException e) {
			return e.getCode();
		}
	}

	private static int runPackage(Map<String, List<String>> options) {
		// parse gives null for an unknown or valueless option; more than one plain argument would
		// mean several project directories.
		if (options == null || options.getOrDefault("", List.of()).size() > 1)
			return usage();
		// Without a project argument the current directory is used; e.g. "ncli package -o out"
		// packages "." into "./out", both made absolute.
		String projectPath = absolute(first(options, "", "."));
		PackageCLICommand command = new PackageCLICommand();
		command.setWorkingDir(new File(projectPath));
		command.setProjectPath(projectPath);
		command.setOutputPath(absolute(first(options, "-o", ".")));
		// Null when -s is absent, so the command gets no profile.
		command.setProfileName(first(options, "-s", null));
		// Each -r adds one reference path; without any -r the command's reference paths are left
		// unset.
		if (options.containsKey("-r")) {
			List<String> refPaths = new ArrayList<String>();
			for (String refPath : options.get("-r"))
				refPaths.add(absolute(refPath));
			command.setReferencePaths(refPaths);
		}
		PackageCLICommandData data = command.runCommand();
		// A null result means the command already reported why it failed.
		if (data == null)
			return 1;
		System.out.println(data.getWgtPath());
		return 0;
	}

	private static int runCreate(Map<String, List<String>> options) {
		// Plain arguments are refused here, and -n, -t and -v are all required.
		if (options == null || options.containsKey("") || !options.containsKey("-n")
				|| !options.containsKey("-t") || !options.containsKey("-v"))
			return usage();
		CreateCSProjectCommand command = new CreateCSProjectCommand();
		CreateCSProjectCommandData data = command.getData();
		data.setProjectName(first(options, "-n", null));
		data.setTemplateName(first(options, "-t", null));
		data.setTizenVersion(first(options, "-v", null));
		// Without -o the output goes to a folder named after the project, under the current
		// directory.
		data.setOutputName(absolute(first(options, "-o", data.getProjectName())));
		return command.runCommand() == null ? 1 : 0;
	}

	/**
	 * Maps each option to its values, and "" to the other arguments. Null when an option is
	 * unknown or has no value.
	 */
	private static Map<String, List<String>> parse(String[] args, int from, List<String> known) {
		Map<String, List<String>> options = new HashMap<String, List<String>>();
		for (int i = from; i < args.length; i++) {
			// Any argument starting with '-' is taken as an option name; every other argument is
			// filed under "".
			String key = args[i].startsWith("-") ? args[i] : "";
			// ++i steps to the option's value; e.g. for "package -o", i goes from 1 to 2, which
			// equals the length, so the missing value gives null.
			if (!key.isEmpty() && (!known.contains(key) || ++i == args.length))
				return null;
			// Repeated options keep all their values in order, e.g. "-r a -r b" gives -r mapped to
			// [a, b].
			options.computeIfAbsent(key, k -> new ArrayList<String>()).add(args[i]);
		}
		return options;
	}

	private static String first(Map<String, List<String>> options, String key, String otherwise) {
		// When an option is repeated, only its first value is used here.
		return options.containsKey(key) ? options.get(key).get(0) : otherwise;
	}

	private static String absolute(String path) {
		// Relative paths resolve against the current directory and "." or ".." parts are folded.
		return Paths.get(path).toAbsolutePath().normalize().toString();
	}

	private static int usage() {
		System.err.println(USAGE);
		return 1;
	}
}
