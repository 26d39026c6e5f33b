package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

/**
 * Represents the implementation class of IWizard
 * for common project.
 *
 */
public class ProjectWizardTizenCommon  implements IWizard{

    /**
     * The method to build dictionary,
     * Checks whether $select_common$ is set to "true"
     * in the dictionary.
     * @param dictionary map reference
     * @return boolean
     */
    @Override
    public boolean contructDictionary(Map<String, String> dictionary) {
        // True only when "$select_common$" is exactly "true"; a missing key or any other value
        // gives false.
        if (!"true".equals(dictionary.get("$select_common$"))) {
            return false;
        }
        return true;
    }
}
