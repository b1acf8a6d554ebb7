package gr.mivilin.pocketbizorderclasses.parsing;

import gr.mivilin.databasecommunication.ConversionResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Walks an XML layout with the DOM. parseXML builds the document and makes the document's own
 * children the current node list, so setCurrentNode(0) then selects the root tag. A caller
 * descends by selecting a node and making its children the current list (setCurrentNodeList),
 * and reads the current node's attributes by name. The node lists include text nodes (the
 * whitespace between tags), so callers check node names.
 */
public class NodeXMLParser {

    private final String xml;
    private Document document;
    private NodeList currentNodeList;
    private Node currentNode;

    public NodeXMLParser(String xml) {
        this.xml = xml;
    }

    /**
     * Parses the text. On failure the result carries the parser's message and the current list
     * stays null.
     */
    public ConversionResult parseXML() {
        ConversionResult result = new ConversionResult();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new InputSource(new StringReader(xml)));
            currentNodeList = document.getChildNodes();
            currentNode = null;
            result.setErrorOccured(false);
        } catch (Exception e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

    /** Selects item index of the current node list. */
    public void setCurrentNode(int index) {
        currentNode = currentNodeList.item(index);
    }

    public void setCurrentNode(Node node) {
        currentNode = node;
    }

    public Node getCurrentNode() {
        return currentNode;
    }

    /**
     * Makes the children of the current node the current list. Returns false, leaving the list as
     * it was, when the current node has no children.
     */
    public boolean setCurrentNodeList() {
        if (currentNode == null || !currentNode.hasChildNodes()) {
            return false;
        }
        currentNodeList = currentNode.getChildNodes();
        return true;
    }

    public NodeList getCurrentNodeList() {
        return currentNodeList;
    }

    /**
     * The value of the current node's attribute with the given name, matched ignoring case, or
     * null when the node has no such attribute.
     */
    public String getAttributeValueByTag(String name) {
        if (currentNode == null) {
            return null;
        }
        NamedNodeMap attributes = currentNode.getAttributes();
        if (attributes == null) {
            return null;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (attribute.getNodeName().equalsIgnoreCase(name)) {
                return attribute.getNodeValue();
            }
        }
        return null;
    }
}
