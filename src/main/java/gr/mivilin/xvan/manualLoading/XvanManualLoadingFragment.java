/*
 * Shows a list of products to load, lets the user pick a warehouse, add products from a catalogue
 * or a fast-entry dialog, change quantities, and save everything as one loading. onCreate starts
 * two independent background tasks: one fills the warehouse spinner and sets mWrhid, the other
 * parses the configured XML and builds mAdapter. The host activity must implement three listener
 * interfaces, which onAttach checks. A list click records its position and asks the activity for a
 * quantity popup; the activity then calls changeLoadQuantity. All tasks share the inherited
 * progressDialog field.
 */
package gr.mivilin.xvan.manualLoading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.dialogs.DetailsFragmentListener;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomListFragment;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.fragments.XVanDetailFragment;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class XvanManualLoadingFragment extends CustomListFragment{

    private XvanManualLoadingAdapter mAdapter;
    private ManualLoadingCallbacks mCallbacks;
    /**
     * Stays -1 until the first list click. changeLoadQuantity relies on it, so it is only
     * meaningful after a click.
     */
    private int mLastClickedItemPosition = -1;
    private XVanDetailFragment.DialogFragmentListener dialogListener;
    private DetailsFragmentListener detailsListener;
    /**
     * Selected warehouse id as text. It is set to the first warehouse when the spinner is filled
     * and changes with each spinner selection. If the warehouse task has not finished or has
     * failed, it keeps its initial value when a save starts.
     */
    private String mWrhid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActionBarItems(createActionBarItems());
        // Both calls only start background tasks. Either one may finish first, and neither waits
        // for the other.
        getWhidInfos();
        initializeAdapter();
    }

    /**
     * Builds a one-element array holding a single always-shown item with the create-loading title
     * and the save icon.
     */
    private ActionBarItems[] createActionBarItems(){
        ActionBarItems[] actBarItems = new ActionBarItems[1];
        ActionBarItems item = new ActionBarItems();
        item.setFlags(ActionBarItems.ALWAYS);
        item.setTitle(getString(R.string.CreateLoadingBtnText));
        item.setIcon(getResources().getDrawable(R.drawable.save_icon));
        actBarItems[0] = item;
        return actBarItems;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.manual_loading_menu, menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, still falls through to the superclass call below.
        switch (item.getItemId()){
            case R.id.add:{
                // Opens the catalogue only when no fragment tagged "CatalogueDialog" exists, so
                // repeated taps do not stack a second copy.
                if (activityContext.getSupportFragmentManager().findFragmentByTag("CatalogueDialog") == null)
                    ((XvanManualLoadingActivity)activityContext).showXVanCatalogue();
                break;
            }
            case R.id.btnCreateLoading:{
                createLoading();
                break;
            }
            case R.id.fastEntry:{
                openFastEntry();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //This makes sure that the container activity has implemented
        //the callback interface. If not, it throws an exception
        try {
            dialogListener = (XVanDetailFragment.DialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DialogFragmentListener");
        }

        //This makes sure that the container activity has implemented
        //the callback interface. If not, it throws an exception
        try {
            mCallbacks = (XvanManualLoadingFragment.ManualLoadingCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ManualLoadingCallbacks");
        }

        //This makes sure that the container activity has implemented
        //the callback interface. If not, it throws an exception
        try {
            detailsListener = (DetailsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DetailsFragmentListener");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        showView(R.layout.xvan_manual_loading_fragment, inflater, container);

        // layoutView is read later by the warehouse task (to find the spinner) and by list clicks
        // (as the popup parent).
        return layoutView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Stored so that changeLoadQuantity, called back by the activity after the popup, updates
        // this same row.
        mLastClickedItemPosition = position;

        ProductToLoad product = mAdapter.getItem(position);

        // Passes the current quantity A, both ratios and the product name. The unit name is passed
        // twice, filling both the unit and alternate-unit parameters.
        mCallbacks.createPopUpToEditQuantity(product.getQuantityAToLoad(),product.getStiratiofrom(),product.getStiratioto(),product.getProductName(),product.getUniname(),product.getUniname(), layoutView);
    }

    /**
     * Reads the manual-loading XML from the app configuration, parses it and builds the adapter
     * off the UI thread. Only onPostExecute attaches the adapter to the list.
     */
    private class initializeAdapter extends AsyncTask<Void, Void, Void>{

        private boolean hasError = false;
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog reference. dismissActivitysProgressDialog in
            // onPostExecute closes it.
            progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), activityContext.getString(R.string.XvanRetrievingProducts));
        }

        @Override
        protected Void doInBackground(Void... params) {
            XvanManualLoadingXML parsedXML = getParsedXML();
            // On a parse error mAdapter stays null. createLoading and the catalogue results then
            // do nothing.
            if (parsedXML.hasErrorOccured()){
                errorMessage = parsedXML.getErrorMessage();
                hasError = true;
                return null;
            }
            mAdapter = new XvanManualLoadingAdapter(activityContext, parsedXML);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissActivitysProgressDialog();
            if (hasError){
                showWarningMessage(errorMessage);
                return;
            }
            setListAdapter(mAdapter);
        }

        private XvanManualLoadingXML getParsedXML() {
            String xml = ((XVanApp)activityContext.getApplication()).getConfigurationObject().getManualLoadingXML();
            XvanManualLoadingXML xmlObject = new XvanManualLoadingXML(activityContext, xml);

            return xmlObject;
        }
    }



    /**
     * wrhArray and wrhids are filled in parallel, so a spinner position indexes the matching id
     * directly.
     */
    private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Remember the warehouse the user selected
            mWrhid = Integer.toString(wrhids.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    /**
     * The superclass performs the save with the given warehouse id and products. This subclass
     * adds the progress dialog and reads the result, including the hasError and message fields set
     * by the superclass.
     */
    private class createLoadingTask extends SaveLoadingProcess{

        public createLoadingTask(Activity activityContext, ProgressDialog progressDialog, String wrhid, SparseArray<ProductToLoad> productToLoads) {
            super(activityContext, progressDialog, wrhid, productToLoads);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), activityContext.getString(R.string.XvanSavingLoading));
        }

        @Override
        protected void onPostExecute(JSONArray jArray)
        {
            super.onPostExecute(jArray);

            // Each branch below dismisses the dialog itself, because the superclass call is not
            // shown to do so.
            if (hasError){
                showGeneralMessage(message);
                dismissActivitysProgressDialog();
                return;
            }
            // If there is no data to show
            if(jArray==null)
            {
                // Show an apropriate message
                showWarningMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                dismissActivitysProgressDialog();
            }
            else
                try
                {
                    // The response's first object carries a "success" flag and, on failure, a
                    // "description" text.
                    JSONObject jObject = jArray.getJSONObject(0);
                    if (! jObject.getBoolean("success"))
                    {
                        showWarningMessage(jObject.getString("description"));
                        dismissActivitysProgressDialog();
                    }
                    else
                    {
                        Toast.makeText(activityContext, activityContext.getString(R.string.XvanSavedSuccessfully), Toast.LENGTH_LONG).show();
                        dismissActivitysProgressDialog();
                        // Closes the whole activity after a successful save.
                        activityContext.finish();
                    }
                }
                catch (Exception e)
                {
                    // Any exception while reading the response only logs the stack trace and
                    // closes the dialog. The user sees no message.
                    e.printStackTrace();
                    dismissActivitysProgressDialog();
                }
        }
    }

    private void initializeAdapter(){
        // The method and the inner class share the name initializeAdapter. Here `new
        // initializeAdapter()` refers to the class.
        new initializeAdapter().execute();
    }

    private void createLoading(){
        // Does nothing while the adapter has not been built, for example during loading or after a
        // parse error.
        if (mAdapter == null)
            return;
        // The warehouse id and product set are captured at this moment. A spinner change after
        // this call does not affect the running save.
        new createLoadingTask(activityContext, progressDialog, mWrhid, mAdapter.getProductsToLoad()).execute();
    }

    public void changeLoadQuantity(float i){
        // Uses the position from the last list click. Before any click this passes -1.
        mAdapter.changeLoadQuantity(mLastClickedItemPosition, i);
    }

    /**
     * Fetches warehouse rows for the id from getSlm() and fills the spinner. Any failure is shown
     * through showFatalMessage or showInformativeMessage, and the spinner is left unset.
     */
    class getWrhNameBySLMIDAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Void... params) {

            String slmid = ((XVanApp)activityContext.getApplication()).getSlm().getSlmid();

            return DatabaseFunctions.getWrhInfoBySlmid(activityContext, slmid);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(JSONArray jArray)
        {

            // The lists are recreated before any check, so on every error path they end up empty.
            wrhArray = new ArrayList<String>();
            wrhids = new ArrayList<Integer>();

            if(jArray==null)
            {
                // Show an apropriate message
                showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }
            else try
            {
                // The first object holds the "success" flag, a "description" on failure, and the
                // rows under "data".
                JSONObject jObject = jArray.getJSONObject(0);
                if (! jObject.getBoolean("success"))
                {
                    showFatalMessage(jObject.getString("description"));
                }
                else
                {
                    // Extract the data from the response
                    jArray = (JSONArray)jObject.getJSONArray("data");

                    if (jArray == null){
                        showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        return;
                    }

                    // Return if there is not exist any warehouses
                    if(jArray.length() == 0){
                        // With no warehouses, the spinner is never filled and mWrhid keeps its
                        // previous value.
                        showInformativeMessage(activityContext.getString(R.string.XVanNoWrhInfo));
                        return;
                    }



                    for(int i=0;i<jArray.length();i++)
                    {
                        Integer wrhid;
                        String wrhName,wrhCode;

                        jObject = jArray.getJSONObject(i);

                        // Extract wrhid
                        if (! jObject.isNull("wrhid")){
                            // A row without a warehouse id is kept, with -1 as its id.
                            wrhid = jObject.getInt("wrhid");
                        }else{
                            wrhid = -1;
                        }

                        // Extract wrhcode
                        if (! jObject.isNull("wrhcode")){
                            wrhCode = jObject.getString("wrhcode");
                        }else{
                            wrhCode = "";
                        }

                        // Extract wrhname
                        if (! jObject.isNull("wrhname")){
                            wrhName = jObject.getString("wrhname");
                        }else{
                            wrhName = "";
                        }

                        // The label is "name-code". For example, name "Main" with a null code
                        // gives "Main-".
                        wrhArray.add(wrhName+"-"+wrhCode);
                        // Added at the same index as its label, which keeps the spinner position
                        // to id mapping in line.
                        wrhids.add(wrhid);

                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_spinner_item, wrhArray);
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Apply the adapter to the spinner

                    Spinner spinnerView = (Spinner) layoutView.findViewById(R.id.ManualLoadingSpinner);


                    spinnerView.setAdapter(adapter);
                    // The listener may also be called for the initial position 0. That sets the
                    // same value as the line below.
                    spinnerView.setOnItemSelectedListener(spinnerSelectionListener);

                    // Defaults to the first warehouse so a save has an id even without any user
                    // selection. This list is non-empty here because of the length check above.
                    mWrhid = wrhids.get(0).toString();
                }
            }
            catch (JSONException e)
            {
                showFatalMessage(e.getMessage());
            }
        }
    }

    /**
     * Placeholders only; the warehouse task's onPostExecute replaces both lists on every run.
     */
    private ArrayList<String> wrhArray = new ArrayList<String>();
    private ArrayList<Integer> wrhids = new ArrayList<Integer>();

    private void getWhidInfos(){
        getWrhNameBySLMIDAsyncTask async = new getWrhNameBySLMIDAsyncTask();
        async.execute();
    }

    /**
     * Runs asynchronously. Results are merged into the adapter only when the lookup succeeds.
     */
    public void addProductsFromCatalogue(ArrayList<CatalogueObjectRow> products){
        GetProductsByProductID task = new GetProductsByProductID();
        task.execute(products);
    }

    private class GetProductsByProductID extends AsyncTask<ArrayList<CatalogueObjectRow>, Void, HashMap<String, ProductToLoad>> {

        private String errorMessage = "";
        private boolean hasError = false;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueProgressDialogGettingProducts));
        }

        @Override
        protected HashMap<String, ProductToLoad> doInBackground(ArrayList<CatalogueObjectRow>... params) {
            ArrayList<CatalogueObjectRow> rows = params[0];
            StringBuilder builder = new StringBuilder();

            // Joins the catalogue row ids with commas, e.g. ids 12 and 7 give "12,", then the
            // trailing comma is trimmed to "12,7". An empty list gives an empty string.
            int rowsSize = rows.size();

            for (int i=0; i<rowsSize; i++){
                builder.append(rows.get(i).getId());
                builder.append(",");
            }

            if (builder.length() > 0)
                builder.setLength(builder.length()-1);

            JSONArray array = DatabaseFunctions.getProductsFromSTI(activityContext, builder.toString());

            if (array == null){
                errorMessage = activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
                hasError = true;
                return null;
            }

            try {
                JSONObject object = array.getJSONObject(0);
                if (!object.getBoolean("success")){
                    errorMessage = object.getString("description");
                    hasError = true;
                    return null;
                }

                JSONArray  success = object.getJSONArray("data");

                // For each catalogue row, the matching parsed product gets that row's A and B
                // quantities. If a row's id has no entry, get returns null, and the
                // NullPointerException is caught below as an error.
                HashMap<String, ProductToLoad> productsToLoad = ProductToLoadHandler.parseProductsFrom(success);

                int size = rows.size();

                for (int i=0; i<size; i++){
                    CatalogueObjectRow row = rows.get(i);
                    productsToLoad.get(row.getId()).setQuantityAToLoad(row.getQtyA());
                    productsToLoad.get(row.getId()).setQuantityBToLoad(row.getQtyB());
                }
                return productsToLoad;
            } catch (Exception e) {
                // Every exception becomes a warning built from its message, and no products are
                // added.
                errorMessage = e.getMessage();
                hasError = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, ProductToLoad> productsToLoad) {
            // The dialog is dismissed first so it closes on both the error and success paths.
            dismissActivitysProgressDialog();

            if (hasError)
                showWarningMessage(errorMessage);
            else if (mAdapter != null){
                // addProducts returns text naming the products it could not add. That text is
                // appended to the warning.
                String notExistingProducts = mAdapter.addProducts(productsToLoad);
                if (StringUtils.isNotBlank(notExistingProducts))
                    showWarningMessage(getString(R.string.XvanFailedToAddToManuallyLoading)+notExistingProducts);
            }
        }
    };

    /**
     * Asks the activity, through DetailsFragmentListener, to show the product entry dialog,
     * passing a single null argument.
     */
    private void openFastEntry(){
        // Ask the activity to show the fast product entry dialog
        detailsListener.SendCommand(DetailsFragmentListener.COMMAND.SHOW_ENTER_PRODUCT_DIALOG, new Object[]{null});
    }

    /**
     * Implemented by the host activity. It shows a popup to edit a row's quantity and later
     * reports the new value through changeLoadQuantity.
     */
    public interface ManualLoadingCallbacks{
        public void createPopUpToEditQuantity(float qty, float stiratiofrom, float stiratioto, String productname, String unitname, String unitnamealt, View parent);
    }
}
