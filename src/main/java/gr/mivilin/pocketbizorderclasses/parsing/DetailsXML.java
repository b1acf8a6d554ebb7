package gr.mivilin.pocketbizorderclasses.parsing;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.xvan.R;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * The layout of a line of a document's detail list:
 * <pre>
 * &lt;AndroidLayout&gt;
 *   &lt;rows&gt; &lt;row&gt; &lt;column text="$codcode$ - $stiname$"/&gt; &lt;column text="$qty$"/&gt; &lt;/row&gt; ... &lt;/rows&gt;
 *   &lt;layout type="2" width="80"/&gt;
 *   &lt;extras&gt; &lt;extra name="brand" field="STI.udfchar1"/&gt; &lt;/extras&gt;
 * &lt;/AndroidLayout&gt;
 * </pre>
 * Layout type 1 shows a title and a box beside it plus a subtitle, type 2 a second box beside the
 * subtitle. Without a type the layout is 2 when the second row has two columns and 1 otherwise.
 * width is the width of the boxes in dp, 0 for the default. Parsing runs in the constructor and
 * never throws: a failure sets hasErrorOccured and getErrorMessage.
 */
public class DetailsXML {

    private ArrayList<XMLRowsTagObject> rows;
    private ArrayList<XMLExtrasTagObject> extras;
    private int layoutType = 0;
    private int width = 0;
    private boolean errorOccured = false;
    private String errorMessage = "";

    public DetailsXML(String xml) {
        parseXml(xml);
    }

    public boolean hasErrorOccured() {
        return errorOccured;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The rows in order; null when the layout has no rows tag. */
    public ArrayList<XMLRowsTagObject> getRows() {
        return rows;
    }

    /** The extra fields; null when the layout has no extras tag. */
    public ArrayList<XMLExtrasTagObject> getExtras() {
        return extras;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getWidth() {
        return width;
    }

    private void parseXml(String xml) {
        NodeXMLParser parser = new NodeXMLParser(xml);
        ConversionResult result = parser.parseXML();
        if (result.getErrorOccured()) {
            errorOccured = true;
            errorMessage = result.getErrorMessage();
            return;
        }
        try {
            NodeList layoutNodes = GeneralGridXMLParsing.getLayoutChildren(parser);
            for (int i = 0; i < layoutNodes.getLength(); i++) {
                Node node = layoutNodes.item(i);
                parser.setCurrentNode(node);
                String name = node.getNodeName();
                if (name.equalsIgnoreCase("rows")) {
                    parseRowsTag(node);
                } else if (name.equalsIgnoreCase("layout")) {
                    String value = parser.getAttributeValueByTag("type");
                    if (value != null && value.trim().length() > 0)
                        layoutType = Integer.parseInt(value.trim());
                    value = parser.getAttributeValueByTag("width");
                    if (value != null && value.trim().length() > 0)
                        width = Integer.parseInt(value.trim());
                } else if (name.equalsIgnoreCase("extras")) {
                    parseExtrasTag(node, parser);
                }
            }
            if (rows == null || rows.isEmpty()) {
                throw new Exception(BaseApp.getStringFromResources(R.string.XMLWrongInRowsTag));
            }
            if (layoutType == 0) {
                layoutType = (rows.size() > 1 && rows.get(1).getColumnsText().size() > 1) ? 2 : 1;
            }
        } catch (Exception e) {
            errorOccured = true;
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    private void parseRowsTag(Node rowsNode) throws Exception {
        rows = new ArrayList<XMLRowsTagObject>();
        NodeList rowNodes = rowsNode.getChildNodes();
        for (int i = 0; i < rowNodes.getLength(); i++) {
            Node rowNode = rowNodes.item(i);
            if (!rowNode.getNodeName().equalsIgnoreCase("row"))
                continue;
            XMLRowsTagObject row = new XMLRowsTagObject();
            NodeList columnNodes = rowNode.getChildNodes();
            for (int c = 0; c < columnNodes.getLength(); c++) {
                Node columnNode = columnNodes.item(c);
                if (!columnNode.getNodeName().equalsIgnoreCase("column"))
                    continue;
                Node text = columnNode.getAttributes() == null ? null : columnNode.getAttributes().getNamedItem("text");
                if (text == null)
                    throw new Exception(BaseApp.getStringFromResources(R.string.DetailXMLParsingRowsTagNoText));
                row.addColumnText(text.getNodeValue());
            }
            rows.add(row);
        }
    }

    private void parseExtrasTag(Node extrasNode, NodeXMLParser parser) {
        extras = new ArrayList<XMLExtrasTagObject>();
        NodeList extraNodes = extrasNode.getChildNodes();
        for (int i = 0; i < extraNodes.getLength(); i++) {
            Node extraNode = extraNodes.item(i);
            if (extraNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            parser.setCurrentNode(extraNode);
            extras.add(new XMLExtrasTagObject(parser.getAttributeValueByTag("name"), parser.getAttributeValueByTag("field")));
        }
    }
}
