/*
 * Reads a JSON build script file into a BuildScriptData, first substituting macros in the raw text
 * when any are given. analizeBuildScript reads the whole file into one string and parses it. It
 * then hands the workspace, project, method, build and package sections, in that order, to the
 * matching BuildScriptParser methods and returns the filled object. I/O and JSON errors while
 * reading or parsing the file are logged and give null. Passing an existing BuildScriptData adds
 * this file's entries to what it already holds.
 */
package org.ixvanix.ncli.subcommands.build.buildapp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.Map;

import org.slf4j.Logger;
import org.ixvanix.core.gputil.MacroUtil;
import org.ixvanix.common.util.IOUtil;

public class BuildScriptFileParser {

    private static void parseWorkspace(BuildScriptData buildScript, JsonObject workspace) {
        BuildScriptParser.parseWorkspace(buildScript, workspace);
    }

    private static void parseProjects(BuildScriptData buildScript, JsonArray projects) {
        if (projects != null) {
            int cnt = projects.size();
            for (int i = 0; i < cnt; i++) {
                JsonObject project = projects.get(i).getAsJsonObject();
                BuildScriptParser.parseProject(buildScript, project);
            }
        }
    }

    /**
     * Unlike the other section loops, this one skips null and JSON null elements of the method
     * array.
     */
    private static void parseMethods(BuildScriptData buildScript, JsonArray methods) {
        if (methods != null) {
            int cnt = methods.size();
            for (int i = 0; i < cnt; i++) {
                JsonElement elem = methods.get(i);
                if (elem == null || elem.isJsonNull()) {
                    continue;
                }
                JsonObject method = elem.getAsJsonObject();
                BuildScriptParser.parseMethod(buildScript, method);
            }
        }
    }

    private static void parseBuilds(BuildScriptData buildScript, JsonArray builds) {
        if (builds != null) {
            int cnt = builds.size();
            for (int i = 0; i < cnt; i++) {
                JsonObject build = builds.get(i).getAsJsonObject();
                BuildScriptParser.parseBuild(buildScript, build);
            }
        }
    }

    private static void parsePackages(BuildScriptData buildScript, JsonArray packages) {
        if (packages != null) {
            int cnt = packages.size();
            for (int i = 0; i < cnt; i++) {
                JsonObject pkg = packages.get(i).getAsJsonObject();
                BuildScriptParser.parsePackage(buildScript, pkg);
            }
        }
    }

    /**
     * A non-null workspacePath overrides any path from the workspace section. A null or empty
     * macros map skips substitution.
     */
    public static BuildScriptData analizeBuildScript(BuildScriptData buildScript, String scriptPath, String workspacePath,
            Map<String, String> macros, Logger log) {
        InputStream fileStream = null;
        Reader reader = null;
        JsonObject rootObject = null;

        try {
            CharBuffer charBuf = null;
            fileStream = new FileInputStream(scriptPath);
            // For a file stream this is the byte count, which is at least the character count. A
            // file of size 0 leaves charBuf null and is rejected below.
            int size = fileStream.available();
            if (size > 0) {
                // With no charset given, InputStreamReader decodes with the platform default
                // charset.
                reader = new InputStreamReader(fileStream);
                charBuf = CharBuffer.allocate(size);
                int readLength = reader.read(charBuf);
                // A read of zero characters, or any character left once the buffer is full, means
                // the content did not fit the size reported by available. The file is then
                // rejected rather than parsed in part.
                if (readLength <= 0 || reader.read() != -1) {
                    log.error("Reading ABS script file failed.({}, {})", size, readLength);
                    return null;
                }
            }
            if (charBuf == null) {
                log.error("Emptry ABS script file.");
                return null;
            }
            // flip sets the limit to the characters actually read, so toString covers only the
            // file text and not unused space, which occurs when multi-byte characters make the
            // byte count larger.
            charBuf.flip();
            String fileStr = charBuf.toString();
            if (macros!=null && !macros.isEmpty()) {
                fileStr = MacroUtil.processMacro(fileStr, macros);
            }
            JsonParser parser = new JsonParser();
            // getAsJsonObject throws IllegalStateException when the root is not an object, such as
            // a top-level array; the catch turns that into a logged null.
            rootObject = parser.parse(fileStr).getAsJsonObject();
        } catch (IOException | JsonIOException | JsonSyntaxException | IllegalStateException e) {
            log.error(e.getMessage());
            return null;
        } finally {
            // reader stays null for an empty file, and only the non-null streams need closing.
            IOUtil.tryClose(reader, fileStream);
        }

        if (buildScript==null) {
            buildScript = new BuildScriptData();
        }

        // Gson's getAsJsonObject(name) and getAsJsonArray(name) return null for a missing key. The
        // section loops below check for null before iterating.
        JsonObject workspace = rootObject.getAsJsonObject("workspace");
        parseWorkspace(buildScript, workspace);
        // Order of precedence: the argument, then the script's workspace section, then the
        // script's parent folder. For example, "/w/app/build.json" with neither set gives
        // "/w/app".
        if (workspacePath!=null) {
            buildScript.getWorkspace().setWorkspacePath(workspacePath);
        } else if (buildScript.getWorkspace().getWorkspacePath()==null) {
            final File scriptFile = new File(scriptPath);
            workspacePath = scriptFile.getParent();
            buildScript.getWorkspace().setWorkspacePath(workspacePath);
        }

        JsonArray projects = rootObject.getAsJsonArray("project");
        parseProjects(buildScript, projects);

        JsonArray methods = rootObject.getAsJsonArray("method");
        parseMethods(buildScript, methods);

        JsonArray builds = rootObject.getAsJsonArray("build");
        parseBuilds(buildScript, builds);

        JsonArray packages = rootObject.getAsJsonArray("package");
        parsePackages(buildScript, packages);

        return buildScript;
    }


    /**
     * Starts from a new BuildScriptData.
     */
    public static BuildScriptData analizeBuildScript(String scriptPath, String workspacePath,
            Map<String, String> macros, Logger log) {
        return analizeBuildScript(null, scriptPath, workspacePath, macros, log);
    }
}
