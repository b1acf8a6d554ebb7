/*
 * Parses a layout XML string into a width and a list of rows, where each row is a list of column
 * texts. The constructor parses at once. Failures are recorded in errorOccured and errorMessage
 * instead of being thrown, so callers must check hasErrorOccured before using getRows or getWidth.
 * Parsing first finds an "androidlayout" node, either as the first node or among the children, and
 * then reads its "layout" and "rows" children.
 */
package gr.mivilin.xvan.manualLoading;

import android.app.Activity;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.pocketbizorderclasses.parsing.NodeXMLParser;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XvanManualLoadingXML {

	private Activity context;
	private boolean errorOccured = false;
	private String errorMessage = "";
	private int width;
	/**
	 * Null until a "rows" tag is read. A later "rows" tag replaces the earlier list.
	 */
	private ArrayList<XMLRowsTagObject> rowsObj;

	public XvanManualLoadingXML(Activity context, String xml){
		this.context = context;
		parseXml(xml);
	}

	public boolean hasErrorOccured() {
		return errorOccured;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	private void parseXml(String xml){
        NodeXMLParser parser = new NodeXMLParser(xml);
        ConversionResult result = parser.parseXML();

        if (result.getErrorOccured()){
			errorOccured = true;
			errorMessage = result.getErrorMessage();
			return;
		}
        try {
            int i = 0;

			// Check if we need to step into an <androidlayout> node
			parser.setCurrentNode(0);
			// If the first node is "androidlayout", its children are used. Otherwise, if the first
			// node has children, the loop searches them for an "androidlayout" child and steps
			// into it. If no child matches, parsing continues with the list that is current at
			// that point. A first node without children raises an error.
			if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout"))
				parser.setCurrentNodeList();
			else if (parser.setCurrentNodeList())
				for (int n = 0; n<parser.getCurrentNodeList().getLength(); n++){
					parser.setCurrentNode(n);
					if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")){
						parser.setCurrentNodeList();
						break;
					}
				}
			else throw new Exception("Wrong inner tags in xml");

			NodeList childNodes = parser.getCurrentNodeList();
			// Tag names are compared case-insensitively. Other children, such as whitespace text
			// nodes, are skipped.
			while (i<childNodes.getLength())
			{
				parser.setCurrentNode(childNodes.item(i));
				if	(parser.getCurrentNode().getNodeName().equalsIgnoreCase("layout"))
					parseLayoutTag(parser);

				if(parser.getCurrentNode().getNodeName().equalsIgnoreCase("rows"))
					parseRowsTag(parser);

				i++;
			}

			//XML has no errors in structure
		}
		catch (Exception e){
            errorOccured = true;
            // Validation errors from the row parsing (a column without attributes or without
            // "text") end up here as the message.
            errorMessage = e.getMessage();
        }

	}

	public int getWidth() {
		return width;
	}

	/**
	 * A missing or non-numeric width gives 0. For example "320" gives 320 and "abc" gives 0.
	 */
	private void parseLayoutTag(NodeXMLParser parser) throws Exception{
		String value = parser.getAttributeValueByTag("width");

		if (value != null){
			try {
				width = Integer.parseInt(value);
			} catch (Exception e) {
				e.printStackTrace();
				width =0;
			}
		}else
			width =0;
	}

	public ArrayList<XMLRowsTagObject> getRows(){
        return rowsObj;
    }
	
	private void parseRowsTag(NodeXMLParser parser) throws Exception{
		rowsObj = new ArrayList<XMLRowsTagObject>();

		NodeList rowsNodes = parser.getCurrentNode().getChildNodes();

		for (int i=0; i<rowsNodes.getLength(); i++){
			parser.setCurrentNode(rowsNodes.item(i));

			if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("row"))
				parseSingleRowTag(parser.getCurrentNode());
		}
	}

	private void parseSingleRowTag(Node node) throws Exception{
		// The row is added before its columns, so getAttributesFromColumnNode appends to the last
		// row. A row without columns still appears, with an empty list.
		rowsObj.add(new XMLRowsTagObject());

		NodeList columnsNodeList = node.getChildNodes();

		for (int i=0; i<columnsNodeList.getLength(); i++){
			Node currentChild = columnsNodeList.item(i);
			if (currentChild.getNodeName().equalsIgnoreCase("column") ){
				// Check if it has attributes
				Node attribute = currentChild;
				if (! attribute.hasAttributes())
					throw new Exception(context.getString(R.string.DetailXMLParsingRowsTagNoText) + i);
				getAttributesFromColumnNode(attribute.getAttributes());
			}
		}
	}

	private void getAttributesFromColumnNode(NamedNodeMap attributesList) throws Exception{
		Node textToShowAttribute = attributesList.getNamedItem("text");
		if (textToShowAttribute == null)
			throw new Exception(context.getString(R.string.DetailXMLParsingRowsTagNoText));

		// A column whose "text" attribute is empty still adds an empty string, which keeps the
		// column count.
		rowsObj.get(rowsObj.size()-1).addColumnText(textToShowAttribute.getNodeValue());
	}

    /**
     * Non-static inner class, so each instance is tied to an XvanManualLoadingXML instance.
     */
    public class XMLRowsTagObject {
        private ArrayList<String> columnText;

        public XMLRowsTagObject(){
            columnText = new ArrayList<String>();
        }

        public ArrayList<String> getColumnsText(){
            return columnText;
        }

        public void addColumnText(String text){
            columnText.add(text);
        }
    }
}
