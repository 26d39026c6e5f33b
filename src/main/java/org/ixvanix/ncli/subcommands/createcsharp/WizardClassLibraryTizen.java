/*
 * Leaves the dictionary unchanged and always reports success.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

public class WizardClassLibraryTizen implements IWizard {

	@Override
	public boolean contructDictionary(Map<String, String> dictionary) {
		return true;
	}

}
