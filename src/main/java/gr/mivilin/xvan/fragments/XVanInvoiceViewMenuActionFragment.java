/*
 * Shows a warehouse's invoices in a grid and opens an action popup for a tapped invoice row.
 * Loading runs as a chain of AsyncTasks: the grid XML is parsed first, then the salesman's
 * warehouses fill a spinner, and each spinner selection fetches a load date (unless a preference
 * skips it) and then the invoices that fill the grid. Tapping a data cell locks selection and
 * highlights the row. It then adds headless helper fragments that look up the document chain and
 * the allowed actions, and openPopUp shows the choices, whose dismissal restores the row. A
 * print-all action separately fetches unprinted documents and passes them to setDocumentNumber.
 */
package gr.mivilin.xvan.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import gr.mivilin.checkNumbering.CheckDocumentAvailableActions;
import gr.mivilin.checkNumbering.GetChainOfDocuments;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.managers.SharedPreferencesManager;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragment;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.grid.FixedHeadersGridTableLayout;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.popupwindow.XVanViewInvoicesPopUpWindow;
import gr.mivilin.xvan.supConnectors.setDocumentNumber;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Relies on activityContext, layoutView and progressDialog inherited from CustomFragment, and
 * every network step follows the same success/description/data response shape.
 */
public class XVanInvoiceViewMenuActionFragment extends CustomFragment {
	/**
	 * Assigned on a background thread by the XML task; it is read only after that task's
	 * onPostExecute has started the warehouse lookup, which is what makes it safe to use in
	 * invoice queries and row creation.
	 */
	private XVanGridXMLParsing xmlParsing;
	/**
	 * Stays null until the first non-empty invoice result builds the grid, which is why every
	 * clearing branch checks it for null first.
	 */
	private FixedHeadersGridTableLayout grid;
	/**
	 * wrhArray holds the spinner labels and wrhids the matching ids at the same index, so a
	 * spinner position can be turned straight into a warehouse id.
	 */
	private ArrayList<String> wrhArray;
	private Spinner spinner;
	private ArrayAdapter<String> spinnerAdapter;
	private ArrayList<Integer> wrhids;
	private View mViewToAttachPopUp;
	/**
	 * Cell indexes of the currently highlighted row, written by the click listener and read by
	 * clearRowSelection to restore their backgrounds.
	 */
	private ArrayList<Integer> gridTextViewPositions;
	/**
	 * Row index of the highlighted row within grid.getRows(), whose index 0 is the header row.
	 */
	private int textViewRow;
	/**
	 * When true, the spinner is preset to the warehouse the host activity remembers instead of the
	 * first entry.
	 */
	private boolean refresh;
	
	private CheckDocumentAvailableActions mCheckDocumentAvailableActions;
	private GetChainOfDocuments mGetChainOfDocuments;
	
	/**
	 * These three values are copied from the host activity in onCreateView and then decide which
	 * XML, which invoice filter and which print filter are used.
	 */
	private boolean comesFromOtherApp = false;
	private String cusid = null;
	private Integer currentwrhid = null;
	
	private SharedPreferencesManager sharedPreferencesManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarItems(createActionBarItems());
		
		sharedPreferencesManager = ((BaseApp) getActivity().getApplicationContext()).getSharedPrefsManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The casts here require the fragment to be hosted by XVanMenuActionActivity; any other
		// host throws a ClassCastException.
		comesFromOtherApp = ((XVanMenuActionActivity) getActivity()).isComesFromOtherApp();
		cusid = ((XVanMenuActionActivity) getActivity()).getCusid();
		
		currentwrhid = ((XVanMenuActionActivity) getActivity()).getCurrentWrhid();
		
		// Defaults to false when the launching intent carries no "refresh" extra.
		refresh = getActivity().getIntent().getBooleanExtra("refresh", false);
		
		// showView inflates the layout and stores it in layoutView, which the grid and spinner
		// lookups later depend on.
		super.showView(R.layout.invoices_view_fragment, inflater, container);
		
		// Initialize the LRU database cache.
		((XVanApp) super.activityContext.getApplication()).initDBFieldsLRUCache();
		
		return super.layoutView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {	
		// Starts the loading chain; nothing else queries data until this parse finishes.
		new getXVanInvoiceViewMenuGridFromXML().execute();
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Starts a new warehouse lookup, which rebuilds the spinner and its listener from scratch.
	 */
	public void executeRetrieveWrhNameBySLMID(Integer wrhid) {
		new getWrhNameBySLMIDAsyncTask().execute();
	}

	/**
	 * Fetches the warehouses of the current salesman and turns them into spinner entries, which is
	 * the step that makes invoice loading possible.
	 */
	class getWrhNameBySLMIDAsyncTask extends AsyncTask<Void, Void, JSONArray> {		 
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XvanGetWarehouseInfo));
        }
         
        @Override
        protected JSONArray doInBackground(Void... params) {
        	JSONArray response;
        	String slmid;
        		
        	slmid = ((XVanApp) activityContext.getApplication()).getSlmid();
        	response = DatabaseFunctions.getWrhInfoBySlmid(activityContext, slmid);
        	
        	return response;
        }

		@Override
        protected void onPostExecute(JSONArray resultArray) {
            // The lists are reset before any check, so a failed lookup leaves them empty rather
            // than holding a previous result.
            dismissActivitysProgressDialog();
            wrhArray = new ArrayList<String>();
            wrhids = new ArrayList<Integer>();
            
            if (resultArray == null) {
            	showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            	return;
            }
            
            try {
                JSONObject resultObj = resultArray.getJSONObject(0);
                boolean success = resultObj.getBoolean("success");
                
                if (success == false) {
                	String errorDescription = resultObj.getString("description");
                	showFatalMessage(errorDescription);
                	return;
                }
                
                JSONArray wrhInfoArray = resultObj.getJSONArray("data");
                if (wrhInfoArray == null) {
                	showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                	return;
                }
                
                if (wrhInfoArray.length() == 0) {
                	showInformativeMessage(activityContext.getString(R.string.XVanNoWrhInfo));
                	return;
                }
                
                // Get the data we need from the JSON object.
                for (int i = 0; i < wrhInfoArray.length(); i++) {
	                JSONObject wrhObj = wrhInfoArray.getJSONObject(i);
	                // Missing fields fall back to -1 and empty strings, so an entry with name
	                // "Main" and code "01" becomes the label "Main-01", while one with no name or
	                // code becomes "-".
	                Integer wrhid = !wrhObj.isNull("wrhid") ? wrhObj.getInt("wrhid") : -1;
	                String wrhcode = !wrhObj.isNull("wrhcode") ? wrhObj.getString("wrhcode") : "";
	                String wrhname = !wrhObj.isNull("wrhname") ? wrhObj.getString("wrhname") : "";
	                
	                wrhArray.add(wrhname + "-" + wrhcode);
	                wrhids.add(wrhid);
                }

                // The spinner is only wired up once at least one warehouse exists; the early
                // returns above leave it without an adapter.
                spinnerAdapter = new ArrayAdapter <String>(activityContext, android.R.layout.simple_spinner_item, wrhArray);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner = (Spinner) layoutView.findViewById(R.id.ViewInvoicesFragmentSpinner);
                spinner.setAdapter(spinnerAdapter);
                if (refresh){
                	// indexOf looks up the remembered warehouse id among the fetched ids to find
                	// its spinner position.
                	int index = wrhids.indexOf(currentwrhid);
                	spinner.setSelection(index);
                }
                // The listener is set last, so the initial or restored selection is what drives
                // the first load-date and invoice request through spinnerSelectionListener.
                spinner.setOnItemSelectedListener(spinnerSelectionListener);
            }
            catch (JSONException e) {
            	showFatalMessage(e.getMessage());
            }
        }   
    }
	
	/**
	 * Parses the grid layout XML off the UI thread and, on success, starts the warehouse lookup;
	 * this ordering guarantees xmlParsing exists before any invoice query.
	 */
	private class getXVanInvoiceViewMenuGridFromXML extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
        	String xmlPath;
        	
        	// Two separate configurations exist: one for the normal view and one used when the
        	// activity was opened from another app with a customer filter.
        	if (!comesFromOtherApp) {
        		xmlPath = ((XVanApp) activityContext.getApplication()).getConfigurationObject().getEXVanViewInvoicesXML();
        	}
        	else {
        		xmlPath = ((XVanApp) activityContext.getApplication()).getConfigurationObject().getEXVanViewInvoicesXMLByCusId();
        	}
        	
            xmlParsing = new XVanGridXMLParsing();
            xmlParsing.parseXml(activityContext, xmlPath);

            return null;
        }

		@Override
        protected void onPostExecute(Void result) {
			dismissActivitysProgressDialog();
			
			// Either failure stops the chain, so no warehouse or invoice request is ever made with
			// a missing or broken parser.
			if (xmlParsing == null) {
				showFatalMessage(activityContext.getString(R.string.XVanLoadingErrorInParsingXML));
            	return;
			}
			else if (xmlParsing.hasErrorOccured()) {
				showFatalMessage(xmlParsing.getErrorMessage());
            	return;			
			}
			else {
				new getWrhNameBySLMIDAsyncTask().execute();
			}
        }
    }
	
	/**
	 * Expects params[0] as the load date (converted with String.valueOf, so an empty string is
	 * passed through unchanged) and params[1] as the warehouse id Integer.
	 */
	private class getXvanInvoices extends AsyncTask<Object, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanDocumentsRetrieval));
        }
         
        @Override
        protected JSONArray doInBackground(Object... params) {
        	JSONArray response;
        	Integer wrhid;
        	
        	String maxLoadDate = String.valueOf(params[0]);
        	wrhid = (Integer)params[1];
        	// Logs the customer filter, writing "NULL" when it is null or blank.
        	Log.d("CUSID", StringUtils.isNotBlank(cusid)?cusid:"NULL");
        	// The parser is passed along with the filters, so the query depends on the parsed XML
        	// configuration as well.
        	response = DatabaseFunctions.getXVanInvoices(activityContext, maxLoadDate, xmlParsing, comesFromOtherApp, cusid, wrhid);            
        	return response;
        }

		@Override
        protected void onPostExecute(JSONArray resultArray) {            
            dismissActivitysProgressDialog();
            if (resultArray == null) {
            	showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            	return;
            }
            
            try {
                JSONObject resultObj = resultArray.getJSONObject(0);
                boolean success = resultObj.getBoolean("success");

                if (success == false) {
                	String errorDescription = resultObj.getString("description");
                	showFatalMessage(errorDescription);
                	return;
                }
                
                JSONArray invoicesArray = resultObj.getJSONArray("data");
                if (invoicesArray == null) {
                	showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                	return;
                }
                
                // Check that some invoices have been retrieved.
                if (invoicesArray.length() == 0) {
                	// Clear the grid.
                	if (grid != null) {
                		if (grid.getRows() != null) {
                			grid.getRows().clear();
                		}
                		
                		grid.removeAllViews();
                	}
                	
                	return;
                }
                
                // Parse the retrieved invoices, create the grid and show it to the user. 
                parseAndCreateGrid(invoicesArray);
            }
            catch (Exception e) {
            	showFatalMessage(e.getMessage());
            }
        }   
    }
	
	/**
	 * Builds GridRow objects from the JSON through the parser, then reconfigures the layout's
	 * existing grid view and rebuilds it.
	 */
	private void parseAndCreateGrid(JSONArray invoicesArray) throws Exception {
		ArrayList<GridRow> gridRows = xmlParsing.createGridRows(activityContext, invoicesArray, XVanGridXMLParsing.VIEW_INVOICES_CODE);	
		
		grid = (FixedHeadersGridTableLayout) layoutView.findViewById(R.id.XvanInvoiceViewFragmentGrid);
		
		// Old cells are removed before the new rows are set, so rebuilding for another warehouse
		// does not append to the previous grid.
		grid.removeAllViews();
		
		// Only the SUP connection type marks the grid as containing HTML in its cell text.
		if (DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
			grid.setHasHtml(true);
        }
		
		grid.setRows(gridRows);
		grid.setAlignments(xmlParsing.getAlignments());
		grid.setRowHeight(xmlParsing.getRowHeight());
		grid.setRowsTextSize(xmlParsing.getRowTextSize());
		grid.setRowsHeaderHeight(xmlParsing.getHeaderHeight());
		grid.setRowsHeaderTextSize(xmlParsing.getHeaderTextSize());
		// createGrid comes after all setters because it builds the cells using the rows,
		// alignments and sizes set above.
		grid.createGrid();
		
		// Listeners are attached after createGrid so getTextViews returns the cells of the grid
		// just built.
		manageGridClicks();
	}
	
	private void manageGridClicks() 
	{
		ArrayList<TextView> tempGridTextViews = grid.getTextViews();
		
		// Skip the header cells and attach a listener to every data cell.
		for (int i = ((GridRow)grid.getRows().get(0)).getColumnCount(); i < tempGridTextViews.size(); i++) {
			tempGridTextViews.get(i).setOnClickListener(new gridClickListener(tempGridTextViews.get(i), i));
		}
	}
	
	/**
	 * Guards against a second tap while the chain and actions for one row are still loading; it is
	 * cleared in openPopUp and clearRowSelection.
	 */
	private boolean isRowSelected = false;
	/**
	 * Remembers the flat cell index it was created for, and on a click highlights that cell's
	 * whole row and starts the document chain lookup.
	 */
	private class gridClickListener implements View.OnClickListener
	{
		private ArrayList<TextView> gridTextViews;
		private int textViewPosition;

		public gridClickListener(TextView txt, int position) {
			gridTextViews = grid.getTextViews();
			this.textViewPosition = position;
		}
		@Override
		public void onClick(View v) {	
			if (isRowSelected) {
				return;
			}
			isRowSelected = true;
			
			// With 5 columns, a tap on cell 13 gives row 13 / 5 = 2, whose cells run from 10 to
			// 14; all five are painted red and recorded for later restoring.
			textViewRow = textViewPosition / ((GridRow)grid.getRows().get(0)).getColumnCount();
			int firstIndexOfRow = textViewRow * ((GridRow)grid.getRows().get(0)).getColumnCount();
			
			gridTextViewPositions = new ArrayList<Integer>();
			
			// Row index here matches the rows list because that list starts with the header row,
			// just as the cell list starts with header cells.
			ViewInvoicesGridRowObj rowobj = (ViewInvoicesGridRowObj) ((GridRow)grid.getRows().get(textViewRow)).getObject(); 
			for (int i = firstIndexOfRow; i < ((GridRow)grid.getRows().get(textViewRow)).getColumnCount() + firstIndexOfRow; i++) {
				gridTextViews.get(i).setBackgroundResource(R.drawable.textview_shape_selected_red);
				gridTextViewPositions.add(i);
			}
			
			// The tapped cell becomes the anchor for the popup shown later by openPopUp.
			mViewToAttachPopUp = v;
			getDocumentsInChain(rowobj.getInvmasterid());
		}
	}
	
	private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes wrhids because the adapter was built from the matching wrhArray; the
			// chosen id is also stored in the activity for later refreshes.
			executeRetrieveLoadDate(wrhids.get(pos));
			
			((XVanMenuActionActivity) activityContext).setCurrentWrhid(wrhids.get(pos));
		}
		public void onNothingSelected(AdapterView<?> parent) {
			;
		}
	};
	
	/**
	 * Fetches the latest load date for the salesman, warehouse and customer, and only then
	 * requests invoices with that date.
	 */
	private class RetrieveLoadDate extends AsyncTask<Object, Void, JSONArray> {
		/**
		 * The wrhid that is in use for retrieving the load date of the selected branch 
		 */
		Integer wrhid = -1;
		
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanLoadDateRetrievalProgressDialogMessage));
        }

        @Override
        protected JSONArray doInBackground(Object... params) {
            JSONArray loadResultObjs;
            
            // Keeps the id on the task so onPostExecute can forward it to the invoice task.
            wrhid = (Integer) params[0];            
            loadResultObjs = DatabaseFunctions.getLoadDate(activityContext, ((XVanApp) activityContext.getApplication()).getSlmid(), wrhid, cusid);
            
            return loadResultObjs;
        }

		@Override
        protected void onPostExecute(JSONArray resultArray) {
            dismissActivitysProgressDialog();
            
            if (resultArray == null) {
            	showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            	return;
            }
            
            try {
                JSONObject resultObj = resultArray.getJSONObject(0);
                boolean success = resultObj.getBoolean("success");
                
                if (success == false) {
                	String errorDescription = resultObj.getString("description");
                	showFatalMessage(errorDescription);
                	return;
                }
                
                JSONArray loadDateArray = resultObj.getJSONArray("data");
                if (loadDateArray == null) {
                	showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                	return;
                }
                
                // No load date clears the grid as well, so a warehouse without loading never shows
                // another warehouse's invoices.
                if (loadDateArray.length() == 0) {
                	showInformativeMessage(activityContext.getString(R.string.XVanNoLoadDate));
                	
                	// Clear the grid.
                	if (grid != null) {
                		if (grid.getRows() != null) {
                			grid.getRows().clear();
                		}
                		
                		grid.removeAllViews();
                	}
                	
                	return;
                }
                
                // A row whose maxLoadDate is null is treated the same as an empty result:
                // informative message and cleared grid.
                if (!loadDateArray.getJSONObject(0).isNull("maxLoadDate")) {
	                // Execute the asynchronous task which will retrieve the invoices.
	                new getXvanInvoices().execute(loadDateArray.getJSONObject(0).getString("maxLoadDate"), wrhid);
                }
                else {
                	showInformativeMessage(activityContext.getString(R.string.XVanNoLoadDate));
                	
                	// Clear the grid.
                	if (grid != null) {
                		if (grid.getRows() != null) {
                			grid.getRows().clear();
                		}
                		
                		grid.removeAllViews();
                	}
                }
            }
            catch (JSONException e) {
            	showFatalMessage(e.getMessage());
            }
        }   
    }
	
	/**
	 * When the preference allows ignoring loading, the load-date step is skipped and invoices are
	 * requested with an empty date string.
	 */
	public void executeRetrieveLoadDate(Integer wrhid) {
		if( sharedPreferencesManager.getAllowReturnIgnoreLoading()){
			new getXvanInvoices().execute("", wrhid);
		}else{
			new RetrieveLoadDate().execute(wrhid);
		}
	}
	
	
    /**
     * Builds one always-visible action bar item that starts the same mass printing as the menu's
     * print-all entry.
     */
    private ActionBarItems[] createActionBarItems() {
    	ActionBarItems[] actionBarItemsArray = new ActionBarItems[1];
    	ActionBarItems actionBarItem1 = new ActionBarItems();
    	
    	actionBarItem1.setFlags(ActionBarItems.ALWAYS);
    	actionBarItem1.setTitle(getString(R.string.XVanPrintAll));
    	actionBarItem1.setIcon(getResources().getDrawable(R.drawable.print_xvan));
    	
    	actionBarItem1.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View view) 
			{
				new getUnprintedDocs().execute();
			}
		});
    	
    	actionBarItemsArray[0] = actionBarItem1;
    	
    	return actionBarItemsArray;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.view_invoices_menu, menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		// Starts the same mass printing as the action bar item; the event is still passed to the
		// superclass.
		if (itemId == R.id.btnPrintAll) {
			new getUnprintedDocs().execute();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fetches the documents eligible for mass printing and fills three arrays that stay aligned by
	 * index: document id, printout id and copies.
	 */
	private class getUnprintedDocs extends AsyncTask<Void, Void, JSONArray> {
		private int[] copies;
		private String[] documentIDs;
		private String[] printoutIDs;
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.app_name), getString(R.string.XVanRetrieveDocsForMassPrinting));
        }
         
        @Override
        protected JSONArray doInBackground(Void... params) {
        	JSONArray response;
        	
        	// Only when opened from another app is the list limited to the current customer;
        	// otherwise an empty filter is passed.
        	if (!comesFromOtherApp ) {
    			response = DatabaseFunctions.getDocumentsForMassPrinting(activityContext, "");
    		}
    		else {
    			response = DatabaseFunctions.getDocumentsForMassPrinting(activityContext, cusid);
    		}
        	
        	return response;
        }

		@Override
        protected void onPostExecute(JSONArray resultsArray) {
            super.onPostExecute(resultsArray);
            dismissActivitysProgressDialog();
            
            // Unlike the loading tasks, every failure here is shown as an informative message
            // rather than a fatal one.
            if (resultsArray == null) {
            	showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            	return;
            }
            
            try {
                JSONObject resultObj = resultsArray.getJSONObject(0);
                boolean success = resultObj.getBoolean("success");
                
                if (success == false) {
                	String errorDescription = resultObj.getString("description");
                	showInformativeMessage(errorDescription);
                	return;
                }
                
                JSONArray docsToPrintArray = resultObj.getJSONArray("data");
                if (docsToPrintArray == null) {
                	showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                	return;
                }
                
                if (docsToPrintArray.length() == 0) {
                	showInformativeMessage(activityContext.getString(R.string.XVanNoDocsToPrint));
                	return;
                }
                
                parseRetrievedDocuments(docsToPrintArray);
                // Set the document number for the retrieved documents.
        		setDocumentNumber setDocNum = new setDocumentNumber(activityContext, documentIDs, printoutIDs, copies, true, 
        				false, true);
                
                setDocNum.execute();
            }
            catch (Exception e) {
            	showInformativeMessage(e.getMessage());
            }
        }   
        
        /**
         * Any missing invmasterid, printoutid or copies value aborts the whole batch with a
         * wrapped exception, which onPostExecute shows as a message.
         */
        private void parseRetrievedDocuments(JSONArray docsToPrintArray) throws Exception {
        	documentIDs = new String[docsToPrintArray.length()];
        	printoutIDs = new String[docsToPrintArray.length()];
        	copies = new int[docsToPrintArray.length()];
        	
        	try {
	        	JSONObject tempObj;
	        	for (int i = 0, arrayLength = docsToPrintArray.length(); i < arrayLength; i++) {
	        		tempObj = docsToPrintArray.getJSONObject(i);
	        		documentIDs[i] = tempObj.getString("invmasterid");
	        		printoutIDs[i] = tempObj.getString("printoutid");
	        		copies[i] = tempObj.getInt("copies");
	        	}
        	}
			catch (Exception e) {
				e.printStackTrace();
				throw new Exception ("For at least one document some of the important values (number of copies or printoutid) are missing",e);
			}
        }
    }
	
	/**
	 * Finds the chain helper fragment by tag and adds a new one only when none is attached;
	 * commitAllowingStateLoss lets the commit go through even after the activity's state was
	 * saved.
	 */
	private void getDocumentsInChain(String invmasterid) {
		FragmentManager fm = activityContext.getSupportFragmentManager();
		mGetChainOfDocuments = (GetChainOfDocuments) fm.findFragmentByTag("mGetChainOfDocuments");
		
		/**
		 * If the mGetChainOfDocuments is null, then this is the first time that XVanInvoiceViewMenuActionFragment 
		 * is created. Thus, a new object of mGetChainOfDocuments is created.
		 */
		if (mGetChainOfDocuments == null) {
			mGetChainOfDocuments = GetChainOfDocuments.newInstance(invmasterid);
			fm.beginTransaction().add(mGetChainOfDocuments, "mGetChainOfDocuments").commitAllowingStateLoss();
		}
	}
	
	private ArrayList<ViewInvoicesGridRowObj> chainOfDocuments;
	/**
	 * Stores the chain for the popup and continues to the available-actions lookup.
	 */
	public void setChainOfDocuments(ArrayList<ViewInvoicesGridRowObj> chainOfDocuments) {
		this.chainOfDocuments = chainOfDocuments;
		getAvailableActions();
	}
	
	/**
	 * Same tag lookup pattern as getDocumentsInChain, creating the actions helper with the stored
	 * chain only when none exists.
	 */
	private void getAvailableActions() {
		FragmentManager fm = activityContext.getSupportFragmentManager();
		mCheckDocumentAvailableActions = (CheckDocumentAvailableActions) fm.findFragmentByTag("mCheckDocumentAvailableActions");
		
		/**
		 * If the mCheckDocumentAvailableActions is null, then this is the first time that XVanInvoiceViewMenuActionFragment 
		 * is created. Thus, a new object of mCheckDocumentAvailableActions is created.
		 */
		if (mCheckDocumentAvailableActions == null) {
			mCheckDocumentAvailableActions = CheckDocumentAvailableActions.newInstance(chainOfDocuments);
			fm.beginTransaction().add(mCheckDocumentAvailableActions, "mCheckDocumentAvailableActions").commitAllowingStateLoss();
		}
	}
	
	/**
	 * Uses the first document of the chain as the popup's main document, so the chain must hold at
	 * least one entry.
	 */
	public void openPopUp(boolean isThereADocumentToReturn, boolean isThereReturnOfAReturn, boolean isThereASuperpen, boolean isThereADocumentToPrintCopy) {
    	XVanViewInvoicesPopUpWindow popUp = new XVanViewInvoicesPopUpWindow(mViewToAttachPopUp, chainOfDocuments.get(0), getActivity(),
    			isThereADocumentToReturn, isThereReturnOfAReturn, isThereASuperpen, isThereADocumentToPrintCopy, chainOfDocuments);
    	
    	popUp.showLikeQuickAction();
    	// Dismissing the popup restores the highlighted row and cancels any still-running helpers.
    	popUp.setOnDismissListener(new dismissPopUpWindowListener(gridTextViewPositions, textViewRow));
    	
    	// Selection is unlocked as soon as the popup opens, so another row can be tapped while it
    	// is shown.
    	isRowSelected = false;
	}
	
	private class dismissPopUpWindowListener implements PopupWindow.OnDismissListener 
	{
		private ArrayList<Integer> gridTextViewPositions;
		private int textViewRow;
		
		public dismissPopUpWindowListener(ArrayList<Integer> gridTextViewPositions, int textViewRow) {
			this.gridTextViewPositions = gridTextViewPositions;
			this.textViewRow = textViewRow;
		}
		
		@Override
		public void onDismiss() {
			clearRowSelection();
		}
	}
	
	/**
	 * Restores the alternating row backgrounds: odd rows get selector1 and even rows selector2,
	 * with the lighttheme variants when the configured theme is 1, so row 3 with theme 1 uses
	 * selector1_lighttheme.
	 */
	private void clearRowSelection()
	{
		for (int i = 0; i < gridTextViewPositions.size(); i++) {
			int theme = (((XVanApp)activityContext.getApplicationContext()).getConfigurationObject()).getTheme();
						
			if (textViewRow % 2 == 1) {
				if( theme == 1){
					((TextView) grid.getTextViews().get(gridTextViewPositions.get(i))).setBackgroundResource(R.drawable.grid_textview_selector1_lighttheme);	
				}else{
					((TextView) grid.getTextViews().get(gridTextViewPositions.get(i))).setBackgroundResource(R.drawable.grid_textview_selector1);
				}				
			}
			else {
				if( theme == 1){
					((TextView) grid.getTextViews().get(gridTextViewPositions.get(i))).setBackgroundResource(R.drawable.grid_textview_selector2_lighttheme);
				}else{
					((TextView) grid.getTextViews().get(gridTextViewPositions.get(i))).setBackgroundResource(R.drawable.grid_textview_selector2);
				}
			}
		}
		
		// Cancels helper work for this row so a late result does not open a popup after the
		// selection was cleared.
		if (mGetChainOfDocuments != null) {
			if (mGetChainOfDocuments.isRunning()) {
				mGetChainOfDocuments.cancel();
			}
		}
		
		if (mCheckDocumentAvailableActions != null) {
			if (mCheckDocumentAvailableActions.isRunning()) {
				mCheckDocumentAvailableActions.cancel();
			}
		}
		
		// Unlocks row selection so the next tap is handled.
		isRowSelected = false;
	}
}
