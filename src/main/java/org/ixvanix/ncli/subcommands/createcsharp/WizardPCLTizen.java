/*
 * Copies the current "$safeprojectname$" and "$guid1$" values into "$txui_" keys, which later
 * overwrites of those two keys leave untouched; always succeeds.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

public class WizardPCLTizen implements IWizard{

	@Override
	public boolean contructDictionary(Map<String, String> dictionary) {
		dictionary.put("$txui_safeprojectname$", dictionary.get("$safeprojectname$"));
		dictionary.put("$txui_guid1$", dictionary.get("$guid1$"));
		return true;
	}

}
