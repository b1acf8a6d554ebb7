/*
 * Starts the menu screen by saving the intent's salesman id and start-day value on the XVanApp
 * object and in the persisted XVanAppHolder. It then runs a chain of background tasks: application
 * initialization when XVanApp asks for it, then configuration loading, then, if the configuration
 * allows issuing warehouse invoices, a fetch of warehouse documents. A separate task loads unit
 * types when the app has none cached. Every task stores its results both on XVanApp and in the
 * holder, and all of them share the inherited activitysProgressDialog, which each task dismisses
 * when it finishes.
 */
package gr.mivilin.xvan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import gr.mivilin.databasecommunication.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.extras.ErrorMessageFactoryOrder;
import gr.mivilin.pocketbizorderclasses.model.UNI;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.xvan.application.ApplicationInitialization;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.GetConfiguration;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.inventory.InventoryXDT;

import java.util.ArrayList;

public class XVanMenuActivity extends CustomFragmentActivity
{
	/**
	 * Static, so the name chosen by any instance stays visible to other readers in the process; it
	 * is only ever switched to the dark theme name here.
	 */
	public static String mainTheme = "PocketBizLightTheme";
	/**
	 * Theme code from the intent extra; 0, which is also the value when the extra is missing,
	 * selects the dark theme.
	 */
	private int theme = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		this.addWatermarkIfNeeded(false, "release", 210723113, "9.0.0.210723(1137)-63a5c17");

		theme = getIntent().getIntExtra("theme", 0);

		if(theme == 0){
			mainTheme = "PocketBizDarkTheme";
			this.setTheme(R.style.PocketBizDarkTheme);
		}		

		// The salesman id is stored twice, on the application object and, a few lines below, in
		// the persisted holder, so code that reads either source sees the same value.
		String slmId = getIntent().getExtras().getString("slmid");
		((XVanApp) activityContext.getApplication()).setSlmid(slmId);

		int startDayCheck = getIntent().getExtras().getInt("startDay");
		((XVanApp) activityContext.getApplication()).setStartDayCheck(startDayCheck);


		// Load, modify, save: checkApplicationHolder returns the holder, the setters change it,
		// and saveAppHolder persists it. A change made without the final save call is not
		// persisted.
		XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
		holder.setSlmid(slmId);
		AppHolderUtilities.saveAppHolder(activityContext, holder);

		// Initialize the LRU Cache.
		((XVanApp) getApplication()).initDBFieldsLRUCache();

		// When initialization is needed, configuration loading is started from InnerAppInit's
		// completion instead, so it runs only after initialization succeeds.
		if(((XVanApp) activityContext.getApplication()).initApplication())
			new InnerAppInit(activityContext, slmId, activitysProgressDialog).execute();
		else
			new LoadingGetConfiguration(activityContext, activitysProgressDialog).execute();

		// Runs alongside the init/configuration chain, so both may be using
		// activitysProgressDialog at the same time.
		if(((XVanApp) activityContext.getApplication()).getUniResults() == null)
			new GetUNIAsyncTask().execute();

	}

	@Override
	public void onBackPressed() {
		((XVanApp) activityContext.getApplication()).CleanXVanApp();
		super.onBackPressed();
	}

	/**
	 * Initialization task whose only extra duty is to start configuration loading once
	 * initialization has completed without error.
	 */
	private class InnerAppInit extends ApplicationInitialization
	{

		public InnerAppInit(Activity activityContext, String slmid, ProgressDialog dialog) {
			super(activityContext, slmid, dialog);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Dismissed before the branch so the dialog is closed whether initialization failed or
			// succeeded.
			dismissActivitysProgressDialog();

			if(this.getError())
			{	
				showFatalMessage(this.getMessage());
			}
			else
			{

				new LoadingGetConfiguration(XVanMenuActivity.this.activityContext, XVanMenuActivity.this.activitysProgressDialog).execute();
			}
		}

	}


	/**
	 * Configuration loader that, on success, publishes the ConfigObjectXvan and then builds the
	 * menu UI.
	 */
	private class LoadingGetConfiguration extends GetConfiguration
	{

		public LoadingGetConfiguration(Activity activityContext, ProgressDialog dialog) {
			super(activityContext, dialog);
		}

		@Override
		protected void onPostExecute(IResult result)
		{
			dismissActivitysProgressDialog();

			if(result.getErrorOccured())
			{
				// The factory is told which activity and task failed, and builds the fatal message
				// from those and the result's error text.
				ErrorMessageFactoryOrder errorFactory = new ErrorMessageFactoryOrder(XVanMenuActivity.this);
				errorFactory.setCallingActivity(XVanMenuActivity.class).setCallingMethod(LoadingGetConfiguration.class);
				showFatalMessage(errorFactory.createErrorMessage(result.getErrorMessage()));
			}
			else
			{	
				((XVanApp) XVanMenuActivity.this.activityContext.getApplication()).setConfigurationObject((ConfigObjectXvan) result.getResult()); 


				((XVanApp)getApplication()).setAlphabetReplacements();

				XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(XVanMenuActivity.this.activityContext);
				holder.setConfigObj((ConfigObjectXvan) result.getResult()); 
				// Copies the replacements just built on XVanApp into the holder so both places
				// hold the same values.
				holder.setAlphabetReplacements(((XVanApp)getApplication()).getAlphabetReplacenents());
				AppHolderUtilities.saveAppHolder(XVanMenuActivity.this.activityContext, holder);

				// The menu layout is set only on success, so a configuration failure leaves only
				// the fatal message.
				XVanMenuActivity.this.setContentView(R.layout.xvanmenu);
				XVanMenuActivity.this.setTitle(XVanMenuActivity.this.activityContext.getString(R.string.app_name));

				// Warehouse documents are fetched only when the loaded configuration has the
				// invoice-issuing flag set.
				if(((XVanApp) XVanMenuActivity.this.activityContext.getApplication()).getConfigurationObject().getIssueWRHInvoices())
					new GetXDTDocuments().execute();
			}

		}

	}

	/**
	 * Fetches the warehouse document types for the salesman's vehicle and assigns each returned
	 * document to the app slot matching its "type" value.
	 */
	private class GetXDTDocuments extends AsyncTask<Void, Void, JSONArray>
	{
		@Override
		protected void onPreExecute() 
		{
			// Replaces the shared dialog field, so that dismissActivitysProgressDialog in
			// onPostExecute closes this dialog.
			activitysProgressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueActivityGetCustomer));
		}


		@Override
		protected JSONArray doInBackground(Void... arg0) 
		{


			// The vehicle id and four document-type ids from the configuration select which XDT
			// records are returned.
			JSONArray invoices = DatabaseFunctions.getXDTByXdtids(((XVanApp) activityContext.getApplication()).getSlm().getSLMVehicleid(), 
					((XVanApp) activityContext.getApplication()).getConfigurationObject().getLoadingXDTID(),
					((XVanApp) activityContext.getApplication()).getConfigurationObject().getUnloadingXDTID(),
					((XVanApp) activityContext.getApplication()).getConfigurationObject().getReloadingXDTID(),
					((XVanApp) activityContext.getApplication()).getConfigurationObject().getUnloadingExpiredXDTID(),
					activityContext);


			return invoices;
		}


		@Override
		protected void onPostExecute(JSONArray result) 
		{
			dismissActivitysProgressDialog();

			// Failures here are informative rather than fatal, because the menu has already been
			// built at this point.
			if(result == null)
			{
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}

			try 
			{
				// The response's first element holds "success", "description" and, on success, the
				// "data" array.
				JSONObject status = result.getJSONObject(0);

				boolean successful = status.getBoolean("success");

				if(!successful)
				{
					showInformativeMessage(status.getString("description"));
					return;
				}
				
				JSONArray temp = status.getJSONArray("data");
				
				if(temp == null)
				{
					showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				
				// An empty list stops processing here, so none of the document slots on XVanApp is
				// changed.
				if (temp.length() == 0) {
					showInformativeMessage("No warehouse documents found. Cannot issue warehouse documents");
					return;
				}

				
				// The holder is loaded once before the loop and saved once after it, so any
				// exception inside the loop skips the save.
				XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
				
				for(int i = 0; i < temp.length(); ++i) {
					JSONObject document = temp.getJSONObject(i);
					if (document != null) {
						// Parsing happens before the type check, so a document of an unrecognised
						// type must still parse; if it fails, the catch below ends the whole loop.
						InventoryXDT obj = parseWRHDocument(document);

						// Types are matched ignoring case. Only "load" and "unload" are also
						// copied into the holder, and the other types go only to XVanApp. A
						// missing, "null" or unknown type matches no branch and the parsed object
						// is dropped. When two documents share a type, the later one wins.
						if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("load")) {
							((XVanApp) activityContext.getApplication()).setWRHLoadingDocument(obj);

							holder.setWrhLoadingDocument(obj);
						}
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("unload")) {
							((XVanApp) activityContext.getApplication()).setWRHUnloadingDocument(obj);

							holder.setWrhUnloadingDocument(obj);
						}
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("reload")) {
							((XVanApp) activityContext.getApplication()).setWRHReloadingDocument(obj);
						}
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("unloadexpired")) {
							((XVanApp) activityContext.getApplication()).setWRHUnloadingExpiredDocument(obj);
						}
						
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("surplusFresh")) {
							((XVanApp) activityContext.getApplication()).setSurplusFreshXDT(obj);
						}
						
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("surplusExpired")) {
							((XVanApp) activityContext.getApplication()).setSurplusExpiredXDT(obj);
						}
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("deficitFresh")) {
							((XVanApp) activityContext.getApplication()).setDeficitreshXDT(obj);
						}
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("deficitExpired")) {
							((XVanApp) activityContext.getApplication()).setDeficitExpiredXDT(obj);
						}
						else if (!document.isNull("type") && !document.getString("type").equalsIgnoreCase("null") && document.getString("type").equalsIgnoreCase("aggregated")) {
							((XVanApp) activityContext.getApplication()).setAggregatedXDT(obj);
						}
					}
				}
				
				
				// Persists the load and unload documents that were set on the holder during the
				// loop.
				AppHolderUtilities.saveAppHolder(activityContext, holder);

			}
			catch(Exception ex)
			{
				showFatalMessage(ex.getMessage());
			}

		}



		/**
		 * xdtid, xdtdescription and dosid are read without checks, so a missing value throws and
		 * the caller reports it as fatal. The optional fields are skipped when null or the text
		 * "null", which leaves InventoryXDT's own defaults in place.
		 */
		private InventoryXDT parseWRHDocument(JSONObject jsonObject) throws Exception
		{
			InventoryXDT obj = new InventoryXDT();

			obj.setXdtid(jsonObject.getInt("xdtid"));

			if(!jsonObject.isNull("xdtcode") && !jsonObject.getString("xdtcode").equalsIgnoreCase("null"))
			{
				obj.setCode(jsonObject.getString("xdtcode"));
			}

			obj.setDescription(jsonObject.getString("xdtdescription"));
			
			obj.setDosid(jsonObject.getInt("dosid"));

			if(!jsonObject.isNull("wrhidfrom") && !jsonObject.getString("wrhidfrom").equalsIgnoreCase("null"))
			{
				obj.setWrhIDFrom(jsonObject.getInt("wrhidfrom"));
			}
			if(!jsonObject.isNull("wrhidto") && !jsonObject.getString("wrhidto").equalsIgnoreCase("null"))
			{
				obj.setWrhIDTo(jsonObject.getInt("wrhidto"));
			}
			if(!jsonObject.isNull("xdtupdqty") && !jsonObject.getString("xdtupdqty").equalsIgnoreCase("null"))
			{
				obj.setXdtUpdQty(jsonObject.getInt("xdtupdqty"));
			}
			if(!jsonObject.isNull("allowprint") && !jsonObject.getString("allowprint").equalsIgnoreCase("null"))
			{
				obj.setAllowPrint(jsonObject.getInt("allowprint"));
			}
			if(!jsonObject.isNull("printoutid") && !jsonObject.getString("printoutid").equalsIgnoreCase("null"))
			{
				obj.setPrintoutid(jsonObject.getInt("printoutid"));
			}
			if(!jsonObject.isNull("allowdelete") && !jsonObject.getString("allowdelete").equalsIgnoreCase("null"))
			{
				obj.setAllowDelete(jsonObject.getInt("allowdelete"));
			}

			return obj;
		}

	}

	/**
	 * Loads unit types and caches them on XVanApp and in the holder.
	 */
	private class GetUNIAsyncTask extends AsyncTask<Void, Void, JSONArray> 
	{
		@Override
		protected void onPreExecute() 
		{
			// Updates the message of the dialog already shown, on the UI thread, instead of
			// opening a new one.
			activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext, activitysProgressDialog,activityContext.getString(R.string.XVanActivityGetUnitTypes), new XVanDatabaseProperties(activityContext)));
		}

		@Override
		protected JSONArray doInBackground(Void... params)
		{
			return DatabaseFunctions.getUniFields(activityContext);
		} 

		@Override
		protected void onPostExecute(JSONArray result)
		{
			super.onPostExecute(result);

			dismissActivitysProgressDialog();

			// Unlike the warehouse fetch, every failure here is fatal.
			if(result == null)
			{
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}

			try 
			{
				final JSONObject status = result.getJSONObject(0);

				boolean successful = status.getBoolean("success");

				if(!successful)
				{
					showFatalMessage(status.getString("description"));
					return;
				}

				JSONArray data = status.getJSONArray("data");

				if(data == null)
				{
					showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}

				parseResultsAndCache(data);

			}
			catch(Exception ex)
			{
				showFatalMessage(ex.getMessage());
			}

		}



		/**
		 * uniid uses optString, while the two names use getString. Any exception from these reads
		 * propagates to onPostExecute and is shown as a fatal message, and in that case nothing is
		 * cached.
		 */
		private void parseResultsAndCache( JSONArray array) throws Exception
		{

			ArrayList<UNI> uniResults = new ArrayList<UNI>(); 

			for(int i = 0; i < array.length(); ++i) 
			{
				UNI obj = new UNI();

				JSONObject jsonObject = array.getJSONObject(i);

				obj.setUniid(jsonObject.optString("uniid"));
				obj.setUniname(jsonObject.getString("uniname"));
				obj.setUnishortname(jsonObject.getString("unishortname"));

				uniResults.add(obj);
			}
			((XVanApp) getApplication()).setUniResults(uniResults);

			// The same list instance is given to XVanApp and to the holder before the holder is
			// saved.
			XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
			holder.setUniResults(uniResults);
			AppHolderUtilities.saveAppHolder(activityContext, holder);
		}

	}

}
