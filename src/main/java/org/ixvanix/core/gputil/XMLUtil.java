package org.ixvanix.core.gputil;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtil {

	/**
	 * Reads the file into a namespace-aware document without whitespace-only text nodes, so each
	 * child of an element is an element or text that holds something. Gives null when the file
	 * cannot be read or parsed.
	 */
	public static Document readXML(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = factory.newDocumentBuilder().parse(file);
			removeBlankText(document);
			return document;
		} catch (SAXException | IOException | ParserConfigurationException e) {
			return null;
		}
	}

	private static void removeBlankText(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty())
				node.removeChild(child);
			else
				removeBlankText(child);
			child = next;
		}
	}

	/**
	 * Evaluates an XPath query in which a step written ":name" is the element "name" of the
	 * document's default namespace, e.g. "/:manifest/:ui-application/@appid". Such a step matches
	 * by local name, so it also works on documents parsed without namespaces. Gives null when the
	 * query is not valid.
	 */
	public static NodeList getDOMNodesNS(Document doc, String query) {
		String localQuery = query.replaceAll("(^|[/\\[(]):([\\w.-]+)", "$1*[local-name()='$2']");
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(localQuery, doc,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
	}
}
