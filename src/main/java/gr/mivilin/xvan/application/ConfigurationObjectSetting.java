/*
 * Builds the van-sales configuration object from configuration rows. getDefaultConfigurationObject
 * gives ConfigurationSettingHandler a callback that reads default rows by screen key and pstid,
 * reads override rows by sdtId, creates a ConfigObjectXvan and parses rows with parseParameters,
 * then returns the handler's IResult. parseParameters takes the key from column [0], ignoring
 * case, and stores column [1] in the matching setter. Depending on the key, the value is stored as
 * a plain int, as a 0/1 flag, or as text joined from columns [1] and [2]. A few keys also change
 * state outside the object: the rounding keys set Globals decimals, and pstid updates the
 * application object and the saved app holder.
 */
package gr.mivilin.xvan.application;

import android.content.Context;

import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.handlers.ConfigurationSettingHandler;
import gr.mivilin.pocketbizorderclasses.handlers.GeneralConfigObjectSetting;
import gr.mivilin.pocketbizorderclasses.model.ConfigurationObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;

import org.json.JSONException;

/**
 * Holds the row key names and the entry point that builds one screen's configuration.
 * parseParameters compares column [0] of each row with these constants and with a few string
 * literals using equalsIgnoreCase. A row keyed "resetqtyonload" therefore matches RESETQTYONLOAD's
 * value "resetQtyOnLoad" just as the exact spelling does.
 */
public class ConfigurationObjectSetting extends GeneralConfigObjectSetting{

    /**
     * A row with this key sets the object's round quantity and also Globals.RoundQtyDecimals. The
     * global value is shared by the whole process.
     */
    public static final String ROUNDQTY = "ROUND_QTY";
    /**
     * The value is taken from column [1] plus column [2], skipping a column [2] that is null or
     * holds the text "null".
     */
    public static final String EXVANVIEWINVOICESXML = "EXVanViewInvoicesXML";
    /**
     * Stored as the raw int from column [1] through setCalcvatsum, not turned into a boolean.
     */
    public static final String CALCVATSUM = "CALCVATSUM";
    /**
     * Stored as the raw int through setPrintA4. Any number, not just 0 or 1, is kept as given.
     */
    public static final String PRINTA4 = "PRINTA4";
    /**
     * The key text ends in "ByCusId" while the constant name ends in "BYCUSIDXML". Rows must carry
     * the text value, with case ignored.
     */
    public static final String EXVANVIEWINVOICESBYCUSIDXML = "EXVanViewInvoicesXMLByCusId";
    /**
     * The key text has no underscores, unlike the constant name. A row with this key is stored
     * even when both value columns are null, giving an empty string.
     */
    public static final String XVAN_MANUAL_LOADING_CATALOGUE_XML = "XVANMANUALLOADINGCATALOGUEXML";
    /**
     * Raw int stored through setPrefillInventory. A null column [1] leaves the object's field
     * untouched.
     */
    public static final String PREFILLINVENTORY = "PREFILLINVENTORY";
    public static final String XVANMANUALLOADINGXML = "XVANMANUALLOADINGXML";
    /**
     * The sales and returns keys are both mixed case. The match ignores case, so "EXVANSALESXML"
     * in a row selects this branch too.
     */
    public static final String EXVANSALESXML = "EXvanSalesXML";
    public static final String EXVANRETURNSXML = "EXvanReturnsXML";
    /**
     * Raw int through setResetQtyOnLoad. This is the only key here written mostly in lower case.
     */
    public static final String RESETQTYONLOAD = "resetQtyOnLoad";
    /**
     * Raw int stored through setCancellingParam. Note the setter's spelling differs from the
     * key's.
     */
    public static final String CANCELINGPARAM  = "CANCELINGPARAM";
    /**
     * Converted to a boolean: only an int of exactly 1 gives true, so 0, 2 or -1 all give false.
     */
    public static final String EXVAN_ALLOWRELOAD = "EXVAN_ALLOWRELOAD";
    /**
     * Boolean through setAllowReturnWithoutLoading, with the same rule: exactly 1 is true and
     * anything else is false.
     */
    public static final String EXVAN_ALLOWRETURNWITHOUTLOADING = "EXVAN_ALLOWRETURNWITHOUTLOADING";
    /**
     * The key text is "XVANEXTERNALMEDIASQL", not the constant's name. A configuration row must
     * use that text for the media query to be stored.
     */
    public static final String XVANMEDIASQL = "XVANEXTERNALMEDIASQL";
    /**
     * The on and off header queries are matched even when column [1] is null. Each column that is
     * not null is appended, so a row with both null stores "".
     */
    public static final String XVANONSQLHEADERINFO = "sqlOnGetEXVanHeaderInfo";
    public static final String XVANOFFSQLHEADERINFO = "sqlOffGetEXVanHeaderInfo";
    /**
     * The detail-edit queries need column [1] to be present. Column [2] is added only when it is
     * neither null nor the text "null".
     */
    public static final String XVANONSQLDETAILEDITINFO = "sqlOnGetXVanDetailEditInfo";
    public static final String XVANOFFSQLDETAILEDITINFO = "sqlOffGetXVanDetailEditInfo";
    /**
     * Stored as text joined from columns [1] and [2] by the same rule as the sales XML, even
     * though it holds a name.
     */
    public static final String PRINTER_NAME = "PRINTER_NAME";
    /**
     * Raw int stored through setAutoLoadFromSde when column [1] is present.
     */
    public static final String AUTOLOADFROMSDE = "AUTOLOADFROMSDE";
    public static final String EXPIREDWRH = "EXPIREDWRH";
    /**
     * Raw int through setCancelWhenSync. A null column [1] leaves the previous value.
     */
    public static final String CANCEL_WHEN_SYNC = "CANCEL_WHEN_SYNC";
    /**
     * The four surplus and deficit keys have no "ID" in their text, but each sets an ...XDTID
     * field from the int in column [1].
     */
    public static final String SURPLUSXDT = "SURPLUSXDT";
    public static final String DEFICITXDT = "DEFICITXDT";
    public static final String SURPLUSEXPIREDXDT = "SURPLUSEXPIREDXDT";
    public static final String DEFICITEXPIREDXDT = "DEFICITEXPIREDXDT";
    /**
     * Joined from columns [1] and [2] with no null precondition. A row whose two value columns are
     * null sets the inventory XML to "".
     */
    public static final String XVANINVENTORYXML = "XVANINVENTORYXML";
    public static final String HIDEUNLOADEXPIRED = "HIDEUNLOADEXPIRED";
    public static final String HIDERELOAD = "HIDERELOAD";
    /**
     * Raw int through setIsNewXvan, not converted to a boolean.
     */
    public static final String ISNEWXVAN = "ISNEWXVAN";
    /**
     * Raw int through setAggregatedXdtId. This is the last key tested in the parse chain.
     */
    public static final String AGGREGATEDXDT = "AGGREGATEDXDT";

    /**
     * Raw int through setAllowAddAll. The key keeps its underscores in the row text.
     */
    public static final String ALLOW_ADD_ALL = "ALLOW_ADD_ALL";
    /**
     * The branch requires column [1]. The stored text begins with column [1] and adds column [2]
     * whenever it is not null, even if it is the text "null".
     */
    public static final String EXVAN_LOADINGS_SORTING = "EXVAN_LOADINGS_SORTING";
    /**
     * Stored by the rule that skips a column [2] holding null or "null". Column [1] must be
     * present.
     */
    public static final String INVENTORYREASONSSQL = "INVENTORYREASONSSQL";
    public static final String XVAN_INVENTORY_CATALOGUE_XML = "XVANINVENTORYCATALOGUEXML";
    /**
     * The key text has underscores ("SET_DOCNUM_ON_PRINT") that the constant name lacks. The value
     * is stored as a raw int.
     */
    public static final String SETDOCNUMONPRINT = "SET_DOCNUM_ON_PRINT";

    /**
     * Converted to a boolean through setIssueWRHInvoices, where only 1 means true.
     */
    public static final String ISSUEWRHINVOICES = "ISSUEWRHINVOICES";

    /**
     * The mixed-case key is matched ignoring case. Its value uses the skip-"null" joining rule.
     */
    public static final String EXVAN_WRH_DOCUMENT_LIST_XML = "ExvanWrhDocumentListXML";

    /**
     * Loading and balance XML need column [1] present. Column [2] is appended whenever it is not
     * null.
     */
    public static final String EXVANLOADINGXML       = "EXVanLoadingXML";
    public static final String EXVANBALANCEXML       = "EXVanBalanceXML";


    /**
     * The four loading and unloading keys each store the int in column [1] as a document-type id
     * on the object.
     */
    public static final String LOADINGXDTID = "LOADINGXDTID";
    public static final String RELOADINGXDTID = "RELOADINGXDTID";
    public static final String UNLOADINGXDTID = "UNLOADINGXDTID";
    public static final String UNLOADINGEXPIREDXDTID = "UNLOADINGEXPIREDXDTID";


    /**
     * Sets, details and header XML are matched without a null check. Two null value columns store
     * "" and replace any earlier value.
     */
    public static final String EXVANSETSXML = "EXVANSETSXML";
    public static final String XVANDETAILSXML = "XVanDetailsXML";
    public static final String XVANHEADERXML = "XVanHeaderXML";
    /**
     * Detail-edit XML needs column [1] present and skips a column [2] of null or "null".
     */
    public static final String XVANDETAILSEDITXML = "XVanDetailsEditXML";


    /**
     * Builds a ConfigurationSettingHandler around a callback that supplies this app's data
     * sources, object type and parser, and returns the handler's IResult as is. All five arguments
     * are passed through unchanged. sdtId is an Integer and may be null; what null, isDbWeb or
     * defaultPstId mean is decided by the handler. Each call creates a new callback and a new
     * handler, so nothing is kept between calls except what parseParameters writes to Globals, the
     * application object and the app holder.
     */
    public static IResult getDefaultConfigurationObject(Context context, String screenKey, int defaultPstId,
                                                        Integer sdtId, boolean isDbWeb) {
        // The callback has no fields. Each of its four methods only forwards to a static helper in
        // this file or in DatabaseFunctions.
        ConfigurationSettingHandler.ConfigurationSettingCallback xvanConfigurationCallback = new ConfigurationSettingHandler.ConfigurationSettingCallback() {
            @Override
            public JSONArray getDefaultConfigurationFromDB(Context context, String screenKey, int defaultPstId) {
                // Default rows for the screen come from DatabaseFunctions.getConfiguration, keyed
                // by screen key and default pstid.
                return DatabaseFunctions.getConfiguration(context, screenKey, defaultPstId);
            }

            @Override
            public JSONArray getConfigurationOverrideFromSDT(Context context, Integer sdtId) {
                // Override rows are looked up by sdtId alone. The context and sdtId are forwarded
                // exactly as received.
                return DatabaseFunctions.getConfigurationOverrideFromSDT(context, sdtId);
            }

            @Override
            public ConfigurationObject getConfigurationObjectInstance() {
                // Each call to this method returns a new ConfigObjectXvan. Object fields from one
                // request therefore do not leak into another through this factory.
                return new ConfigObjectXvan();
            }

            @Override
            public void parseConfigurationParameters(Context context, ConfigurationObject configObj, JSONObject curObject) throws JSONException {
                // The cast relies on the handler passing an object made by
                // getConfigurationObjectInstance above. Any other ConfigurationObject subtype
                // would raise ClassCastException here.
                parseParameters(context, (ConfigObjectXvan) configObj, curObject);
            }
        };

        // The handler is bound to the callback at construction, so every data read and parse step
        // it performs goes through the four methods above.
        ConfigurationSettingHandler configurationSettingHandler = new ConfigurationSettingHandler(xvanConfigurationCallback);
        // The result is returned without inspection. Failures are reported however the handler's
        // IResult reports them.
        return configurationSettingHandler.getDefaultConfigurationObject(context, screenKey, defaultPstId, sdtId, isDbWeb);
    }


    /**
     * Reads one row: column [0] is the key, column [1] the value and column [2] an optional
     * continuation of text values. The else-if chain compares the key ignoring case, and since all
     * keys differ, at most one setter runs per row. If the key matches but column [1] is null, the
     * matching branch is skipped and no later key matches, so the field keeps its previous value.
     * Unknown keys are ignored without error. Example: {[0]:"WRHID",[1]:7} leads to setWrhid(7).
     * Any JSONException raised while reading the row goes to the caller.
     */
    private static void parseParameters(Context context, ConfigObjectXvan curConfigXvan, JSONObject object) throws JSONException {
        // The curid, wrhid and discount-level keys are plain ints copied from column [1] when it
        // is not null.
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("curid") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCurid(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("wrhid") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setWrhid(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("pstid") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Besides the object, pstid is written to the application object and to the persisted
            // app holder, so a parsed pstid row changes app-wide state.
            curConfigXvan.setPstid(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            // Casting the application context to XVanApp raises ClassCastException if the app's
            // Application class is a different type.
            XVanApp myApp = (XVanApp) context.getApplicationContext();
            // The same column [1] int is read again for each target, so the object, the
            // application object and the holder all receive the same pstid.
            myApp.setCurrentPSTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            // The holder is fetched first, changed, then saved. Saving before the setter would
            // persist the old pstid.
            XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(context);
            holder.setCurrentpstid(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            // This runs on every pstid row parsed. With both a default row and an override row
            // holding pstid, whichever is parsed last decides the stored value.
            AppHolderUtilities.saveAppHolder(context, holder);
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("CUSTOMER_DISCOUNT_LEVEL") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCustomerDiscountLevel(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("PAYMENT_DISCOUNT_LEVEL") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setPaymentDiscountLevel(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("PRODUCT_DISCOUNT_LEVEL") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setItemDiscountLevel(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("PRICELIST_DISCOUNT_LEVEL") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setPricelistDiscountLevel(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("DISC1_DISCOUNT_LEVEL") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setDisc1DiscountLevel(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("DISC2_DISCOUNT_LEVEL") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setDisc2DiscountLevel(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("ROUND_VAL") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // The rounding keys set the object field and a static field in Globals. The static
            // value is shared by all code in the process. Example: a config with ROUND_VAL 2, then
            // a later one with ROUND_VAL 3, leaves Globals.RoundValueDecimals at 3.
            curConfigXvan.setRoundValue(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            // Key "ROUND_VAL" is a literal here, while ROUND_QTY uses the ROUNDQTY constant. Both
            // are matched ignoring case.
            Globals.RoundValueDecimals = object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]);
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(ROUNDQTY) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Quantity decimals go to both the object and Globals.RoundQtyDecimals, from the same
            // column [1] int.
            curConfigXvan.setRoundQty(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            Globals.RoundQtyDecimals = object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]);
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("ROUND_PRICE") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Price decimals follow the same two-target pattern, writing
            // Globals.RoundPriceDecimals.
            curConfigXvan.setRoundPrice(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            Globals.RoundPriceDecimals = object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]);
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("ROUND_DISC") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])){
            // Discount decimals likewise set Globals.RoundDiscDecimals as well as the object.
            curConfigXvan.setRoundDisc(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            Globals.RoundDiscDecimals = object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]);
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("USESTPDISCOUNTS") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setUseStpDiscounts(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]) == 1 ? true : false);
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(EXVANSALESXML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Column [2], when it holds a value that is neither null nor the text "null", continues
            // column [1]. With column [1] = "AB" and column [2] = "CD" the field gets "ABCD". With
            // column [2] null, the field gets "AB".
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            // the second column is appended only when it is filled
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            // The stored text is exactly column [1] when the continuation was skipped. A column
            // [1] holding "" with no continuation stores "".
            curConfigXvan.setEXvanSalesXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(EXVANRETURNSXML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Same rule as the sales XML: column [2] is appended only when it is present and not
            // "null".
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            // Returns XML is stored through setEXvanReturnsXML, independent of the sales XML
            // field.
            curConfigXvan.setEXvanReturnsXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(EXVANVIEWINVOICESXML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Same rule as the sales XML: column [2] is appended only when it holds a continuation
            // other than null or "null".
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            // Stored even when column [1] is an empty string, since only JSON null is checked in
            // the condition.
            curConfigXvan.setEXVanViewInvoicesXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(EXVANVIEWINVOICESBYCUSIDXML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Same rule as the sales XML: column [2] is appended to the by-customer invoices XML
            // only when it has a real continuation.
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            // The by-customer invoices XML is kept in its own field, separate from the general
            // invoices XML set above.
            curConfigXvan.setEXVanViewInvoicesXMLByCusId(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("STIRANGE") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setStiRange(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANMEDIASQL)) {
            // This branch is entered whatever column [1] holds. If both value columns are null,
            // the builder stays empty and the media query becomes "".
            StringBuilder builder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            // Only a JSON null is skipped here. Any text in column [2], including the text "null",
            // is appended after column [1].
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setXVanMediaSQL(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase(XVANOFFSQLHEADERINFO)) {
            // Off header query: for columns "SELECT a " and "FROM b", the stored text is "SELECT a
            // FROM b". With column [1] null and column [2] "x", it is "x".
            StringBuilder builder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setSqlOffGetXVanHeaderInfo(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANONSQLHEADERINFO)) {
            // On header query, joined the same way as the off query. Each is stored in its own
            // field.
            StringBuilder builder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setSqlOnGetXVanHeaderInfo(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase("SEARCHINBASICPST") &&
        !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setSearchInBasicPST(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]) == 1 ? true : false);
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase("CHECKITEMEXISTANCE") &&
        !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCheckItemExistance(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase(EXVAN_LOADINGS_SORTING) &&
        !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // The branch condition already requires column [1], so the stored text always starts
            // with it. Column [2] follows whenever it is not null.
            StringBuilder builder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setLoadingsSorting(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase(ISSUEWRHINVOICES) &&
        !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setIssueWRHInvoices(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]) == 1 ? true : false);
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase(LOADINGXDTID) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setLoadingXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase(RELOADINGXDTID) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setReloadingXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase(UNLOADINGXDTID) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setUnloadingXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
        .equalsIgnoreCase(UNLOADINGEXPIREDXDTID) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setUnloadingExpiredXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(EXVANLOADINGXML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Loading XML is built like the sorting value: column [1] first, then column [2] if it
            // is not null, with no check for the text "null".
            StringBuilder builder = new StringBuilder();
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setLoadingXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(EXVANBALANCEXML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Balance XML follows the same rule as loading XML and is stored through
            // setEXvanBalanceXML.
            StringBuilder builder = new StringBuilder();
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setEXvanBalanceXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(RESETQTYONLOAD) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setResetQtyOnLoad(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(CANCELINGPARAM) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCancellingParam(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase("AlphabetReplace")) {
            // "AlphabetReplace" is a literal key with no null precondition. Two null value columns
            // store "".
            StringBuilder stringBuilder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setAlphabetReplace(stringBuilder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(EXVAN_ALLOWRELOAD) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setAllowReload(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]) == 1 ? true : false);
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(EXVAN_ALLOWRETURNWITHOUTLOADING) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setAllowReturnWithoutLoading(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]) == 1 ? true : false);
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANDETAILSEDITXML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Detail-edit XML uses the skip-"null" rule. Example: columns "<a/>" and "null" give
            // "<a/>".
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setXVanDetailsEditXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANOFFSQLDETAILEDITINFO) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Off detail-edit query, with the same column [1] requirement and the same skip-"null"
            // continuation rule as the XML above.
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setsqlOffGetXVanDetailEditInfo(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANONSQLDETAILEDITINFO) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // On detail-edit query, built the same way as the off one and stored in its own field.
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setsqlOnGetXVanDetailEditInfo(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(PRINTER_NAME) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // The printer name is joined from two columns like the XML values. A name split across
            // columns [1] and [2] is rejoined without any separator.
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setPrinterName(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(CALCVATSUM) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCalcvatsum(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(PRINTA4) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setPrintA4(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(EXVAN_WRH_DOCUMENT_LIST_XML) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // The document-list XML follows the skip-"null" rule and requires column [1].
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                    .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setExvanWrhDocumentListXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase("ROUNDLINEVALUES") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setRoundTypeLineValues(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase("CATALOGUESTYLE") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCatalogueStyle(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANDETAILSXML)) {
            // Details XML is entered whatever column [1] holds. Each column that is not null is
            // appended, and the text "null" is kept.
            StringBuilder builder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setXVanDetailsXml(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANHEADERXML)) {
            // Header XML follows the same rule as details XML, so a row with no values clears it
            // to "".
            StringBuilder builder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setXVanHeaderXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase("COPYINVOICE") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCopyInvoice(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase("DAYSFORDELIVERY") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setDaysForDelivery(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase("CHECKDOCNUMBER") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setCheckDocNumber(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(EXVANSETSXML)) {
            // Sets XML is built the same way as details and header XML, with no precondition on
            // column [1].
            StringBuilder builder = new StringBuilder();
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setXvanSetsXML(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase("SETS_AS_ONE") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setSetsAsOne(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(SETDOCNUMONPRINT) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setSetDocnumOnPrint(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(ALLOW_ADD_ALL) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setAllowAddAll(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase("THEME") &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setTheme(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(AUTOLOADFROMSDE) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // From here on, each int key only stores column [1] on the object and touches no
            // global state.
            curConfigXvan.setAutoLoadFromSde(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(EXPIREDWRH) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Raw int through setExpiredWRH. A null column [1] makes the branch fail, and no later
            // key matches.
            curConfigXvan.setExpiredWRH(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(CANCEL_WHEN_SYNC) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Raw int through setCancelWhenSync.
            curConfigXvan.setCancelWhenSync(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(SURPLUSXDT) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Surplus document-type id taken from the int in column [1].
            curConfigXvan.setSurplusXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(DEFICITXDT) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Deficit document-type id taken from the int in column [1].
            curConfigXvan.setDeficitXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(SURPLUSEXPIREDXDT) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Surplus document-type id for expired goods.
            curConfigXvan.setSurplusExpiredXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(DEFICITEXPIREDXDT) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Deficit document-type id for expired goods.
            curConfigXvan.setDeficitExpiredXDTID(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANMANUALLOADINGXML)) {
            // Manual loading XML has no null precondition. Columns are appended when not null, and
            // empty value columns store "".
            StringBuilder stringBuilder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setManualLoadingXML(stringBuilder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVANINVENTORYXML)) {
            // Inventory XML is built the same way as the manual loading XML.
            StringBuilder stringBuilder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setInventoryXML(stringBuilder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVAN_MANUAL_LOADING_CATALOGUE_XML)) {
            // Manual loading catalogue XML, joined from columns [1] and [2] with no check for the
            // text "null".
            StringBuilder stringBuilder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setManualLoadingCatalogueXML(stringBuilder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(PREFILLINVENTORY) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setPrefillInventory(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(XVAN_INVENTORY_CATALOGUE_XML)) {
            // Inventory catalogue XML, built the same way as the other catalogue XML.
            StringBuilder stringBuilder = new StringBuilder();
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if(!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]))
                stringBuilder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            curConfigXvan.setInventoryCatalogueXML(stringBuilder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(HIDEUNLOADEXPIRED) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Raw int through setHideUnloadExpired. Values other than 0 and 1 are stored as given.
            curConfigXvan.setHideUnloadExpired(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(HIDERELOAD) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setHideReload(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(INVENTORYREASONSSQL) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1])) {
            // Column [1] is always stored, and column [2] is appended only when it is present and
            // not the text "null". A row that carries its whole query in column [1] stores that
            // query.
            StringBuilder builder = new StringBuilder();
            builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
            if (!object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]) &&
                    !object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2])
                            .equalsIgnoreCase("null"))
                builder.append(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[2]));
            // Stored through setInventoryReasonsSQL. Later keys in the chain are reached only when
            // this key does not match or its column [1] is null.
            curConfigXvan.setInventoryReasonsSQL(builder.toString());
        }
        else
        if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(ISNEWXVAN) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setIsNewXvan(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
        else if(object.getString(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[0])
                .equalsIgnoreCase(AGGREGATEDXDT) &&
                !object.isNull(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]))
            curConfigXvan.setAggregatedXdtId(object.getInt(ConfigurationSettingHandler.STANDAR_CONFIGURATION_COLUMNS[1]));
    }

}
