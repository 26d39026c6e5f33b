/*
 * Checks NativeProject's readers on a project description file and on namespaced manifests. It
 * covers the project name, package name and version, and the exec of the first application. It
 * also covers app ids by kind and the standalone, dotnet, service and widget flags.
 */
package org.ixvanix.ncli.subcommands.packages;

import static org.ixvanix.ncli.TestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class NativeProjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the given application elements in a manifest element with a default namespace, package
	 * org.ex and version 1.2.0, then parses it.
	 */
	private Document manifest(String apps) throws Exception {
		return NativeProject.getDocument(write(tmp.newFile(), "<?xml version=\"1.0\"?>\n"
				+ "<manifest xmlns=\"http://example.org/ns/packages\" package=\"org.ex\" version=\"1.2.0\">\n"
				+ apps + "</manifest>\n").getPath());
	}

	@Test
	public void readsProjectFileAndManifest() throws Exception {
		Document project = NativeProject.getDocument(write(tmp.newFile(),
				"<projectDescription>\n  <name>Hello</name>\n</projectDescription>").getPath());
		assertEquals("Hello", NativeProject.getProjectName(project));

		Document doc = manifest("  <ui-application appid=\"org.ex.ui1\" exec=\"ui1\" type=\"dotnet\"/>\n"
				+ "  <ui-application appid=\"org.ex.ui2\" exec=\"ui2\" type=\"dotnet\"/>\n"
				+ "  <service-application appid=\"org.ex.svc\" exec=\"svc\" type=\"capp\"/>\n");
		assertEquals("org.ex", NativeProject.getPackageName(doc));
		assertEquals("1.2.0", NativeProject.getVersion(doc));
		// The artifact name is the exec of the first application, ui1.
		assertEquals("ui1", NativeProject.getArtifactName(doc));
		assertArrayEquals(new String[] { "org.ex.ui1", "org.ex.ui2" }, NativeProject.getUIAppIdList(doc));
		assertArrayEquals(new String[] { "org.ex.svc" }, NativeProject.getServiceAppIdList(doc));
		// With no watch applications the result is an empty array, not null.
		assertArrayEquals(new String[0], NativeProject.getWatchAppIdList(doc));
		// Three applications are not standalone. isDotnetApplication is false when a capp service
		// sits beside the dotnet UI apps.
		assertFalse(NativeProject.isStandalone(doc));
		assertFalse(NativeProject.isDotnetApplication(doc));
		assertTrue(NativeProject.isServiceAppLication(doc));
	}

	@Test
	public void singleDotnetAppIsStandalone() throws Exception {
		Document doc = manifest("  <ui-application appid=\"org.ex.ui\" exec=\"ui\" type=\"dotnet\"/>\n");
		// A single dotnet ui-application makes the package both standalone and a dotnet
		// application.
		assertTrue(NativeProject.isStandalone(doc));
		assertTrue(NativeProject.isDotnetApplication(doc));
		assertFalse(NativeProject.isWidgetAppLication(doc));
	}
}
