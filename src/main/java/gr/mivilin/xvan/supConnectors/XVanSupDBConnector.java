package gr.mivilin.xvan.supConnectors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridSearchAttributes;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Envelope keys come in two spellings, so callers must read the casing the specific method writes.
 * Configuration, catalogue, product and order-creation methods write Success and Data. Invoice,
 * balance, load-date and document-action methods write success and data. Several methods pass the
 * provider's own success and description columns straight through instead of setting a flag
 * themselves.
 */
public class XVanSupDBConnector {

    ////////////////////////////////////////////////////////////////////////////////
    //                                 CONSTANTS                                  //
    ////////////////////////////////////////////////////////////////////////////////
    public static final String WARNING = "Warning";
    ////////////////////////////////////////////////////////////////////////////////
    //                                 VARIABLES                                  //
    ////////////////////////////////////////////////////////////////////////////////
    private Context context;
    ////////////////////////////////////////////////////////////////////////////////
    //                           INITIALIZATION METHODS                           //
    ////////////////////////////////////////////////////////////////////////////////

    public XVanSupDBConnector(Context context) {
        super();
        // The context is kept for the object's whole life and used three ways: its PackageManager
        // for the install checks, its ContentResolver for each provider query, and
        // getApplicationContext() cast to XVanApp for session state. That cast throws
        // ClassCastException when the application object is not an XVanApp. The exception then
        // surfaces inside whichever method reads the warehouse, document type or salesman.
        this.context = context;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                               STATIC METHODS                               //
    ////////////////////////////////////////////////////////////////////////////////

    public static void goToSyncSettings(Activity activity) {
        // Opens the connector app's settings screen by naming its package and activity explicitly
        // instead of relying on intent resolution. Nothing here checks that the package is
        // installed, and Android throws ActivityNotFoundException from startActivity when the
        // component is absent. checkIfSupProviderXVANExists is the method in this class that tests
        // for that package.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setComponent(new ComponentName("gr.mivilin.MBOConnector",
                "gr.mivilin.main.MBOSettingsActivity"));
        activity.startActivity(i);
    }

    public static String leadingZerosIntToString(int code, int ln) {

        // Builds a pattern such as "%010d" from ln, so ln is a minimum width and longer numbers
        // are never cut. Code 42 with ln 10 gives "0000000042", code 7 with ln 2 gives "07", and
        // 12345 with ln 2 stays "12345". A negative code keeps its sign inside the width, so -5
        // with ln 3 gives "-05". Callers pass 10 for warehouse, van and salesman IDs, 2 for sdtid,
        // codspe and atgid, 6 for line positions and detail IDs, and 18 for material numbers.
        return String.format("%0" + String.valueOf(ln) + "d", code);
    }

    public static void warnUserProductsNotFound(Activity activity, String actionRequiringMaxValue) {
        // Shows a modal alert titled with the app name, whose message is a string resource with
        // one format argument filled by actionRequiringMaxValue. The only button is neutral and
        // just dismisses the dialog, so the dialog reports and changes no state.
        AlertDialog.Builder builderAler = new AlertDialog.Builder(activity);

        builderAler.setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.XVanProductsNotFound, actionRequiringMaxValue))
                .setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builderAler.create().show();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                               PUBLIC METHODS                               //
    ////////////////////////////////////////////////////////////////////////////////

    public boolean checkIfSupProviderExists() {
        final PackageManager pm = context.getPackageManager();

        try {
            // Only whether this lookup throws matters; the returned PackageInfo is discarded, and
            // the GET_META_DATA flag has no effect on the answer.
            pm.getPackageInfo("gr.mivilin.provider.MBOContentProvider", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }

    /**
     * Returns true only when the lookup succeeds and the package's application class name
     * equals, ignoring case, the name tested below. A missing package returns false without that
     * test.
     */
    public boolean checkIfSupProviderXVANExists() {
        final PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo("gr.mivilin.MBOConnector", PackageManager.GET_META_DATA);
            // A null PackageInfo or applicationInfo skips the name test and reaches the final
            // return false instead of throwing.
            if (info != null && info.applicationInfo != null && "gr.mivilin.main.XVanMBOConnectorApp"
                    .equalsIgnoreCase(info.applicationInfo.className)) {

                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }

        return false;
    }


    /**
     * Builds, without any I/O, the same envelope that getDefaultConfigurationObject builds from
     * the provider: a one-element array whose object holds Success true and a Data array of
     * configcode/configvalue entries, some of which also carry extraconfigvalue. Each entry is a
     * fresh JSONObject reassigned to mapFunction and appended in turn, so Data keeps the order
     * written below. Any exception is printed and yields null, which is the only way this fallback
     * itself fails.
     */
    public JSONArray getConfigurationObjectToRollBack() {
        try {
            JSONArray resultConfig = new JSONArray();
            JSONObject conf = new JSONObject();
            conf.accumulate("Success", true);
            JSONArray arrData = new JSONArray();

            /*************Alphabet Replacement Rules**********/
            JSONObject mapFunction = new JSONObject();

            // The AlphabetReplace value is a single string holding a comma-separated list of
            // character groups, stored unchanged as configvalue.
            mapFunction.accumulate("configvalue",
                    "\u0391\u03b1\u03ac,\u0392\u03b2,\u0393\u03b3,\u0394\u03b4,\u0395\u03b5\u03ad,\u0396\u03b6,\u0397\u03b7\u03ae,\u0398\u03b8,\u0399\u03b9\u03af,\u039a\u03ba,\u039b\u03bb,\u039c\u03bc,\u039d\u03bd,\u039e\u03be,\u039f\u03bf\u03cc,\u03a0\u03c0,\u03a1\u03c1,\u03a3\u03c3,\u03a4\u03c4,\u03a5\u03c5\u03cd,\u03a6\u03c6,\u03a7\u03c7,\u03a8\u03c8,\u03a9\u03c9\u03ce");

            mapFunction.accumulate("configcode", "AlphabetReplace");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            // The header form definition is a list of query elements, each naming a datamember
            // such as cusid, adridproorismou, sdtid, docreason, doccomment, ERDAT, wrhid, ZWELS or
            // ZTERM. Tokens such as $CUSID$, $WHID$, $TODAY, $SQL$, $SQL2$, $HEADERID$ and
            // $USEDOCREASON$ stay as literal placeholders in the string. jsonFromHeaderItems later
            // picks the doccomment, ERDAT, docreason and ZTERM datamembers out of the filled
            // header list.
            mapFunction.accumulate("configvalue",
                    "<sql> <query category=\"\u03a3\u03c4\u03bf\u03b9\u03c7\u03b5\u03af\u03b1 \u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\" title=\"\u0395\u03c0\u03c9\u03bd\u03c5\u03bc\u03af\u03b1 \u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\" datamember=\"cusid\" titleSize=\"16\" subtitleSize=\"18\" /> <query fieldtype=\"NVARCHAR\" category=\"\u03a3\u03c4\u03bf\u03b9\u03c7\u03b5\u03af\u03b1 \u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\" title=\"\u0394\u03b9\u03b5\u03cd\u03b8\u03c5\u03bd\u03c3\u03b7 \u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\" datamember=\"adridproorismou\" mandatory=\"0\" editable=\"0\" displayvalue=\"$SQL$\" sqlSelect=\"STRAS\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" titleSize=\"16\" subtitleSize=\"18\" /> <query category=\"\u03a3\u03c4\u03bf\u03b9\u03c7\u03b5\u03af\u03b1 \u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\" title=\"\u03a4\u03cd\u03c0\u03bf\u03c2 \u03a0\u03b1\u03c1\u03b1\u03c3\u03c4\u03b1\u03c4\u03b9\u03ba\u03bf\u03cd\" datamember=\"sdtid\"  editable=\"0\" titleSize=\"16\" subtitleSize=\"18\" /> <query fieldtype=\"NVARCHAR\" category=\"\u03a3\u03c4\u03bf\u03b9\u03c7\u03b5\u03af\u03b1 \u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\" title=\"\u03a3\u03c7\u03b5\u03c4\u03b9\u03ba\u03cc \u03a0\u03b1\u03c1\u03b1\u03c3\u03c4\u03b1\u03c4\u03b9\u03ba\u03cc\" datamember=\"docreason\" mandatory=\"$USEDOCREASON$\" editable=\"$USEDOCREASON$\" titleSize=\"16\" subtitleSize=\"18\" /> <query fieldtype=\"NVARCHAR\" category=\"\u03a0\u03b1\u03c1\u03b1\u03b3\u03b3\u03b5\u03bb\u03af\u03b1\" title=\"\u03a3\u03c7\u03cc\u03bb\u03b9\u03bf\" datamember=\"doccomment\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" /> <query storevalue=\"$TODAY\" fieldtype=\"DATE\" category=\"\u03a0\u03b1\u03c1\u03b1\u03b3\u03b3\u03b5\u03bb\u03af\u03b1\" title=\"\u0397\u03bc\u03b5\u03c1\u03bf\u03bc\u03b7\u03bd\u03af\u03b1 \u03c4\u03bf\u03c0\u03bf\u03b8\u03ad\u03c4\u03b7\u03c3\u03b7\u03c2 \u03a0\u03b1\u03c1\u03b1\u03b3\u03b3\u03b5\u03bb\u03af\u03b1\u03c2\" datamember=\"ERDAT\" mandatory=\"1\" editable=\"0\" displayvalue=\"$TODAY\" titleSize=\"16\" subtitleSize=\"18\" /> <query fieldtype=\"NVARCHAR\" storevalue =\"$WHID$\" title=\"\u0391\u03c0\u03bf\u03b8\u03ae\u03ba\u03b7\" datamember=\"wrhid\" category=\"\u03a0\u03bb\u03b7\u03c1\u03bf\u03c6\u03bf\u03c1\u03af\u03b5\u03c2\" editable=\"0\" mandatory=\"1\" displayvalue=\"\u03a6\u039f\u03a1\u03a4\u0397\u0393\u039f - $WHID$\" titleSize=\"16\" subtitleSize=\"18\" /><query storevalue=\"$SQL$\" fieldtype=\"NVARCHAR\" category=\"\u03a0\u03bb\u03b7\u03c1\u03bf\u03c6\u03bf\u03c1\u03af\u03b5\u03c2\" title=\"\u03a4\u03c1\u03cc\u03c0\u03bf\u03c2 \u03a0\u03bb\u03b7\u03c1\u03c9\u03bc\u03ae\u03c2\" datamember=\"ZWELS\" mandatory=\"0\" editable=\"0\" displayvalue=\"$SQL2$\" sqlSelect=\"ZWELS\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"TEXT1\" sqlFrom2=\"payment_method\" sqlWhere2=\"ZLSCH\" sqlValue2=\"$SQL$\" titleSize=\"16\" subtitleSize=\"18\" /> <query storevalue=\"$SQL$\" fieldtype=\"SQL\" category=\"\u03a0\u03bb\u03b7\u03c1\u03bf\u03c6\u03bf\u03c1\u03af\u03b5\u03c2\" title=\"\u038c\u03c1\u03bf\u03b9 \u03a0\u03bb\u03b7\u03c1\u03c9\u03bc\u03ae\u03c2\" datamember=\"ZTERM\" mandatory=\"0\" editable=\"1\" displayvalue=\"$SQL2$\" sqlSelect=\"ZTERM\" sqlFrom=\"#customers#*zvan_header*\" sqlWhere=\"#KUNNR#*HEADERID*\" sqlValue=\"#$CUSID$#*$HEADERID$*\" sqlSelect2=\"TEXT1\" sqlFrom2=\"payment_terms\" sqlWhere2=\"ZTERM\" sqlValue2=\"$SQL$\" titleSize=\"16\" subtitleSize=\"18\" />  </sql>");

            mapFunction.accumulate("configcode", "sqlOffGetEXVanHeaderInfo");

            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // Grid layout entries leave configvalue empty and put the layout in extraconfigvalue.
            // The sales grid makes stiname the visible search column, marked for alphabet
            // replacement, and qtyA the editable FLOAT quantity. Its hidden columns name keys that
            // getProducts copies from its cursor, such as stpgrossprice, codcode, stiid, qtyB,
            // stiratiofrom, stiratioto, uniida, AvailableStock and packagingQty.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout>                                                                                            <header height=\"50\" textsize=\"13\"/>                                                                                                                <row height=\"70\" textsize=\"11\"/>                                                                                                                  <dataentry infocolumn=\"1\" autofetch=\"1\"/>                                              <sql>                                                                                                                                                 <online query=\"SELECT \" />                  <offline query=\"$EXVANSALESXML$\" />                  </sql>                                                                                                                                                <columns>                                                                                                                                             <column position=\"1\" caption=\"\u03a0\u03b5\u03c1\u03b9\u03b3\u03c1\u03b1\u03c6\u03ae\" datamember=\"stiname\" visible=\"1\" useinsearch=\"1\" searchorder=\"1\" replacetoken=\"$STINAME$\"\t    fieldname=\"MAKTX\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" width=\"250\" alphabetreplace=\"1\"/>    \t\t\t\t\t\t\t   <column datamember=\"qtyA\" width=\"60\" position=\"2\" caption=\"\u03a0\u03bf\u03c3.\" visible=\"1\" useinsearch=\"0\" editable=\"1\" type=\"FLOAT\" alignment=\"R\" />    <column datamember=\"uniida\" visible=\"0\" />                                                                                                       <column datamember=\"stpgrossprice\" visible=\"0\" />                                                                                                       <column datamember=\"codcode\" visible=\"0\" />                                                                                                       <column datamember=\"stiid\" visible=\"0\" />                                                                                                         <column datamember=\"qtyB\" visible=\"0\" />                                                                                                    <column datamember=\"stiratiofrom\" visible=\"0\" />                                                                                                  <column datamember=\"stiratioto\" visible=\"0\" />                                                                                                    <column datamember=\"codcode\" visible=\"0\" />                                                                                                       <column datamember=\"AvailableStock\" visible=\"0\" />    <column datamember=\"packagingQty\" visible=\"0\" />    </columns>                                                                                                                                            </AndroidLayout>     ");

            mapFunction.accumulate("configcode", "EXvanSalesXML");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // The returns grid follows the sales grid, but its editable visible column is
            // ExpiredQtyA. Its hidden columns add FreshQtyA, FreshQtyB and ExpiredQtyB, which
            // getProducts also copies from its cursor.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout><header height=\"50\" textsize=\"13\"/>                                                                                                                <row height=\"70\" textsize=\"11\"/> <dataentry infocolumn=\"1\" autofetch=\"1\"/>                                              <sql> <online query=\"select \" /> <offline query=\"$EXVANRETURNSXML$\" /></sql> <columns> <column position=\"1\" caption=\"\u03a0\u03b5\u03c1\u03b9\u03b3\u03c1\u03b1\u03c6\u03ae\" datamember=\"stiname\" visible=\"1\" useinsearch=\"1\" searchorder=\"1\" replacetoken=\"$STINAME$\"\t    fieldname=\"MAKTX\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" width=\"250\" alphabetreplace=\"1\"/>    \t\t\t\t\t\t\t   <column position=\"2\" caption=\"\u039b\u03b7\u03b3\u03bc.\" datamember=\"ExpiredQtyA\" width=\"60\" visible=\"1\" useinsearch=\"0\" editable=\"1\" alignment=\"R\" /> <column datamember=\"uniida\" visible=\"0\" /> <column datamember=\"stpgrossprice\" visible=\"0\" /><column datamember=\"stiid\" visible=\"0\" /> <column datamember=\"stiratiofrom\" visible=\"0\" /><column datamember=\"stiratioto\" visible=\"0\" /> <column datamember=\"qtyB\"  visible=\"0\"  /> <column datamember=\"FreshQtyB\" visible=\"0\" /><column datamember=\"FreshQtyA\" visible=\"0\" /><column datamember=\"ExpiredQtyB\" visible=\"0\" /><column datamember=\"codcode\" visible=\"0\" />    <column datamember=\"qtyA\" visible=\"0\" /><column datamember=\"AvailableStock\" visible=\"0\" />    <column datamember=\"packagingQty\" visible=\"0\" />    </columns> </AndroidLayout>");
            mapFunction.accumulate("configcode", "EXvanReturnsXML");
            arrData.put(mapFunction);


            mapFunction = new JSONObject();
            // Scalar settings carry only configcode and configvalue, stored as strings even when
            // the value is numeric. What each value means is decided by the code that reads the
            // configuration.
            mapFunction.accumulate("configvalue", "2");
            mapFunction.accumulate("configcode", "CHECKITEMEXISTANCE");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            // Detail-row template with $name$ placeholders: $setdescr$, $stiname$, $qty$,
            // $linegrossvalue$, $totaldiscount$, $netvalue$, $vatvalue$, $linevalue$ and $unia$.
            // The HTML font markup inside the text attributes is escaped as &lt; and &gt; so it
            // stays attribute text. This entry has no configvalue key, unlike the other layout
            // entries, which set it to an empty string.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout>\u00a0                                                                           <rows>\u00a0                                                                                    \u00a0\u00a0<row>\u00a0                                                                                   \u00a0\u00a0\u00a0\u00a0<column text=\"&lt;font color='#9f37d0'&gt;$setdescr$&lt;/font&gt; &lt;font color='#ffffff'&gt; $stiname$&lt;/font&gt;\" />\u00a0                                                         \u00a0\u00a0\u00a0\u00a0<column text=\"$qty$\"/>\u00a0 \t\t\t\t\t\t\t\t\t\t\u00a0\u00a0</row>\u00a0                                                                                  \u00a0\u00a0<row>\u00a0                                                                                   \u00a0\u00a0\u00a0\u00a0<column text=\"&lt;font color='#AAAAAA'&gt;$linegrossvalue$\u20ac-$totaldiscount$\u20ac=$netvalue$\u20ac &lt;br&gt;$netvalue$\u20ac+$vatvalue$\u20ac=$linevalue$\u20ac &lt;/font&gt;\" />\u00a0      \u00a0\u00a0\u00a0\u00a0<column text=\"$unia$\"/>\u00a0 \t\t\t\t\t\t\t\t\t\t\u00a0\u00a0</row>\u00a0                                                                                  </rows>\u00a0                                                                                   <layout type=\"2\" width=\"80\"/>\u00a0                                                        </AndroidLayout>                                                                           ");
            mapFunction.accumulate("configcode", "XVanDetailsXML");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // Summary-line template filled from $netvalue$, $vatvalue$, $sumvalue$ and $sumqty$.
            // It uses the same escaped HTML inside a single details element.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout>             <details text=\"&lt;font color='#00AADD'&gt;&lt;b&gt;\u03a3\u03cd\u03bd\u03bf\u03bb\u03b1:&lt;/b&gt;&lt;/font&gt; &lt;b&gt;\u039a\u03b1\u03b8\u03b1\u03c1\u03ae \u0391\u03be\u03af\u03b1&lt;/b&gt;=$netvalue$\u20ac  &lt;b&gt;\u03a6\u03a0\u0391&lt;/b&gt;=$vatvalue$\u20ac &lt;b&gt;\u03a3\u03c5\u03bd. \u0391\u03be\u03af\u03b1&lt;/b&gt;=$sumvalue$\u20ac &lt;br/&gt;&lt;b&gt;\u03a3\u03c5\u03bd. \u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1&lt;/b&gt;=$sumqty$\" /></AndroidLayout>      ");
            mapFunction.accumulate("configcode", "XVanHeaderXML");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // Edit-form definition whose position attributes order the fields. Several datamembers
            // match keys that initDetailForm copies from its cursor: stdqtya, stdqtyb,
            // ssdunitprice, ssdnetvalue, ssdvatvalue, ssditemdiscpcnt and ssdpricelistdiscpcnt.
            // Only stdqtya carries editable="1".
            mapFunction.accumulate("extraconfigvalue",
                    "<sql>                                                              <query title=\"\u0388\u03ba\u03c0\u03c4\u03c9\u03c3\u03b7 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\" datamember=\"ssditemdiscpcnt\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\" position=\"17\" editable=\"0\"/>                <query title=\"\" datamember=\"ssdpricelistdiscpcnt\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\" position=\"18\"/>           <query title=\"\" datamember=\"ssdpaymentdiscpcnt\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\" position=\"19\"/>             <query datamember=\"stiid\" position=\"1\" category=\"\u03a0\u03bb\u03b7\u03c1\u03bf\u03c6\u03bf\u03c1\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\"/>            <query datamember=\"stdqtya\" title=\"\u03a3\u03c5\u03bd. \u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1 (\u03a4\u039c)\" position=\"4\" category=\"\u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\" editable=\"1\"/>            <query datamember=\"stdqtyb\" title=\"\u03a3\u03c5\u03bd. \u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1 (\u039a\u0392)\" position=\"5\" category=\"\u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\" editable=\"0\"/>            <query datamember=\"ssdsumvalue\" position=\"12\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\"/>            <query title=\"\" datamember=\"ssdtraderdiscpcnt\" position=\"13\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\"/>            <query datamember=\"ssdgrossvalue\" position=\"14\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\"/>            <query datamember=\"ssdnetvalue\" position=\"15\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\"/>            <query datamember=\"ssdvatvalue\" position=\"16\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\"/>            <query datamember=\"ssdunitprice\" position=\"11\" category=\"\u0391\u03be\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03bf\u03c2\"/>            </sql>                                                             ");
            mapFunction.accumulate("configcode", "sqlOffGetXVanDetailEditInfo");
            arrData.put(mapFunction);


            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("configcode", "SIEBENKEYBOARD");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "2");
            mapFunction.accumulate("configcode", "DAYSFORDELIVERY");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("configcode", "CATALOGUESTYLE");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("configcode", "SETS_AS_ONE");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // Loading grid whose visible columns stiname, LoadQty and uni and hidden columns
            // wrhid, LoadLine and stiid are exactly the keys getProductsByLoadCode writes, so the
            // two must change together.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout>                                                                                            <header height=\"30\" textsize=\"9\"/>                                                                                                                <row height=\"27\" textsize=\"8\"/> <sql>                                                                                                                                                 <online query=\"SELECT \" />                  <offline query=\"SELECT \" />                  </sql>                                                                                                                                                <columns>                                                                                                                                             <column position=\"1\" caption=\"\u03a0\u03b5\u03c1\u03b9\u03b3\u03c1\u03b1\u03c6\u03ae\" datamember=\"stiname\" visible=\"1\" width=\"220\" /> <column position=\"2\" caption=\"\u03a0\u03bf\u03c3. \u03a6\u03cc\u03c1\u03c4.\" datamember=\"LoadQty\" visible=\"1\" width=\"70\" alignment=\"C\" /> <column position=\"3\" caption=\"MM\" datamember=\"uni\" visible=\"1\" width=\"40\" alignment=\"C\" /> <column datamember=\"wrhid\" visible=\"0\" />                                                                                                       <column datamember=\"LoadLine\" visible=\"0\" />                                                                                                       <column datamember=\"stiid\" visible=\"0\" />                                                                                                       </columns>                                                                                                                                            </AndroidLayout>     ");
            mapFunction.accumulate("configcode", "EXVanLoadingXML");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "2");
            mapFunction.accumulate("configcode", "SPECIALDISCOUNTS");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("configcode", "UNIONINEXTENDEDDISCOUNTS");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("configcode", "EXVAN_ALLOWRELOAD");
            arrData.put(mapFunction);


            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // Invoice list grid whose datamembers mostly match the keys getXVanInvoices writes.
            // That includes the fixed keys it adds to each row itself: dockatahorisidate,
            // sdtupdqty, adrstreet, leename and allowdelete.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout> <header height=\"35\" textsize=\"10\"/>                  <row height=\"30\" textsize=\"10\"/> <sql> <online query=\"SELECT \"/><offline query=\" SELECT \" /></sql> <columns><column position=\"1\" caption=\"\u0397\u03bc\u03b5\u03c1\u03bf\u03bc\u03b7\u03bd\u03af\u03b1\" datamember=\"docekdosidate\" visible=\"1\" width=\"100\" alignment=\"C\" /> <column position=\"2\" caption=\"\u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\u03c2\" datamember=\"cusname\" width=\"220\" visible=\"1\" alignment=\"C\" /> <column position=\"3\" caption=\"\u039a\u03c9\u03b4. \u03a0\u03b5\u03bb.\" datamember=\"cuscode\" width=\"100\" visible=\"1\" alignment=\"C\"/> <column position=\"4\" caption=\"\u039a\u03c9\u03b4. \u03a0\u03b1\u03c1\u03b1\u03c3\u03c4.\" datamember=\"sdtcode\" width=\"100\" visible=\"1\" alignment=\"C\" /><column position=\"5\" caption=\"\u03a3\u03b5\u03b9\u03c1\u03ac\" datamember=\"series\" width=\"80\" visible=\"1\" alignment=\"C\" /><column position=\"6\" caption=\"\u039c\u03b5\u03b9\u03ba\u03c4\u03ae \u0391\u03be\u03af\u03b1\" datamember=\"tdogrossvalue\" width=\"100\" visible=\"1\" alignment=\"C\" /> <column position=\"7\" caption=\"\u039a\u03b1\u03b8\u03b1\u03c1\u03ae \u0391\u03be\u03af\u03b1\" datamember=\"tdonetstock\" width=\"100\" visible=\"1\" alignment=\"C\" /><column position=\"8\" caption=\"\u03a6.\u03a0.\u0391.\" datamember=\"tdovatstock\" width=\"80\" visible=\"1\" alignment=\"C\"/> <column position=\"9\" caption=\"\u03a4\u03b5\u03bb\u03b9\u03ba\u03ae \u0391\u03be\u03af\u03b1\" datamember=\"tdosumvalue\" width=\"100\" visible=\"1\" alignment=\"C\" /><column position=\"10\" caption=\"\u03a4\u03b5\u03bc.\" datamember=\"tdoqtya\" width=\"60\" visible=\"1\" alignment=\"C\" /> <column position=\"12\" caption=\"\u039a\u03b1\u03c4\u03ac\u03c3\u03c4\u03b1\u03c3\u03b7\" datamember=\"status\" width=\"130\" visible=\"1\" alignment=\"C\" /><column position=\"13\" caption=\"\u0391\u03ba\u03c5\u03c1\u03ce\u03bd\u03b5\u03b9\" datamember=\"annulledDoc\" width=\"100\" visible=\"1\" alignment=\"C\" /><column datamember=\"allowdelete\" visible=\"0\"/><column datamember=\"dockatahorisidate\" visible=\"0\"/><column datamember=\"sdtupdqty\" visible=\"0\"/><column datamember=\"invmasterid\" visible=\"0\"/><column datamember=\"adrstreet\" visible=\"0\"/><column datamember=\"leename\" visible=\"0\"/><column datamember=\"docidakirotiko\" visible=\"0\"/><column datamember=\"docidakiromeno\" visible=\"0\"/><column datamember=\"cancelallowprint\" visible=\"0\"/><column datamember=\"isprinted\" visible=\"0\"/><column datamember=\"sdtid\" visible=\"0\"/><column datamember=\"cusid\" visible=\"0\"/><column datamember=\"visitid\" visible=\"0\"/><column datamember=\"tdoqtyb\" visible=\"0\"/><column datamember=\"replid\" visible=\"0\"/></columns> </AndroidLayout>");

            mapFunction.accumulate("configcode", "EXVanViewInvoicesXML");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // Same layout string as the previous entry, stored under a separate code, so the
            // customer-filtered list has its own configuration entry.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout><header height=\"35\" textsize=\"10\"/>                  <row height=\"30\" textsize=\"10\"/> <sql> <online query=\"SELECT \"/><offline query=\" SELECT \" /></sql> <columns><column position=\"1\" caption=\"\u0397\u03bc\u03b5\u03c1\u03bf\u03bc\u03b7\u03bd\u03af\u03b1\" datamember=\"docekdosidate\" visible=\"1\" width=\"100\" alignment=\"C\" /> <column position=\"2\" caption=\"\u03a0\u03b5\u03bb\u03ac\u03c4\u03b7\u03c2\" datamember=\"cusname\" width=\"220\" visible=\"1\" alignment=\"C\" /> <column position=\"3\" caption=\"\u039a\u03c9\u03b4. \u03a0\u03b5\u03bb.\" datamember=\"cuscode\" width=\"100\" visible=\"1\" alignment=\"C\"/> <column position=\"4\" caption=\"\u039a\u03c9\u03b4. \u03a0\u03b1\u03c1\u03b1\u03c3\u03c4.\" datamember=\"sdtcode\" width=\"100\" visible=\"1\" alignment=\"C\" /><column position=\"5\" caption=\"\u03a3\u03b5\u03b9\u03c1\u03ac\" datamember=\"series\" width=\"80\" visible=\"1\" alignment=\"C\" /><column position=\"6\" caption=\"\u039c\u03b5\u03b9\u03ba\u03c4\u03ae \u0391\u03be\u03af\u03b1\" datamember=\"tdogrossvalue\" width=\"100\" visible=\"1\" alignment=\"C\" /> <column position=\"7\" caption=\"\u039a\u03b1\u03b8\u03b1\u03c1\u03ae \u0391\u03be\u03af\u03b1\" datamember=\"tdonetstock\" width=\"100\" visible=\"1\" alignment=\"C\" /><column position=\"8\" caption=\"\u03a6.\u03a0.\u0391.\" datamember=\"tdovatstock\" width=\"80\" visible=\"1\" alignment=\"C\"/> <column position=\"9\" caption=\"\u03a4\u03b5\u03bb\u03b9\u03ba\u03ae \u0391\u03be\u03af\u03b1\" datamember=\"tdosumvalue\" width=\"100\" visible=\"1\" alignment=\"C\" /><column position=\"10\" caption=\"\u03a4\u03b5\u03bc.\" datamember=\"tdoqtya\" width=\"60\" visible=\"1\" alignment=\"C\" /> <column position=\"12\" caption=\"\u039a\u03b1\u03c4\u03ac\u03c3\u03c4\u03b1\u03c3\u03b7\" datamember=\"status\" width=\"130\" visible=\"1\" alignment=\"C\" /><column position=\"13\" caption=\"\u0391\u03ba\u03c5\u03c1\u03ce\u03bd\u03b5\u03b9\" datamember=\"annulledDoc\" width=\"100\" visible=\"1\" alignment=\"C\" /><column datamember=\"allowdelete\" visible=\"0\"/><column datamember=\"dockatahorisidate\" visible=\"0\"/><column datamember=\"sdtupdqty\" visible=\"0\"/><column datamember=\"invmasterid\" visible=\"0\"/><column datamember=\"adrstreet\" visible=\"0\"/><column datamember=\"leename\" visible=\"0\"/><column datamember=\"docidakirotiko\" visible=\"0\"/><column datamember=\"docidakiromeno\" visible=\"0\"/><column datamember=\"cancelallowprint\" visible=\"0\"/><column datamember=\"isprinted\" visible=\"0\"/><column datamember=\"sdtid\" visible=\"0\"/><column datamember=\"cusid\" visible=\"0\"/><column datamember=\"visitid\" visible=\"0\"/><column datamember=\"tdoqtyb\" visible=\"0\"/><column datamember=\"replid\" visible=\"0\"/></columns> </AndroidLayout>");

            mapFunction.accumulate("configcode", "EXVanViewInvoicesXMLByCusId");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            // ROUND_QTY is appended here with "0" and again further down with "1". Both entries go
            // into Data, and which one applies depends on how the reader treats repeated codes.
            mapFunction.accumulate("configvalue", "0");
            mapFunction.accumulate("extraconfigvalue", "");


            mapFunction.accumulate("configcode", "ROUND_QTY");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "");
            // Balance grid over the keys getXVanBalanceDetails writes, including remainedqtyb, the
            // "qa + qb" text that method derives from remainedqty and the two ratio columns.
            mapFunction.accumulate("extraconfigvalue",
                    "<AndroidLayout><header height=\"35\" textsize=\"10\"/>                  <row height=\"30\" textsize=\"10\"/> <sql> <online query=\"SELECT \"/><offline query=\" SELECT \" /></sql> <columns><column position=\"1\" caption=\"\u03a0\u03c1\u03bf\u03ca\u03bf\u03bd\" datamember=\"productname\" visible=\"1\" width=\"220\" alignment=\"L\" /> <column position=\"2\" caption=\"\u039a\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2\" datamember=\"productcode\" width=\"80\" visible=\"1\" alignment=\"C\" /> <column position=\"4\" caption=\"\u03a6\u03cc\u03c1\u03c4\u03c9\u03c3\u03b7\" datamember=\"loadqty\" width=\"80\" visible=\"1\" alignment=\"C\"/> <column position=\"5\" caption=\"\u03a0\u03c9\u03bb\u03ae\u03c3\u03b5\u03b9\u03c2\" datamember=\"salesqty\" width=\"80\" visible=\"1\" alignment=\"C\" /><column position=\"6\" caption=\"\u039a\u03b1\u03bd\u03bf\u03bd\u03b9\u03ba\u03ac\" datamember=\"freshqty\" width=\"80\" visible=\"1\" alignment=\"C\" /><column position=\"7\" caption=\"\u039b\u03b7\u03b3\u03bc\u03ad\u03bd\u03b1\" datamember=\"expiredqty\" width=\"80\" visible=\"1\" alignment=\"C\" /> <column position=\"3\" caption=\"\u0394\u03b9\u03b1\u03b8. TM\" datamember=\"remainedqty\" width=\"80\" visible=\"1\" alignment=\"C\"/> <column position=\"8\" caption=\"\u0394\u03b9\u03b1\u03b8. KB\" datamember=\"remainedqtyb\" width=\"80\" visible=\"1\" alignment=\"C\"/> <column position=\"9\" caption=\"CATEG\" datamember=\"categ\" width=\"80\" visible=\"1\" alignment=\"C\"/> </columns> </AndroidLayout>");

            mapFunction.accumulate("configcode", "EXVanBalanceXML");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("extraconfigvalue", "");
            mapFunction.accumulate("configcode", "SET_DOCNUM_ON_PRINT");
            arrData.put(mapFunction);

            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("extraconfigvalue", "");
            mapFunction.accumulate("configcode", "ROUND_QTY");
            arrData.put(mapFunction);


            mapFunction = new JSONObject();
            mapFunction.accumulate("configvalue", "1");
            mapFunction.accumulate("extraconfigvalue", "");
            mapFunction.accumulate("configcode", "CALCVATSUM");
            arrData.put(mapFunction);


            // Data is attached only after every entry is appended, and resultConfig is the
            // one-element array that callers read at index 0.
            conf.accumulate("Data", arrData);
            resultConfig.put(conf);
            return resultConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray getDefaultConfigurationObject() {
        // Calls the provider's getConfiguration function and copies configcode, configvalue and
        // extraconfigvalue from each row; jsonObjAccColumn leaves out any column the cursor lacks.
        // A null or empty cursor, or any exception, logs the fallback and returns
        // getConfigurationObjectToRollBack(). The provider's rows therefore replace the built-in
        // set as a whole and are never merged with it.
        JSONArray result = new JSONArray();
        try {
            // The operation is chosen by the function query parameter of the URI. Each method in
            // this class fills different query() slots with its inputs, so the slot a value
            // travels in is part of the contract with that function.
            Uri uri = Uri.parse("content://gr.mivilin.provider" +
                    ".MBOContentProvider?function=getConfiguration");

            Cursor cursor = context.getContentResolver().query(uri, null, null,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {

                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                // moveToFirst followed by a loop until isAfterLast visits each row once. The count
                // was already checked as non-zero, so the first row exists.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    JSONObject mapFunction = new JSONObject();

                    jsonObjAccColumn(mapFunction, cursor, "configcode");

                    jsonObjAccColumn(mapFunction, cursor, "configvalue");

                    jsonObjAccColumn(mapFunction, cursor, "extraconfigvalue");

                    arrData.put(mapFunction);

                    cursor.moveToNext();
                }
                cursor.close();
                conf.accumulate("Data", arrData);
                result.put(conf);
                return result;
            } else {
                if (cursor != null)
                    cursor.close();

                Log.e("gr.mivilin.merchandize.shared",
                        "Rollback to BuiltIn Configuration Parameters");

                return getConfigurationObjectToRollBack();
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("gr.mivilin.merchandize.shared", "Rollback to BuiltIn Configuration Parameters");

            return getConfigurationObjectToRollBack();

        }
    }

    public JSONArray getSLMDetails(String DeviceID) {
        JSONArray result = new JSONArray();
        try {
            // The device ID travels in the projection array, the only query slot this method
            // fills.
            String[] args = new String[]{DeviceID};

            Uri uri = Uri.parse("content://gr.mivilin.provider" +
                    ".MBOContentProvider?function=getSLMDetails");

            Cursor cursor = context.getContentResolver().query(uri, args, null,
                    null, null);

            // Only the first row becomes the single Data object, and further rows are ignored. A
            // null or empty cursor, or any exception, gives null rather than an empty envelope.
            if (cursor != null && cursor.getCount() != 0) {

                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                cursor.moveToFirst();

                JSONObject mapFunction = new JSONObject();
                jsonObjAccColumn(mapFunction, cursor, "slmtype");
                jsonObjAccColumn(mapFunction, cursor, "slmname");
                jsonObjAccColumn(mapFunction, cursor, "plates");
                jsonObjAccColumn(mapFunction, cursor, "slmid");
                jsonObjAccColumn(mapFunction, cursor, "vehicleID");
                jsonObjAccColumn(mapFunction, cursor, "slmcode");
                jsonObjAccColumn(mapFunction, cursor, "defaultSDTID");
                jsonObjAccColumn(mapFunction, cursor, "wrhid");


                arrData.put(mapFunction);

                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getSDTDetails(int sdtid) {
        JSONArray result = new JSONArray();
        try {
            // The current warehouse comes from XVanApp, padded to ten digits, and goes in the
            // sortOrder slot, so the session warehouse must be set before this call. The sdtid
            // goes in the selection padded to two digits, so 3 becomes "03".
            String WHID = leadingZerosIntToString(
                    (((XVanApp) (context.getApplicationContext())).getCurrentWRHID()), 10);

            String sdtidstr = leadingZerosIntToString(sdtid, 2);

            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getSDTDetails");

            Cursor cursor = context.getContentResolver().query(uri, null, sdtidstr,
                    null, WHID);

            // One row is read into up to fifteen keys, from sdtid to errorMsg. A missing row, a
            // missing provider and an exception all give null, and the caller cannot tell them
            // apart.
            if (cursor != null && cursor.getCount() != 0) {

                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                cursor.moveToFirst();

                JSONObject mapFunction = new JSONObject();
                jsonObjAccColumn(mapFunction, cursor, "sdtid");
                jsonObjAccColumn(mapFunction, cursor, "sdtdescription");
                jsonObjAccColumn(mapFunction, cursor, "dosid");
                jsonObjAccColumn(mapFunction, cursor, "sdtcode");
                jsonObjAccColumn(mapFunction, cursor, "allowdelete");
                jsonObjAccColumn(mapFunction, cursor, "allowprint");
                jsonObjAccColumn(mapFunction, cursor, "sdtupdqty");
                jsonObjAccColumn(mapFunction, cursor, "printoutid");
                jsonObjAccColumn(mapFunction, cursor, "debitprintout");
                jsonObjAccColumn(mapFunction, cursor, "Copies");
                jsonObjAccColumn(mapFunction, cursor, "allowset");
                jsonObjAccColumn(mapFunction, cursor, "productsxml");
                jsonObjAccColumn(mapFunction, cursor, "status");
                jsonObjAccColumn(mapFunction, cursor, "usedocreason");
                jsonObjAccColumn(mapFunction, cursor, "errorMsg");


                arrData.put(mapFunction);

                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();


                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }


    public JSONArray getCusDetails(String cusid) {
        JSONArray result = new JSONArray();
        try {
            // The customer ID travels in the projection array. Only the first row is mapped, into
            // up to thirteen customer, pricing and address keys.
            String[] args = new String[]{cusid};

            Uri uri = Uri.parse("content://gr.mivilin.provider" +
                    ".MBOContentProvider?function=getXVanCusDetails");

            Cursor cursor = context.getContentResolver().query(uri, args, null,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {

                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                cursor.moveToFirst();

                JSONObject mapFunction = new JSONObject();
                jsonObjAccColumn(mapFunction, cursor, "cpmdiscountpcnt");
                jsonObjAccColumn(mapFunction, cursor, "cuspricebase");
                jsonObjAccColumn(mapFunction, cursor, "pstid");
                jsonObjAccColumn(mapFunction, cursor, "adriddest");
                jsonObjAccColumn(mapFunction, cursor, "cusdiscount");
                jsonObjAccColumn(mapFunction, cursor, "leename");
                jsonObjAccColumn(mapFunction, cursor, "cusvatstatus");
                jsonObjAccColumn(mapFunction, cursor, "cpmtitle");
                jsonObjAccColumn(mapFunction, cursor, "cpmcode");
                jsonObjAccColumn(mapFunction, cursor, "cpmid");
                jsonObjAccColumn(mapFunction, cursor, "cusid");
                jsonObjAccColumn(mapFunction, cursor, "adridmain");
                jsonObjAccColumn(mapFunction, cursor, "wrhid");


                arrData.put(mapFunction);

                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();


                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Queries nothing: it always returns a successful envelope with one row whose MediaID is "0".
     * The catch can only return the partly built array.
     */
    public JSONArray selectfromTblMedia() {
        JSONArray result = new JSONArray();
        try {
            JSONObject conf = new JSONObject();
            conf.accumulate("Success", true);

            JSONArray arrData = new JSONArray();
            JSONObject mapFunction = new JSONObject();
            mapFunction.accumulate("MediaID", "0");

            arrData.put(mapFunction);
            conf.accumulate("Data", arrData);
            result.put(conf);
            return result;
        } catch (Exception e) {
            e.printStackTrace();


            return result;
        }
    }

    public JSONArray getProducts(int codspe, int atgid, int wrhid, String scode, String[] catalogueSearchCrit) {
        JSONArray result;
        try {

            // The projection carries four search values in a fixed order: codspe and atgid padded
            // to 2 digits, wrhid padded to 10, then scode as given. For example codspe 5, atgid 12
            // and wrhid 301 become "05", "12" and "0000000301". Catalogue criteria from
            // createSearchCriteriaForCatalogue go in selectionArgs.
            String[] searchArgs = new String[]{
                    leadingZerosIntToString(codspe, 2), leadingZerosIntToString(atgid, 2),
                    leadingZerosIntToString(wrhid, 10)
                    , scode
            };

            Uri mapUri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getProducts");

            Cursor cursor = context.getContentResolver().query(mapUri, searchArgs, null, catalogueSearchCrit, null);

            // A null cursor yields an empty JSONArray with no envelope. A non-null but empty
            // cursor yields Success true with an empty Data array, because moveToFirst on zero
            // rows leaves isAfterLast true and the loop never runs. Callers therefore see three
            // shapes: empty array, envelope, or null after an exception.
            if (cursor == null) {
                return result = new JSONArray();
            }

            Log.d("Products test size", String.valueOf(cursor.getCount()));

            JSONObject arrayObj = new JSONObject();
            arrayObj.accumulate("Success", true);

            JSONArray arrData = new JSONArray();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                JSONObject mapFunction = new JSONObject();

                jsonObjAccColumn(mapFunction, cursor, "stpgrossprice");
                jsonObjAccColumn(mapFunction, cursor, "codcode");
                jsonObjAccColumn(mapFunction, cursor, "stiname");
                jsonObjAccColumn(mapFunction, cursor, "stiratiofrom");
                jsonObjAccColumn(mapFunction, cursor, "qtyB");
                jsonObjAccColumn(mapFunction, cursor, "stiratioto");
                jsonObjAccColumn(mapFunction, cursor, "qtyA");
                jsonObjAccColumn(mapFunction, cursor, "stiid");

                jsonObjAccColumn(mapFunction, cursor, "uniida");
                jsonObjAccColumn(mapFunction, cursor, "FreshQtyA");
                jsonObjAccColumn(mapFunction, cursor, "FreshQtyB");
                jsonObjAccColumn(mapFunction, cursor, "ExpiredQtyA");
                jsonObjAccColumn(mapFunction, cursor, "ExpiredQtyB");
                jsonObjAccColumn(mapFunction, cursor, "AvailableStock");
                jsonObjAccColumn(mapFunction, cursor, "packagingQty");
                arrData.put(mapFunction);

                cursor.moveToNext();

            }
            arrayObj.accumulate("Data", arrData);

            result = new JSONArray();
            result.put(arrayObj);
            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    public JSONArray getProductinDetails(ArrayList<String> cols, int SDTid, int WHID, String shortname) {
        JSONArray result = new JSONArray();
        try {

            // The caller's column list becomes the projection, but the keys copied below are
            // fixed. A requested column outside this list never reaches the JSON, and a listed key
            // the cursor lacks is skipped. selectionArgs carries SDTid padded to 2, WHID padded to
            // 10, then shortname.
            String[] cols1 = cols.toArray(new String[cols.size()]);
            String[] args = new String[]{leadingZerosIntToString(SDTid, 2),
                    leadingZerosIntToString(WHID, 10), shortname};

            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getProductinDetails");

            Cursor cursor = context.getContentResolver().query(uri, cols1, null,
                    args, null);

            if (cursor != null && cursor.getCount() != 0) {

                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    JSONObject mapFunction = new JSONObject();

                    jsonObjAccColumn(mapFunction, cursor, "price");
                    jsonObjAccColumn(mapFunction, cursor, "codcode");
                    jsonObjAccColumn(mapFunction, cursor, "stiname");
                    jsonObjAccColumn(mapFunction, cursor, "stiratiofrom");
                    jsonObjAccColumn(mapFunction, cursor, "vatid");
                    jsonObjAccColumn(mapFunction, cursor, "stiratioto");
                    jsonObjAccColumn(mapFunction, cursor, "vatpcnt");
                    jsonObjAccColumn(mapFunction, cursor, "stiid");
                    jsonObjAccColumn(mapFunction, cursor, "uniida");
                    jsonObjAccColumn(mapFunction, cursor, "AvailableStock");
                    jsonObjAccColumn(mapFunction, cursor, "SalesQty");
                    jsonObjAccColumn(mapFunction, cursor, "ReturnQty");
                    jsonObjAccColumn(mapFunction, cursor, "FreshQty");
                    jsonObjAccColumn(mapFunction, cursor, "ExpiredQty");
                    jsonObjAccColumn(mapFunction, cursor, "VehicleStockID");
                    jsonObjAccColumn(mapFunction, cursor, "LoadQty");
                    jsonObjAccColumn(mapFunction, cursor, "DiscGroupID");
                    jsonObjAccColumn(mapFunction, cursor, "packagingqty");

                    arrData.put(mapFunction);
                    cursor.moveToNext();
                }

                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();


                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Gives callers the same envelope a successful query would, with zero rows, so code that reads
     * the Data array of element 0 gets an empty list instead of null.
     */
    public JSONArray createEmptyResult() {
        JSONArray results = new JSONArray();
        try {

            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("Success", true);
            resultJSONObject.accumulate("Data", new JSONArray());
            results.put(resultJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return results;
    }

    /**
     * Returns a successful envelope with exactly one row whose adrid is "1", without querying
     * anything.
     */
    public JSONArray createEmptyAddress() {
        JSONArray results = new JSONArray();
        try {


            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("Success", true);
            JSONArray Data = new JSONArray();
            JSONObject dataObj = new JSONObject();

            dataObj.accumulate("adrid", "1");


            Data.put(dataObj);
            resultJSONObject.accumulate("Data", Data);
            results.put(resultJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return results;
    }

    public JSONArray getHeaderListItemsFromSQL(String SQL) {
        JSONArray result = new JSONArray();
        try {
            // The SQL text goes in the selection slot for the provider to run. Each row becomes a
            // header-field description: position, storevalue, fieldtype, SQL, category, title,
            // datamember, mandatory, length, editable, displayvalue, titleSize and subtitleSize.
            // An empty cursor, a null cursor and an exception all reach the final return null.
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getHeaderListItemsFromSQL");
            Cursor cursor = context.getContentResolver().query(uri, null, SQL, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    JSONObject mapFunction = new JSONObject();

                    jsonObjAccColumn(mapFunction, cursor, "position");
                    jsonObjAccColumn(mapFunction, cursor, "storevalue");
                    jsonObjAccColumn(mapFunction, cursor, "fieldtype");
                    jsonObjAccColumn(mapFunction, cursor, "SQL");
                    jsonObjAccColumn(mapFunction, cursor, "category");
                    jsonObjAccColumn(mapFunction, cursor, "title");
                    jsonObjAccColumn(mapFunction, cursor, "datamember");
                    jsonObjAccColumn(mapFunction, cursor, "mandatory");
                    jsonObjAccColumn(mapFunction, cursor, "length");
                    jsonObjAccColumn(mapFunction, cursor, "editable");
                    jsonObjAccColumn(mapFunction, cursor, "displayvalue");
                    jsonObjAccColumn(mapFunction, cursor, "titleSize");
                    jsonObjAccColumn(mapFunction, cursor, "subtitleSize");

                    arrData.put(mapFunction);
                    cursor.moveToNext();
                }
                cursor.close();
                conf.accumulate("Data", arrData);
                result.put(conf);

                return result;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONArray headerParseSQLItem(String SQL) {
        // Delegates with a null sort order.
        return headerParseSQLItem(SQL, null);
    }

    public JSONArray headerParseSQLItem(String SQL, String sortOrder) {
        JSONArray jsonString = new JSONArray();
        try {
            Uri uri = Uri
                    .parse("content://gr.mivilin.provider.MBOContentProvider?function=headerParseSQLItem");
            // Each row yields storevalue, displayvalue and datamember, and sortOrder is passed to
            // the provider unchanged. No rows or any exception gives null.
            Cursor cursor = context.getContentResolver().query(uri, null,
                    SQL, null, sortOrder);
            if (cursor != null && cursor.getCount() != 0) {
                JSONObject obj = new JSONObject();
                obj.accumulate("Success", true);
                JSONArray arrData = new JSONArray();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    JSONObject jObj = new JSONObject();
                    jsonObjAccColumn(jObj, cursor, "storevalue");
                    jsonObjAccColumn(jObj, cursor, "displayvalue");
                    jsonObjAccColumn(jObj, cursor, "datamember");
                    arrData.put(jObj);
                    cursor.moveToNext();
                }
                obj.accumulate("Data", arrData);
                jsonString.put(obj);
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jsonString;
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    //                                  PRIVATE METHODS                                  //
    ///////////////////////////////////////////////////////////////////////////////////////


    private void jsonObjAccColumn(JSONObject obj, Cursor cursor, String column) {
        // Copies one cursor column as a string into obj under the same name, and does nothing when
        // the cursor has no such column. This is what lets each mapper in this class list more
        // keys than a given provider function returns. A JSONException is printed and swallowed so
        // one bad value does not abort the row. Other runtime exceptions, such as reading a cursor
        // that is not on a row, go up to the caller's catch.
        try {
            if (cursor.getColumnIndex(column) != -1) {
                obj.accumulate(column, cursor.getString(
                        cursor.getColumnIndex(column)));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other mappers, this reads uniid, uniname and unishortname directly. A missing
     * column makes getColumnIndex return -1 and getString throw, and the catch then turns the
     * whole result into null.
     */
    public JSONArray getUniFields() {

        JSONArray results = new JSONArray();
        try {
            {
                Uri mapUri = Uri
                        .parse("content://gr.mivilin.provider.MBOContentProvider?function=getUniFields");

                Cursor mapCursor = context.getContentResolver().query(mapUri, null, null, null,
                        null);
                if (mapCursor != null && mapCursor.getCount() != 0) {

                    JSONObject arrayObj = new JSONObject();
                    arrayObj.accumulate("Success", true);
                    JSONArray arrData = new JSONArray();
                    mapCursor.moveToFirst();
                    while (!mapCursor.isAfterLast()) {
                        JSONObject arrD = new JSONObject();
                        arrD.accumulate("uniid",
                                mapCursor.getString(mapCursor.getColumnIndex("uniid")));
                        arrD.accumulate("uniname",
                                mapCursor.getString(mapCursor.getColumnIndex("uniname")));
                        arrD.accumulate("unishortname",
                                mapCursor.getString(mapCursor.getColumnIndex("unishortname")));
                        arrData.put(arrD);
                        mapCursor.moveToNext();
                    }

                    arrayObj.accumulate("Data", arrData);
                    results.put(arrayObj);
                    mapCursor.close();
                    return results;
                } else {
                    if (mapCursor != null)
                        mapCursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * this Method allows this class to create the array of Json that contains searchCriteria.
     * If the search Attrs are null then return a null value
     *
     * @param attrs the searchCriteria for the Catalogue Screen
     * @param replacements alphabet replacement rules applied to the user input, may be null
     * @return String[] array containing the searchCriteria for Catalogue
     */
    public String[] createSearchCriteriaForCatalogue(ArrayList<GridColumnAttributes> attrs, String[] replacements) {

        if (attrs == null) {
            return null;
        }
        try {
            // The first pass keeps only columns that carry search attributes, so output index i is
            // the i-th searchable column, not the grid position. Columns [name with search, qty
            // without, code with search] give two entries, for name and code.
            int attrsLenth = attrs.size();
            ArrayList<GridSearchAttributes> attriToGet = new ArrayList<>();
            String[] searchCriteria;
            for (int i = 0; i < attrsLenth; i++) {

                GridSearchAttributes searchAttr = attrs.get(i).getSearchAttrs();
                if (searchAttr != null) {
                    attriToGet.add(searchAttr);
                }
            }
            //now i have created an List with searchAttrs
            searchCriteria = new String[attriToGet.size()];
            for (int i = 0; i < attriToGet.size(); i++) {

                GridSearchAttributes searchAttribute = attriToGet.get(i);
                String includeFildName = "0";
                if (searchAttribute.getIncludeFieldName()) {
                    includeFildName = "1";
                }
                String SQL = searchAttribute.getFieldName();
                String Fieldtype = "";

                // Field type codes map to the type names used in the layout markup: 3 to FLOAT, 2
                // to INT, 1 to NVARCHAR and 5 to SQL. Any other code leaves fieldtype as an empty
                // string.
                if (searchAttribute.getFieldType() == 3) {

                    Fieldtype = "FLOAT";

                } else if (searchAttribute.getFieldType() == 2) {
                    Fieldtype = "INT";

                } else if (searchAttribute.getFieldType() == 1) {
                    // string fields are sent as NVARCHAR
                    Fieldtype = "NVARCHAR";

                } else if (searchAttribute.getFieldType() == 5) {
                    Fieldtype = "SQL";
                }
                String storeVal = searchAttribute.getUserInputFieldValue();
                JSONObject searchCt = new JSONObject();
                searchCt.accumulate("includefieldname", includeFildName);
                searchCt.accumulate("fieldname", SQL);
                searchCt.accumulate("fieldtype", Fieldtype);

                // A null input becomes an empty storevalue. The replacement rules run only when
                // the column's alphabetreplace flag is 1 and a rules array was supplied.
                if (storeVal != null) {
                    if (searchAttribute.getAlphabetreplace() == 1 && replacements != null) {
                        storeVal = GridSearchAttributes.findAndReplaceValues(replacements, storeVal);
                    }
                    searchCt.accumulate("storevalue", storeVal);
                } else {
                    searchCt.accumulate("storevalue", "");
                }

                // Each criterion is serialized separately into one JSON string per searchable
                // column, carrying includefieldname "0" or "1", fieldname, fieldtype and
                // storevalue.
                searchCriteria[i] = searchCt.toString();

            }
            return searchCriteria;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray checkExVanLoaded(Integer vanid) {
        JSONArray result = new JSONArray();
        try {
            // The van ID is padded to ten digits and sent as the selection. A null vanid fails on
            // unboxing inside the try and returns null.
            String testid = leadingZerosIntToString(vanid, 10);
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=checkXVanLoaded");
            Cursor cursor = context.getContentResolver().query(uri,
                    null, testid, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                JSONObject loadCheckObject = new JSONObject();
                jsonObjAccColumn(loadCheckObject, cursor, "success");
                jsonObjAccColumn(loadCheckObject, cursor, "description");
                JSONArray arrData = new JSONArray();

                JSONObject arrD = new JSONObject();

                // The provider's success and description sit at the top level. Data gets the
                // HasAvailableStock object only when optString does not read back the text "null"
                // (any case); otherwise Data stays empty.
                jsonObjAccColumn(arrD, cursor, "HasAvailableStock");

                if (!arrD.optString("HasAvailableStock").equalsIgnoreCase("null"))
                    arrData.put(arrD);

                loadCheckObject.accumulate("Data", arrData);

                result.put(loadCheckObject);
                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Method called for Edit Order. After the order is cancelled and the user try to create a
     * new Order the Quantites need to be updated to the sums quantities from new order.
     */
    public String[] jsonForStockUpdateForEdit(ArrayList<TblVehicleStockRecords> stocks) throws Exception {
        ArrayList<String> jsonStrings = new ArrayList<>();

        try {
            // The warehouse is read once from XVanApp and padded to ten digits, while the document
            // type's update mode is read again for each item. Slots go into the nine-entry array
            // described above and are then copied to named keys. Slots never assigned stay null,
            // and org.json drops a key whose value is null, so each JSON string lists only the
            // fields its branch set.
            String WHID = leadingZerosIntToString(
                    (((XVanApp) (context.getApplicationContext())).getCurrentWRHID()), 10);

            for (int i = 0; i < stocks.size(); i++) {
                //0 for VehicleStockID
                //1 for status
                //2 for SalesQty
                //3 for ReturnQty
                //4 for FreshQty
                //5 for ExpiredQty
                //6 for stiid
                //7 for LoadQty
                //8 for WHID

                String stockUpd[] = new String[9];

                stockUpd[8] = WHID;
                stockUpd[0] = stocks.get(i).getVehicleStockID();
                stockUpd[6] = stocks.get(i).getStiid();
                //fill the stockupate accrding to the upd type
                if (((XVanApp) (context.getApplicationContext())).getSDT().getUpdQty() == -1) {

                    stockUpd[1] = "1";

                    stockUpd[2] = Float.toString(
                            RoundingFunctions
                                    .RoundQty(stocks.get(i).getSalesQty()));
                } else if (((XVanApp) (context.getApplicationContext())).getSDT().getUpdQty() == 1) {

                    // If all the fields are Zero then the quantity will not be update
                    if (stocks.get(i).getLoadQty() == 0F && stocks.get(i).getSalesQty() == 0F && stocks.get(i).getFreshQty() == 0F && stocks.get(i).getExpiredQty() == 0F) {

                        // Status "2" is chosen when the load, sales, fresh and expired quantities
                        // are all exactly 0F. No quantity keys are then sent for that row.
                        stockUpd[1] = "2";
                    } else {
                        // Otherwise the return, fresh and expired quantities are each sent after
                        // RoundingFunctions.RoundQty.
                        stockUpd[3] = Float.toString(
                                RoundingFunctions
                                        .RoundQty(stocks.get(i).getReturnQty()));
                        stockUpd[4] = Float.toString(
                                RoundingFunctions
                                        .RoundQty(stocks.get(i).getFreshQty()));
                        stockUpd[5] = Float.toString(
                                RoundingFunctions
                                        .RoundQty(stocks.get(i).getExpiredQty()));

                        //check the stockuodateid for new Stock
                        if (stockUpd[0].equalsIgnoreCase("")) {
                            stockUpd[0] = UUID.randomUUID().toString();
                            stockUpd[1] = "0";
                            stockUpd[7] = "0";
                            stockUpd[2] = "0";
                        } else {
                            stockUpd[1] = "1";
                        }
                    }


                }
                org.json.JSONObject mapFunction = new org.json.JSONObject();


                mapFunction.accumulate("VehicleStockID", stockUpd[0]);
                mapFunction.accumulate("Status", stockUpd[1]);
                mapFunction.accumulate("SalesQty", stockUpd[2]);
                mapFunction.accumulate("ReturnQty", stockUpd[3]);
                mapFunction.accumulate("FreshQty", stockUpd[4]);
                mapFunction.accumulate("ExpiredQty", stockUpd[5]);
                mapFunction.accumulate("MATNR", stockUpd[6]);
                mapFunction.accumulate("LoadQty", stockUpd[7]);
                mapFunction.accumulate("WHID", stockUpd[8]);
                jsonStrings.add(mapFunction.toString());
            }
            // An empty input list returns null, not an empty array. The other string-array
            // builders in this class do the same.
            if (!jsonStrings.isEmpty()) {
                String[] myList = jsonStrings.toArray(new String[jsonStrings.size()]);

                return myList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a ClassCastException from the application cast, is rethrown
            // as a plain Exception whose message wraps the original text, so the caller must catch
            // it.
            throw new Exception("Error in converting stock items to json :\n [" + e.getMessage() + "]");
        }
    }

    /**
     * Method that converts all the detail items to Json format in order to send them to Service
     * Putting an edit order.
     */
    public String[] jsonFromDetailItemsForEdit(XVanDetailHandler details, String headerid) throws Exception {
        ArrayList<String> jsonStrings = new ArrayList<>();
        try {
            // Only items whose status is NEW_ITEM or EDITTED_ITEM are serialized. itemNumber stays
            // i + 1 over the full list, so for items [unchanged, edited] one string goes out with
            // POSNR "000002". Deleted lines go through jsonFromDeletedItemsForEdit. Each item must
            // be an XVanProductItem, or the cast throws and the exception is rethrown.
            for (int i = 0; i < details.getItems().size(); i++) {

                String detJsn = null;
                if (((XVanProductItem) details.getItems().get(i)).getProductStatus() == XVanProductItem.NEW_ITEM
                        || ((XVanProductItem) details.getItems().get(i))
                        .getProductStatus() == XVanProductItem.EDITTED_ITEM) {
                    detJsn = jsonFromDetailItem((XVanProductItem) details.getItems().get(i), headerid, i + 1, true);
                }
                if (detJsn != null) {
                    jsonStrings.add(detJsn);
                }
            }
            if (!jsonStrings.isEmpty()) {
                String[] myList = jsonStrings.toArray(new String[jsonStrings.size()]);

                return myList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Error in converting detail items to json :\n [" + e.getMessage() + "]");
        }
    }

    /**
     * Method that converts all the Deleted from the edit order Items to Json
     */
    public String[] jsonFromDeletedItemsForEdit(ArrayList<XVanProductItem> deletedItems, String headerid) throws Exception {
        ArrayList<String> jsonStrings = new ArrayList<>();
        try {
            for (int i = 0; i < deletedItems.size(); i++) {
                XVanProductItem item = deletedItems.get(i);
                org.json.JSONObject mapFunction = new org.json.JSONObject();

                // A deleted line is identified only by its detail ID padded to six digits, so 42
                // becomes "000042", together with the header ID. No quantities are sent.
                mapFunction.accumulate("INVOICEID", leadingZerosIntToString(item.getInvdetailid(), 6));
                mapFunction.accumulate("HEADER_ID", headerid);
                jsonStrings.add(mapFunction.toString());
            }

            if (!jsonStrings.isEmpty()) {
                String[] myList = jsonStrings.toArray(new String[jsonStrings.size()]);

                return myList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Error in converting detail deleted items to json :\n [" + e.getMessage() + "]");
        }
    }

    public String[] jsonFromDetailItems(ArrayList<XVanProductItem> details, String headerid) {
        ArrayList<String> jsonStrings = new ArrayList<>();
        try {
            // For a new order each item is serialized with forEdit false, so it gets a fresh UUID
            // as INVOICEID and no PRODUCT_STATUS key. Unlike the edit builders, a failure is
            // printed and returns null instead of being thrown.
            for (int i = 0; i < details.size(); i++) {

                jsonStrings.add(jsonFromDetailItem(details.get(i), headerid, i + 1, false));
            }

            if (!jsonStrings.isEmpty()) {
                String[] myList = jsonStrings.toArray(new String[jsonStrings.size()]);

                return myList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String jsonFromDetailItem(XVanProductItem detail, String headerid, int
            itemNumber, boolean forEdit) throws Exception {

        // Values first go into a 34-slot array by index and are then copied to the provider's keys
        // in the same index order. A new field therefore needs both an array slot and a matching
        // accumulate line.
        String[] newInvoiceItemArgs = new String[34];

        // An edited line in edit mode reuses its existing detail ID padded to six digits. All
        // other cases, including new lines in edit mode, get a random UUID.
        newInvoiceItemArgs[0] = (forEdit && detail.getProductStatus() == XVanProductItem.EDITTED_ITEM) ?
                leadingZerosIntToString(detail.getInvdetailid(), 6)
                : UUID.randomUUID().toString();
        // itemNumber is the 1-based position, so 3 becomes "000003".
        newInvoiceItemArgs[1] = leadingZerosIntToString(itemNumber, 6);
        newInvoiceItemArgs[2] = detail.getStiid();
        newInvoiceItemArgs[3] = Integer.toString(
                ((XVanApp) (context.getApplicationContext())).getSDT().getSdtid());
        // Numeric fields follow the pattern value > 0F ? value : "0", so zero, negative and NaN
        // values are all sent as "0". A quantity of -2.0 goes out as "0", while 2.5 goes out as
        // "2.5".
        newInvoiceItemArgs[4] = detail.getQuantity() > 0F ? String.valueOf(detail.getQuantity()) : "0";
        newInvoiceItemArgs[5] = detail.getQuantityB() > 0F ? String.valueOf(detail.getQuantityB()) : "0";
        newInvoiceItemArgs[6] = "";

        newInvoiceItemArgs[7] = detail.getNetValue() > 0F ? String
                .valueOf(detail.getNetValue())
                : "0";
        newInvoiceItemArgs[8] = detail.getVatPcnt() > 0F ? String.valueOf(detail.getVatPcnt()) : "0";
        newInvoiceItemArgs[9] = detail.getItemDiscount() > 0F ? String
                .valueOf(detail.getItemDiscount()) : "0";
        newInvoiceItemArgs[10] = detail.getPricelistDiscount() > 0F ? String
                .valueOf(detail.getPricelistDiscount()) : "0";
        // A set ID that is blank or the literal text "null" (any case) is sent as an empty string.
        // SETDETAILID below follows the same rule.
        newInvoiceItemArgs[11] = StringUtils.isNotBlank(detail.getSetid()) && !"null".equalsIgnoreCase(detail.getSetid()) ? detail.getSetid() : "";
        newInvoiceItemArgs[12] = detail.getItemDiscountValue() > 0F ? String
                .valueOf(detail.getItemDiscountValue()) : "0";
        newInvoiceItemArgs[13] = detail.getPaymentDiscountValue() > 0F ? String
                .valueOf(detail.getPaymentDiscountValue()) : "0";
        newInvoiceItemArgs[14] = detail.getPricelistDiscountValue() > 0F ? String
                .valueOf(detail
                        .getPricelistDiscountValue()) : "0";
        newInvoiceItemArgs[15] = detail.getCustomerDiscountValue() > 0F ? String
                .valueOf(detail
                        .getCustomerDiscountValue()) : "0";
        newInvoiceItemArgs[16] = detail.getVatValue() > 0F ? String
                .valueOf(detail.getVatValue()) : "0";
        newInvoiceItemArgs[17] = detail.getFreshQtyA() > 0F ? String
                .valueOf(detail.getFreshQtyA()) : "0";
        newInvoiceItemArgs[18] = detail.getExpiredQtyA() > 0F ? String
                .valueOf(detail
                        .getExpiredQtyA()) : "0";
        newInvoiceItemArgs[19] = detail.getFreshQtyB() > 0F ? String
                .valueOf(detail.getFreshQtyB()) : "0";
        newInvoiceItemArgs[20] = detail.getExpiredQtyB() > 0F ? String
                .valueOf(detail
                        .getExpiredQtyB()) : "0";
        // The free quantity and the four DISC_PERC/DISC_VALUE fields are always "0", and both
        // UNIT_PRICE and UNIT_NET_PRICE come from getPrice.
        newInvoiceItemArgs[21] = "0";
        newInvoiceItemArgs[22] = detail.getPrice() > 0F ? String.valueOf(detail.getPrice())
                : "0";
        newInvoiceItemArgs[23] = detail.getPrice() > 0F ? String.valueOf(detail.getPrice())
                : "0";
        newInvoiceItemArgs[24] = "0";
        newInvoiceItemArgs[25] = "0";
        newInvoiceItemArgs[26] = "0";
        newInvoiceItemArgs[27] = "0";
        newInvoiceItemArgs[28] = headerid;
        // The salesman ID comes from XVanApp session state, so getSlm() must be set. TASKID above
        // likewise uses the session document type, not anything stored on the item.
        newInvoiceItemArgs[29] = ((XVanApp) (context.getApplicationContext())).getSlm().getSlmid();
        newInvoiceItemArgs[30] = detail.getUniida();
        newInvoiceItemArgs[31] = StringUtils.isNotBlank(detail.getSetDetailId()) && !"null".equalsIgnoreCase(detail.getSetDetailId()) ? detail.getSetDetailId() : "";
        newInvoiceItemArgs[32] = Integer.toString(detail.getSpecialDiscountType());
        newInvoiceItemArgs[33] = String.valueOf(detail.getProductStatus());

        org.json.JSONObject mapFunction = new org.json.JSONObject();

        mapFunction.accumulate("INVOICEID", newInvoiceItemArgs[0]);
        mapFunction.accumulate("POSNR", newInvoiceItemArgs[1]);
        mapFunction.accumulate("MATNR", newInvoiceItemArgs[2]);
        mapFunction.accumulate("TASKID", newInvoiceItemArgs[3]);
        mapFunction.accumulate("MENGE_A", newInvoiceItemArgs[4]);
        mapFunction.accumulate("MENGE_B", newInvoiceItemArgs[5]);
        mapFunction.accumulate("TAXM1", newInvoiceItemArgs[6]);
        mapFunction.accumulate("NET_VALUE", newInvoiceItemArgs[7]);
        mapFunction.accumulate("PERC_VAT", newInvoiceItemArgs[8]);
        mapFunction.accumulate("PERC_ITEM_VALUE", newInvoiceItemArgs[9]);
        mapFunction.accumulate("PERC_PRICELIST", newInvoiceItemArgs[10]);
        mapFunction.accumulate("SETID", newInvoiceItemArgs[11]);
        mapFunction.accumulate("DISC_ITEMVALUE", newInvoiceItemArgs[12]);
        mapFunction.accumulate("DISC_PAYMENT", newInvoiceItemArgs[13]);
        mapFunction.accumulate("DISC_PRICELIST", newInvoiceItemArgs[14]);
        mapFunction.accumulate("DISC_CUST_VALUE", newInvoiceItemArgs[15]);
        mapFunction.accumulate("VAT_VALUE", newInvoiceItemArgs[16]);
        mapFunction.accumulate("MENGE_GOOD", newInvoiceItemArgs[17]);
        mapFunction.accumulate("MENGE_BAD", newInvoiceItemArgs[18]);
        mapFunction.accumulate("MENGE_GOOD_B", newInvoiceItemArgs[19]);
        mapFunction.accumulate("MENGE_BAD_B", newInvoiceItemArgs[20]);
        mapFunction.accumulate("MENGE_FREE", newInvoiceItemArgs[21]);
        mapFunction.accumulate("UNIT_PRICE", newInvoiceItemArgs[22]);
        mapFunction.accumulate("UNIT_NET_PRICE", newInvoiceItemArgs[23]);
        mapFunction.accumulate("DISC_PERC_1", newInvoiceItemArgs[24]);
        mapFunction.accumulate("DISC_VALUE_1", newInvoiceItemArgs[25]);
        mapFunction.accumulate("DISC_PERC_2", newInvoiceItemArgs[26]);
        mapFunction.accumulate("DISC_VALUE_2", newInvoiceItemArgs[27]);
        mapFunction.accumulate("HEADER_ID", newInvoiceItemArgs[28]);
        mapFunction.accumulate("UNAME", newInvoiceItemArgs[29]);
        mapFunction.accumulate("VRKME", newInvoiceItemArgs[30]);
        mapFunction.accumulate("SETDETAILID", newInvoiceItemArgs[31]);
        mapFunction.accumulate("DISCOUNTKIND", newInvoiceItemArgs[32]);
        // PRODUCT_STATUS is added only in edit mode; a new-order line has no such key.
        if (forEdit)
            mapFunction.accumulate("PRODUCT_STATUS", newInvoiceItemArgs[33]);
        return mapFunction.toString();
    }

    public String jsonFromHeaderItems(ArrayList<XVanHeaderListItem> items, String headerid) {
        try {
            int size = items.size();
            // Only four header values come from the form list. Everything else comes from XVanApp
            // session state: document type, salesman, warehouse, customer, visit and the running
            // order totals. All of these must be set before this call.
            String zterm = "";
            String erdat = "";
            String notes = "";
            String docReason = "";
            // pick the user entered header values
            for (int i = 0; i < size; i++) {
                // Rows with a blank datamember or blank storevalue are ignored, so their field
                // keeps the empty default. If a datamember appears more than once, the last
                // non-blank value wins. Matching ignores case, so "erdat" and "ERDAT" fill the
                // same field.
                if (!StringUtils.isBlank(items.get(i).getDatamember())
                        && !StringUtils.isBlank(items.get(i).getStoreValue())) {
                    if (items.get(i).getDatamember().equalsIgnoreCase("doccomment")) {
                        notes = items.get(i).getStoreValue();
                    } else if (items.get(i).getDatamember().equalsIgnoreCase("ERDAT")) {
                        erdat = items.get(i).getStoreValue();
                    } else if (items.get(i).getDatamember().equalsIgnoreCase("docreason")) {
                        docReason = items.get(i).getStoreValue();
                    }
                    if (items.get(i).getDatamember().equalsIgnoreCase("ZTERM")) {
                        zterm = items.get(i).getStoreValue();
                    }
                }
            }
            // The array is positional: index n feeds the n-th key accumulated below, 36 slots in
            // all. The same erdat fills ERDAT, ERZET, ERDAT_PRINT and ERZET_PRINT, and headerid
            // fills both HEADERID and GROUP_HEADERID.
            String newInvoiceHeaderArgs[] = new String[]{
                    headerid,
                    Integer.toString((
                            (XVanApp) (context.getApplicationContext()))
                            .getSDT().getDosid()
                    ),
                    "",
                    ((XVanApp) (context.getApplicationContext()))
                            .getSlm().getSlmid(),
                    Integer.toString((
                            (XVanApp) (context.getApplicationContext()))
                            .getSlm().getSlmType()),
                    leadingZerosIntToString(
                            (((XVanApp) (context.getApplicationContext()))
                                    .getCurrentWRHID()), 10),
                    ((XVanApp) (context.getApplicationContext()))
                            .getSlm().getSlmCode(),
                    ((XVanApp) (context.getApplicationContext()))
                            .getCustomerObject().getCusID(),
                    zterm,
                    "",
                    erdat,
                    erdat,
                    erdat,
                    erdat,
                    notes,
                    docReason,
                    "",
                    "",
                    "",
                    leadingZerosIntToString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getSDT().getSdtid(),
                            2),
                    "",
                    ((XVanApp) (context.getApplicationContext()))
                            .getVisitid(),
                    Float.toString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getCustomerObject().getCusDiscount()
                    ),
                    "0",
                    Float.toString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getOrderHeaderObj().getSumCustomerDiscValue()
                    ),
                    Float.toString(
                            RoundingFunctions.RoundPrice(
                                    ((XVanApp) (context.getApplicationContext()))
                                            .getOrderHeaderObj().getSumGrossValue()
                                            - ((XVanApp) (context.getApplicationContext()))
                                            .getOrderHeaderObj().getSumNetValue())

                    ),
                    Float.toString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getOrderHeaderObj().getSumGrossValue()
                    ),
                    Float.toString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getOrderHeaderObj().getSumNetValue()
                    ),
                    Float.toString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getOrderHeaderObj().getSumVatValue()
                    ),
                    Float.toString(
                            RoundingFunctions.RoundPrice((((XVanApp) (context.getApplicationContext())).getOrderHeaderObj().getSumNetValue() + ((XVanApp) (context.getApplicationContext())).getOrderHeaderObj().getSumVatValue())
                            )
                    ),
                    Float.toString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getOrderHeaderObj().getSumQtyA()
                    ),
                    Float.toString(
                            ((XVanApp) (context.getApplicationContext()))
                                    .getOrderHeaderObj().getSumQtyB()
                    ),
                    "",
                    "",
                    headerid,
                    ((XVanApp) (context.getApplicationContext()))
                            .getSDT().getCode()
            };


            // Two values are derived. DISC_PAYMENT is RoundPrice(gross - net) and SUM_VALUE is
            // RoundPrice(net + vat), so gross 100.0, net 90.0 and vat 21.6 give RoundPrice of 10.0
            // and of 111.6. Gross, net, vat and both quantity sums go out as raw Float.toString.
            // The document type appears three times: getDosid() as SERIES, getSdtid() padded to
            // two digits as TASKID, and getCode() as KVS_CODE.
            org.json.JSONObject mapFunction = new org.json.JSONObject();

            mapFunction.accumulate("HEADERID", newInvoiceHeaderArgs[0]);
            mapFunction.accumulate("SERIES", newInvoiceHeaderArgs[1]);
            mapFunction.accumulate("COUNTER", newInvoiceHeaderArgs[2]);
            mapFunction.accumulate("UNAME", newInvoiceHeaderArgs[3]);
            mapFunction.accumulate("WERKS", newInvoiceHeaderArgs[4]);
            mapFunction.accumulate("WHID", newInvoiceHeaderArgs[5]);
            mapFunction.accumulate("VKGRP", newInvoiceHeaderArgs[6]);
            mapFunction.accumulate("KUNNR", newInvoiceHeaderArgs[7]);
            mapFunction.accumulate("ZTERM", newInvoiceHeaderArgs[8]);
            mapFunction.accumulate("ERNAM", newInvoiceHeaderArgs[9]);
            mapFunction.accumulate("ERDAT", newInvoiceHeaderArgs[10]);
            mapFunction.accumulate("ERZET", newInvoiceHeaderArgs[11]);
            mapFunction.accumulate("ERDAT_PRINT", newInvoiceHeaderArgs[12]);
            mapFunction.accumulate("ERZET_PRINT", newInvoiceHeaderArgs[13]);
            mapFunction.accumulate("NOTES", newInvoiceHeaderArgs[14]);
            mapFunction.accumulate("DOCREASON", newInvoiceHeaderArgs[15]);
            mapFunction.accumulate("CANCEL_ID", newInvoiceHeaderArgs[16]);
            mapFunction.accumulate("DELETE_ID", newInvoiceHeaderArgs[17]);
            mapFunction.accumulate("PRINTED", newInvoiceHeaderArgs[18]);
            mapFunction.accumulate("TASKID", newInvoiceHeaderArgs[19]);
            mapFunction.accumulate("AUART", newInvoiceHeaderArgs[20]);
            mapFunction.accumulate("VSTID", newInvoiceHeaderArgs[21]);
            mapFunction.accumulate("DISC_CUST", newInvoiceHeaderArgs[22]);
            mapFunction.accumulate("DISC_PERC_ZTERM", newInvoiceHeaderArgs[23]);
            mapFunction.accumulate("CUST_VALUE", newInvoiceHeaderArgs[24]);
            mapFunction.accumulate("DISC_PAYMENT", newInvoiceHeaderArgs[25]);
            mapFunction.accumulate("GROSS_VALUE", newInvoiceHeaderArgs[26]);
            mapFunction.accumulate("NET_VALUE", newInvoiceHeaderArgs[27]);
            mapFunction.accumulate("VAT_VALUE", newInvoiceHeaderArgs[28]);
            mapFunction.accumulate("SUM_VALUE", newInvoiceHeaderArgs[29]);
            mapFunction.accumulate("MENGE_A", newInvoiceHeaderArgs[30]);
            mapFunction.accumulate("MENGE_B", newInvoiceHeaderArgs[31]);
            mapFunction.accumulate("STATUS", newInvoiceHeaderArgs[32]);
            mapFunction.accumulate("PREV_HEADERID", newInvoiceHeaderArgs[33]);
            mapFunction.accumulate("GROUP_HEADERID", newInvoiceHeaderArgs[34]);
            mapFunction.accumulate("KVS_CODE", newInvoiceHeaderArgs[35]);


            return mapFunction.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing customer or order-header object, returns null rather
            // than a partial header.
            return null;
        }

    }

    public JSONArray createXVanOrderWithJson(String headerJSon, String detailsJSon,
                                             String[] stockJSon, String[] Arguments) {
        // Forwards with goPrint false, so through this overload the sort-order slot is null and no
        // header JSON reaches the provider.
        return createXVanOrderWithJson(headerJSon, detailsJSon,
                stockJSon, Arguments, false);
    }

    public JSONArray createXVanOrderWithJson(String headerJSon, String detailsJSon,
                                             String[] stockJSon, String[] Arguments, boolean goPrint) {
        JSONArray result = new JSONArray();
        String demo = null;
        if (goPrint) {
            demo = headerJSon;
        }

        try {


            Uri uri = Uri
                    .parse("content://gr.mivilin.provider.MBOContentProvider?function=createXVanOrderWithJson");
            // The projection carries the stock JSON strings, the selection the details JSON,
            // selectionArgs the extra Arguments, and sortOrder the header JSON only when goPrint
            // is true. The first row's salesorder_id is returned with Success true. A null or
            // empty cursor, or any exception, returns null, and a missing salesorder_id column
            // throws inside the try with the same result.
            Cursor cursor = context.getContentResolver().query(uri, stockJSon,
                    detailsJSon, Arguments, demo);
            if (cursor != null && cursor.getCount() != 0) {
                JSONObject obj = new JSONObject();
                obj.accumulate("Success", true);
                cursor.moveToFirst();
                obj.accumulate("salesorder_id",
                        cursor.getString(cursor.getColumnIndex("salesorder_id")));
                result.put(obj);
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public JSONArray getSpecificDataFromInvMasterSDT(String InvoiceMasterID) {
        JSONArray result = new JSONArray();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getXVanHeaderDataForView");

            // The invoice master ID is the selection. The first row gives success and description
            // at the top level and one Data object with doccomment, docreason, ERDAT and cpmid.
            // dosid is always set to "1", whatever the cursor holds.
            Cursor cursor = context.getContentResolver().query(uri, null, InvoiceMasterID,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                JSONObject headerinviewb = new JSONObject();
                jsonObjAccColumn(headerinviewb, cursor, "success");
                jsonObjAccColumn(headerinviewb, cursor, "description");


                JSONArray arrData = new JSONArray();

                JSONObject arrD = new JSONObject();
                jsonObjAccColumn(arrD, cursor, "doccomment");
                jsonObjAccColumn(arrD, cursor, "docreason");
                jsonObjAccColumn(arrD, cursor, "ERDAT");
                jsonObjAccColumn(arrD, cursor, "cpmid");
                arrD.accumulate("dosid", "1");

                arrData.put(arrD);

                headerinviewb.accumulate("Data", arrData);
                result.put(headerinviewb);
                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();

                return null;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray initDetailForm(String InvoiceMasterID) {
        JSONArray result = new JSONArray();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getXVanDetailDataForView");

            Cursor cursor = context.getContentResolver().query(uri, null, InvoiceMasterID,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {
                JSONObject order = new JSONObject();
                cursor.moveToFirst();

                // The first row is a status row, not a product. Success "false" (any case) returns
                // an envelope with Success false, the provider's Description prefixed with "Error
                // in Retrieving Products ", and no Data key. A cursor without a Success column
                // throws on getString(-1) and the method returns null.
                if ("false".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("Success")))) {

                    order.accumulate("Success", false);
                    order.accumulate("Description", "Error in Retrieving Products " + cursor.getString(cursor.getColumnIndex("Description")));
                    result.put(order);
                    cursor.close();
                    return result;
                } else if (WARNING.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("Success")))) {
                    order.accumulate("Success", WARNING);
                    order.accumulate("Description", cursor.getString(cursor.getColumnIndex("Description")));
                } else
                    order.accumulate("Success", true);

                // Steps past the status row so product rows start at the second cursor row. A
                // cursor holding only the status row gives an empty Data array.
                cursor.moveToNext();
                JSONArray arrData = new JSONArray();
                while (!cursor.isAfterLast()) {
                    JSONObject arrD = new JSONObject();

                    jsonObjAccColumn(arrD, cursor, "ssdunitprice");
                    jsonObjAccColumn(arrD, cursor, "codcode");
                    jsonObjAccColumn(arrD, cursor, "stiname");
                    jsonObjAccColumn(arrD, cursor, "stiratiofrom");
                    jsonObjAccColumn(arrD, cursor, "ssdvatpcnt");
                    jsonObjAccColumn(arrD, cursor, "stiratioto");
                    jsonObjAccColumn(arrD, cursor, "vatid");
                    jsonObjAccColumn(arrD, cursor, "stiid");
                    jsonObjAccColumn(arrD, cursor, "uniida");

                    jsonObjAccColumn(arrD, cursor, "stdqtya");
                    jsonObjAccColumn(arrD, cursor, "stdqtyb");
                    jsonObjAccColumn(arrD, cursor, "AvailableStock");

                    jsonObjAccColumn(arrD, cursor, "salesstock");
                    jsonObjAccColumn(arrD, cursor, "returnstock");
                    jsonObjAccColumn(arrD, cursor, "freshstock");
                    jsonObjAccColumn(arrD, cursor, "expiredstock");
                    jsonObjAccColumn(arrD, cursor, "VehicleStockId");
                    jsonObjAccColumn(arrD, cursor, "loadstock");
                    jsonObjAccColumn(arrD, cursor, "DiscGroupID");
                    jsonObjAccColumn(arrD, cursor, "InvDetailID");
                    jsonObjAccColumn(arrD, cursor, "ssdnetvalue");

                    jsonObjAccColumn(arrD, cursor, "ssditemdiscpcnt");
                    jsonObjAccColumn(arrD, cursor, "ssdpricelistdiscpcnt");

                    jsonObjAccColumn(arrD, cursor, "ssditemdisc");
                    jsonObjAccColumn(arrD, cursor, "ssdpaymentdisc");
                    jsonObjAccColumn(arrD, cursor, "ssdpricelistdisc");
                    jsonObjAccColumn(arrD, cursor, "ssdtraderdisc");
                    jsonObjAccColumn(arrD, cursor, "ssdvatvalue");
                    jsonObjAccColumn(arrD, cursor, "disc1pcnt");
                    jsonObjAccColumn(arrD, cursor, "disc2pcnt");
                    jsonObjAccColumn(arrD, cursor, "disc1");
                    jsonObjAccColumn(arrD, cursor, "disc2");

                    jsonObjAccColumn(arrD, cursor, "tdotraderdiscpcnt");
                    jsonObjAccColumn(arrD, cursor, "tdopaymentdiscpcnt");

                    jsonObjAccColumn(arrD, cursor, "setid");
                    jsonObjAccColumn(arrD, cursor, "freshqty");
                    jsonObjAccColumn(arrD, cursor, "expiredqty");
                    jsonObjAccColumn(arrD, cursor, "freshqtyb");
                    jsonObjAccColumn(arrD, cursor, "expiredqtyb");

                    jsonObjAccColumn(arrD, cursor, "discountkind");
                    jsonObjAccColumn(arrD, cursor, "setdetailid");
                    jsonObjAccColumn(arrD, cursor, "setdescr");

                    jsonObjAccColumn(arrD, cursor, "incrementqty");
                    jsonObjAccColumn(arrD, cursor, "packagingqty");

                    arrData.put(arrD);
                    cursor.moveToNext();
                }

                order.accumulate("Data", arrData);
                result.put(order);

                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Method used for pattern formation.
     */
    public JSONArray getMaterialsFromPattern(int WHID) {
        JSONArray result = new JSONArray();
        String WHIDn = leadingZerosIntToString(WHID, 10);
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getMaterialsFromPattern");

            // The warehouse, padded to ten digits, is the selection. Each row yields stiid,
            // stiname, qty, uniida and qty_upd.
            Cursor cursor = context.getContentResolver().query(uri, null, WHIDn,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {
                JSONObject order = new JSONObject();
                cursor.moveToFirst();
                order.accumulate("Success", true);
                JSONArray arrData = new JSONArray();
                while (!cursor.isAfterLast()) {
                    JSONObject arrD = new JSONObject();
                    jsonObjAccColumn(arrD, cursor, "stiid");
                    jsonObjAccColumn(arrD, cursor, "stiname");
                    jsonObjAccColumn(arrD, cursor, "qty");
                    jsonObjAccColumn(arrD, cursor, "uniida");
                    jsonObjAccColumn(arrD, cursor, "qty_upd");
                    arrData.put(arrD);
                    cursor.moveToNext();
                }

                order.accumulate("Data", arrData);
                result.put(order);

                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONArray savePattern(int WHID, String[][] arrValues) {

        String WHIDn = leadingZerosIntToString(WHID, 10);

        JSONArray result = null;
        try {
            JSONArray jsonParam = new JSONArray();
            for (String[] arrValue : arrValues) {
                JSONObject clients = new JSONObject();
                // Each pair is [material, quantity]. The material text is parsed as an int and
                // padded to 18 digits, so "123" becomes fifteen zeros followed by 123. The
                // quantity passes as given. A non-numeric or out-of-range material throws
                // NumberFormatException, the catch absorbs it, and the method returns null without
                // querying.
                clients.accumulate("MATNR", leadingZerosIntToString(Integer.valueOf(arrValue[0]), 18));
                clients.accumulate("MENGE", arrValue[1]);
                jsonParam.put(clients);
            }

            // Here the padded warehouse travels in the URI as the whid parameter, while the
            // material list goes in the selection slot as one JSON array string.
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=savePattern&whid=" + WHIDn);

            Cursor cursor = context.getContentResolver().query(uri, null, jsonParam.toString(),
                    null, null);

            // result starts as null and is set only for a non-empty cursor, so an empty cursor and
            // a failure both return null. The success key is lowercase here.
            if (cursor != null && cursor.getCount() != 0) {
                result = new JSONArray();
                JSONObject order = new JSONObject();
                order.accumulate("success", true);
                result.put(order);
                cursor.close();

            } else {
                if (cursor != null)
                    cursor.close();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }


        return result;
    }

    public JSONArray getMenuItems() {
        JSONArray result;
        try {
            // The menu is a fixed JSON literal parsed on each call, not a provider query. It is
            // one envelope with a data array and a lowercase success. Each item has a display
            // label, menulevel and pdamenuid, and most have a menuaction. The item at level "6.1"
            // sits under level "6", and the level "6" item has no menuaction.
            result = new JSONArray("[{\"data\":[{\"descrlangnative\":\"1. \u0388\u03bd\u03b1\u03c1\u03be\u03b7 \u0397\u03bc\u03ad\u03c1\u03b1\u03c2\",\"menuaction\":\"ExVanStartDay\",\"menulevel\":\"1\",\"pdamenuid\":\"8\"},{\"descrlangnative\":\"2. \u03a0\u03c1\u03cc\u03c4\u03c5\u03c0\u03bf \u03c6\u03cc\u03c1\u03c4\u03c9\u03c3\u03b7\u03c2\",\"menuaction\":\"ExVanPattern\",\"menulevel\":\"2\",\"pdamenuid\":\"20\"},{\"descrlangnative\":\"3. \u0399\u03c3\u03bf\u03b6\u03cd\u03b3\u03b9\u03bf\",\"menuaction\":\"ExVanIsozygio\",\"menulevel\":\"3\",\"pdamenuid\":\"9\"},{\"descrlangnative\":\"4. \u039a\u03bb\u03b5\u03af\u03c3\u03b9\u03bc\u03bf \u0397\u03bc\u03ad\u03c1\u03b1\u03c2\",\"menuaction\":\"ExVanEndDay\",\"menulevel\":\"4\",\"pdamenuid\":\"12\"},{\"descrlangnative\":\"5. \u03a0\u03c1\u03bf\u03b2\u03bf\u03bb\u03ad\u03c2\",\"menuaction\":\"ExVanView\",\"menulevel\":\"5\",\"pdamenuid\":\"6\"},{\"descrlangnative\":\"6. \u0386\u03bb\u03bb\u03b5\u03c2 \u0395\u03c1\u03b3\u03b1\u03c3\u03af\u03b5\u03c2\",\"menulevel\":\"6\",\"pdamenuid\":\"11\"},{\"descrlangnative\":\"1. \u0391\u03bb\u03bb\u03b1\u03b3\u03ae \u0391\u03c1. \u039a\u03c5\u03ba\u03bb\u03bf\u03c6\u03bf\u03c1\u03af\u03b1\u03c2\",\"menuaction\":\"ExVanChangePlates\",\"menulevel\":\"6.1\",\"pdamenuid\":\"13\"}],\"success\":true}]");
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public JSONArray getSetDetails() {
        JSONArray result = new JSONArray();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getSetDetails");

            // No filter is sent; each set comes back as setid, descr and uniid.
            Cursor cursor = context.getContentResolver().query(uri, null, null,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {

                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);
                JSONArray arrData = new JSONArray();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    JSONObject mapFunction = new JSONObject();

                    jsonObjAccColumn(mapFunction, cursor, "setid");
                    jsonObjAccColumn(mapFunction, cursor, "descr");
                    jsonObjAccColumn(mapFunction, cursor, "uniid");
                    arrData.put(mapFunction);
                    cursor.moveToNext();

                }

                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();

                return result;
            } else {
                if (cursor != null)
                    cursor.close();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getSetItemsBySetId(Integer sdtid, Integer WRHID, String setid, int refreshtype, String searchcriteria) {

        JSONArray result = new JSONArray();
        try {
            // The projection holds four values: sdtid padded to 2, WRHID padded to 10, setid, and
            // refreshtype as text. searchcriteria travels in the selection. A null sdtid or WRHID
            // fails on unboxing inside the try and returns null.
            String[] params = new String[]{leadingZerosIntToString(sdtid, 2), leadingZerosIntToString(WRHID, 10), setid, String.valueOf(refreshtype)};
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getSetItemsBySetId");

            Cursor cursor = context.getContentResolver().query(uri, params, searchcriteria,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {

                JSONObject conf = new JSONObject();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    JSONObject mapFunction = new JSONObject();

                    jsonObjAccColumn(mapFunction, cursor, "setdetailid");
                    jsonObjAccColumn(mapFunction, cursor, "sellprice");
                    jsonObjAccColumn(mapFunction, cursor, "setdisc1");
                    jsonObjAccColumn(mapFunction, cursor, "setdisc2");
                    jsonObjAccColumn(mapFunction, cursor, "stiname");
                    jsonObjAccColumn(mapFunction, cursor, "codcode");
                    jsonObjAccColumn(mapFunction, cursor, "unishortname");
                    jsonObjAccColumn(mapFunction, cursor, "stiid");
                    jsonObjAccColumn(mapFunction, cursor, "qty");
                    jsonObjAccColumn(mapFunction, cursor, "setid");
                    jsonObjAccColumn(mapFunction, cursor, "stiratioto");
                    jsonObjAccColumn(mapFunction, cursor, "stiratiofrom");
                    jsonObjAccColumn(mapFunction, cursor, "vatid");
                    jsonObjAccColumn(mapFunction, cursor, "vatpcnt");
                    jsonObjAccColumn(mapFunction, cursor, "VehicleStockID");
                    jsonObjAccColumn(mapFunction, cursor, "wrhid");
                    jsonObjAccColumn(mapFunction, cursor, "linenumber");
                    jsonObjAccColumn(mapFunction, cursor, "AvailableStock");

                    jsonObjAccColumn(mapFunction, cursor, "uniida");
                    jsonObjAccColumn(mapFunction, cursor, "SalesQty");
                    jsonObjAccColumn(mapFunction, cursor, "FreshQty");
                    jsonObjAccColumn(mapFunction, cursor, "LoadQty");
                    jsonObjAccColumn(mapFunction, cursor, "ReturnQty");
                    jsonObjAccColumn(mapFunction, cursor, "ExpiredQty");


                    arrData.put(mapFunction);
                    cursor.moveToNext();

                }

                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();

                return result;
            } else {
                if (cursor != null)
                    cursor.close();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getWRHDetailsByID(Integer whid, String refreshtype) {

        JSONArray result = new JSONArray();
        try {
            // The projection holds the warehouse padded to ten digits and refreshtype.
            String[] params = new String[]{leadingZerosIntToString(whid, 10), refreshtype};

            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getWRHDetails");

            Cursor cursor = context.getContentResolver().query(uri, params, null,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                JSONObject conf = new JSONObject();
                // The provider's success and description sit at the top level with no added
                // Success flag. The single Data entry holds wrhid, wrhcode, wrhname and
                // StockExists.
                jsonObjAccColumn(conf, cursor, "success");
                jsonObjAccColumn(conf, cursor, "description");

                JSONArray arrData = new JSONArray();

                JSONObject arrD = new JSONObject();

                jsonObjAccColumn(arrD, cursor, "wrhid");
                jsonObjAccColumn(arrD, cursor, "wrhcode");
                jsonObjAccColumn(arrD, cursor, "wrhname");
                jsonObjAccColumn(arrD, cursor, "StockExists");

                arrData.put(arrD);

                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getSDTsFromTblLoading(int WHID) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        // Today's date in the device's default time zone, formatted as year, month and day joined
        // by hyphens, is sent with the padded warehouse as a one-object JSON array in the
        // selection.
        String currentDate = sdf.format(cal.getTime());
        JSONArray result = new JSONArray();

        String WHIDn = leadingZerosIntToString(WHID, 10);

        try {
            JSONArray param = new JSONArray();
            JSONObject clients = new JSONObject();
            clients.accumulate("whid", WHIDn);
            clients.accumulate("date", currentDate);
            param.put(clients);
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getSDTsFromTblLoading");

            Cursor cursor = context.getContentResolver().query(uri, null, param.toString(),
                    null, null);

            // Any non-null cursor counts as success here, even with no rows. Callers then get
            // Success true with an empty Data array when nothing is loaded for today. Only a null
            // cursor or an exception gives null.
            if (cursor != null) {

                JSONObject conf = new JSONObject();

                cursor.moveToFirst();
                conf.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                if (cursor.getCount() != 0) {

                    while (!cursor.isAfterLast()) {
                        JSONObject mapFunction = new JSONObject();

                        jsonObjAccColumn(mapFunction, cursor, "LoadCode");
                        jsonObjAccColumn(mapFunction, cursor, "LoadDescr");
                        jsonObjAccColumn(mapFunction, cursor, "wrhcode");
                        jsonObjAccColumn(mapFunction, cursor, "wrhid");
                        jsonObjAccColumn(mapFunction, cursor, "LoadDate");


                        arrData.put(mapFunction);
                        cursor.moveToNext();

                    }
                }
                conf.accumulate("Data", arrData);
                result.put(conf);
                cursor.close();

                return result;
            } else {

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();


            return null;
        }
    }

    public JSONArray getProductsByLoadCode(String LoadCode) {
        JSONArray result = new JSONArray();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getProductsByLoadCode");

            // The load code is the selection. Rows yield LoadQty, LoadLine, stiid, wrhid, stiname
            // and uni, the columns the EXVanLoadingXML layout lists.
            Cursor cursor = context.getContentResolver().query(uri, null, LoadCode,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {
                JSONObject order = new JSONObject();

                cursor.moveToFirst();
                order.accumulate("Success", true);

                JSONArray arrData = new JSONArray();
                while (!cursor.isAfterLast()) {

                    JSONObject arrD = new JSONObject();
                    jsonObjAccColumn(arrD, cursor, "LoadQty");
                    jsonObjAccColumn(arrD, cursor, "LoadLine");
                    jsonObjAccColumn(arrD, cursor, "stiid");
                    jsonObjAccColumn(arrD, cursor, "wrhid");
                    jsonObjAccColumn(arrD, cursor, "stiname");
                    jsonObjAccColumn(arrD, cursor, "uni");

                    arrData.put(arrD);
                    cursor.moveToNext();
                }

                order.accumulate("Data", arrData);
                result.put(order);

                cursor.close();
                return result;
            } else {
                if (cursor != null)
                    cursor.close();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

    }

    public JSONArray LoadVehicle(String code, int WHID) {

        Uri uri = null;
        // The projection carries the load code and the warehouse padded to ten digits. The padding
        // runs before the try, so a null-free int is already required here.
        String[] params = new String[]{code, leadingZerosIntToString(WHID, 10)};
        JSONArray options = new JSONArray();
        try {
            uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=LoadVehicle");

            Cursor cursor = context.getContentResolver().query(uri, params, null,
                    null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                JSONObject success = new JSONObject();
                // The returned array holds one object with only the provider's Success value and
                // no Data key.
                jsonObjAccColumn(success, cursor, "Success");

                options.put(success);
                cursor.close();
                return options;
            } else {
                if (cursor != null)
                    cursor.close();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String[] jsonFromStockItems(ArrayList<TblVehicleStockRecords> stockItems) {
        ArrayList<String> jsonStrings = new ArrayList<>();
        try {
            // Builds one JSON string per stock row for a new order. Unlike
            // jsonForStockUpdateForEdit, quantities go out through Float.toString without
            // rounding.
            String WHID = leadingZerosIntToString(
                    (((XVanApp) (context.getApplicationContext())).getCurrentWRHID()), 10);

            for (int i = 0; i < stockItems.size(); i++) {

                org.json.JSONObject mapFunction = new org.json.JSONObject();

                mapFunction.accumulate("WHID", WHID);
                mapFunction.accumulate("MATNR", stockItems.get(i).getStiid());
                // Update mode -1 sends SALES_QUAN. Mode 1 sends RETURN_QUAN from the fresh
                // quantity and RETURNBAD_QUAN from the expired quantity. Any other mode sends only
                // WHID and MATNR.
                if (((XVanApp) (context.getApplicationContext())).getSDT().getUpdQty() == -1) {
                    mapFunction.accumulate("SALES_QUAN", Float.toString(stockItems.get(i).getSalesQty()));
                } else if (((XVanApp) (context.getApplicationContext())).getSDT().getUpdQty() == 1) {
                    mapFunction.accumulate("RETURN_QUAN", Float.toString(stockItems.get(i).getFreshQty()));
                    mapFunction.accumulate("RETURNBAD_QUAN", Float.toString(stockItems.get(i).getExpiredQty()));
                }
                jsonStrings.add(mapFunction.toString());

            }
            if (!jsonStrings.isEmpty()) {
                String[] myList = jsonStrings.toArray(new String[jsonStrings.size()]);

                return myList;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getSpecialDiscountsBySTI(String stis, String cusid) {
        JSONArray result = new JSONArray();
        try {
            // The session document type is padded to 2 digits and sent as sortOrder, and cusid is
            // the selection. stis is a comma-separated ID list split into the projection, so
            // "12,34" becomes ["12","34"]. A null stis throws on split and returns null.
            String SDTid = leadingZerosIntToString(
                    ((XVanApp) (context.getApplicationContext())).getSDT().getSdtid(), 2);
            String[] cols = stis.split(",");

            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getSpecialDiscountsBySTI");

            Cursor cursor = context.getContentResolver().query(uri, cols, cusid,
                    null, SDTid);

            if (cursor == null) {
                return null;
            }

            // A non-null cursor always gives an envelope, with an empty Data array when there are
            // no discount rows. Each row copies twelve discount keys, from DiscPerc1 to priority.
            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("Success", true);

            JSONArray Data = new JSONArray();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                JSONObject dataObj = new JSONObject();

                jsonObjAccColumn(dataObj, cursor, "DiscPerc1");
                jsonObjAccColumn(dataObj, cursor, "DiscountID");
                jsonObjAccColumn(dataObj, cursor, "Disc1Way");
                jsonObjAccColumn(dataObj, cursor, "FromQty");
                jsonObjAccColumn(dataObj, cursor, "DiscountGroupTypeID");
                jsonObjAccColumn(dataObj, cursor, "DiscountKind");
                jsonObjAccColumn(dataObj, cursor, "Disc1Field");
                jsonObjAccColumn(dataObj, cursor, "JoinField1");
                jsonObjAccColumn(dataObj, cursor, "JoinTable1");
                jsonObjAccColumn(dataObj, cursor, "DiscountGroupJoinField1Value");
                jsonObjAccColumn(dataObj, cursor, "stiid");
                jsonObjAccColumn(dataObj, cursor, "priority");


                Data.put(dataObj);

                cursor.moveToNext();
            }
            resultJSONObject.accumulate("Data", Data);
            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }

    public JSONArray hasStock(Integer WHID) {
        JSONArray result = new JSONArray();
        // The padding runs before the try, so a null WHID throws NullPointerException out of this
        // method instead of returning null. The same holds for UnloadVehicle, getLoadDate,
        // getXVanBalanceDetails, cancelDocument and deleteDocument.
        String WHIDs = leadingZerosIntToString(WHID, 10);
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=hasStock");

            Cursor cursor = context.getContentResolver().query(uri, null, WHIDs,
                    null, null);

            if (cursor == null) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("Success", true);

            JSONArray Data = new JSONArray();
            // Data holds one loadqty object when the cursor has a row and is empty otherwise;
            // Success is true either way.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();

                JSONObject dataObj = new JSONObject();
                jsonObjAccColumn(dataObj, cursor, "loadqty");

                Data.put(dataObj);
            }
            resultJSONObject.accumulate("Data", Data);
            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }

    public JSONArray UnloadVehicle(Integer WHID) {
        JSONArray result = new JSONArray();
        String WHIDs = leadingZerosIntToString(WHID, 10);
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=UnloadVehicle");

            Cursor cursor = context.getContentResolver().query(uri, null, WHIDs,
                    null, null);

            if (cursor == null) {
                return null;
            }

            cursor.moveToFirst();

            JSONObject answerJSONObject = new JSONObject();
            // The answer is only the provider's success and description from the first row, with
            // no Data key. An empty cursor leaves no current row, so getString throws and the
            // catch returns null.
            jsonObjAccColumn(answerJSONObject, cursor, "success");
            jsonObjAccColumn(answerJSONObject, cursor, "description");

            result.put(answerJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getLoadDate(Integer WHID) {
        JSONArray result = new JSONArray();
        String WHIDs = leadingZerosIntToString(WHID, 10);
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getLoadDate");

            Cursor cursor = context.getContentResolver().query(uri, null, WHIDs,
                    null, null);

            if (cursor == null) {
                return null;
            }

            cursor.moveToFirst();

            JSONObject resultJSONObject = new JSONObject();
            // Keys here are lowercase success and data. The single Data entry carries maxloaddate,
            // and an empty cursor gives an empty data array.
            resultJSONObject.accumulate("success", true);

            JSONArray Data = new JSONArray();
            if (cursor.getCount() != 0) {
                JSONObject maxLoadDateObject = new JSONObject();
                jsonObjAccColumn(maxLoadDateObject, cursor, "maxloaddate");

                Data.put(maxLoadDateObject);
            }

            resultJSONObject.accumulate("data", Data);

            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }

    public JSONArray cancelDocument(String docidakirotiko, String docidakiromeno, Integer slmid) {
        JSONArray result = new JSONArray();

        // The projection holds the two document IDs as given and the salesman ID padded to ten
        // digits. The result is the provider's success and description only.
        String[] params = new String[]{docidakirotiko, docidakiromeno, leadingZerosIntToString(slmid, 10)};

        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=cancelDocument");
            Cursor cursor = context.getContentResolver().query(uri, params, null,
                    null, null);

            if (cursor == null)
                return null;

            cursor.moveToFirst();

            JSONObject answerJSONObject = new JSONObject();
            jsonObjAccColumn(answerJSONObject, cursor, "success");
            jsonObjAccColumn(answerJSONObject, cursor, "description");

            result.put(answerJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getXVanInvoices(String slmid, String cusid, boolean invoicesForSpecificCus, String date) {
        JSONArray result = new JSONArray();

        try {
            JSONArray filters = new JSONArray();
            JSONObject filterJSONObject = new JSONObject();

            // The filters go in the selection as one JSON object inside a one-element array:
            // uname, cusid, the boolean invoicesForSpecificCUS and loaddate.
            filterJSONObject.accumulate("uname", slmid);
            filterJSONObject.accumulate("cusid", cusid);
            filterJSONObject.accumulate("invoicesForSpecificCUS", invoicesForSpecificCus);
            filterJSONObject.accumulate("loaddate", date);

            filters.put(filterJSONObject);

            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getXVanInvoices");
            Cursor cursor = context.getContentResolver().query(uri, null, filters.toString(),
                    null, null);

            if (cursor == null) {
                return null;
            }

            cursor.moveToFirst();

            JSONArray Data = new JSONArray();

            while (!cursor.isAfterLast()) {

                JSONObject dataObj = new JSONObject();

                jsonObjAccColumn(dataObj, cursor, "docekdosidate");
                jsonObjAccColumn(dataObj, cursor, "cuscode");
                jsonObjAccColumn(dataObj, cursor, "cusname");
                jsonObjAccColumn(dataObj, cursor, "sdtcode");
                jsonObjAccColumn(dataObj, cursor, "tdogrossvalue");
                jsonObjAccColumn(dataObj, cursor, "tdonetstock");
                jsonObjAccColumn(dataObj, cursor, "tdovatstock");
                jsonObjAccColumn(dataObj, cursor, "tdosumvalue");
                jsonObjAccColumn(dataObj, cursor, "tdoqtya");
                jsonObjAccColumn(dataObj, cursor, "tdoqtyb");
                jsonObjAccColumn(dataObj, cursor, "invmasterid");
                jsonObjAccColumn(dataObj, cursor, "docidakirotiko");
                // A document ID of "0" is removed, so rows without that counterpart lack the key
                // entirely. getString needs the key to exist, so a cursor without these columns
                // makes the whole call return null.
                if (dataObj.getString("docidakirotiko").equals("0")) {
                    dataObj.remove("docidakirotiko");
                }
                jsonObjAccColumn(dataObj, cursor, "docidakiromeno");
                if (dataObj.getString("docidakiromeno").equalsIgnoreCase("0")) {
                    dataObj.remove("docidakiromeno");
                }
                // These values are the same for every row and fill columns that the invoice grid
                // layout lists. allowdelete is always the text "2" and sdtupdqty the number 1.
                dataObj.accumulate("dockatahorisidate", "");
                dataObj.accumulate("sdtupdqty", 1);
                dataObj.accumulate("adrstreet", "");
                dataObj.accumulate("leename", "");
                dataObj.accumulate("allowdelete", "2");
                jsonObjAccColumn(dataObj, cursor, "allowprint");
                jsonObjAccColumn(dataObj, cursor, "isprinted");
                jsonObjAccColumn(dataObj, cursor, "sdtid");
                jsonObjAccColumn(dataObj, cursor, "cusid");
                jsonObjAccColumn(dataObj, cursor, "series");
                jsonObjAccColumn(dataObj, cursor, "cancelallowprint");
                jsonObjAccColumn(dataObj, cursor, "status");
                jsonObjAccColumn(dataObj, cursor, "annulledDoc");
                jsonObjAccColumn(dataObj, cursor, "replid");

                Data.put(dataObj);

                cursor.moveToNext();
            }

            cursor.close();

            // The envelope is built after the loop, with lowercase data and success keys. A
            // non-null empty cursor yields success with an empty data array.
            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("data", Data);
            resultJSONObject.accumulate("success", true);

            result.put(resultJSONObject);

            return result;

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray deleteDocument(String docidakirotiko, String docidakiromeno, Integer slmid) {
        JSONArray result = new JSONArray();

        // Same inputs and answer shape as cancelDocument, sent to the deleteDocument function.
        String[] params = new String[]{docidakirotiko, docidakiromeno, leadingZerosIntToString(slmid, 10)};

        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=deleteDocument");
            Cursor cursor = context.getContentResolver().query(uri, params, null, null, null);

            if (cursor == null)
                return null;

            cursor.moveToFirst();

            JSONObject answerJSONObject = new JSONObject();
            jsonObjAccColumn(answerJSONObject, cursor, "success");
            jsonObjAccColumn(answerJSONObject, cursor, "description");

            result.put(answerJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray setDocumentNumber(String[] cols, String slmid, int WHID) {
        JSONArray result = new JSONArray();

        String WHIDs = leadingZerosIntToString(WHID, 10);
        JSONObject fil = new JSONObject();
        try {
            fil.accumulate("slmid", slmid);
            fil.accumulate("whid", WHIDs);
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=setDocumentNumber");
            // The caller's columns become the projection, and slmid with the padded warehouse
            // travels as a JSON object in the selection. A null or empty cursor returns null;
            // otherwise only success and description come back.
            Cursor cursor = context.getContentResolver().query(uri, cols, fil.toString(),
                    null, null);

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();
            cursor.moveToFirst();

            jsonObjAccColumn(resultJSONObject, cursor, "success");
            jsonObjAccColumn(resultJSONObject, cursor, "description");

            result.put(resultJSONObject);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return result;
    }

    public JSONArray getXVanBalanceDetails(int WHID) {
        JSONArray result = new JSONArray();
        String WHIDs = leadingZerosIntToString(WHID, 10);
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getXVanBalanceDetails");

            Cursor cursor = context.getContentResolver().query(uri, null, WHIDs,
                    null, null);

            if (cursor == null) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("success", true);

            cursor.moveToFirst();

            JSONArray Data = new JSONArray();

            while (!cursor.isAfterLast()) {

                JSONObject dataObj = new JSONObject();
                jsonObjAccColumn(dataObj, cursor, "productname");
                jsonObjAccColumn(dataObj, cursor, "productcode");
                jsonObjAccColumn(dataObj, cursor, "loadqty");
                jsonObjAccColumn(dataObj, cursor, "salesqty");
                jsonObjAccColumn(dataObj, cursor, "freshqty");
                jsonObjAccColumn(dataObj, cursor, "expiredqty");
                jsonObjAccColumn(dataObj, cursor, "remainedqty");

                try {

                    // remainedqtyb is the text "qa + qb". qa is remainedqty * rateto / ratefrom
                    // truncated to an int, and qb is the rest, remainedqty - qa * ratefrom /
                    // rateto, also truncated. With remainedqty 25, ratefrom 12 and rateto 1, qa =
                    // (int)(25/12) = 2 and qb = (int)(25 - 24) = 1, giving "2 + 1". With both
                    // ratios at 1 the text is "25 + 0".
                    float remainedqty = Float.parseFloat(cursor.getString(cursor.getColumnIndex("remainedqty")));

                    Float ratefrom = Float.parseFloat(cursor.getString(cursor.getColumnIndex("ratefrom")));
                    Float rateto = Float.parseFloat(cursor.getString(cursor.getColumnIndex("rateto")));

                    // A zero ratio, a missing column or a non-numeric value lands in the inner
                    // catch, and only this row gets "No values for conversion". The ratio columns
                    // themselves are not copied into the output.
                    if (ratefrom == 0.0F || rateto == 0.0F) {
                        throw new Exception("One value is equal to Zero. You cant make conversion");
                    }

                    int qa = (int) ((remainedqty * rateto) / ratefrom);

                    int qb = (int) (remainedqty - ((qa * ratefrom) / rateto));

                    dataObj.accumulate("remainedqtyb", Integer.toString(qa) + " + " + Integer.toString(qb));
                } catch (Exception e) {
                    e.printStackTrace();
                    dataObj.accumulate("remainedqtyb", "No values for conversion");
                }


                Data.put(dataObj);

                cursor.moveToNext();
            }

            // data is set with put rather than accumulate, under the lowercase success written
            // above.
            resultJSONObject.put("data", Data);
            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getAvailableActionsForInvoice(String docidakirotiko, String docidakiromeno) {
        JSONArray result = new JSONArray();
        try {
            // Only the first row is used. It gives one Data object with allowprint, isprinted,
            // allowdelete, docnumber, replid and the two document IDs. A null or empty cursor
            // returns null.
            String[] params = new String[]{docidakirotiko, docidakiromeno};
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getAvailableActionsForInvoice");
            Cursor cursor = context.getContentResolver().query(uri, params, null,
                    null, null);

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("success", true);

            cursor.moveToFirst();

            JSONArray Data = new JSONArray();

            JSONObject dataObj = new JSONObject();
            jsonObjAccColumn(dataObj, cursor, "allowprint");
            jsonObjAccColumn(dataObj, cursor, "docidakirotiko");
            jsonObjAccColumn(dataObj, cursor, "docidakiromeno");
            jsonObjAccColumn(dataObj, cursor, "isprinted");
            jsonObjAccColumn(dataObj, cursor, "docnumber");
            jsonObjAccColumn(dataObj, cursor, "allowdelete");
            jsonObjAccColumn(dataObj, cursor, "replid");

            Data.put(dataObj);

            resultJSONObject.put("data", Data);
            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getDocumentsForMassPrinting(String docidakirotiko, String docidakiromeno, Integer slmid) {
        JSONArray result = new JSONArray();
        try {
            // Each row becomes invmasterid, printoutid and copies. A non-null empty cursor gives
            // success with an empty data array.
            String[] params = new String[]{docidakirotiko, docidakiromeno, leadingZerosIntToString(slmid, 10)};

            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getDocumentsForMassPrinting");

            Cursor cursor = context.getContentResolver().query(uri, params, null,
                    null, null);

            if (cursor == null) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();
            resultJSONObject.accumulate("success", true);

            cursor.moveToFirst();

            JSONArray Data = new JSONArray();

            while (!cursor.isAfterLast()) {

                JSONObject dataObj = new JSONObject();
                jsonObjAccColumn(dataObj, cursor, "invmasterid");
                jsonObjAccColumn(dataObj, cursor, "printoutid");
                jsonObjAccColumn(dataObj, cursor, "copies");

                Data.put(dataObj);

                cursor.moveToNext();
            }

            resultJSONObject.put("data", Data);
            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray editXVanOrderWithJson(String headerId, String headerJson, String[] forDelete, String[] newDetails, String[] stocks) throws Exception {
        // Details are skipped only when there is nothing to add and nothing to delete; a null or
        // zero-length array counts as nothing. When details are skipped, the stock update is
        // skipped too and only the header is edited.
        boolean ignoreDetails = (newDetails == null || newDetails.length == 0) && (forDelete == null || forDelete.length == 0);
        if (!ignoreDetails) {
            // The calls run in this order: details against the original header, then the header
            // edit, then the same details against any second invoice header it reports, then the
            // stock update. Each failing step throws with its own prefix, so later steps do not
            // run, and earlier steps are not undone by this method.
            IResult editDetailsXVanOrderResult = editDetailsXVanOrder(headerId, newDetails, forDelete);
            if (editDetailsXVanOrderResult.getErrorOccured())
                throw new Exception("Error in editing details : " + editDetailsXVanOrderResult.getErrorMessage());
        }
        IResult editHeaderXVanOrderResult = editHeaderXVanOrder(headerId, headerJson);
        if (editHeaderXVanOrderResult.getErrorOccured())
            throw new Exception("Error in editing header : " + editHeaderXVanOrderResult.getErrorMessage());
        // This is the provider's secondInvoice value; a blank value means there is no second
        // header to update.
        String secondInvoiceHeaderID = (String) editHeaderXVanOrderResult.getResult();
        IResult lastResult = editHeaderXVanOrderResult;
        if (!ignoreDetails) {
            if (StringUtils.isNotBlank(secondInvoiceHeaderID)) {
                IResult secondDetailsResult = editDetailsXVanOrder(secondInvoiceHeaderID, newDetails, forDelete);
                if (secondDetailsResult.getErrorOccured())
                    throw new Exception("Error in editing details for second Invoice : " + secondDetailsResult.getErrorMessage());
            }
            // Stock rows use the session warehouse padded to ten digits, passed alongside the
            // stock JSON.
            String WHID = leadingZerosIntToString(
                    (((XVanApp) (context.getApplicationContext())).getCurrentWRHID()), 10);
            IResult updateStockForEditOrderResult = updateStockForEditOrder(WHID, stocks);
            if (updateStockForEditOrderResult.getErrorOccured())
                throw new Exception("Error in updating stock : " + updateStockForEditOrderResult.getErrorMessage());
            lastResult = updateStockForEditOrderResult;
        }
        // Every failing step has thrown by this point, so success is true. description is the
        // provider's message from the last step that ran, and salesorder_id echoes the original
        // headerId, not the second invoice ID.
        return createJSONResultForEdit((!lastResult.getErrorOccured()),
                lastResult.getErrorMessage(), null, headerId);
    }

    private JSONArray createJSONResult(boolean success, String description, String prefix) {
        try {
            // A prefix that is not blank is joined as "prefix : description", so prefix "Stock"
            // with description "done" gives "Stock : done".
            if (!StringUtils.isBlank(prefix))
                description = String.format("%s : %s", prefix, description);
            JSONArray result = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.accumulate("success", success);
            obj.accumulate("description", description);
            result.put(obj);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONArray createJSONResultForEdit(boolean success, String description, String prefix, String RevID) {
        try {
            // Same prefix rule as createJSONResult; the only difference is the added salesorder_id
            // key set to RevID.
            if (!StringUtils.isBlank(prefix))
                description = String.format("%s : %s", prefix, description);
            JSONArray result = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.accumulate("success", success);
            obj.accumulate("description", description);
            obj.accumulate("salesorder_id", RevID);
            result.put(obj);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public IResult editHeaderXVanOrder(String oldInvoiceHeaderArgs, String nInvoiceHeaderArgs) {
        DbResult result = new DbResult();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=editHeaderXvanOrder");
            // The original header ID goes in the selection and the new header JSON in sortOrder. A
            // null or empty cursor reports "Cursor is Null". Otherwise errorOccured is the
            // negation of optBoolean("success"), and secondInvoice becomes the IResult value.
            // Errors return inside the IResult and are never thrown.
            Cursor mapCursor = context.getContentResolver().query(uri, null,
                    oldInvoiceHeaderArgs, null, nInvoiceHeaderArgs);
            JSONObject obj = new JSONObject();
            if (mapCursor == null || mapCursor.getCount() == 0) {
                result.setErrorOccured(true);
                result.setErrorMessage("Cursor is Null");
                return result;
            }
            mapCursor.moveToFirst();
            jsonObjAccColumn(obj, mapCursor, "success");
            jsonObjAccColumn(obj, mapCursor, "description");
            jsonObjAccColumn(obj, mapCursor, "secondInvoice");
            mapCursor.close();
            result.setErrorOccured(!obj.optBoolean("success"));
            result.setErrorMessage(obj.optString("description"));
            result.setResult(obj.optString("secondInvoice"));
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    public IResult editDetailsXVanOrder(String oldInvoiceHeaderArgs, String[] nInvoicedetailsArgs, String[] addedDeletedDetailsArgs) {
        DbResult result = new DbResult();
        try {

            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=editDetailsXVanOrder");
            // The projection carries the new or edited detail JSON strings, the selection the
            // header ID, and selectionArgs the deleted-line JSON strings. Errors come back in the
            // IResult, and editXVanOrderWithJson turns them into thrown exceptions.
            Cursor mapCursor = context.getContentResolver().query(uri, nInvoicedetailsArgs,
                    oldInvoiceHeaderArgs, addedDeletedDetailsArgs, null);
            JSONObject obj = new JSONObject();
            if (mapCursor == null || mapCursor.getCount() == 0) {
                result.setErrorOccured(true);
                result.setErrorMessage("Cursor is Null");
                return result;
            }
            mapCursor.moveToFirst();
            jsonObjAccColumn(obj, mapCursor, "success");
            jsonObjAccColumn(obj, mapCursor, "description");
            mapCursor.close();
            result.setErrorOccured(!obj.optBoolean("success"));
            result.setErrorMessage(obj.optString("description"));
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    public IResult updateStockForEditOrder(String WHID, String[] stockUpdateDetail) {
        DbResult result = new DbResult();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=updateStockForEditOrder");
            // The stock JSON strings go in the projection and the padded warehouse in the
            // selection. The result follows the same IResult rules as the two edit calls above.
            Cursor mapCursor = context.getContentResolver().query(uri, stockUpdateDetail,
                    WHID, null, null);
            JSONObject obj = new JSONObject();
            if (mapCursor == null || mapCursor.getCount() == 0) {
                result.setErrorOccured(true);
                result.setErrorMessage("Cursor is Null");
                return result;
            }
            mapCursor.moveToFirst();
            jsonObjAccColumn(obj, mapCursor, "success");
            jsonObjAccColumn(obj, mapCursor, "description");
            mapCursor.close();
            result.setErrorOccured(!obj.optBoolean("success"));
            result.setErrorMessage(obj.optString("description"));
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    public JSONArray getAnnullingDoc(String docidakirotiko, String docidakiromeno) {
        JSONArray result = new JSONArray();
        String[] params = new String[]{docidakirotiko, docidakiromeno};
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getAnnullingDoc");

            Cursor cursor = context.getContentResolver().query(uri, params, null,
                    null, null);

            if (cursor == null) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();

            cursor.moveToFirst();

            JSONArray Data = new JSONArray();

            JSONObject dataObj = new JSONObject();

            // The provider's success and description sit at the top level, and one Data entry
            // holds annullingmasterid. An empty cursor has no row to read, so the call returns
            // null through the catch.
            jsonObjAccColumn(resultJSONObject, cursor, "success");
            jsonObjAccColumn(resultJSONObject, cursor, "description");
            jsonObjAccColumn(dataObj, cursor, "annullingmasterid");
            Data.put(dataObj);

            resultJSONObject.put("data", Data);
            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getAnnulledDoc(String docidakirotiko, String docidakiromeno) {
        JSONArray result = new JSONArray();
        String[] params = new String[]{docidakirotiko, docidakiromeno};
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getAnnulledDoc");

            // Mirror of getAnnullingDoc that calls the getAnnulledDoc function and returns
            // annulledmasterid.
            Cursor cursor = context.getContentResolver().query(uri, params, null,
                    null, null);

            if (cursor == null) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();

            cursor.moveToFirst();

            JSONArray Data = new JSONArray();

            JSONObject dataObj = new JSONObject();

            jsonObjAccColumn(resultJSONObject, cursor, "success");
            jsonObjAccColumn(resultJSONObject, cursor, "description");
            jsonObjAccColumn(dataObj, cursor, "annulledmasterid");
            Data.put(dataObj);

            resultJSONObject.put("data", Data);
            result.put(resultJSONObject);

            cursor.close();

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray checkForXVanPrintedInvoicesOnCloseDay(String slmid) {
        JSONArray result = new JSONArray();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=checkForXVanPrintedInvoicesOnCloseDay");
            // The salesman ID is the selection. The provider's success and description sit at the
            // top level, and its result column is the single entry under an uppercase Data key.
            Cursor cursor = context.getContentResolver().query(uri, null, slmid,
                    null, null);

            if (cursor == null) {
                return null;
            }

            JSONObject resultJSONObject = new JSONObject();
            cursor.moveToFirst();

            jsonObjAccColumn(resultJSONObject, cursor, "success");
            jsonObjAccColumn(resultJSONObject, cursor, "description");

            JSONArray Data = new JSONArray();
            JSONObject dataObj = new JSONObject();
            jsonObjAccColumn(dataObj, cursor, "result");
            Data.put(dataObj);

            cursor.close();
            resultJSONObject.accumulate("Data", Data);

            result.put(resultJSONObject);

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getTurnover(String slmid) {
        JSONArray result = new JSONArray();
        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getTurnover");

            Cursor cursor = context.getContentResolver().query(uri, null, slmid,
                    null, null);

            // Same shape as the close-day check, with turnover as the single Data value. Here an
            // empty cursor is caught before reading and returns null.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                return null;
            }

            cursor.moveToFirst();

            JSONObject resultJSONObject = new JSONObject();
            jsonObjAccColumn(resultJSONObject, cursor, "success");
            jsonObjAccColumn(resultJSONObject, cursor, "description");

            JSONArray Data = new JSONArray();
            JSONObject dataObj = new JSONObject();
            jsonObjAccColumn(dataObj, cursor, "turnover");
            Data.put(dataObj);

            cursor.close();
            resultJSONObject.accumulate("Data", Data);

            result.put(resultJSONObject);

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray GetOptionsForListItem(String table) {
        JSONArray optionsList = new JSONArray();

        try {
            Uri uri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=GetOptionsForListItem");

            // The table name is the selection. Each row becomes a displayvalue/storevalue pair
            // under Success true. No rows gives null rather than an empty list.
            Cursor cursor = context.getContentResolver().query(uri, null, table,
                    null, null);

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("Success", true);

            JSONArray Data = new JSONArray();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject dataObj = new JSONObject();

                jsonObjAccColumn(dataObj, cursor, "displayvalue");
                jsonObjAccColumn(dataObj, cursor, "storevalue");

                Data.put(dataObj);
                cursor.moveToNext();
            }

            cursor.close();
            jsonObject.accumulate("Data", Data);

            optionsList.put(jsonObject);

            return optionsList;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
