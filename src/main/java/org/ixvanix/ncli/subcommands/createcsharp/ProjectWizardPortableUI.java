package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

/**
 * Represents the implementation class of IWizard
 * for portable user interface project.
 *
 */
public class ProjectWizardPortableUI implements IWizard{

    /**
     * The method to build dictionary,
     * Adds the $txui_guid1$ and $txui_safeprojectname$
     * to dictionary.
     * @param dictionary map reference
     * @return boolean
     */
    @Override
    public boolean contructDictionary(Map<String, String> dictionary) {
        // Copies values already in the map; if a source key is absent, the new key maps to null.
        dictionary.put("$txui_safeprojectname$", dictionary.get("$safeprojectname$"));
        dictionary.put("$txui_guid1$", dictionary.get("$guid1$"));
        return true;
    }
}
