/*
 * Builds and edits the product lines of a van sales document, backed by an item handler that the
 * hosting XVanActivity owns. When the grid is set up, the details XML from the app configuration
 * is parsed on a background task, and only then is the list adapter built over the handler's
 * items. Adding products first checks the van's loadings when the document type moves stock
 * (updQty not 0), and only then opens the catalogue. Products picked in the catalogue come back
 * through addNewObjectInListView, are fetched from the SUP connector or the local database, and
 * become XVanProductItem objects with per-unit quantities, prices, discounts and stock. Those
 * items go to the activity's temporary array, and the walk over them starts at index 0.
 */
package gr.mivilin.xvan.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import gr.mivilin.databasecommunication.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.extras.OnClickListenerWrapper;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueAdditionalQtys;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments.DetailFragment;
import gr.mivilin.pocketbizorderclasses.dialogs.DetailsFragmentListener;
import gr.mivilin.pocketbizorderclasses.parsing.DetailsXML;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.adapters.XVanDetailListViewAdapter;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.popupwindow.XVanPopUpWindowQuickAction;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;
import gr.mivilin.xvan.usageclasses.ParameterObjectFromEditProductToDetails;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class XVanDetailFragment extends DetailFragment{

	/**
	 * Item handler taken from the activity by retrieveHandler; the adapter, the quick-action popup
	 * and the stock calculation all read the same item list through it, so updates must go to this
	 * object and not to a copy.
	 */
	private XVanDetailHandler detailHandler;
	
	public static final String QTY_SELECTION="qtyselection";
	public static final String PDF_FILES="pdffiles";
	public static final String PRODUCTS_FROM_ARRAY="productsArray";
	
	/**
	 * Callback contract for a dialog fragment that shows its own progress bar: one method shows or
	 * hides that bar with a message, the other reports whether the dialog is on screen.
	 */
	public interface DialogFragmentListener
	{
		public void enableProgressBarUpdateTextView(String message, boolean isVisible);
		public boolean isDialogFargmentVisible();

	}
	
	/**
	 * Opening sets is delegated to the activity, which shows the set header fragment.
	 */
	@Override
	public void showSetsFragment()
	{
		((XVanActivity)activityContext).showSalesOrderSetHeaderFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only on a fresh creation: after a restore, the handler is fetched again by constructList
		// in onViewCreated, and the action bar items are not rebuilt here.
		if(savedInstanceState==null){
			
			initializeVariables();
			
			// In VIEW_MODE no action bar items are installed, so the document cannot be edited
			// from the bar.
			if(((XVanApp)activityContext.getApplication()).getCode()!= BaseApp.Status.VIEW_MODE)
				setActionBarItems(createActionBarItems());
			
		}
	}
	
	/**
	 * Builds exactly two action bar items: index 0 is save-and-next, which adds products, and
	 * index 1 is the "more" button that opens the options dialog.
	 */
	private ActionBarItems[] createActionBarItems(){
		int ActionBarItemCount=2;
		ActionBarItems ActionBarItemsArray[]=new ActionBarItems[ActionBarItemCount];
		
		
		//0 position in array
		ActionBarItems actionBarItems=new ActionBarItems();
		actionBarItems.setFlags(actionBarItems.ALWAYS);
		actionBarItems.setTitle(getString(R.string.SaveAndNextText));
		actionBarItems.setIcon(getResources().getDrawable(R.drawable.add_actionbar));
		View.OnClickListener addListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A document type with an id is required before adding; without one, the user is
				// told to choose a document type and nothing else happens.
				if (((XVanApp) activityContext.getApplication()).getSDT() == null || ((XVanApp) activityContext.getApplication()).getSDT().getSdtid()==null) {
					showGeneralMessage(activityContext.getString(R.string.XVanSelectDocumentType));
				} else if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()!=0) {
					new CheckLoadings().execute();
				} else {
					((XVanActivity)activityContext).showXVanCatalogue();
				}
			}
		};
		actionBarItems.setOnClickListener(new OnClickListenerWrapper(addListener));
		ActionBarItemsArray[0]=actionBarItems;
		
		//1 position in array
		actionBarItems=new ActionBarItems();
			actionBarItems.setFlags(actionBarItems.ALWAYS);
			actionBarItems.setTitle(getString(R.string.MoreText));
			actionBarItems.setIcon(getResources().getDrawable(R.drawable.more_selector));
			View.OnClickListener moreIconOnClickListener=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createMoreButtonOptions();
				}
			};
		actionBarItems.setOnClickListener(moreIconOnClickListener);
		ActionBarItemsArray[1]=actionBarItems;
		
		return ActionBarItemsArray;
		
	}
	
/**
 * Fetches the shared handler and restores the A/B quantity choice saved in preferences; both must
 * be in place before the adapter or the popups use them.
 */
private void initializeVariables(){
	retrieveHandler();
	setQtyAorB(new XVanDatabaseProperties(activityContext).getPreferencesManager().getQtyAOrB());
	
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		showView(R.layout.xvan_detail, inflater, container);
		
		return layoutView;
	}
	
	/**
	 * Guards against a null handler after a restore, when onCreate skipped initializeVariables; it
	 * repeats the same two steps only when they are missing.
	 */
	public void constructList(){
		if (detailHandler == null)
		{
			retrieveHandler();
			setQtyAorB(new XVanDatabaseProperties(activityContext).getPreferencesManager().getQtyAOrB());
		}
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		constructList();
		
	}
	
	/**
	 * Empty selections are ignored, so no progress dialog or database query runs for them;
	 * GetProductsByProductID reads params[0] and relies on getting a list.
	 */
	private void addNewObjectInDetailsListView(ArrayList<CatalogueObjectRow>tempProductsArray){
		if (tempProductsArray.size() > 0) {
			GetProductsByProductID getProductsByProductID = new GetProductsByProductID();
			getProductsByProductID.execute(tempProductsArray);
		}
		
	}

	@Override
	public void addNewObjectInListView(	ArrayList<? extends CatalogueObjectRowCommon> tempProductsArray) {
		// The catalogue in this module hands back CatalogueObjectRow lists, so the wildcard list
		// is cast to that type before the fetch.
		addNewObjectInDetailsListView((ArrayList<CatalogueObjectRow>	)tempProductsArray);
		
	}

	/**
	 * The adapter row and the handler's item list are updated at the same position, so the two
	 * stay index-aligned; a position outside the list makes the handler set throw, and the
	 * exception is passed to the caller.
	 */
	public void updateItemFromList(ParameterObjectFromEditProductToDetails obj) throws Exception {
		((XVanDetailListViewAdapter)getListAdapter()).updateCurrentItem(obj.getPosition(), obj.getItem());
		detailHandler.getItems().set(obj.getPosition(), obj.getItem());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The quick-action popup gets the row position, the shared handler, the adapter and the
		// current A/B choice, so edits it makes land in the same item list the grid shows.
		XVanPopUpWindowQuickAction quickaction=new XVanPopUpWindowQuickAction((XVanActivity) activityContext, v, position,detailHandler,(XVanDetailListViewAdapter)getListView().getAdapter(), getQtySelection());
	    quickaction.showLikeQuickAction();
	    super.onListItemClick(l, v, position, id);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.xvan_details_menu, menu);
		createMoreOptions(menu);
	}

	/**
	 * Flips the A/B quantity flag, stores the new value so initializeVariables reads it on the
	 * next start, and refreshes the rows so they redraw in the chosen unit.
	 */
	@Override
	public void selectQty() {
		setQtyAorB(getQtySelection()?false:true);
		
		XVanSharedPreferencesManager preferencesManager = XVanSharedPreferencesManager.create(getActivity());
		preferencesManager.setQtyAOrB(getQtySelection());
		updateListAdapter();
	}

	@Override
	public void handlerOtherMenuOptions(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.add:
			// When a fragment tagged "CatalogueDialog" already exists, the add option does
			// nothing, so a second catalogue cannot be stacked over the first.
			if (activityContext.getSupportFragmentManager().findFragmentByTag("CatalogueDialog") == null) {
						if (((XVanApp) activityContext.getApplication()).getSDT() == null || ((XVanApp) activityContext.getApplication()).getSDT().getSdtid()==null) {
								showGeneralMessage(activityContext.getString(R.string.XVanSelectDocumentType));
							} else {
								if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()!=0) {
									CheckLoadings checkLoadings=new CheckLoadings();
									checkLoadings.execute();
								}else{
									((XVanActivity)activityContext).showXVanCatalogue();
								}
						}
					}
						break;
			// Id 4 is the plain number that createMoreOptions gives the add-all item, so the two
			// values must be changed together.
			case 4:
				addAllProducts();
				break;
		}

	}


	private void updateListAdapter() {
		((XVanDetailListViewAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void openFastEntry(){
		// Asks the details listener to open the dialog for entering a product by code; the single
		// null argument fills the command's parameter array.
		detailsListener.SendCommand(DetailsFragmentListener.COMMAND.SHOW_ENTER_PRODUCT_DIALOG, new Object[]{null});
	}
	
	private void addAllProducts(){
		// Add-all goes through the same listener command channel with one null argument.
		detailsListener.SendCommand(DetailsFragmentListener.COMMAND.ADD_ALL_PRODUCTS, new Object[]{null});
	
	}

	@Override
	protected void parseDetailsXML() {
		// Parsing runs on a background task; the adapter is built only in its onPostExecute, after
		// detailsXML is ready.
		ParseXVanDetailsXML parseXvanDetailsXml=new ParseXVanDetailsXML();
		parseXvanDetailsXml.execute();
	}

	@Override
	protected void retrieveHandler() {
		detailHandler=((XVanActivity)activityContext).getHandler();
		
	}

	@Override
	protected void setDetailsAdapter() {
		// Needs detailsXML to be parsed first, since both the adapter and the handler's item setup
		// receive it; the progress dialog is handed on so item loading can report through it.
		setListAdapter(new XVanDetailListViewAdapter(this, inflater, detailHandler, detailsXML));
		detailHandler.initItemsIfNeeded((XVanDetailListViewAdapter)getListAdapter(),detailsXML,activityContext,progressDialog);
		
		
	}

	/**
	 * Parses the details XML from the configuration object off the UI thread; the error flag and
	 * message are reset in onPreExecute and read in onPostExecute, so a task object is used once
	 * only.
	 */
	private class ParseXVanDetailsXML extends AsyncTask<Void, Void, Void>{
		private boolean errorInXml;
		private String errorMessage;
		@Override
		protected void onPreExecute() {
			errorInXml=false;
			errorMessage="";
			// The progress message is changed through runOnUiThread with a runnable that also
			// receives database properties.
			activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext, progressDialog, getString(R.string.XVanDetailsParseDetailsXML), new XVanDatabaseProperties(activityContext)));
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConfigObjectXvan configurationObject =((XVanApp)activityContext.getApplication()).getConfigurationObject();
			detailsXML = new DetailsXML(configurationObject.getXVanDetailsXml());
			// A parse error does not throw: DetailsXML records it, and the message is kept here so
			// onPostExecute can show it instead of building the adapter.
			if(detailsXML.hasErrorOccured()){
				errorInXml=true;
				errorMessage=detailsXML.getErrorMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before either outcome, so an error message is never shown
			// under a running progress dialog.
			dismissActivitysProgressDialog();
			if(errorInXml){
				showInformativeMessage(errorMessage);
			}
			else{
				setDetailsAdapter();
			}
		}
	}
	
	/**
	 * Checks that the salesman's van has suitable loadings for the current warehouse before the
	 * catalogue opens; each failing case shows a message and returns, and only a full pass reaches
	 * showXVanCatalogue.
	 */
	private class CheckLoadings extends AsyncTask<Void, Void, JSONArray>{

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle),getString(R.string.XVanDetailCheckLoadings));
			
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// The salesman id and the current warehouse id are read from the app on the background
			// thread; a null result means the query itself failed.
			return DatabaseFunctions.checkExVanLoadedByUnloadDate(activityContext,((XVanApp)activityContext.getApplication()).getSlm().getSlmid(),((XVanApp)activityContext.getApplication()).getCurrentWRHID());
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			
			// The reply is an envelope whose first object carries "success", "description" and
			// "data"; a null result, an unsuccessful flag, null data or any exception each stop
			// with the matching message.
			if(result==null){
				showInformativeMessage(activityContext.getString(R.string.XVanDetailErrorCheckLoadings)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				
			}else{
				
				try {
					JSONObject successMess=result.getJSONObject(0);
					if(!successMess.getBoolean("success")){
						showInformativeMessage(activityContext.getString(R.string.XVanDetailErrorCheckLoadings)+successMess.getString("description"));
						return;
					}else{
						JSONArray resultsArray = successMess.getJSONArray("data");
						if(resultsArray==null){
							showInformativeMessage(activityContext.getString(R.string.XVanDetailErrorCheckLoadings)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						}else{
							
							// Sales (updQty -1) need at least one loading row, and its first row
							// must have a non-null HasAvailableStock value, or the warehouse is
							// reported empty.
							if(((XVanApp)activityContext.getApplication()).getSDT().getUpdQty()==-1){//for sales
								if(resultsArray.length()==0){
									showInformativeMessage(activityContext.getString(R.string.XVanDetailNoLoadingSale));
									return;
								}
								else if(resultsArray.getJSONObject(0).isNull("HasAvailableStock")){
									showInformativeMessage(activityContext.getString(R.string.XVanDetailEmptyWarehouseSale));
									return;
								}
							}else if(((XVanApp)activityContext.getApplication()).getSDT().getUpdQty()==1){//for returns
								if(!((XVanApp)activityContext.getApplication()).getConfigurationObject().getAllowReturnWithoutLoading()){
									if(resultsArray.length()==0){
										showInformativeMessage(activityContext.getString(R.string.XVanDetailNoLoadingReturn));
										return;
									}
								}
							}
						}	
					}
				} catch (Exception e) {
					// A malformed reply, such as a missing key or an empty array at index 0, ends
					// here with the exception text appended to the check-loadings prefix.
					showInformativeMessage(activityContext.getString(R.string.XVanDetailErrorCheckLoadings)+e.getMessage());
					return;
				}
				
				((XVanActivity)activityContext).showXVanCatalogue();
			}
		}
		
	}
	
	/**
	 * Fetches full data for the picked catalogue rows and turns each into an XVanProductItem;
	 * progress goes to the dialog fragment's bar when that dialog is visible, otherwise to a new
	 * progress dialog, and onPostExecute uses the same test to close the right one.
	 */
	private class GetProductsByProductID extends AsyncTask<ArrayList<CatalogueObjectRow>, Void, JSONArray> {

		ArrayList<CatalogueObjectRow> ProductAndStiArray;
		ArrayList<String> productIDs;


		@Override
		protected void onPreExecute() {
			if (dialogListener.isDialogFragmentVisible()) {
				dialogListener.enableProgressBarUpdateTextView(
						getString(R.string.XVanCatalogueProgressDialogGettingProducts),true);
			} else {
				progressDialog = ProgressDialog.show(activityContext,
						getString(R.string.XVanProgressDialogTitle),
						getString(R.string.XVanCatalogueProgressDialogGettingProducts));
			}
		}

		@Override
		protected JSONArray doInBackground(ArrayList<CatalogueObjectRow>... params) {
			// The picked rows are kept on the task because parseProductDetails matches the fetched
			// rows against them by index after the query.
			this.ProductAndStiArray = params[0];
			productIDs = new ArrayList<String>();
			for (CatalogueObjectRow catalogueObjectRow : ProductAndStiArray) {
				productIDs.add(catalogueObjectRow.getId());
			}

			// The configured base price list id is passed only when search in the base list is on,
			// that id is set, and it differs from the current one or no current one exists;
			// otherwise pstid stays null.
			Integer pstid = null;
			if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getSearchInBasicPST()){
				if((((XVanApp)activityContext.getApplication()).getConfigurationObject().getPstid() != null) && 
						(((XVanApp)activityContext.getApplication()).getCurrentPSTID() == null 
						|| !((XVanApp)activityContext.getApplication()).getCurrentPSTID().equals(((XVanApp)activityContext.getApplication()).getConfigurationObject().getPstid()))){
					
					pstid = ((XVanApp)activityContext.getApplication()).getConfigurationObject().getPstid();
				}
			}
			
			// With a SUP connection, the connector is queried with document type, warehouse and
			// customer ids, and pstid and detailsXML are not used; the local path passes the ids,
			// pstid and detailsXML instead.
			if(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP){
				XVanSupDBConnector connector = new XVanSupDBConnector(activityContext);
				Integer wrhid = ((XVanApp)activityContext.getApplication()).getCurrentWRHID();
				Integer sdtid = ((XVanApp)activityContext.getApplication()).getSDT().getSdtid();
				String cusid = ((XVanApp)activityContext.getApplication()).getCustomerObject().getCusID();
				return connector.getProductinDetails(productIDs, sdtid, wrhid, cusid);
			}
			else{
				return DatabaseFunctions.getProductByProductID(activityContext, productIDs,pstid,detailsXML);
			}
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			if (dialogListener.isDialogFragmentVisible()) {
				dialogListener.enableProgressBarUpdateTextView("",false);
			} else {
				dismissActivitysProgressDialog();
			}

			if (result == null) {
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {

				// On any failure while reading the reply or building items, the adapter is
				// refreshed and the handler is pushed back to the activity before the message is
				// shown, so the grid and the activity agree on whatever was applied.
				try {
					JSONObject successMess = result.getJSONObject(0);
					if (!successMess.getBoolean("success")) {
						showInformativeMessage(successMess.getString("description"));
						return;
					} else {
						// The activity's missing-price list is cleared before parsing, because
						// parseProductDetails appends to it and reads it back to build its error
						// text.
						JSONArray data = successMess.getJSONArray("data");
						((XVanActivity)activityContext).setNopricestring("");//clean it when get new data

						if (data != null) {
							parseProductDetails(data);
						} 
					}
				} catch (Exception e) {
					((XVanDetailListViewAdapter)getListAdapter()).notifyDataSetChanged();
					((XVanActivity)activityContext).setHandler(detailHandler);
					showInformativeMessage(e.getMessage());
					return;
				}
			}

		}


		/**
		 * Builds one item per picked row, at the same index as that row; rows that are skipped
		 * leave their slot null, and the array keeps the length of the picked list.
		 */
		private void parseProductDetails(JSONArray result) throws Exception{
			int tempProductArrayLength = ProductAndStiArray.size();
			XVanProductItem[] tempProductsArray = new XVanProductItem[tempProductArrayLength];
			for (int i = 0; i<ProductAndStiArray.size() ; i++) {
				XVanProductItem catalogueProductItem = new XVanProductItem();
				String stiid = "";
				float productStockQtyA = 0.00f;
				float productStockQtyB = 0.00f;
				float productFreshQtyA=0.00f;
				float productFreshQtyB=0.00f;
				float productExpiredQtyA=0.00f;
				float productExpiredQtyB=0.00f;
				try {
					// If no fetched row matches, explodedInfo is left on the last row scanned, but
					// stiid stays blank, so that value is never read.
					JSONObject explodedInfo = null;
					CatalogueObjectRow catalogueCommonObject = ProductAndStiArray.get(i);

					// Fetched rows are matched to the picked row by stiid with a case-insensitive
					// compare; the first match supplies the data and ends the scan.
					for (int z = 0; z < result.length(); z++) {
						explodedInfo = result.getJSONObject(z);
						if (explodedInfo.getString("stiid").equalsIgnoreCase(catalogueCommonObject.getId()))
						{
							stiid = catalogueCommonObject.getId();
							// A value of -1 or lower from the catalogue is taken as not entered,
							// so the 0 default is kept; for example getQtyA() of -1 leaves
							// productStockQtyA at 0.
							if (catalogueCommonObject.getQtyA() > -1)
								productStockQtyA = catalogueCommonObject.getQtyA();
							if (catalogueCommonObject.getQtyB() > -1)
								productStockQtyB = catalogueCommonObject.getQtyB();
							
							if(catalogueCommonObject.getFreshQtyA()>-1){
								productFreshQtyA=catalogueCommonObject.getFreshQtyA();
							}
							if(catalogueCommonObject.getFreshQtyB()>-1){
								productFreshQtyB=catalogueCommonObject.getFreshQtyB();
							}
							if(catalogueCommonObject.getExpiredQtyA()>-1){
								productExpiredQtyA=catalogueCommonObject.getExpiredQtyA();
							}
							if(catalogueCommonObject.getExpiredQtyB()>-1){
								productExpiredQtyB=catalogueCommonObject.getExpiredQtyB();
							}
							break;
						}

					}

					if (!StringUtils.isBlank(stiid))
					{
						// A line with neither an A nor a B quantity above zero is skipped, so
						// picking a product with both left at zero adds nothing.
						if(productStockQtyA <=0 && productStockQtyB <=0)continue;
						catalogueProductItem.setStiid(stiid);
						catalogueProductItem.setInitialQtya(RoundingFunctions.RoundQty(productStockQtyA));
						catalogueProductItem.setQuantity(RoundingFunctions.RoundQty(productStockQtyA));
						
						// Each ratio falls back to 1 when missing, the literal text "null", or 0,
						// so the conversions below always get a non-zero ratio.
						float stiratiofrom = 1;
						if (!explodedInfo.isNull("stiratiofrom") && !explodedInfo.getString("stiratiofrom").equalsIgnoreCase("null") && explodedInfo.getDouble("stiratiofrom")!=0)
						{
							stiratiofrom = (float) explodedInfo.getDouble("stiratiofrom");
						}
						catalogueProductItem.setStiratiofrom(stiratiofrom);
						float stiratioto = 1;
						if (!explodedInfo.isNull("stiratioto") && !explodedInfo.getString("stiratioto").equalsIgnoreCase("null") && explodedInfo.getDouble("stiratioto")!=0)
						{
							stiratioto = (float) explodedInfo.getDouble("stiratioto");
						}
						catalogueProductItem.setStiratioto(stiratioto);
						// When only A was entered, B is derived from the rounded A through the
						// item's ratios; for example A 5 and B 0 gives a computed B, while A 0 and
						// B 3 keeps B as entered.
						if (productStockQtyB == 0 && productStockQtyA > 0)
						{
							productStockQtyB = CalculateQtys.CalculateOtherQty(true, RoundingFunctions.RoundQty(productStockQtyA), stiratiofrom, stiratioto);
						}
						catalogueProductItem.setQuantityB(RoundingFunctions.RoundQty(productStockQtyB));
						catalogueProductItem.setFreshQtyA(RoundingFunctions.RoundQty(productFreshQtyA));
						catalogueProductItem.setFreshQtyB(RoundingFunctions.RoundQty(productFreshQtyB));
						catalogueProductItem.setExpiredQtyA(RoundingFunctions.RoundQty(productExpiredQtyA));
						catalogueProductItem.setExpiredQtyB(RoundingFunctions.RoundQty(productExpiredQtyB));
						catalogueProductItem.setInitialFreshQtyA(RoundingFunctions.RoundQty(productFreshQtyA));
						catalogueProductItem.setInitialExpiredQtya(RoundingFunctions.RoundQty(productExpiredQtyA));
						if(!explodedInfo.isNull("defaultuniid") && !explodedInfo.getString("defaultuniid").equalsIgnoreCase("null"))
							catalogueProductItem.setDefaultUniid(explodedInfo.getString("defaultuniid"));
						
						// optString with a null fallback lets the B unit id stay null when the
						// column is absent, which the free-unit compare below needs.
						catalogueProductItem.setUniidb(explodedInfo.optString("uniidb", null));
						CatalogueAdditionalQtys additionalQytsObj=ProductAndStiArray.get(i).getAdditionalQtysObj();
						// Additional quantities use -1 for not entered, mapped to 0 here; the free
						// unit starts as the default unit.
						if(additionalQytsObj != null){
							catalogueProductItem.setFreshQty(additionalQytsObj.getFreshQty() == -1 ? 0 : additionalQytsObj.getFreshQty());
							catalogueProductItem.setFreeQty(additionalQytsObj.getFreeQty() == -1 ? 0 : additionalQytsObj.getFreeQty());
							catalogueProductItem.setFreeUniid(catalogueProductItem.getDefaultUniid());
							
							 // When the free unit is the B unit, the free quantity counts as B and
							 // A is derived from it; otherwise it counts as A and B is derived,
							 // both through the same ratios.
							 if (catalogueProductItem.getFreeUniid() != null && catalogueProductItem.getFreeUniid().equalsIgnoreCase(catalogueProductItem.getUniidb())) {
								 catalogueProductItem.setFreeQtyB(catalogueProductItem.getFreeQty());
								 catalogueProductItem.setFreeQtyA(CalculateQtys.CalculateOtherQty(false, catalogueProductItem.getFreeQtyB(), 
			        					catalogueProductItem.getStiratiofrom(),
			        					catalogueProductItem.getStiratioto()));
					            } else {
					            	 catalogueProductItem.setFreeQtyA(catalogueProductItem.getFreeQty());
					            	 catalogueProductItem.setFreeQtyB(CalculateQtys.CalculateOtherQty(true, catalogueProductItem.getFreeQtyA(), 
			        					catalogueProductItem.getStiratiofrom(),
			        					catalogueProductItem.getStiratioto()));
					            }
							
							
							
							catalogueProductItem.setOtherQty(additionalQytsObj.getOtherQty() == -1 ? 0 : additionalQytsObj.getOtherQty());
							
							catalogueProductItem.setFreshUniid(additionalQytsObj.getFreshUniid());
							catalogueProductItem.setOtherUniid(additionalQytsObj.getOtherUniid());
							catalogueProductItem.setCusStockUniid(ProductAndStiArray.get(i).getCusStockUniid());
						}
						
						// getString throws when codcode or stiname is absent, which ends the whole
						// parse through the catch below.
						catalogueProductItem.setCode(explodedInfo.getString("codcode"));
						catalogueProductItem.setProductName(explodedInfo.getString("stiname"));
						catalogueProductItem.setUniida(explodedInfo.optString("uniida", null));
						// A product with no price gets its name plus ", " appended to the
						// activity's missing-price list and is skipped, so its slot stays null.
						if(explodedInfo.isNull("price") || explodedInfo.getString("price").equalsIgnoreCase("null"))
						{
							String tempProdString=((XVanActivity)activityContext).getNopricestring()+explodedInfo.getString("stiname")+", ";
							((XVanActivity)activityContext).setNopricestring(tempProdString);
							continue;
						}
						catalogueProductItem.setPrice((float) explodedInfo.getDouble("price"));
						
						if(!explodedInfo.isNull("vatid"))
							catalogueProductItem.setVatid(explodedInfo.getInt("vatid"));

						// Configuration picks the discount source: with STP discounts the item and
						// price-list discount percentages both apply, otherwise only the product
						// discount becomes the item discount.
						if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getUseStpDiscounts()){
							if(!explodedInfo.isNull("stpitemdiscpcnt") && !explodedInfo.getString("stpitemdiscpcnt").equalsIgnoreCase("null"))
								catalogueProductItem.setItemDiscount((float) explodedInfo.getDouble("stpitemdiscpcnt"));
							if(!explodedInfo.isNull("stppricelistdiscpcnt") && !explodedInfo.getString("stppricelistdiscpcnt").equalsIgnoreCase("null"))
								catalogueProductItem.setPricelistDiscount((float) explodedInfo.getDouble("stppricelistdiscpcnt"));
						}else{
							if(!explodedInfo.isNull("stidiscount") && !explodedInfo.getString("stidiscount").equalsIgnoreCase("null"))
								catalogueProductItem.setItemDiscount((float) explodedInfo.getDouble("stidiscount"));
						}

						if(!explodedInfo.isNull("vatpcnt") && !explodedInfo.getString("vatpcnt").equalsIgnoreCase("null"))
							catalogueProductItem.setVatPcnt((float) explodedInfo.getDouble("vatpcnt"));

						if(!explodedInfo.isNull("DiscGroupID") && !explodedInfo.getString("DiscGroupID").equalsIgnoreCase("null"))
							catalogueProductItem.setStiDiscGroupID(explodedInfo.optInt("DiscGroupID"));
						
						// Customer and payment discounts come from the current customer and
						// payment method, not from the fetched row.
						catalogueProductItem.setCustomerDiscount(((XVanApp)activityContext.getApplication()).getCustomerObject().getCusDiscount());
						catalogueProductItem.setPaymentDiscount(((XVanApp)activityContext.getApplication()).getCPMDiscountPcnt());
						
						if(!explodedInfo.isNull("pstid") && !explodedInfo.getString("pstid").equalsIgnoreCase("null"))
							catalogueProductItem.setPSTID(explodedInfo.getInt("pstid"));
						
						// Stock figures are read only for document types that move stock; with
						// updQty 0 the item keeps its default stock values.
						if(((XVanApp)activityContext.getApplication()).getSDT().getUpdQty() != 0){
							if(!explodedInfo.isNull("SalesQty") && !explodedInfo.getString("SalesQty").equalsIgnoreCase("null"))
								catalogueProductItem.setSalesStock(RoundingFunctions.RoundQty((float) explodedInfo.getDouble("SalesQty")));
							if(!explodedInfo.isNull("ReturnQty") && !explodedInfo.getString("ReturnQty").equalsIgnoreCase("null"))
								catalogueProductItem.setReturnStock(RoundingFunctions.RoundQty((float) explodedInfo.getDouble("ReturnQty")));
							if(!explodedInfo.isNull("LoadQty") && !explodedInfo.getString("LoadQty").equalsIgnoreCase("null"))
								catalogueProductItem.setLoadStock(RoundingFunctions.RoundQty((float) explodedInfo.getDouble("LoadQty")));
							
							if(!explodedInfo.isNull("FreshQty") && !explodedInfo.getString("FreshQty").equalsIgnoreCase("null"))
								catalogueProductItem.setFreshStock(RoundingFunctions.RoundQty((float) explodedInfo.getDouble("FreshQty")));
							
							if(!explodedInfo.isNull("ExpiredQty") && !explodedInfo.getString("ExpiredQty").equalsIgnoreCase("null"))
								catalogueProductItem.setExpiredStock(RoundingFunctions.RoundQty((float) explodedInfo.getDouble("ExpiredQty")));
							
							if(!explodedInfo.isNull("VehicleStockID") && !explodedInfo.getString("VehicleStockID").equalsIgnoreCase("null"))
								catalogueProductItem.setItemStockID(explodedInfo.getString("VehicleStockID"));

							// Needs the load, sales and fresh stock set just above, since
							// GetStockFromAllRelevantLines computes the starting stock from them.
							catalogueProductItem.setStock(GetStockFromAllRelevantLines(catalogueProductItem));
						}
						
						//extra
						catalogueProductItem.setSpecialDiscountType(0);
						
						// User-defined fields are copied only when present and not the text
						// "null"; the numeric ones are stored as strings.
						if(!explodedInfo.isNull("stiudfchar1") && !explodedInfo.getString("stiudfchar1").equalsIgnoreCase("null"))
							catalogueProductItem.setSTIUdfchar1(explodedInfo.getString("stiudfchar1"));
						if(!explodedInfo.isNull("stiudfchar2") && !explodedInfo.getString("stiudfchar2").equalsIgnoreCase("null"))
							catalogueProductItem.setSTIUdfchar2(explodedInfo.getString("stiudfchar2"));
						if(!explodedInfo.isNull("stiudfchar3") && !explodedInfo.getString("stiudfchar3").equalsIgnoreCase("null"))
							catalogueProductItem.setSTIUdfchar3(explodedInfo.getString("stiudfchar3"));
						if(!explodedInfo.isNull("stiudfchar4") && !explodedInfo.getString("stiudfchar4").equalsIgnoreCase("null"))
							catalogueProductItem.setSTIUdfchar4(explodedInfo.getString("stiudfchar4"));
						if(!explodedInfo.isNull("stiudfchar5") && !explodedInfo.getString("stiudfchar5").equalsIgnoreCase("null"))
							catalogueProductItem.setSTIUdfchar5(explodedInfo.getString("stiudfchar5"));
						
						if(!explodedInfo.isNull("stiudffloat1") && !explodedInfo.getString("stiudffloat1").equalsIgnoreCase("null"))
							catalogueProductItem.setSTIUdfFloat1(explodedInfo.getString("stiudffloat1"));
						if(!explodedInfo.isNull("stiudfint1") && !explodedInfo.getString("stiudfint1").equalsIgnoreCase("null"))
							catalogueProductItem.setSTIUdfInt1(explodedInfo.getString("stiudfint1"));
						
						if(!explodedInfo.isNull("packagingqty") && !explodedInfo.getString("packagingqty").equalsIgnoreCase("null"))
							catalogueProductItem.setPackagingQty((float) explodedInfo.getDouble("packagingqty"));
						
						if(!explodedInfo.isNull("efk") && !explodedInfo.getString("efk").equalsIgnoreCase("null"))
							catalogueProductItem.setEfk((float) explodedInfo.getDouble("efk"));
						
						// Extra editable values from the catalogue row are applied first, then
						// kept on the item so the grid can show them again.
						CatalogueObjectRow tempCatalogueObjectRow=ProductAndStiArray.get(i);
						if(tempCatalogueObjectRow.getExtraEditableColumns()!=null){
							ArrayList<CatalogueExtraEditableField> extraEditableValues=tempCatalogueObjectRow.getExtraEditableColumns();
							for (int j = 0; j < extraEditableValues.size(); j++) {
				    			// Only fields with a stored value whose data member is an alter
				    			// value are written into the item; updateAlterValue returns the
				    			// item, which replaces the local reference.
				    			if(extraEditableValues.get(j).getStorevalue()!=null && CatalogueExtraEditableField.isAlterValue(extraEditableValues.get(j).getDatamember())){
				    				catalogueProductItem=(XVanProductItem) CatalogueExtraEditableField.updateAlterValue(extraEditableValues.get(j).getDatamember(),extraEditableValues.get(j).getStorevalue(), catalogueProductItem);
				    			}
				    		}
							catalogueProductItem.setExtraEditableColumns(extraEditableValues);
						}
						
						// Builds a name/value pair for each extra column in the details XML, with
						// a blank value when the fetched row holds null; entries whose field is
						// null stay null in the array.
						if(detailsXML.getExtras() !=null && detailsXML.getExtras().size() !=0){
							String[][] extraFieldsArray = new String[detailsXML.getExtras().size()][2];
							for (int extras = 0; extras < detailsXML.getExtras().size(); extras++) {
								if (detailsXML.getExtras().get(extras).getField() != null)
								{
									extraFieldsArray[extras][0] = detailsXML.getExtras().get(extras).getName();
									extraFieldsArray[extras][1] = "";

									if (!explodedInfo.isNull(detailsXML.getExtras().get(extras).getName()))
										extraFieldsArray[extras][1] = explodedInfo.getString(detailsXML.getExtras().get(extras).getName());
								}
							}
							catalogueProductItem.setAdditionalProductInfo(extraFieldsArray);
						}
						
						tempProductsArray[i]=catalogueProductItem;
					}
				} catch (Exception e) {
					// Any failure for one row ends the whole parse; the rethrow makes sure
					// onPostExecute gets a non-null message to show.
					throw new Exception(e.getMessage() != null ? e.getMessage() : e.toString());
				} 

			}
			
			// The built array, null slots included, goes to the activity, and checkIfItemExistence
			// starts its pass at index 0.
			if (tempProductArrayLength > 0)
			{
				((XVanActivity)activityContext).setTempProductsArray(tempProductsArray);
				((XVanActivity)activityContext).checkIfItemExistence(0);
			}
			else if(!((XVanActivity)activityContext).getNopricestring().equalsIgnoreCase("")){
				// Drops the trailing ", " from the missing-price list; for example "Milk, Eggs, "
				// becomes "Milk, Eggs" before it is added to the error text.
				String prodWithoutPriceString=((XVanActivity)activityContext).getNopricestring().substring(0, ((XVanActivity)activityContext).getNopricestring().length()-2);
				throw new Exception(getString(R.string.XVanDetailNoPricesForProducts)+prodWithoutPriceString);
			}
		}

	}
	
	/**
	 * Returns the stock left for a product after counting lines not yet saved, and flags the item
	 * when those lines need more than is available; only sales (updQty -1) are counted, and every
	 * other type gets 0.
	 */
	public float GetStockFromAllRelevantLines(XVanProductItem productItem)
	{
		if(((XVanApp)activityContext.getApplication()).getSDT().getUpdQty() != -1)//not for sales no stock
			return 0;
		
		XVanDetailHandler handler = ((XVanActivity)activityContext).getHandler();
		// The running total starts with the new line's own quantity, and the starting stock is
		// load minus sales plus fresh; for example 10 - 3 + 0 gives 7.
		float totalQty = productItem.getQuantity();
		float stock = RoundingFunctions.RoundQty((productItem.getLoadStock() - productItem.getSalesStock() + productItem.getFreshStock()));//origin stock
		float totalStock =0;
		
		for (int i = 0; i < handler.getItems().size(); i++) {
			if(StringUtils.equalsIgnoreCase(productItem.getStiid(), handler.getItems().get(i).getStiid()) && handler.getItems().get(i).getProductStatus() != XVanProductItem.EXISTING_ITEM){
				totalQty= RoundingFunctions.RoundQty(totalQty + handler.getItems().get(i).getQuantity());
				totalStock= RoundingFunctions.RoundQty(totalStock  -  handler.getItems().get(i).getQuantity());
				if(handler.getItems().get(i).getProductStatus() == XVanProductItem.EDITTED_ITEM){
					totalQty= RoundingFunctions.RoundQty(totalQty - handler.getItems().get(i).getInitialQtya());
					totalStock= RoundingFunctions.RoundQty(totalStock + handler.getItems().get(i).getInitialQtya());
				}
			}	
		}
		
		
		//getDeletedItems
		if(handler.getDeletedItems()!=null){
			// Deleted lines of the same product give their initial quantity back to stock; for
			// example a deleted line of 1 raises 7 to 8.
			for (int i = 0; i < handler.getDeletedItems().size(); i++) {
				if(StringUtils.equalsIgnoreCase(productItem.getStiid(), handler.getDeletedItems().get(i).getStiid())){
					stock= RoundingFunctions.RoundQty(stock + handler.getDeletedItems().get(i).getInitialQtya());
					totalStock= RoundingFunctions.RoundQty(totalStock + handler.getDeletedItems().get(i).getInitialQtya());
				}
			}
		}
			
		// The flag is set only when demand exceeds stock; for example demand 9 against stock 8
		// sets it, and the stored available value is totalStock, the net change from the counted
		// lines.
		if(totalQty > stock){
			productItem.setProductStockExceedance(true);
			productItem.setStockExceedanceAvailableStock(totalStock);
		}
		
		// For example stock 8 and demand 6 returns 2; a negative result shows how far the lines go
		// over the stock.
		return RoundingFunctions.RoundQty(stock - totalQty);
	}

	/**
	 * Loads the lines of another document by its id into the shared handler; the adapter and
	 * detailsXML must already exist, so this is called after setDetailsAdapter has run.
	 */
	public void initItemsForCopyOrder(String copyFromSdhid) {
		detailHandler.initItemsForCopyOrder((XVanDetailListViewAdapter) getListAdapter(), detailsXML, activityContext, progressDialog,copyFromSdhid);
	}

	/**
	 * Adds code entry when the activity's grid object has a fast-entry setting, and add-all (id 4)
	 * only when the configuration allows it and the document is a sale.
	 */
	@Override
	public void createMoreOptions(Menu menu) {
		super.createMoreOptions(menu);

		if(((XVanActivity)getActivity()).getXMLGridObject() != null){
			if (((XVanActivity)getActivity()).getXMLGridObject().getFastEntry() != null)
				menu.add(MENU_FAST_ENTRY, MENU_FAST_ENTRY, MENU_FAST_ENTRY, activityContext.getString(R.string.DetailsFragmentAddWithCode));
			}

		if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getAllowAddAll() == 1){
			if(((XVanApp)activityContext.getApplication()).getSDT().getUpdQty() == -1)
				menu.add(4, 4, 4, activityContext.getString(R.string.XvanAddAll));
		}
	}
	
	/**
	 * Builds the "more" dialog from the same rules as createMoreOptions; the first entry is the
	 * A/B switch, labelled "B" when the current selection is true and "A" when it is false.
	 */
	private void createMoreButtonOptions() {
		final String titleQtyAorB;
		if (getQtySelection()) {
			titleQtyAorB = String.format(activityContext.getString(R.string.DetailsFragmentSetQty), "B");
		} else {
			titleQtyAorB = String.format(activityContext.getString(R.string.DetailsFragmentSetQty), "A");
		}

		ArrayList<String> itemsList = new ArrayList<String>();
		itemsList.add(titleQtyAorB);
		itemsList.add(activityContext.getString(R.string.DetailsFragmentAddFromSetsMenu));

		if(((XVanActivity)getActivity()).getXMLGridObject() != null){
		if (((XVanActivity)getActivity()).getXMLGridObject().getFastEntry() != null)
			itemsList.add(activityContext.getString(R.string.DetailsFragmentAddWithCode));
	}

		if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getAllowAddAll() == 1){
			if(((XVanApp)activityContext.getApplication()).getSDT().getUpdQty() == -1)
				itemsList.add(activityContext.getString(R.string.XvanAddAll));
		}

		// Optional entries make positions shift from case to case, so the click handler below
		// matches the chosen label text rather than its index.
		final String[] itemsArray = itemsList.toArray(new String[itemsList.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(activityContext.getString(R.string.XVanDetailsMoreButtonAlertTitle));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (itemsArray[which].equalsIgnoreCase(titleQtyAorB)) {
					selectQty();
				} else if (itemsArray[which].equalsIgnoreCase(activityContext.getString(R.string.DetailsFragmentAddFromSetsMenu))) {
					// Sets are offered only when there is no document type or it allows sets, and
					// the connection is SUP or the local tblSets table has the QuantityLimit1
					// column, as checked through the field cache.
					DbHelper mDbHelper= new LocalDbManager(activityContext, ((XVanApp)activityContext.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(activityContext)).getDbHelper();
					DBFieldsLRUCache dbFieldsLRUCache = ((XVanApp)activityContext.getApplicationContext()).getDBFieldsLRUCache();
					if((((XVanApp)activityContext.getApplication()).getSDT() == null || ((XVanApp)activityContext.getApplication()).getSDT().hasAllowSet()) && 
							(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP ||
							SqlUtilities.FieldExists(activityContext, mDbHelper, "tblSets", "QuantityLimit1", "3", "0", "1206", "680", dbFieldsLRUCache)))
					{
						((XVanActivity)activityContext).showSalesOrderSetHeaderFragment();

					}
					else{
						showInformativeMessage(activityContext.getString(R.string.DetailsFragmentAddFromSetsNotSupported));
					}
				} else if(itemsArray[which].equalsIgnoreCase(activityContext.getString(R.string.DetailsFragmentAddWithCode))){
					//Allow add item using code
				openFastEntry();
				} else if(itemsArray[which].equalsIgnoreCase(activityContext.getString(R.string.XvanAddAll))){
					//Add all items from catalogue
				addAllProducts();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
