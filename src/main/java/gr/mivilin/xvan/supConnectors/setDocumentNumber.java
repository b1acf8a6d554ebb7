/*
 * Assigns document numbers to a set of documents in the background and then hands them to an
 * external printing activity. onPreExecute shows a progress dialog and doInBackground produces a
 * one-element JSON array with a success flag and a description. With a SUP connection the
 * connector numbers the whole list. With any other connection each document that has no number
 * gets the next number of its series, which is checked against existing numbers, stored on the
 * document, and then written back as the series counter. onPostExecute dismisses the dialog, then
 * either shows an error or starts the printing activity with the constructor's arguments as
 * extras.
 */
package gr.mivilin.xvan.supConnectors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;

import org.json.JSONException;

public class setDocumentNumber extends AsyncTask<Void, Void , JSONArray> {

	/**
	 * These keys build the result JSON in doInBackground; a description equal to DOCNUMBER_EXIST
	 * is what onPostExecute treats as a numbering conflict even though success is true.
	 */
	private final String DOCNUMBER_EXIST 	= "docnumber_exist";
	private final String DOCNUMBER 			= "docnumber";
	private final String JSON_DESCRIPTION 	= "description";
	
	private Activity activityContext=null;
	private ProgressDialog progressDialog;
	
	private String[] documentIDs 	= null;
	private String[] printoutIDs 	= null;
	/**
	 * Read from the application once, at construction on the calling thread, and then used both by
	 * the SUP connector and as a printing extra.
	 */
	private String slmid			= "";
	private int[] copies			= null;
	private boolean UpdateDatabase 	= false;
	private boolean finishActivity	= false;
	private boolean isMassPrinting 	= false;
	
	public setDocumentNumber(Activity activityContext, String[] documentIDs, String[] printoutIDs, int[] copies, boolean updateDatabase, boolean finishActivity, boolean isMassPrinting){
		this.activityContext 	= activityContext;
		this.documentIDs 		= documentIDs;
		this.printoutIDs 		= printoutIDs;
		this.slmid				= ((XVanApp)activityContext.getApplication()).getSlmid();
		this.copies 			= copies;
		this.UpdateDatabase 	= updateDatabase;
		this.finishActivity		= finishActivity;
		this.isMassPrinting 	= isMassPrinting;
	}
	
	@Override
	protected void onPreExecute(){
		progressDialog = ProgressDialog.show(
				activityContext,
				"XVan",
				activityContext.getString(R.string.SettingDocumentNumber)
		);
	}
	
	
	@Override
	protected JSONArray doInBackground(Void... params) {
		// The connection type picks the whole strategy: the SUP connector's result is returned
		// unchanged, while the local path builds its own result array.
		if(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP){
			XVanSupDBConnector dbConnector = new XVanSupDBConnector(activityContext);
			// The vehicle's warehouse id is passed to the SUP connector together with the salesman
			// id.
			int vehicleWrhid = ((XVanApp)activityContext.getApplication()).getSlm().getVehicleWRHID();
			return dbConnector.setDocumentNumber(documentIDs, slmid, vehicleWrhid);
		}else{
			try {
				for (String id : documentIDs) {
					// Documents whose stored number is already positive are skipped, so running
					// again for the same IDs only numbers the documents still missing one; an
					// empty ID array goes straight to the success result.
					boolean hasDocNum = parseHasDocumentNumber(DatabaseFunctions.hasDocumentNumber(activityContext, id));
					if (!hasDocNum) {
						// docInfo[0] is the candidate number (current number plus one) and
						// docInfo[1] is the series id, both as strings.
						String[] docInfo = parseCurrentDocumentNumber(DatabaseFunctions.getCurrentDocumentNumber(activityContext, id));
						//Check if the docnumber exist in the database
						boolean docNumFree = DatabaseFunctions.checkExistDocNumber(activityContext, docInfo[0], docInfo[1]).getJSONObject(0).getString("data").equals("[]");
						if (!docNumFree) {
							// A taken number ends the loop at once, and documents numbered earlier
							// in this run keep their numbers. For example, current number 41 gives
							// candidate 42; if 42 exists, the result is success true, description
							// docnumber_exist, docnumber 42.
							return new JSONArray("[{success:" + "true" + "," + JSON_DESCRIPTION + ":" + DOCNUMBER_EXIST + "," + DOCNUMBER + ":" + docInfo[0] + "}]");
						} 
						else {
							// The document gets its number before the series counter is moved to
							// it; each parse helper throws on a null or unsuccessful response,
							// which leaves the loop through the catch below.
							parseSetCurrentDocumentNumber(DatabaseFunctions.setCurrentDocumentNumber(activityContext, id, docInfo[0]));
							// The series id and the number go back to integers here, so a
							// non-numeric series id raises NumberFormatException, which the catch
							// reports as a failure.
							parseUpdateSENNumber(DatabaseFunctions.UpdateSENNumbering(Integer.valueOf(docInfo[1]), Integer.valueOf(
									docInfo[0]), activityContext));
						}
					}
				}
				return new JSONArray("[{success:true, description:''}]");
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Any failure becomes success:false, and the exception message is quoted so it
					// forms a valid JSON string inside the hand-built array.
					return new JSONArray("[{success:false, description:" + org.json.JSONObject.quote(e.getMessage())+"}]");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// Reached only if the failure array itself cannot be built; onPostExecute turns null
			// into the generic database error message.
			return null;
		}
	}
	
	@Override
    protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		// The dialog is dismissed before every branch, so no outcome leaves it open.
		progressDialog.dismiss();
		if(result == null){
			showMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			return;
		}else{
			try{
				// Only the first element is read, which matches the single-object arrays built
				// above.
				JSONObject JSONResult = (JSONObject)result.getJSONObject(0);
				if(!JSONResult.getBoolean("success")){
					showMessage(JSONResult.getString("description"));
					return;
				}else{
					if(JSONResult.get("description").equals(DOCNUMBER_EXIST)){
						showMessage(activityContext.getString(R.string.XVanErrorInDocNumberingForSUP, JSONResult.get("docnumber")));
						return;
					}
				}
			
				Intent intent = new Intent();
				// The explicit component points into a separate package; String.format here yields
				// "gr.mivilin.pocketbizprinting".
				intent.setComponent(new ComponentName("" + String.format("%1s.pocketbizprinting", "gr.mivilin"), 
						"gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
				intent.putExtra("documentIDs",documentIDs);
				intent.putExtra("printoutIDs",printoutIDs);
				intent.putExtra("slmid",slmid);
				intent.putExtra("Copies", copies);
				intent.putExtra("PrintingType","Invoice");
				intent.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
				intent.putExtra("UpdateDatabase", UpdateDatabase);
				intent.putExtra("isMassPrinting", isMassPrinting);
				// When finishing, the printing activity is started before the application state is
				// cleared and this activity closes with RESULT_OK. Otherwise the result comes back
				// here under DOCUMENT_PRINTING_REQUEST_CODE.
				if (finishActivity) {
					activityContext.startActivity(intent);
					((XVanApp) activityContext.getApplication()).CleanXVanApp();
					activityContext.setResult(Activity.RESULT_OK);
					activityContext.finish();
				}
				else 
					activityContext.startActivityForResult(intent, XVanMenuActionActivity.DOCUMENT_PRINTING_REQUEST_CODE);
			}catch (Exception e){
				e.printStackTrace();
				showMessage(e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
	}
	
	
	/**
	 * Shows a message in a modal alert with a single OK button; it is only called from
	 * onPostExecute, so it runs on the UI thread.
	 */
	private void showMessage(String message){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);
		alertBuilder.setTitle("XVan");
		alertBuilder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
								int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	
	/**
	 * Turns the current-number response into the next candidate: null throws the generic error,
	 * success false throws the server's description. Example: data [{number:41, dosid:"7"}] gives
	 * {"42","7"}.
	 */
	private String[] parseCurrentDocumentNumber(JSONArray jsObject) throws Exception{
		String[] docInfo = new String[2];
		if(jsObject == null){
			throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}else{
			JSONObject JSONResult = (JSONObject)jsObject.getJSONObject(0);
			boolean success = JSONResult.getBoolean("success");
			if(!success){
				throw new Exception(JSONResult.getString("description"));
			}
			JSONArray docNumber = JSONResult.getJSONArray("data");
			docInfo[0] = Integer.toString(docNumber.getJSONObject(0).getInt("number") + 1);
			docInfo[1] = docNumber.getJSONObject(0).getString("dosid");
		}
		return docInfo;
	}

	/**
	 * optInt gives 0 for a missing or non-numeric docnumber, so only a positive value counts as
	 * already numbered.
	 */
	private boolean parseHasDocumentNumber(JSONArray result) throws Exception{
		boolean hasDocNumber = false;
		if(result == null){
			throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}else{
			JSONObject JSONResult = (JSONObject)result.getJSONObject(0);
			boolean success = JSONResult.getBoolean("success");
			if(!success){
				throw new Exception(JSONResult.getString("description"));
			}
			JSONArray hasDocNumberJSONArray = JSONResult.getJSONArray("data");
			hasDocNumber = (hasDocNumberJSONArray.getJSONObject(0).optInt("docnumber")>0)?true:false;
		}
		return hasDocNumber;
	}
	
	/**
	 * Only checks the response, with the same null and success rules as the other parsers; nothing
	 * is returned.
	 */
	private void parseUpdateSENNumber(JSONArray result) throws Exception {
		if(result == null){
			throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}else{
			JSONObject JSONResult = (JSONObject)result.getJSONObject(0);
			boolean success = JSONResult.getBoolean("success");
			if(!success){
				throw new Exception(JSONResult.getString("description"));
			}
		}
	}
	
	/**
	 * Checks the response to storing a number on a document; the null and failure handling is the
	 * same as in parseUpdateSENNumber.
	 */
	private void parseSetCurrentDocumentNumber(JSONArray result) throws Exception {
		if(result == null){
			throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}else{
			JSONObject JSONResult = (JSONObject)result.getJSONObject(0);
			boolean success = JSONResult.getBoolean("success");
			if(!success){
				throw new Exception(JSONResult.getString("description"));
			}
		}
	}
	
}
