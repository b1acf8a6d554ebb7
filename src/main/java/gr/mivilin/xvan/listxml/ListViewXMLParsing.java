package gr.mivilin.xvan.listxml;

import android.app.Activity;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.pocketbizorderclasses.parsing.NodeXMLParser;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListViewXMLParsing {

    // The activity
    private Activity context;

    // Variables which have the SQL
    private String onlineSql;
    private String onlineRoute;
    private String onlineNear;
    private String offlineSql;
    private String offlineRoute;
    private String offlineNear;

    // An array with values from row tags
    private ArrayList<ListRow> rows;

    /**
     * Τα πεδία που έχουμε για φίλτρο στον πίνακα
     */
    private ArrayList<ListFilter> filters;

    private boolean hasBeenUpdated;
    private boolean errorOccured = false;
    private String errorMessage = "";

    /**
     * Parsing runs right away and never throws; failures only set errorOccured and errorMessage,
     * so callers must check isErrorOccured before using the getters.
     */
    public ListViewXMLParsing(Activity context, String xml) {
        this.context = context;
        parseXml(xml);
    }

    // Some getters and setters
    public boolean isErrorOccured() { return errorOccured; }
    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Whether or not after the parsing of xml has finished, the
     * structure has been updated with new data
     */
    public void beenUpdated(boolean beenUpdated) {
        this.hasBeenUpdated = beenUpdated;
    }

    /**
     * Whether or not after the parsing of xml has finished, the
     * structure has been updated with new data
     */
    public boolean hasUpdated(){
        return this.hasBeenUpdated;
    }

    /**
     * Κατανέμει στη σωστή συνάρτηση να αποθηκεύσει
     * τα δεδομένα του xml
     * @param xml The xml text
     */
    private void parseXml(String xml) {
        NodeXMLParser xmlParser = new NodeXMLParser(xml);
        ConversionResult result = xmlParser.parseXML();
        if (result.getErrorOccured()) {
            errorOccured = true;
            errorMessage = result.getErrorMessage();
            return;
        }
        try {
            // These local flags hide the rows field; parseRowsTag fills the field, while this rows
            // only records that a rows tag was seen.
            boolean sql, rows;
            xmlParser.setCurrentNode(0);
            // The layout tag is either the first node itself or one of its children; if no child
            // matches, the loop below ends without descending further.
            if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
                xmlParser.setCurrentNodeList();
            } else {
                // A first node without children is rejected here.
                if (!xmlParser.setCurrentNodeList())
                    throw new Exception("Wrong inner tags in xml");
                for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
                    xmlParser.setCurrentNode(i);
                    if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
                        xmlParser.setCurrentNodeList();
                        break;
                    }
                }
            }
            // Keep this reference: the inner loops call setCurrentNodeList, which replaces the
            // parser's current list, so this loop must read from the saved list and not from the
            // parser.
            NodeList list = xmlParser.getCurrentNodeList();
            sql = rows = false;
            for (int i = 0; i < list.getLength(); i++) {
                xmlParser.setCurrentNode(list.item(i));
                if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("sql")) {
                    if (!xmlParser.setCurrentNodeList())
                        throw new Exception(context.getString(R.string.XMLWrongInSQLTag));
                    boolean online, offline;
                    online = offline = false;
                    for (int i1 = 0; i1 < xmlParser.getCurrentNodeList().getLength(); i1++) {
                        xmlParser.setCurrentNode(i1);
                        if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("online")) {
                            // The boolean variable online purpose to point if a online tag has been found
                            online = true;
                            parseOnlineSQL(xmlParser.getCurrentNode());
                        } else if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("offline")) {
                            // The boolean variable offline purpose to point if a offline tag has been found
                            offline = true;
                            parseOfflineSQL(xmlParser.getCurrentNode());
                        }
                    }
                    // Online is checked first, so when both tags are missing only the online error
                    // is reported.
                    if (!online) {
                        throw new Exception(context.getString(R.string.XMLOnlineTagNotExists));
                    } else if (!offline) {
                        throw new Exception(context.getString(R.string.XMLOfflineTagNotExists));
                    }
                    // A second sql tag is parsed again, and its attribute values overwrite those
                    // of the first.
                    sql = true;
                }
                if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("rows")) {
                    if (!xmlParser.setCurrentNodeList())
                        throw new Exception(context.getString(R.string.XMLWrongInRowsTag));
                    // A second rows tag starts a new list, so only the last rows tag's rows are
                    // kept; an empty rows tag still counts as found.
                    parseRowsTag(xmlParser);
                    rows = true;
                }
                if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("filters")) {
                    if (xmlParser.setCurrentNodeList())
                        parseFiltersTag(xmlParser);
                }
            }
            // After the end of for loop I check if all the necessary elements have been found
            if (!sql) {
                throw new Exception(context.getString(R.string.XMLWrongSQLTag));
            } else if (!rows) {
                throw new Exception(context.getString(R.string.XMLWrongColumnsTag));
            }
        }
        catch (Exception ex){
            // Every failure ends here, including NumberFormatException from Integer.parseInt;
            // getMessage can be null for an exception made without a message, so errorMessage may
            // become null.
            errorOccured = true;
            errorMessage = ex.getMessage();
        }
    }

    public String getOnlineSql(){
        return onlineSql;
    }

    public String getOnlineRoute(){
        return onlineRoute;
    }

    public String getOnlineNear(){
        return onlineNear;
    }

    /**
     * * It takes the node and gets from it the
     * the attributes of the online tag
     * @param onlineNode The node which is the online tag
     */
    private void parseOnlineSQL(Node onlineNode) throws Exception{
        /* Advanced information:
         * query		: Το sql query, obligatory
         * routequery		: Το sql query για την προσθήκη της δυνατότητας search της θέσης, όχι obligatory, αν δεν προστεθεί τότε ελέγχει την περιοχή γύρο στη θέση
         * near			: όχι obligatory
         */
        if (!onlineNode.hasAttributes())
            throw new Exception(context.getString(R.string.XMLOnlineNoAttr));
        getAttributesFromOnlineTag(onlineNode.getAttributes());
    }

    /**
     * * It retrieves the attributes of the online tag
     * @param attributes The attributes of the online tag
     */
    private void getAttributesFromOnlineTag(NamedNodeMap attributes) throws Exception{
        String sql, route, near;
        Node attributeNode = attributes.getNamedItem("query");
        // If the attribute does not exist, it has not SQL info
        if (attributeNode == null)
            throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
        sql = attributeNode.getNodeValue();
        // The value is stored before it is checked, so a failed parse can still leave it in
        // onlineSql.
        onlineSql = sql;
        // The literal text null, in any case, is treated as a missing query.
        if (sql == null || sql.equalsIgnoreCase("null")) {
            throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
        }

        attributeNode = attributes.getNamedItem("routequery");
        if (attributeNode != null) {
            route = attributeNode.getNodeValue();
            onlineRoute = route;
        } else {
            // The default value for route
            onlineRoute = "(CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$ + (10 * 0.009)))";
        }

        attributeNode = attributes.getNamedItem("near");
        if (attributeNode != null) {
            near = attributeNode.getNodeValue();
            onlineNear = near;
        } else {
            // Default value for near
            onlineNear = "(CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$ + (10 * 0.009)))";
        }
    }

    /**
     * * Returns the offline SQL
     * @return The offline SQL
     */
    public String getOfflineSql(){
        return offlineSql;
    }

    /**
     * Returns the offline route query
     * @return The offline route query
     */
    public String getOfflineRoute(){
        return offlineRoute;
    }

    /**
     * Returns the offline near query
     * @return The offline near query
     */
    public String getOfflineNear(){
        return offlineNear;
    }

    /**
     * * It takes the node and gets from it the
     * the attributes of the offline tag
     *
     * @param offlineNode The node which is the offline tag
     */
    private void parseOfflineSQL(Node offlineNode) throws Exception{
        /* Advanced information:
         * query			: Το sql query, obligatory
         * routequery		: Το sql query για την προσθήκη της δυνατότητας search της θέσης, όχι obligatory
         * near			: όχι obligatory
         */
        if (!offlineNode.hasAttributes())
            throw new Exception(context.getString(R.string.XMLOfflineNoAttr));
        getAttributesFromOfflineTag(offlineNode.getAttributes());
    }

    /**
     * * It retrieves the attributes of the offline tag
     * @param attributes The attributes of the offline tag
     */
    private void getAttributesFromOfflineTag(NamedNodeMap attributes) throws Exception{
        String sql, route, near;
        Node attributeNode = attributes.getNamedItem("query");
        if (attributeNode == null)
            throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
        sql = attributeNode.getNodeValue();
        // As in the online tag, the value is stored before the null check.
        offlineSql = sql;
        if (sql == null || sql.equalsIgnoreCase("null")) {
            throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
        }
        // Get the values from the attributes or the default values for route search
        attributeNode = attributes.getNamedItem("routequery");
        if (attributeNode != null) {
            route = attributeNode.getNodeValue();
            offlineRoute = route;
        }
        else
            // The default value for route
            offlineRoute = "";
        attributeNode = attributes.getNamedItem("near");
        if (attributeNode != null) {
            near = attributeNode.getNodeValue();
            offlineNear = near;
        }
        else
            // Default value for near
            offlineNear = "";
    }

    public ArrayList<ListRow> getRows(){
        return rows;
    }

    /**
     * It parses the Rows node by getting the row tags inside
     * @param xmlParser The parser
     */
    private void parseRowsTag(NodeXMLParser xmlParser) throws Exception{
        // The list is recreated on every call, which drops rows from earlier rows tags.
        rows = new ArrayList<>();
        for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
            xmlParser.setCurrentNode(i);
            // Only children named row, in any case, become rows; other children are skipped, and
            // document order is kept.
            if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("row") ){
                parseRowNode(xmlParser.getCurrentNode());
            }
        }
    }

    /**
     * * It takes the node and gets from it the
     * the attributes of the row tag
     *
     * @param rowNode The node which is the row tag
     */
    private void parseRowNode(Node rowNode) throws Exception{
        if (!rowNode.hasAttributes()){
            throw new Exception(context.getString(R.string.XMLNoAttributesForRow));
        }
        getAttributesForRow(rowNode.getAttributes());
    }

    /**
     * * It retrieves the attributes of the row tag
     * @param attributes The attributes of the row tag
     */
    private void getAttributesForRow(NamedNodeMap attributes) throws Exception{
        Node attributeNode;
        String datamember;

        // Find the datamember parameter
        attributeNode = attributes.getNamedItem("datamember");
        if (attributeNode == null)
            throw new Exception(context.getString(R.string.XMLNoDatamemberAttributeForRow));

        datamember = attributeNode.getNodeValue();
        // The literal text null, in any case, counts as a missing datamember.
        if (datamember == null || datamember.equalsIgnoreCase("null"))
            throw new Exception(context.getString(R.string.XMLNoDatamemberAttributeForRow));

        // Color and text size are optional and are passed on as raw attribute text.
        ListRow newRow = new ListRow(datamember);

        // Find color parameter, if exists
        attributeNode = attributes.getNamedItem("color");
        if (attributeNode != null){
            newRow.setColor(attributeNode.getNodeValue());
        }

        // Find textSize parameter, if exists
        attributeNode = attributes.getNamedItem("textsize");
        if (attributeNode != null){
            newRow.setTextSize(attributeNode.getNodeValue());
        }

        // Add the row to the rows list
        rows.add(newRow);

    }

    public ArrayList<ListFilter> getFilters(){
        return filters;
    }

    /**
     * It parses the Filters node by getting the filter tags inside
     * @param xmlParser The parser
     */
    private void parseFiltersTag(NodeXMLParser xmlParser) throws Exception{
        // The list is recreated on every call; only children named filter are parsed, in document
        // order.
        filters = new ArrayList<>();
        for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
            xmlParser.setCurrentNode(i);
            if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("filter") ){
                parseFilterNode(xmlParser.getCurrentNode());
            }
        }
    }

    /**
     * * It takes the node and gets from it the
     * the attributes of the filter tag
     * @param rowNode The node which is the filter tag
     */
    private void parseFilterNode(Node rowNode) throws Exception{
        if (!rowNode.hasAttributes()){
            throw new Exception(context.getString(R.string.XMLNoAttributesForRow));
        }
        getAttributesForFilter(rowNode.getAttributes());
    }

    /**
     * * It retrieves the attributes of the filter tag
     * @param attributes The attributes of the filter tag
     */
    private void getAttributesForFilter(NamedNodeMap attributes) throws Exception{
        Node attributeNode;
        String caption;

        // Get the caption value
        attributeNode = attributes.getNamedItem("caption");
        if (attributeNode == null)
            throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "caption", "caption"));
        caption = attributeNode.getNodeValue();
        if (caption == null || caption.equalsIgnoreCase("null"))
            throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "caption", "caption"));

        String tempReplaceToken;
        // Get the replace token value
        attributeNode = attributes.getNamedItem("replacetoken");
        if (attributeNode == null)
            throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "replacetoken", caption));
        tempReplaceToken = attributeNode.getNodeValue();
        if (tempReplaceToken == null || tempReplaceToken.equalsIgnoreCase("null"))
            throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "replacetoken", caption));

        int tempFieldType;
        String tempSQL = null;

        // Get the fieldtype value
        attributeNode = attributes.getNamedItem("fieldtype");
        if (attributeNode == null)
            throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldtype", caption));

        String tempFieldTypeValue = attributeNode.getNodeValue();
        if (tempFieldTypeValue == null || tempFieldTypeValue.equalsIgnoreCase("null"))
            throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldtype", caption));

        // The field type is matched case-insensitively against four names; any other value is
        // rejected with the caption in the message.
        if (tempFieldTypeValue.equalsIgnoreCase("NVARCHAR")) {
            tempFieldType = ListFilter.NVARCHAR_FIELD_TYPE;
        } else if (tempFieldTypeValue.equalsIgnoreCase("INT")) {
            tempFieldType = ListFilter.INT_FIELD_TYPE;
        } else if (tempFieldTypeValue.equalsIgnoreCase("FLOAT")) {
            tempFieldType = ListFilter.FLOAT_FIELD_TYPE;
        } else if (tempFieldTypeValue.equalsIgnoreCase("SQL")) {
            tempFieldType = ListFilter.SQL_FIELD_TYPE;

            // Only the SQL field type needs this attribute, and it is looked up by the upper-case
            // name SQL; for the other types tempSQL stays null.
            attributeNode = attributes.getNamedItem("SQL");
            if (attributeNode == null)
                throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
            tempSQL = attributeNode.getNodeValue();
            if (tempSQL == null || tempSQL.equalsIgnoreCase("null"))
                throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
        } else {
            throw new Exception(String.format(context.getString(R.string.XMLNoValidFieldType), caption));
        }

        int tempIncludeFieldName;
        String tempFieldName = null;

        attributeNode = attributes.getNamedItem("includefieldname");
        // Without includefieldname the flag is 0 and fieldName stays null.
        if (attributeNode == null)
            tempIncludeFieldName = 0;
        else {
            // A value that is not a number throws NumberFormatException here, unlike
            // alphabetreplace and keepvalue, which fall back to 0.
            tempIncludeFieldName = Integer.parseInt(attributeNode.getNodeValue());
            // Once includefieldname is present, even with value 0, fieldname becomes required.
            attributeNode = attributes.getNamedItem("fieldname");
            if (attributeNode == null)
                throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldname", caption));
            tempFieldName = attributeNode.getNodeValue();
            if (tempFieldName == null || tempFieldName.equalsIgnoreCase("null"))
                throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldname", caption));
        }

        // Parsing of the alphabet replace param
        int tempAlphabetReplace;
        attributeNode = attributes.getNamedItem("alphabetreplace");
        if (attributeNode == null)
            tempAlphabetReplace = 0;
        else {
            String tempString = attributeNode.getNodeValue();
            try {
                // A value that is not an integer quietly becomes 0.
                tempAlphabetReplace = Integer.parseInt(tempString);
            } catch (Exception ex) {
                tempAlphabetReplace = 0;
            }
        }

        // PARSING of the keepValue value
        int tempKeepValue = 0;
        attributeNode = attributes.getNamedItem("keepvalue");
        if (attributeNode != null) {
            String tempString = attributeNode.getNodeValue();
            try {
                // If parsing fails, keepValue stays at its initial 0.
                tempKeepValue = Integer.parseInt(tempString);
            } catch (Exception ignored) { }
        }

        ListFilter newFilter = new ListFilter();
        newFilter.setCaption(caption);
        newFilter.setFieldName(tempFieldName);
        newFilter.setFieldType(tempFieldType);
        newFilter.setIncludeFieldName(tempIncludeFieldName);
        newFilter.setReplaceToken(tempReplaceToken);
        newFilter.setSQL(tempSQL);
        newFilter.setAlphabetReplace(tempAlphabetReplace);
        newFilter.setKeepValue(tempKeepValue);

        // A filter is added only after every required attribute has passed its check, so a failing
        // tag adds nothing to the list.
        filters.add(newFilter);
    }
}
