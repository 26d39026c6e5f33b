/*
 * Reads a UTF-8 JSON project file with Gson and copies its top-level "dependencies" into packages
 * and its "frameworks" keys into target frameworks. Each framework's "imports" are added as
 * package target fallbacks. It returns false only when the file is missing or the encoding is
 * unsupported; anything else Gson raises is not caught here.
 */
package org.ixvanix.ncli.subcommands.migrate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.ixvanix.common.util.IOUtil;

public class ProjectJsonParser {

	public static boolean parse(String jsonPath, MigrationData data) {
		FileInputStream fstream = null;
		JsonReader reader = null;
		JsonObject rootObject;
		try {
			fstream = new FileInputStream(jsonPath);
			reader = new JsonReader(
					new InputStreamReader(fstream, "UTF-8"));
			rootObject = new JsonParser().parse(reader).getAsJsonObject();
		} catch (UnsupportedEncodingException | FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Gson has already built the whole tree in memory by this point, so both streams are
			// closed before the tree is walked, on success and on failure alike.
			IOUtil.tryClose(fstream);
			IOUtil.tryClose(reader);
		}
		// Gson's getAsJsonObject gives null when the member is absent, so a file without a section
		// simply skips it.
		JsonObject dependencies = rootObject.getAsJsonObject("dependencies");
		if (dependencies != null)
			parseDependencies(data, dependencies);
		JsonObject frameworks = rootObject.getAsJsonObject("frameworks");
		if (frameworks != null)
			parseFrameworks(data, frameworks);
		return true;
	}

	/**
	 * Each key under "frameworks" is added as a target framework whatever its value is. Only
	 * object values are searched further, for an "imports" member that may be a single string or
	 * an array; array elements that are not primitives are ignored. For example,
	 * {"netcoreapp1.0":{"imports":["dnxcore50","portable-net45+win8"]}} adds framework
	 * "netcoreapp1.0" and two fallbacks.
	 */
	private static void parseFrameworks(MigrationData data,
			JsonObject frameworks) {
		Set<Map.Entry<String, JsonElement>> entries = frameworks.entrySet();
		for (Map.Entry<String, JsonElement> entry : entries) {
			String key = entry.getKey();
			JsonElement value = entry.getValue();
			data.addTargerFramework(key);
			// Values that are null, primitive or array contribute only the framework name.
			if (value.isJsonPrimitive() || !value.isJsonObject())
				continue;

			JsonObject obj = value.getAsJsonObject();
			for (Map.Entry<String, JsonElement> subentry : obj.entrySet()) {
				String subkey = subentry.getKey();
				if (subkey.equals("imports")) {
					JsonElement subvalue = subentry.getValue();
					if (subvalue.isJsonPrimitive()) {
						data.addPackageTargetFallback(subvalue.getAsString());
					} else if (subvalue.isJsonArray()) {
						JsonArray array = subvalue.getAsJsonArray();
						for (JsonElement elem : array) {
							if (elem.isJsonPrimitive()) {
								data.addPackageTargetFallback(elem
										.getAsString());
							}
						}
					}
				} else if (subkey.equals("dependencies"))
					;
			}
		}
	}

	/**
	 * A dependency's value is either a bare version string or an object whose "version" member
	 * holds it, and entries with neither are skipped. For example,
	 * {"A":"1.0","B":{"version":"2.0","type":"build"},"C":{}} adds A→1.0 and B→2.0 and drops C.
	 */
	private static void parseDependencies(MigrationData data,
			JsonObject dependencies) {
		Set<Map.Entry<String, JsonElement>> entries = dependencies.entrySet();
		for (Map.Entry<String, JsonElement> entry : entries) {
			String key = entry.getKey();
			JsonElement value = entry.getValue();
			String version = null;
			if (value.isJsonPrimitive()) {
				version = value.getAsString();
			} else if (value.isJsonObject()) {
				JsonObject vobj = value.getAsJsonObject();
				for (Map.Entry<String, JsonElement> subentry : vobj.entrySet()) {
					String subkey = subentry.getKey();
					if (subkey.equals("version")) {
						version = subentry.getValue().getAsString();
						// Only the first "version" member is used.
						break;
					}
				}
			}
			if (version != null)
				data.addPackage(key, version);
		}
	}
}
