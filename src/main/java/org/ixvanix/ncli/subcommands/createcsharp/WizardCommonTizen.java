/*
 * Sets both mobile and TV selections to "true" in the shared dictionary, then reports success.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

public class WizardCommonTizen implements IWizard{

	@Override
	public boolean contructDictionary(Map<String, String> dictionary) {
		dictionary.put("$select_mobile$", "true");
		dictionary.put("$select_tv$", "true");
		return true;
	}

}
