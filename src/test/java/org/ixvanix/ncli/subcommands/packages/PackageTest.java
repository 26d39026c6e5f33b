/*
 * Runs the package command through Main on a small web project and checks the .wgt it writes. It
 * checks the archive's entries and which files are left out. author-signature.xml must sign every
 * other entry, and signature1.xml those entries plus the author signature. Failures give exit code
 * 1 and no archive, while an unknown profile still packages, unsigned.
 */
package org.ixvanix.ncli.subcommands.packages;

import static org.ixvanix.ncli.TestFiles.unzip;
import static org.ixvanix.ncli.TestFiles.verify;
import static org.ixvanix.ncli.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.ixvanix.common.core.application.InstallPathConfig;
import org.ixvanix.ncli.Main;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackageTest {

	private static final String AUTHOR = "author-signature.xml";
	private static final String DISTRIBUTOR = "signature1.xml";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File app;
	private File out;

	@Before
	public void makeProject() throws Exception {
		// Each test starts with config.xml naming the project Hello, which gives the archive name
		// Hello.wgt, plus index.html and a script.
		app = tmp.newFolder("app");
		out = tmp.newFolder("out");
		write(new File(app, "config.xml"), "<?xml version=\"1.0\"?>\n"
				+ "<widget xmlns=\"http://www.w3.org/ns/widgets\">\n  <name>Hello</name>\n</widget>\n");
		write(new File(app, "index.html"), "<html></html>");
		// The space in the file name checks that reference URIs are escaped on signing and
		// resolved back to the file on verifying.
		write(new File(app, "js/main app.js"), "var a = 1;");
	}

	/**
	 * Packages with the given arguments, unzips Hello.wgt and verifies both signatures against
	 * exactly the expected entry sets.
	 */
	private TreeSet<String> packageAndCheck(String... args) throws Exception {
		assertEquals(0, Main.run(args));
		File extracted = tmp.newFolder();
		TreeSet<String> entries = unzip(new File(out, "Hello.wgt"), extracted);
		TreeSet<String> files = new TreeSet<String>(entries);
		files.removeAll(Arrays.asList(AUTHOR, DISTRIBUTOR));
		assertEquals(files, verify(extracted, AUTHOR));
		files.add(AUTHOR);
		assertEquals(files, verify(extracted, DISTRIBUTOR));
		return entries;
	}

	@Test
	public void packagesSignedWithDefaultCertificate() throws Exception {
		// A .delta.lst in a nested folder is excluded, so it is missing from the entries below.
		write(new File(app, "css/sub/.delta.lst"), "left out");
		// Without -s the default certificate signs.
		TreeSet<String> entries = packageAndCheck("package", "-o", out.getPath(), app.getPath());
		assertEquals(new TreeSet<String>(Arrays.asList(AUTHOR, "config.xml", "index.html",
				"js/main app.js", DISTRIBUTOR)), entries);
	}

	@Test
	public void packagesSignedWithProfile() throws Exception {
		// Five entries: the three project files and the two signatures.
		assertEquals(5, packageAndCheck("package", "-s", "stub", "-o", out.getPath(), app.getPath())
				.size());
	}

	@Test
	public void unknownProfileLeavesArchiveUnsignedAndExcludesAreLeftOut() throws Exception {
		// Excluded files at the root and in a subfolder. The archive then holds only the three
		// project files, and no signatures, because profile nosuch is not found.
		write(new File(app, "js/.manifest.tmp"), "left out");
		write(new File(app, ".delta.lst"), "left out");
		// Packaging still exits with 0 despite the unknown profile.
		assertEquals(0, Main.run(new String[] { "package", "-s", "nosuch", "-o", out.getPath(),
				app.getPath() }));
		assertEquals(3, unzip(new File(out, "Hello.wgt"), tmp.newFolder()).size());
	}

	@Test
	public void failsWithoutConfigXml() throws Exception {
		// Without config.xml packaging exits with 1 and writes no archive.
		new File(app, "config.xml").delete();
		assertEquals(1, Main.run(new String[] { "package", "-o", out.getPath(), app.getPath() }));
		assertFalse(new File(out, "Hello.wgt").exists());
	}

	@Test
	public void emptyProfilesPathStopsPackaging() throws Exception {
		File tools = tmp.newFolder("tools");
		// profiles.path is present but empty. Only a missing value falls back to
		// default.profiles.path, so the empty one stops signing and the command exits with 1.
		write(new File(tools, "ncli/cli-config.properties"),
				"profiles.path=\ndefault.profiles.path=ncli/profiles.properties\n");
		// The tools path is a system property, so it is saved and restored in finally to keep it
		// from leaking into other tests.
		String saved = System.getProperty(InstallPathConfig.TOOLS_PATH_PROPERTY);
		System.setProperty(InstallPathConfig.TOOLS_PATH_PROPERTY, tools.getPath());
		try {
			assertEquals(1, Main.run(new String[] { "package", "-s", "stub", "-o", out.getPath(),
					app.getPath() }));
		} finally {
			System.setProperty(InstallPathConfig.TOOLS_PATH_PROPERTY, saved);
		}
		assertFalse(new File(out, "Hello.wgt").exists());
	}

	@Test
	public void packagesWithReferenceProjects() throws Exception {
		// Each reference folder holds a .project naming it, and its files go into the archive
		// under that name, e.g. Lib1/lib/a.js.
		File ref1 = tmp.newFolder("ref1");
		File ref2 = tmp.newFolder("ref2");
		write(new File(ref1, ".project"), "<projectDescription><name>Lib1</name></projectDescription>");
		write(new File(ref1, "lib/a.js"), "a");
		write(new File(ref2, ".project"), "<projectDescription><name>Lib2</name></projectDescription>");
		// .delta.lst is excluded in a reference folder too, which leaves only Lib2/.project from
		// ref2.
		write(new File(ref2, ".delta.lst"), "left out");
		TreeSet<String> entries = packageAndCheck("package", "-r", ref1.getPath(), "-r",
				ref2.getPath(), "-o", out.getPath(), app.getPath());
		assertEquals(new TreeSet<String>(Arrays.asList(AUTHOR, "Lib1/.project", "Lib1/lib/a.js",
				"Lib2/.project", "config.xml", "index.html", "js/main app.js", DISTRIBUTOR)),
				entries);
	}

	@Test
	public void referenceWithoutProjectFileFails() throws Exception {
		File bad = tmp.newFolder("bad");
		// A reference folder without .project makes packaging exit with 1 and write no archive.
		assertEquals(1, Main.run(new String[] { "package", "-r", bad.getPath(), "-o",
				out.getPath(), app.getPath() }));
		assertFalse(new File(out, "Hello.wgt").exists());
	}
}
