package gr.mivilin.xvan.inventory;

import android.app.Activity;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.pocketbizorderclasses.parsing.NodeXMLParser;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an inventory layout xml: width from the layout tag, column texts from rows/row/column, and
 * an optional offline query from select. Failures are recorded in errorOccured and errorMessage
 * instead of thrown, so callers must check hasErrorOccured.
 */
public class XvanInventoryXML {
	
	private Activity context;
	
	/** The width. */
	private int width;
	
	/** The rows. */
	private ArrayList<XMLRowsTagObject> rowsObj;
	
	/** The query, used unless the xml provides an offline one. */
	private String query = "SELECT * FROM STI LEFT OUTER JOIN tblVehicleStock ON STI.stiid = tblVehicleStock.stiid AND tblVehicleStock.IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL)";
	
	/** The error occured. */
	private boolean errorOccured = false;
	
	/** The error message. */
	private String errorMessage = "";
	
	private boolean showExpired;

	public XvanInventoryXML(Activity context, String xml) {
		this.context = context;
		// Defaults to true; every parsed row tag overwrites it, so the last row decides.
		showExpired = true;
		parseXml(xml);
	}
	
	/**
	 * Checks if is show expired.
	 *
	 * @return true, if is show expired
	 */
	public boolean isShowExpired() {
		return showExpired;
	}
	
	/**
	 * Checks for error occured.
	 *
	 * @return true, if successful
	 */
	public boolean hasErrorOccured() {
		return errorOccured;
	}

	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Parses the xml.
	 *
	 * @param xml the xml
	 */
	private void parseXml(String xml) {

		NodeXMLParser parser = new NodeXMLParser(xml);
		ConversionResult conversionResult = parser.parseXML();

		if (conversionResult.getErrorOccured()) {
			errorOccured = true;
			errorMessage = conversionResult.getErrorMessage();
		} else {

			try {

				// Set the XML parser to first node
				parser.setCurrentNode(0);

				// If the first node has androidlayout tag name
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout"))
					parser.setCurrentNodeList();
				// The first node has another tag name
				else {

					if (!parser.setCurrentNodeList()) {
						throw new Exception("Wrong inner tags in xml");
					} else {

						// If no child is named androidlayout, the node list set above is kept and
						// scanned as is.
						for (int i = 0; i < parser.getCurrentNodeList().getLength(); i++) {

							parser.setCurrentNode(i);

							if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
								parser.setCurrentNodeList();
								break;
							}
						}
					}
				}

				// Node List with childNodes of the androidlayout tag
				NodeList androidlayoutNL = parser.getCurrentNodeList();

				// Tags may come in any order and unknown ones are ignored. A repeated rows tag
				// replaces the earlier rows; a repeated layout tag replaces the width.
				for (int i = 0; i < androidlayoutNL.getLength(); i++) {
					
					parser.setCurrentNode(androidlayoutNL.item(i));
					
					if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("layout")) 
						parseLayoutTag(parser);
					
					if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("rows")) 
						parseRowsTag(parser);
					
					if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("select")) 
						parseQueryTag(parser);

				}

			} catch (Exception e) {
				// Parsing stops at the first exception, and fields set before it keep their
				// values. The message can be null if the exception carries none.
				errorOccured = true;
				errorMessage = e.getMessage();
			}

		}
	}

	/**
	 * Gets the width.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Parses the layout tag.
	 *
	 * @param parser the parser
	 * @throws Exception In case of errors during parsing process
	 */
	private void parseLayoutTag(NodeXMLParser parser) throws Exception {
		String attributeWidth = parser.getAttributeValueByTag("width");

		// A missing or non-numeric width gives 0.
		if (attributeWidth != null) {
			try {
				this.width = Integer.parseInt(attributeWidth);
			} catch (Exception e) {
				e.printStackTrace();
				this.width = 0;
			}
		} else {
			this.width = 0;
		}
	}
	
	/**
	 * Gets the rows.
	 *
	 * @return the rows
	 */
	public ArrayList<XMLRowsTagObject> getRows() {
		return this.rowsObj;
	}
	
	/**
	 * Parses the rows tag.
	 *
	 * @param parser the parser
	 * @throws Exception In case of errors during parsing process
	 */
	private void parseRowsTag(NodeXMLParser parser)throws Exception {
		// rowsObj stays null until a rows tag is seen, so getRows can return null.
		this.rowsObj = new ArrayList<XMLRowsTagObject>();
		NodeList rowsNL = parser.getCurrentNode().getChildNodes();
		
		for (int i = 0; i < rowsNL.getLength(); i++) {

			parser.setCurrentNode(rowsNL.item(i));

			if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("row")) 
				parseSingleRowTag(parser.getCurrentNode());
		}
	}
	
	/**
	 * Parses the single row tag.
	 *
	 * @param node the node
	 * @throws Exception In case of errors during parsing process
	 */
	private void parseSingleRowTag(Node node) throws Exception{
		this.rowsObj.add(new XMLRowsTagObject());
		// A missing attribute counts as true; any value other than exactly "true" (case-sensitive)
		// hides the column.
		this.showExpired = node.getAttributes().getNamedItem("showExpiredColumn") == null || node.getAttributes().getNamedItem("showExpiredColumn").getNodeValue().equals("true");
		NodeList columnNL = node.getChildNodes();
		
		for (int i = 0; i < columnNL.getLength(); i++) {
			if (columnNL.item(i).getNodeName().equalsIgnoreCase("column")) {
				if (!columnNL.item(i).hasAttributes()) {
					// The index counts all child nodes, text nodes included, not only columns.
					throw new Exception(context.getString(R.string.DetailXMLParsingRowsTagNoText) + i);
				} else {
					getAttributesFromColumnNode(columnNL.item(i).getAttributes());
				}
			}
		}
	}
	
	/**
	 * Gets the attributes from column node.
	 *
	 * @param attributes the attributes
	 * @throws Exception In case of errors during parsing process
	 */
	private void getAttributesFromColumnNode(NamedNodeMap attributes) throws Exception{
		Node text = attributes.getNamedItem("text");
		
		if(text == null){
			throw new Exception(context.getString(R.string.DetailXMLParsingRowsTagNoText));
		}else{
			// Columns go to the last row, which parseSingleRowTag added just before.
			this.rowsObj.get(this.rowsObj.size()-1).addColumnText(text.getNodeValue());
		}
	}
	
	/**
	 * Parses the query tag.
	 *
	 * @param parser the parser
	 * @throws Exception In case of errors during parsing process
	 */
	private void parseQueryTag(NodeXMLParser parser) throws Exception {

		String queryOffline = parser.getAttributeValueByTag("offline");
		// A blank or missing offline attribute keeps the default query.
		if (StringUtils.isNotBlank(queryOffline))
			this.query = queryOffline;
	}
	
	/**
	 * Gets the query.
	 *
	 * @return the query
	 */
	public String getQuery() {
		return this.query;
	}
	
	/**
	 * Holds the values of rows tag.
	 */
	public class XMLRowsTagObject{
		
		private ArrayList<String> columnText;
		
		public XMLRowsTagObject(){
			this.columnText = new ArrayList<String>();
		}
		
		public ArrayList<String> getColumnsText(){
			return this.columnText;
		}
		/**
		 * Adds the column text.
		 *
		 * @param text the text
		 */
		public void addColumnText(String text){
			this.columnText.add(text);
		}
		
	}
}
