package gr.mivilin.pocketbizorderclasses.parsing;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridSearchAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.SQLCategoryHelper;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.database.DatabaseProperties;
import gr.mivilin.xvan.R;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The layout of a grid (catalogue, loading, balance, documents list):
 * <pre>
 * &lt;AndroidLayout&gt;
 *   &lt;header height="60" textsize="12"/&gt; &lt;row height="50" textsize="10"/&gt;
 *   &lt;dataentry autofetch="1" rangecheck="0"/&gt;
 *   &lt;sql&gt; &lt;online query="..." range="..." category="..." custom="..."/&gt; &lt;offline query="..."/&gt; &lt;/sql&gt;
 *   &lt;columns&gt; &lt;column position="1" caption="Name" datamember="stiname" width="140" .../&gt; ... &lt;/columns&gt;
 *   &lt;fastentry&gt; &lt;sql&gt;...&lt;/sql&gt;
 *              &lt;rows&gt; &lt;row text="Code" datamember="searchby" type="int"/&gt; ... &lt;/rows&gt; &lt;/fastentry&gt;
 * &lt;/AndroidLayout&gt;
 * </pre>
 * Tag and attribute names match ignoring case and tags may come in any order; sql and columns are
 * required. range, category and custom are optional conditions appended to the query. Each column
 * tag is read by parseColumnAttrs, which apps override. After parsing, the visible columns come
 * first, ordered by their position and renumbered 1..n (so positions 10, 20, 30 become 1, 2, 3),
 * followed by the hidden ones in their XML order; alignments holds the visible columns'
 * alignments in that order. The fast entry section becomes a grid layout of its own with only
 * the sql and the entry rows. parseXml never throws: a failure sets hasErrorOccured and
 * getErrorMessage.
 */
public class GeneralGridXMLParsing implements Parcelable {

    protected boolean errorOccured = false;
    protected String errorMessage = "";
    protected ArrayList<GridColumnAttributes> columnAttributes = new ArrayList<GridColumnAttributes>();
    protected int[] alignments;
    /** Sizes default to the grids' own defaults: height 40, text size -1 (keep the default). */
    protected int headerHeight = 40;
    protected int headerTextSize = -1;
    protected int rowHeight = 40;
    protected int rowTextSize = -1;
    protected String onlineSql;
    protected String onlineRange;
    protected String onlineCategory;
    protected String onlineCustom;
    protected String offlineSql;
    protected String offlineRange;
    protected String offlineCategory;
    protected String offlineCustom;
    /** 1 runs the search as soon as the catalogue opens. */
    private int autoFetch = 0;
    /** The range check box: 1 checked, 0 unchecked, 2 checked and locked. */
    private int rangeCheck = 0;
    /** Null when the layout has no fastentry tag. */
    private GeneralGridXMLParsing fastEntry;
    /** Fast entry only: the rows {text, datamember, type}. */
    private ArrayList<String[]> entryRows;
    /** Fast entry only: the text of its title tag. */
    private String entryTitle;

    public GeneralGridXMLParsing() {
    }

    /** Reads back what writeToParcel wrote, in the same order. */
    @SuppressWarnings("unchecked")
    protected GeneralGridXMLParsing(Parcel in) {
        errorOccured = in.readInt() == 1;
        errorMessage = in.readString();
        columnAttributes = (ArrayList<GridColumnAttributes>) in.readSerializable();
        alignments = in.createIntArray();
        headerHeight = in.readInt();
        headerTextSize = in.readInt();
        rowHeight = in.readInt();
        rowTextSize = in.readInt();
        onlineSql = in.readString();
        onlineRange = in.readString();
        onlineCategory = in.readString();
        onlineCustom = in.readString();
        offlineSql = in.readString();
        offlineRange = in.readString();
        offlineCategory = in.readString();
        offlineCustom = in.readString();
        autoFetch = in.readInt();
        rangeCheck = in.readInt();
        fastEntry = in.readParcelable(GeneralGridXMLParsing.class.getClassLoader());
        entryRows = (ArrayList<String[]>) in.readSerializable();
        entryTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorOccured ? 1 : 0);
        out.writeString(errorMessage);
        out.writeSerializable(columnAttributes);
        out.writeIntArray(alignments);
        out.writeInt(headerHeight);
        out.writeInt(headerTextSize);
        out.writeInt(rowHeight);
        out.writeInt(rowTextSize);
        out.writeString(onlineSql);
        out.writeString(onlineRange);
        out.writeString(onlineCategory);
        out.writeString(onlineCustom);
        out.writeString(offlineSql);
        out.writeString(offlineRange);
        out.writeString(offlineCategory);
        out.writeString(offlineCustom);
        out.writeInt(autoFetch);
        out.writeInt(rangeCheck);
        out.writeParcelable(fastEntry, flags);
        out.writeSerializable(entryRows);
        out.writeString(entryTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GeneralGridXMLParsing> CREATOR = new Parcelable.Creator<GeneralGridXMLParsing>() {
        public GeneralGridXMLParsing createFromParcel(Parcel in) {
            return new GeneralGridXMLParsing(in);
        }

        public GeneralGridXMLParsing[] newArray(int size) {
            return new GeneralGridXMLParsing[size];
        }
    };

    /**
     * Parses a grid layout into this object, replacing the columns read before.
     */
    public void parseXml(Activity context, String xml) {
        errorOccured = false;
        errorMessage = "";
        columnAttributes = new ArrayList<GridColumnAttributes>();
        fastEntry = null;
        NodeXMLParser parser = new NodeXMLParser(xml);
        ConversionResult result = parser.parseXML();
        if (result.getErrorOccured()) {
            errorOccured = true;
            errorMessage = result.getErrorMessage();
            return;
        }
        try {
            NodeList layoutNodes = getLayoutChildren(parser);
            boolean sqlFound = false, columnsFound = false;
            for (int i = 0; i < layoutNodes.getLength(); i++) {
                Node node = layoutNodes.item(i);
                parser.setCurrentNode(node);
                String name = node.getNodeName();
                if (name.equalsIgnoreCase("header")) {
                    headerHeight = intAttribute(parser, "height", headerHeight);
                    headerTextSize = intAttribute(parser, "textsize", headerTextSize);
                } else if (name.equalsIgnoreCase("row")) {
                    rowHeight = intAttribute(parser, "height", rowHeight);
                    rowTextSize = intAttribute(parser, "textsize", rowTextSize);
                } else if (name.equalsIgnoreCase("dataentry")) {
                    autoFetch = intAttribute(parser, "autofetch", autoFetch);
                    rangeCheck = intAttribute(parser, "rangecheck", rangeCheck);
                } else if (name.equalsIgnoreCase("sql")) {
                    parseSqlTag(context, node, parser, this);
                    sqlFound = true;
                } else if (name.equalsIgnoreCase("columns")) {
                    NodeList columnNodes = node.getChildNodes();
                    for (int c = 0; c < columnNodes.getLength(); c++) {
                        if (!columnNodes.item(c).getNodeName().equalsIgnoreCase("column"))
                            continue;
                        parser.setCurrentNode(columnNodes.item(c));
                        parseColumnAttrs(context, parser);
                    }
                    columnsFound = true;
                } else if (name.equalsIgnoreCase("fastentry")) {
                    fastEntry = parseFastEntryTag(context, node, parser);
                }
            }
            if (!sqlFound)
                throw new Exception(context.getString(R.string.XMLWrongSQLTag));
            if (!columnsFound || columnAttributes.isEmpty())
                throw new Exception(context.getString(R.string.XMLWrongColumnsTag));
            orderColumns();
        } catch (Exception e) {
            errorOccured = true;
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    /**
     * Reads the current column tag into a GridColumnAttributes and adds it to columnAttributes:
     * caption, visible (missing or "1" is visible), and for visible columns position (required),
     * width (default 120), alignment (l, r or c; default l) and editable ("1"); datamember is
     * required. Apps override it to read their own attributes (search criteria, value types).
     */
    public void parseColumnAttrs(Context context, NodeXMLParser parser) throws Exception {
        int position = -1, width = -1, alignment = -1;
        boolean editable = false;
        String value = parser.getAttributeValueByTag("visible");
        boolean visible = value == null || value.equalsIgnoreCase("1");
        String caption = parser.getAttributeValueByTag("caption");
        if (caption == null)
            caption = "";
        if (visible) {
            value = parser.getAttributeValueByTag("position");
            if (value == null)
                throw new Exception(String.format(context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "position"));
            position = Integer.parseInt(value.trim());
            value = parser.getAttributeValueByTag("width");
            width = Integer.parseInt(value == null ? "120" : value.trim());
            value = parser.getAttributeValueByTag("alignment");
            value = value == null ? "l" : value;
            if (value.equalsIgnoreCase("l"))
                alignment = 1;
            else if (value.equalsIgnoreCase("r"))
                alignment = 2;
            else if (value.equalsIgnoreCase("c"))
                alignment = 3;
            else
                throw new Exception(String.format(context.getString(R.string.XMLValueNotValid), "'" + value + "'"));
            value = parser.getAttributeValueByTag("editable");
            editable = value != null && value.equalsIgnoreCase("1");
        }
        String datamember = parser.getAttributeValueByTag("datamember");
        if (datamember == null)
            throw new Exception(String.format(context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "datamember"));
        columnAttributes.add(new GridColumnAttributes(caption, width, alignment, position, datamember, visible, editable, null));
    }

    /**
     * Fails when the query returned more fields than the layout has columns; column is the
     * 0-based index of the query field being placed.
     */
    public void showMismatchInColumnsError(int column) throws Exception {
        if (column >= columnAttributes.size()) {
            throw new Exception(BaseApp.getAppContext().getString(R.string.XMLMoreFieldsThanColumns, column + 1,
                    columnAttributes.size()));
        }
    }

    /**
     * The column whose datamember equals the given one ignoring case, or null.
     */
    public GridColumnAttributes findAttributeByDatamember(String datamember, ArrayList<GridColumnAttributes> columns) {
        for (GridColumnAttributes column : columns) {
            if (column.getDataMember().equalsIgnoreCase(datamember)) {
                return column;
            }
        }
        return null;
    }

    /**
     * Loads what the search criteria need from the database: for category and sql list criteria
     * (field types 4 and 5) the values their sql lists, as rows of displayvalue and storevalue;
     * and for criteria with a default value sql and no value yet, the first row of that sql as
     * the chosen value. Throws when a query fails.
     */
    public void getSqlSelectionValues(Activity context) throws Exception {
        DatabaseProperties properties = ((BaseApp) context.getApplication()).getDatabaseProperties();
        for (GridColumnAttributes column : columnAttributes) {
            GridSearchAttributes search = column.getSearchAttrs();
            if (search == null)
                continue;
            if ((search.getFieldType() == 4 || search.getFieldType() == 5) && search.getSql() != null) {
                JSONArray rows = runQuery(context, search.getSql(), properties);
                String[][] values = new String[rows.length()][2];
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    values[i][0] = row.isNull("displayvalue") ? "" : row.getString("displayvalue");
                    values[i][1] = row.isNull("storevalue") ? null : row.getString("storevalue");
                }
                search.setSQLCategoryHelper(new SQLCategoryHelper(values));
            }
            if (search.getDefaultValueSQL() != null && search.getStoreValue() == null) {
                JSONArray rows = runQuery(context, search.getDefaultValueSQL(), properties);
                if (rows.length() > 0) {
                    JSONObject row = rows.getJSONObject(0);
                    if (!row.isNull("storevalue")) {
                        search.setStoreValue(row.getString("storevalue"));
                        search.setDisplayValue(row.isNull("displayvalue") ? row.getString("storevalue") : row.getString("displayvalue"));
                    }
                }
            }
        }
    }

    /** Runs a query and returns the data rows of the result envelope. */
    private static JSONArray runQuery(Activity context, String sql, DatabaseProperties properties) throws Exception {
        JSONArray result = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(context, sql, properties);
        if (result == null)
            throw new Exception(context.getString(R.string.ErrorRetrievingDataFromDatabase));
        JSONObject envelope = result.getJSONObject(0);
        if (!envelope.getBoolean("success"))
            throw new Exception(envelope.getString("description"));
        JSONArray rows = envelope.getJSONArray("data");
        if (rows == null)
            throw new Exception(context.getString(R.string.ErrorRetrievingDataFromDatabase));
        return rows;
    }

    /**
     * The children of the layout tag: the root tag when it is named androidlayout, otherwise the
     * first child of the root with that name (the root's own children when there is none).
     */
    static NodeList getLayoutChildren(NodeXMLParser parser) throws Exception {
        Node root = null;
        NodeList documentNodes = parser.getCurrentNodeList();
        for (int i = 0; i < documentNodes.getLength(); i++) {
            if (documentNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                root = documentNodes.item(i);
                break;
            }
        }
        if (root == null)
            throw new Exception(BaseApp.getStringFromResources(R.string.XVanLoadingErrorInParsingXML));
        if (!root.getNodeName().equalsIgnoreCase("androidlayout")) {
            if (!root.hasChildNodes())
                throw new Exception(BaseApp.getStringFromResources(R.string.XVanLoadingErrorInParsingXML));
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getNodeName().equalsIgnoreCase("androidlayout")) {
                    root = children.item(i);
                    break;
                }
            }
        }
        parser.setCurrentNode(root);
        parser.setCurrentNodeList();
        return root.getChildNodes();
    }

    /**
     * Reads the online and offline tags of an sql tag into target. Both are required, each with a
     * query attribute (which may be empty).
     */
    private static void parseSqlTag(Context context, Node sqlNode, NodeXMLParser parser, GeneralGridXMLParsing target) throws Exception {
        if (!sqlNode.hasChildNodes())
            throw new Exception(context.getString(R.string.XMLWrongInSQLTag));
        boolean online = false, offline = false;
        NodeList children = sqlNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            parser.setCurrentNode(child);
            if (child.getNodeName().equalsIgnoreCase("online")) {
                String query = parser.getAttributeValueByTag("query");
                if (query == null)
                    throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
                target.onlineSql = query;
                target.onlineRange = parser.getAttributeValueByTag("range");
                target.onlineCategory = parser.getAttributeValueByTag("category");
                target.onlineCustom = parser.getAttributeValueByTag("custom");
                online = true;
            } else if (child.getNodeName().equalsIgnoreCase("offline")) {
                String query = parser.getAttributeValueByTag("query");
                if (query == null)
                    throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
                target.offlineSql = query;
                target.offlineRange = parser.getAttributeValueByTag("range");
                target.offlineCategory = parser.getAttributeValueByTag("category");
                target.offlineCustom = parser.getAttributeValueByTag("custom");
                offline = true;
            }
        }
        if (!online)
            throw new Exception(context.getString(R.string.XMLOnlineTagNotExists));
        if (!offline)
            throw new Exception(context.getString(R.string.XMLOfflineTagNotExists));
    }

    private static GeneralGridXMLParsing parseFastEntryTag(Context context, Node fastEntryNode, NodeXMLParser parser) throws Exception {
        GeneralGridXMLParsing entry = new GeneralGridXMLParsing();
        entry.entryRows = new ArrayList<String[]>();
        NodeList children = fastEntryNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            parser.setCurrentNode(child);
            if (child.getNodeName().equalsIgnoreCase("sql")) {
                parseSqlTag(context, child, parser, entry);
            } else if (child.getNodeName().equalsIgnoreCase("title")) {
                entry.entryTitle = parser.getAttributeValueByTag("text");
            } else if (child.getNodeName().equalsIgnoreCase("rows")) {
                NodeList rowNodes = child.getChildNodes();
                for (int r = 0; r < rowNodes.getLength(); r++) {
                    if (!rowNodes.item(r).getNodeName().equalsIgnoreCase("row"))
                        continue;
                    parser.setCurrentNode(rowNodes.item(r));
                    String datamember = parser.getAttributeValueByTag("datamember");
                    if (datamember == null)
                        throw new Exception(context.getString(R.string.XMLNoDatamemberAttributeForRow));
                    entry.entryRows.add(new String[]{parser.getAttributeValueByTag("text"), datamember,
                            parser.getAttributeValueByTag("type")});
                }
            }
        }
        if (entry.onlineSql == null && entry.offlineSql == null)
            throw new Exception(context.getString(R.string.XMLWrongSQLTag));
        return entry;
    }

    private static int intAttribute(NodeXMLParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValueByTag(name);
        if (value == null || value.trim().length() == 0)
            return defaultValue;
        return Integer.parseInt(value.trim());
    }

    /**
     * Puts the visible columns first, sorted by position (ties keep their XML order) and
     * renumbered from 1, then the hidden columns, and fills alignments in the same order.
     */
    private void orderColumns() {
        ArrayList<GridColumnAttributes> visible = new ArrayList<GridColumnAttributes>();
        ArrayList<GridColumnAttributes> hidden = new ArrayList<GridColumnAttributes>();
        for (GridColumnAttributes column : columnAttributes) {
            if (column.isVisible())
                visible.add(column);
            else
                hidden.add(column);
        }
        Collections.sort(visible, new Comparator<GridColumnAttributes>() {
            @Override
            public int compare(GridColumnAttributes a, GridColumnAttributes b) {
                return a.getPosition() < b.getPosition() ? -1 : (a.getPosition() == b.getPosition() ? 0 : 1);
            }
        });
        ArrayList<GridColumnAttributes> ordered = new ArrayList<GridColumnAttributes>();
        alignments = new int[visible.size()];
        for (int i = 0; i < visible.size(); i++) {
            GridColumnAttributes column = visible.get(i);
            GridColumnAttributes renumbered = new GridColumnAttributes(column.getName(), column.getWidth(),
                    column.getAlignment(), i + 1, column.getDataMember(), true, column.isEditable(), column.getSearchAttrs());
            renumbered.setType(column.getType());
            ordered.add(renumbered);
            alignments[i] = column.getAlignment();
        }
        ordered.addAll(hidden);
        columnAttributes = ordered;
    }

    public boolean hasErrorOccured() {
        return errorOccured;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ArrayList<GridColumnAttributes> getColumnAttributes() {
        return columnAttributes;
    }

    public int[] getAlignments() {
        return alignments;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getHeaderTextSize() {
        return headerTextSize;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getRowTextSize() {
        return rowTextSize;
    }

    public String getOnlineSql() {
        return onlineSql;
    }

    public String getOnlineRange() {
        return onlineRange;
    }

    public String getOnlineCategory() {
        return onlineCategory;
    }

    public String getOnlineCustom() {
        return onlineCustom;
    }

    public String getOfflineSql() {
        return offlineSql;
    }

    public String getOfflineRange() {
        return offlineRange;
    }

    public String getOfflineCategory() {
        return offlineCategory;
    }

    public String getOfflineCustom() {
        return offlineCustom;
    }

    public int getAutoFetch() {
        return autoFetch;
    }

    public int getRangeCheck() {
        return rangeCheck;
    }

    /** The fast entry layout, or null when the grid has none. */
    public GeneralGridXMLParsing getFastEntry() {
        return fastEntry;
    }


    /**
     * Fast entry layouts only: the entry rows in order, each {text, datamember, type}; the
     * datamember "searchby" is the product code to search. Null for other layouts.
     */
    public ArrayList<String[]> getEntryRows() {
        return entryRows;
    }

    /** Fast entry layouts only: the dialog's title. */
    public String getEntryTitle() {
        return entryTitle;
    }
}
