/*
 * Static helpers that read project XML files. getDocument parses a file into a DOM without loading
 * external entities and returns null on failure. The other methods query that document, either
 * through one shared XPath or through XMLUtil's namespace-prefixed lookups, and return the project
 * name, manifest attributes, or appid lists for each application kind. The is* predicates build on
 * those lists. isStandalone needs exactly one appid across the four kinds, and isDotnetApplication
 * needs the ui-application types to be exactly one value, "dotnet".
 */
package org.ixvanix.ncli.subcommands.packages;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.ixvanix.core.gputil.XMLUtil;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NativeProject {

	/**
	 * One XPath instance, reused by every static query in this class.
	 */
	private static XPath xpath = XPathFactory.newInstance().newXPath();

	/**
	 * Every parse or setup failure is swallowed and null is returned, so callers must check for
	 * null before querying.
	 */
	public static Document getDocument(String filePath) {
		File file = new File(filePath);
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = factory.newDocumentBuilder().parse(file);
		} catch (SAXException | IOException | ParserConfigurationException e) {
		}
		return document;
	}

	/**
	 * Takes the text of the first name element under any projectDescription, in document order,
	 * and returns null when there is none.
	 */
	public static String getProjectName(Document doc) {
		try {
			String query = "//projectDescription/name";
			NodeList nameNodeList = (NodeList) xpath.evaluate(query, doc,
					XPathConstants.NODESET);

			if (nameNodeList.item(0) == null)
				return null;

			return nameNodeList.item(0).getTextContent();

		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the package attribute of the first manifest element found anywhere in the document.
	 */
	public static String getPackageName(Document doc) {
		if (doc == null)
			return null;

		try {
			String query = "//manifest";
			Node manifestNode = (Node) xpath.evaluate(query, doc,
					XPathConstants.NODE);
			String packageName = manifestNode.getAttributes()
					.getNamedItem("package").getTextContent();
			return packageName;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the version attribute of the first manifest element found anywhere in the document.
	 */
	public static String getVersion(Document doc) {
		if (doc == null)
			return null;

		try {
			String query = "//manifest";
			Node manifestNode = (Node) xpath.evaluate(query, doc,
					XPathConstants.NODE);
			String versionName = manifestNode.getAttributes()
					.getNamedItem("version").getTextContent();
			return versionName;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getArtifactName(Document doc) {

		if (doc == null)
			return null;

		try {
			// As a STRING result, XPath gives the value of the first exec attribute in document
			// order, or an empty string, not null, when none exists.
			String query = "//@exec";
			String artifactName = (String) xpath.evaluate(query, doc,
					XPathConstants.STRING);
			return artifactName;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gives null for a null document and an empty array when the lookup returns no list. Otherwise
	 * the array has one slot per matched node, holding its text content, or null when the node is
	 * null or its text cannot be read.
	 */
	private static String[] getQueriedStringList(Document doc, String query) {

		if (doc == null)
			return null;

		NodeList nodeList = XMLUtil.getDOMNodesNS(doc, query);

		if (nodeList == null)
			return new String[0];

		String[] nodes = new String[nodeList.getLength()];

		for (int i = 0; i < nodeList.getLength(); ++i) {
			if (nodeList.item(i) == null) {
				nodes[i] = null;
				continue;
			}

			try {
				nodes[i] = nodeList.item(i).getTextContent();
			} catch (DOMException e) {
				nodes[i] = null;
				continue;
			}
		}

		return nodes;
	}

	public static String[] getUIAppIdList(Document doc) {
		return getQueriedStringList(doc,
				"/:manifest/:ui-application/@appid");
	}

	public static String[] getServiceAppIdList(Document doc) {
		return getQueriedStringList(doc,
				"/:manifest/:service-application/@appid");
	}

	public static String[] getWatchAppIdList(Document doc) {
		return getQueriedStringList(doc,
				"/:manifest/:watch-application/@appid");
	}

	public static String[] getWidgetAppIdList(Document doc) {
		return getQueriedStringList(doc,
				"/:manifest/:widget-application/@appid");
	}

	public static String[] getAppTypeList(Document doc) {
		return getQueriedStringList(doc, "/:manifest/:ui-application/@type");
	}

	/**
	 * True when at least one ui-application element carries an appid attribute.
	 */
	public static boolean isUIAppLication(Document doc) {
		return getUIAppIdList(doc).length > 0;
	}

	public static boolean isServiceAppLication(Document doc) {
		return getServiceAppIdList(doc).length > 0;
	}

	public static boolean isWatchAppLication(Document doc) {
		return getWatchAppIdList(doc).length > 0;
	}

	public static boolean isWidgetAppLication(Document doc) {
		return getWidgetAppIdList(doc).length > 0;
	}

	/**
	 * Check if application type is Dotnet
	 * 
	 * @param doc
	 * @return true : dotnet, false : native
	 */
	public static boolean isDotnetApplication(Document doc) {
		// A single ui-application of type "dotnet" gives ["dotnet"] and true. Two ui-application
		// types, or any other value (the comparison is case-sensitive), give false.
		String[] typeList = getAppTypeList(doc);

		if (typeList.length == 1 && "dotnet".equals(typeList[0]))
			return true;

		return false;
	}

	/**
	 * Check if the manifest declares exactly one application.
	 * 
	 * @param doc
	 * @return standalone : true, not standalone : false
	 */
	public static boolean isStandalone(Document doc) {
		// Only elements that carry an appid are counted. One ui-application plus one
		// service-application gives 2 and false, while a lone widget-application gives 1 and true.
		int appCnt = 0;

		appCnt += getUIAppIdList(doc).length;
		appCnt += getServiceAppIdList(doc).length;
		appCnt += getWatchAppIdList(doc).length;
		appCnt += getWidgetAppIdList(doc).length;

		return (appCnt == 1) ? true : false;
	}
}
