/*
 * Drives the van-unloading screen: it loads the salesman's warehouses into a spinner and runs a
 * chain of background tasks that check, clean up and save the unload of the chosen warehouse. The
 * Unload button starts CheckForUnprintedDocs, whose success starts CheckBeforeUnload; after the
 * user confirms, DeleteAsDraftInvoices fetches drafts, queues their deletion and starts
 * ExecuteUnload, which offers to print the resulting document. The spinner listener writes the
 * selected warehouse id into currentWRHID, which the unload tasks read. Each task shows a new
 * dialog in the inherited progressDialog field when it starts and dismisses it when it ends. The
 * JSON replies are judged by the success flag of their first object. In SUP connection mode the
 * screen also shows turnover and offers a clearance printout.
 */
package gr.mivilin.xvan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragment;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;
import gr.mivilin.xvan.xvansave.DeleteProcessForView;
import gr.mivilin.xvan.xvansave.GetAsDraftInvoices;
import gr.mivilin.xvan.xvansave.SaveWRHProcess;
import gr.mivilin.xvan.xvansave.UnloadExpiredProcess;

import java.util.ArrayList;

import org.json.JSONException;

public class XVanUnloadingMenuActionFragment extends CustomFragment {

    /**************************
     * **************Variables*
     **************************/
    private ArrayList<Integer> wrhids;
    /**
     * Spinner labels, filled in the same loop as wrhids and only for rows that have a wrhid, so a
     * spinner position indexes both lists alike.
     */
    private ArrayList<String> wrhArray;
    /**
     * -1 means no warehouse is chosen; it stays -1 until the spinner reports a selection, and
     * CheckBeforeUnload refuses to go on while it holds -1.
     */
    private Integer currentWRHID = -1;
    /**************************
     ****************Variables End*
     **************************/


    //actions
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The clearance action bar item exists only in SUP mode; the options menu hides its own
        // clearance entry in every other mode.
        if(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP)
            setActionBarItems(createActionBarItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        //------Call to superclass' showView method--------
        showView(R.layout.unloading_fragment, inflater, container);

        Button btnExpired = (Button)layoutView.findViewById(R.id.UnloadFragmentUnloadExpiredButton);
        // The button shows for any getHideUnloadExpired value other than 0 or 1. For example, 2
        // shows the button, while 0 or 1 removes it from the layout with GONE.
        if(((XVanApp)getActivity().getApplication()).getConfigurationObject().getHideUnloadExpired() !=  0 && ((XVanApp)getActivity().getApplication()).getConfigurationObject().getHideUnloadExpired() != 1) {
            btnExpired.setVisibility(View.VISIBLE);
            btnExpired.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unloadExpired();
                }
            });
        }else
            btnExpired.setVisibility(View.GONE);

        Button btnUnload = (Button)layoutView.findViewById(R.id.UnloadFragmentUnloadButton);
        btnUnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the unload chain; every later step is launched from the onPostExecute of
                // the step before, so a failed check ends the chain there.
                new CheckForUnprintedDocs().execute();
            }
        });

        // The warehouse list is loaded each time the view is created, which also rebuilds the
        // spinner and resets the selection through its listener.
        new getWRHs().execute();
        return layoutView;
    }

    /************************
     * *Action Bar Functions*
     ***********************/
    private ActionBarItems[] createActionBarItems() {
        // A single entry: the clearance action, which runs the same printout as the menu's
        // btnClearance item.
        ActionBarItems[] actionItems = new ActionBarItems[1];
        ActionBarItems itemObj;

        itemObj = new ActionBarItems();
        itemObj.setFlags(ActionBarItems.ALWAYS);
        itemObj.setTitle(getString(R.string.XVanClearance));
        itemObj.setIcon(getResources().getDrawable(R.drawable.clearance));
        itemObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAndPrintClearance();
            }
        });

        actionItems[0] = itemObj;

        return actionItems;
    }
    /********************************
     * **Action Bar Functions End*
     ********************************/

    /*****************************
     *        Menu overrides
     ******************************/
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu,menuInflater);
        menuInflater.inflate(R.menu.unload_menu, menu);

        // Outside SUP mode the expired-unload menu item follows the configuration: it is hidden
        // for 1 or 2 and shown otherwise (for example, for 0). In SUP mode it is always hidden.
        if(DatabaseFunctions.getConnectionType(getActivity()) != ConnectionTypes.CONNECTION_TYPE_SUP) {
            menu.findItem(R.id.btnClearance).setVisible(false);
            if(((XVanApp)getActivity().getApplication()).getConfigurationObject().getHideUnloadExpired() ==  1 || ((XVanApp)getActivity().getApplication()).getConfigurationObject().getHideUnloadExpired() == 2) {
                menu.findItem(R.id.btnUnloadExpiredMenuItem).setVisible(false);
            }else
                menu.findItem(R.id.btnUnloadExpiredMenuItem).setVisible(true);
        }else
            menu.findItem(R.id.btnUnloadExpiredMenuItem).setVisible(false);

    }

    /** handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btnClearance:
                viewAndPrintClearance();
                break;
            case R.id.btnUnloadExpiredMenuItem:
                unloadExpired();
                break;
            default:
                break;
        }
        // The superclass result is returned even for the two handled items, so handling here does
        // not consume the event.
        return super.onOptionsItemSelected(item);
    }
    /********************************
     * *Menu overrides End*
     ********************************/


    /******************************
     * ****Implementation fields**
     ******************************/
    //item selection listener
    private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position maps straight into wrhids because labels and ids were appended together in
            // getWRHs.
            currentWRHID = wrhids.get(position);

            ((XVanApp) activityContext.getApplication()).setCurrentWRHID(currentWRHID);
            XVanAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
            appHolder.setCurrentwrhid(currentWRHID);
            AppHolderUtilities.saveAppHolder(activityContext, appHolder);
        }
        public void onNothingSelected(AdapterView<?> parent) {
            // Resetting to -1 makes a later unload attempt stop with the no-warehouse message.
            currentWRHID = -1;
        }
    };

    /**********************************
     * Main Unloading_Fragment_View Buttons Functions
     **********************************/
    private void viewAndPrintClearance(){
        try{
            Intent intent = new Intent();
            // "%1s" only sets a minimum width of 1, so the package comes out as
            // "gr.mivilin.pocketbizprinting".
            intent.setComponent(new ComponentName(""+String.format("%1s.pocketbizprinting", "gr.mivilin"), "" + "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
            // Two printouts in one request: the arrays line up by index, so printout 62 and
            // printout 64 each get document id "0" and one copy.
            intent.putExtra("documentIDs", new String[]{"0","0"});
            intent.putExtra("printoutIDs", new String[]{"62", "64"});
            intent.putExtra("slmid", ((XVanApp)activityContext.getApplication()).getSlm().getSlmid());
            intent.putExtra("Copies", new int[]{1, 1});
            intent.putExtra("PrintingType", "WrhInvoice");
            // Asks the printing activity to update the database after printing.
            intent.putExtra("UpdateDatabase", true);
            intent.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject()
                    .getTheme());
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(activityContext, "", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    private void unloadExpired(){
        // The warehouse id is read when the task is built, so a selection changed afterwards does
        // not affect a task already running.
        new unloadExpired(activityContext, progressDialog, currentWRHID).execute();
    }
    /**********************************
     * End of Main Unloading_Fragment_View Buttons Functions
     **********************************/



    /************************
     * Database Process Data Classes*
     ************************/
    //asynctasks defined to be used with activity context
    private class getWRHs extends AsyncTask<Void,Void,JSONArray>{
        @Override
        protected void onPreExecute (){
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XvanGetWarehouseInfo));
        }

        @Override
        protected JSONArray doInBackground(Void... f_url) {
            JSONArray responseArray = null;

            // The salesman id from the application object selects which warehouses the database
            // returns.
            String slmId = ((XVanApp)activityContext.getApplication()).getSlm().getSlmid();
            responseArray = DatabaseFunctions.getWrhInfoBySlmid(activityContext, slmId);

            return responseArray;
        }

        protected void onPostExecute (JSONArray xVanDataArray){
            // The dialog is dismissed before any branch, so every error path below leaves no
            // progress dialog showing.
            dismissActivitysProgressDialog();

            // A null reply means the query itself failed, which is reported as fatal; a reply
            // without data below only gets an informative message.
            if(xVanDataArray == null){
                showFatalMessage(activityContext.getString(R.string.XVanUnloadGetWarehouseError) + activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try{
                // Only the first element is read; it carries success, description and the data
                // rows.
                JSONObject responseObject = xVanDataArray.getJSONObject(0);
                if(responseObject.getBoolean("success") == false) {
                    showFatalMessage(activityContext.getString(R.string.XVanUnloadGetWarehouseError)+responseObject.getString("description"));
                    return;
                }

                JSONArray dataArray = responseObject.getJSONArray("data");
                if(dataArray == null) {
                    showInformativeMessage(activityContext.getString(R.string.XVanUnloadGetWarehouseError) + activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }
                if(dataArray.length() == 0) {
                    showInformativeMessage(activityContext.getString(R.string.XVanUnloadNoWRHAvailable));
                    return;
                }

                // Both lists are replaced rather than appended to, so a reload does not duplicate
                // entries.
                wrhArray = new ArrayList<String>();
                wrhids = new ArrayList<Integer>();

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject wrhObject = dataArray.getJSONObject(i);
                    // Rows without a wrhid are skipped entirely, so neither list gets an entry and
                    // the indexes stay aligned.
                    if(!wrhObject.isNull("wrhid")){
                        wrhids.add(wrhObject.getInt("wrhid"));

                        String wrhCode = "";
                        String wrhName = "";
                        String spinnerString = "";

                        if(!wrhObject.isNull("wrhcode"))
                            wrhCode = wrhObject.getString("wrhcode");

                        // The label is "code - name" with missing parts left empty; for example,
                        // code A1 with a null name gives "A1 - ".
                        spinnerString = wrhCode + " - ";

                        if(!wrhObject.isNull("wrhname"))
                            wrhName = wrhObject.getString("wrhname");

                        spinnerString += wrhName;
                        wrhArray.add(spinnerString);

                        // The adapter is rebuilt and rebound on each accepted row; the one bound
                        // last wraps the full wrhArray.
                        ArrayAdapter<String> wrhArrayAdapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_spinner_item, wrhArray);
                        wrhArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        Spinner wrhSpinner = (Spinner) layoutView.findViewById(R.id.UnloadingFragmentSpinner);
                        wrhSpinner.setAdapter(wrhArrayAdapter);
                        wrhSpinner.setOnItemSelectedListener(spinnerSelectionListener);
                    }
                }
            }catch(JSONException e){
                showFatalMessage(activityContext.getString(R.string.XVanUnloadGetWarehouseError) + e.getMessage());
                return;
            }

            // Turnover is fetched only after the warehouse list has loaded without an early
            // return, and only in SUP mode.
            if(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP)
                new getTurnoverFromCollection().execute();
        }
    }
    private class getTurnoverFromCollection extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.CalculateTurnover));
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray arr = null;
            // The salesman id comes from getSlmid() on the application object, while getWRHs reads
            // it through getSlm().
            String slmId = ((XVanApp) activityContext.getApplication()).getSlmid();
            arr = DatabaseFunctions.getTurnover(activityContext, slmId);
            return arr;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            dismissActivitysProgressDialog();
            if (jsonArray == null) {
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try {
                JSONObject jObj = jsonArray.getJSONObject(0);
                if (!jObj.getBoolean("success")) {
                    showInformativeMessage(jObj.getString("description"));
                    return;
                }

                JSONArray dataArray = jObj.getJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }

                JSONObject dataJson = dataArray.getJSONObject(0);

                // The view is looked up through the activity, not layoutView, so it must exist in
                // the activity's current layout.
                TextView txtTurnover = (TextView) activityContext.findViewById(R.id.txtTurnover);
                // The value is appended as a double, so 1234.5 shows as the prefix, then 1234.5,
                // then the euro sign.
                txtTurnover.setText("Τζίρος: " + dataJson.optDouble("turnover") + "€");
            } catch (Exception e) {
                showInformativeMessage(e.getMessage());
            }
        }
    }

    private class CheckBeforeUnload extends AsyncTask<Integer,Void,JSONArray>{
        @Override
        protected void onPreExecute(){
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCheckUnload));
        }

        @Override
        protected JSONArray doInBackground(Integer... f_url) {
            JSONArray responseArray = null;

            // Reads the currentWRHID field when the task runs; execute() passes no arguments, so
            // the varargs are empty.
            responseArray = DatabaseFunctions.checkBeforeUnloadByWRHID(activityContext, currentWRHID);

            return responseArray;
        }

        protected void onPostExecute(JSONArray xVanDataArray){
            dismissActivitysProgressDialog();

            if(xVanDataArray == null){
                showInformativeMessage(activityContext.getString(R.string.XVanCheckUnloadError)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try{
                JSONObject jObj = xVanDataArray.getJSONObject(0);
                if(jObj.getBoolean("success") == false) {
                    showInformativeMessage(activityContext.getString(R.string.XVanCheckUnloadError)+jObj.getString("description"));
                    return;
                }

                JSONArray dataArray = jObj.getJSONArray("data");
                if(dataArray == null) {
                    showInformativeMessage(activityContext.getString(R.string.XVanCheckUnloadError) + activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }

                // The warehouse check comes after the reply is validated, so a query error is
                // reported before a missing selection.
                if(currentWRHID == -1) {
                    showInformativeMessage(getString(R.string.XVanUnloadNoWRH));
                    return;
                }

                // An empty data array means there is nothing to unload in the warehouse, reported
                // as a plain message rather than an error.
                if(dataArray.length() == 0) {
                    showGeneralMessage(activityContext.getString(R.string.XVanUnloadWRHEmpty));
                    return;
                }

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);
                alertBuilder.setTitle(getString(R.string.XVanProgressDialogTitle));
                // The dialog can be cancelled. Only its button continues the chain, so backing out
                // stops the unload before any draft is touched.
                alertBuilder.setMessage(activityContext.getString(R.string.XVanUnloadUnloadAlertDialog))
                        .setCancelable(true)
                        .setNeutralButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new DeleteAsDraftInvoices(activityContext).execute();
                            }
                        });
                AlertDialog alert = alertBuilder.create();
                alert.show();

            }catch(Exception e){
                showInformativeMessage(activityContext.getString(R.string.XVanCheckUnloadError)+e.getMessage());
                return;
            }
        }
    }

    private class CheckForUnprintedDocs extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.CheckingUnprintedDocs));
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray arr = null;
            String slmId = ((XVanApp) activityContext.getApplication()).getSlmid();
            // The server decides, for this salesman, whether the day may close given the printed
            // state of the invoices.
            arr = DatabaseFunctions.checkForXVanPrintedInvoicesOnCloseDay(activityContext, slmId);
            return arr;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            dismissActivitysProgressDialog();

            if (jsonArray == null) {
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try {
                JSONObject jObj = jsonArray.getJSONObject(0);
                if (!jObj.getBoolean("success")) {
                    showInformativeMessage(jObj.getString("description"));
                    return;
                }

                JSONArray dataArray = jObj.getJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }

                JSONObject dataJson = dataArray.getJSONObject(0);
                // Any value other than true in result blocks the unload with the
                // unprinted-documents message.
                if (!dataJson.optBoolean("result")) {
                    showInformativeMessage(getString(R.string.UnprintedDocsCantCloseDay));
                    return;
                }else{
                    // Passing this check leads on to the warehouse check; the two return
                    // statements end the method on either branch.
                    new CheckBeforeUnload().execute();
                    return;
                }
            } catch (Exception e) {
                showInformativeMessage(e.getMessage());
            }
        }
    }

    private class DeleteAsDraftInvoices extends GetAsDraftInvoices {
        /**
         * activityContext is handed to GetAsDraftInvoices, which gathers the draft documents that
         * onPostExecute receives.
         */
        public DeleteAsDraftInvoices(CustomFragmentActivity fragmentActivity){
            super(fragmentActivity);
        }

        @Override
        protected void onPreExecute (){
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCheckUnload));
        }

        @Override
        protected void onPostExecute(ArrayList<ViewInvoicesGridRowObj> draftDocuments) {
            // Both tasks are started with execute(), which on the default serial executor runs
            // their background work in submission order. So the deletion's work runs before the
            // unload's. Without the drafts, which the fatal message reports, nothing is unloaded.
            if(draftDocuments == null){
                // A null list stops the chain here: neither deletion nor unload is started.
                dismissActivitysProgressDialog();
                return;
            }
            if(draftDocuments.size() > 0){
                // Deletion runs only when at least one draft exists; an empty list goes straight
                // to the unload.
                new DeleteProcessForView(activityContext, progressDialog, draftDocuments).execute();
            }

            dismissActivitysProgressDialog();
            // The unload is started with an empty customer id and the warehouse selected at this
            // moment.
            new ExecuteUnload(activityContext, progressDialog, "", currentWRHID).execute();
        }
    }

    private class ExecuteUnload extends SaveWRHProcess{
        public ExecuteUnload(Activity context, ProgressDialog dialog, String customerId, Integer warehouseId){
            // Besides context, dialog, customer and warehouse, the superclass gets the fixed
            // values true, true and 0 for every unload from this screen.
            super(context, dialog, customerId, warehouseId, true, true, 0);
        }

        @Override
        protected void onPreExecute (){
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanUnloadSave));
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            dismissActivitysProgressDialog();

            if(jsonArray == null){
                // hasError and message are inherited from SaveWRHProcess; a recorded error message
                // wins over the generic retrieval error.
                if(hasError)
                    showInformativeMessage(message);
                else
                    showInformativeMessage(activityContext.getString(R.string.XVanUnloadError)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try{
                JSONObject jObj = jsonArray.getJSONObject(0);

                // Any success value other than true is treated as failure, with the server's
                // description appended to the error text.
                if(jObj.getBoolean("success") != true){
                    showInformativeMessage(activityContext.getString(R.string.XVanUnloadError)+jObj.getString("description"));
                    return;
                }

                // Only a successful save reaches the dialog that offers printing.
                unloadSuccessfulDialog();
            }catch(Exception e){
                showInformativeMessage(activityContext.getString(R.string.XVanUnloadError)+e.getMessage());
            }
        }

        private void unloadSuccessfulDialog(){
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);
            alertBuilder.setTitle(getString(R.string.XVanProgressDialogTitle));
            alertBuilder.setMessage(activityContext.getString(R.string.XVanUnloadingSaveOk)+"\n"+activityContext.getString(R.string.XVanPrintDocuments))
                    .setCancelable(true)
                    .setNeutralButton(activityContext.getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            // Cancel closes the whole activity without printing; the unload is
                            // already saved at this point.
                            activityContext.finish();
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(""+String.format("%1s.pocketbizprinting", "gr.mivilin"), "" + "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
                            // Prints the single document whose id comes from the inherited
                            // getMasterID(), using the printout id of the app's WRH unloading
                            // document and one copy.
                            intent.putExtra("documentIDs", new String[]{String.valueOf(getMasterID())});
                            intent.putExtra("printoutIDs", new String[]{String.valueOf(((XVanApp)activityContext.getApplication()).getWRHUnloadingDocument().getPrintoutid())});
                            intent.putExtra("slmid", ((XVanApp)activityContext.getApplication()).getSlm().getSlmid());
                            intent.putExtra("Copies", new int[]{1});
                            intent.putExtra("PrintingType", "WrhInvoice");
                            intent.putExtra("UpdateDatabase", true);
                            intent.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject()
                                    .getTheme());
                            startActivity(intent);

                            // The activity finishes right after the printing activity is started,
                            // on both buttons, so the screen is never shown again after a
                            // successful unload.
                            activityContext.finish();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }
    }

    private class unloadExpired extends UnloadExpiredProcess {
        public unloadExpired(Activity context, ProgressDialog dialog, Integer warehouseId){
            super(context, dialog, warehouseId);
        }

        @Override
        protected void onPreExecute (){
            // The superclass runs its own start step first, then the dialog is replaced with one
            // whose message reads as saving.
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), activityContext.getString(R.string.XVanUnloadSave));
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // The superclass finishes first, so hasError and message are set before they are read
            // here.
            super.onPostExecute(jsonArray);
            // Errors the superclass recorded take priority over the reply; every branch below
            // dismisses the dialog itself.
            if (hasError) {
                showGeneralMessage(message);
                dismissActivitysProgressDialog();
                return;
            }
            if(jsonArray == null){
                showGeneralMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                dismissActivitysProgressDialog();
                return;
            }

            try{
                JSONObject jObj = jsonArray.getJSONObject(0);

                // A false success shows the server's description; any other value shows the
                // saved-ok message.
                if(jObj.getBoolean("success") == false){
                    showGeneralMessage(jObj.getString("description"));
                    dismissActivitysProgressDialog();
                }else{
                    showGeneralMessage(activityContext.getString(R.string.XVanUnloadingSaveOk));
                    dismissActivitysProgressDialog();
                }
            }catch(Exception e){
                // A reply that cannot be parsed is only logged and the dialog closed, with no
                // message shown.
                e.printStackTrace();
                dismissActivitysProgressDialog();
            }
        }
    }
    /***********************************
     ************************************
     ********Process Classes ENDS********
     ***********************************
     **********************************/

}
