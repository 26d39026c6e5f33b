/*
 * Runs create cs-project through Main with the CrossApp template and checks the generated
 * solution. Each project's GUID must reappear in that project's .sln line. The app name 'My $App'
 * is reduced to MyApp in project and namespace names but kept as given in folder names and the
 * product name. Unknown templates and an existing output folder both give exit code 2 and write
 * nothing.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import static org.ixvanix.ncli.TestFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixvanix.ncli.Main;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the crossplatform template of stubs/tools. */
public class CreateCSProjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int create(File out, String template) {
		// The name holds a space and a '$' so that the tests can see where it is kept as given and
		// where it becomes MyApp.
		return Main.run(new String[] { "create", "cs-project", "-n", "My $App", "-t", template, "-v",
				"4.0", "-o", out.getPath() });
	}

	@Test
	public void createsSolutionFromTemplateCollection() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		assertEquals(0, create(out, "CrossApp"));

		File lib = new File(out, "My $App/MyApp.Lib/MyApp.Lib.csproj");
		File mobile = new File(out, "My $App/MyApp.Mobile/MyApp.Mobile.csproj");
		String sln = read(new File(out, "My $App.sln"));
		for (File project : new File[] { lib, mobile }) {
			String csproj = read(project);
			// The GUID is captured without its braces, as lower-case hex digits and dashes.
			Matcher guid = Pattern.compile("<ProjectGuid>\\{([-0-9a-f]+)\\}</ProjectGuid>")
					.matcher(csproj);
			assertTrue(csproj, guid.find());
			String name = project.getName().replace(".csproj", "");
			// The .sln line must pair the project name with its relative path and the same GUID in
			// braces, e.g. "MyApp.Lib", "My $App/MyApp.Lib/MyApp.Lib.csproj".
			assertTrue(sln, sln.contains("= \"" + name + "\", \"My $App/" + name + "/" + name
					+ ".csproj\", \"{" + guid.group(1) + "}\""));
		}
		String mobileText = read(mobile);
		assertTrue(mobileText, mobileText.contains("<DefineConstants>TV</DefineConstants>"));
		// Neither MOBILE nor any '$' may remain in the mobile project file.
		assertFalse(mobileText, mobileText.contains("MOBILE") || mobileText.contains("$"));
		assertTrue(mobileText.contains("Include=\"../MyApp.Lib/MyApp.Lib.csproj\""));
		String main = read(new File(mobile.getParentFile(), "MyApp.Mobile.cs"));
		assertTrue(main, main.contains("using MyApp.Lib;") && main.contains("namespace MyApp.Mobile")
				&& main.contains("LoadApplication(new App());"));
		assertTrue(read(new File(lib.getParentFile(), "App.cs")).contains("namespace MyApp.Lib"));
		String info = read(new File(lib.getParentFile(), "Properties/AssemblyInfo.cs"));
		assertTrue(info, info.contains("AssemblyProduct(\"My $App\")"));
	}

	@Test
	public void refusesUnknownTemplateAndExistingOutput() throws Exception {
		assertEquals(2, create(new File(tmp.getRoot(), "none"), "NoSuchTemplate"));
		assertFalse(new File(tmp.getRoot(), "none").exists());
		// The temporary root already exists, so using it as the output folder is refused with 2.
		assertEquals(2, create(tmp.getRoot(), "CrossApp"));
		// Nothing was written to the root by either failed run: the unknown-template run did not
		// create 'none', and the existing-folder run added no files.
		assertEquals(0, tmp.getRoot().list().length);
	}
}
