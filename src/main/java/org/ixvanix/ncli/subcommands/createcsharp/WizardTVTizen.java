/*
 * Succeeds only when "$select_tv$" maps to exactly "true"; the dictionary is never changed.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

public class WizardTVTizen implements IWizard {

	@Override
	public boolean contructDictionary(Map<String, String> dictionary) {
		if (!"true".equals(dictionary.get("$select_tv$")))
			return false;
		return true;
	}
}
