package org.ixvanix.ncli.subcommands.packages;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Static helpers that read the config.xml of a web project.
 */
public class WebProject {

	/**
	 * Read or parse errors give null, as in NativeProject.
	 */
	public static Document getDocument(String path) {
		return NativeProject.getDocument(path);
	}

	/**
	 * The text of the first name element under the widget, or null when there is none.
	 */
	public static String getProjectName(Document doc) {
		NodeList names = doc.getDocumentElement().getElementsByTagName("name");
		return names.getLength() == 0 ? null : names.item(0).getTextContent();
	}
}
