/*
 * Runs an inventory-counting screen. It hosts an inventory fragment that holds the product list
 * and handles quantity pop-ups. On creation it picks the theme, installs an empty SDT on the
 * application and sets the global decimal formats. It then parses the inventory catalogue XML in
 * the background into gridXML, which is later read by the catalogue launcher, the fast-entry
 * dialog and the product search. Only after a successful parse does it register for sticky
 * EventBus events, so products picked in the catalogue reach the fragment through onEvent.
 * Products typed by code go through SendCommand: show the dialog, search in the background, then
 * insert the found row.
 */
package gr.mivilin.xvan.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.usageclasses.FormatFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XvanCatalogueActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.fragments.XVanDetailFragment;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;

import java.util.ArrayList;

public class XvanInventoryActivity extends CustomFragmentActivity implements XvanInventoryFragment.InventoryCallbacks, XVanInventoryPopUp.EditListener, XVanDetailFragment.DialogFragmentListener, DetailsFragmentListener {

    /**
     * Static, so switching it to the dark theme in onCreate stays in effect for the class after
     * this activity is gone.
     */
    public static String mainTheme = "PocketBizLightTheme";
    private EnterProductDialogFragment enterProductDialogFragment;
    private XVanGridXMLParsing gridXML;
    /**
     * Intent extra kept so it can be passed on when the catalogue activity is started.
     */
    private int theme = 0;

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; the user must confirm leaving the counted
        // document.
        WarnUserLeaveDocument();
    }

    public void WarnUserLeaveDocument() {
        new AlertDialog.Builder(activityContext)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.XVanLeaveInventoryDialog))
                .setPositiveButton(getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The activity finishes only from the OK button; Cancel just closes the
                        // dialog and keeps the document open.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addWatermarkIfNeeded(false, "release", 210723113, "9.0.0.210723(1137)-63a5c17");
        // A missing extra reads as 0, so the dark theme is the default. Any non-zero value keeps
        // the theme from the manifest.
        theme = getIntent().getIntExtra("theme", 0);
        if (theme == 0) {
            mainTheme = "PocketBizDarkTheme";
            // Set before setContentView so the layout is inflated with the chosen theme.
            setTheme(R.style.PocketBizDarkTheme);
        }
        setContentView(R.layout.xvan_inventory);
        setDummySDT();
        // The formats must exist before any rows are drawn, because the adapter formats quantity
        // differences with Globals.QtyDecimalFormat.
        SetDecimalFormats();
        //parse the inventory catalogue XML in the background


        new ParseXMLAsyncTask().execute();

    }

    /**
     * Forwards the two counted quantities from the pop-up to the inventory fragment found by its
     * layout id.
     */
    @Override
    public void onSetttingValue(float value, float valueExpired) {
        FragmentManager fManager = getSupportFragmentManager();

        XvanInventoryFragment fragment = (XvanInventoryFragment) fManager.findFragmentById(R.id.inventoryFragment);
        fragment.inventory(value, valueExpired);

    }

    @Override
    public void showMessage(String message) {
        showFatalMessage(message);

    }

    /**
     * Overload that lets the caller decide whether the pop-up offers an expired quantity.
     */
    @Override
    public void createPopUpToEditQuantity(float quantity, float quantityExpired, String code, String name, boolean showExpiredQuantity, View attachedView) {
        XVanInventoryPopUp popup = new XVanInventoryPopUp(
                activityContext,
                attachedView,
                quantity,
                quantityExpired,
                code,
                name,
                showExpiredQuantity
        );
        popup.showAtCenter();

    }

    @Override
    public void createPopUpToEditQuantity(float mFreshQuantity, float mExpiredQuantity, String mProductCode,
                                          String mProductName, View anchorView) {
        XVanInventoryPopUp popup = new XVanInventoryPopUp(activityContext,
                anchorView, mFreshQuantity, mExpiredQuantity, mProductCode, mProductName);
        popup.showAtCenter();
    }

    /**
     * A parse error is shown instead of opening the catalogue. The catalogue opens only when the
     * parsed grid has a non-empty offline SQL query, and it receives the same theme value.
     */
    public void showXVanCatalogue() {
        if (gridXML.hasErrorOccured()) {
            showInformativeMessage(gridXML.getErrorMessage());
            return;
        }
        if (gridXML != null && !gridXML.getOfflineSql().equalsIgnoreCase("")) {
            Intent i = CatalogueActivity.getStartIntent(this, gridXML, theme, XvanCatalogueActivity.class);
            startActivity(i);
        }
    }

    private void setDummySDT() {
        SDT sdt = new SDT();
        ((XVanApp) getApplication()).setSDT(sdt);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the bus from delivering catalogue results to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Left empty, and isDialogFargmentVisible always answers false, so these callbacks have no
     * effect here.
     */
    @Override
    public void enableProgressBarUpdateTextView(String text, boolean enableProgressBar) {

    }

    @Override
    public boolean isDialogFargmentVisible() {
        return false;
    }

    @Override
    public void SendCommand(COMMAND mCommand, Object... parameters) {
        if (mCommand == COMMAND.SHOW_ENTER_PRODUCT_DIALOG) {
            FragmentManager fm = getSupportFragmentManager();
            // The dialog is built from the grid's fast-entry settings, so gridXML must already be
            // parsed. The field is kept because the search task and INSERT_PRODUCT_DETAILS use
            // this same instance later.
            enterProductDialogFragment = EnterProductDialogFragment.newInstance(gridXML.getFastEntry());
            enterProductDialogFragment.setCancelable(false);
            enterProductDialogFragment.show(fm, "enter_product_fragment");
        } else if (mCommand == COMMAND.SEARCH_PRODUCT) {
            // parameters[0] must be the typed product code as a String.
            new SearchProductByCode().execute((String) parameters[0]);
        } else if (mCommand == COMMAND.INSERT_PRODUCT_DETAILS) {
            // A single row is wrapped in a list so it takes the same path as a batch coming from
            // the catalogue.
            ArrayList<CatalogueObjectRow> mArray = new ArrayList<CatalogueObjectRow>();
            mArray.add((CatalogueObjectRow) parameters[0]);
            enterProductDialogFragment.clearViews();
            addProductsToList(mArray);
        }

    }

    /**
     * Method that handles the {@link EventBus} event.
     *
     * @param event the event.
     */
    public void onEvent(PassParametersFromCatalogueEvent event) {
        // Removing the sticky event stops it from being delivered again on a later sticky
        // registration, which would add the same products twice.
        if (event == null) {
            return;
        }

        // Remove this sticky event from the list.
        EventBus.getDefault().removeStickyEvent(event);
        addProductsToList(event.getParameters());
    }

    private void addProductsToList(ArrayList<CatalogueObjectRow> array) {

        FragmentManager fManager = getSupportFragmentManager();
        XvanInventoryFragment fragment = (XvanInventoryFragment) fManager.findFragmentById(R.id.inventoryFragment);
        fragment.addProductsToList(array);
    }


    /**
     * Parses on a worker thread while a progress dialog blocks the UI. Errors are captured in
     * fields so they can be shown on the UI thread in onPostExecute.
     */
    private class ParseXMLAsyncTask extends AsyncTask<Boolean, Void, Void> {
        private boolean errorInXml = false;
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {


            activitysProgressDialog = ProgressDialog.show(
                    activityContext,
                    getString(R.string.XVanProgressDialogTitle),
                    getString(R.string.XVanCatalogueProgressDialogParsingXml));

        }

        @Override
        protected Void doInBackground(Boolean... arg0) {

            // The XML text comes from the application's configuration object and is assigned to
            // the shared gridXML field as it is parsed.
            String catalogueXml = ((XVanApp) activityContext.getApplication()).getConfigurationObject().getInventoryCatalogueXML();
            gridXML = new XVanGridXMLParsing();
            gridXML.parseXml(activityContext, catalogueXml);
            if (gridXML.hasErrorOccured()) {
                errorInXml = true;
                errorMessage = gridXML.getErrorMessage();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            dismissActivitysProgressDialog();
            if (errorInXml) {
                showInformativeMessage(errorMessage);
            } else if (!isDestroyed()) {
                EventBus.getDefault().registerSticky(activityContext);
            }
        }
    }

    /**
     * Builds each global format from its matching rounding-decimals setting in Globals.
     */
    private void SetDecimalFormats() {
        Globals.ValueDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundValueDecimals);
        Globals.QtyDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundQtyDecimals);
        Globals.DiscDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundDiscDecimals);
        Globals.PriceDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundPriceDecimals);
    }
    /**
     * Looks up one product by code on a worker thread and drives the entry dialog. The progress
     * bar is on, and the views are disabled, for the length of the query.
     */
    public class SearchProductByCode extends AsyncTask<String, Void, JSONArray> {

        private String code;

        @Override
        protected void onPreExecute() {
            enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(true);
            enterProductDialogFragment.updateTextView(getString(R.string.XVanActivitySearchinProduct));
        }

        @Override
        protected JSONArray doInBackground(String... params) {

            code = params[0];
            // The database helper returns an array whose first object carries success, data and,
            // on failure, description.
            return DatabaseFunctions.searchProductByCode(XvanInventoryActivity.this, code, gridXML, "");
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(false);
            if (result == null) {
                showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }
            try {
                JSONObject main = result.getJSONObject(0);
                if (main.getBoolean("success")) {
                    JSONArray data = main.getJSONArray("data");
                    if (data == null) {
                        showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        return;
                    }
                    // With no match the dialog stays open, cleared and showing a not-found text,
                    // so another code can be typed.
                    if (data.length() == 0) {
                        //show message for zero products found.
                        enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(false);
                        enterProductDialogFragment.clearViews();
                        enterProductDialogFragment.updateTextView(getString(R.string.XVanProductNotFound));
                        return;
                    } else {
                        CatalogueObjectRow mProduct = new CatalogueObjectRow();
                        mProduct.setId(data.getJSONObject(0).getString("stiid"));
                        // A missing ratio defaults to 1 and a stored 0 is replaced by 1. For
                        // example, stiratiofrom 0 becomes 1, so neither ratio is ever stored as
                        // zero.
                        mProduct.setRatioFrom((float)data.getJSONObject(0).optDouble("stiratiofrom", 1));
                        if(mProduct.getRatioFrom() == 0.0f){
                            mProduct.setRatioFrom(1.0f);
                        }
                        mProduct.setRatioTo((float) data.getJSONObject(0).optDouble("stiratioto", 1));
                        if(mProduct.getRatioTo() == 0.0f){
                            mProduct.setRatioTo(1.0f);
                        }
                        enterProductDialogFragment.setProduct(mProduct);
                        if (enterProductDialogFragment != null) {
                            // Only the first matching row is used; its name is passed on so the
                            // dialog can ask for a quantity.
                            enterProductDialogFragment.continueWithEnteringQuantity(data.getJSONObject(0).getString("stiname"));
                        }
                    }
                } else {
                    showFatalMessage(main.getString("description"));
                    return;
                }
            } catch (Exception ex) {
                // Any JSON parsing failure is reported with the exception's message.
                showFatalMessage(ex.getMessage());
            }

        }
    }

}
