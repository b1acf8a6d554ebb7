package gr.mivilin.xvan.parsing;

import android.app.Activity;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.pocketbizorderclasses.parsing.NodeXMLParser;
import gr.mivilin.xvan.R;

import org.w3c.dom.NodeList;

/**
 * This class parses the Head XML
 */
public class XVanHeaderXML {
    /**
     * Defaults report no error with an empty message; they change only if parsing fails.
     */
    private boolean errorOccured = false;
    private String errorMessage ="";

    private Activity context;

    /**
     * Constructor
     * @param context the Context of the Activity
     * @param xml the XML that must be parsed
     */
    public XVanHeaderXML(Activity context,String xml) {
        this.context = context;
        // Parsing runs inside the constructor, so getText and the error state are settled once the
        // object exists; failures are recorded, never thrown to the caller.
        parseXml(xml);
    }

    /**
     * Method that returns the existence of errors during the XML parsing
     * @return TRUE if an error occurred, otherwise FALSE
     */
    public boolean hasErrorOccured() {
        return errorOccured;
    }

    /**
     * In case of error(s) during parsing the xml, it gets the message of error(s)
     * @return String message
     */
    public String getErrorMessage() {
        return errorMessage;
    }


    /**
     * This method parses the Head XML
     * @param strXml String xml
     */
    private void parseXml(String strXml) {
        NodeXMLParser xmlParserHandler = new NodeXMLParser(strXml);

        ConversionResult resultOfParsing = xmlParserHandler.parseXML();

        if(resultOfParsing.getErrorOccured()){
            errorOccured = true;
            errorMessage = resultOfParsing.getErrorMessage();
        }
        else {
            try {
                /*get the root of XML. Wrong XML if no root tag exists*/
                xmlParserHandler.setCurrentNode(0);
                // The root may be androidlayout itself or a node whose direct child is
                // androidlayout; names match case-insensitively. If no child matches, no error is
                // raised and the details search runs over whatever node list is current.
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

                // Only direct children named details are read. With several, the last one's text
                // wins; with none, text stays null and no error is flagged.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    xmlParserHandler.setCurrentNode(nodeList.item(i));
                    /*Inside the root tag, there is a details tag with the text which must be displayed
                    * as label*/
                    if (xmlParserHandler.getCurrentNode().getNodeName().
                            equalsIgnoreCase("details"))
                        parseDetailsTag(xmlParserHandler);
                }
            }catch(Exception e){
                errorOccured = true;
                errorMessage = e.getMessage();
            }
        }
    }

    private String text;

    /**
     * Method that returns the text of the "details" tag
     * @return String
     */
    public String getText() {
        return text;
    }

    /**
     * This method parses the "details" tag
     * @param nXML NodeXMLParser
     * @throws Exception
     */
    private void parseDetailsTag(NodeXMLParser nXML)throws Exception{
        /*It must have a text attribute*/
        String title = nXML.getAttributeValueByTag("text");
        // Only a null value is rejected; the localized message then becomes getErrorMessage().
        if(title == null)
            throw new Exception(context.getString(R.string.HeaderXMLParsingNoTextForDetails));
        else//save it
            text = title;
    }
}
