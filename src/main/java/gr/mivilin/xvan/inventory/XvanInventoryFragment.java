/*
 * Lets the user count stock for a warehouse and save the counted quantities. onCreate sets up a
 * save action and starts two background loads: the inventory reasons and the warehouses for the
 * app's slmid. It also builds the list adapter from an XML definition held in the app
 * configuration, and it can prefill the list with current stock. Products arrive from the
 * catalogue through addProductsToList. The host activity's quantity popup edits them and reports
 * back through inventory(). Saving asks the adapter to categorize products into surplus and
 * deficit lists for an InventoryXDTHandler, then runs a save task that can hand off to a printing
 * activity. The host activity must implement both InventoryCallbacks and DetailsFragmentListener.
 */
package gr.mivilin.xvan.inventory;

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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.dialogs.DetailsFragmentListener;
import gr.mivilin.pocketbizorderclasses.editFromDetails.SQLValues;
import gr.mivilin.pocketbizorderclasses.extras.JSONUtilities;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomListFragment;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class XvanInventoryFragment extends CustomListFragment{

	private XvanInventoryXML inventoryXML;
	private XvanInventoryAdapter mAdapter;
	/**
	 * Stays -1 until a row is clicked; inventory() forwards this value unchanged to the adapter.
	 */
	private int mLastClickedItemPosition = -1;
	/**
	 * Null until the warehouse task succeeds, then set to the first warehouse and updated by the
	 * spinner; passed as-is to the save task.
	 */
	private Integer mWrhid;
	/**
	 * Null while the reasons task runs, then filled in by that task's onPostExecute.
	 */
	private SQLValues [] reasons;
	private InventoryCallbacks mCallbacks;
	private DetailsFragmentListener detailsListener;

	/**
	 * onAttach enforces this by casting the activity, so a host that does not implement it fails
	 * at attach time.
	 */
	public interface InventoryCallbacks{
		public void createPopUpToEditQuantity(float inventoriedQuantity, float inventoriedExpiredQuantity, String productName, String uniName, View dialogView);
		/**
		 * onListItemClick uses this overload, passing whether the adapter shows the expired
		 * column.
		 */
		public void createPopUpToEditQuantity(float inventoriedQuantity, float inventoriedExpiredQuantity, String productName, String uniName,boolean showExpiredQuantity, View dialogView);
		public void showMessage(String message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarItems(createActionBarItems());
		new RetrieveInventoryReasons().execute();
		initializeAdapter();
		getWhidInfos();
		// Stock is prefilled only when the configuration value is exactly 1.
		if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getPrefillInventory() == 1){
			getStock();
		}
	}

	/**
	 * Builds a single save button that is always shown in the action bar.
	 */
	private ActionBarItems[] createActionBarItems(){
		ActionBarItems[] items = new ActionBarItems[1];		
		ActionBarItems saveBtn = new ActionBarItems();
		saveBtn.setFlags(ActionBarItems.ALWAYS);
		saveBtn.setTitle(getString(R.string.SaveInventoryBtnText));
		saveBtn.setIcon(getResources().getDrawable(R.drawable.save_icon));
		items[0] = saveBtn;
		return items;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inventory_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.fastEntry:
			openFastEntry();
			break;
		case R.id.btnSaveInventory:
			// reasons is null until RetrieveInventoryReasons finishes, and a save tap before that
			// does nothing. Every failure path there sets an empty array. With no reasons, saving
			// goes ahead with a null reason code.
			if(reasons == null)
				break;
			if(reasons.length > 0)
				setInventoryReason();
			else
				saveInventory(null);
			break;
		case R.id.add:
			// The catalogue opens only if no fragment tagged "CatalogueDialog" exists, so repeated
			// taps do not stack dialogs. The cast requires the host to be XvanInventoryActivity.
			if(activityContext.getSupportFragmentManager().findFragmentByTag("CatalogueDialog") == null){
				XvanInventoryActivity activity =(XvanInventoryActivity)activityContext;
				activity.showXVanCatalogue();
			}
			break;
		default:
			break;
		}

		// Reached for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Labels are built in the same order as reasons, so a tap on label index which saves with
	 * reasons[which]. For example, picking the second label saves with the store value of
	 * reasons[1]. Cancel dismisses the dialog without saving.
	 */
	private void setInventoryReason() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.InventoryReason));
		String [] labels = new String [reasons.length];
		int i = 0;
		for(SQLValues sValues: reasons){
			labels[i] = sValues.getDisplayvalue();
			i++;
		}

		builder.setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveInventory(reasons[which].getStorevalue()); 
			}
		});

		builder.setPositiveButton(getString(R.string.CancelAlertBtn),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (InventoryCallbacks)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement InventoryCallbacks");
		}

		try {
			detailsListener = (DetailsFragmentListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DetailsFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showView(R.layout.xvan_inventory_fragment, inflater, container);
		return this.layoutView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position is stored so that the inventory() call that follows from the popup updates
		// this same row.
		mLastClickedItemPosition =  position;
		ProductToInventory clickedProduct = mAdapter.getItem(position);
		mCallbacks.createPopUpToEditQuantity(clickedProduct.getInventoriedQuantity(), clickedProduct.getInventoriedExpiredQuantity(), clickedProduct.getProductName(), clickedProduct.getUniname(),  mAdapter.isShowExpired(), layoutView);
	}

	/**
	 * mAdapter is created only when the XML reports no error; otherwise a fatal message is shown
	 * and mAdapter stays null.
	 */
	private void initializeAdapter(){
		inventoryXML = getParsedXML();
		if(inventoryXML.hasErrorOccured())
			showFatalMessage(inventoryXML.getErrorMessage());
		else
			setListAdapter(mAdapter = new XvanInventoryAdapter(activityContext, inventoryXML));	
	}

	@Override
	public View getView() {
		View view =  super.getView();
		// Hides the txtLigmena header each time the view is requested while the adapter does not
		// show expired quantities.
		if(!mAdapter.isShowExpired()){
			view.findViewById(R.id.txtLigmena).setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Reads the XML string from the app configuration and parses it, with the activity as context.
	 */
	private XvanInventoryXML getParsedXML(){
		String inventoryXML = ((XVanApp)activityContext.getApplication()).getConfigurationObject().getInventoryXML();
		return new XvanInventoryXML(activityContext, inventoryXML);
	}

	private void getStock(){
		new getStock().execute();
	}

	/**
	 * Loads products with their stock quantities using the query from the parsed XML. Errors are
	 * recorded in fields by doInBackground and read in onPostExecute.
	 */
	private class getStock extends AsyncTask<Void, Void, ArrayList<ProductToInventory>>{
		private boolean hasError = false;
		private String errorMessage = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name), activityContext.getString(R.string.XvanRetrievingProducts));

		}

		@Override
		protected ArrayList<ProductToInventory> doInBackground(Void... params) {
			JSONArray result = DatabaseFunctions.getAllProductsFromSTIwithStockQuantities(activityContext, inventoryXML.getQuery());
			// A null result means the database call itself produced nothing, as opposed to a reply
			// that reports failure.
			if(result == null){
				errorMessage = activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
				hasError = true;
				return null;
			}
			try {
				// The reply is an array whose first object carries success, description and the
				// data rows.
				JSONObject responseJSONObject = result.getJSONObject(0);
				if(!responseJSONObject.getBoolean("success")){
					errorMessage = responseJSONObject.getString("description");
					hasError = true;
					return null;
				}
				ArrayList<ProductToInventory> productsToInventory = new ArrayList<ProductToInventory>();
				JSONArray products = responseJSONObject.getJSONArray("data");
				for(int i = 0 ; i< products.length() ; i++){
					JSONObject product = products.getJSONObject(i);
					productsToInventory.add(ProductToInventory.parseFrom(product));
				}
				return productsToInventory;
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
				hasError = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ProductToInventory> result) {
			super.onPostExecute(result);
			// The dialog from onPreExecute is dismissed before either the error message or the new
			// rows are shown.
			dismissActivitysProgressDialog();
			if(hasError)
				mCallbacks.showMessage(errorMessage);
			else
				mAdapter.addProductsToInventory(result);
		}
	}

	/**
	 * Called by the host after its popup closes; it applies the quantities to the row clicked
	 * last.
	 */
	public void inventory(float freshQuantity, float expiredQuantity){
		mAdapter.inventory(mLastClickedItemPosition, freshQuantity, expiredQuantity);
	}

	/**
	 * Spinner positions match wrhids by index because both lists are filled in the same loop. For
	 * example, selecting the third entry sets mWrhid to wrhids.get(2).
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View selectedView,int position, long id) {
			mWrhid = wrhids.get(position);
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};


	/**
	 * Display labels for the spinner, kept parallel to wrhids.
	 */
	private ArrayList<String> wrhArray = new ArrayList<String>();
	private ArrayList<Integer> wrhids = new ArrayList<Integer>();

	private class getWrhNameBySLMIDAsyncTask extends AsyncTask<Void, Void, JSONArray>{

		@Override
		protected JSONArray doInBackground(Void... params) {
			String slmid =((XVanApp) activityContext.getApplication()).getSlm().getSlmid();
			JSONArray wrhInfo = DatabaseFunctions.getWrhInfoBySlmid(activityContext, slmid);		
			return wrhInfo;
		}

		@Override
		protected void onPostExecute(JSONArray wrhInfo) {

			// Both lists are replaced before parsing, so a rerun does not append to old entries.
			// The listener reads the wrhids field and so sees the new list.
			wrhArray = new ArrayList<String>();
			wrhids = new ArrayList<Integer>();

			if(wrhInfo == null)
			{
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;	
			}

			try{

				JSONObject data = wrhInfo.getJSONObject(0);
				if(!data.getBoolean("success"))
				{
					showFatalMessage(data.getString("description"));
					return;	
				}

				JSONArray wrhData = data.getJSONArray("data");

				// A null or empty data array is reported as informative rather than fatal, and
				// mWrhid stays unset.
				if(wrhData == null)
				{
					showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;	
				}

				if(wrhData.length() == 0)
				{
					showInformativeMessage(activityContext.getString(R.string.XVanNoWrhInfo));
					return;	
				}

				for(int i= 0; i<wrhData.length(); i++)
				{
					JSONObject wrh = wrhData.getJSONObject(i);
					// A null wrhid becomes -1, and a null code or name becomes an empty string.
					Integer wrhid = wrh.isNull("wrhid") ? -1: wrh.getInt("wrhid");
					String wrhcode		= wrh.isNull("wrhcode") ? "" : wrh.getString("wrhcode");
					String wrhname		= wrh.isNull("wrhname") ? "" : wrh.getString("wrhname");

					// For example, name "Main" and code "01" give the label "Main-01".
					wrhArray.add(wrhname + "-" + wrhcode);
					wrhids.add(wrhid);
				}

				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_spinner_item, wrhArray);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spinner = (Spinner) layoutView.findViewById(R.id.InventorySpinner);
				spinner.setAdapter(spinnerArrayAdapter);

				spinner.setOnItemSelectedListener(spinnerSelectionListener);
				// The length check above ensures there is at least one entry here, so the first
				// warehouse is the default.
				mWrhid = wrhids.get(0);

			}catch(JSONException e){
				showFatalMessage(e.getMessage());
				return;
			}

		}
	}

	private class RetrieveInventoryReasons extends AsyncTask<Void, Void, JSONArray>{

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Uses the application context from XVanApp rather than the fragment's activity.
			String reasonSQL = ((XVanApp)XVanApp.getAppContext()).getConfigurationObject().getInventoryReasonsSQL();
			// With no reasons SQL configured, no database call is made and an empty result is
			// built locally.
			if(StringUtils.isNotEmpty(reasonSQL))
				return DatabaseFunctions.getInventoryReasons(XVanApp.getAppContext(), reasonSQL);
			else
				return JSONUtilities.createEmptyResult();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if(result == null){
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				reasons = new SQLValues[0];
				return;
			}
			try {
				JSONObject jsonObject = result.getJSONObject(0);
				if(!jsonObject.getBoolean("success")){
					showFatalMessage(jsonObject.getString("description"));
					reasons = new SQLValues[0];
					return;
				}
				JSONArray reasonObjects = jsonObject.getJSONArray("data");
				if(reasonObjects == null){
					showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));	
					reasons = new SQLValues[0];
					return;
				}
				// Sized to the data length, so every slot is filled by the loop below.
				reasons = new SQLValues [reasonObjects.length()];
				for(int i = 0 ; i< reasonObjects.length() ; i++){
					JSONObject newReasonObject = reasonObjects.getJSONObject(i);
					SQLValues reason = new SQLValues();
					reason.setDisplayvalue(newReasonObject.optString("displayvalue"));
					reason.setStorevalue(newReasonObject.optString("storevalue"));
					reasons[i] = reason;
				}
			} catch (JSONException e) {
				showFatalMessage(e.getMessage());
				reasons = new SQLValues[0];
			}
		}
	}

	/**
	 * The adapter is categorized before its surplus and deficit lists are read and handed to the
	 * handler. Only products with a modified quantity are saved; with none, a message is shown and
	 * no task starts.
	 */
	private void saveInventory(String invRsnCode){
		mAdapter.categorizeProducts();
		ArrayList<ProductToInventory> surplusProducts = mAdapter.getSurplusFreshProducts();
		ArrayList<ProductToInventory> deficitProducts = mAdapter.getDeficitFreshProducts();
		ArrayList<ProductToInventory> surplusExpiredProducts = mAdapter.getSurplusExpiredProducts();
		ArrayList<ProductToInventory> deficitExpiredProducts = mAdapter.getDeficitExpiredProducts();
		InventoryXDTHandler xdtHandler = new InventoryXDTHandler(activityContext, surplusProducts, deficitProducts, surplusExpiredProducts, deficitExpiredProducts);
		ArrayList<ProductToInventory> products = mAdapter.getProductsWithModifiedQuantity();
		if(products.size() > 0)
			new saveInventory(activityContext, progressDialog, mWrhid, xdtHandler, products, invRsnCode).execute();
		else
			showGeneralMessage("No products were inventoried");
	}

	/**
	 * hasError, message, documentIDs, printoudIDs and copies used below come from
	 * SaveInventoryProcess.
	 */
	private class saveInventory extends SaveInventoryProcess{

		public saveInventory(Activity context, ProgressDialog progressDialog, Integer wrhId, InventoryXDTHandler xdtGenerator, ArrayList<ProductToInventory> inventoriedProducts, String invRsnCode) {
			super(context, progressDialog, wrhId, xdtGenerator, inventoriedProducts, invRsnCode);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the fragment's progressDialog with a saving dialog so that
			// dismissActivitysProgressDialog closes it later.
			XvanInventoryFragment.this.progressDialog = ProgressDialog.show(XvanInventoryFragment.this.activityContext, XvanInventoryFragment.this.activityContext.getString(R.string.app_name), XvanInventoryFragment.this.activityContext.getString(R.string.XvanSavingInventory));
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			XvanInventoryFragment.this.dismissActivitysProgressDialog();
			// The checks run in order: a superclass error first, then a null result, then the
			// success flag of the reply.
			if(hasError){
				showGeneralMessage(message);
				return;
			}
			if(result == null){
				mCallbacks.showMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}else{
				try {
					JSONObject responseJSONObject = result.getJSONObject(0);
					if(!responseJSONObject.getBoolean("success")){
						mCallbacks.showMessage(responseJSONObject.getString("description"));
					}else{
						// When the save produced document IDs, printing is offered; otherwise the
						// activity closes at once.
						if(documentIDs.length > 0){
							createAndShowPrintDialog();
						}else{
							activityContext.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Not cancelable, so the user must pick OK or Cancel. Cancel finishes the activity. OK
		 * finishes it too, unless the printing activity is missing, in which case a toast is shown
		 * and the activity stays open.
		 */
		private void createAndShowPrintDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.XVanInvoicesPrintingDialogMessage);
			builder.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					try{
						Intent intent  = new Intent();
						// The format yields "gr.mivilin.pocketbizprinting", the package of the
						// separate printing app that is started by explicit component.
						intent.setComponent(new ComponentName(String.format("%1s.pocketbizprinting", "gr.mivilin"),
								"gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
						// Passes the document and printout IDs, the slmid, copies, a fixed
						// printing type, an update flag and the configured theme to the printing
						// activity.
						intent.putExtra("documentIDs", documentIDs);
						intent.putExtra("printoutIDs", printoudIDs);
						intent.putExtra("slmid", ((XVanApp)activityContext.getApplication()).getSlm().getSlmid());
						intent.putExtra("Copies", copies);
						intent.putExtra("PrintingType", "WrhInvoice");
						intent.putExtra("UpdateDatabase", true);
						intent.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
						startActivity(intent);
						activityContext.finish();
					}catch(ActivityNotFoundException e){
						Toast.makeText(activityContext, getString(R.string.XVanNoPrinting), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					activityContext.finish();
				}
			});
			builder.create();
			builder.setCancelable(false);
			builder.show();
		}

	}

	/**
	 * Starts the warehouse load; its result fills the spinner.
	 */
	private void getWhidInfos()
	{
		new getWrhNameBySLMIDAsyncTask ().execute();
	}

	/**
	 * Asks the host to show its enter-product dialog with a single null argument.
	 */
	private void openFastEntry(){
		detailsListener.SendCommand(DetailsFragmentListener.COMMAND.SHOW_ENTER_PRODUCT_DIALOG, new Object []{null});
	}

	/**
	 * Receives catalogue rows, loads full product data for their IDs, and adds the products to the
	 * adapter.
	 */
	public void addProductsToList(ArrayList<CatalogueObjectRow> productArrayList){
		new GetProductsByProductID().execute(productArrayList);
	}

	private class GetProductsByProductID extends AsyncTask<ArrayList<CatalogueObjectRow>, Void, HashMap<String, ProductToInventory>>{

		private String errorMessage = "";
		private boolean hasError = false;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueProgressDialogGettingProducts));
		}

		@Override
		protected HashMap<String, ProductToInventory> doInBackground(ArrayList<CatalogueObjectRow>... products) {
			// Builds a comma-separated ID list. For example, IDs 12, 15 and 20 give "12,15,20,"
			// and the trailing comma is then trimmed. An empty selection leaves an empty string.
			ArrayList<CatalogueObjectRow> productArray = products[0];
			StringBuilder productIds = new StringBuilder();
			int productSize = productArray.size();
			for(int i =0 ; i <productSize ; i++){
				CatalogueObjectRow product = productArray.get(i);
				productIds.append(product.getId());
				productIds.append(",");
			}
			if(productIds.length() > 0){
				productIds.setLength(productIds.length()-1);
			}
			JSONArray responseJsonArray = DatabaseFunctions.getProductsFromSTI(activityContext, productIds.toString());
			if(responseJsonArray == null){
				errorMessage = activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
				hasError = true;
				return null;
			}
			try {
				JSONObject responseObject = responseJsonArray.getJSONObject(0);
				if(!responseObject.getBoolean("success")){
					errorMessage = responseObject.getString("description");
					hasError = true;
					return null;
				}
				JSONArray productsArray = responseObject.getJSONArray("data");
				// The map is keyed by product ID. Each catalogue row copies its fresh and expired
				// quantities onto its match. If an ID is absent from the reply, the lookup returns
				// null, and the resulting exception is caught below and reported as the error.
				HashMap<String, ProductToInventory> productsHashMap = ProductToInventoryHandler.parseProductsFrom(productsArray);
				int catalogueProductSize = productArray.size();
				for(int i =0 ; i< catalogueProductSize ; i++){
					CatalogueObjectRow catalogueProduct = productArray.get(i);
					ProductToInventory product = productsHashMap.get(catalogueProduct.getId());
					product.setInventoriedQuatity(catalogueProduct.getFreshQtyA());
					product.setInventoriedExpiredQuatity(catalogueProduct.getExpiredQtyA());
				}
				return productsHashMap;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				hasError = true;
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, ProductToInventory> result) {
			dismissActivitysProgressDialog();
			if(hasError){
				showWarningMessage(errorMessage);
			}else{
				// HashMap values come back in no fixed order, so products may be added in an order
				// that differs from the catalogue selection.
				ArrayList<ProductToInventory> products = new ArrayList<ProductToInventory>(result.values());
				mAdapter.addProductsToInventory(products);
			}
		}
	}
}
