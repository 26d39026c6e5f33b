/*
 * Reads a packages XML file into MigrationData. Each element child of each top-level node supplies
 * a package id and version, and a non-empty targetFramework attribute on it is added as a package
 * target fallback. It returns true on every path.
 */
package org.ixvanix.ncli.subcommands.migrate;

import java.io.File;

import org.ixvanix.core.gputil.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PackagesConfigParser {

	public static boolean parse(String configPath, MigrationData data) {
		File configFile = new File(configPath);
		Document doc = XMLUtil.readXML(configFile);
		// The document's direct children are its top-level nodes. The element children of each one
		// are read as package entries, and their tag names are not checked.
		NodeList packagesNodes = doc.getChildNodes();
		for (int i = 0; i < packagesNodes.getLength(); i++) {
			Node packagesNode = packagesNodes.item(i);
			NodeList children = packagesNode.getChildNodes();
			for (int k = 0; k < children.getLength(); k++) {
				// Children that are not elements, such as comments, are skipped.
				if (!(children.item(k) instanceof Element))
					continue;
				Element child = (Element) children.item(k);
				// Under DOM an absent attribute comes back as an empty string, so an entry with no
				// id or version is still added, with "" as its key or value.
				String pkgid = child.getAttribute("id");
				String pkgversion = child.getAttribute("version");
				String targetframework = child.getAttribute("targetFramework");
				data.addPackage(pkgid, pkgversion);
				// The empty check skips entries that carry no targetFramework attribute.
				if (targetframework != null && !targetframework.isEmpty()) {
					data.addPackageTargetFallback(targetframework);
				}
			}
		}
		return true;
	}
}
