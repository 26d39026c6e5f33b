package org.ixvanix.ncli.core;

public class CLIConstant {

	/** Suffixes of the project names in a C# solution, after the safe project name. */
	public static final String LIB_PROJECT = ".Lib";
	public static final String TV_PROJECT = ".TV";
	public static final String MOBILE_PROJECT = ".Mobile";
	public static final String WEARABLE_PROJECT = ".Wearable";
	public static final String COMMON_PROJECT = ".Common";

	/** The statement that starts the shared application in a platform project. */
	public static final String LOAD_APPLICATION = "LoadApplication(new App());";
}
