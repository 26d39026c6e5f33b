/*
 * Turns Gson JSON objects, one per section of a build script, into entries of BuildScriptData:
 * each parse method reads its keys through the getters at the bottom, builds one entry and adds it
 * to the script. The getters fold a missing key or a JSON null into null, a given default flag or
 * an empty array, so a section needs only the keys it uses. The overloads without a name take it
 * from the object's "name" key; the others let the caller supply it.
 */
package org.ixvanix.ncli.subcommands.build.buildapp;

import java.util.Arrays;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads the sections of a build script, or of a command-line parameter, into BuildScriptData.
 * The keys are listed in README. A missing key leaves the entry's default.
 */
public class BuildScriptParser {

    /**
     * Sets the workspace path and output. A null workspace changes nothing.
     */
    public static void parseWorkspace(BuildScriptData buildScript, JsonObject workspace) {
        if (workspace == null) {
            return;
        }
        buildScript.getWorkspace().setWorkspacePath(getString(workspace, "path"));
        buildScript.getWorkspace().setOutputPath(getString(workspace, "output"));
    }

    public static void parseProject(BuildScriptData buildScript, JsonObject project) {
        // validate defaults to true and ownBuild to false when the key is missing or null.
        BuildScriptData.ProjectEntry entry = new BuildScriptData.ProjectEntry(
                getString(project, "name"), getString(project, "path"), getString(project, "type"),
                getBoolean(project, "validate", true), getBoolean(project, "ownBuild", false), null);
        // getStrings also takes a single string, so "dependencies": "core" adds the same one
        // dependency as ["core"].
        entry.addDependencyProjectAll(getStrings(project, "dependencies"));
        for (String predefine : getStrings(project, "predefines")) {
            entry.addPredefine(predefine);
        }
        buildScript.addProject(entry);
    }

    public static void parseMethod(BuildScriptData buildScript, JsonObject method) {
        parseMethod(buildScript, method, getString(method, "name"));
    }

    /**
     * Stores the method under name, whatever name the object holds.
     */
    public static void parseMethod(BuildScriptData buildScript, JsonObject method, String name) {
        BuildScriptData.BuildMethodEntry entry = new BuildScriptData.BuildMethodEntry(name, null,
                getString(method, "toolchain"), getString(method, "extraOptions"), null);
        // getAsJsonArray gives null for a missing key, so rootstraps are optional; each element
        // must be a JSON object, or getAsJsonObject throws.
        JsonArray rootstraps = method.getAsJsonArray("rootstraps");
        if (rootstraps != null) {
            for (JsonElement elem : rootstraps) {
                JsonObject rootstrap = elem.getAsJsonObject();
                // A rootstrap without id, platform or arch passes null for that part.
                entry.addRootstrap(getString(rootstrap, "id"), getString(rootstrap, "platform"),
                        getString(rootstrap, "arch"));
            }
        }
        for (String config : getStrings(method, "configs")) {
            entry.addBuildConfig(config);
        }
        entry.addPredefineAll(getStrings(method, "predefines"));
        buildScript.addBuildMethod(entry);
    }

    public static void parseBuild(BuildScriptData buildScript, JsonObject build) {
        parseBuild(buildScript, build, getString(build, "name"));
    }

    /**
     * Stores the build under name, whatever name the object holds.
     */
    public static void parseBuild(BuildScriptData buildScript, JsonObject build, String name) {
        BuildScriptData.BuildEntry entry = new BuildScriptData.BuildEntry();
        entry.setName(name);
        // Arrays.asList wraps the array for the list-taking adders; a missing key gives an empty
        // list, so nothing is added.
        entry.addTargetProjectAll(Arrays.asList(getStrings(build, "targets")));
        entry.addBuildMethodAll(Arrays.asList(getStrings(build, "methods")));
        entry.setArchitecture(getString(build, "arch"));
        entry.setOutputPath(getString(build, "output"));
        // jobs is set only when the key is present, and its value must be a number: unlike the
        // other keys, a JSON null here is not treated as missing.
        if (build.has("jobs")) {
            entry.setMultitaskJobs(build.get("jobs").getAsInt());
        }
        entry.setBuildScriptPath(getString(build, "buildScript"));
        entry.addPredefineAll(getStrings(build, "predefines"));
        buildScript.addBuild(entry);
    }

    public static void parsePackage(BuildScriptData buildScript, JsonObject pkg) {
        // validate defaults to true; each string that is missing or null is passed as null.
        BuildScriptData.PackageEntry entry = new BuildScriptData.PackageEntry(getString(pkg, "name"),
                getString(pkg, "type"), getBoolean(pkg, "validate", true), null,
                getString(pkg, "profile"), getString(pkg, "arch"), getString(pkg, "output"));
        for (String target : getStrings(pkg, "targets")) {
            entry.addTarget(target);
        }
        entry.addPredefineAll(getStrings(pkg, "predefines"));
        buildScript.addPackage(entry);
    }

    private static String getString(JsonObject obj, String key) {
        JsonElement elem = obj.get(key);
        // A number or boolean comes back as its text, e.g. 4 gives "4".
        return (elem == null || elem.isJsonNull()) ? null : elem.getAsString();
    }

    private static boolean getBoolean(JsonObject obj, String key, boolean defaultValue) {
        JsonElement elem = obj.get(key);
        // A JSON string is read with Boolean.parseBoolean, so "true" in any case gives true and
        // "yes" gives false.
        return (elem == null || elem.isJsonNull()) ? defaultValue : elem.getAsBoolean();
    }

    /**
     * The strings of an array, or of a single string; none when the key is missing.
     */
    private static String[] getStrings(JsonObject obj, String key) {
        JsonElement elem = obj.get(key);
        if (elem == null || elem.isJsonNull()) {
            // An empty array rather than null, so callers loop and add without a null check.
            return new String[0];
        }
        if (!elem.isJsonArray()) {
            // A lone value becomes a one-element array, e.g. "predefines": "DEBUG" gives
            // {"DEBUG"}.
            return new String[] { elem.getAsString() };
        }
        JsonArray array = elem.getAsJsonArray();
        String[] strings = new String[array.size()];
        for (int i = 0; i < strings.length; i++) {
            // Elements keep the order they have in the JSON array.
            strings[i] = array.get(i).getAsString();
        }
        return strings;
    }
}
