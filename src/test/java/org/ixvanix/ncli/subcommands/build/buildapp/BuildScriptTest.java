/*
 * Exercises the build-script readers. BuildScriptFileParser turns a JSON script file into
 * BuildScriptData, replacing ${NAME} variables from a map and choosing the workspace path.
 * BuildScriptParamParser adds entries from command-line fragments to new or existing data. The
 * tests pin down the field mapping of every section, defaults such as validate, UTF-8 text, null
 * on empty or broken input, and how parameter entries are named and merged.
 */
package org.ixvanix.ncli.subcommands.build.buildapp;

import static org.ixvanix.ncli.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildScriptTest {

	private static final Logger LOG = LoggerFactory.getLogger(BuildScriptTest.class);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsEverySectionOfScript() throws Exception {
		// ${ROOT} appears in the workspace and project paths and is replaced through the map given
		// below. The method array ends with a null element, and lib has only a name, so sparse
		// entries are covered too.
		File script = write(tmp.newFile(), "{\"workspace\": {\"path\": \"${ROOT}/ws\", \"output\": \"out\"},\n"
				+ "\"project\": [{\"name\": \"app\", \"path\": \"${ROOT}/app\", \"type\": \"native\","
				+ " \"validate\": false, \"ownBuild\": true, \"dependencies\": [\"lib\"],"
				+ " \"predefines\": [\"A=1\"]}, {\"name\": \"lib\"}],\n"
				+ "\"method\": [{\"name\": \"m1\", \"rootstraps\": [{\"id\": \"r1\"},"
				+ " {\"platform\": \"mobile-4.0\", \"arch\": \"arm\"}], \"toolchain\": \"gcc\","
				+ " \"extraOptions\": \"-O2\", \"configs\": [\"Debug\"], \"predefines\": [\"B\"]}, null],\n"
				+ "\"build\": [{\"name\": \"b1\", \"targets\": [\"app\"], \"methods\": [\"m1\"],"
				+ " \"arch\": \"arm\", \"output\": \"bin\", \"jobs\": 4, \"buildScript\": \"b.sh\","
				+ " \"predefines\": [\"C\"]}],\n"
				+ "\"package\": [{\"name\": \"p1\", \"type\": \"tpk\", \"validate\": false,"
				+ " \"targets\": [\"app\"], \"profile\": \"stub\", \"arch\": \"arm\","
				+ " \"output\": \"pkg\", \"predefines\": [\"D\"]}]}");
		// A null workspace argument leaves the path to the script, and the map turns ${ROOT}/ws
		// into /src/ws.
		BuildScriptData data = BuildScriptFileParser.analizeBuildScript(script.getPath(), null,
				Collections.singletonMap("ROOT", "/src"), LOG);

		assertEquals("/src/ws", data.getWorkspace().getWorkspacePath());
		assertEquals("out", data.getWorkspace().getOutputPath());
		BuildScriptData.ProjectEntry app = data.getProjectEntry("app");
		// The fields are gathered into one list so that a single assertion compares them in order:
		// path, type, validate, ownBuild, dependencies, predefines.
		assertEquals(Arrays.asList("/src/app", "native", false, true, Arrays.asList("lib"),
				Arrays.asList("A=1")), Arrays.asList(app.getProjectPath(), app.getType(),
				app.getValidate(), app.getOwnBuild(), app.getDependencies(), app.getPredefines()));
		// The project that has only a name is still listed.
		assertEquals(Arrays.asList("app", "lib"), data.genAllProjectNames());
		// lib gives no validate, yet it reads back true, so the default is true.
		assertEquals(true, data.getProjectEntry("lib").getValidate());

		BuildScriptData.BuildMethodEntry method = data.getBuildMethodMap().get("m1");
		assertEquals(Arrays.asList("gcc", "-O2", Arrays.asList("Debug"), Arrays.asList("B")),
				Arrays.asList(method.getToolchain(), method.getExtraOpts(), method.getBuildConfigs(),
						method.getPredefines()));
		// A rootstrap is given either by id or by platform and arch, and the fields not given come
		// back null. The entries are compared by value.
		assertEquals(Arrays.asList(new BuildScriptData.BuildMethodEntry.Rootstrap("r1", null, null),
				new BuildScriptData.BuildMethodEntry.Rootstrap(null, "mobile-4.0", "arm")),
				method.getRootstrapList());

		BuildScriptData.BuildEntry build = data.getBuildEntry("b1");
		// jobs is read as the integer 4, so it must equal the boxed Integer in the expected list.
		assertEquals(Arrays.asList(Arrays.asList("app"), Arrays.asList("m1"), "arm", "bin", 4, "b.sh",
				Arrays.asList("C")), Arrays.asList(build.getTargetList(), build.getBuildMethodList(),
				build.getArchitecture(), build.getOutputPath(), build.getMultitaskJobs(),
				build.getBuildScriptPath(), build.getPredefines()));

		BuildScriptData.PackageEntry pkg = data.getPackageList().get(0);
		// profile and arch are present in the package entry but are not checked here.
		assertEquals(Arrays.asList("p1", "tpk", false, Arrays.asList("app"), "pkg", Arrays.asList("D")),
				Arrays.asList(pkg.getName(), pkg.getPackageType(), pkg.getValidate(),
						pkg.getTargetList(), pkg.getOutputPath(), pkg.getPredefines()));
	}

	@Test
	public void workspacePathComesFromArgumentThenScriptThenItsFolder() throws Exception {
		// The argument /given wins over the script's own /ws.
		File withWorkspace = write(tmp.newFile(), "{\"workspace\": {\"path\": \"/ws\"}}");
		assertEquals("/given", BuildScriptFileParser.analizeBuildScript(withWorkspace.getPath(),
				"/given", null, LOG).getWorkspace().getWorkspacePath());
		File noWorkspace = write(tmp.newFile(), "{\"project\": [{\"name\": \"app\"}]}");
		// With neither an argument nor a workspace section, the workspace is the folder that holds
		// the script, here the temporary root.
		assertEquals(tmp.getRoot().getPath(), BuildScriptFileParser.analizeBuildScript(
				noWorkspace.getPath(), null, null, LOG).getWorkspace().getWorkspacePath());
	}

	@Test
	public void readsScriptWithMultiByteCharacters() throws Exception {
		// write stores é as two UTF-8 bytes, so the name only reads back intact if the parser
		// decodes the file as UTF-8.
		File script = write(tmp.newFile(), "{\"project\": [{\"name\": \"caf\u00e9\"}]}");
		assertEquals(Arrays.asList("caf\u00e9"), BuildScriptFileParser.analizeBuildScript(
				script.getPath(), null, null, LOG).genAllProjectNames());
	}

	@Test
	public void emptyOrBrokenScriptGivesNull() throws Exception {
		// tmp.newFile() has zero bytes. Both it and the truncated JSON yield null rather than an
		// exception.
		assertNull(BuildScriptFileParser.analizeBuildScript(tmp.newFile().getPath(), null, null, LOG));
		File broken = write(tmp.newFile(), "{\"project\": [");
		assertNull(BuildScriptFileParser.analizeBuildScript(broken.getPath(), null, null, LOG));
	}

	@Test
	public void parametersAddEntriesAndSkipUnparsable() {
		// The incomplete fragment '"name": ' is skipped, leaving one project. A dependencies value
		// given as a single string becomes a one-element list.
		BuildScriptData data = BuildScriptParamParser.analizeBuildParam("t",
				new String[] { "\"name\": \"app\", \"dependencies\": \"lib\"", "\"name\": " }, LOG);
		// For methods the given name is not kept: the entry is stored under _override_, and the
		// same holds for builds in the next call.
		BuildScriptParamParser.analizeBuildParam(data, "m",
				new String[] { "\"name\": \"ignored\", \"toolchain\": \"llvm\"" }, LOG);
		BuildScriptParamParser.analizeBuildParam(data, "b",
				new String[] { "\"name\": \"ignored\", \"targets\": [\"app\"]" }, LOG);
		// Two fragments both naming p1 leave one package entry, and it has the later type, wgt.
		BuildScriptParamParser.analizeBuildParam(data, "p",
				new String[] { "\"name\": \"p1\"", "\"name\": \"p1\", \"type\": \"wgt\"" }, LOG);

		assertEquals(1, data.getProjects().size());
		assertEquals(Arrays.asList("lib"), data.getProjectEntry("app").getDependencies());
		assertEquals("llvm", data.getBuildMethodMap().get("_override_").getToolchain());
		assertFalse(data.getBuildMethodMap().containsKey("ignored"));
		assertEquals(Arrays.asList("app"), data.getBuildEntry("_override_").getTargetList());
		// The _override_ build is not among the build names, and with no other builds the result
		// is null rather than an empty list.
		assertNull(data.genAllBuildNames());
		assertEquals(1, data.getPackageList().size());
		assertEquals("wgt", data.getPackageList().get(0).getPackageType());
	}
}
