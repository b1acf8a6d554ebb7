package gr.mivilin.xvan.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomListFragment;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.adapters.WrhDocumentPrintingListAdapter;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.listxml.ListRow;
import gr.mivilin.xvan.listxml.ListViewXMLParsing;
import gr.mivilin.xvan.usageclasses.WrhDocumentPrintingItem;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists a salesman's warehouses in a spinner and the printable invoices of the chosen warehouse.
 * Loading runs as a chain: parse the list XML, then fetch the warehouses, then fetch the documents
 * whenever a warehouse is selected.
 */
public class XVanWrhInvoicesPrintingFragment extends CustomListFragment{
	
	//variables that assist in updating the listview
	private WrhDocumentPrintingListAdapter adapter;
	private ArrayList<WrhDocumentPrintingItem> wrhdocuments;
	
	//variables to hold the wrh info (ids)
	private ArrayList<Integer> wrhids;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		this.showView(R.layout.xvan_wrh_invoice_printing_fragment, inflater, container);
		
		/*create a new adapter object for the listview*/
		wrhdocuments = new ArrayList<WrhDocumentPrintingItem>();
		// Placeholder adapter with font size and padding 0. It keeps the spinner listener's
		// clear/notify working before any documents arrive.
		adapter = new WrhDocumentPrintingListAdapter(wrhdocuments, activityContext,0,0);
		
		return layoutView;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState){
		//Parse the xml for the listview
    	new ParseXMLAsyncTask().execute();
    }
	
	/**
	 * wrhid is passed as a string, and the parsed XML is handed to the database call unchanged.
	 */
	public void executeRetrieveWrhDocumentsAsyncTask(String wrhid,ListViewXMLParsing wrhxml){
		new retrieveWrhDocumentsAsyncTask(wrhxml).execute(wrhid);
	}
	
	/**
	 * When the user selects yes inside the AlertDialog
	 * 
	 * @param position - The position of the selected document for printing
	 * 
	 * */
	
	private void prepareAndStartPocketBizPrinting(int position){
		Intent xvanPocketBizPrinting = new Intent();
		// The format resolves the package to "gr.mivilin.pocketbizprinting".
		xvanPocketBizPrinting.setComponent(new ComponentName(
				"" + String.format("%1s.pocketbizprinting", 
				"gr.mivilin"),"gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
		// documentIDs, printoutIDs and Copies are parallel arrays, one entry per document. Here
		// they always hold exactly one entry.
		xvanPocketBizPrinting.putExtra("documentIDs", new String[] {String.valueOf(wrhdocuments.get(position).getXidid())});
		xvanPocketBizPrinting.putExtra("printoutIDs", new String[]{wrhdocuments.get(position).getPrintoutid()});
		xvanPocketBizPrinting.putExtra("slmid", ((XVanApp)activityContext.getApplication()).getSlm().getSlmid());
		xvanPocketBizPrinting.putExtra("Copies", new int[]{1});
		xvanPocketBizPrinting.putExtra("PrintingType","WrhInvoice");
		xvanPocketBizPrinting.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
		xvanPocketBizPrinting.putExtra("UpdateDatabase",true);
		// The request code is passed to the activity's startActivityForResult, so the result is
		// delivered to the activity rather than to this fragment.
		activityContext.startActivityForResult(xvanPocketBizPrinting,XVanMenuActionActivity.WRH_DOCUMENT_PRINTING_REQUEST_CODE);
	}
	
	/**
	 * This method handles all events triggered by an item of the ListView
	 * 
	 * @param parent (as {@link ListView})
	 * @param view (as {@link View})
	 * @param position (as int)
	 * @param id (as long)
	 * 
	 * @return Nothing
	 * */
	
	@Override
	public void onListItemClick(ListView parent, View view, final int position, long id) {
		//show an alert dialog to the user
		AlertDialog.Builder adb = new AlertDialog.Builder(activityContext);
		adb.setTitle(R.string.app_name);
		adb.setMessage(R.string.XVanWrhPrintingDialogMessage);
		// position is captured as final so the confirm button prints the document that was tapped,
		// not a later selection.
		adb.setPositiveButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//prepare the pocketbizprinting call
				prepareAndStartPocketBizPrinting(position);
				dialog.dismiss();
			}
		}); 
		adb.setNegativeButton(activityContext.getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.create().show();
	}
	
	/**
	 * Parses the list layout XML off the UI thread. It must finish and be stored in the activity
	 * before any documents are built, because getWrhDocumentsArrayList reads the rows from there.
	 */
	private class ParseXMLAsyncTask extends AsyncTask<Void, Void, Void>{
    	
    	private ListViewXMLParsing exvanWrhDocumentsListXml;
    	private boolean errorInXml;
    	private String errorMessage;
    	
    	@Override
    	protected void onPreExecute(){
    		errorInXml = false;
    		errorMessage = "";
    		//show a progress dialog informing the user that the XML is beeing parsed.
    		progressDialog = ProgressDialog.show(activityContext, 
    				getString(R.string.XVanProgressDialogTitle), 
    				getString(R.string.XVanCatalogueProgressDialogParsingXml));
    	}

    	@Override
    	protected Void doInBackground(Void... params) {
    		//get the configuration object to retrieve xml file that constructs the listview
    		ConfigObjectXvan co = ((XVanApp)activityContext.getApplication()).getConfigurationObject();
    		exvanWrhDocumentsListXml = new ListViewXMLParsing(activityContext, co.getExvanWrhDocumentListXML());
    		if(exvanWrhDocumentsListXml.isErrorOccured()){
    			errorInXml = true;
    			errorMessage = exvanWrhDocumentsListXml.getErrorMessage();
    		}
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void params){
    		// The parsing dialog is dismissed before any message is shown and before the next task
    		// opens its own progress dialog.
    		dismissActivitysProgressDialog();
    		if(errorInXml){
    			showInformativeMessage(errorMessage);
    		}else{
    			//set the parsed xml object inside the activity
    			((XVanMenuActionActivity)activityContext).setExvanWrhDocumentsListXml(exvanWrhDocumentsListXml);
    			//execute the second asynctask, to get the warehouses of the salesman
    			new getWrhNameBySLMIDAsyncTask().execute();
    		}
    	}
    }
	
	/**
	 * Turns each JSON document into a list item. XML row 0 becomes the title and the other rows
	 * are joined below it. For rows A, B, C it gives the title "<font color='#FFFF00'> a </font>"
	 * and the rest "<font color='#FFFFFF'> b </font><br /><font color='#FFFFFF'> c </font>", with
	 * no break after the last row. The XML must define at least one row. A null or missing
	 * datamember in any document aborts the whole list.
	 */
	private ArrayList<WrhDocumentPrintingItem> getWrhDocumentsArrayList(JSONArray jsonarray) throws Exception{
		ArrayList<WrhDocumentPrintingItem> wrhs = new ArrayList<WrhDocumentPrintingItem>();
		JSONObject jsonobject;
		ArrayList<ListRow> rows = ((XVanMenuActionActivity)activityContext).getExvanWrhDocumentsListXml().getRows(); 
		WrhDocumentPrintingItem item;
		String row = "";
		String color;
		String rowdata = "";
		String dataMember = "";
		StringBuilder sb;
		// size is the number of XML rows, and x is the number of documents.
		for(int i=0,size=rows.size(),x=jsonarray.length();i<x;i++){
			item = new WrhDocumentPrintingItem();
			//get the current wrh document as a JSONObject
			jsonobject = jsonarray.getJSONObject(i);
			//set the xidid as the item's id
			item.setXidid(jsonobject.optString("xidid"));
			item.setPrintoutid(jsonobject.optString("printoutid"));
			row = rows.get(0).getDatamember();
			if(jsonobject.isNull(row)){
				throw new Exception(String.format(getString(R.string.ExvanWrhDocumentsListNoValidDatamemberForRow), row));
			}else{
				row = jsonobject.getString(row);
				//retrieve appropriate color
				color = (rows.get(0).getColor() != null && !rows.get(0).getColor().trim().equalsIgnoreCase("")) ? "color='"+rows.get(0).getColor()+"'" : "color='"+"#FFFF00"+"'";
				//set data to the first row
				row = "<font "+color+"> "+row+" </font>";
				item.setTitleRow(row);
			}
			//create a string builder for the rest of the rows
			sb = new StringBuilder();
			for(int s=1;s<size;s++){
				//get the current row
				row = rows.get(s).getDatamember();
				//get its datamember
				dataMember = rows.get(s).getDatamember();
				if(jsonobject.isNull(dataMember)){
					throw new Exception(String.format(getString(R.string.ExvanWrhDocumentsListNoValidDatamemberForRow), row));
				}else{
					//get the row's data as a string
					rowdata = jsonobject.getString(dataMember);
					//retrieve appropriate color
					color = (rows.get(s).getColor() != null && !rows.get(s).getColor().trim().equalsIgnoreCase("")) ? "color='"+rows.get(s).getColor()+"'" : "color='"+"#FFFFFF"+"'";
					//set the data to the item's row
					sb.append("<font ").append(color).append("> ").append(rowdata).append(" </font>");
					/*check if this is NOT the last row:
					 * true = insert a <br/> tag
					 * false = do not insert a <br/> tag
					 * */
					sb.append((s+1<size) ? "<br />" : "");
				}
			}
			item.setRestRows(sb.toString());
			wrhs.add(item);
		}
		return wrhs;
	}
	
	/**
     * This nested class is used to execute an {@link AsyncTask} in order to retrieve 
     * the printable documents of a warehouse from the user's Database Server.
     * 
     * @Param {@link String} - the wrhid of the selected warehouse
     * */
	
	class retrieveWrhDocumentsAsyncTask extends AsyncTask<String, Void, JSONArray> {
		
		private ListViewXMLParsing exvanWrhDocumentsListXml;
		
		public retrieveWrhDocumentsAsyncTask(ListViewXMLParsing wrhxml){
			this.exvanWrhDocumentsListXml = wrhxml;
		}
		
		
		@Override
		protected JSONArray doInBackground(String... param) {
			String wrhid = param[0];
			JSONArray result = DatabaseFunctions.getWrhDocumentsForPrinting(activityContext,wrhid,exvanWrhDocumentsListXml);
			return result;
		}

		@Override
		protected void onPostExecute(JSONArray jResult) {
			if(jResult == null){
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}else{
				try {	
					//store the whole jresult Json array to a JSONObject for further handling
					JSONObject jobject = jResult.getJSONObject(0);
					if(!jobject.getBoolean("success")){
						showFatalMessage(jobject.getString("description"));
					}else{
						//get the JSonArray that contains all the wrh documents
						jResult = jobject.getJSONArray("data");
						if(jResult == null){
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						}else{
							if(jResult.length() == 0){
								showInformativeMessage(activityContext.getString(R.string.XVanNoInvoicesRetrieved));
							}else{
								//empty the ArrayList if it already contains data.
								if(!wrhdocuments.isEmpty()){
									wrhdocuments.clear();
								}
								
								ListView lv = getListView();
								try {
									// If a document lacks a datamember, the exception is only
									// logged. wrhdocuments then stays as the list emptied above,
									// so no documents are shown.
									wrhdocuments = getWrhDocumentsArrayList(jResult);
								} catch (Exception e) {
									e.printStackTrace();
								}
								//set the font size
								exvanWrhDocumentsListXml = ((XVanMenuActionActivity)activityContext).getExvanWrhDocumentsListXml();
								//set the font size for the first row
								int rowOneFontSize = ((exvanWrhDocumentsListXml.getRows().get(0).getTextSize() != null && !exvanWrhDocumentsListXml.getRows().get(0).getTextSize().trim().equalsIgnoreCase("")) ? Integer.parseInt(exvanWrhDocumentsListXml.getRows().get(0).getTextSize()) : 18);
								//set the font size for the rest of the rows, if set, else use the first row's size
								int restRowsFontSize = (exvanWrhDocumentsListXml.getRows().size() > 1 && exvanWrhDocumentsListXml.getRows().get(1).getTextSize() != null && !exvanWrhDocumentsListXml.getRows().get(1).getTextSize().trim().equalsIgnoreCase("")) ? Integer.parseInt(exvanWrhDocumentsListXml.getRows().get(1).getTextSize()) : rowOneFontSize; 
								//get the padding for the rest of the rows
								int padding = 15;
								// Only the rest-rows size reaches the adapter, and the first-row
								// size serves only as its fallback, with 18 as the default, and
								// also serves a list of one row. Every text size has to parse as an
								// integer. A parse failure is not a JSONException, so the catch
								// below does not handle it.
								adapter = new WrhDocumentPrintingListAdapter(wrhdocuments, activityContext,restRowsFontSize,padding);
								// This replaces the empty placeholder adapter created in
								// onCreateView.
								lv.setAdapter(adapter);
								//attach the new ArrayList to the adapter
								adapter.setWrhDocuments(wrhdocuments);
								//notify the adapter that the items are set
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Loads the salesman's warehouses into the spinner. Spinner positions map one-to-one to
	 * wrhids.
	 */
	class getWrhNameBySLMIDAsyncTask extends AsyncTask<Void, Void, JSONArray>{
		
		@Override
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XvanGetWarehouseInfo));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			String slmid = ((XVanApp)activityContext.getApplication()).getSlm().getSlmid();
			JSONArray result = DatabaseFunctions.getWrhInfoBySlmid(activityContext,slmid); 
			return result;
		}
		
		protected void onPostExecute(JSONArray jResult){
			dismissActivitysProgressDialog();
			ArrayList<String> wrhnames = new ArrayList<String>();
			// wrhids is reset before the result is checked, so stale ids can never pair with new
			// spinner entries.
			wrhids = new ArrayList<Integer>();
			if(jResult == null){
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}else{
				try {	
					//store the whole jresult Json array to a JSONObject for further handling
					JSONObject jobject = jResult.getJSONObject(0);
					if(!jobject.getBoolean("success")){
						showFatalMessage(jobject.getString("description"));
					}else{
						//get the JSonArray that contains all the warehouses
						jResult = jobject.getJSONArray("data");
						if(jResult == null){
							showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
						}else{
							if(jResult.length() == 0){
								showInformativeMessage(activityContext.getString(R.string.XVanNoWrhInfo));
							}else{
								int wrhid;
								String wrhcode,wrhname;
								//iterate throught the resutlt
								for(int i=0,x=jResult.length();i<x;i++){
									//get the current object
									jobject = jResult.getJSONObject(i);
									 //get the wrhid
									wrhid = (jobject.isNull("wrhid") ? -1 : jobject.getInt("wrhid"));
									//get the wrh code
									wrhcode = (jobject.isNull("wrhcode") ? "" : jobject.getString("wrhcode"));
									//get the wrh name
									wrhname = (jobject.isNull("wrhname") ? "" : jobject.getString("wrhname"));
									//add wrh info
									wrhnames.add(wrhname+"-"+wrhcode);
									// Added at the same index as its name, so the spinner position
									// can look up the id. A missing wrhid is stored as -1 and
									// later sent as "-1".
									wrhids.add(wrhid);
								}
								ArrayAdapter<String> wrhAdapter = new ArrayAdapter<String>(activityContext,android.R.layout.simple_spinner_item, wrhnames);
								wrhAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								Spinner wrhSpinner = (Spinner) layoutView.findViewById(R.id.XVanWrhPrintingFragmentSpinner);
								wrhSpinner.setAdapter(wrhAdapter);
								// The listener is attached only after wrhids is filled, because it
								// indexes wrhids by the spinner position.
								wrhSpinner.setOnItemSelectedListener(spinnerSelectionListener);
							}
						}
					}
				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * On every selection, the old documents are cleared first so the previous warehouse's invoices
	 * never show while the new ones load.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int selectedItemPosition, long id) {
			//empty the arraylist that holds the retrieved wrh documents
			wrhdocuments.clear();
			//update the listview
			adapter.setWrhDocuments(wrhdocuments);
			adapter.notifyDataSetChanged();
			//set the warehouse id to the main activity
			((XVanMenuActionActivity)activityContext).setCurrentWrhid(wrhids.get(selectedItemPosition));
			//execute a new asyncTask that will retrieve the wrh documents associated with selected wrh
			executeRetrieveWrhDocumentsAsyncTask(String.valueOf(wrhids.get(selectedItemPosition)),((XVanMenuActionActivity)activityContext).getExvanWrhDocumentsListXml());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			//do nothing...
		}
	};
	
	
}
