/*
 * Parses build-script fragments given as separate strings and adds them to a BuildScriptData.
 * paramType picks one kind per call: "t" project, "m" method, "b" build, "p" package. Each string
 * holds the members of one JSON object without its braces, which are added before parsing. Method
 * and build fragments are parsed under the name "_override_", which genAllBuildNames leaves out.
 */
package org.ixvanix.ncli.subcommands.build.buildapp;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.slf4j.Logger;

public class BuildScriptParamParser {
    /**
     * When paramScripts is null, returns buildScript unchanged, possibly null. Otherwise it
     * creates one if needed, so an unknown paramType still returns an empty object.
     */
    public static BuildScriptData analizeBuildParam(BuildScriptData buildScript, String paramType, String[] paramScripts,Logger log) {
        if (paramScripts == null) {
            return buildScript;
        }
        if (buildScript==null) {
            buildScript = new BuildScriptData();
        }
        if (paramType.equals("t")) {
            for (String paramScript : paramScripts) {
                JsonObject rootObject = null;
                try {
                    JsonParser parser = new JsonParser();
                    // Adding braces turns "name":"x" into {"name":"x"}. A fragment that fails to
                    // parse is logged and skipped, and the rest are still processed.
                    rootObject = parser.parse("{" + paramScript + "}").getAsJsonObject();
                } catch (JsonIOException | JsonSyntaxException e) {
                    log.error(e.getLocalizedMessage());
                    continue;
                }
                BuildScriptParser.parseProject(buildScript, rootObject);
            }
        } else if (paramType.equals("m")) {
            for (String paramScript : paramScripts) {
                JsonObject rootObject = null;
                try {
                    JsonParser parser = new JsonParser();
                    rootObject = parser.parse("{" + paramScript + "}").getAsJsonObject();
                } catch (JsonIOException | JsonSyntaxException e) {
                    log.error(e.getLocalizedMessage());
                    continue;
                }
                BuildScriptParser.parseMethod(buildScript, rootObject, "_override_");
            }
        } else if (paramType.equals("b")) {
            for (String paramScript : paramScripts) {
                JsonObject rootObject = null;
                try {
                    JsonParser parser = new JsonParser();
                    rootObject = parser.parse("{" + paramScript + "}").getAsJsonObject();
                } catch (JsonIOException | JsonSyntaxException e) {
                    log.error(e.getLocalizedMessage());
                    continue;
                }
                BuildScriptParser.parseBuild(buildScript, rootObject, "_override_");
            }
        }  else if (paramType.equals("p")) {
            for (String paramScript : paramScripts) {
                JsonObject rootObject = null;
                try {
                    JsonParser parser = new JsonParser();
                    rootObject = parser.parse("{" + paramScript + "}").getAsJsonObject();
                } catch (JsonIOException | JsonSyntaxException e) {
                    log.error(e.getLocalizedMessage());
                    continue;
                }
                BuildScriptParser.parsePackage(buildScript, rootObject);
            }
        }
        return buildScript;
    }

    /**
     * Starts from a new BuildScriptData unless paramScript is null, in which case it returns null.
     */
    public static BuildScriptData analizeBuildParam(String paramType, String[] paramScript, Logger log) {
        return analizeBuildParam(null, paramType, paramScript, log);
    }
}
