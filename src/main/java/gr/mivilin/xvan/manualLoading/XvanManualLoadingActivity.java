/*
 * Hosts the manual loading screen. On creation it picks the light or dark theme from the launching
 * intent and puts an empty SDT in the application. It then parses the manual-loading catalogue XML
 * into gridXML on a background task. Once parsing succeeds it registers for sticky EventBus
 * events. Product rows sent back from the catalogue (onEvent) and rows entered through
 * EnterProductDialogFragment (SendCommand) both go through addProductsToList to the
 * XvanManualLoadingFragment in the layout. gridXML stays null until the parse task has run, so
 * opening the catalogue, the fast-entry dialog and product search all depend on that task having
 * finished.
 */
package gr.mivilin.xvan.manualLoading;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.busEvents.PassParametersFromCatalogueEvent;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.CatalogueActivity;
import gr.mivilin.pocketbizorderclasses.dialogs.DetailsFragmentListener;
import gr.mivilin.pocketbizorderclasses.dialogs.EnterProductDialogFragment;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XvanCatalogueActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.fragments.XVanDetailFragment;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.popupwindow.XVanEditQuantityPopUp;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;

import java.util.ArrayList;

public class XvanManualLoadingActivity extends CustomFragmentActivity implements XvanManualLoadingFragment.ManualLoadingCallbacks,
        XVanEditQuantityPopUp.EditListener, XVanDetailFragment.DialogFragmentListener, DetailsFragmentListener{

    /**
     * Static, so the value is shared by all instances and readable from other classes; it starts
     * as the light theme name and onCreate switches it to the dark name when the intent's theme
     * extra is 0.
     */
    public static String mainTheme = "PocketBizLightTheme";
    /**
     * Created by the SHOW_ENTER_PRODUCT_DIALOG command; SEARCH_PRODUCT, INSERT_PRODUCT_DETAILS and
     * SearchProductByCode all call into it, so that command has to come first.
     */
    private EnterProductDialogFragment enterProductDialogFragment;
    /**
     * Theme flag from the launching intent (0 means dark, and 0 is also the default when the extra
     * is absent); it is passed on to the catalogue activity in showXVanCatalogue.
     */
    private int theme = 0;

    /**
     * Parsed catalogue configuration, assigned on the background thread by ParseXMLAsyncTask and
     * read later for the catalogue intent, the fast-entry setting and product search.
     */
    private XVanGridXMLParsing gridXML;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addWatermarkIfNeeded(false, "release", 210723113, "9.0.0.210723(1137)-63a5c17");

        // If you want theme dependant colors(ex.Listview header background), to set them you must read the choose theme
        // before you setContentView.To do that we read a flag called in the extra bound of the intent to choose between
        // dark or light theme(0 is for dark theme)
        theme = getIntent().getIntExtra("theme", 0);
        // Any value other than 0 leaves both mainTheme and the activity theme unchanged.
        if (theme == 0) {
            mainTheme = "PocketBizDarkTheme";
            setTheme(R.style.PocketBizDarkTheme);
        }

        setContentView(R.layout.xvan_manual_loading);

        // Replaces the application's SDT with a new, empty instance.
        setDummySDT();

        // Parsing runs off the UI thread, so gridXML is still null when onCreate returns.
        new ParseXMLAsyncTask().execute();
    }

    private void setDummySDT() {
        SDT sdt = new SDT();
        ((XVanApp) getApplication()).setSDT(sdt);
    }

    @Override
    public void onSetttingValue(float value) {

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is found by its id in the inflated layout, which applies the value as the
        // new load quantity.
        XvanManualLoadingFragment fragment = (XvanManualLoadingFragment) fm.findFragmentById(R.id.manualLoadingFragment);

        fragment.changeLoadQuantity(value);

    }

    public void showXVanCatalogue(){

        // An error recorded during parsing is shown as a message and the catalogue is not opened.
        if(gridXML.hasErrorOccured()){
            showInformativeMessage(gridXML.getErrorMessage());
            return;
        }

        // The catalogue is started only when the parsed configuration yields a non-empty offline
        // SQL string; otherwise the call does nothing.
        if ((gridXML != null) && (!gridXML.getOfflineSql().equalsIgnoreCase(""))) {
            Intent startSaleActivity = CatalogueActivity.getStartIntent(this, gridXML, theme, XvanCatalogueActivity.class);
            startActivity(startSaleActivity);
        }

    }

    @Override
    public void createPopUpToEditQuantity(float pid_line, float po_qty, float po_object_value, String object_id, String object_description, String unit_name, View row) {
        // Shows a quantity editor centred on screen for the tapped row, carrying that row's line,
        // object and unit data.
        new XVanEditQuantityPopUp(activityContext, row, pid_line, object_id, object_description, po_qty, po_object_value, unit_name).showAtCenter();
    }

    @Override
    protected void onDestroy() {

        // Pairs with registerSticky in ParseXMLAsyncTask.onPostExecute so the bus stops delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void enableProgressBarUpdateTextView(String string, boolean enable) {
    }

    @Override
    public void SendCommand(DetailsFragmentListener.COMMAND command, Object... args) {

        // Commands arrive in order from the fast-entry dialog: open it, look up a typed code, then
        // insert the chosen product.
        if(command== DetailsFragmentListener.COMMAND.SHOW_ENTER_PRODUCT_DIALOG) {
            FragmentManager fm = getSupportFragmentManager();
            // The fast-entry setting comes from gridXML, so this needs the parse task to have
            // completed.
            enterProductDialogFragment=EnterProductDialogFragment.newInstance(gridXML.getFastEntry());
            enterProductDialogFragment.setCancelable(false);
            enterProductDialogFragment.show(fm, "enter_product_fragment");
        } else if (command==DetailsFragmentListener.COMMAND.SEARCH_PRODUCT){
            // args[0] must be the code string; the lookup runs on a background thread.
            new SearchProductByCode().execute((String)args[0]);
        }else if(command==DetailsFragmentListener.COMMAND.INSERT_PRODUCT_DETAILS){
            // args[0] must be a CatalogueObjectRow; it is wrapped in a one-element list so it
            // takes the same path as rows from the catalogue.
            ArrayList<CatalogueObjectRow> parameters=new ArrayList<CatalogueObjectRow>();
            parameters.add((CatalogueObjectRow)args[0]);
            enterProductDialogFragment.clearViews();
            addProductsToList(parameters);
        }
    }

    @Override
    public boolean isDialogFargmentVisible() {
        return false;
    }

    public void onEvent(PassParametersFromCatalogueEvent event){

        if(event==null){
            return;
        }

        EventBus.getDefault().removeStickyEvent(event);

        //Because we want to catch the first event and then release the sticky, another waiting activity
        //will be able to catch the next sticky event
        //Activities with no interest will return immediately because of the
        //null check above.

        addProductsToList(event.getParameters());

    }

    /**
     * The list fragment is looked up by its layout id on every call and receives the rows.
     */
    private void addProductsToList(ArrayList<CatalogueObjectRow> products){
        FragmentManager fm = getSupportFragmentManager();
        XvanManualLoadingFragment fragment = (XvanManualLoadingFragment) fm.findFragmentById(R.id.manualLoadingFragment);

        fragment.addProductsFromCatalogue(products);
    }

    /**
     * Looks up one product by code. The dialog's views are disabled while the search runs. The
     * result array's first object is expected to hold success, description and a data array.
     */
    public class SearchProductByCode extends AsyncTask<String, Void, JSONArray>{

        private String code;

        @Override
        protected void onPreExecute() {
            enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(true);
            enterProductDialogFragment.updateTextView(getString(R.string.XVanActivitySearchinProduct));
        }

        @Override
        protected JSONArray doInBackground(String... args) {

            code = args[0];

            JSONArray result = DatabaseFunctions.searchProductByCode(XvanManualLoadingActivity.this, code, gridXML, "");

            return result;
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(false);

            if(result==null){
                showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try{

                // Only the first element of the result is inspected; any exception while reading
                // it is shown as a fatal message by the catch below.
                JSONObject jo= result.getJSONObject(0);

                if(!jo.getBoolean("success")){
                    showFatalMessage(jo.getString("description"));
                    return;
                }

                JSONArray data=jo.getJSONArray("data");

                if(data==null){
                    showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }

                // An empty data array is not treated as an error: the dialog is reset and shows a
                // not-found text instead.
                if(data.length()==0){
                    enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(false);
                    enterProductDialogFragment.clearViews();
                    enterProductDialogFragment.updateTextView(getString(R.string.XVanProductNotFound));
                    return;
                }

                CatalogueObjectRow row=new CatalogueObjectRow();

                // Only the first matching row is used; stiid becomes the row id and stiname is
                // handed to the dialog below.
                row.setId(data.getJSONObject(0).getString("stiid"));

                // Ratios default to 1 when missing and a stored 0 is replaced by 1, so both always
                // end non-zero; e.g. stiratiofrom 0 becomes 1f, while 2.5 stays 2.5f.
                row.setRatioFrom((float) data.getJSONObject(0).optDouble("stiratiofrom", 1d));
                if(row.getRatioFrom()==0){
                    row.setRatioFrom(1f);
                }
                row.setRatioTo((float) data.getJSONObject(0).optDouble("stiratioto", 1d));
                if(row.getRatioTo()==0){
                    row.setRatioTo(1f);
                }

                // The dialog receives the row first and then switches to quantity entry with the
                // product name.
                enterProductDialogFragment.setProduct(row);

                if(enterProductDialogFragment!=null){
                    enterProductDialogFragment.continueWithEnteringQuantity(data.getJSONObject(0).getString("stiname"));
                }

            }catch (Exception e){
                showFatalMessage(e.getMessage());
            }

        }
    }

    /**
     * Parses the manual-loading catalogue XML taken from the application's configuration object
     * while a progress dialog is shown.
     */
    private class ParseXMLAsyncTask extends AsyncTask<Boolean, Void, Void>{

        /**
         * Set on the background thread and read in onPostExecute on the UI thread.
         */
        private boolean errorInXml=false;
        private String errorMessage="";

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueProgressDialogParsingXml));
        }

        @Override
        protected Void doInBackground(Boolean... params) {

            String xmlString = ((XVanApp)activityContext.getApplication()).getConfigurationObject().getManualLoadingCatalogueXML();

            // Each run replaces gridXML with a new parser.
            gridXML=new XVanGridXMLParsing();

            gridXML.parseXml(activityContext, xmlString);

            if(gridXML.hasErrorOccured()){
                errorInXml=true;
                errorMessage=gridXML.getErrorMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissActivitysProgressDialog();

            // On a parse error the message is shown and no EventBus registration happens, so
            // catalogue events are not received; registration is also skipped if the activity was
            // destroyed while parsing.
            if(errorInXml){
                XvanManualLoadingActivity.this.showInformativeMessage(errorMessage);
            }else if(!isDestroyed()){
                // registerSticky also delivers sticky events that were already posted to the
                // matching onEvent method.
                EventBus.getDefault().registerSticky(activityContext);
            }
        }
    }
}
