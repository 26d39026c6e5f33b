package org.ixvanix.ncli.subcommands.createcsharp;

import java.util.Map;

/**
 * Interface to build dictionary for projects.
 *
 */
public interface IWizard {

    /**
     * The method to build dictionary, updates map of symbols
     * to replace the placeholders in paths and files with appropriate
     * values based on project selected.
     * @param dictionary of symbols
     * @return result
     */
    public boolean contructDictionary(Map<String, String> dictionary);
}
