/*
 * Shows a full-screen dialog that lists sets, filters them by a search box and opens the one
 * tapped. After the view is created, a posted runnable starts a background parse of the configured
 * sets XML. A second background task then queries the database using that parse result, and the
 * returned rows become SetObjects shown through a filterable list adapter. The tasks must run in
 * this order because the query reads setsXmlParsing, and the search box filters nothing until the
 * adapter exists.
 */
package gr.mivilin.xvan.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.model.SetObject;
import gr.mivilin.pocketbizorderclasses.superclasses.DialogFragmentCommunicatingWithDatabase;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.adapters.XVanSetsHeaderListViewAdapter;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.parsing.XVanSetsXMLParsing;

import java.util.ArrayList;

public class XVanSetsHeaderFragment extends DialogFragmentCommunicatingWithDatabase {

	/**
	 * Assigned by the parsing task and null until then; once set, onViewCreated does not start
	 * another parse.
	 */
	private XVanSetsXMLParsing setsXmlParsing ;
	/**
	 * Kept from onCreateView so populateList can hand it to the adapter after both tasks finish.
	 */
	private LayoutInflater inflater;
	/**
	 * Null until data has loaded; the text watcher and the click listener both read it.
	 */
	private XVanSetsHeaderListViewAdapter setsHeaderListViewAdapter ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// style 0 is the normal dialog style
		setStyle(0, R.style.PocketBizDarkTheme_NoActionBar_Fullscreen);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showView(R.layout.sets_header,inflater,container);
		this.inflater = inflater ;
		((EditText)layoutView.findViewById(R.id.SetsHeaderFragmentSearchEditText)).addTextChangedListener(searchEditTextWatcher);
		return layoutView ;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The null check and task start run later from the main-thread message queue, not inside
		// onViewCreated itself.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				if(setsXmlParsing==null){
					new ParseXMLAsyncTask().execute();
				}
			}
		});
	}

	/**
	 * Each row becomes a SetObject with descr, setid and uniid read through optString, so a
	 * missing key does not throw; a two-row array yields a two-item list for a fresh adapter.
	 */
	public void parsetblSetsResponce(JSONArray value) throws Exception {
		ArrayList<SetObject> setsList = new ArrayList<SetObject>();
		for(int i = 0 ; i < value.length() ; i++){
			JSONObject jsonObject = value.getJSONObject(i);
			SetObject object = new SetObject();
			object.setDescr(jsonObject.optString("descr"));
			object.setSetid(jsonObject.optString("setid"));
			object.setUniid(jsonObject.optString("uniid"));
			setsList.add(object);
		}
		populateList(setsList);
	}
	
	TextWatcher searchEditTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
			try{
				// Typing before the data arrives does nothing, since no adapter exists yet.
				if(setsHeaderListViewAdapter==null){return;}
				setsHeaderListViewAdapter.getFilter().filter(s);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * A new adapter is built on each call, replacing any earlier one on the list view.
	 */
	private void populateList(ArrayList<SetObject> setsList) {
		setsHeaderListViewAdapter = new XVanSetsHeaderListViewAdapter(activityContext, setsList, inflater);
		ListView salesOrderSetListView = (ListView)layoutView.findViewById(R.id.setheaderlist);
		salesOrderSetListView.setAdapter(setsHeaderListViewAdapter);
		salesOrderSetListView.setOnItemClickListener(new setsHeaderListViewOnItemClickListener(setsList));
	}
	
	private class setsHeaderListViewOnItemClickListener implements ListView.OnItemClickListener{

		private ArrayList<SetObject> setsList;
		
		public setsHeaderListViewOnItemClickListener(
				ArrayList<SetObject> setsList) {
			super();
			this.setsList = setsList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list is re-read from the adapter at click time, so position is looked up in
			// whatever list the adapter holds then rather than in the list passed to the
			// constructor.
			setsList = setsHeaderListViewAdapter.getSetsList();
			((XVanActivity)activityContext).showSalesOrderSetDetailFragment(setsHeaderListViewAdapter.getSetsList().get(position));
		}
		
	};
	
	/**
	 * Parse errors are recorded in fields during doInBackground and shown from onPostExecute on
	 * the main thread.
	 */
	private class ParseXMLAsyncTask extends AsyncTask<Void, Void, Void>{

		private boolean errorInXml ;
		private String errorMessage ;
		
		@Override
		protected void onPreExecute() {
			errorInXml = false ;
			errorMessage = "" ;
			// progressDialog is an inherited field; dismissActivitysProgressDialog closes it in
			// onPostExecute.
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueProgressDialogParsingXml));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ConfigObjectXvan configObjectXvan = ((XVanApp)activityContext.getApplication()).getConfigurationObject();
			setsXmlParsing = new XVanSetsXMLParsing(activityContext, configObjectXvan.getXvanSetsXML());
			if(setsXmlParsing.hasErrorOccured()){
				errorInXml = true ;
				errorMessage = setsXmlParsing.getErrorMessage();
			}
			return null ;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissActivitysProgressDialog();
			if(errorInXml){
				showInformativeMessage(errorMessage);
				return ;
			}
			// Only a parse without errors moves on to the database query.
			new getSetDetailsAsyncTask().execute();
		}
	}
	
	private class getSetDetailsAsyncTask extends AsyncTask<Void, Void, JSONArray>{
		
		@Override
		protected void onPreExecute() {
			progressDialog  = ProgressDialog.show(activityContext, getString(R.string.app_name), getString(R.string.XVanSetsHeaderFragmentGettingSetDetails));
		}
		
		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray jsonArray = DatabaseFunctions.getSetDetailsFromTblSets(activityContext, setsXmlParsing);
			return jsonArray;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			try{
				dismissActivitysProgressDialog();
				if(result==null){showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase)); return ;}
				// The response's first element carries success, a description on failure and a
				// data array on success; a missing key or an empty result array throws here and
				// ends in the catch block's generic error.
				JSONObject jsonResultsObject = result.getJSONObject(0);
				boolean success = jsonResultsObject.getBoolean("success");
				if(!success){
					showFatalMessage(jsonResultsObject.getString("description"));
					return ;
				}
				
				JSONArray jsonData = jsonResultsObject.getJSONArray("data");
				// A null data array is treated the same as a failed retrieval.
				if(jsonData==null){
					showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
					return ;
				}
				
				// No rows is an informative message, not a fatal one, and leaves the list empty.
				if(jsonData.length()==0){
					showInformativeMessage(getString(R.string.XVanSetsHeaderFragmentNoSetsFound));
					return ;
				}
				
				parsetblSetsResponce(jsonData);
			}catch(Exception e){
				e.printStackTrace();
				showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
			}
		}
	}

}
