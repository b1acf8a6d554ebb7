package gr.mivilin.xvan.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragment;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.grid.FixedHeadersGridTableLayout;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.parsing.XVanHeaderXML;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Balance screen: it parses the configured balance XML for the grid layout and summary template,
 * loads the salesman's warehouses into a spinner, and queries each selected warehouse's balance.
 * The three async steps are chained in this order because each one reads fields set by the one
 * before.
 */
public class XVanBalanceFragment extends CustomFragment {
    //Arrays
    private ArrayList<Integer> wrhids;
    private ArrayList<String> wrhArray;
    //Parsing Objects
    private XVanGridXMLParsing xmlParsing ;
    private XVanHeaderXML summaryParsing;
    //Grid
    private FixedHeadersGridTableLayout grid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The print action is only offered for the SUP connection type. onCreateOptionsMenu makes
        // the same check, so both routes to printBalance appear together or not at all.
        if (DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            //Create the Actionbar Items
            ActionBarItems[] ab = createActionBarItems();
            //Initimate the Superclass to build them
            this.setActionBarItems(ab);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // showView sets layoutView, which the later tasks search for the grid and spinner views.
        showView(R.layout.balance_fragment, inflater, container);
        return layoutView;
    }

    /**
     * Parsing starts only after the view exists, because the chain ends in layoutView lookups.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Get the grid info from the XML
        new getXVanInvoiceViewMenuGridFromXML().execute();

    }

    /**
     * Generates an array of ActionBarItems containing the actions that will appear in the Actionbar
     *
     * @return An array of ActionBarItems containing the actions that will appear in the Actionbar
     */
    private ActionBarItems[] createActionBarItems() {

        //Initialise the array of action items that will appear in the Actionbar
        ActionBarItems[] ab = new ActionBarItems[1];

        //Print ActionBar Item
        ActionBarItems barItem;

        barItem = new ActionBarItems();
        barItem.setFlags(ActionBarItems.ALWAYS);
        barItem.setTitle(getString(R.string.XVanPrintAll));
        barItem.setIcon(getResources().getDrawable(R.drawable.print_xvan));
        // This runs the same printBalance as the btnPrintAll options menu item.
        barItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printBalance();
            }
        });
        //Add the print action item to the array of ActionBarItems
        ab[0] = barItem;

        //Return the ActionBarItems
        return ab;
    }

    /**
     * Create the Options menu in the Actionbar
     *
     * @param menu     the menu to be inflated
     * @param inflater the inflater to use to inflate the menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (DatabaseFunctions.getConnectionType(getActivity()) == ConnectionTypes.CONNECTION_TYPE_SUP) {
            inflater.inflate(R.menu.xvan_balance_menu, menu);

        }
    }

    /**
     * The method that manages the behaviour for when an option in the Options Menu is selected
     *
     * @param item The selected item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Evaluate by id
        switch (item.getItemId()) {
            // With no break, control falls into default after printing. So
            // super.onOptionsItemSelected still runs, and its return value is what gets returned.
            case R.id.btnPrintAll:
                printBalance();

            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used in onPostExecute method of the AsyncTask to create the grid by setting the generated rows to the
     * FixedHeadersGridTableLayout.
     * <p/>
     * This methods throw the Exception to the caller to generate fatal dialog
     *
     * @param tmpArray The JSONArray holding the data of the grid
     */
    private void parseAndCreateGrid(JSONArray tmpArray) throws Exception {

        //Generate the Rows
        ArrayList<GridRow> rows = xmlParsing.createGridRows(activityContext,tmpArray,-1);


        // Create the grid
        grid = (FixedHeadersGridTableLayout) layoutView
                .findViewById(R.id.BalanceFragmentGrid);

        // Clear the grid
        grid.removeAllViews();

        // Set the rows
        grid.setRows(rows);

        // Set the alignment
        grid.setAlignments(xmlParsing.getAlignments());

        //Set the row height
        grid.setRowHeight(xmlParsing.getRowHeight());

        //Set the row Text Size
        grid.setRowsTextSize(xmlParsing.getRowTextSize());

        //Set the row header Height
        grid.setRowsHeaderHeight(xmlParsing.getHeaderHeight());

        //Set the row header text Size
        grid.setRowsHeaderTextSize(xmlParsing.getHeaderTextSize());


        // Generate the Grid
        grid.createGrid();
    }

    /**
     * Updates the Balance Summary in the ui thread
     *
     * @param tmpJsonArray the JSONArray of the grid
     * @throws Exception if a value of the JSONArray could not be summed
     */
    private void updateSummary(JSONArray tmpJsonArray) throws Exception {
        //Get the TextView
        TextView textView = (TextView) activityContext
                .findViewById(R.id.XVanGeneralSummary);

        //Get the XML-defined Summary
        String xmlSummary = summaryParsing.getText();

        // The template marks JSON keys as $key$ (letters, digits, underscore). Each key is
        // replaced by its sum over all grid rows. For example, "Total: $qty$" with rows qty "2"
        // and "3.5" becomes "Total: 5.5". A key that appears twice is collected twice, but the
        // first replace already swaps every occurrence. A blank template hides the summary layout
        // instead.
        if (StringUtils.isNotBlank(xmlSummary)) {

            //Initialise the RegEx  Pattern
            Pattern p = Pattern.compile("\\$\\w+\\$");
            //Initialise the RegEx Matcher
            Matcher m = p.matcher(xmlSummary);
            //Initialise the ArrayList that will hold the JSONObject keys to be replaces with their value
            ArrayList<String> values = new ArrayList<String>();

            //For all matches
            while (m.find()) {
                //Add the found match to the ArrayList
                values.add(m.group().replace("$", ""));

            }

            //Get the JSONArray Items
            float[] sumValues = calculateSumValues(tmpJsonArray,values);
            //For each value
            for (int i = 0 , j = values.size(); i < j; i++) {
                //Replace the tag by the Value
                xmlSummary = xmlSummary.replace("$" + values.get(i)+ "$",
                        Float.toString(sumValues[i]));

            }

            //Set the text to the TextView
            textView.setText(Html.fromHtml(xmlSummary));

        } else {
            //Get the Linear Layout
            View llSummary = activityContext
                    .findViewById(R.id.XVanGeneralSummaryLinearLayout);
            //Hide the linear layout
            llSummary.setVisibility(View.GONE);
        }
    }

    /**
     * Returns one float sum per key, with the same index order as values. A missing or blank value
     * adds nothing, so a key found in no row sums to 0.0. With an empty values list, an empty
     * array is returned and the rows are only read.
     */
    private float[] calculateSumValues(JSONArray tmpJsonArray, ArrayList<String> values) throws Exception {
        //Initiate float sums
        float[] sumValues = new float[values.size()];

        //Remember outer JSONObject
        JSONObject tmpJSONOuterObject;
        //Keep track of the JSONArray's length
        int jsonArrayLength = tmpJsonArray.length();

        // A row that cannot be read as a JSONObject, or any non-numeric value, stops the whole
        // calculation. The error is rethrown as a plain Exception with the cause kept, and the
        // caller shows it as a fatal message.
        for (int i = 0; i < jsonArrayLength; i++) {
            try {
                //Get the outer JSONObject
                tmpJSONOuterObject = tmpJsonArray.getJSONObject(i);
                //Iterate through the array that contains the JSONObject keys to be replaces with their value
                for (int k = 0, n = values.size(); k < n; k++) {
                    /**
                     * Get the value
                     */
                    String tmpValue = tmpJSONOuterObject.optString(values.get(k));
                    /**
                     * Parse as float
                     */
                    //Check if the value is empty
                    if (StringUtils.isNotBlank(tmpValue)) {
                        //Parse the value
                        sumValues[k] += Float.parseFloat(tmpValue);
                    }

                }

            } catch (org.json.JSONException e) {
                e.printStackTrace();
                throw new Exception("Could not parse the JSONObject", e);
            }catch (NumberFormatException e){
                e.printStackTrace();
                throw new Exception("Could not parse a value as Float", e);
            }
        }

        //Return sum values
        return sumValues;
    }

    /**
     * AsyncTask to parse the XML file to get the grid information and create the
     * grid.
     * If any fatal error occurs its taken care of in the onPostExecute
     *
     */
    private class getXVanInvoiceViewMenuGridFromXML extends
            AsyncTask<Void, Void, Void> {


        /**
         * Runs the XML parsing off the UI thread. The results are kept in the xmlParsing and
         * summaryParsing fields, which onPostExecute, getBalanceDetails and updateSummary read
         * later.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
        /*
         * Retrieve the XML of the Balance View Grid from the Configuration
		 * Object
		 */
            String balanceXML = ((XVanApp) activityContext
                    .getApplication()).getConfigurationObject()
                    .getEXvanBalanceXML();

            //Create Parsing Object
            xmlParsing = new XVanGridXMLParsing();
            //Parse the grid xml
            xmlParsing.parseXml(activityContext, balanceXML);
            //Parse the Summary
            summaryParsing = new XVanHeaderXML(activityContext,balanceXML);



            // Nothing is returned; onPostExecute judges success from the xmlParsing field and its
            // error state.
            return null;
        }

		/*
         * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the Activity's Progress Dialog
            dismissActivitysProgressDialog();

            //Test is theres a xmlparsing object
            if (xmlParsing == null) {
                //Display Message
                showFatalMessage(activityContext.getString(R.string.XVanLoadingErrorInParsingXML));
                // Returning here means the warehouse query never starts, so the spinner stays
                // without an adapter.
                return;
            }

            //Check if error occured
            if (xmlParsing.hasErrorOccured()) {
                //Display message
                showFatalMessage(xmlParsing.getErrorMessage());
            } else {

                //Call the getWrhNameBySLMID AsyncTask if grid info is successful
                new getWrhNameBySLMIDAsyncTask().execute();

            }

        }

    }

    /**
     * AsyncTask to perform a query in the Database to get the names and the
     * ids of the warehouses of the specified SLM
     * if any fatal error occurs its taken care of in the
     * onPostExecute method.
     */
    class getWrhNameBySLMIDAsyncTask extends
            AsyncTask<Void, Void, JSONArray> {
        /*
         * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPreExecute()
		 */
        @Override
        protected void onPreExecute() {

            // Create the Progress dialog
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.XVanProgressDialogTitle),
                    getString(R.string.XvanGetWarehouseInfo));
        }

        /*
         * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
        @Override
        protected JSONArray doInBackground(Void... params) {
            //Get the SLMid
            String slmid = ((XVanApp) activityContext
                    .getApplication()).getSlm().getSlmid();
            //Get the json array containing the information
            return DatabaseFunctions.getWrhInfoBySlmid(
                    activityContext, slmid);
        }

        /**
         * The first element of result is an envelope holding "success", plus either "data" (the
         * warehouses) or "description" (shown as a fatal message). A null result, null or empty
         * data, or a JSON error each end with a message and no spinner adapter.
         */
        @Override
        protected void onPostExecute(JSONArray result) {
            //Dismiss the Progress Dialog of activity
            dismissActivitysProgressDialog();

            //Instantiate The Arrays
            wrhArray = new ArrayList<String>();
            // Both lists are rebuilt on every run and kept index-aligned. Spinner position i shows
            // wrhArray.get(i), and the selection listener looks up wrhids.get(i) for the same
            // position.
            wrhids = new ArrayList<Integer>();



            //Test the result
            if (result == null) {
                //Show the Fatal Message
                showFatalMessage(activityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase));

            } else {

                //The JSONArray object
                JSONArray tmpArray;
                //The JSONObject object
                JSONObject tmpJsonObject;
                //The boolean value to see if the query was succesful
                boolean isSuccessful;

                try {
                    //Get the JSONObject
                    tmpJsonObject = result.getJSONObject(0);

                    //Get the result
                    isSuccessful = tmpJsonObject
                            .getBoolean("success");

                    //Test results
                    if (isSuccessful) {

                        //Get the data array
                        tmpArray = tmpJsonObject.getJSONArray("data");

                        //test Null
                        if (tmpArray == null) {
                            //Show the Informative Message
                            showInformativeMessage(activityContext
                                    .getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {

                            //test if empty
                            if (tmpArray.length() == 0) {
                                //Show the Informative Message
                                showInformativeMessage(activityContext
                                        .getString(R.string.XVanNoWrhInfo));
                            } else {


                                //The JSONObject object
                                JSONObject tmpJsonInnerObject;

                                //Get the values
                                for (int i = 0, j = tmpArray.length(); i < j; i++) {

                                    /**
                                     * Parse each warehouse object
                                     * of the returned array.
                                     */
                                    tmpJsonInnerObject = tmpArray.getJSONObject(i);

                                    //Get the whid
                                    Integer wrhid = tmpJsonInnerObject.isNull("wrhid") ? -1 : tmpJsonInnerObject.getInt("wrhid");
                                    //Get the warehouse code and name
                                    String wrhcode =  tmpJsonInnerObject.isNull("wrhcode") ? "" : tmpJsonInnerObject.getString("wrhcode");
                                    // Null fields become -1 for the id and "" for code and name. A
                                    // warehouse with all three null still gets a spinner entry,
                                    // shown as "-".
                                    String wrhname = tmpJsonInnerObject.isNull("wrhname") ? "" : tmpJsonInnerObject.getString("wrhname");

                                    //Add the values to the arrays of warehouses
                                    wrhArray.add(wrhname + "-" + wrhcode);

                                    // This is added in the same iteration as the label, which
                                    // keeps the two lists aligned even when a field was null.
                                    wrhids.add(wrhid);

                                }

                                //Initialize the ArrayAdapter
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                        activityContext,
                                        android.R.layout.simple_spinner_item, wrhArray);

                                //Initiaze the Spinner's view
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


                                //Get the Spinner from the main page of the Balance
                                Spinner s = (Spinner) layoutView.findViewById(R.id.BalanceFragmentSpinner);

                                //Set the adapter
                                s.setAdapter(adapter);

                                //Set the onitem selection listener
                                s.setOnItemSelectedListener(spinnerSelectionListener);

                            }//if(tmpArray.length() == 0)
                        }//if(tmpArray == null)
                    } else {
                        //Show Fatal Message
                        showFatalMessage(tmpJsonObject
                                .getString("description"));
                    }//if(isSuccessful)
                } catch (org.json.JSONException e) {
                    //Show Fatal Message
                    showFatalMessage(e.getMessage());
                }//try-catch

            }//if(result == null)
        }//onPostExecute


    }

    /**
     * Listener that listens that user selection of an item in the spinner.
     * The items that appears in the spinner is the warehouses listed in the {@link gr.mivilin.xvan.fragments.XVanBalanceFragment#wrhArray}
     */
    private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // i is the spinner position, used as an index into wrhids. Android reports the initial
            // selection after an adapter is set, so the first warehouse's balance loads without
            // user action. Every later selection starts a new query.
            new getBalanceDetails().execute(wrhids.get(i));
        }

        // Nothing to do here; the grid keeps whatever it last showed.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    /**
     * AsyncTask to perform a query in the Database to get the values of the grid selected
     * if any fatal error occurs its taken care of in the
     * onPostExecute method.
     */
    private class getBalanceDetails extends AsyncTask<Object,Void,JSONArray>{
        /*
         * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPreExecute()
		 */
        @Override
        protected void onPreExecute() {

            // Create the Progress dialog
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.XVanProgressDialogTitle),
                    getString(R.string.XVanDocumentsRetrieval));
        }

        /*
         * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
        @Override
        protected JSONArray doInBackground(Object... params) {
            //Get the whid which was passed as parameter
            Integer whid = (Integer) params[0];
            //Get the json array containing the information
            return DatabaseFunctions.getXVanBalanceDetails(activityContext,xmlParsing,whid);
        }

        /**
         * Uses the same envelope format as the warehouse query. Empty data clears the previous
         * grid rows and views, but the summary text is left as it was.
         */
        @Override
        protected void onPostExecute(JSONArray result) {
            //Dismiss the progress dialog
            dismissActivitysProgressDialog();
            //Test the result
            if (result == null) {
                //Show the Fatal Message
                showFatalMessage(activityContext
                        .getString(R.string.ErrorRetrievingDataFromDatabase));

            } else {



                //The JSONObject object
                JSONObject tmpJsonObject;
                //The boolean value to see if the query was succesful
                boolean isSuccessful;

                // parseAndCreateGrid runs before updateSummary. Any exception from either one
                // reaches the generic catch below and is shown as a fatal message.
                try {
                    //Get the JSONObject
                    tmpJsonObject = result.getJSONObject(0);

                    //Get the result
                    isSuccessful = tmpJsonObject.getBoolean("success");


                    //Test results
                    if (isSuccessful) {

                        //Get the Array that may contain results
                        JSONArray resultArray = tmpJsonObject.getJSONArray("data");

                        //test Null
                        if (resultArray == null) {
                            //Show the Fatal Message
                            showFatalMessage(activityContext
                                    .getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {

                            //Check if no data was returned
                            if (resultArray.length() == 0) {//No Data Message
                                //Clear previous rows if any
                                if (grid != null) {
                                    // grid stays null until the first non-empty result builds it
                                    // in parseAndCreateGrid.
                                    if (grid.getRows() != null) {
                                        //Remove any previous rows
                                        grid.getRows().clear();
                                    }
                                    //Clear the grid
                                    grid.removeAllViews();
                                }

                            } else {

                                //Generate the Rows of the grid
                                parseAndCreateGrid(resultArray);


                                //Update the Summary
                                updateSummary(resultArray);
                            }
                        }
                    } else {
                        //Show Fatal Error
                        showFatalMessage(tmpJsonObject
                                .getString("description"));
                    }

                } catch (org.json.JSONException e) {
                    //Show Fatal Message
                    showFatalMessage(e.getMessage());
                } catch (Exception e) {
                    //Display the Fatal Error Message
                    showFatalMessage(e.getMessage());
                }//try-catch

            }//if(result == null)





        }
    }

    /**
     * Sends an Intent to the Bluetooth printing Application to generate the Balance report
     *
     */
    private void printBalance(){
        // Hands printing to the separate Bluetooth printing application. If it is not installed,
        // startActivity throws ActivityNotFoundException, which is caught below, so the screen
        // stays open.
        try{
            Intent intent = new Intent();
            //The target Printing Application's component
            ComponentName target = new ComponentName("" + String.format("%1s.pocketbizprinting", "gr.mivilin"),
                    "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity");
            // An explicit component means no chooser is shown; only that activity can receive the
            // intent.
            intent.setComponent(target);
            //Add the extras needed
            intent.putExtra("documentIDs", new String[]{"0"});
            // documentIDs, printoutIDs and Copies are arrays, one element each, so entry 0 of each
            // describes the single printout requested.
            intent.putExtra("printoutIDs", new String[]{"66"});
            // This is the same salesman id the warehouse query used.
            intent.putExtra("slmid", ((XVanApp) activityContext.getApplication()).getSlm().getSlmid());
            intent.putExtra("Copies", new int[]{1});
            //Let the target know that the destined purpose is to provide a Report
            intent.putExtra("PrintingType",
                    "Report");
            //Pass the Theme code that the Activity is using to the Printing Activity,
            //so as to be able to apply it in any UI that will appear
            intent.putExtra("theme", ((XVanApp) activityContext.getApplication()).getConfigurationObject().getTheme());
            //Add the update database flag that has a false
            intent.putExtra("UpdateDatabase",false);
            //Open the Bluetooth Printing Activity in order to choose the Printout to print
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(activityContext, "", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

}
