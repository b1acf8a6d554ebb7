/*
 * Parses an XML string once, in the constructor, to get an online and an offline SQL query from
 * the query attributes of online and offline tags inside an sql tag under an androidlayout
 * element. Every failure, whether from the XML parser or from a missing tag or attribute, is
 * caught and stored in errorOccured and errorMessage rather than thrown. Callers therefore check
 * hasErrorOccured before they read getOnlineSql and getOfflineSql. Messages for missing parts come
 * from the Activity's string resources, so the Activity must be given.
 */
package gr.mivilin.xvan.parsing;

import android.app.Activity;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.pocketbizorderclasses.parsing.NodeXMLParser;
import gr.mivilin.xvan.R;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XVanSetsXMLParsing {
    private boolean errorOccured = false;
    private String errorMessage ="";

    private Activity context;

    /**
     * The whole parse runs here, so the error state and both queries are ready when the
     * constructor returns.
     */
    public XVanSetsXMLParsing(Activity context,String strXml) {
        this.context = context;
        parseXml(strXml);
    }

    public boolean hasErrorOccured() {
        return errorOccured;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private void parseXml(String strXml) {
        NodeXMLParser xmlParserHandler = new NodeXMLParser(strXml);

        ConversionResult resultOfParsing = xmlParserHandler.parseXML();

        // A parser failure skips all tag checks; its message is passed on as it is.
        if(resultOfParsing.getErrorOccured()){
            errorOccured = true;
            errorMessage = resultOfParsing.getErrorMessage();
        }
        else {
            try {
                /*get the root of XML. Wrong XML if no root tag exists*/
                xmlParserHandler.setCurrentNode(0);
                // The androidlayout element is looked for first at the first node and, if that
                // does not match, among that node's children.
                if (!xmlParserHandler.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout"))
                    if(!xmlParserHandler.setCurrentNodeList())
                        throw new Exception("Wrong inner tags in xml");
                    else{
                        for(int i=0;i < xmlParserHandler.getCurrentNodeList().getLength();i++){
                            xmlParserHandler.setCurrentNode(i);
                            if(xmlParserHandler.getCurrentNode().getNodeName().
                                    equalsIgnoreCase("androidlayout")) {
                                xmlParserHandler.setCurrentNodeList();
                                break;
                            }
                        }
                    }
                else
                    xmlParserHandler.setCurrentNodeList();

                NodeList nodeList = xmlParserHandler.getCurrentNodeList();
                /*initialize some flags. each one is used to ensure that each tag exists inside <sql>*/
                boolean sqlTagFound = false;
                // Only sql tags are handled and other siblings are ignored; if several sql tags
                // exist, each is checked and later ones overwrite both queries.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    xmlParserHandler.setCurrentNode(nodeList.item(i));
                    if (xmlParserHandler.getCurrentNode().getNodeName().
                            equalsIgnoreCase("sql")) {//check for sql tag
                        // An sql tag with no inner tags is an error by itself, before online or
                        // offline are looked for.
                        if(!xmlParserHandler.setCurrentNodeList()){//check if sql has inner tags
                            throw new Exception(context.getString(R.string.XMLWrongInSQLTag));
                        }
                        // The flags are reset for each sql tag, so every sql tag needs both an
                        // online and an offline child.
                        boolean onlineTagFound = false;
                        boolean offlineTagFound = false;
                        //now we go inside the inner tags of <sql>
                        for(int j=0;j<xmlParserHandler.getCurrentNodeList().getLength();j++){
                            /*check if each tag exists inside the <sql>*/
                            xmlParserHandler.setCurrentNode(j);
                            if(xmlParserHandler.getCurrentNode().getNodeName().
                                    equalsIgnoreCase("online")) {
                                onlineTagFound = true;
                                parseOnlineSQL(xmlParserHandler.getCurrentNode());
                            }
                            else if(xmlParserHandler.getCurrentNode().getNodeName().
                                    equalsIgnoreCase("offline")){
                                offlineTagFound = true;
                                parseOfflineSQL(xmlParserHandler.getCurrentNode());
                            }
                        }
                        // Checked only after all children are scanned, so online and offline may
                        // come in either order.
                        if(!onlineTagFound){
                            throw new Exception(context.getString(R.string.XMLOnlineTagNotExists));
                        }
                        if(!offlineTagFound){
                            throw new Exception(context.getString(R.string.XMLOfflineTagNotExists));
                        }
                        sqlTagFound = true;
                    }
                }
                // Covers XML with no sql tag at all.
                if(!sqlTagFound)
                    throw new Exception(context.getString(R.string.XMLWrongSQLTag));
            }catch(Exception e){
                // For example, an sql tag with an online child but no offline child ends here with
                // the XMLOfflineTagNotExists text.
                errorOccured = true;
                errorMessage = e.getMessage();
            }
        }
    }

    /**
     * Stays null until an online tag is parsed; it can already hold a query when a later check
     * fails.
     */
    private String onlineSql;

    public String getOnlineSql() {
        return onlineSql;
    }

    private void parseOnlineSQL(Node nOnline) throws Exception {
        // A tag with no attributes gets its own message, distinct from one whose query attribute
        // is missing.
        if(!nOnline.hasAttributes())
            throw new Exception(context.getString(R.string.XMLOnlineNoAttr));
        else
            getAttributesFromOnlineTag(nOnline.getAttributes());
    }

    private void getAttributesFromOnlineTag(NamedNodeMap namedNodeMap) throws Exception{
        //query is essential
        Node nQuery = namedNodeMap.getNamedItem("query");
        if(nQuery == null)
            throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
        onlineSql = nQuery.getNodeValue();
        // The value is rejected when it is the text null in any letter case, for example
        // query="NULL".
        if(onlineSql  == null || onlineSql.equalsIgnoreCase("null"))
            throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));

    }

    /**
     * Stays null until an offline tag is parsed, and is set by the same rules as onlineSql.
     */
    private String offlineSql;

    public String getOfflineSql() {
        return offlineSql;
    }

    private void parseOfflineSQL(Node nOnline) throws Exception {
        if(!nOnline.hasAttributes())
            throw new Exception(context.getString(R.string.XMLOfflineNoAttr));
        else
            getAttributesFromOfflineTag(nOnline.getAttributes());
    }

    private void getAttributesFromOfflineTag(NamedNodeMap namedNodeMap) throws Exception{
        //query is essential
        Node nQuery = namedNodeMap.getNamedItem("query");
        // A missing query attribute and a query whose text is null both give the same message.
        if(nQuery == null)
            throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
        offlineSql = nQuery.getNodeValue();
        if(offlineSql==null || offlineSql.equalsIgnoreCase("null"))
            throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
    }
}
