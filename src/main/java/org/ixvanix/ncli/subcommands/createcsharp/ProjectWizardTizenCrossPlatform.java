package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

/**
 * Represents the implementation class of IWizard
 * for Tizen mobile,TV,wearable application.
 *
 */
public class ProjectWizardTizenCrossPlatform  implements IWizard{

    /**
     * The method to build dictionary,
     * Adds the $select_common$ $select_mobile$ $select_tv$
     * $select_wearable$ to dictionary.
     * @param dictionary map reference
     * @return boolean
     */
    @Override
    public boolean contructDictionary(Map<String, String> dictionary) {
        // With all four flags set, the common, mobile, TV and wearable wizards each return true
        // when run on this map afterwards.
        dictionary.put("$select_common$", "true");
        dictionary.put("$select_mobile$", "true");
        dictionary.put("$select_tv$", "true");
        dictionary.put("$select_wearable$", "true");

        return true;
    }
}
