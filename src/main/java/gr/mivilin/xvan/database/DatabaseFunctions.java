/*
 * Static data-access helpers for the van-sales screens; most of them return a JSONArray holding
 * either rows or the result of a write. Many methods first call getConnectionType, and for
 * CONNECTION_TYPE_SUP they delegate to an XVanSupDBConnector. Otherwise they build SQL text and
 * run it through InteractingWithDatabaseManager with a fresh XVanDatabaseProperties. The SQL is
 * written inline or taken from parsed definitions such as XVanGridXMLParsing, whose $TOKEN$
 * placeholders SqlUtilities.replaceParameters fills from name/value pairs. Optional columns are
 * added only when FieldExists finds them. The current slmid, warehouse, price list, customer, SDT
 * and configuration are read from the XVanApp application object, so they must be set before the
 * methods that use them are called.
 */
package gr.mivilin.xvan.database;

import android.content.Context;
import android.database.Cursor;

import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridSearchAttributes;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.database.GeneralDatabaseFunctions;
import gr.mivilin.pocketbizorderclasses.extras.JSONUtilities;
import gr.mivilin.pocketbizorderclasses.model.Customer;
import gr.mivilin.pocketbizorderclasses.parsing.DetailsXML;
import gr.mivilin.pocketbizorderclasses.parsing.XMLExtrasTagObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.listxml.ListViewXMLParsing;
import gr.mivilin.xvan.parsing.XVanSetsXMLParsing;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds on GeneralDatabaseFunctions: FieldExistsHelper is called unqualified, and
 * getConfiguration and getConfigurationOverrideFromSDT fall back to the parent versions through
 * explicit qualification. Every member is static, so no instance state is kept between calls; each
 * call builds its own XVanDatabaseProperties and reads shared state from the application object.
 */
public class DatabaseFunctions extends GeneralDatabaseFunctions {

    /**
     * Under the SUP connection, filter and applicationId are ignored and the connector's default
     * configuration object is returned. With any other connection type, all three arguments go
     * unchanged to the parent implementation.
     */
    public static JSONArray getConfiguration(Context context, String filter, int applicationId) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getDefaultConfigurationObject();
        } else {
            return GeneralDatabaseFunctions.getConfiguration(context, filter, applicationId);
        }
    }

    /**
     * The SUP path returns the connector's empty result whatever sdtID is. On the local path, a
     * null sdtID is answered with an empty result before any query is made, so String.valueOf
     * never turns it into the text "null".
     */
    public static JSONArray getConfigurationOverrideFromSDT(Context context, Integer sdtID) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            return new XVanSupDBConnector(context).createEmptyResult();
        } else {

            if (sdtID == null) {
                return JSONUtilities.createEmptyResult();
            }

            return GeneralDatabaseFunctions.getConfigurationOverrideFromSDT(context, String.valueOf(sdtID));
        }
    }

    /**
     * The local path reads the menu from tblPDAMenu. Its result is shaped by an optional protect
     * column and by a filter that keeps both rows shared by everyone and rows tied to the current
     * SLMID.
     */
    public static JSONArray getMenuItems(Context context) {
        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getMenuItems();
        } else {

            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);
            // The DbHelper and the LRU cache exist only so that FieldExists can look at the
            // schema. The query itself runs through executeQueryOffline with the same
            // dbProperties.
            DbHelper helper = new LocalDbManager(context, XVanApp.getInstance().getSlmid(), dbProperties).getDbHelper();
            DBFieldsLRUCache mcache = XVanApp.getInstance().getDBFieldsLRUCache();
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("select PDAMenuID,DescrLangNative,MenuLevel,MenuAction ");
            // The protect column is selected only when FieldExists confirms it exists in
            // tblPDAMenu, so a schema without it still returns the other four columns. The answer
            // is kept in the shared DBFieldsLRUCache between calls.
            if (SqlUtilities.FieldExists(context, helper, "tblPDAMenu", "protect", "0", "0", "0", "0", mcache)) {
                sqlBuilder.append(", tblPDAMenu.protect ");
            }
            // A row with a null slmid is visible to every user, and a row with an slmid is visible
            // only to the matching SLMID. Ordering by menulevel returns parent levels before their
            // children.
            sqlBuilder.append(" from tblPDAMenu where (slmid is null or slmid= " + dbProperties.getSLMID() + " ) order by menulevel");

            JSONArray data = InteractingWithDatabaseManager.executeQueryOffline(context, sqlBuilder.toString(), dbProperties);
            return data;
        }

    }

    /**
     * Lists loadings that can still be imported into the vehicle. On the local path, a load code
     * qualifies when it is not yet imported, belongs to the main or secondary warehouse of the
     * vehicle for slmid, and is not excluded by the tblExVanLoaded subquery. orderBy is appended
     * as raw SQL after ORDER BY, so it must be a valid column list.
     */
    public static JSONArray getSDTsFromTblLoading(Context context, String slmid, String orderBy) {
        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            // The SUP connector is keyed by the vehicle warehouse of the current SLM object, not
            // by the slmid argument, and orderBy is not passed to it.
            return new XVanSupDBConnector(context).getSDTsFromTblLoading(((XVanApp) context.getApplicationContext()).getSlm().getVehicleWRHID());

        } else {
            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

            // For each tblExVanLoaded row, mit counts today's tblLoading rows with the same
            // LoadCode and sos counts tblWrhDetail rows with the same xidid. The code is excluded
            // when mit is 0 or mit equals sos. For example, 3 loading rows today and 3 detail rows
            // exclude it, while 3 today and 2 details keep it listed. In SQLite, 'now' inside
            // strftime is UTC, so "today" is the UTC date compared with the date part of LoadDate.
            String querytblLoading = "SELECT DISTINCT LoadCode, LoadDescr, WRH.wrhname, WRH.wrhcode, WRH.wrhid, LoadDate FROM tblLoading INNER JOIN WRH ON tblLoading.wrhid = WRH.wrhid WHERE " +
                    "LoadCode NOT IN (" +
                    "SELECT LoadCode\n" +
                    "             FROM (\n" +
                    "                      SELECT tblExVanLoaded.LoadCode,\n" +
                    "                             (\n" +
                    "                                 SELECT count(tblLoading.LoadingID) \n" +
                    "                                   FROM tblLoading\n" +
                    "                                  WHERE strftime('%Y-%m-%d', 'now') = strftime('%Y-%m-%d', tblLoading.LoadDate) AND \n" +
                    "                                        tblLoading.LoadCode = tblExVanLoaded.LoadCode\n" +
                    "                             )\n" +
                    "                             AS mit,\n" +
                    "                             (\n" +
                    "                                 SELECT count(tblWrhDetail.xidid) \n" +
                    "                                   FROM tblWrhDetail\n" +
                    "                                  WHERE xidid = tblExvanLoaded.xidid\n" +
                    "                             )\n" +
                    "                             AS sos\n" +
                    "                        FROM tblExVanLoaded\n" +
                    "                       WHERE mit = 0 OR \n" +
                    "                             mit = sos\n" +
                    "                  )\n" +
                    "                  AS A) " +
                    " AND (tblLoading.wrhid=(SELECT wrhid FROM Vehicles WHERE slmid=" + slmid + ")"

                    + " OR (tblLoading.wrhid=(SELECT secondarywrhid FROM Vehicles WHERE slmid=" + slmid + ")))"

                    + " " +
                    " AND LoadImported=0 ORDER BY " + orderBy;

            return InteractingWithDatabaseManager.executeQueryOffline(context, querytblLoading, dbProperties);
        }

    }

    /**
     * Fetches the product lines of one loading. SUP delegates by load code alone; otherwise the
     * grid definition's SQL is chosen for the current mode and its $LOADCODE$ token is filled.
     */
    public static JSONArray getProductsByLoadCode(Context context, XVanGridXMLParsing details, String loadCode) {
        JSONArray data;

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            data = new XVanSupDBConnector(context).getProductsByLoadCode(loadCode);
        } else {

            String sqlQueryBase = "";

            // getOfflineOnlineMode equal to 2 selects the offline SQL text; any other value,
            // including 1, selects the online text. The same test picks the SQL variant throughout
            // this class.
            if (dbProperties.getOfflineOnlineMode() == 2) {
                sqlQueryBase = details.getOfflineSql();
            }
            else {
                sqlQueryBase = details.getOnlineSql();
            }
            // A single name/value pair feeds replaceParameters, so $LOADCODE$ is the only
            // placeholder this method supplies.
            String[][] replacements = new String[1][2];

            replacements[0][0] = "$LOADCODE$";
            replacements[0][1] = loadCode;

            String sqlQuery = SqlUtilities.replaceParameters(sqlQueryBase, replacements, dbProperties);

            data = InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, dbProperties);
        }

        return data;
    }
    /**
     * Because of the INNER JOIN with Vehicles, an SLM row that has no Vehicles row returns no
     * result at all. A salesperson row with two vehicles returns two rows.
     */
    public static JSONArray getSLMDetailsByID(Context context, String slmid) {
        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getSLMDetails(slmid);

        } else {

            // slmid is concatenated into the WHERE clause as written, so it must be a numeric id
            // in text form.
            String sqlSLM = "SELECT SLM.slmid, slmname, slmcode, slmtype, defaultSDTID, vehicleID, plates, wrhid, secondarywrhid"
                + " FROM SLM INNER JOIN Vehicles ON SLM.slmid=Vehicles.slmid"
                + " WHERE SLM.slmid =" + slmid;

            return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
        }

    }

    /**
     * Builds the product grid query. It takes the mode-specific base SQL, appends the optional
     * range, category and custom fragments, fills seven value tokens, then replaces each column's
     * search token with a filter built from the user's input. The final text is run with
     * executeQueryOffline.
     */
    public static JSONArray getProductsFromSTI(Context context, XVanGridXMLParsing details, Integer pstIDDefault, Integer wrhID, Integer curID, boolean filterWithRatio, Integer sdtId) {
        JSONArray data;

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        String sqlQueryBase = "";

        StringBuilder where = new StringBuilder();

        // isOffline is kept so that the search loop below knows whether the glob form with
        // alphabet replacement may be used.
        boolean isOffline = false;

        if (dbProperties.getOfflineOnlineMode() == 2) {
            isOffline = true;

            sqlQueryBase = details.getOfflineSql();

            String offlineRange = details.getOfflineRange();
            String offlineCategory = details.getOfflineCategory();
            String offlineCustom = details.getOfflineCustom();

            // Fragments are joined to the base SQL with no separator, so each one must start with
            // its own space or AND. A fragment that is null, or equal to "null" in any letter
            // case, is skipped. The range fragment is added only when filterWithRatio is true.
            if (offlineRange != null && !offlineRange.equalsIgnoreCase("null") && filterWithRatio) {
                where.append(offlineRange);
            }

            if (offlineCategory != null && !offlineCategory.equalsIgnoreCase("null")) {
                where.append(offlineCategory);
            }

            if (offlineCustom != null && !offlineCustom.equalsIgnoreCase("null")) {
                where.append(offlineCustom);
            }

        } else {
            sqlQueryBase = details.getOnlineSql();

            String onlineRange = details.getOnlineRange();
            String onlineCategory = details.getOnlineCategory();
            String onlineCustom = details.getOnlineCustom();

            // This mirrors the offline branch with the online fragments, applying the same null,
            // "null" and filterWithRatio rules.
            if (onlineRange != null && !onlineRange.equalsIgnoreCase("null") && filterWithRatio) {
                where.append(onlineRange);
            }

            if (onlineCategory != null && !onlineCategory.equalsIgnoreCase("null")) {
                where.append(onlineCategory);
            }

            if (onlineCustom != null && !onlineCustom.equalsIgnoreCase("null")) {
                where.append(onlineCustom);
            }
        }

        // For example, a base "SELECT ... WHERE 1=1" with category " AND cat=3" and no range or
        // custom fragment becomes "SELECT ... WHERE 1=1 AND cat=3".
        String sqlBase = sqlQueryBase + where.toString();


        // Null Integer arguments become the text "null" through String.valueOf. $WRHID$ and
        // $PSTIDDEFAULT$ come from the arguments, while $PSTID$ and $VEHICLEWRHID$ come from the
        // application's current price list and warehouse.
        String[][] replacements = new String[7][2];

        replacements[0][0] = "$WRHID$";
        replacements[0][1] = String.valueOf(wrhID);

        replacements[1][0] = "$PSTID$";
        replacements[1][1] = String.valueOf(((XVanApp) context.getApplicationContext()).getCurrentPSTID());

        replacements[2][0] = "$CURID$";
        replacements[2][1] = String.valueOf(curID);

        replacements[3][0] = "$PSTIDDEFAULT$";
        replacements[3][1] = String.valueOf(pstIDDefault);

        replacements[4][0] = "$SDTID$";
        replacements[4][1] = String.valueOf(sdtId);

        replacements[5][0] = "$VEHICLEWRHID$";
        replacements[5][1] = String.valueOf(((XVanApp) context.getApplicationContext()).getCurrentWRHID());

        replacements[6][0] = "$CUSID$";

        // When the application holds no customer, cusid stays null and that null is the value
        // handed over for $CUSID$.
        Customer cus = ((XVanApp) context.getApplicationContext()).getCustomerObject();
        String cusid = null;

        if (cus != null) {
            cusid = cus.getCusID();
        }

        replacements[6][1] = cusid;

        // Value tokens are filled before the search tokens. As a result, text typed by the user is
        // never scanned for $WRHID$-style placeholders.
        String sqlQueryBeforeFilters = SqlUtilities.replaceParameters(sqlBase, replacements, dbProperties);

        String sqlQueryWithFilters = sqlQueryBeforeFilters;

        ArrayList<GridColumnAttributes> columns = details.getColumnAttributes();
        int colsSize = columns.size();

        // The replacement table may be null. In that case every text search falls back to the LIKE
        // form, even offline.
        String[] alphabetReplacements = ((XVanApp) context.getApplicationContext()).getAlphabetReplacenents();

        // field types other than the handled ones reuse the previous token value
        String col = "";
        // Only columns that have search attributes touch the SQL. Each replaces every occurrence
        // of its own token, and columns without search attributes leave their tokens in the text
        // untouched.
        for (int i = 0; i < colsSize; i++) {
            GridColumnAttributes colnow = columns.get(i);
            GridSearchAttributes colSearchAtts = colnow.getSearchAttrs();
            if (colSearchAtts != null) {
                String replaceKey = colSearchAtts.getToken();
                boolean isSearchable = colSearchAtts.getIncludeFieldName();
                // When includeFieldName is true, the column builds a whole predicate around its
                // field name. Blank or null input becomes "1=1", so the token turns into a
                // condition that always holds and that column does not narrow the result.
                if (isSearchable) {
                    String fieldName = colSearchAtts.getFieldName();
                    String search = colSearchAtts.getUserInputFieldValue();
                    if(search==null || search.trim().equalsIgnoreCase("")){
                        col="1=1";
                    }else if (colSearchAtts.getFieldType() == 2 || colSearchAtts.getFieldType() == 3 || colSearchAtts.getFieldType() == 5 ||  colSearchAtts.getFieldType() == 4) {
                        col = fieldName + "=" + toSqlValue(search);
                    }else if (colSearchAtts.getFieldType() == 1) {
                        if (isOffline && colSearchAtts.getAlphabetreplace() == 1 && alphabetReplacements != null) {
                            col = fieldName + " glob '" +
                                    GridSearchAttributes.findAndReplaceValues(alphabetReplacements, search).replace("'", "''") + "*'";
                        } else {
                            col = fieldName + " like '" + search.replace("'", "''") + "%'";
                        }
                    }
                }
                else {
                    col = colSearchAtts.getUserInputFieldValue();
                    if (isOffline && colSearchAtts.getAlphabetreplace() == 1 && alphabetReplacements != null) {
                        col = GridSearchAttributes.findAndReplaceValues(alphabetReplacements, col).replace("'", "''");
                    } else {
                        if (col == null) {
                            col = "";
                        }
                        col = col.replace("'", "''");
                    }
                }
                // String.replace substitutes every occurrence of the token. A token used twice in
                // the SQL therefore receives the same filter in both places.
                sqlQueryWithFilters = sqlQueryWithFilters.replace(replaceKey, col);
            }
        }
        data = InteractingWithDatabaseManager.executeQueryOffline(context, sqlQueryWithFilters, dbProperties);
        return data;
    }

    /**
     * Loads full pricing and stock rows for the given product ids. It reads the warehouse and
     * currency from the configuration object, the price list from the application, and VAT status
     * and price base from the current customer, which must be set. It adds price fallback to
     * pstIDDefault, optional extra columns from the details, and fills tokens before running the
     * query.
     */
    public static JSONArray getProductByProductID(Context context, ArrayList<String> stiIDs, Integer pstIDDefault, DetailsXML extras) {
        JSONArray data;

        DbHelper helper = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(context)).getDbHelper();

        DBFieldsLRUCache mcache = ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();

        ConfigObjectXvan cf = ((XVanApp) context.getApplicationContext()).getConfigurationObject();

        Integer wrhid = cf.getWrhid();
        Integer curid = cf.getCurid();
        Integer pstid = ((XVanApp) context.getApplicationContext()).getCurrentPSTID();

        int cusvatstatus = ((XVanApp) context.getApplicationContext()).getCustomerObject().getCusVatStatus();
        int cuspricebase = ((XVanApp) context.getApplicationContext()).getCustomerObject().getCusPriceBase();

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT STI.stiid, STI.stiname, STI.codcode, STI.stiratiofrom, STI.stiratioto, STI.DiscGroupID, ");
        sql.append("STI.stidiscount, STP.stpitemdiscpcnt, STP.stppricelistdiscpcnt, STI.vatid, STI.weight, uniida, uniidb, packagingqty ");

        // Availability is LoadQty minus SalesQty plus FreshQty; for example, 10 loaded, 4 sold and
        // 2 fresh gives 8. ReturnQty is selected but not part of that sum.
        sql.append(", LoadQty-SalesQty+FreshQty AS AvailableStock, tblVehicleStock.VehicleStockID, tblVehicleStock.SalesQty, tblVehicleStock.ReturnQty, tblVehicleStock.LoadQty ");

        if (SqlUtilities.FieldExists(context, helper, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", mcache)) {
            sql.append(", tblVehicleStock.ExpiredQty ");
        }

        if (SqlUtilities.FieldExists(context, helper, "STI", "efk", "2", "3", "1", "22", mcache)) {
            sql.append(", STI.efk ");
        }
        sql.append(", tblVehicleStock.FreshQty ");

        sql.append(", STI.udfchar1 AS stiudfchar1, STI.udfchar2 AS stiudfchar2, STI.udfchar3 AS stiudfchar3, STI.udfchar4 AS stiudfchar4 ");
        sql.append(", STI.udfchar5 AS stiudfchar5, STI.udffloat1 AS stiudffloat1, STI.udfint1 AS stiudfint1 ");

        // cusvatstatus 1 selects the normal rate, 2 the reduced rate and 3 a zero rate, all under
        // the alias vatpcnt. Any other value adds no vatpcnt column at all.
        if (cusvatstatus == 1) {
            sql.append(", VAT.vatratenormal AS vatpcnt ");
        } else if (cusvatstatus == 2) {
            sql.append(", VAT.vatratereduced AS vatpcnt ");
        } else if (cusvatstatus == 3) {
            sql.append(", 0 AS vatpcnt ");
        }

        // A cuspricebase of 1 prices from stpgrossprice; every other value prices from
        // stpretailprice. When pstIDDefault is given, the price falls back to the STP_BASIC row.
        // The pstid column then reports which list supplied it: with no row on the current list,
        // price comes from STP_BASIC and pstid equals pstIDDefault.
        if (cuspricebase == 1) {
            if (pstIDDefault != null) {
                XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

                // Mode 2 uses IFNULL and the other mode uses ISNULL. Both are the two-argument
                // "first value unless null" forms of their SQL dialects.
                if(dbProperties.getOfflineOnlineMode() == 2)
                {
                    sql.append(", IFNULL(STP.stpgrossprice, STP_BASIC.stpgrossprice) AS price ");
                }
                else {
                    sql.append(", ISNULL(STP.stpgrossprice, STP_BASIC.stpgrossprice) AS price ");
                }
                sql.append(", CASE WHEN STP.stpgrossprice IS NULL THEN " + pstIDDefault + " ELSE " + pstid + " END  AS pstid ");
            } else {
                // Without a default list, price is read only from the LEFT JOINed current-list
                // row. A product with no row on that list comes back with a null price.
                sql.append(", STP.stpgrossprice AS price, " + pstid + " AS pstid ");
            }
        } else {
            if (pstIDDefault != null) {
                XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

                if(dbProperties.getOfflineOnlineMode() == 2)
                {
                    sql.append(", IFNULL(STP.stpretailprice, STP_BASIC.stpretailprice) AS price ");
                }
                else {
                    sql.append(", ISNULL(STP.stpretailprice, STP_BASIC.stpretailprice) AS price ");
                }
                sql.append(", CASE WHEN STP.stpretailprice IS NULL THEN " + pstIDDefault + " ELSE " + pstid + " END  AS pstid ");
            } else {
                sql.append(", STP.stpretailprice AS price, " + pstid + " AS pstid ");
            }
        }

        // Each extras entry with a non-null field adds ", field", followed by " AS name" when a
        // name is set. Entries with a null field add nothing, so the select list stays valid.
        if(extras.getExtras() != null && extras.getExtras().size() != 0) {
            for (int i = 0; i < extras.getExtras().size(); i++) {
                if(((XMLExtrasTagObject)extras.getExtras().get(i)).getField() != null) {
                    sql.append(", " + ((XMLExtrasTagObject)extras.getExtras().get(i)).getField());
                    if(((XMLExtrasTagObject)extras.getExtras().get(i)).getName() != null) {
                        sql.append(" AS " + ((XMLExtrasTagObject)extras.getExtras().get(i)).getName());
                    }
                }
            }
        }

        //FROM
        sql.append(" FROM STI INNER JOIN VAT ON STI.vatid=VAT.vatid ");

        //STP JOIN
        sql.append("LEFT JOIN STP ON STI.stiid=STP.stiid AND STP.pstid=$PSTID$ AND STP.curid=$CURID$ ");

        //STP JOIN2
        if (pstIDDefault != null) {
            // STP_BASIC is joined under the same pstIDDefault check that made the price
            // expressions above refer to it. These two conditions must change together, or the SQL
            // would name an alias that is not joined.
            sql.append("LEFT JOIN STP STP_BASIC ON STI.stiid=STP_BASIC.stiid AND STP_BASIC.pstid=$PSTIDDEFAULT$ AND STP_BASIC.curid=$CURID$ ");
        }

        //TBLVEHICLESTOCK
        sql.append("LEFT OUTER JOIN tblVehicleStock ON STI.stiid=tblVehicleStock.stiid AND tblVehicleStock.wrhid=" + ((XVanApp) context.getApplicationContext()).getCurrentWRHID() + " AND tblVehicleStock.slmid=" + ((XVanApp) context.getApplicationContext()).getSlmid() +
                " AND tblVehicleStock.IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) ");

        sql.append("WHERE STI.stiid");
        // One id produces "STI.stiid=5"; several ids produce an IN list, for example [5, 9] gives
        // "STI.stiid IN (5,9)". Ids are appended as given, so they must be numeric text.
        if(stiIDs.size() == 1){
            sql.append("=");
            sql.append(stiIDs.get(0));
        }else{
            sql.append(" IN (");
            int length = stiIDs.size();
            for(int i=0; i<length; i++){
                sql.append(stiIDs.get(i));
                sql.append(",");
            }
            // setLength trims the comma left after the last id before the closing parenthesis is
            // added.
            sql.setLength(sql.length() - 1);
            sql.append(")");
        }

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        // Here each null Integer is mapped explicitly to the text "null", so the SQL gets a null
        // literal, for example "STP.pstid=null", which matches no rows.
        String[][] replacements = new String[5][2];

        replacements[0][0] = "$WRHID$";
        if (wrhid == null) {
            replacements[0][1] = "null";
        } else {
            replacements[0][1] = String.valueOf(wrhid);
        }

        replacements[1][0] = "$PSTID$";
        if (pstid == null) {
            replacements[1][1] = "null";
        } else {
            replacements[1][1] = String.valueOf(pstid);
        }

        replacements[2][0] = "$CURID$";
        if (curid == null) {
            replacements[2][1] = "null";
        } else {
            replacements[2][1] = String.valueOf(curid);
        }

        replacements[3][0] = "$PSTIDDEFAULT$";
        if (pstIDDefault == null) {
            replacements[3][1] = "null";
        } else {
            replacements[3][1] = String.valueOf(pstIDDefault);
        }

        replacements[4][0] = "$CUSID$";
        replacements[4][1] = String.valueOf(((XVanApp) context.getApplicationContext()).getCustomerObject().getCusID());

        String sqlQueryBase = sql.toString();

        String sqlQueryBeforeFilters = SqlUtilities.replaceParameters(sqlQueryBase, replacements, dbProperties);

        data = InteractingWithDatabaseManager.executeQueryOffline(context, sqlQueryBeforeFilters, dbProperties);
        return data;
    }

    /**
     * Returns the customer row together with its LEE name, optional CPM values and the debit
     * customer's settings. The debit customer is joined through cusiddebit as CUS_1, so its debit*
     * columns are null when no debit customer is set. A customer without a LEE row is not returned
     * because of the inner join.
     */
    public static JSONArray getCustomerDetailsByID(Context context, String cusID) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getCusDetails(cusID);

        } else {
            String sqlSLM = "SELECT CUS.cusid, LEE.leename, CUS.pstid, CUS.cpmid, CUS.cusdiscount, CUS.DiscGroupID, CUS.cpmid, CUS.cusvatstatus, CUS.cuspricebase"
                    + ", CPM.cpmcode, CPM.cpmtitle, CPM.cpmdiscountpcnt, CUS.adridmain, CUS.adriddest, CUS.cusiddebit, CUS.cusblacklist, CUS.leeid, CUS_1.pstid AS debitpstid, "
                    + "CUS_1.cusvatstatus AS debitcusvatstatus, CUS_1.cuspricebase AS debitcuspricebase, CUS_1.cusblacklist AS debitcusblacklist"

                    + " FROM CUS INNER JOIN LEE ON LEE.leeid=CUS.leeid"
                    + " LEFT OUTER JOIN CUS CUS_1 ON CUS_1.cusid=CUS.cusiddebit"
                    + " LEFT OUTER JOIN CPM ON CUS.cpmid=CPM.cpmid"
                    + " WHERE CUS.cusID=" + cusID;

            return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
        }
    }

    /**
     * Loads one SDT for the vehicle of the current SLM. Rows are matched through STS and DOS, and
     * an sdtid listed as a CancelID in tblAkirotika is excluded. The allowset, issuenextsdtid and
     * productsxml columns are added only when FieldExists finds them.
     */
    public static JSONArray getSDTDetailsByID(Context context, Integer sdtID) {

        Integer vehicleID = ((XVanApp) context.getApplicationContext()).getSlm().getSLMVehicleid();

        DbHelper helper = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(context)).getDbHelper();
        DBFieldsLRUCache mcache = ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();

        StringBuilder querySDT = new StringBuilder();

        querySDT.append("SELECT SDT.sdtid, sdtcode, sdtdescription, STS.dosid, sdtupdqty, allowprint, allowdelete,SDT.printoutid,SDT.Copies ");
        if (SqlUtilities.FieldExists(context, helper, "SDT", "allowset", "5", "141", "101", "1956", mcache)) {
            querySDT.append(", allowset ");
        }
        if (SqlUtilities.FieldExists(context, helper, "SDT", "issuenextsdtid", "", "", "", "", mcache)) {
            querySDT.append(", issuenextsdtid ");
        }
        if (SqlUtilities.FieldExists(context, helper, "SDT", "productsxml", "5", "141", "101", "1955", mcache)) {
            querySDT.append(", productsxml ");
        }

        querySDT.append("FROM SDT INNER JOIN STS ON SDT.sdtid = STS.sdtid INNER JOIN DOS ON STS.dosid = DOS.dosid ");
        // vehicleid is not qualified with a table name, so it must stay unambiguous among SDT, STS
        // and DOS if any of them gains such a column.
        querySDT.append("WHERE SDT.sdtid =" + sdtID + " AND vehicleid=" + vehicleID + " AND SDT.sdtid NOT IN (SELECT CancelID FROM tblAkirotika) ");

        String sqlSDT = querySDT.toString();

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSDT, new XVanDatabaseProperties(context));
    }

    /**
     * Loads list items from a caller-supplied SQL. The SUP path rewrites the text itself, while
     * the local path fills tokens through replaceParameters. $SCID$ is filled only on the local
     * path, and only when scID is given.
     */
    public static JSONArray getHeaderListItems(Context context, String sql, String cusID, Integer SDtID, Integer vehicleWrhID, Integer vehicleSecondaryWrhID, String scID) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            XVanSupDBConnector dbConnector = new XVanSupDBConnector(context);

            String sqlBase = sql;

            // $USEDOCREASON$ becomes "1" or "0" from the current SDT, and $WHID$ becomes the
            // vehicle warehouse id of the current SLM. Both calls use StringUtils.replace, which
            // replaces every occurrence.
            sqlBase = StringUtils.replace(sqlBase, "$USEDOCREASON$", ((XVanApp) context.getApplicationContext()).getSDT().useDocReason() ? "1" : "0");

            sqlBase = StringUtils.replace(sqlBase, "$WHID$", ((XVanApp) context.getApplicationContext()).getSlm().getVehicleWRHID().toString());

            // Sections are marked in the SQL: in NEW_MODE, *...* sections are deleted; otherwise
            // #...# sections are deleted. The remaining marker characters are then stripped. For
            // example, "a *new* #edit# b" in NEW_MODE becomes "a  edit b", and in other modes it
            // becomes "a new  b".
            if (((XVanApp) context.getApplicationContext()).getCode() == BaseApp.Status.NEW_MODE) {
                sqlBase = sqlBase.replaceAll("[*].([^*])*.[*]+", "");
            } else {
                sqlBase = sqlBase.replaceAll("[#].([^#])*.[#]+", "");
            }

            sqlBase = sqlBase.replaceAll("#", "");
            sqlBase = sqlBase.replaceAll("\\*", "");

            // $HEADERID$ is replaced only when a document id is set. Otherwise the token stays in
            // the SQL sent to the connector.
            if (((XVanApp) context.getApplicationContext()).getInvmasterid() != null) {
                sqlBase = sqlBase.replace("$HEADERID$", ((XVanApp) context.getApplicationContext()).getInvmasterid());
            }

            return dbConnector.getHeaderListItemsFromSQL(sqlBase);
        } else {
            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);
            String[][] searchAtts;
            // The array size follows scID: five pairs with $SCID$ in the last slot, or four
            // without it, so no empty pair is ever passed to replaceParameters.
            if (scID != null) {
                searchAtts = new String[5][2];

                searchAtts[4][0] = "$SCID$";
                searchAtts[4][1] = scID;
            } else {
                searchAtts = new String[4][2];
            }

            searchAtts[0][0] = "$CUSID$";
            searchAtts[0][1] = cusID;

            searchAtts[1][0] = "$SDTID$";
            searchAtts[1][1] = String.valueOf(SDtID);

            searchAtts[2][0] = "$VEHICLEWRHID$";
            searchAtts[2][1] = String.valueOf(vehicleWrhID);

            searchAtts[3][0] = "$VEHICLESECONDARYWRHID$";
            searchAtts[3][1] = String.valueOf(vehicleSecondaryWrhID);

            String sqlQueryBeforeFilters = SqlUtilities.replaceParameters(sql, searchAtts, dbProperties);

            return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQueryBeforeFilters, new XVanDatabaseProperties(context));
        }
    }

    public static JSONArray getADRForCus(Context context, Integer adrid) {
        String sqlSLM = "select adrid,adrstreet,adrnumber,adrdistrict from ADR where adrid=" + adrid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
    }

    /**
     * The TPM is reached through the customer's destination address, adriddest, not through its
     * main address. A customer whose destination address has no TPM returns no row.
     */
    public static JSONArray getTPMFromCus(Context context, String cusid) {
        String sqlSLM = "select tpm.tpmid, tpm.tpmdescr from tpm inner join adr on adr.tpmid = tpm.tpmid inner join cus on adr.adrid=cus.adriddest where cus.cusid=" + cusid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
    }

    /**
     * This is a leaner variant of getSDTDetailsByID: it takes vehicleID from the caller, skips the
     * DOS join, does not exclude cancel types and does not add issuenextsdtid.
     */
    public static JSONArray getSDTDataBySDTid(Context context, Integer sdtID, Integer vehicleID) {

        DbHelper helper = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(context)).getDbHelper();
        DBFieldsLRUCache mcache = ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();

        StringBuilder querySDT = new StringBuilder();

        querySDT.append("SELECT SDT.sdtid, sdtcode, sdtdescription, STS.dosid, sdtupdqty, allowprint, allowdelete,SDT.printoutid,SDT.Copies ");

        if (SqlUtilities.FieldExists(context, helper, "SDT", "allowset", "5", "141", "101", "1956", mcache)) {
            querySDT.append(", allowset ");
        }
        if (SqlUtilities.FieldExists(context, helper, "SDT", "productsxml", "5", "141", "101", "1955", mcache)) {
            querySDT.append(", productsxml ");
        }

        querySDT.append("FROM STS INNER JOIN SDT ON STS.sdtid=SDT.sdtid ");
        querySDT.append("WHERE STS.sdtid=" + sdtID + " and vehicleid=" + vehicleID);
        String sqlSLM = querySDT.toString();

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
    }

    public static JSONArray getCPMDiscountPcntByCPMid(Context context, Integer cpmid) {
        String sqlSLM = "select cpmdiscountpcnt from cpm where cpmid=" + cpmid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
    }

    /**
     * The SUP path uses only wrhID. The local path returns the latest LoadDate of a LoadType 1
     * loading for this slmid and warehouse. Since MAX has no GROUP BY, one row is always returned,
     * with a null maxLoadDate when nothing matches.
     */
    public static JSONArray getLoadDate(Context context, String slmid, Integer wrhID, String CusID) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getLoadDate(wrhID);

        } else {

            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);
            String[][] replacements = new String[2][2];

            replacements[0][0] = "$SLMID$";
            replacements[0][1] = slmid;

            replacements[1][0] = "$CUSID$";
            if (CusID == null) {

                replacements[1][1] = " 1=1 ";

            } else {
                replacements[1][1] = CusID;

            }
            String sqlQuery = "Select max(LoadDate) as maxLoadDate from tblExvanLoaded where slmid=$SLMID$ and LoadType=1 and wrhid=" + wrhID;
            String sqlQueryAfterReplacements = SqlUtilities.replaceParameters(sqlQuery, replacements, dbProperties);
            return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQueryAfterReplacements, dbProperties);
        }
    }


    /**
     * Returns the most recent loading of the application's current warehouse for slmid, with
     * LoadCode and xidid. StockExists holds an stiid from any active stock row of that warehouse,
     * or null when there is none. Mode 2 limits rows with LIMIT 1; the other dialect uses TOP 1.
     */
    public static JSONArray getLastLoadCode(Context context, String slmid) {

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        StringBuilder sql = new StringBuilder();

        if (dbProperties.getOfflineOnlineMode() == 2) {
            sql.append("SELECT LoadCode, xidid ");
            sql.append(",(SELECT stiid FROM tblVehicleStock ");
            sql.append("WHERE slmid=" + slmid + " AND tblVehicleStock.wrhid=tblExvanLoaded.wrhid ");
            sql.append("AND IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) LIMIT 1) AS StockExists ");
            sql.append("FROM tblExvanLoaded ");
            sql.append("WHERE slmid=" + slmid + " AND wrhid=" + ((XVanApp) context.getApplicationContext()).getCurrentWRHID() + " ");
            sql.append("ORDER BY LoadDate DESC LIMIT 1");
        } else {
            sql.append("SELECT TOP 1 LoadCode, xidid ");
            sql.append(", (SELECT TOP 1 stiid FROM tblVehicleStock ");
            sql.append("WHERE slmid=" + slmid + " AND tblVehicleStock.wrhid=tblExvanLoaded.wrhid ");
            sql.append("AND IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL)) AS StockExists ");
            sql.append("FROM tblExvanLoaded ");
            sql.append("WHERE slmid=" + slmid + " AND wrhid=" + ((XVanApp) context.getApplicationContext()).getCurrentWRHID() + " ");
            sql.append("ORDER BY LoadDate DESC");
        }

        String sqlLoad = sql.toString();


        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlLoad, dbProperties);
    }

    /**
     * Lists the still-open loadings, those with a null UnloadDate, for the salesperson and
     * warehouse. HasAvailableStock is the id of an active stock row with a positive LoadQty minus
     * SalesQty plus FreshQty, or null when no such row exists.
     */
    public static JSONArray checkExVanLoadedByUnloadDate(Context context, String slmID, Integer wrhID) {


        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            XVanSupDBConnector dbConnector = new XVanSupDBConnector(context);
            return dbConnector.checkExVanLoaded(wrhID);
        } else {

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ExVanLoadID, ");
            sql.append("(SELECT VehicleStockID FROM tblVehicleStock ");
            sql.append("WHERE IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) ");
            sql.append("AND LoadQty-SalesQty+FreshQty>0 ");
            sql.append("AND slmid=" + slmID + " ");
            sql.append("AND wrhid=" + wrhID + ") AS HasAvailableStock ");
            sql.append("FROM tblExVanLoaded ");
            sql.append("WHERE UnloadDate IS NULL ");
            sql.append("AND slmid=" + slmID + " ");
            sql.append("AND wrhid=" + wrhID);

            String sqlLoad = sql.toString();
            return InteractingWithDatabaseManager.executeQueryOffline(context, sqlLoad, new XVanDatabaseProperties(context));
        }
    }

    /**
     * Mode 1 writes the load code as N'...', the national-character literal form; other modes use
     * a plain quoted literal. LoadQtyExpired is renamed ExpiredQty so that callers read the same
     * column name as the stock queries.
     */
    public static JSONArray getProductsFromLoading(Context context, String LoadCode, Integer wrhID) {

        StringBuilder sql = new StringBuilder();

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        sql.append("SELECT LoadQty, stiid, LoadLine, LoadQtyExpired AS ExpiredQty FROM tblLoading ");
        sql.append("WHERE wrhid=" + wrhID + " ");
        sql.append("AND LoadCode=");

        if(dbProperties.getOfflineOnlineMode() == 1) {
            sql.append("N");
        }

        sql.append("'" + LoadCode + "' ");

        String sqlLoad = sql.toString();
        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlLoad, new XVanDatabaseProperties(context));
    }

    /**
     * Lists van invoices for a load date. SUP delegates with the application's slmid, while the
     * local path fills the grid definition's SQL. When cusId is null, $CUSID$ is filled with the
     * text " 1=1 ", so the definition should place that token where a whole condition fits.
     */
    public static JSONArray getXVanInvoices(Context context, String loadDate, XVanGridXMLParsing details, boolean includeAllCustomers, String cusId, Integer wrhId) {
        JSONArray data;

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            XVanSupDBConnector dbConnector = new XVanSupDBConnector(context);

            data = dbConnector.getXVanInvoices(((XVanApp) context.getApplicationContext()).getSlmid(), cusId, includeAllCustomers, loadDate);
        } else {
            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

            String sqlQueryBase = "";

            if (dbProperties.getOfflineOnlineMode() == 2) {
                sqlQueryBase = details.getOfflineSql();
            } else {
                sqlQueryBase = details.getOnlineSql();
            }

            String[][] replacements;

            // Without includeAllCustomers, four pairs are used. With it, five are used: $CUSID$
            // appears twice, first with cusId as given and then with the " 1=1 " fallback.
            if (!includeAllCustomers) {
                replacements = new String[4][2];

                replacements[0][0] = "$LOADDATE$";
                replacements[0][1] = loadDate;

                replacements[1][0] = "$SLMID$";
                replacements[1][1] = ((XVanApp) context.getApplicationContext()).getSlmid();

                replacements[2][0] = "$WRHID$";
                replacements[2][1] = String.valueOf(wrhId);

                replacements[3][0] = "$CUSID$";
                if (cusId != null) {
                    replacements[3][1] = cusId;
                } else {
                    replacements[3][1] = " 1=1 ";
                }
            } else {
                replacements = new String[5][2];

                replacements[0][0] = "$LOADDATE$";
                replacements[0][1] = loadDate;

                replacements[1][0] = "$CUSID$";
                replacements[1][1] = cusId;

                replacements[2][0] = "$SLMID$";
                replacements[2][1] = ((XVanApp) context.getApplicationContext()).getSlmid();

                replacements[3][0] = "$WRHID$";
                replacements[3][1] = String.valueOf(wrhId);

                replacements[4][0] = "$CUSID$";
                if (cusId != null) {
                    replacements[4][1] = cusId;
                } else {
                    replacements[4][1] = " 1=1 ";
                }
            }

            String sqlQuery = SqlUtilities.replaceParameters(sqlQueryBase, replacements, dbProperties);
            data = InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, dbProperties);
        }

        return data;
    }

    public static JSONArray getCPMDetailsByID(Context context, Integer cpmid) {
        String sqlSLM = "SELECT CPM.cpmid, CPM.cpmcode, CPM.cpmtitle, cpmdiscountpcnt FROM CPM WHERE CPM.cpmid=" + cpmid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
    }

    /**
     * Returns the warehouse row plus three per-warehouse lookups: the latest loading's LoadCode
     * and xidid, and a StockExists stiid from any active stock row. Mode 2 uses LIMIT and the
     * other dialect uses TOP; both branches must keep the same three aliases.
     */
    public static JSONArray getWRHDetailsByID(Context context, Integer wrhID, String slmid) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getWRHDetailsByID(wrhID, slmid);

        } else {

            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT wrhid, wrhcode, wrhname ");

            if (dbProperties.getOfflineOnlineMode() == 2) {
                sql.append(", (SELECT LoadCode FROM tblExvanLoaded ");
                sql.append("WHERE slmid=" + slmid + " AND wrhid=" + wrhID + " ");
                sql.append("ORDER BY LoadDate DESC LIMIT 1) AS LoadCode ");
                sql.append(", (SELECT xidid FROM tblExvanLoaded ");
                sql.append("WHERE slmid=" + slmid + " AND wrhid=" + wrhID + " ");
                sql.append("ORDER BY LoadDate DESC LIMIT 1) AS xidid ");
                sql.append(", (SELECT stiid FROM tblVehicleStock ");
                sql.append("WHERE slmid=" + slmid + " AND wrhid=" + wrhID + " ");
                sql.append("AND IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) LIMIT 1) AS StockExists ");
            } else {
                sql.append(", (SELECT TOP 1 LoadCode FROM tblExvanLoaded ");
                sql.append("WHERE slmid=" + slmid + " AND wrhid=" + wrhID + " ");
                sql.append("ORDER BY LoadDate DESC) AS LoadCode ");
                sql.append(", (SELECT TOP 1 xidid FROM tblExvanLoaded ");
                sql.append("WHERE slmid=" + slmid + " AND wrhid=" + wrhID + " ");
                sql.append("ORDER BY LoadDate DESC) AS xidid ");
                sql.append(", (SELECT TOP 1 stiid FROM tblVehicleStock ");
                sql.append("WHERE slmid=" + slmid + " AND wrhid=" + wrhID + " ");
                sql.append("AND IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL)) AS StockExists ");
            }
            sql.append("FROM WRH ");
            sql.append("WHERE wrhid=" + wrhID);

            String sqlSLM = sql.toString();


            return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
        }

    }

    public static JSONArray getSenNumber(Context context, Integer dosid) {
        String sqlSLM = "SELECT number FROM SEN WHERE dosid = " + dosid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlSLM, new XVanDatabaseProperties(context));
    }

    /**
     * Returns the SDT printout settings of one document, along with its cusiddebit. An invmasterid
     * whose sdtid has no SDT row returns nothing.
     */
    public static JSONArray getPrintoutId(Context context, Integer invmasterid) {
        String query = "select PrintoutId,tblInvMaster.cusiddebit,Copies from sdt inner join tblInvMaster on sdt.sdtid=tblInvMaster.sdtid where tblInvMaster.invmasterid=" + invmasterid;
        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    /**
     * Rows come back in LoadLine order so that an invoice follows the loading's line sequence. The
     * same mode-1 N prefix as in getProductsFromLoading applies to the load code literal.
     */
    public static JSONArray getWRHLoadingInvoiceData(Context context, String loadCode) {
        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT tblLoading.stiid, LoadQty, LoadGrossValue, LoadPrice, wrhid, stiratiofrom, stiratioto FROM tblLoading INNER JOIN STI ON STI.stiid=tblLoading.stiid ");
        sql.append("WHERE LoadCode=");

        if(dbProperties.getOfflineOnlineMode() == 1) {
            sql.append("N");
        }

        sql.append("'" + loadCode + "' ");
        sql.append("ORDER BY LoadLine");

        String sqlLoading = sql.toString();
        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlLoading, new XVanDatabaseProperties(context));
    }

    /**
     * Keeps active rows where LoadQty minus SalesQty plus ReturnQty is at least 0. This check uses
     * ReturnQty rather than FreshQty: for example, 10 loaded, 12 sold and 1 returned gives -1, and
     * the row is dropped.
     */
    public static JSONArray getRecordsFromTblVehicleStock(Context context, String slmid, Integer wrhid) {
        String query = "select VehicleStockID, LineNumber, stiid, wrhid, SalesQty, ReturnQty, FreshQty, ReservedQty, LoadQty, ExpiredQty"
                + " from tblVehicleStock WHERE IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) "
                + "AND slmid=" + slmid
                + " AND wrhid=" + wrhid + " AND (LoadQty - SalesQty + ReturnQty) >= 0";

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    /**
     * With no matching rows, both SUMs come back as null in a single row, not as zero.
     */
    public static JSONArray getSumQuantitiesFromTblVehicleStock(Context context, String slmid, Integer wrhid) {
        String query = "select SUM(LoadQty-SalesQty+FreshQty) as freshSum, " +
                "SUM(ExpiredQty) as expiredSum" +
                " from tblVehicleStock WHERE IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) "
                + "AND slmid=" + slmid
                + " AND wrhid=" + wrhid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    public static JSONArray getPrintoutDetails(Context context, Integer printid) {
        String query = "select PrintoutId,PrintoutDescr,PrintoutHeader,PrintoutDetail,PrintoutFooter,PrintoutDetailLines,PrintoutHeaderSQL,PrintoutDetailSQL,PrintoutHeaderAllways,PrintoutFooterAllways  from tblPrintouts where printoutid=" + printid;
        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }


    /**
     * Collects the transfer document types for one vehicle in a single UNION ALL query, and tags
     * each row with a type label such as 'load' or 'unload'. Every branch must keep the same
     * column list in the same order for UNION ALL to work. A required id passed as null becomes
     * "xdtid=null", which matches nothing, so that type is simply missing.
     */
    public static JSONArray getXDTByXdtids(Integer vehicleid, Integer loadXdtId, Integer unloadXdtId, Integer reloadXdtId, Integer unloadExpiredXdtId, Context context) {

        StringBuilder querySenDos = new StringBuilder();

        querySenDos.append("SELECT 'load' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                + ", XDT.printoutid " +
                "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");

        querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + loadXdtId + " " +
                "UNION ALL " +
                "SELECT 'unload' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                + ", XDT.printoutid " +
                "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
        querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + unloadXdtId + " " +
                "UNION ALL " +
                "SELECT 'reload' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                + ", XDT.printoutid " +
                "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
        querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + reloadXdtId + " " +
                "UNION ALL " +
                "SELECT 'unloadexpired' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                + ", XDT.printoutid " +
                "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
        querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + unloadExpiredXdtId);

        ConfigObjectXvan cf = ((XVanApp) context.getApplicationContext()).getConfigurationObject();

        // The surplus, deficit and aggregated types are appended only when the configuration sets
        // their ids. A caller may therefore receive from four up to nine type labels.
        Integer surplusXDTID = cf.getSurplusXDTID();
        if(surplusXDTID != null){
            querySenDos.append(" UNION ALL ");
            querySenDos.append("SELECT 'surplusFresh' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                    + ", XDT.printoutid " +
                    "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
            querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + surplusXDTID);
        }
        Integer surplusExpiredXDTID = cf.getSurplusExpiredXDTID();
        if(surplusExpiredXDTID != null){
            querySenDos.append(" UNION ALL ");
            querySenDos.append("SELECT 'surplusExpired' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                    + ", XDT.printoutid " +
                    "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
            querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + surplusExpiredXDTID);
        }
        Integer deficitXDTID = cf.getDeficitXDTID();
        if(deficitXDTID != null){
            querySenDos.append(" UNION ALL ");
            querySenDos.append("SELECT 'deficitFresh' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                    + ", XDT.printoutid " +
                    "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
            querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + deficitXDTID);
        }
        Integer deficitExpiredXDTID = cf.getDeficitExpiredXDTID();
        if(deficitExpiredXDTID != null){
            querySenDos.append(" UNION ALL ");
            querySenDos.append("SELECT 'deficitExpired' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                    + ", XDT.printoutid " +
                    "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
            querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + deficitExpiredXDTID);
        }
        Integer aggregatedXDTID = cf.getAggregatedXdtId();
        if(aggregatedXDTID != null){
            querySenDos.append(" UNION ALL ");
            querySenDos.append("SELECT 'aggregated' AS type, XDT.xdtid, xdtcode, xdtdescription, XTS.dosid, DOS.doscode, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock"
                    + ", XDT.printoutid " +
                    "FROM XDT INNER JOIN XTS ON XDT.xdtid = XTS.xdtid INNER JOIN DOS ON XTS.dosid = DOS.dosid ");
            querySenDos.append("WHERE XTS.vehicleid =" + vehicleid + " AND XDT.xdtid=" + aggregatedXDTID);
        }

        String sqlXDT = querySenDos.toString();

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlXDT, new XVanDatabaseProperties(context));
    }

    /**
     * Uses a built-in query unless customSQl is non-empty, in which case $INVMASTERID$ is filled
     * into the custom text. Only the exact empty string counts as empty, so whitespace-only text
     * takes the custom path.
     */
    public static JSONArray getDatabaseValuesForReplacingTokensInHeaderAndFooter(Context context, Integer invmasterid, String customSQl) {
        String query;

        if (customSQl == null || customSQl.equalsIgnoreCase("")) {
            query = "select tblInvMaster.dockatahorisidate, SDT.sdtprintdescr,DOS.DOSCODE,tblInvMaster.docnumber,CUS.cuscode,"
                    + " ADR.adrstreet,ADR.adrnumber,ADR.adrcity,"
                    + " PRF.prfdescr,LEE.leeafm,"
                    + " TXO.txoname,LEE.leename,slm.slmname"
                    + " from tblInvMaster"
                    + " inner join CUS on CUS.cusid=tblInvMaster.cusid"
                    + " inner join slm on slm.slmid=CUS.slmid"
                    + " inner join LEE on LEE.leeid=CUS.leeid"
                    + " inner join ADR on ADR.adrid=CUS.adriddest and CUS.adridmain"
                    + " inner join TXO on TXO.txocode=lee.txocode"
                    + " inner join PRF on PRF.prfid=LEE.prfid"
                    + " inner join sdt on sdt.sdtid=tblInvMaster.sdtid"
                    + " inner join dos on dos.dosid=tblInvMaster.dosid"
                    + " where tblInvMaster.invmasterid=" + invmasterid;
        } else {
            String[][] replacements = new String[1][2];
            replacements[0][0] = "$INVMASTERID$";
            replacements[0][1] = String.valueOf(invmasterid);
            query = SqlUtilities.replaceParameters(customSQl, replacements, new XVanDatabaseProperties(context));
        }
        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    /**
     * Follows the same rule as the header query. The default text lists each tblInvDetail line of
     * the document joined to its STI code and name.
     */
    public static JSONArray getDatabaseValuesForReplacingTokensInDetail(Context context, Integer invmasterid, String customSQl) {
        String query;

        if (customSQl == null || customSQl.equalsIgnoreCase("")) {
            query = "select sti.codcode,sti.stiname,tblInvDetail.stdqtyb,tblInvDetail.stdqtya,tblInvDetail.ssdnetvalue,tblInvDetail.ssdvatvalue"
                    + " from sti"
                    + " inner join tblInvDetail on sti.stiid=tblInvDetail.stiid"
                    + " where tblInvDetail.invmasterid=" + invmasterid;
        } else {
            String[][] replacements = new String[1][2];
            replacements[0][0] = "$INVMASTERID$";
            replacements[0][1] = String.valueOf(invmasterid);
            query = SqlUtilities.replaceParameters(customSQl, replacements, new XVanDatabaseProperties(context));
        }

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    public static JSONArray getDocumentToAnnul(Context context, Integer invmasterid) {
        String query = "SELECT tblInvMaster.*, doscode FROM tblInvMaster INNER JOIN DOS ON DOS.dosid=tblInvMaster.dosid WHERE invmasterid=" + invmasterid;
        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    /**
     * Finds the cancel type paired with the document's own sdtid. tblAkirotika maps NormalID to
     * CancelID, and the cancel SDT's printout, copies, series and update settings are returned,
     * limited to STS rows of the given vehicle.
     */
    public static JSONArray getAnnulDoc(Context context, Integer invmasterid, Integer vehicleID) {
        String query = "SELECT tblAkirotika.CancelID, SDT.printoutid, SDT.copies, STS.dosid, SDT.sdtupdqty, sdt.allowprint FROM tblInvMaster INNER JOIN tblAkirotika ON tblAkirotika.NormalID=tblInvMaster.sdtid INNER JOIN SDT ON SDT.sdtid=tblAkirotika.CancelID INNER JOIN STS ON SDT.sdtid = STS.sdtid INNER JOIN DOS ON STS.dosid = DOS.dosid WHERE invmasterid=" + invmasterid + " AND STS.vehicleid =" + vehicleID;
        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    public static JSONArray getDocumentLinesToAnnul(Context context, Integer invmasterid) {
        // Lines are ordered by LineNumber so that a cancel document can copy them in their
        // original order.
        String query = "SELECT * FROM tblInvDetail WHERE invmasterid=" + invmasterid + " ORDER BY LineNumber";
        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    /**
     * Sums the document's quantities per product and joins the active stock row for the same
     * product, warehouse and slmid. A reversal then has both the document totals and the stock to
     * adjust. The DbHelper uses the application's slmid, while the query filters on the slmid
     * argument.
     */
    public static JSONArray getDocumentStockLinesToAnnul(Context context, String invmasterid, String slmid) {

        DbHelper helper = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(context)).getDbHelper();
        DBFieldsLRUCache mcache = ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();

        StringBuilder query = new StringBuilder();
        query.append("SELECT tblInvDetail.stiid, ");
        // The three SUMs and MAX are aggregated per stiid. The stock columns are bare in the GROUP
        // BY, so each group reports the values of one of its joined stock rows.
        query.append("SUM(stdqtya) AS sumqtya, ");
        query.append("SUM(tblInvDetail.freshqty) AS sumfreshqty, ");
        query.append("SUM(tblInvDetail.expiredqty) AS sumexpiredqty, ");
        query.append("MAX(updqtya) AS updqtya, ");
        query.append("VehicleStockID, ");
        query.append("tblVehicleStock.LoadQty, ");
        query.append("tblVehicleStock.SalesQty, ");
        query.append("tblVehicleStock.FreshQty ");


        if (SqlUtilities.FieldExists(context, helper, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", mcache)) {
            query.append(", tblVehicleStock.ExpiredQty ");
        }

        query.append("FROM tblVehicleStock ");
        query.append("INNER JOIN tblInvDetail ON tblVehicleStock.stiid=tblInvDetail.stiid AND tblInvDetail.wrhid=tblVehicleStock.wrhid ");
        query.append("INNER JOIN tblInvMaster ON tblInvMaster.invmasterid=tblInvDetail.invmasterid ");
        query.append("AND tblInvMaster.slmid=tblVehicleStock.slmid ");
        query.append("WHERE tblInvMaster.invmasterid = " + invmasterid + " ");
        // ifnull treats missing IsUnloaded and IsDeleted flags as 0, so rows where these flags
        // were never set still count as active.
        query.append("AND tblInvMaster.slmid=" + slmid + " AND ifnull(tblVehicleStock.IsUnloaded,0)=0 AND ifnull(tblVehicleStock.IsDeleted,0)=0 ");
        query.append("GROUP BY tblInvDetail.stiid ");
        query.append("ORDER BY tblInvDetail.stiid");

        String sqlQuery = query.toString();

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, new XVanDatabaseProperties(context));
    }

    /**
     * Marks one tblInvMaster row as printed and also writes null into REPLID, as the other
     * printed-status and SEN updates in this class do.
     */
    public static JSONArray updateDocumentStatusToPrinted(Context context, Integer invmasterid) {
        String[][] updateAtts = new String[2][2];

        updateAtts[0][0] = "isprinted";
        updateAtts[0][1] = "1";

        updateAtts[1][0] = "REPLID";
        updateAtts[1][1] = null;

        String tableName = "tblInvMaster";

        UpdateCommand cmd = new UpdateCommand(tableName, updateAtts, "invmasterid=" + invmasterid);

        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context, cmd, new XVanDatabaseProperties(context));
    }

    /**
     * The SUP path returns only the application's current warehouse. The local path returns both
     * the vehicle's main and secondary warehouses through UNION ALL, so a vehicle whose two ids
     * are equal yields that warehouse twice.
     */
    public static JSONArray getWrhInfoBySlmid(Context context, String slmid) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            Integer wrhID = ((XVanApp) context.getApplicationContext()).getCurrentWRHID();

            return new XVanSupDBConnector(context).getWRHDetailsByID(wrhID, slmid);

        } else {
            String query = "select wrh.wrhid,wrh.wrhcode,wrh.wrhname"
                    + " from wrh"
                    + " inner join vehicles on vehicles.wrhid=wrh.wrhid"
                    + " inner join slm on slm.slmid=vehicles.slmid"
                    + " where vehicles.slmid=" + slmid
                    + " union all"
                    + " select wrh.wrhid,wrh.wrhcode,wrh.wrhname"
                    + " from wrh"
                    + " inner join vehicles on vehicles.secondarywrhid=wrh.wrhid"
                    + " inner join slm on slm.slmid=vehicles.slmid"
                    + " where vehicles.slmid=" + slmid;

            return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
        }

    }

    /**
     * A non-empty result means a tblUserData row with DataCode EXVANPLATES already exists for
     * slmid. The caller then chooses "update" rather than "insert" below.
     */
    public static JSONArray checkIfCurrentSlmExistsInTblUserData(Context context, String slmid) {
        String query = "select DataCode,Slmid"
                + " from tblUserData"
                + " where DataCode='EXVANPLATES'" + " and Slmid=" + slmid;
        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }


    /**
     * insertOrUpdate equal to "insert" in any letter case adds a new row keyed by an upper-case
     * random UUID; any other value updates the existing EXVANPLATES row. The slmid is always taken
     * from the application's current SLM.
     */
    public static JSONArray insertOrUpdateUserPlatesInTblUserData(Context context, String userPlates, String insertOrUpdate) {

        String slmid = ((XVanApp) context.getApplicationContext()).getSlm().getSlmid();

        JSONArray data;

        if (insertOrUpdate.equalsIgnoreCase("insert")) {
            String[][] insertAtts = new String[4][2];
            insertAtts[0][0] = "UserDataID";
            insertAtts[0][1] = UUID.randomUUID().toString().toUpperCase();

            insertAtts[1][0] = "Slmid";
            insertAtts[1][1] = slmid;

            insertAtts[2][0] = "DataCode";
            insertAtts[2][1] = "EXVANPLATES";

            insertAtts[3][0] = "DataValue";
            insertAtts[3][1] = userPlates;

            InsertCommand cmd = new InsertCommand("tblUserData", insertAtts);

            data = InteractingWithDatabaseManager.executeGeneralSingleInsertCommandOffline(context, cmd, new XVanDatabaseProperties(context));
        } else {
            String[][] updateAtts = new String[2][2];
            updateAtts[0][0] = "DataValue";
            updateAtts[0][1] = userPlates;

            updateAtts[1][0] = "REPLID";
            updateAtts[1][1] = null;

            UpdateCommand cmd = new UpdateCommand("tblUserData", updateAtts, "Slmid=" + slmid + " and DataCode='EXVANPLATES'");

            data = InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context, cmd, new XVanDatabaseProperties(context));
        }

        return data;
    }

    /**
     * Fills $WRHID$ from the argument and $SLMID$ from the current SLM into the grid definition's
     * SQL. The SUP path passes only wrhID.
     */
    public static JSONArray getXVanBalanceDetails(Context context, XVanGridXMLParsing details, Integer wrhID) {
        JSONArray data;

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            data = new XVanSupDBConnector(context).getXVanBalanceDetails(wrhID);

        } else {

            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

            String sqlQueryBase = "";

            if (dbProperties.getOfflineOnlineMode() == 2) {
                sqlQueryBase = details.getOfflineSql();
            } else {
                sqlQueryBase = details.getOnlineSql();
            }

            String[][] replacements = new String[2][2];

            replacements[0][0] = "$WRHID$";
            replacements[0][1] = String.valueOf(wrhID);

            replacements[1][0] = "$SLMID$";
            replacements[1][1] = ((XVanApp) context.getApplicationContext()).getSlm().getSlmid();

            String sqlQuery = SqlUtilities.replaceParameters(sqlQueryBase, replacements, dbProperties);


            data = InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, dbProperties);
        }

        return data;
    }

    public static JSONArray checkBeforeUnloadByWRHID(Context context, Integer wrhid) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            XVanSupDBConnector dbConnector = new XVanSupDBConnector(context);

            return dbConnector.hasStock(wrhid);
        } else {

            // Returns LoadQty for every active stock row of the warehouse, whatever its slmid. Any
            // row in the result means stock is still on the vehicle.
            String sql = "SELECT LoadQty FROM tblVehicleStock WHERE IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND wrhid=" + wrhid;

            return InteractingWithDatabaseManager.executeQueryOffline(context, sql, new XVanDatabaseProperties(context));
        }

    }

    /**
     * Lists documents still to be printed for the current SLM: not yet printed, of an SDT that
     * allows printing and, when the asdraft column exists, not drafts. An optional cusid limits
     * the list to one customer.
     */
    public static JSONArray getDocumentsForMassPrinting(Context context, String cusid) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            String slmid = ((XVanApp) context.getApplicationContext()).getSlm().getSlmid();
            Integer wrhID = ((XVanApp) context.getApplicationContext()).getSlm().getVehicleWRHID();

            return new XVanSupDBConnector(context).getDocumentsForMassPrinting(cusid, slmid, wrhID);

        } else {

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ");
            sql.append("tblInvMaster.InvMasterID,");
            sql.append("sdt.printoutid,");
            sql.append("sdt.copies ");
            sql.append("FROM tblInvMaster ");
            sql.append("INNER JOIN SDT ON ");
            sql.append("tblInvMaster.sdtid = ");
            sql.append("SDT.sdtid ");
            sql.append("WHERE tblInvMaster.slmid=$SLMID$ ");
            sql.append("AND (tblInvMaster.isprinted <> 1 OR tblInvMaster.isprinted IS NULL) ");
            sql.append("AND SDT.allowprint=1");

            if (FieldExistsHelper((XVanApp) context.getApplicationContext(), "tblInvMaster", "asdraft", "0", "0", "0", "0")) {
                sql.append(" AND ifnull(tblInvMaster.asdraft, 0) = 0");
            }

            // The same blank test on cusid decides both whether $CUSID$ appears in the SQL and
            // whether a $CUSID$ pair is supplied. The two must change together.
            if (StringUtils.isNotBlank(cusid)) {
                sql.append(" AND tblInvMaster.cusid = $CUSID$");
            }

            String[][] replacements;

            if (StringUtils.isBlank(cusid)) {
                replacements = new String[1][2];
                replacements[0][0] = "$SLMID$";
                replacements[0][1] = ((XVanApp) context.getApplicationContext()).getSlm().getSlmid();
            } else {
                replacements = new String[2][2];
                replacements[0][0] = "$SLMID$";
                replacements[0][1] = ((XVanApp) context.getApplicationContext()).getSlm().getSlmid();
                replacements[1][0] = "$CUSID$";
                replacements[1][1] = cusid;
            }

            String sqlQueryAfterReplacements = SqlUtilities.replaceParameters(sql.toString(), replacements, new XVanDatabaseProperties(context));

            return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQueryAfterReplacements, new XVanDatabaseProperties(context));

        }
    }

    /**
     * Marks several documents as printed with a single update. For example, [4, 7] produces the
     * condition "invmasterid in(4,7)": each id is followed by a comma, except the last, which is
     * followed by the closing parenthesis.
     */
    public static JSONArray massUpdateDocumentStatusToPrinted(Context context, ArrayList<Integer> invmasterids) {
        final String[][] updateAtts = new String[2][2];

        updateAtts[0][0] = "isprinted";
        updateAtts[0][1] = "1";

        updateAtts[1][0] = "REPLID";
        updateAtts[1][1] = null;

        final String tableName = "tblInvMaster";

        String where = "invmasterid in(";
        for (int i = 0; i < invmasterids.size(); i++) {
            where += String.valueOf(invmasterids.get(i));
            if (i == invmasterids.size() - 1) {
                where += ")";
            } else {
                where += ",";
            }
        }
        UpdateCommand cmd = new UpdateCommand(tableName, updateAtts, where);

        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context, cmd, new XVanDatabaseProperties(context));
    }

    /**
     * Offline, a non-empty definition SQL is used; otherwise a built-in query lists unprinted
     * transfer documents into or out of $WRHID$. Online, the definition's SQL is always used.
     * $WRHID$ and $SLMID$ are then filled in either text.
     */
    public static JSONArray getWrhDocumentsForPrinting(Context context, String wrhID, ListViewXMLParsing details) {

        StringBuilder sql = new StringBuilder();
        String[][] replacements = new String[2][2];

        replacements[0][0] = "$WRHID$";
        replacements[0][1] = wrhID;

        replacements[1][0] = "$SLMID$";
        replacements[1][1] = ((XVanApp) context.getApplicationContext()).getSlmid();

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        if (dbProperties.getOfflineOnlineMode() == 2) {

            if (!details.getOfflineSql().equalsIgnoreCase("")) {

                sql.append(details.getOfflineSql());
            } else {

                sql.append("select xidid,docnumber,xidtotalvalue,xidtotalqtya,xdtdescription,xdtcode,tblWrhMaster.wrhidfrom,printoutid,tblwrhmaster.xdtid,tblWrhMaster.docekdosidate ");
                sql.append("from tblWrhMaster inner join xdt on tblwrhmaster.xdtid=xdt.xdtid ");
                sql.append("where (tblWrhMaster.isPrinted<>1 OR tblWrhMaster.isPrinted IS NULL) and (tblWrhMaster.wrhidto=$WRHID$ OR tblWrhMaster.wrhidfrom=$WRHID$) ");

            }
        } else {

            sql.append(details.getOnlineSql());
        }

        String sqlQueryAfterReplacements = SqlUtilities.replaceParameters(sql.toString(), replacements, new XVanDatabaseProperties(context));

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQueryAfterReplacements, new XVanDatabaseProperties(context));
    }

    /**
     * Builds the unloading invoice lines from the active stock of one warehouse and slmid.
     * LoadPrice comes from the gross price on wrhPstid, through an INNER JOIN, so products without
     * a price on that list are left out. Results are ordered by codcode.
     */
    public static JSONArray getWRHUnloadingInvoiceData(Context context, Integer wrhID, String slmid, Integer wrhPstid) {
        DbHelper helper = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(context)).getDbHelper();
        DBFieldsLRUCache mcache = ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT STI.stiid, STI.codcode, STI.vatid,  STI.stiratiofrom, STI.stiratioto, ");
        sql.append("tblVehicleStock.LoadQty, tblVehicleStock.SalesQty, tblVehicleStock.ReturnQty, tblExvanLoaded.LoadDate, STP.stpgrossprice AS LoadPrice ");
        sql.append(", tblVehicleStock.FreshQty ");

        if (SqlUtilities.FieldExists(context, helper, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", mcache)) {
            sql.append(", ifnull(tblVehicleStock.ExpiredQty, 0) as ExpiredQty ");
        }

        ConfigObjectXvan cf = ((XVanApp) context.getApplicationContext()).getConfigurationObject();

        boolean issueWrhInvoices = cf.getIssueWRHInvoices();

        // xidid is selected only when the configuration issues warehouse invoices. The LEFT JOIN
        // to tblExvanLoaded keeps stock rows whose LoadCode matches no loading.
        if (issueWrhInvoices) {
            sql.append(", tblExvanLoaded.xidid ");
        }

        sql.append("FROM tblVehicleStock INNER JOIN STI ON tblVehicleStock.stiid=STI.stiid ");
        sql.append("INNER JOIN STP ON STP.stiid=STI.stiid AND STP.pstid=" + wrhPstid + " ");
        // The loading join also matches wrhid and slmid, so a LoadCode reused in another warehouse
        // does not attach a foreign LoadDate.
        sql.append("LEFT JOIN tblExvanLoaded ON tblVehicleStock.LoadCode=tblExvanLoaded.LoadCode ");
        sql.append("AND tblExvanLoaded.wrhid = " + wrhID + " ");
        sql.append("AND tblExvanLoaded.slmid=" + slmid + " ");
        sql.append("WHERE tblVehicleStock.wrhid = " + wrhID + " ");
        sql.append("AND tblVehicleStock.slmid=" + slmid + " ");
        sql.append("AND tblVehicleStock.IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) ");
        sql.append("ORDER BY STI.codcode ");

        String query = sql.toString();

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    /**
     * Returns the open loadings dated before local now for slmid and wrhID. These are an anchor
     * LoadType 1 loading plus later loadings chosen by ResetQtyOnLoad. The anchor subqueries look
     * at all open LoadType 1 rows, without slmid or warehouse filters.
     */
    public static JSONArray getPreviousLoadings(Context context, String slmid, Integer wrhID) {

        StringBuilder sb = new StringBuilder();

        sb.append("SELECT xidid, LoadCode, LoadType ");
        sb.append("FROM tblExvanLoaded ");
        sb.append("WHERE UnloadDate IS NULL ");
        sb.append("AND slmid=" + slmid + " ");
        sb.append("AND wrhid=" + wrhID + " ");
        // DATETIME('now', 'localtime') is the device's local time, so LoadDate must be stored in
        // local time for this comparison to hold.
        sb.append("AND LoadDate<DATETIME('now', 'localtime') ");

        sb.append("AND ((");

        ConfigObjectXvan cf = ((XVanApp) context.getApplicationContext()).getConfigurationObject();

        // With ResetQtyOnLoad 0, the anchor is the newest open LoadType 1 loading, plus LoadType 2
        // loadings from its date onward. Otherwise it is the oldest one, plus every other loading
        // from its date. Example: open loads A(type 1, day 1), B(2, day 2), C(1, day 3), D(2, day
        // 4) give C and D with reset 0, and all four otherwise.
        if (cf.getResetQtyOnLoad() == 0) {
            sb.append("xidid=(SELECT xidid FROM tblExvanLoaded WHERE UnloadDate IS NULL AND LoadType=1 ORDER BY LoadDate DESC LIMIT 1) ");
        } else {
            sb.append("xidid=(SELECT xidid FROM tblExvanLoaded WHERE UnloadDate IS NULL AND LoadType=1 ORDER BY LoadDate LIMIT 1) ");
        }

        sb.append(") OR (");

        sb.append("LoadDate>=");

        if (cf.getResetQtyOnLoad() == 0) {
            sb.append("(SELECT LoadDate FROM tblExvanLoaded WHERE UnloadDate IS NULL AND LoadType=1 ORDER BY LoadDate DESC LIMIT 1) ");
        } else {
            sb.append("(SELECT LoadDate FROM tblExvanLoaded WHERE UnloadDate IS NULL AND LoadType=1 ORDER BY LoadDate LIMIT 1) ");
        }

        if (cf.getResetQtyOnLoad() == 0) {
            sb.append("AND LoadType=2 ");
        } else {
            sb.append("AND NOT xidid=(SELECT xidid FROM tblExvanLoaded WHERE UnloadDate IS NULL AND LoadType=1 ORDER BY LoadDate LIMIT 1)");
        }

        sb.append("))");

        String sql = sb.toString();

        JSONArray data = InteractingWithDatabaseManager.executeQueryOffline(context, sql, new XVanDatabaseProperties(context));

        return data;
    }

    public static JSONArray retrieveNumberOfDocumentLines(Context context, Integer invmasterid) {
        String[][] replacements = new String[1][2];
        replacements[0][0] = "$INVMASTERID$";
        replacements[0][1] = String.valueOf(invmasterid);

        StringBuilder linesQuery = new StringBuilder();
        // COUNT(*) always returns one row, so a document with no lines gives 0 rather than an
        // empty result.
        linesQuery.append("SELECT COUNT(*) AS lines FROM ");
        linesQuery.append("tblInvDetail ");
        linesQuery.append("WHERE InvMasterID =$INVMASTERID$");

        String sqlQuery = linesQuery.toString();

        sqlQuery = SqlUtilities.replaceParameters(sqlQuery, replacements, new XVanDatabaseProperties(context));

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, new XVanDatabaseProperties(context));
    }

    public static JSONArray getDiscGroupTypeRowsQuery(Context context) {

        StringBuilder linesQuery = new StringBuilder();
        linesQuery.append("SELECT DiscountGroupTypeID, JoinTable1, JoinTable2, JoinTable3, JoinTable4, JoinField1, JoinField2, JoinField3, JoinField4, Priority ");
        // Rows are ordered by Priority descending, so a caller walking them in order tries the
        // highest-priority group type first.
        linesQuery.append("FROM tblDiscountGroupTypes ORDER BY Priority DESC");
        String sqlQuery = linesQuery.toString();
        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, new XVanDatabaseProperties(context));
    }

    public static JSONArray getUniFields(Context context) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getUniFields();

        } else {
            String sql = "SELECT uniid, uniname, unishortname from uni";

            return InteractingWithDatabaseManager.executeQueryOffline(context, sql, new XVanDatabaseProperties(context));
        }
    }

    /**
     * Writes lastNumber into the SEN row of the series, stamps lastupdate with the current time
     * and sets ReplID to null. A null dosid builds "dosid=null", which updates no rows.
     */
    public static JSONArray UpdateSENNumbering(Integer dosid, int lastNumber, Context context) {

        String dateNow = (new DateFormatter()).formatCurrentDateTimeToDefaultTimeZone();

        String[][] updateVariables = new String[3][2];

        updateVariables[0][0] = "number";
        updateVariables[0][1] = String.valueOf(lastNumber);

        updateVariables[1][0] = "lastupdate";
        updateVariables[1][1] = dateNow;

        updateVariables[2][0] = "ReplID";
        updateVariables[2][1] = null;

        String condition = "dosid=" + ((dosid == null) ? "null" : dosid);

        UpdateCommand update = new UpdateCommand("SEN", updateVariables, condition);
        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context, update, new XVanDatabaseProperties(context));
    }

    public static JSONArray getSdtidFromInvMasterSDT(Context context, String invMasterId) {

        StringBuilder sql = new StringBuilder();
        sql.append("select tblInvMaster.sdtid from tblinvmaster where invmasterid=" + invMasterId);
        return InteractingWithDatabaseManager.executeQueryOffline(context, sql.toString(), new XVanDatabaseProperties(context));

    }

    /**
     * REPLID, Blockorder and allowdelete are always returned. The creation and katahorisi dates
     * are added only when isEditing is set.
     */
    public static JSONArray getAvailabilityForDocument(Context context, String invMasterId, boolean isEditing) {
        StringBuilder sql = new StringBuilder();
        sql.append("select REPLID");
        sql.append(", Blockorder");
        sql.append(", SDT.allowdelete");
        if (isEditing) {
            sql.append(", doccreatedondate");
            sql.append(", dockatahorisidate");
        }
        sql.append(" ");
        sql.append("from tblInvMaster inner join ");
        sql.append("SDT on ");
        sql.append("sdt.sdtid=tblInvMaster.sdtid ");
        sql.append("where invmasterid=" + invMasterId);
        return InteractingWithDatabaseManager.executeQueryOffline(context, sql.toString(), new XVanDatabaseProperties(context));
    }

    /**
     * Pattern materials exist only through the SUP connector. Every other connection type gets an
     * empty result.
     */
    public static JSONArray getMaterialsFromPattern(Context context, int patternId) {
        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getMaterialsFromPattern(patternId);

        } else {
            return JSONUtilities.createEmptyResult();
        }
    }

    /**
     * Saving patterns also exists only through the SUP connector; other connection types return an
     * empty result and store nothing.
     */
    public static JSONArray savePattern(Context context, String[][] headerDetails, int invMasterId) {
        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).savePattern(invMasterId, headerDetails);

        } else {
            return JSONUtilities.createEmptyResult();
        }
    }

    /**
     * The local path fills $SLMID$ and $CUSID$ from the application, so a current customer must be
     * set before this call.
     */
    public static JSONArray getSetDetailsFromTblSets(Context context, XVanSetsXMLParsing details) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getSetDetails();

        } else {
            StringBuilder query = new StringBuilder();

            XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

            if (dbProperties.getOfflineOnlineMode() == 2) {
                query.append(details.getOfflineSql());
            } else {
                query.append(details.getOnlineSql());
            }

            String[][] replacements = new String[2][2];
            replacements[0][0] = "$SLMID$";
            replacements[0][1] = ((XVanApp) context.getApplicationContext()).getSlmid();
            replacements[1][0] = "$CUSID$";
            replacements[1][1] = ((XVanApp) context.getApplicationContext()).getCustomerObject().getCusID();

            query = new StringBuilder(SqlUtilities.replaceParameters(query.toString(), replacements, dbProperties));
            return InteractingWithDatabaseManager.executeQueryOffline(context, query.toString(), dbProperties);

        }

    }

    /**
     * Customer, SDT and configuration values are read before the connection check. Both paths
     * therefore need a current customer and SDT, or the dereferences fail.
     */
    public static JSONArray getSetItemsBySetIdFromTblSetsDetail(Context context, String setid) {

        ConfigObjectXvan cf = ((XVanApp) context.getApplicationContext()).getConfigurationObject();
        Integer wrhId = ((XVanApp) context.getApplicationContext()).getCurrentWRHID();
        Integer curID = cf.getCurid();
        Integer pstID = ((XVanApp) context.getApplicationContext()).getCurrentPSTID();
        int cusvatstatus = ((XVanApp) context.getApplicationContext()).getCustomerObject().getCusVatStatus();
        final int updQty = ((XVanApp) context.getApplicationContext()).getSDT().getUpdQty();

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            return new XVanSupDBConnector(context).getSetItemsBySetId(((XVanApp) context.getApplicationContext()).getSDT().getSdtid(), ((XVanApp) context.getApplicationContext()).getSlm().getVehicleWRHID(), ((XVanApp) context.getApplicationContext()).getCustomerObject().getCusID(), updQty, setid);
        } else {
            String query;
            StringBuilder where = new StringBuilder();
            StringBuilder query2 = new StringBuilder();

            // sellprice overrides the list gross price. A gift line gets setdisc1 100 and setdisc2
            // 0. Otherwise each discount falls back from the set value to the list value to 0; for
            // example, setdisc1 null with stpitemdiscpcnt 5 gives 5.
            query2.append("select setdetailid,ifnull(sellprice,stp.stpgrossprice) as sellprice,case when isGift=1 then 100 else ifnull(ifnull(setdisc1,stpitemdiscpcnt),0) end as setdisc1, ");
            query2.append("case when isGift=1 then 0 else ifnull(ifnull(setdisc2,stppricelistdiscpcnt),0) end as setdisc2,stiname,codcode,DiscGroupID,unishortname,sti.stiid,qty,setid,sti.stiratioto,sti.stiratiofrom,sti.vatid ");

            if (cusvatstatus == 1) {
                query2.append(", VAT.vatratenormal AS vatpcnt ");
            } else if (cusvatstatus == 2) {
                query2.append(", VAT.vatratereduced AS vatpcnt ");
            } else if (cusvatstatus == 3) {
                query2.append(", 0 AS vatpcnt ");
            }

            // When the SDT does not update quantity with 1, stock columns are added. They come
            // from a LEFT JOIN that keeps only stock rows with positive availability in the
            // current warehouse, so a set item may appear once per such row or with null stock.
            if (updQty != 1) {
                query2.append(",tblVehicleStock.VehicleStockID");
                query2.append(",tblVehicleStock.wrhid");
                query2.append(",tblVehicleStock.linenumber");
                query2.append(",(tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty) as AvailableStock ");
                query2.append(",tblVehicleStock.LoadQty, tblVehicleStock.SalesQty, tblVehicleStock.FreshQty, tblVehicleStock.ExpiredQty, tblVehicleStock.ReturnQty ");
            }

            query2.append("from tblsetsdetail inner join sti on sti.stiid=tblsetsdetail.stiid ");
            query2.append("inner join stp on stp.stiid=sti.stiid and stp.pstid=$PSTID$ ");
            query2.append("inner join uni on uni.uniid=sti.uniida ");
            query2.append("inner join vat on vat.vatid=sti.vatid ");

            if (updQty != 1) {
                query2.append("LEFT OUTER JOIN tblVehicleStock ON STI.stiid=tblVehicleStock.stiid AND (tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty)>0 AND tblVehicleStock.wrhid=" + wrhId + " ");
            }
            where.append("where setid=" + setid);
            query2.append(where.toString());

            query = query2.toString();

            // Only $PSTID$ appears in the built SQL. Null values are turned explicitly into the
            // text "null" so that the join gets a literal rather than a missing value.
            String[][] replacements = new String[3][2];

            replacements[0][0] = "$WRHID$";
            if (wrhId == null) {
                replacements[0][1] = "null";
            } else {
                replacements[0][1] = String.valueOf(wrhId);
            }

            replacements[1][0] = "$PSTID$";
            if (pstID == null) {
                replacements[1][1] = "null";
            } else {
                replacements[1][1] = String.valueOf(pstID);
            }

            replacements[2][0] = "$CURID$";
            if (curID == null) {
                replacements[2][1] = "null";
            } else {
                replacements[2][1] = String.valueOf(curID);
            }

            query = SqlUtilities.replaceParameters(query, replacements, new XVanDatabaseProperties(context));
            return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
        }
    }

    /**
     * The connection type is read from preferences on each call through a new
     * XVanDatabaseProperties, so a change in preferences takes effect at the next call.
     */
    public static int getConnectionType(Context con) {
        return new XVanDatabaseProperties(con).getPreferencesManager().getConnectionType();
    }

    /**
     * Numeric input such as "-3" or " 12.50 " is returned trimmed and unquoted. Anything else,
     * including ".5", "+1" or "1e3", is quoted with its single quotes doubled, and the quoted form
     * keeps the original spaces; for example, " ab " gives "' ab '".
     */
    private static String toSqlValue(String value) {
        String trimmed = value.trim();
        if (trimmed.matches("-?\\d+(\\.\\d+)?")) {
            return trimmed;
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Uses the grid's fast-entry SQL for the current mode. Its tokens are the lower-case $codcode$
     * and $cusid$, unlike the upper-case tokens used elsewhere in this class.
     */
    public static JSONArray searchProductByCode(Context context, String codcode, XVanGridXMLParsing gridDetails, String cusID) {

        StringBuilder query = new StringBuilder();

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);

        if (dbProperties.getOfflineOnlineMode() == 2) {

            query.append(gridDetails.getFastEntry().getOfflineSql());
        } else {

            query.append(gridDetails.getFastEntry().getOnlineSql());
        }
        String[][] replacements = new String[2][2];
        replacements[0][0] = "$codcode$";
        replacements[0][1] = codcode;

        replacements[1][0] = "$cusid$";
        replacements[1][1] = cusID;

        query = new StringBuilder(SqlUtilities.replaceParameters(query.toString(), replacements, dbProperties));

        return InteractingWithDatabaseManager.executeQueryOffline(context, query.toString(), new XVanDatabaseProperties(context));
    }

    /**
     * Returns, per document series of the given sdtid, the max document number, the max SEN number
     * and the series code, where the max document number is greater than the SEN number
     * or the SEN number is missing.
     *
     * @param context
     * @param sdtid
     * @return
     */
    public static JSONArray getCheckDocNumbersInSEN(Context context, Integer sdtid) {

        // The LEFT JOINs keep document rows even without STS, DOS or SEN rows, so doscode and
        // senid can be null. For example, max docnumber 120 against SEN 118 is returned, 118
        // against 118 is not, and 120 with no SEN row is returned.
        StringBuilder q = new StringBuilder();
        q.append("SELECT MAX(docnumber) AS maxinvnumber, MAX(SEN.number)");
        q.append(" AS maxsennumber, DOS.doscode, tblInvMaster.sdtid as mastersdtid, ");
        q.append(" tblInvMaster.dosid as masterdosid, SEN.senid FROM tblInvMaster");
        q.append(" LEFT OUTER JOIN STS ON tblInvMaster.sdtid");
        q.append("=STS.sdtid AND tblInvMaster.dosid=STS.dosid");
        q.append(" LEFT OUTER JOIN DOS ON DOS.dosid=STS.dosid");
        q.append(" LEFT OUTER JOIN SEN ON SEN.dosid=tblInvMaster.dosid");
        q.append(" WHERE tblInvMaster.sdtid=" + sdtid + " GROUP BY tblInvMaster.dosid, SEN.senid HAVING MAX(docnumber)>MAX(SEN.number)");
        q.append(" OR (MAX(docnumber) IS NOT NULL AND MAX(SEN.number) IS NULL)");
        q.append(" ORDER BY senid");

        String sqlQuery = q.toString();

        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, new XVanDatabaseProperties(context));
    }

    /**
     * A null dosid is stored as the text "null" by String.valueOf. ReplID is written as null, as
     * in UpdateSENNumbering.
     */
    public static JSONArray InsertIntoSEN(Integer dosid, int number, Context context) {

        String dateNow = (new DateFormatter()).formatCurrentDateTimeToDefaultTimeZone();

        String[][] insertVariables = new String[4][2];
        insertVariables[0][0] = "number";
        insertVariables[0][1] = String.valueOf(number);
        insertVariables[1][0] = "dosid";
        insertVariables[1][1] = String.valueOf(dosid);
        insertVariables[2][0] = "lastupdate";
        insertVariables[2][1] = dateNow;
        insertVariables[3][0] = "ReplID";
        insertVariables[3][1] = null;

        String tableName = "SEN";

        InsertCommand ins = new InsertCommand(tableName, insertVariables);
        return InteractingWithDatabaseManager.executeGeneralSingleInsertCommandOffline(context, ins, new XVanDatabaseProperties(context));
    }

    /**
     * Writes a tblPDALog row of type CHECKDOCUMENTNUMBER with a random upper-case UUID key and the
     * current time. Apart from the type text, it matches InsertIntotblPDALog.
     */
    public static JSONArray InsertIntotblPDALogCheckDocumentNumber(String comment, String slmid, Context context) {

        String dateNow = (new DateFormatter()).formatCurrentDateTimeToDefaultTimeZone();

        String[][] insertVariables = new String[5][2];
        insertVariables[0][0] = "PDAlogid";
        insertVariables[0][1] = UUID.randomUUID().toString().toUpperCase();
        insertVariables[1][0] = "slmid";
        insertVariables[1][1] = slmid;
        insertVariables[2][0] = "CreatedOn";
        insertVariables[2][1] = dateNow;
        insertVariables[3][0] = "Type";
        insertVariables[3][1] = "CHECKDOCUMENTNUMBER";
        insertVariables[4][0] = "Comments";
        insertVariables[4][1] = comment;
        String tableName = "tblPDALog";

        InsertCommand ins = new InsertCommand(tableName, insertVariables);
        return InteractingWithDatabaseManager.executeGeneralSingleInsertCommandOffline(context, ins, new XVanDatabaseProperties(context));
    }

    /**
     * Writes a tblPDALog row of type ERROR OCCURRED, keyed and time-stamped in the same way as the
     * document-number log.
     */
    public static JSONArray InsertIntotblPDALog(String comment, String slmid, Context context) {

        String dateNow = (new DateFormatter()).formatCurrentDateTimeToDefaultTimeZone();

        String[][] insertVariables = new String[5][2];
        insertVariables[0][0] = "PDAlogid";
        insertVariables[0][1] = UUID.randomUUID().toString().toUpperCase();
        insertVariables[1][0] = "slmid";
        insertVariables[1][1] = slmid;
        insertVariables[2][0] = "CreatedOn";
        insertVariables[2][1] = dateNow;
        insertVariables[3][0] = "Type";
        insertVariables[3][1] = "ERROR OCCURRED";
        insertVariables[4][0] = "Comments";
        insertVariables[4][1] = comment;
        String tableName = "tblPDALog";

        InsertCommand ins = new InsertCommand(tableName, insertVariables);
        return InteractingWithDatabaseManager.executeGeneralSingleInsertCommandOffline(context, ins, new XVanDatabaseProperties(context));
    }

    /**
     * Deletion exists only through the SUP connector, with the application's slmid and current
     * warehouse. Other connection types get an empty result and delete nothing.
     */
    public static JSONArray deleteDocument(Context context, String invMasterId) {
        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).deleteDocument(invMasterId, ((XVanApp) context.getApplicationContext()).getSlmid(), ((XVanApp) context.getApplicationContext()).getCurrentWRHID());

        } else {
            return JSONUtilities.createEmptyResult();
        }
    }

    public static JSONArray getCurrentDocumentNumber(Context context, String invMasterId) {
        // The series is looked up from the document itself, so the number returned is the SEN
        // counter of that document's dosid.
        String qry = "SELECT SEN.number AS number, " +
                "dosid as dosid FROM SEN WHERE dosid =" +
                "(SELECT dosid FROM tblinvmaster WHERE invmasterid=" + invMasterId + ")";
        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }

    public static JSONArray hasDocumentNumber(Context context, String invMasterID) {
        String qry = "SELECT docnumber AS docnumber FROM tblinvmaster WHERE invmasterid = " + invMasterID;
        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }


    /**
     * Stores the given docnumber and stamps docekdosidate with the current time. Unlike the
     * printed-status updates, it does not touch REPLID.
     */
    public static JSONArray setCurrentDocumentNumber(Context context, String invMasterId, String docnumber) {

        String dateNow = (new DateFormatter()).formatCurrentDateTimeToDefaultTimeZone();

        String[][] updateVariables = new String[2][2];
        updateVariables[0][0] = "docnumber";
        updateVariables[0][1] = docnumber;
        updateVariables[1][0] = "docekdosidate";
        updateVariables[1][1] = dateNow;

        String tableName = "tblInvMaster";
        String condition = "invmasterid=" + invMasterId;

        UpdateCommand upd = new UpdateCommand(tableName, updateVariables, condition);

        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context, upd, new XVanDatabaseProperties(context));
    }

    /**
     * Returns a single-row result whose result column is the text 'true' when no printable
     * document is still unprinted in either tblWRHMaster or tblInvMaster, and 'false' otherwise.
     * slmID is used only by the SUP path.
     */
    public static JSONArray checkForXVanPrintedInvoicesOnCloseDay(Context context, String slmID) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).checkForXVanPrintedInvoicesOnCloseDay(slmID);

        } else {
            String docInQueue =
                    "(SELECT xidid as documentid, 'WRH' as documenttype" +
                            " FROM XDT" +
                            " JOIN tblWRHMaster ON XDT.xdtid = tblWRHMaster.xdtid" +
                            " where xdt.allowprint = 1 and (tblWRHMaster.isprinted IS NULL OR tblWRHMaster.isprinted = 0)" +
                            " UNION " +
                            "SELECT invmasterid as documentid, 'SDT' as documenttype" +
                            " FROM SDT" +
                            " JOIN tblInvMaster ON SDT.sdtid = tblInvMaster.sdtid" +
                            " where sdt.allowprint = 1 and (tblInvMaster.isprinted  IS NULL OR tblInvMaster.isprinted =0))";
            String qry = "SELECT CASE WHEN COUNT(documentid)== 0 THEN 'true' ELSE 'false' END as result" +
                    " FROM " + docInQueue;
            return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
        }
    }

    /**
     * Turnover exists only through the SUP connector; other connection types return an empty
     * result.
     */
    public static JSONArray getTurnover(Context context, String filter) {

        if (getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

            return new XVanSupDBConnector(context).getTurnover(filter);

        } else {
            return JSONUtilities.createEmptyResult();
        }
    }

    public static JSONArray getAllStock(Context context) {
        // This reads every stock row, including unloaded and deleted ones, and reports each row's
        // availability as qtyA.
        String qry = "SELECT stiid, (LoadQty-SalesQty+FreshQty) as qtyA FROM tblVehicleStock";
        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }

    public static JSONArray getAllStock(Context context, String slmid, Integer vehicleWRHID) {
        // Unlike the overload above, this returns only active rows for one slmid and warehouse,
        // joined to their STI rows.
        String qry = "SELECT * FROM tblVehicleStock INNER JOIN STI ON tblVehicleStock.stiid = STI.stiid WHERE IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND slmid=" + slmid + " AND wrhid=" + vehicleWRHID;
        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }

    /**
     * Despite its name, this returns the current highest LineNumber of the document, not that
     * value plus one. It returns -1 when the cursor has no row or lacks a column named exactly
     * "max(LineNumber)". When isDeleted exists, only lines with a null isDeleted are considered.
     */
    public static int getNextLineNumberFromInvDetailsByMasterId(Context context, int invMasterID) {
        String slmid = ((XVanApp) context.getApplicationContext()).getSlmid();
        DbHelper helper = new LocalDbManager(context, slmid, new XVanDatabaseProperties(context)).getDbHelper();

        StringBuilder query = new StringBuilder();
        query.append("SELECT max(LineNumber) FROM tblInvDetail WHERE InvMasterID =");
        query.append(invMasterID);

        if (SqlUtilities.FieldExists(context, helper, "tblInvDetail", "isDeleted", "5", "121", "1203", "1895", ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache())) {
            query.append(" AND isDeleted ISNULL");
        }
        String sqlQuery = query.toString();


        // The cursor is read directly here, so it is closed before returning. The column lookup
        // depends on the select expression keeping the exact text max(LineNumber).
        JSONArray res = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(context, sqlQuery, new XVanDatabaseProperties(context));
        Cursor cur = ((Cursor) res.getResult());
        cur.moveToFirst();

        int lineFromDB = -1;

        if (cur.getCount() > 0) {
            if (cur.getColumnIndex("max(LineNumber)") != -1) {
                lineFromDB = cur.getInt(cur.getColumnIndex("max(LineNumber)"));
            }
        }
        cur.close();
        return lineFromDB;
    }

    /**
     * stiIDs must be a ready comma-separated list of ids. The outer join is not limited to one
     * warehouse or slmid, so a product with several active stock rows appears once per row.
     */
    public static JSONArray getProductsFromSTI(Context context, String stiIDs) {
        String qry = "SELECT * FROM STI LEFT OUTER JOIN tblVehicleStock ON STI.stiid = tblVehicleStock.stiid \n" +
                "AND tblVehicleStock.IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) " +
                " WHERE STI.STIID IN (" + stiIDs + ")";
        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }

    /**
     * The caller's SQL is run exactly as given, with no token replacement.
     */
    public static JSONArray getAllProductsFromSTIwithStockQuantities(Context context, String qry) {

        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }

    public static JSONArray getRecordsWithExpiredQtyFromTblVehicleStock(Context context, String slmid, Integer wrhid) {
        // This matches getRecordsFromTblVehicleStock, but keeps only active rows that hold some
        // expired quantity.
        String query = "select VehicleStockID, LineNumber, stiid, wrhid, SalesQty, ReturnQty, FreshQty, ReservedQty, LoadQty, ExpiredQty"
                + " from tblVehicleStock WHERE IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) "
                + "AND slmid=" + slmid
                + " AND wrhid=" + wrhid + " AND ExpiredQty > 0";

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new XVanDatabaseProperties(context));
    }

    public static JSONArray getPreviousSdtIdToIssue(Context context, Integer sdtid) {

        // Finds the SDT types whose issuenextsdtid points to sdtid, which are the types that come
        // one step before it in an issuing chain.
        String qry = "SELECT *, dosid FROM SDT INNER JOIN STS ON SDT.sdtid = STS.sdtid where issuenextsdtid = " + sdtid;
        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }

    public static JSONArray getPreviousDocumentInChain(Context context, String invMasterId) {

        // Finds documents whose previousinvmasterid equals the given id, which are the documents
        // issued after it in a chain.
        String qry = "SELECT * FROM tblInvMaster JOIN SDT ON tblInvMaster.sdtid = sdt.sdtid where previousinvmasterid = " + invMasterId;
        return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
    }

    public static JSONArray getDocument(Context context, String invMasterId) {
        // A null or blank id returns an empty result without running a query.
        if (StringUtils.isNotBlank(invMasterId)) {
            String qry = "SELECT * FROM tblInvMaster JOIN SDT ON tblInvMaster.sdtid = sdt.sdtid where invmasterid = " + invMasterId;
            return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
        } else {
            return JSONUtilities.createEmptyResult();
        }
    }

    public static JSONArray getInventoryReasons(Context context, String sql) {

        return InteractingWithDatabaseManager.executeQueryOffline(context, sql, new XVanDatabaseProperties(context));
    }

    /**
     * Returns drafts whose SDT updates quantity or value. This happens only when both the asdraft
     * and isSynced columns exist, and only for drafts whose isSynced is not null. If either column
     * is missing, an empty result comes back even when drafts exist.
     */
    public static JSONArray getAsDraftDocuments(Context context) {
        if (FieldExistsHelper((XVanApp) context.getApplicationContext(), "tblInvMaster", "asdraft", "0", "0", "0", "0")) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM tblInvMaster JOIN SDT ON tblInvMaster.sdtid = sdt.sdtid where IfNULL(asdraft, 0) = 1 AND (sdt.sdtupdqty<>0 or sdt.sdtupdvalue<>0) ");
            if (FieldExistsHelper(context, "tblInvMaster", "isSynced", "0", "0", "0", "0")) {
                String qry = stringBuilder.append("AND tblInvMaster.isSynced is not null ").toString();
                return InteractingWithDatabaseManager.executeQueryOffline(context, qry, new XVanDatabaseProperties(context));
            }
            return JSONUtilities.createEmptyResult();
        } else {
            return JSONUtilities.createEmptyResult();
        }
    }

    /**
     * Finds the highest docnumber of series dosId across tblInvMaster and, when tblwrhmaster has
     * an xidid column, across tblwrhmaster as well. A row comes back only when that maximum is at
     * least docNumber; for example, maximum 57 with docNumber 55 returns 57, while docNumber 58
     * returns nothing.
     */
    public static JSONArray checkExistDocNumber(Context context, String docNumber, String dosId) {
        String slmid = XVanApp.getInstance().getSlmid();
        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(context);
        DbHelper helper = new LocalDbManager(context, slmid, dbProperties).getDbHelper();
        DBFieldsLRUCache mcache = XVanApp.getInstance().getDBFieldsLRUCache();
        StringBuilder query = new StringBuilder();
        query.append("Select MAX(A.maxDocumentNumber) as maxNumber, A.dosid from ");
        query.append("(");
        query.append("select MAX(tblInvMaster.docnumber) as maxDocumentNumber, tblInvMaster.dosid from tblInvMaster ");
        query.append("group by tblInvMaster.dosid\n");
        // The tblwrhmaster part is added only when FieldExists finds its xidid column, so a schema
        // without that table still runs on tblInvMaster alone.
        if (SqlUtilities.FieldExists(context, helper, "tblwrhmaster", "xidid", "", "", "", "", mcache)) {
            query.append("UNION ALL\n");
            query.append("select MAX(tblwrhmaster.docnumber) as maxDocumentNumber, tblwrhmaster.dosid from tblwrhmaster ");
            query.append("group by tblwrhmaster.dosid\n");
        }
        query.append(") A\n");
        query.append("inner join DOS on A.dosid=DOS.dosid\n");
        query.append("where DOS.dosid=" + dosId + "\n");
        query.append("GROUP BY DOS.dosid\n");
        query.append("HAVING maxNumber>=" + docNumber + "\n");
        query.append("ORDER BY maxNumber desc");
        String sqlQuery = query.toString();
        return InteractingWithDatabaseManager.executeQueryOffline(context, sqlQuery, new XVanDatabaseProperties(context));
    }
}
