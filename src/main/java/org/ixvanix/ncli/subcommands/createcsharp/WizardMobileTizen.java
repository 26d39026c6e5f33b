/*
 * Succeeds only when "$select_mobile$" maps to exactly "true"; otherwise fails, leaving the
 * dictionary unchanged.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

public class WizardMobileTizen implements IWizard {

	@Override
	public boolean contructDictionary(Map<String, String> dictionary) {
		if (!"true".equals(dictionary.get("$select_mobile$")))
			return false;
		return true;
	}
}
