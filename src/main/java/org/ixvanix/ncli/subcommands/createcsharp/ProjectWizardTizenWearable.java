package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

/**
 * Represents the implementation class of IWizard
 * for Tizen wearable application.
 *
 */
public class ProjectWizardTizenWearable  implements IWizard{

    /**
     * The method to build dictionary,
     * Checks whether $select_wearable$ is set to "true"
     * in the dictionary.
     * @param dictionary map reference
     * @return boolean
     */
    @Override
    public boolean contructDictionary(Map<String, String> dictionary) {
        // True only when "$select_wearable$" is exactly "true"; a missing key or any other value
        // gives false.
        if (!"true".equals(dictionary.get("$select_wearable$"))) {
            return false;
        }
        return true;
    }
}
