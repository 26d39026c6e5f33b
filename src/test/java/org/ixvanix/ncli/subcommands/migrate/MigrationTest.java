/*
 * Checks the readers that fill MigrationData. ProjectJsonParser takes package versions and target
 * frameworks from a project.json and gives false for a missing file. PackagesConfigParser reads
 * package ids, versions and target frameworks from a packages.config whose lines are indented and
 * which holds a comment.
 */
package org.ixvanix.ncli.subcommands.migrate;

import static org.ixvanix.ncli.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsProjectJson() throws Exception {
		// Dependency A is a plain version string, B an object with a version, and C an object with
		// another type and no version. The imports come as a string for one framework and as an
		// array for another.
		File json = write(tmp.newFile(), "{\"dependencies\": {\"A\": \"1.0\","
				+ " \"B\": {\"type\": \"build\", \"version\": \"2.0\"}, \"C\": {\"type\": \"x\"}},\n"
				+ "\"frameworks\": {\"netcoreapp1.0\": {\"imports\": \"dnxcore50\"},"
				+ " \"netstandard1.6\": {\"imports\": [\"portable-net45+win8\", \"dnxcore50\"]},"
				+ " \"net46\": {}}}");
		MigrationData data = new MigrationData();
		assertTrue(ProjectJsonParser.parse(json.getPath(), data));
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("A", "1.0");
		expected.put("B", "2.0");
		// Only A and B are kept; C, with no version, is left out.
		assertEquals(expected, data.getPackages());
		// Framework names are joined with ';' in file order.
		assertEquals("netcoreapp1.0;netstandard1.6;net46", data.getTargetFrameworkString());
		// Imports of all frameworks are merged without duplicates in first-seen order: dnxcore50
		// appears twice but only once here, ahead of the portable entry.
		assertEquals("dnxcore50;portable-net45+win8", data.getPackageTargetFallbackString());
	}

	@Test
	public void readsProjectJsonWithoutDependencies() throws Exception {
		File json = write(tmp.newFile(), "{\"frameworks\": {\"net46\": {}}}");
		MigrationData data = new MigrationData();
		assertTrue(ProjectJsonParser.parse(json.getPath(), data));
		assertEquals("net46", data.getTargetFrameworkString());
	}

	@Test
	public void missingProjectJsonGivesFalse() {
		assertFalse(ProjectJsonParser.parse(new File(tmp.getRoot(), "none.json").getPath(),
				new MigrationData()));
	}

	@Test
	public void readsIndentedPackagesConfig() throws Exception {
		File config = write(tmp.newFile(), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<packages>\n"
				+ "  <!-- pinned -->\n"
				+ "  <package id=\"Newtonsoft.Json\" version=\"9.0.1\" targetFramework=\"net45\" />\n"
				+ "  <package id=\"Other\" version=\"1.2\" />\n"
				+ "  <package id=\"Third\" version=\"3.0\" targetFramework=\"net46\" />\n</packages>\n");
		MigrationData data = new MigrationData();
		assertTrue(PackagesConfigParser.parse(config.getPath(), data));
		// The lower-cased id finds the package that was declared with mixed case.
		assertEquals("9.0.1", data.getPackageVersion("newtonsoft.json"));
		assertEquals("1.2", data.getPackageVersion("Other"));
		// Each targetFramework becomes a fallback, joined with ';'. Other has none and adds
		// nothing.
		assertEquals("net45;net46", data.getPackageTargetFallbackString());
	}
}
