/*
 * Loads the stored header of an invoice that is being edited or viewed, and copies its values into
 * the header list items. manageXVanHeaderInfoForStatus fetches one row of tblinvmaster joined with
 * SDT. On a SUP connection it goes through a connector; otherwise it runs an SQL query built from
 * the list items. The row's success/data envelope is unwrapped by parseJSONArrayResults. Document
 * series, pay way, warehouse, discounts and set/products settings are then pushed into both the
 * application object and the saved app holder, and line values are recalculated. Each list item
 * then gets store and display values by field type, and the list is saved into the app holder in
 * every status.
 */
package gr.mivilin.xvan.listxml;

import android.app.Activity;
import android.app.ProgressDialog;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.calculatevalues.CalculateDetailValues;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.fragments.XVanHeaderFragment;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class XVanCreateListWithXML extends CreateListWithXML {

	/**
	 * Read and written only through its accessors; the loading code in this class does not touch
	 * it.
	 */
	private boolean hasChanges;

	public XVanCreateListWithXML(Activity context) {
		super(context);
	}

	public XVanCreateListWithXML(Activity context,
			ArrayList<XVanHeaderListItem> pos) {
		super(context, pos);
	}

	/**
	 * Checks if the header list items have changes
	 * 
	 * @return true if there is change
	 */
	public boolean hasChanges() {
		return hasChanges;
	}

	/**
	 * set the value of the hasChanges variable
	 * 
	 * @param hasChanges
	 */
	public void setHasChanges(boolean hasChanges) {
		this.hasChanges = hasChanges;
	}

	/**
	 * Retrieve data from INVMASTER and SDT table and set value in headerListItems
	 * 
	 * @param status - Status for the item
	 * @param tranID - The tranid of the item
	 * @param progressDialog
	 * @throws Exception
	 */
	public void manageXVanHeaderInfoForStatus(BaseApp.Status status, String tranID, ProgressDialog progressDialog)
			throws Exception {
		// Only edit and view modes read from the database; any other status skips straight to
		// saving the current list items in the holder.
		if (status == BaseApp.Status.EDIT_MODE || status == BaseApp.Status.VIEW_MODE) {
			JSONArray jsArray = getSpecificDataFromInvMasterSDT(tranID, progressDialog);
			jsArray = parseJSONArrayResults(jsArray);
			// Only the first data row is used, since the query filters on a single invmasterid.
			JSONObject jsObject = jsArray.getJSONObject(0);

			// Runs before the loop, so a row without a document series or pay way throws before
			// any list item is filled.
			setSpecificInvoiceFieldsToObjects(jsObject);
			
			for (int i = 0; i < listItems.size(); i++) {

				// Items with a blank datamember are skipped, and so is the cusid item, whose value
				// is left as it was.
				if (StringUtils.isNotBlank(listItems.get(i).getDatamember())
						&& !listItems.get(i).getDatamember()
								.equalsIgnoreCase("cusid")) {

					if ("SQL".equalsIgnoreCase(listItems.get(i).getFieldType())) {

						// A null column leaves the item untouched; otherwise the raw column
						// becomes the store value and a second query through the item's own SQL
						// supplies the display text.
						if (!jsObject.isNull(listItems.get(i).getDatamember())) {

							JSONObject jsTemp = getValuesFromSQLFieldType(
									listItems.get(i).getSql(),
									jsObject.getString(listItems.get(i)
											.getDatamember()));

							listItems.get(i).setStoreValue(
									jsObject.getString(listItems.get(i)
											.getDatamember()));
							listItems.get(i).setDisplayValue(
									jsTemp.getString("displayvalue"));
						}

					} else if ("DATE".equalsIgnoreCase(listItems.get(i)
							.getFieldType())) {

						if (!jsObject.isNull(listItems.get(i).getDatamember())) {

							// The raw column is kept as the store value; only the display value is
							// parsed as yyyy-MM-dd and reformatted with the date-time format from
							// the preferences.
							String sDate = jsObject.getString(listItems.get(i)
									.getDatamember());

							listItems.get(i).setStoreValue(sDate);
							DateFormatter dateFormatter = new DateFormatter();
							XVanSharedPreferencesManager sharedPreferenceManager = new XVanDatabaseProperties(
									context).getPreferencesManager();
							String dateToDisplay = dateFormatter
									.formatDateToCustomFormat(
											dateFormatter.parseDateFromString(
													sDate, "yyyy-MM-dd"),
											sharedPreferenceManager
													.getDateTimeFormat());

							listItems.get(i).setDisplayValue(dateToDisplay);
						}

					} else {

						// Any other field type shows the raw column value unchanged as both
						// display and store value.
						if (!jsObject.isNull(listItems.get(i).getDatamember())) {
							listItems.get(i).setDisplayValue(
									jsObject.getString(listItems.get(i)
											.getDatamember()));
							listItems.get(i).setStoreValue(
									jsObject.getString(listItems.get(i)
											.getDatamember()));
						}
					}

					// The sdtid item is locked against editing whether or not a value was found
					// for it.
					if (listItems.get(i).getDatamember()
							.equalsIgnoreCase("sdtid")) {
						listItems.get(i).setEditable(false);
					}
				}
			}
		}
		XVanAppHolder xVanAppHolder = AppHolderUtilities
				.checkApplicationHolder(context);
		xVanAppHolder.setHeaderListItems(listItems);
		AppHolderUtilities.saveAppHolder(context, xVanAppHolder);
	}

	/**
	 * Writes each value twice, to the application object and to the holder, and saves the holder
	 * once before the lines are recalculated. It throws a JSONException when dosid is null or 0,
	 * when cpmid is null, or when wrhid is null on a non-SUP connection. Discount, allowset and
	 * productsxml values are copied only when present.
	 */
	private void setSpecificInvoiceFieldsToObjects(JSONObject jsObject)
			throws Exception {
		XVanAppHolder holderApp = AppHolderUtilities
				.checkApplicationHolder(context);
		if (jsObject.isNull("dosid")
				|| jsObject.getInt("dosid") == 0) {
			throw new JSONException("No value for document series");
		} else {

			((XVanApp)(context).getApplication()).getSDT().setDosid(jsObject.getInt("dosid"));
			holderApp.getSdtobj().setDosid(jsObject.getInt("dosid"));
		}
		if (jsObject.isNull("cpmid")) {
			throw new JSONException("No value for pay way");
		} else {
			((XVanApp)context.getApplication()).setCurrentCPMID(jsObject.getInt("cpmid"));
			holderApp.setCPMID(jsObject.getInt("cpmid"));
		}
		if (!jsObject.isNull("wrhid")) {
			((XVanApp)context.getApplication()).setCurrentWRHID(jsObject.getInt("wrhid"));
			holderApp.setCurrentwrhid(jsObject.getInt("wrhid"));
		} else {
			if (DatabaseFunctions.getConnectionType(context) != ConnectionTypes.CONNECTION_TYPE_SUP) {
				throw new JSONException("No value for warehouse");
			}

		}
		if (!jsObject.isNull("tdotraderdiscpcnt")) {
			((XVanApp)context.getApplication()).getCustomerObject().setCusDiscount((float) jsObject.getDouble("tdotraderdiscpcnt"));
			holderApp.getCusobj().setCusDiscount((float) jsObject.getDouble("tdotraderdiscpcnt"));
		} 
		
		if (!jsObject.isNull("tdopaymentdiscpcnt")) {
			((XVanApp)context.getApplication()).setCPMDiscountPcnt((float) jsObject.getDouble("tdopaymentdiscpcnt"));
			holderApp.setCmpdiscountpcnt((float) jsObject.getDouble("tdopaymentdiscpcnt"));
		}
		// The text "null" is treated the same as a missing value; otherwise allow set is on only
		// when the value reads as 1.
		if (!jsObject.isNull("allowset") && !jsObject.getString("allowset").equalsIgnoreCase("null")) {
			((XVanApp)context.getApplication()).getSDT().setAllowSet(jsObject.optInt("allowset", 1) == 1);
			holderApp.getSdtobj().setAllowSet(jsObject.optInt("allowset", 1) == 1);
			
		} 
		
		if (!jsObject.isNull("productsxml") && !jsObject.getString("productsxml").equalsIgnoreCase("null")) {
			((XVanApp)context.getApplication()).getSDT().setSdtProductsXml(jsObject.getString("productsxml"));
			holderApp.getSdtobj().setSdtProductsXml(jsObject.getString("productsxml"));
		}
		
		AppHolderUtilities.saveAppHolder(context, holderApp);

		((XVanHeaderFragment)((XVanActivity)context).getFragments()[0]).UpdateLinesWithHeaderDiscount("tdotraderdiscpcnt", (float) jsObject.optDouble("tdotraderdiscpcnt", 0));
		((XVanHeaderFragment)((XVanActivity)context).getFragments()[0]).UpdateLinesWithHeaderDiscount("tdopaymentdiscpcnt", (float) jsObject.optDouble("tdopaymentdiscpcnt", 0));
		
		// The header fragment has already pushed both discounts into the lines, using 0 when a
		// discount is absent; this recalculates net and sum values before the activity refreshes
		// its totals. The context must be an XVanActivity whose first fragment is an
		// XVanHeaderFragment.
		CalculateDetailValues.CalculateNetAndSumValues((XVanActivity)context, ((XVanActivity)context).getHandler().getItems(), false, false,null);
		((XVanActivity)context).updateAllValues();
	}


	private JSONArray getSpecificDataFromInvMasterSDT(String TranID, ProgressDialog progressDialog) {

		if (DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {
			return new XVanSupDBConnector(context)
					.getSpecificDataFromInvMasterSDT(TranID);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("select ");
			sb.append("tblInvMaster.sdtid, tblInvMaster.cpmid, dosid, wrhid, ");

			// allowset and productsxml are selected only when the field check finds them in SDT;
			// otherwise the row carries no such keys and the guards in
			// setSpecificInvoiceFieldsToObjects skip them.
			if (SqlUtilities.FieldExists("SDT", "allowset", "5", "141", "101", "1956", context, progressDialog, ((XVanApp)(context).getApplication()).getDBFieldsLRUCache(), 
					new XVanDatabaseProperties(context))){
				sb.append("allowset, ");
			}
			
			if (SqlUtilities.FieldExists("SDT", "productsxml", "5", "141", "101", "1955", context, progressDialog, ((XVanApp)(context).getApplication()).getDBFieldsLRUCache(), 
					new XVanDatabaseProperties(context))){
				sb.append("productsxml, ");
			}
			
			
			// The first item's datamember is appended without any checks, so it must be non-blank.
			// Later items skip blanks and the four columns already listed above. For example,
			// datamembers cusid, sdtid and tdodate give "select tblInvMaster.sdtid,
			// tblInvMaster.cpmid, dosid, wrhid, cusid,tdodate from tblinvmaster ..." when neither
			// optional column exists.
			sb.append(listItems.get(0).getDatamember());

			for (int i = 1; i < listItems.size(); i++) {
				if(listItems.get(i).getDatamember()!=null && !listItems.get(i).getDatamember().equals("")){
					if(isFieldToAdd(listItems.get(i).getDatamember())){
						sb.append(",");
						sb.append(listItems.get(i).getDatamember());
					}
					
				}
			}
			sb.append(" from tblinvmaster ");
			
			sb.append(" INNER JOIN SDT ON SDT.sdtid=tblInvMaster.sdtid ");
			// The trimmed TranID is parsed as a long, so a non-numeric id throws
			// NumberFormatException before any query is sent.
			sb.append("where invmasterid=").append(Long.parseLong(TranID.trim()));
			return InteractingWithDatabaseManager
					.executeQueryWithoutProgressDialog(context, sb.toString(), new XVanDatabaseProperties(context));
		}
	}

	/**
	 * Case-insensitive; rejects the four columns that the select list already names.
	 */
	private boolean isFieldToAdd(String datamember){
		if(datamember.equalsIgnoreCase("sdtid")){
			return false;
		}else if(datamember.equalsIgnoreCase("cpmid")){
			return false;
		}else if(datamember.equalsIgnoreCase("dosid")){
			return false;
		}else if(datamember.equalsIgnoreCase("wrhid")){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Expects the first object to carry success, description and data. A null result or null data
	 * raises the localized retrieval error, and success false raises the server's description as
	 * the message.
	 */
	public JSONArray parseJSONArrayResults(JSONArray jsArray) throws Exception {
		if (jsArray == null) {
			throw new Exception(context.getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		JSONObject jsObject = jsArray.getJSONObject(0);
		if (!jsObject.getBoolean("success")) {
			throw new Exception(jsObject.getString("description"));
		}
		jsArray = jsObject.getJSONArray("data");
		if (jsArray == null) {
			throw new Exception(context.getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		return jsArray;
	}

	/**
	 * Returns the first row of the lookup, so the item's SQL must yield storevalue and
	 * displayvalue columns.
	 */
	private JSONObject getValuesFromSQLFieldType(String FieldSQL, String StoreValue) throws Exception {

		if (DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP) {

			// The warehouse used here is the one setSpecificInvoiceFieldsToObjects has just set
			// for this invoice.
			FieldSQL = FieldSQL.replace("$WHID$",
					String.valueOf(((XVanApp)(context).getApplication()).getCurrentWRHID()));

			JSONArray jsContent = new XVanSupDBConnector(context)
					.headerParseSQLItem(FieldSQL, StoreValue);

			jsContent = parseJSONArrayResults(jsContent);
			return jsContent.getJSONObject(0);
		} else {
			String[][] sParam = new String[1][2];
			sParam[0][0] = "$CUSID$";
			sParam[0][1] = String
					.valueOf(((XVanApp)(context).getApplication()).getCustomerObject().getCusID());

			// single quotes are doubled so the value stays inside the SQL literal
			FieldSQL = "select displayvalue from (" + FieldSQL
					+ ") where storevalue='" + StoreValue.replace("'", "''") + "'";

			XVanDatabaseProperties connector = new XVanDatabaseProperties(context);
			FieldSQL = SqlUtilities.replaceParameters(context,
					FieldSQL, sParam, connector);
			JSONArray jsContent = InteractingWithDatabaseManager
					.executeQueryWithoutProgressDialog(context, FieldSQL, connector);

			jsContent = parseJSONArrayResults(jsContent);
			return jsContent.getJSONObject(0);
		}
	}
}
