/*
 * Loads draft documents from the local database on a background thread and turns each row into a
 * ViewInvoicesGridRowObj. doInBackground takes the first object of the result and passes it to
 * parseDocuments, which checks the success flag and data array and maps each row through
 * extractGridRowFromJson.
 */
package gr.mivilin.xvan.xvansave;

import android.os.AsyncTask;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.util.ArrayList;

public class GetAsDraftInvoices extends AsyncTask<Void, Void, ArrayList<ViewInvoicesGridRowObj>> {

	CustomFragmentActivity activity;
	public GetAsDraftInvoices(CustomFragmentActivity activity){this.activity = activity;}
	@Override
	protected ArrayList<ViewInvoicesGridRowObj> doInBackground(Void... params) {
		JSONArray in = DatabaseFunctions.getAsDraftDocuments(this.activity);
		ArrayList<ViewInvoicesGridRowObj> items = new ArrayList<ViewInvoicesGridRowObj>(); 
		// Any failure, including a null result, shows a fatal message with its cause and returns
		// null.
		try {
			// Only the first element of the result array is read.
			items = this.parseDocuments(in.getJSONObject(0));
		} catch (Exception ex) {
			this.activity.showFatalMessage("GetAsDraftInvoices.doInBackground Error: " + ex.getMessage());
			items = null;
		}
		return items;
	}

	private ArrayList<ViewInvoicesGridRowObj> parseDocuments(JSONObject in) throws Exception{
		// A false success flag throws the database's own description, which doInBackground then
		// shows.
		if (!in.getBoolean("success")) {
			throw new Exception(in.getString("description"));
		} else {
			JSONArray rows = in.getJSONArray("data");
			// A success result without a data array is reported with a generic retrieval error.
			if (rows == null) {
				throw new Exception(activity.getString(R.string.ErrorRetrievingDataFromDatabase));
			}
			ArrayList<ViewInvoicesGridRowObj> items = new ArrayList<ViewInvoicesGridRowObj>(); 
			// Rows keep their database order in the list.
			for (int i=0;i<rows.length();i++) {
				items.add(this.extractGridRowFromJson(rows.getJSONObject(i)));
			}
			return items;
		}
	}

	/**
	 * Every field is read with opt getters, and asdraft is given an explicit default of 0.
	 */
	private ViewInvoicesGridRowObj extractGridRowFromJson(JSONObject curr) {
		ViewInvoicesGridRowObj obj = new ViewInvoicesGridRowObj();
		obj.setInvmasterid(curr.optString("invmasterid"));
		obj.setAllowDelete(curr.optInt("allowdelete"));
		obj.setAllowPrint(curr.optInt("allowprint"));
		obj.setSdtid(curr.optInt("sdtid"));
		obj.setDocnumber(curr.optInt("docnumber"));
		obj.setReplID(curr.optInt("replid"));
		obj.setIsPrinted(curr.optInt("isprinted"));
		obj.setPrintoutid(curr.optString("printoutid"));
		obj.setCusid(curr.optString("cusid"));
		obj.setCopies(curr.optInt("copies"));
		obj.setSdtupdqty(curr.optInt("sdtupdqty"));
		obj.setDocIDAkiromeno(curr.optInt("docidakiromeno"));
		obj.setDocIDAkirotiko(curr.optInt("docidakirotiko"));
		obj.setPreviousInvmasterid(curr.optString("previousinvmasterid"));
		obj.setCancelAllowPrint(curr.optInt("cancelallowprint"));
		obj.setVisitid(curr.optString("visitid"));
		obj.setTaskId(curr.optInt("slmtaskid"));
		obj.setAsDraft(curr.optInt("asdraft", 0));

		return obj;
	}

}
