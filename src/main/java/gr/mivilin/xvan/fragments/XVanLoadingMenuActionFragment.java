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
import android.text.Html;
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

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.model.SLM;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragment;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.grid.FixedHeadersGridTableLayout;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.inventory.StockUtilities;
import gr.mivilin.xvan.inventory.TblVehicleStockRecordsHandler;
import gr.mivilin.xvan.inventory.WrhDocumentDBTuplesCreator;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;
import gr.mivilin.xvan.model.XDT;
import gr.mivilin.xvan.parsing.XVanHeaderXML;
import gr.mivilin.xvan.usageclasses.SDTsFromTblLoading;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;
import gr.mivilin.xvan.xvansave.EntityObjectContainer;
import gr.mivilin.xvan.xvansave.SaveWRHProcess;
import gr.mivilin.xvan.xvansave.TransactionObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class XVanLoadingMenuActionFragment extends CustomFragment {

	private static final int LOAD_CARGO = 1;
	private static final int RELOAD_CARGO = 2;
	
	private int selectedLoadCodePos;
	private ArrayList<SDTsFromTblLoading> loadCodes;
	private ArrayList<GridRow> gridRows;
	private XVanGridXMLParsing xmlParsing;
	private XVanHeaderXML summaryParsing;
	
	private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			selectedLoadCodePos = position;
			
			//Saves the current wrhid based on the selected position.
			XVanApp app = (XVanApp)activityContext.getApplication();
			// The wrhid is kept in the application for this session and in the app holder, saved
			// below, for the next one.
			app.setCurrentWRHID(loadCodes.get(position).getWrhid());
			
			//Put the current wrhid at the app holder, in order to be present in the next session.
			XVanAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			//Saves the current wrhid.
			appHolder.setCurrentwrhid(loadCodes.get(position).getWrhid());
			//Save the app holder.
			AppHolderUtilities.saveAppHolder(activityContext, appHolder);
			
			String loadCode = loadCodes.get(position).getLoadCode();
			new GetProductsByLoadCode().execute(new String[]{loadCode});
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};
	
	private boolean isFirstCheckOFSDTexistence = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadCodes = new ArrayList<SDTsFromTblLoading>();
		//Define the action bar items. The items are also defined in the corresponding xml file.
		ActionBarItems[] buttons = createActionBarItems();
		setActionBarItems(buttons);
	}
	
	private ActionBarItems[] createActionBarItems(){
		// The array length must match the number of items assigned below.
		ActionBarItems[] buttons = new ActionBarItems[1];
		
		//The button of submit sda.
		ActionBarItems btnIssueSDA = new ActionBarItems();
		btnIssueSDA.setFlags(ActionBarItems.ALWAYS);
		btnIssueSDA.setTitle(getString(R.string.XvanIssueSDA));
		btnIssueSDA.setIcon(getResources().getDrawable(R.drawable.clearance));
		btnIssueSDA.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 issueSDA();
			}
		});
		
		buttons[0] = btnIssueSDA;
		return buttons;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    // Inflate the menu
		inflater.inflate(R.menu.loading_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The options menu item and the action bar button both start the same issuing task.
		if (item.getItemId() == R.id.btnIssueSDA){
			issueSDA();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void issueSDA(){
		new issueWrhDocument().execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Sets the title and the main view of the fragment.
		showView(R.layout.loading_fragment, inflater, container);
		
		//Get the Load Button.
		Button btnLoad = (Button)layoutView.findViewById(R.id.LoadingFragmentLoadButton);
		btnLoad.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				builder.setTitle(getString(R.string.XVanProgressDialogTitle));
				builder.setMessage(activityContext.getString(R.string.XVanLoadingLoadAlertDialog))
				.setCancelable(true).setNeutralButton(activityContext.getString(R.string.OKAlertBtn),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						// Load with no load codes tells the user why nothing happens. Reload,
						// below, returns silently in the same case.
						if (loadCodes.size()==0){
							Toast.makeText(activityContext, R.string.XvanLoadingNoRows, Toast.LENGTH_LONG).show();
						}else{
							new CheckLoadReloadEnabled().execute(LOAD_CARGO);
						}
					}
				});
				builder.create().show();
			}
		});
		
		Button btnReLoad = (Button)layoutView.findViewById(R.id.LoadingFragmentReLoadButton);
		//If hide reload is set, the button is hidden. Otherwise visible.
		int hideReload = ((XVanApp)getActivity().getApplication()).getConfigurationObject().getHideReload();
		// Only the value 1 hides the button; any other value shows it.
		if(hideReload == 1){
			btnReLoad.setVisibility(View.GONE);
		}else{
			btnReLoad.setVisibility(View.VISIBLE);
			btnReLoad.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					builder.setTitle(getString(R.string.XVanProgressDialogTitle));
					builder.setMessage(activityContext.getString(R.string.XVanLoadingReLoadAlertDialog))
					.setCancelable(true).setNeutralButton(activityContext.getString(R.string.OKAlertBtn),
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							// With no load codes, selectedLoadCodePos would have nothing to index,
							// so the check is not started.
							if (loadCodes.size()==0) return;
							new CheckLoadReloadEnabled().execute(RELOAD_CARGO);
						}
					});
					builder.create().show();
				}
			});
		}
		
		//If the connection has been established by the SUP, the Re-Load button will be invisible by default.
		if(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP){
			btnReLoad.setVisibility(View.GONE);
		}
		
		return layoutView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle bundle){
		//Parses the xml for the first time.
		new GetLoadingGridXML().execute();
	}
	
	//Parses the response of the database that comes from the procedure that retrieves all the sd's of TblLoading.
	private void parseSDTResponce(JSONArray response) throws Exception{
		//The array which is used by the spinner.
		ArrayList<String> spinnerArray = new ArrayList<String>();
		
		String loadCode;
		String loadDescr;
		String wrhCode;
		Integer wrhid;
		String loadDate;
		
		int size = response.length();
		JSONObject row;
		
		//For every row that comes form the server.
		for (int i = 0;i<size;i++){
			//Get the JSONObject.
			row = response.getJSONObject(i);
			
			//Start getting all the necessary values.
			//If any of the following is missing, throw an exception.
			if (row.isNull("LoadCode")) throw new Exception(String.format(activityContext.getString(R.string.XVanLoadingActionNecessaryFieldDoesntExist), "LoadCode", "???"));
			// Each required field is checked before use. The error names the field and the load
			// code, or "???" when the load code itself is missing.
			loadCode = row.getString("LoadCode");
			
			if (row.isNull("LoadDescr")) throw new Exception(String.format(activityContext.getString(R.string.XVanLoadingActionNecessaryFieldDoesntExist), "LoadDescr", loadCode));
			loadDescr = row.getString("LoadDescr");
			
			if (row.isNull("wrhcode")) throw new Exception(String.format(activityContext.getString(R.string.XVanLoadingActionNecessaryFieldDoesntExist), "wrhcode", loadCode));
			wrhCode = row.getString("wrhcode");
			
			if (row.isNull("wrhid")) throw new Exception(String.format(activityContext.getString(R.string.XVanLoadingActionNecessaryFieldDoesntExist), "wrhid", loadCode));
			wrhid = row.getInt("wrhid");
			
			if (row.isNull("LoadDate")) throw new Exception(String.format(activityContext.getString(R.string.XVanLoadingActionNecessaryFieldDoesntExist), "LoadDate", loadCode));
			loadDate = row.getString("LoadDate");
			
			XVanDatabaseProperties databaseProperties = new XVanDatabaseProperties(activityContext);
			XVanSharedPreferencesManager sharedPreferencesManager = databaseProperties.getPreferencesManager();
			//The string is made of the loadcode, the wrhcode and the load date. The format in which the load date
			//arrives depends on the connection type.
			String fretDisplayString = loadCode + " - "+ wrhCode + ", " +
					new DateFormatter().formatDateToCustomFormat((
							(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP)?
								(new SimpleDateFormat("yyyy-MM-dd")):
								(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
						).parse(loadDate), 
					sharedPreferencesManager.getDateTimeFormat());
			
			spinnerArray.add(fretDisplayString);
			
			//This is the object which is used by any other method in the application.
			SDTsFromTblLoading tblLoadingRow = new SDTsFromTblLoading();
			tblLoadingRow.setLoadCode(loadCode);
			tblLoadingRow.setLoadDescr(loadDescr);
			tblLoadingRow.setWrhid(wrhid);
			
			// The order matches spinnerArray, so spinner position i maps to loadCodes.get(i). The
			// listener and the load tasks depend on this.
			loadCodes.add(tblLoadingRow);
		}
		
		//Create the spinner.
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayAdapter adapter = new ArrayAdapter(activityContext, android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Attach the spinner to the view.
		Spinner spinnerText = (Spinner)layoutView.findViewById(R.id.LoadingFragmentSpinner);
		spinnerText.setAdapter(adapter);
		// When a spinner gets an adapter, it reports its initial selection. So the first load code
		// is stored as the current wrhid and its products are fetched without any tap.
		spinnerText.setOnItemSelectedListener(spinnerSelectionListener);
	}
	
	private void parseAndCreateGrid(JSONArray response) throws Exception{
		//Create the grid rows.
		gridRows = xmlParsing.createGridRows(activityContext, response, XVanGridXMLParsing.LOADING_CODE);
		//Now the grid is created. First, find the grid in the view.
		FixedHeadersGridTableLayout grid = (FixedHeadersGridTableLayout)layoutView.findViewById(R.id.LoadingFragmentGrid);
		//Delete all the previous rows.
		grid.removeAllViews();
		//Attach the rows at the grid. Define first all the properties of the grid.
		grid.setRows(gridRows);
		grid.setAlignments(xmlParsing.getAlignments());
		grid.setRowHeight(xmlParsing.getRowHeight());
		grid.setRowsTextSize(xmlParsing.getRowTextSize());
		grid.setRowsHeaderHeight(xmlParsing.getHeaderHeight());
		grid.setRowsHeaderTextSize(xmlParsing.getHeaderTextSize());
		//Call the create grid function.
		grid.createGrid();
	}
	
	@SuppressWarnings("deprecation")
	private void refreshList(String message){
		//Find the grid in the view.
		FixedHeadersGridTableLayout grid = (FixedHeadersGridTableLayout)layoutView.findViewById(R.id.LoadingFragmentGrid);
		//Delete all the previous rows.
		grid.removeAllViews();
		//Delete all the previous rows from ArrayLists.
		gridRows.clear();
		// parseSDTResponce appends to loadCodes. Clearing it here keeps the list from holding the
		// old and new load codes twice after the reload below. It also keeps spinner positions
		// matching loadCodes indexes.
		loadCodes.clear();
		
		//Show a dialog to confirm the procedure is ready.
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext); 
		builder.setMessage(message)
		.setCancelable(false).setNeutralButton(activityContext.getString(R.string.OKAlertBtn),
		new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				//Get the existence of SDs every time.
				new GetSDTsForTblLoading().execute();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Parses the loading grid XML and then loads the pending loadings.
	 */
	private class GetLoadingGridXML extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute(){
			//Put a message "Parsing xml file" to the progress dialog.
			progressDialog = ProgressDialog.show(activityContext,
					getString(R.string.XVanProgressDialogTitle),
					getString(R.string.XVanLoadingParsingXML));
		}
		
		@Override
		protected Void doInBackground(Void... arg0){
			
			//Find the XML file name.
			String xmlFileName = ((XVanApp)activityContext.getApplication()).getConfigurationObject().getLoadingXML();
			
			//Do the XML parsing.
			xmlParsing = new XVanGridXMLParsing();
			xmlParsing.parseXml(activityContext, xmlFileName);
			summaryParsing = new XVanHeaderXML(activityContext, xmlFileName);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			//Dismiss the progress dialog.
			dismissActivitysProgressDialog();
			
			//The parser is null, stop the procedure.
			if (xmlParsing==null){
				showFatalMessage(activityContext.getString(R.string.XVanLoadingErrorInParsingXML));
				return;
			}
			
			//The parser contains an error, stop the procedure.
			if (xmlParsing.hasErrorOccured()){
				showFatalMessage(activityContext.getString(R.string.XVanLoadingErrorInParsingXML)+xmlParsing.getErrorMessage());
				return;
			}
			//Get the list of the Sales Documents.
			new GetSDTsForTblLoading().execute();
		}
	}
	
	private class GetSDTsForTblLoading extends AsyncTask<Void, Void, JSONArray>{
		@Override
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(activityContext,
					getString(R.string.XVanProgressDialogTitle),
					getString(R.string.XVanGetPendingLoadings));
		}
		
		@Override
		protected JSONArray doInBackground(Void... arg0){
			XVanApp app = (XVanApp)activityContext.getApplication();
			return DatabaseFunctions.getSDTsFromTblLoading(activityContext, app.getSlm().getSlmid(), app.getConfigurationObject().getLoadingsSorting());
		}
		
		@Override
		protected void onPostExecute(JSONArray response){
			dismissActivitysProgressDialog();
			
			//If the response is null, an exception has been thrown. Stop the procedure.
			if (response==null){
				showFatalMessage(activityContext.getString(R.string.XVanErrorPendingLoadings)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			
			try {
				// Each procedure result is an array whose first element carries "success", "data"
				// and, on failure, "description".
				JSONObject row = response.getJSONObject(0);
				
				//If the Stored Procedure was executed successfully.
				boolean result = row.getBoolean("success");
				if (result) {
					//Get the data.
					JSONArray rows = row.getJSONArray("data");
					if (rows==null) {
						showFatalMessage(activityContext.getString(R.string.XVanErrorPendingLoadings)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						return;
					}
					if (rows.length() == 0) {
						//If this was the first check, show a message, so that the user will be informed that no SDs exist 
						if (isFirstCheckOFSDTexistence) showGeneralMessage(activityContext.getString(R.string.XVanLoadingActionNoAvailableSDTs));
						
						//Make sure the spinner is now unclickable, since no SDTs exist.
						((Spinner)layoutView.findViewById(R.id.LoadingFragmentSpinner)).setClickable(false);
						
						return;
					}
					parseSDTResponce(rows);

					// Set only after a non-empty list has been parsed. Until then, every empty
					// result shows the no-SDTs message again.
					isFirstCheckOFSDTexistence = false;
				} else {
					showFatalMessage(activityContext.getString(R.string.XVanErrorPendingLoadings)+row.getString("description"));
				}
			} catch (Exception ex) {
				showFatalMessage(activityContext.getString(R.string.XVanErrorPendingLoadings)+ex.getMessage());
			}
		}
	}
	
	private class GetProductsByLoadCode extends AsyncTask<String, Void, JSONArray>{
		@Override
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(activityContext,
					getString(R.string.XVanProgressDialogTitle),
					getString(R.string.XVanLoadingGetProductsByLoadCode));
		}
		
		@Override
		protected JSONArray doInBackground(String... arg0){
			// xmlParsing is set at this point, because a load code can only be selected after
			// GetLoadingGridXML succeeded.
			return DatabaseFunctions.getProductsByLoadCode(activityContext, xmlParsing, arg0[0]);
		}
		
		@Override
		protected void onPostExecute(JSONArray response){
			FixedHeadersGridTableLayout grid = (FixedHeadersGridTableLayout)layoutView.findViewById(R.id.LoadingFragmentGrid);
			
			dismissActivitysProgressDialog();
			
			//If the response is null, an exception has been thrown. Stop the procedure.
			if (response==null){
				// Every failure path clears the grid and gridRows. Without this, the products of
				// the previously selected load code would stay on screen and could be loaded.
				showInformativeMessage(activityContext.getString(R.string.XVanErrorGetProductsByLoadCode)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				
				//Delete all the previous rows.
				if(grid != null) grid.removeAllViews();
				//Delete all the previous rows from ArrayLists.
				if(gridRows != null) gridRows.clear();
				return;
			}
			
			try{
				JSONObject row = response.getJSONObject(0);
				//If the Stored Procedure was executed successfully.
				boolean result = row.getBoolean("success");
				if (result){
					//Get the data.
					JSONArray rows = row.getJSONArray("data");
					if (rows==null){
						showInformativeMessage(activityContext.getString(R.string.XVanErrorGetProductsByLoadCode)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						//Delete all the previous rows.
						if(grid != null) grid.removeAllViews();
						//Delete all the previous rows from ArrayLists.
						if(gridRows != null) gridRows.clear();
						return;
					}
					if (rows.length()==0){
						showInformativeMessage(activityContext.getString(R.string.XVanErrorGetProductsByLoadCode)+activityContext.getString(R.string.XvanLoadingNoRows));
						//Delete all the previous rows.
						if(grid != null) grid.removeAllViews();
						//Delete all the previous rows from ArrayLists.
						if(gridRows != null) gridRows.clear();
						return;
					}
					
					parseAndCreateGrid(rows);
					// The grid is built before the summary. If updateSummary throws, the catch
					// below removes the rows that were just drawn.
					updateSummary(rows);
				}else{
					showInformativeMessage(activityContext.getString(R.string.XVanErrorGetProductsByLoadCode)+row.getString("description"));
					//Delete all the previous rows.
					if(grid != null) grid.removeAllViews();
					//Delete all the previous rows from ArrayLists.
					if(gridRows != null) gridRows.clear();
					return;
				}
			}catch(Exception ex){
				showInformativeMessage(activityContext.getString(R.string.XVanErrorGetProductsByLoadCode)+ex.getMessage());
				//Delete all the previous rows.
				if(grid != null) grid.removeAllViews();
				//Delete all the previous rows from ArrayLists.
				if(gridRows != null) gridRows.clear();
			}
		}
	}
	
	private class CheckLoadReloadEnabled extends AsyncTask<Integer, Void, JSONArray>{
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask guarantees the background
		 * step finishes before the post step runs, so the value is visible there.
		 */
		int loadReloadCode;
		@Override
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(activityContext,
					getString(R.string.XVanProgressDialogTitle),
					getString(R.string.XVanLoadingCheckLoadEnabled));
		}
		
		@Override
		protected JSONArray doInBackground(Integer... arg0){
			loadReloadCode = arg0[0];
			String slmid = ((XVanApp)activityContext.getApplication()).getSlmid();
			// selectedLoadCodePos is set only by the spinner listener and starts at 0. It must
			// point into loadCodes, which a refresh can clear while this task runs.
			return DatabaseFunctions.checkExVanLoadedByUnloadDate(activityContext, slmid, loadCodes.get(selectedLoadCodePos).getWrhid());
		}
		
		@Override
		protected void onPostExecute(JSONArray response){
			dismissActivitysProgressDialog();
			
			//If the response is null, an exception has been thrown. Stop the procedure.
			if (response==null){
				showInformativeMessage(activityContext.getString(R.string.XvanLoadErrorCheckLoadAction)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			
			try{
				JSONObject row = response.getJSONObject(0);
				//If the Stored Procedure was executed successfully.
				boolean result = row.getBoolean("success");
				if (result){
					//Get the data.
					JSONArray rows = row.getJSONArray("data");
					if (rows==null){
						showInformativeMessage(activityContext.getString(R.string.XvanLoadErrorCheckLoadAction)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						return;
					}
					
					// gridRows is null until the first product fetch succeeds, and cleared after
					// any failed fetch. Loading needs at least one product line on screen.
					if (gridRows==null || gridRows.size() == 0){
						showInformativeMessage(activityContext.getString(R.string.XvanLoadErrorCheckLoadAction)+activityContext.getString(R.string.XvanNoLoadingLines));
						return;
					}
					
					//Get the value that indicates whether the grid must be reset every time the user presses the load button or not.
					int resetQtyOnLoad = ((XVanApp)activityContext.getApplication()).getConfigurationObject().getResetQtyOnLoad();
					
					// The outcome depends on the check result, the requested mode and
					// resetQtyOnLoad. An empty result with a reload is refused. A non-empty result
					// with a load and resetQtyOnLoad 0 needs confirmation when reloads are
					// allowed, and is refused otherwise. Every other combination goes straight to
					// ExecuteLoading.
					boolean isReload = (loadReloadCode == RELOAD_CARGO)?true:false;
					
					if (rows.length() == 0 && isReload){
						showInformativeMessage(activityContext.getString(R.string.XVanLoadingCannotReloadCargo));
						return;
					}else if (rows.length() > 0 && !isReload && resetQtyOnLoad == 0){
						if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getAllowReload()){
							AlertDialog.Builder builder = new AlertDialog.Builder(activityContext); 
							builder.setTitle(getString(R.string.XVanProgressDialogTitle));
							builder.setMessage(activityContext.getString(R.string.XVanLoadingQuestionUnclosedDays))
							.setCancelable(false).setPositiveButton(activityContext.getString(R.string.XVanYes),
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id){
									// This branch is reached only when the mode is not a reload,
									// so the fourth argument is always false here. The last
									// argument is read again from the configuration, so it equals
									// resetQtyOnLoad, which this branch requires to be 0.
									new ExecuteLoading(activityContext, progressDialog, 
											loadCodes.get(selectedLoadCodePos).getLoadCode(), loadCodes.get(selectedLoadCodePos).getWrhid(),
											loadReloadCode == RELOAD_CARGO, ((XVanApp)activityContext.getApplication()).getConfigurationObject().getResetQtyOnLoad()).execute();
								}
							})
							.setNegativeButton(activityContext.getString(R.string.XVanNo), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									dialog.dismiss(); 
								}
							});
							builder.create().show();
						}else{
							showInformativeMessage(activityContext.getString(R.string.XVanLoadingUnclosedDays));
						}
						return;
					}
					
					new ExecuteLoading(activityContext, progressDialog, loadCodes.get(selectedLoadCodePos).getLoadCode(), loadCodes.get(selectedLoadCodePos).getWrhid(), 
							isReload, resetQtyOnLoad).execute();
					
				}else{
					showInformativeMessage(activityContext.getString(R.string.XvanLoadErrorCheckLoadAction)+row.getString("description"));
					return;
				}
			}catch(Exception ex){
				// Some exceptions carry no message, so their toString is shown instead.
				if (ex.getMessage()!=null){
					showInformativeMessage(activityContext.getString(R.string.XvanLoadErrorCheckLoadAction)+ex.getMessage());
				}else{
					showInformativeMessage(activityContext.getString(R.string.XvanLoadErrorCheckLoadAction)+ex.toString());
				}
			}
		}
	}
	
	private class ExecuteLoading extends SaveWRHProcess{
		/**
		 * A boolean that indicates whether the procedure which will be performed now is a re-load.
		 */
		boolean isReload;
		
		public ExecuteLoading(Activity activity, ProgressDialog dialog, String containerID, Integer wrhid, boolean isReload, int deleteData){
			// resetQtyOnLoad arrives here as deleteData and is passed through unchanged.
			super(activity, dialog, containerID, wrhid, false, isReload, deleteData);
			this.isReload = isReload;
		}
		
		@Override
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(activityContext,
					getString(R.string.XVanProgressDialogTitle),
					getString(R.string.XVanLoadingLoadCargo));
		}
		
		@Override
		protected void onPostExecute(JSONArray response){
			dismissActivitysProgressDialog();
			
			try {
				//If the response is null, an exception has been thrown.
				if (response == null){
					// When the base process has already flagged an error, its own message is kept
					// rather than replaced with the generic one.
					if (!hasError){
						message = activityContext.getString(R.string.XVanLoadError)+
																			activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
					}
					return;
				}
				
				JSONObject row = response.getJSONObject(0);
				boolean result = row.getBoolean("success");
				if (result) {
					
					if (isReload) message = activityContext.getString(R.string.XVanReloadingSaveOk);
					else message = activityContext.getString(R.string.XVanLoadingSaveOk);
					
					return;
				}
				
				message = activityContext.getString(R.string.XVanLoadError)+row.getString("description");
			}catch(Exception ex){
				message = activityContext.getString(R.string.XVanLoadError)+ex.getMessage();
			}finally{
				// This also runs after the early returns above, so the dialog always appears.
				// Confirming it clears the grid and loadCodes and fetches the pending loadings
				// again.
				refreshList(message);
			}
		}
	}

	/**
	 * Small class that executes in background 'save tasks'.
	 */	
	private class issueWrhDocument extends AsyncTask<Void, Void, JSONArray> {
		
		private Integer mMasterId;
		
		private EntityObjectContainer entityObjContainer = new EntityObjectContainer();
		
		private boolean hasError = false;
		private String errorMessage = "";
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(activityContext, 
					getString(R.string.XVanProgressDialogTitle), 
					getString(R.string.XvanIssueSDA));
		}
		
		@Override
		protected JSONArray doInBackground(Void... params) {
			
			DateFormatter dateFormatter = new DateFormatter();
			String currentDateTime = null;
			JSONArray result = null;
			
			try {
				currentDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
			} catch (Exception ex) {
				hasError = true;
				errorMessage = ex.getMessage();
				
				return result;
			}
			
			SLM slm;
			XDT xdt;
			
			//Prepare the master tuple
			try {
				//Retrieve needed data
				slm = ((XVanApp)activityContext.getApplication()).getSlm();
				xdt = ((XVanApp)activityContext.getApplication()).getAggregatedXDT();
				
				//Set the warehouse id's
				xdt.setWrhIDTo(((XVanApp)activityContext.getApplication()).getCurrentWRHID());
				xdt.setWrhIDFrom(((XVanApp)activityContext.getApplication()).getConfigurationObject().getWrhid());
				
				//Get Master table Id
				int[] ids = WrhDocumentDBTuplesCreator.getAvailableInvMasterId(1);
				// Only the first id is used. It also becomes the document id passed to printing.
				mMasterId = ids[0];
				
				prepareHeader(xdt, currentDateTime, mMasterId, slm);
			} catch (Exception ex) {
				hasError = true;
				errorMessage = ex.getMessage();
				
				return result;
			}
			
			//Prepare the details' tuples
			try {
				prepareDetails(xdt, mMasterId, slm);
			} catch (Exception ex) {
				hasError = true;
				errorMessage = ex.getMessage();
				
				return result;
			}
			
			try {
				result = executeOfflineSave();
			} catch (Exception ex) {
				hasError = true;
				errorMessage = ex.getMessage();
				
				return result;
			}
			
			return result;
		}
		
		private void prepareHeader(XDT xdt, String currentDateTime, Integer masterTableId, SLM slm) throws Exception {
			
			JSONObject response = StockUtilities.getSumQuantities(slm.getSlmid(), slm.getVehicleWRHID());
			
			// A non-numeric sum throws NumberFormatException. doInBackground catches it and turns
			// it into errorMessage.
			Float freshQtySum = Float.valueOf(response.getString("freshSum"));
			Float expiredQtySum = Float.valueOf(response.getString("expiredSum"));
			
			//Store object
			entityObjContainer.addEntityObject(WrhDocumentDBTuplesCreator.prepareWrhMaster(xdt, currentDateTime, masterTableId, 
					slm.getSlmid(), null, freshQtySum, expiredQtySum));
		}
		
		private void prepareDetails(XDT xdt, Integer masterid, SLM slm) throws Exception {
			
			TblVehicleStockRecordsHandler vehicleStockObject = null;
			
			vehicleStockObject = StockUtilities.GetRecordsVehicleStock(slm.getSlmid(), slm.getVehicleWRHID());
			
			// Lines are numbered from 1 in the order getStiids returns the items.
			int lineNumber = 1;
			
			for (String stiid : vehicleStockObject.getStiids()) {
				
				TblVehicleStockRecords tvsRecord = vehicleStockObject.getRecord(stiid);
				
				WrhDocumentDBTuplesCreator.WrhDetailEntityBuilder builder = new WrhDocumentDBTuplesCreator.WrhDetailEntityBuilder();
				//Set values to the builder
				builder.freshQtyA(tvsRecord.getFreshQty())
					   .expiredQtyA(tvsRecord.getExpiredQty())
					   .qtyA(tvsRecord.getLoadQty() - tvsRecord.getSalesQty() + tvsRecord.getFreshQty())
					   .lineNumber(lineNumber)
					   .loadingQtyA(tvsRecord.getLoadQty())
					   .masterid(masterid)
					   .stiid(tvsRecord.getStiid())
					   .wrhidFrom(xdt.getWrhIDFrom())
					   .wrhidTo(xdt.getWrhIDTo());
				
				//Store object
				entityObjContainer.addEntityObject(builder.build());
				
				lineNumber++;
			}
			
		}
		
		private JSONArray executeOfflineSave() throws Exception {
			boolean forSaveWRH = true;
			TransactionObject transactionObject = new TransactionObject(activityContext, progressDialog, forSaveWRH);
			
			JSONArray result = transactionObject.getTransaction(entityObjContainer.getEntityObjects()).executeTransaction();
			return result;
		}
		
		@Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            
            dismissActivitysProgressDialog();
            
			// A failure in any preparation step is reported before result is looked at.
			// errorMessage comes from getMessage and may be null.
			if (hasError) { 
				showInformativeMessage(errorMessage);
				return;
			}
            
            if (result == null) {
            	showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            	return;
            }
			
			try {
				JSONObject row = result.getJSONObject(0);
                boolean success = row.getBoolean("success");
                if (!success) {
                	showInformativeMessage(row.getString("description"));
                	return;
                }
				
                //After the successful completion of the issuing process check 
                //if printing is allowed and if so offer to print the lastly issued sda
                if (((XVanApp)getActivity().getApplication()).getAggregatedXDT().getAllowPrint() == 1) { 
                	showDialogForPrinting();
                } else {
                	showDialogForSuccessfulIssuing();
                }
				
			} catch (Exception ex) {
				showInformativeMessage(ex.getMessage());
				return;
			}
		}
		
		private void showDialogForSuccessfulIssuing() {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext); 
			builder.setTitle(getString(R.string.XVanProgressDialogTitle));
			builder.setMessage(getString(R.string.XVanInvoicesPrintingDialogMessage));
			builder.setCancelable(true).setNeutralButton(
					activityContext.getString(R.string.OKAlertBtn), 
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		private void showDialogForPrinting() {
			
			//Create a dialog that will prompt the user to print the next document
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext); 
			builder.setTitle(getString(R.string.XVanProgressDialogTitle));
			builder.setMessage(getString(R.string.XVanInvoicesPrintingDialogMessage));
			builder.setCancelable(true)
	    	.setNeutralButton(activityContext.getString(R.string.CancelAlertBtn),
	    		new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}
	    	)
	    	.setPositiveButton(activityContext.getString(R.string.OKAlertBtn),
	    		new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						
						//Call printing method
						printIssuedSda();
						
						dialog.dismiss();
					}
				}
	    	);
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		private void printIssuedSda() {
            try {
                String printoutid = Integer.toString(((XVanApp)getActivity().getApplication()).getAggregatedXDT().getPrintoutid());
                
                Intent intent = new Intent();

                //initialize the intent
                String mainPackage = "gr.mivilin";
                // "%1s" is a minimum width of 1, not a position. The result is
                // "gr.mivilin.pocketbizprinting".
                String printingPackage = String.format("%1s.pocketbizprinting",mainPackage);
                // The activity lives in another package. If it is not installed, startActivity
                // throws ActivityNotFoundException, which the catch turns into a toast.
                intent.setComponent(new ComponentName(printingPackage + "", mainPackage + ".pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));

                String[] documentIds = { Integer.toString(mMasterId)};
                String[] printoutIds = { printoutid };


                //use "documentIDs" and "printoutIDs" as extra values, pass an array of strings(document ids and printout ids)
                intent.putExtra("documentIDs", documentIds);
                intent.putExtra("printoutIDs", printoutIds);
                intent.putExtra("slmid", ((XVanApp)activityContext.getApplication()).getSlm().getSlmid());
                int copies = 1;
                // documentIDs, printoutIDs and Copies are parallel arrays: index i of each refers
                // to the same document.
                intent.putExtra("Copies", new int[]{ copies });
                intent.putExtra("PrintingType", "WrhInvoice");
                intent.putExtra("UpdateDatabase", true);

                intent.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                
                
                startActivity(intent);
                
            } catch(ActivityNotFoundException anfe) {
                
                Toast.makeText(activityContext, getString(R.string.XVanNoPrinting), Toast.LENGTH_LONG).show();
                anfe.printStackTrace();
            }
        }
		
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	//Small function. Updates the summary.
	private void updateSummary(JSONArray jArr) throws Exception	{
		//find the summary text view.
		TextView summary = (TextView)activityContext.findViewById(R.id.XVanGeneralSummary);
		View linearLayout = activityContext.findViewById(R.id.XVanGeneralSummaryLinearLayout);
		//Make the summary linear layout visible.
		linearLayout.setVisibility(View.VISIBLE);
		String finalFormatting = summaryParsing.getText();
		
		//If empty, don't bother to parse it.
		if (StringUtils.isNotBlank(finalFormatting)){
			//Extract all the fields from the xml. For example $fieldName$.
			Matcher matcher = Pattern.compile("\\$\\w+\\$").matcher(finalFormatting);
			//The fieldNames don't exist yet. Just create the array.
			ArrayList<String> fieldNames = new ArrayList<String>();
			//For all the fields found in the string. Save them to the fieldNames array.
			while(matcher.find()) fieldNames.add(matcher.group().replace("$", ""));
			
			//Call the calculateSumValues function to calculate the sum for all the fields.
			float[] sum = calculateSumValues(jArr, fieldNames);
			
			//Now update the finalFormatting string.
			int size = fieldNames.size();
			// sum[i] belongs to fieldNames.get(i). replace substitutes every occurrence, so a
			// field named twice is replaced on its first pass. Float.toString gives "12.5" for
			// 12.5 and "3.0" for 3.
			for (int i = 0;i<size;i++) finalFormatting = finalFormatting.replace("$"+fieldNames.get(i)+"$", Float.toString(sum[i]));
			
			// The summary text is treated as HTML, so markup in the XML text is rendered.
			summary.setText(Html.fromHtml(finalFormatting));
		}
	}
	
	//Small function. Calculates the sum of certain fields from the xml.
	@SuppressWarnings("rawtypes")
	private float[] calculateSumValues(JSONArray responseJArr, ArrayList fieldNames) throws Exception{
		//Create a new table of floats, for every field found.
		float[] floatArr = new float[fieldNames.size()];
		String value;
		
		//For every record in the jArr.
		for (int i = 0,n = responseJArr.length();i<n;i++){
			try{
				//Get the jObj, for every record in the jArr.
				JSONObject jObj = responseJArr.getJSONObject(i);
				//For every field in the array.
				for (int j = 0,m = fieldNames.size();j<m;j++){
					//Get the value and add it to the sum.
					value = jObj.optString((String)(fieldNames.get(j)));
					//If the field is blank, just continue. No data exist for the specific field. Else add the value to the sum.
					if (StringUtils.isNotBlank(value)) floatArr[j]+=Float.parseFloat(value);
				}
			}catch (JSONException e) {
				//If an exception occured at JSONObject class. Stop the whole procedure.
		        e.printStackTrace();
		        throw new Exception("Could not parse the JSONObject", e);
		    }catch (NumberFormatException e) {
		        e.printStackTrace();
		        throw new Exception("Could not parse a value as Float", e);
		    }
		}
		return floatArr;
	}
}
