/*
 * Runs a vehicle warehouse load or unload as an AsyncTask. When the connection type is SUP, it
 * hands the whole job to the remote connector and returns that result. Otherwise, in local mode 2,
 * helper methods queue inserts and updates as EntityObjects in one container, and
 * ExecuteWRHOfflineSave runs them as a single transaction. The helpers share state through fields:
 * hasError and message record the first failure, numberOfLines and totalQtyA build up the
 * tblExvanLoaded totals, documentArray feeds the document lines, and the previous-loading fields
 * feed the header and the unload stamp. doInBackground checks hasError after each step, and the
 * steps must run in the order it calls them.
 */
package gr.mivilin.xvan.xvansave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.SparseArray;

import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.extras.CalendarUtils;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.manualLoading.ProductToLoad;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * The result is the JSONArray returned by the remote connector or by the local transaction. It is
 * null when a step failed, or when the local mode is not 2. hasError and message hold the outcome
 * for whoever reads them afterwards.
 */
public class SaveWRHProcess extends AsyncTask<JSONArray, Void, JSONArray> {

	/**
	 * Set by most helpers when they fail. doInBackground checks it after each step and returns
	 * null instead of running the transaction.
	 */
	protected boolean hasError;
	/**
	 * Built from a string resource plus the failing response's description or the exception text.
	 * It is overwritten by each later failure.
	 */
	protected String message;

	private Activity context;
	protected ProgressDialog activityProgressDialog;
	/**
	 * Selects the tblLoading rows to merge into the stock. It is also written into new stock rows
	 * and tblExvanLoaded, and it is the LoadCode matched by UpdateExvanLoaded.
	 */
	private String loadCode = "";
	/**
	 * Copied from configuration. When true, a tblWRHMaster header with one tblWRHDetail line per
	 * documentArray entry is queued, and updqtya must be available.
	 */
	private boolean issueDocument = true;
	private int wrhid;
	private boolean isUnloading;
	private boolean isReloading;//true when loading on top of the existing vehicle stock
	/**
	 * Used only when not reloading. A value of 0 marks every stock row of this wrhid/slmid as
	 * deleted and then inserts the loaded products. A value of 1 marks only the unloaded rows as
	 * deleted and then merges the loaded products into the existing rows. With any other value and
	 * existing stock, neither branch in UpdateVehicleStockWithNew writes rows.
	 */
	private int resetQtyOnLoad;

	/**
	 * The other end of every transfer. It stays 0 when the configuration has no wrhid.
	 */
	int centralwrhid;
	/**
	 * Filled by GetLoadingUnloadingDocumentData. The header loop walks it, with one JSONObject per
	 * detail line.
	 */
	private JSONArray documentArray;
	/**
	 * Incremented once per loaded product, whether that product was merged into an existing row or
	 * inserted. InsertInExvanLoaded writes it, so it must run after UpdateVehicleStockWithNew.
	 */
	private int numberOfLines;
	/**
	 * The sum of LoadQty over the same products counted in numberOfLines. It is rounded again when
	 * stored in TotalQtya.
	 */
	private double totalQtyA;

	/**
	 * Stays 0 when GetPreviousLoadings finds no LoadType 1 row or is not called. It is written to
	 * the header's relatedxidid.
	 */
	private int relatedXidid;//saves the loadtype=1 xidid
	/**
	 * Already a quoted SQL literal, used as the first entry of the IN list in
	 * UpdateUnloadExvanLoaded. When it is empty, no LoadCode filter is added.
	 */
	private String relatedXididCode = "";
	/**
	 * A comma-separated list of xidid values of LoadType 2 rows, copied as is into the header's
	 * reloadedxidids.
	 */
	private String reloadedXidids = "";
	/**
	 * A comma-separated list of quoted LoadCode literals of LoadType 2 rows, appended to the IN
	 * list only when relatedXididCode is set.
	 */
	private String reloadedXididsCode = "";

	/**
	 * Fetched only when issueDocument is true, then copied into every detail line's updqtya field.
	 */
	int updqtya;
	
	/**
	 * Read from the application in the constructor. It is concatenated without quotes into the
	 * constraints built below and written as a field value on inserts.
	 */
	private String slmid = null;
	
	XVanDatabaseProperties dbprop;
	
	/**
	 * Formats the current time for header dates and UnloadDate. doInBackground replaces the
	 * instance created by the constructor.
	 */
	DateFormatter df;
	
	//Container of the EntityObjects to be saved
	private EntityObjectContainer entityObjContainer;
	
	/**
	 * Set from the queued header's master id. It stays null when no document is issued or on the
	 * SUP path.
	 */
	Integer masterid;
	
	public Integer getMasterID(){
		return masterid;
	}

	/**
	 * Reads the settings that decide the flow: issueDocument, slmid and the central warehouse. The
	 * loading document is consulted only when issueDocument is true, because it is needed only for
	 * updqtya.
	 */
	public SaveWRHProcess(Activity context, ProgressDialog activityProgressDialog, String loadCode,
			int wrhid, boolean isUnloading, boolean isReloading, int resetQtyOnLoad) {

		this.context = context;
		this.activityProgressDialog = activityProgressDialog;
		this.dbprop = new XVanDatabaseProperties(context);
		df = new DateFormatter();
		
		entityObjContainer = new EntityObjectContainer();
		this.loadCode = loadCode;
		this.wrhid = wrhid;
		this.isUnloading = isUnloading;
		this.isReloading = isReloading;
		this.resetQtyOnLoad = resetQtyOnLoad;

		ConfigObjectXvan configObject = ((XVanApp) context.getApplication()).getConfigurationObject();

		this.issueDocument = configObject.getIssueWRHInvoices();
		this.slmid = ((XVanApp) context.getApplication()).getSlm().getSlmid();

		// A null configured wrhid leaves centralwrhid at 0, which then becomes wrhidfrom or
		// wrhidto in the header and the lines.
		if(configObject.getWrhid() != null)
			centralwrhid = configObject.getWrhid();

		//documentdata

		if(issueDocument)
			updqtya = ((XVanApp) context.getApplication()).getWRHLoadingDocument().getXdtUpdQty();


	}

	/**
	 * The jsonArrays argument is not used. All input comes from the constructor fields and local
	 * database queries.
	 */
	@Override
	protected JSONArray doInBackground(JSONArray... jsonArrays) {

		// On the SUP path only wrhid and loadCode are used. The remote side does the work, and
		// nothing is queued locally.
		if(DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP){

			XVanSupDBConnector supConn = new XVanSupDBConnector(context);

			JSONArray jArray;

			if(isUnloading)
				jArray = supConn.UnloadVehicle(wrhid);
			else
				jArray = supConn.LoadVehicle(loadCode, wrhid);

			return jArray;
			//Local db
		}else{

			// Fresh container and formatter, so only objects queued from here on reach the
			// transaction.
			XVanDatabaseProperties dbProp = new XVanDatabaseProperties(context);
			df = new DateFormatter();
			entityObjContainer = new EntityObjectContainer();
			try{

				// Any mode other than 2 skips all work and returns null without setting hasError.
				if(dbProp.getOfflineOnlineMode() == 2){

					//Load to Current WRH
					if(!isUnloading){
						// Loading queues the stock changes first, so numberOfLines and totalQtyA
						// exist before InsertInExvanLoaded uses them.
						LoadToCurrentWRH();
						if(hasError) return null;
					}

					//get loading/unloading document data if the options is on
					if(issueDocument){
						// Must come before the header loop, which reads documentArray. If the data
						// is empty or fails to load, the method returns before anything is queued
						// for the document.
						GetLoadingUnloadingDocumentData();
						if(hasError) return null;
					}
					//if we are unloading and we issue document retrieve the related reload
					if(isUnloading && issueDocument)
						GetPreviousLoadings();

					//WRH Header
					if(issueDocument){
						// The header is queued first, and its totals are patched in after the line
						// loop. A master id of 0 or less returns null, so nothing queued is ever
						// executed.
						EntityObject wrhHeader = WRHHeaderInit();
						masterid = (Integer) wrhHeader.getIntMasterID();

						entityObjContainer.addEntityObject(wrhHeader);

						if(masterid <= 0) {
							hasError = true;
							message = context.getString(R.string.XVanProblemDocumentTypesNumbering);
							return null;
						}
						
						// These sums use the same formulas as WRHDetailInit, so the header totals
						// match the lines. For an unload with LoadQty 10, SalesQty 4, FreshQty 1
						// and LoadPrice 2.5, the line adds 7 to qtya and 17.5 to the value.
						float totalValue=0f;
						float totalQtya=0f;
						float totalQtyb=0f;

						for (int i = 0; i < documentArray.length(); i++) {

							JSONObject entry = documentArray.getJSONObject(i);
							//WRH Detail
							entityObjContainer.addEntityObject(WRHDetailInit(entry, i, masterid));
							
							if(isUnloading){
								float freshQty = RoundingFunctions.RoundQty((float) entry.getDouble("FreshQty"));
								// A missing or literal "null" price adds nothing to the value,
								// while the quantities still count.
								if(!entry.isNull("LoadPrice") && !entry.getString("LoadPrice").equalsIgnoreCase("null")) 
									totalValue+=RoundingFunctions.RoundValue((float) entry.getDouble("LoadPrice") * ((float)entry.getDouble("LoadQty") - (float)entry.getDouble("SalesQty") + freshQty));
							
								totalQtya+=RoundingFunctions.RoundQty( (float)(entry.getDouble("LoadQty") - entry.getDouble("SalesQty") + freshQty)  );
								totalQtyb+=RoundingFunctions.RoundQty( (float) CalculateQtys.CalculateOtherQty(true, ((float)entry.getDouble("LoadQty") - (float)entry.getDouble("SalesQty") + freshQty), (float) entry.getDouble("stiratiofrom"), (float) entry.getDouble("stiratioto")) );
							}else{
								// When loading, the value comes from LoadGrossValue, not from a
								// price times a quantity.
								if(!entry.isNull("LoadGrossValue") && !entry.getString("LoadGrossValue").equalsIgnoreCase("null")) 
									totalValue+=RoundingFunctions.RoundValue((float) entry.getDouble("LoadGrossValue"));
							
								totalQtya+=RoundingFunctions.RoundQty( (float) entry.getDouble("LoadQty") );
								totalQtyb+=RoundingFunctions.RoundQty( (float) CalculateQtys.CalculateOtherQty(true, (float)entry.getDouble("LoadQty"), (float) entry.getDouble("stiratiofrom"), (float) entry.getDouble("stiratioto")) );
							}
							
						}
						
						//update header with total qty and total value
						String[][] tmpMoreValues = new String[3][2];
						tmpMoreValues[0][0] = "xidtotalvalue";
						tmpMoreValues[0][1] = String.valueOf(totalValue);
						
						tmpMoreValues[1][0] = "xidtotalqtya";
						tmpMoreValues[1][1] = String.valueOf(totalQtya);
						
						tmpMoreValues[2][0] = "xidtotalqtyb";
						tmpMoreValues[2][1] = String.valueOf(totalQtyb);
						
						entityObjContainer.addMoreValuesInInsertEntityObject("tblWRHMaster", tmpMoreValues);
						
						//Set Loading as issued
						entityObjContainer.addEntityObject(UpdateExvanLoaded(masterid, loadCode, wrhid));
					}

					// Both updates are queued after the document, so they run later in the same
					// transaction.
					if(isUnloading){
						//Unloaded Vehicle Stock to center WRH
						entityObjContainer.addEntityObject(UpdateUnloadVehicleStock(wrhid));
						
						//update exvanloaded that the products have been unloaded
						entityObjContainer.addEntityObject(UpdateUnloadExvanLoaded(wrhid));
					}

					ConfigObjectXvan confObj = ( (XVanApp) context.getApplication()).getConfigurationObject();
					// A value of 1 turns on creation of a next-day tblLoading from the remaining
					// stock.
					int AutoLoadFromSDE = confObj.getAutoLoadFromSde();

					//create the loading for the next day from the remaining stock
					if(isUnloading && (AutoLoadFromSDE == 1)){
						// Reads tblVehicleStock before the transaction runs, so it sees the stock
						// before the queued IsUnloaded update. A failure here returns null and
						// discards the whole unload.
						createSdeForNextDay();
						if(hasError) return null;
					}

					//Execute saving procedure
					return ExecuteWRHOfflineSave();
				}


			} catch (Exception e) {
				// The exception message may be null, in which case message becomes null.
				hasError = true;
				message = e.getMessage();
			}	
		}

		return null;
	}

	/**
	 * Queues, in order: an optional soft delete, the stock merge or insert, and the tblExvanLoaded
	 * row. The stock is read before any queued change runs, so the read still includes rows the
	 * soft delete will mark.
	 */
	private void LoadToCurrentWRH() throws Exception {

		// Reloading keeps all existing rows. Otherwise resetQtyOnLoad chooses which rows get
		// IsDeleted set to 1.
		if(!isReloading){
			if(resetQtyOnLoad == 0){
				//Delete all existing tuples from VehicleStock that are not deleted
				EntityObject deleteAll = DeleteAllFromVehicleStock();
				entityObjContainer.addEntityObject(deleteAll);	
			}else if(resetQtyOnLoad == 1){
				//Delete all unloaded tuples from VehicleStock that are not deleted
				EntityObject deleteAll = DeleteUnloadedFromVehicleStock();
				entityObjContainer.addEntityObject(deleteAll);		
			}

		}

		//Retrieve the current VehicleStock
		ArrayList<TblVehicleStockRecords> vehicleStock = GetRecordsVehicleStock();

		// A null list without hasError means no stock rows exist, which routes
		// UpdateVehicleStockWithNew to its insert-only branch.
		if(hasError) return;

		UpdateVehicleStockWithNew(vehicleStock);

		if(hasError) return;

		//Insert in Exvan Loaded
		InsertInExvanLoaded();
	}

	/**
	 * Queues an update that sets IsDeleted to 1 on every tblVehicleStock row of this wrhid and
	 * slmid. The rows are kept and only flagged.
	 */
	private EntityObject DeleteAllFromVehicleStock() throws Exception {
		String constraint = "wrhid="+wrhid + " AND slmid=" + slmid;

		EntityObject deleteAllFromVehicleStock = new EntityObject("tblVehicleStock", true, 
				"", -1, "VehicleStockID", "", false, false, constraint);

		//Make the fields that the update will take place
		deleteAllFromVehicleStock.setFieldValueOff("IsDeleted", "1");

		//prepare container with the sql query
		deleteAllFromVehicleStock.setEntityObjectsToSave();
		return deleteAllFromVehicleStock;
	}
	
	/**
	 * Same soft delete, limited to rows already flagged IsUnloaded=1, so stock not yet unloaded
	 * survives for the merge.
	 */
	private EntityObject DeleteUnloadedFromVehicleStock() throws Exception {
		String constraint = "IsUnloaded=1 AND wrhid="+wrhid + " AND slmid=" + slmid;

		EntityObject deleteAllFromVehicleStock = new EntityObject("tblVehicleStock", true, 
				"", -1, "VehicleStockID", "", false, false, constraint);

		//Make the fields that the update will take place
		deleteAllFromVehicleStock.setFieldValueOff("IsDeleted", "1");

		//prepare container with the sql query
		deleteAllFromVehicleStock.setEntityObjectsToSave();
		return deleteAllFromVehicleStock;
	}

	/**
	 * Retrieves the current vehicle stock records
	 * 
	 */
	private ArrayList<TblVehicleStockRecords> GetRecordsVehicleStock() {

		JSONArray jsonResponce = DatabaseFunctions.getRecordsFromTblVehicleStock(context, slmid, wrhid);

		if (jsonResponce == null) {
			hasError = true;
			message = context.getString(R.string.XvanLoadErrorVehicleStock);
			message += context.getString(R.string.ErrorRetrievingDataFromDatabase);
			return null;
		}

		try {
			// The response's first element carries success, description and data.
			JSONObject checkJsonObject = jsonResponce.getJSONObject(0);
			if (!checkJsonObject.getBoolean("success")) {
				hasError = true;
				message = context.getString(R.string.XvanLoadErrorVehicleStock);
				message += checkJsonObject.getString("description");
				return null;
			}
			JSONArray jArray = checkJsonObject.getJSONArray("data");

			if (jArray == null) {
				hasError = true;
				message = context.getString(R.string.XvanLoadErrorVehicleStock);
				message += context.getString(R.string.ErrorRetrievingDataFromDatabase);
				return null;
			}

			// Empty stock is not an error here. The null return makes the load insert every
			// product as a new row.
			if (jArray.length() == 0) {
				return null;
			}

			//if no error occurred parse the responce to the list of stock records
			return parseResponceFromTblVehicleStock(jArray);

		} catch (Exception e) {
			hasError = true;
			message = context.getString(R.string.XvanLoadErrorVehicleStock);
			message += e.getMessage();
			return null;
		}
	}

	/**
	 * It parses the given JSONArray records to save them in a vehicle stock records arraylist.
	 * 
	 * @param jArray
	 *            the JSONArray records given
	 * @return the ArrayList<TblVehicleStockRecords> saved JSONArray records
	 */
	private ArrayList<TblVehicleStockRecords> parseResponceFromTblVehicleStock(JSONArray jArray) throws Exception {

		if (jArray == null) {
			hasError = true;
			message = context.getString(R.string.XvanLoadErrorVehicleStock);
			message += context.getString(R.string.ErrorRetrievingDataFromDatabase);
			return null;
		}

		ArrayList<TblVehicleStockRecords> loadedRecords = new ArrayList<TblVehicleStockRecords>();

		try {

			int length = jArray.length();

			for (int i = 0; i < length; i++) {

				JSONObject current = jArray.getJSONObject(i);

				TblVehicleStockRecords record = new TblVehicleStockRecords();

				//puts value to the current object
				record.setStiid(current.getString("stiid"));
				// Loading rows may lack VehicleStockID, which is then left unset on the record.
				if(!current.isNull("VehicleStockID") && !current.getString("VehicleStockID").equalsIgnoreCase("null"))
				record.setVehicleStockID(current.getString("VehicleStockID"));
				// LoadQty has no null guard. A value Float.parseFloat cannot read ends parsing
				// through the catch below.
				record.setLoadQty(RoundingFunctions.RoundQty(Float.parseFloat(current.getString("LoadQty"))));
				
				if(!current.isNull("ReturnQty") && !current.getString("ReturnQty").equalsIgnoreCase("null"))
					record.setReturnQty(RoundingFunctions.RoundQty(Float.parseFloat(current.getString("ReturnQty"))));
				else
					record.setReturnQty(Float.parseFloat("0"));
				
				
				if(!current.isNull("FreshQty") && !current.getString("FreshQty").equalsIgnoreCase("null"))
					record.setFreshQty(RoundingFunctions.RoundQty(Float.parseFloat(current.getString("FreshQty"))));
				else
					record.setFreshQty(Float.parseFloat("0"));
				
				if(!current.isNull("ExpiredQty") && !current.getString("ExpiredQty").equalsIgnoreCase("null"))
					record.setExpiredQty(RoundingFunctions.RoundQty(Float.parseFloat(current.getString("ExpiredQty"))));
				else
					record.setExpiredQty(Float.parseFloat("0"));

				
				if(!current.isNull("SalesQty") && !current.getString("SalesQty").equalsIgnoreCase("null"))
					record.setSalesQty(RoundingFunctions.RoundQty(Float.parseFloat(current.getString("SalesQty"))));
				else
					record.setSalesQty(Float.parseFloat("0"));
				
				// LineNumber takes priority, then LoadLine, then -1. A stock row's value is
				// LineNumber, and a loading row's value is LoadLine.
				if(!current.isNull("LineNumber") && !current.getString("LineNumber").equalsIgnoreCase("null"))
					record.setLineNumber(current.getInt("LineNumber"));
				else if(!current.isNull("LoadLine") && !current.getString("LoadLine").equalsIgnoreCase("null"))
					record.setLineNumber(current.getInt("LoadLine"));
				else
					record.setLineNumber(-1);

				loadedRecords.add(record);
			}

		} catch(Exception e){
			hasError = true;
			message = context.getString(R.string.XvanLoadErrorVehicleStock);
			message += e.getMessage();
		}

		return loadedRecords;
	}

	/*
	 * Update VehicleStock with the addition of the loaded product.
	 */
	private void UpdateVehicleStockWithNew(ArrayList<TblVehicleStockRecords> vehicleStock) throws Exception {

		//retrieve the products from the loading table
		JSONArray jsonResponce = DatabaseFunctions.getProductsFromLoading(context, loadCode, wrhid);

		try {

			JSONObject checkJsonObject = jsonResponce.getJSONObject(0);

			if (!checkJsonObject.getBoolean("success")) { 
				hasError = true;
				message = context.getString(R.string.XvanLoadErrorVehicleStock);
				message += checkJsonObject.getString("description");
				return;
			}

			//get the data JSONArray
			JSONArray jArray = checkJsonObject.getJSONArray("data");

			if (jArray == null) {
				hasError = true;
				message = context.getString(R.string.XvanLoadErrorVehicleStock);
				message += context.getString(R.string.ErrorRetrievingDataFromDatabase);
				return;
			}

			//parse the responce from the VehicleStock
			ArrayList<TblVehicleStockRecords> loadedProducts = parseResponceFromTblVehicleStock(jArray);

			// Parsing failures stop here, before any stock row is queued.
			if(hasError) return;

			//update the Logged in Vehicle Stock with the loaded products 
			DateFormatter df = new DateFormatter();
			String currentDate = df.formatCurrentDateTimeToDefaultTimeZone();

			//check if we are on reload or just unload case or refullload 
			if((isReloading || (resetQtyOnLoad == 1)) && vehicleStock != null){

					//prepare tuples to save
					for(TblVehicleStockRecords record : vehicleStock){


						float recordLoaded = 0.0f;
						int newLoadingLine = -1;
						String newLoadingCode = "";
						// The match on stiid ignores case. break takes only the first match, so a
						// second loading row with the same stiid stays unprocessed and is inserted
						// as its own row below.
						for(TblVehicleStockRecords loadedRecords: loadedProducts){

							//if we found product with the same stiid
							if(loadedRecords.getStiid().equalsIgnoreCase(record.getStiid())){
								//add all quantities and save them
								recordLoaded = RoundingFunctions.RoundQty(loadedRecords.getLoadQty());
								newLoadingLine = loadedRecords.getLineNumber();
								newLoadingCode = loadCode;
								//marks the record from loadings as processed
								loadedRecords.setIsProcessed(true);

								//totals that will be saved in tblExvanLoaded
								numberOfLines++;
								totalQtyA = totalQtyA + RoundingFunctions.RoundQty(loadedRecords.getLoadQty());
								break;
							}
						}

						// The cache and helper are created once per record. They serve only the
						// ExpiredQty column check.
						DBFieldsLRUCache mDBFCache = ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();

						LocalDbManager ldbm = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(context));
						DbHelper mDbHlpr = ldbm.getDbHelper();

						//create the entity object that will be saved in the db
						EntityObject updateVehicleStock = new EntityObject("tblVehicleStock", true, 
								"", -1, "VehicleStockID", record.getVehicleStockID(), true, true, "");
						
						// if not reload the loaded qty is added to the remaining stock
						// in case of reload the loaded qty is added to the previous load qty
						updateVehicleStock.setFieldValueOff("LoadQty", Float.toString(RoundingFunctions.RoundQty(recordLoaded + (!isReloading?RoundingFunctions.RoundQty(record.getLoadQty()-record.getSalesQty()+record.getFreshQty()):RoundingFunctions.RoundQty(record.getLoadQty())))));

						//initializes the values sold/fresh/reserved when not reloading
						if(!isReloading){
							updateVehicleStock.setFieldValueOff("ReservedQty", "0");
							updateVehicleStock.setFieldValueOff("SalesQty", "0");
							updateVehicleStock.setFieldValueOff("FreshQty", "0");
							
							// Writes ExpiredQty only when tblVehicleStock has that column.
							if(SqlUtilities.FieldExists(context, mDbHlpr, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", mDBFCache))
							updateVehicleStock.setFieldValueOff("ExpiredQty", Float.toString(record.getExpiredQty()));
							
							updateVehicleStock.setFieldValueOff("ReturnQty", "0");
						}
						
						updateVehicleStock.setFieldValueOff("LastUpdatedOn", currentDate);
						// Unmatched rows keep their old LineNumber and LoadCode. Their LoadQty is
						// still rewritten, with recordLoaded at 0.
						if(newLoadingLine > -1)
							updateVehicleStock.setFieldValueOff("LineNumber", Integer.toString(newLoadingLine));

						if(newLoadingCode.length() != 0)
							updateVehicleStock.setFieldValueOff("LoadCode", newLoadingCode);
						
						//prepare container with the sql query
						updateVehicleStock.setEntityObjectsToSave();

						//Add updateVehicle Stock query to the array of queries
						entityObjContainer.addEntityObject(updateVehicleStock);
					}
					
					// Loaded products with no existing row become new rows with a random id.
					for(TblVehicleStockRecords loadedRecords: loadedProducts){
						//check is there is any record of loading that is not marked as process and insert a new tuple with the data
						if(!loadedRecords.getIsProcessed()){

							EntityObject insertVehicleStock = new EntityObject("tblVehicleStock", true, 
									"", -1, "VehicleStockID", "", true, true, "");

							insertVehicleStock.setFieldValueOff("VehicleStockID", UUID.randomUUID().toString());
							insertVehicleStock.setFieldValueOff("LoadQty", String.valueOf(RoundingFunctions.RoundQty(loadedRecords.getLoadQty())));
							insertVehicleStock.setFieldValueOff("LineNumber", String.valueOf(loadedRecords.getLineNumber()));

							//initialize the values
							insertVehicleStock.setFieldValueOff("SalesQty", "0");
							insertVehicleStock.setFieldValueOff("FreshQty", "0");
							// ReturnQty starts at the loading row's expired quantity, while
							// SalesQty, FreshQty and ReservedQty start at 0.
							insertVehicleStock.setFieldValueOff("ReturnQty", Float.toString(loadedRecords.getExpiredQty()));
							insertVehicleStock.setFieldValueOff("ReservedQty", "0");
							
							DbHelper mDbHlpr = null;
							DBFieldsLRUCache mDBFCache = ((XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();
							
							LocalDbManager ldbm = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), dbprop);
							mDbHlpr = ldbm.getDbHelper();
							
							if(SqlUtilities.FieldExists(context, mDbHlpr, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", mDBFCache))
							insertVehicleStock.setFieldValueOff("ExpiredQty", Float.toString(loadedRecords.getExpiredQty()));
							
							insertVehicleStock.setFieldValueOff("LastUpdatedOn", currentDate);
							
							insertVehicleStock.setFieldValueOff("slmid", slmid);
							insertVehicleStock.setFieldValueOff("wrhid", String.valueOf(wrhid));
							
							insertVehicleStock.setFieldValueOff("LoadCode", loadCode);
							insertVehicleStock.setFieldValueOff("stiid", String.valueOf(loadedRecords.getStiid()));
							insertVehicleStock.setFieldValueOff("uniid", "-1");
							insertVehicleStock.setFieldValueOff("IsUnloaded", "0");

							//prepare container with the sql query
							insertVehicleStock.setEntityObjectsToSave();

							//Add insertVehicle Stock query to the array of queries
							entityObjContainer.addEntityObject(insertVehicleStock);

							numberOfLines++;
							totalQtyA = totalQtyA + loadedRecords.getLoadQty() ;

						}	
					}
			//normal load to defined wrh if no reset is set on load, or no current stock exists
			}else if((!isReloading && (resetQtyOnLoad == 0)) || vehicleStock == null){

				for(TblVehicleStockRecords loadedRecords: loadedProducts){

					EntityObject insertVehicleStock = new EntityObject("tblVehicleStock", true, 
							"", -1, "VehicleStockID", "", true, true, "");

					insertVehicleStock.setFieldValueOff("VehicleStockID", UUID.randomUUID().toString());
					insertVehicleStock.setFieldValueOff("LoadQty", String.valueOf(RoundingFunctions.RoundQty(loadedRecords.getLoadQty())));
					insertVehicleStock.setFieldValueOff("LineNumber", String.valueOf(loadedRecords.getLineNumber()));

					//initialize the values
					insertVehicleStock.setFieldValueOff("SalesQty", "0");
					insertVehicleStock.setFieldValueOff("FreshQty", "0");
					insertVehicleStock.setFieldValueOff("ReservedQty", "0");
					
					DbHelper mDbHlpr = null;
					DBFieldsLRUCache mDBFCache = ( (XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();
					
					LocalDbManager ldbm = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), dbprop);
					mDbHlpr = ldbm.getDbHelper();
					
					if(SqlUtilities.FieldExists(context, mDbHlpr, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", mDBFCache))
					insertVehicleStock.setFieldValueOff("ExpiredQty", Float.toString(loadedRecords.getExpiredQty()));
					
					// As in the merge branch, ReturnQty starts at the loaded expired quantity.
					insertVehicleStock.setFieldValueOff("ReturnQty", Float.toString(loadedRecords.getExpiredQty()));
					insertVehicleStock.setFieldValueOff("LastUpdatedOn", currentDate);
					insertVehicleStock.setFieldValueOff("slmid", slmid);
					insertVehicleStock.setFieldValueOff("wrhid", String.valueOf(wrhid));
					insertVehicleStock.setFieldValueOff("LoadCode", loadCode);
					insertVehicleStock.setFieldValueOff("stiid", String.valueOf(loadedRecords.getStiid()));
					insertVehicleStock.setFieldValueOff("uniid", "-1");
					insertVehicleStock.setFieldValueOff("IsUnloaded", "0");

					//prepare container with the sql query
					insertVehicleStock.setEntityObjectsToSave();

					//Add insertVehicle Stock query to the array of queries
					entityObjContainer.addEntityObject(insertVehicleStock);

					numberOfLines++;
					totalQtyA = totalQtyA + loadedRecords.getLoadQty() ;
				}	
			}

		} catch (Exception e) {
			// Any failure here, including a failed database call, leaves earlier queued objects in
			// place. doInBackground discards them by returning null.
			hasError = true;
			message = context.getString(R.string.XvanLoadErrorVehicleStock);
			message += e.getMessage();
		}

	}

	/**
	 * Insert in Exvan Loaded load info
	 * @throws Exception 
	 */
	private void InsertInExvanLoaded() throws Exception {
		DateFormatter df = new DateFormatter();

		EntityObject insertExvanLoaded = new EntityObject("tblExvanLoaded", true, 
				"", -1, "ExvanLoadID", "", true, true, "");

		//add the fields that the insert will take place
		insertExvanLoaded.setFieldValueOff("ExvanLoadID", UUID.randomUUID().toString());
		insertExvanLoaded.setFieldValueOff("Loadcode", loadCode);
		insertExvanLoaded.setFieldValueOff("LoadDate", df.formatCurrentDateTimeToDefaultTimeZone());
		
		insertExvanLoaded.setFieldValueOff("slmid", slmid);
		insertExvanLoaded.setFieldValueOff("wrhid", String.valueOf(wrhid));
		insertExvanLoaded.setFieldValueOff("TotalQtya", String.valueOf(RoundingFunctions.RoundQty((float) totalQtyA)));
		insertExvanLoaded.setFieldValueOff("NoOfLines", String.valueOf(numberOfLines));

		int type = 1;//loading
		if(isReloading) type = 2;//reloading

		insertExvanLoaded.setFieldValueOff("LoadType", String.valueOf(type));

		//prepare container with the sql query
		insertExvanLoaded.setEntityObjectsToSave();

		//Add VehicleStock query to the array of queries
		entityObjContainer.addEntityObject(insertExvanLoaded);
	}
	
	/**
	 * Unloading reads by wrhid, slmid and the configured pstid. Loading reads by loadCode. An
	 * empty result is an error here, unlike the stock read, because the document needs lines.
	 */
	private void GetLoadingUnloadingDocumentData(){

		JSONArray jsonResponce;

		if(isUnloading){//get unloading data
			jsonResponce = DatabaseFunctions.getWRHUnloadingInvoiceData(context, wrhid, slmid, 
					((XVanApp) context.getApplication()).getConfigurationObject().getPstid());
		}else{//get loading data
			jsonResponce = DatabaseFunctions.getWRHLoadingInvoiceData(context, loadCode);
		}

		if (jsonResponce == null) {
			hasError = true;
			message = context.getString(R.string.XvanLoadErrorDocumentData);
			message += context.getString(R.string.ErrorRetrievingDataFromDatabase);
			return;
		}

		try {

			JSONObject checkJsonObject = jsonResponce.getJSONObject(0);
			if (!checkJsonObject.getBoolean("success")) {
				hasError = true;
				message = context.getString(R.string.XvanLoadErrorDocumentData);
				message += checkJsonObject.getString("description");
				return;
			}
			JSONArray jArray = checkJsonObject.getJSONArray("data");

			if (jArray == null) {
				hasError = true;
				message = context.getString(R.string.XvanLoadErrorDocumentData);
				message += context.getString(R.string.ErrorRetrievingDataFromDatabase);
				return;
			}

			if (jArray.length() == 0) {
				hasError = true;
				message = context.getString(R.string.XvanLoadErrorDocumentData);
				message += context.getString(R.string.XvanNoDataFound);
				return;
			}

			//copy jsonarray data to local to be used
			documentArray = jArray;

		} catch (Exception e) {
			hasError = true;
			message = context.getString(R.string.XvanLoadErrorDocumentData);
			message += e.getMessage();
		}

	}
	
	/**
	 * Best effort. A null response, a failed response, missing data or an exception leaves the
	 * fields at 0 and empty text without setting hasError. Rows of LoadType 1 set the related
	 * load; rows of LoadType 2 are collected as reloads.
	 */
	private void GetPreviousLoadings(){
		
		JSONArray jsonResponce = DatabaseFunctions.getPreviousLoadings(context, slmid, wrhid);
		
		if (jsonResponce == null)
			return;
		
		try {

			JSONObject checkJsonObject = jsonResponce.getJSONObject(0);
			if (!checkJsonObject.getBoolean("success")) {
			
				return;
			}
			JSONArray jArray = checkJsonObject.getJSONArray("data");

			if (jArray == null) {
				return;
			}
			
			StringBuilder sb = new StringBuilder();
			StringBuilder sbCode = new StringBuilder();
			
			//save the loads info
			for(int j=0;j<jArray.length();j++)
			{
				// Null entries in the data are skipped.
				if(jArray.get(j) != null){//if we have found load save the info

					JSONObject current = jArray.getJSONObject(j);

					if(!current.isNull("xidid") && !current.isNull("LoadType") && current.getInt("LoadType")==1){
						// Each LoadType 1 row overwrites the previous one, so the last such row in
						// data order wins.
						relatedXidid = current.getInt("xidid");
						relatedXididCode = quoteSqlText(current.getString("LoadCode"));
					}else if(!current.isNull("xidid") && !current.isNull("LoadType") && current.getInt("LoadType")==2){
						// For reloads with xidid 41 and 42, the builder ends as "41, 42, ".
						sb.append(Integer.toString(current.getInt("xidid")));
						sb.append(", ");
						
						//save the current reloaded loadcodes
						sbCode.append(quoteSqlText(current.getString("LoadCode")));
						sbCode.append(", ");
					}
				}
			}
			
			// Strips the trailing ", ", so that example becomes "41, 42". A builder of length 2 or
			// less leaves the field empty.
			if(sb.length() > 2)
				reloadedXidids = sb.substring(0, sb.length()-2).toString();
			
			if(sbCode.length() > 2)
				reloadedXididsCode = sbCode.substring(0, sbCode.length()-2).toString();

		} catch (Exception e) {
		}
		
		
	}


	/**
	 * Queues the document header. Direction depends on isUnloading: an unload goes from the
	 * vehicle wrhid to the central warehouse, and a load goes the other way. An unload takes both
	 * dosid and xdtid from the unloading document. A reload takes dosid from the loading document
	 * and xdtid from the reloading document. The related fields are filled only on unloads,
	 * because only then does GetPreviousLoadings run.
	 */
	private EntityObject WRHHeaderInit() throws Exception {

		EntityObject wrhHeader = new EntityObject("tblWRHMaster", true, 
				"xidid", -1, "", "", true,true, "");
		
		//add the fields that the insert will take place
		wrhHeader.setFieldValueOff("slmid", slmid);
		
		if(isUnloading){
			wrhHeader.setFieldValueOff("wrhidfrom", Integer.toString(wrhid));
			wrhHeader.setFieldValueOff("wrhidto", Integer.toString(centralwrhid));
		}else{
			wrhHeader.setFieldValueOff("wrhidfrom", Integer.toString(centralwrhid));
			wrhHeader.setFieldValueOff("wrhidto", Integer.toString(wrhid));
		}
		
		//here check if the options is set to unloading from global xvan data
		if(isUnloading){
			wrhHeader.setFieldValueOff("dosid", Integer.toString( ((XVanApp) context.getApplication()).getWRHUnloadingDocument().getDosid() ));
			wrhHeader.setFieldValueOff("xdtid", Integer.toString(((XVanApp) context.getApplication()).getWRHUnloadingDocument().getXdtid() ));
		}else{//normalload/reload
			wrhHeader.setFieldValueOff("dosid", Integer.toString(((XVanApp) context.getApplication()).getWRHLoadingDocument().getDosid()));
			if(isReloading){
				wrhHeader.setFieldValueOff("xdtid", Integer.toString(((XVanApp) context.getApplication()).getWRHReloadingDocument().getXdtid()));
			}else{
				wrhHeader.setFieldValueOff("xdtid", Integer.toString(((XVanApp) context.getApplication()).getWRHLoadingDocument().getXdtid()));
			}
		}

		// Both document dates come from separate calls to the same formatter.
		wrhHeader.setFieldValueOff("dockatahorisidate", df.formatCurrentDateTimeToDefaultTimeZone());
		wrhHeader.setFieldValueOff("docekdosidate", df.formatCurrentDateTimeToDefaultTimeZone());
		
		wrhHeader.setFieldValueOff("isprinted", "0");
		
		wrhHeader.setFieldValueOff("relatedxidid", Integer.toString(relatedXidid));
		wrhHeader.setFieldValueOff("reloadedxidids", reloadedXidids);
		
		//prepare container with the sql query
		wrhHeader.setEntityObjectsToSave();

		return wrhHeader;
	}

	/**
	 * Builds one queued detail line, with LineNumber equal to the loop index plus 1. For an unload
	 * the quantity is LoadQty - SalesQty + FreshQty: 12 - 5 + 2 = 9, and with LoadPrice 1.5 the
	 * value is 13.5. For a load the quantity is LoadQty and the value is LoadGrossValue. The
	 * header loop repeats these formulas for its totals, so both must change together.
	 */
	private EntityObject WRHDetailInit(JSONObject product, int lineNumber, Integer masterIdValue)throws Exception {


		EntityObject wrhDetail = new EntityObject("tblWRHDetail", true, 
				"xddid", -1, "", "", false, false, "");
		
		//add the fields that the insert will take place
		wrhDetail.setFieldValueOff("LineNumber", Integer.toString(lineNumber+1));
		wrhDetail.setFieldValueOff("xidid", Integer.toString(masterIdValue));
		wrhDetail.setFieldValueOff("stiid", Integer.toString(product.getInt("stiid")));

		if(isUnloading){
			wrhDetail.setFieldValueOff("wrhidfrom",Integer.toString(wrhid));
			wrhDetail.setFieldValueOff("wrhidto",Integer.toString(centralwrhid));
		}else{
			wrhDetail.setFieldValueOff("wrhidfrom", Integer.toString(centralwrhid));
			wrhDetail.setFieldValueOff("wrhidto",Integer.toString(wrhid));
		}
		
		//if options is unloading
		if(isUnloading){
			
			float freshQty = RoundingFunctions.RoundQty((float) product.getDouble("FreshQty"));
			
			wrhDetail.setFieldValueOff("stdqtya", Float.toString(RoundingFunctions.RoundQty((float) product.getDouble("LoadQty") - (float)product.getDouble("SalesQty")+freshQty)));
			wrhDetail.setFieldValueOff("stdqtyb", Float.toString(RoundingFunctions.RoundQty((float)CalculateQtys.CalculateOtherQty(true, (float)product.getDouble("LoadQty") - (float)product.getDouble("SalesQty")+freshQty, (float) product.getDouble("stiratiofrom"), (float) product.getDouble("stiratioto")))));
			
			if(!product.isNull("LoadPrice") && !product.getString("LoadPrice").equalsIgnoreCase("null"))
				wrhDetail.setFieldValueOff("xddnetvalue", Float.toString(RoundingFunctions.RoundValue((float) product.getDouble("LoadPrice") * ((float)product.getDouble("LoadQty") - (float)product.getDouble("SalesQty")+freshQty))));
			
			//save expired in case of unloading
			DbHelper mDbHlpr = null;
			DBFieldsLRUCache mDBFCache = ( (XVanApp) context.getApplicationContext()).getDBFieldsLRUCache();
			LocalDbManager ldbm = new LocalDbManager(context, ((XVanApp) context.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(context));
			mDbHlpr = ldbm.getDbHelper();
			
			// Expired quantity is written only when tblVehicleStock has an ExpiredQty column;
			// otherwise it is 0.
			if(SqlUtilities.FieldExists(context, mDbHlpr, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", mDBFCache))
			wrhDetail.setFieldValueOff("wrhexpiredqty", Float.toString(RoundingFunctions.RoundQty((float) product.getDouble("ExpiredQty"))));
			else
			wrhDetail.setFieldValueOff("wrhexpiredqty", "0");
			
			wrhDetail.setFieldValueOff("wrhfreshqty", Float.toString(freshQty));
			
		}else{
			//normal load/reload
			wrhDetail.setFieldValueOff("stdqtya", Float.toString(RoundingFunctions.RoundQty((float) product.getDouble("LoadQty"))));
			wrhDetail.setFieldValueOff("stdqtyb", Float.toString(RoundingFunctions.RoundQty((float)CalculateQtys.CalculateOtherQty(true, (float) product.getDouble("LoadQty"), (float) product.getDouble("stiratiofrom"), (float) product.getDouble("stiratioto")))));
			if(!product.isNull("LoadGrossValue") && !product.getString("LoadGrossValue").equalsIgnoreCase("null"))
				wrhDetail.setFieldValueOff("xddnetvalue", Float.toString(RoundingFunctions.RoundValue((float) product.getDouble("LoadGrossValue"))));		
		
			wrhDetail.setFieldValueOff("wrhexpiredqty", "0");
			wrhDetail.setFieldValueOff("wrhfreshqty", "0");
		}

		// The unit price is set for both directions when LoadPrice is present.
		if(!product.isNull("LoadPrice") && !product.getString("LoadPrice").equalsIgnoreCase("null"))
			wrhDetail.setFieldValueOff("xddnetunitprice", Float.toString(RoundingFunctions.RoundPrice((float) product.getDouble("LoadPrice"))));
		
		wrhDetail.setFieldValueOff("updqtya", Integer.toString(updqtya));
		
		// Always the raw LoadQty, even on an unload, so the line keeps the loaded amount beside
		// the moved amount.
		wrhDetail.setFieldValueOff("loadingqty", Float.toString(RoundingFunctions.RoundQty((float) product.getDouble("LoadQty"))));
		//prepare container with the sql query
		wrhDetail.setEntityObjectsToSave();

		return wrhDetail;
	}

	/**
	 * Writes its first argument into xidid. The loadCode and wrhid parameters hide the fields, and
	 * doInBackground passes the field values. loadCode is quoted, while slmid and wrhid are
	 * inserted as they are.
	 */
	private EntityObject UpdateExvanLoaded(int wrhidNumberToUpdate, String loadCode, int wrhid) throws Exception{
		
		String constraint = "LoadCode="+ quoteSqlText(loadCode) +" AND wrhid="+wrhid + " AND slmid=" + slmid;

		EntityObject updateExvanLoaded = new EntityObject("tblExvanLoaded", true, 
				"", -1, "ExvanLoadID", "", false, false, constraint);

		//Make the fields that the update will take place
		updateExvanLoaded.setFieldValueOff("xidid", Integer.toString(wrhidNumberToUpdate));

		//prepare container with the sql query
		updateExvanLoaded.setEntityObjectsToSave();
		return updateExvanLoaded;
	}

	/**
	 * Update the VehicleStock table for unloading, by setting all current loaded products
	 * IsUnloaded 1, to denote that vehicle has been unloaded.
	 * @throws Exception 
	 */
	private EntityObject UpdateUnloadVehicleStock(int wrhid) throws Exception {
		String constraint = "(tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND IsUnloaded=0 AND wrhid="+wrhid + " AND slmid=" + slmid;

		EntityObject vehicleStockUnloading = new EntityObject("tblVehicleStock", true, 
				"", -1, "VehicleStockID", "", false, false, constraint);

		//Make the fields that the update will take place
		vehicleStockUnloading.setFieldValueOff("IsUnloaded", Integer.toString(1));

		//prepare container with the sql query
		vehicleStockUnloading.setEntityObjectsToSave();
		return vehicleStockUnloading;
	}
	
	/**
	 * Stamps UnloadDate on open rows of this wrhid/slmid. With related code 'A1' and reload codes
	 * 'A2', 'A3', it adds " AND LoadCode IN('A1', 'A2', 'A3')". Without a related code, every open
	 * row is stamped, even when reload codes exist.
	 */
	private EntityObject UpdateUnloadExvanLoaded(int wrhid) throws Exception{
		StringBuilder constraint = new StringBuilder();
		constraint.append("wrhid=");
		constraint.append(wrhid);
		constraint.append(" AND slmid=");
		constraint.append(slmid); 
		constraint.append(" AND UnloadDate IS NULL ");
		if(!relatedXididCode.equalsIgnoreCase("")){
			constraint.append(" AND LoadCode IN(");
			constraint.append(relatedXididCode);
			
			if(!reloadedXididsCode.equalsIgnoreCase("")){
				constraint.append(", ");
				constraint.append(reloadedXididsCode);
			}
			
			constraint.append(")");
		}

		EntityObject updateExvanLoaded = new EntityObject("tblExvanLoaded", true, 
				"", -1, "ExvanLoadID", "", false, false, constraint.toString());

		//Make the fields that the update will take place
		updateExvanLoaded.setFieldValueOff("UnloadDate", df.formatCurrentDateTimeToDefaultTimeZone());

		//prepare container with the sql query
		updateExvanLoaded.setEntityObjectsToSave();
		return updateExvanLoaded;
	}
	

	//Returns the given text as a quoted SQL string literal
	private static String quoteSqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	//Performs the transaction with all the collected entity objects
	private JSONArray ExecuteWRHOfflineSave(){
		
			
		JSONArray jArray = null;

		try {
			TransactionObject tObj = new TransactionObject(context, activityProgressDialog, true);
			
			jArray = tObj.getTransaction(entityObjContainer.getEntityObjects()).executeTransaction();
			
		} catch (Exception e) {
			hasError = true;
			message = context.getString(R.string.XVanErrorTransaction);
			if(e.getMessage()!=null)
			message += e.getMessage();
			else
			message += e.toString();	
		}

		return jArray;

	}

	/**
	 * Queues tblLoading rows for the next working day, all under one generated code and
	 * description. A null product map means an error was recorded, and doInBackground checks
	 * hasError. An empty map queues nothing.
	 */
	private void createSdeForNextDay() {

		//prepare products
		SparseArray<ProductToLoad> stockToLoad = getProductsToLoad();
		if(stockToLoad == null) return;

		//prepare parameters
		String loadCode = createLoadCode();
		String loadDescr = createLoadDescr(loadCode);
		String loadDate = createLoadDate();

		//prepare tuples
		prepareTuplesForTblLoading(stockToLoad, loadCode, loadDescr, loadDate);

	}

	/**
	 * Rereads the vehicle stock rows and keeps the products whose computed stock quantity is
	 * positive. Keys are the data indexes, so skipped products leave gaps.
	 */
	private SparseArray<ProductToLoad> getProductsToLoad() {
		
		//Retrieve list of products ready to be loaded
		JSONArray jsonResponce = DatabaseFunctions.getRecordsFromTblVehicleStock(context, slmid, this.wrhid);

		if (jsonResponce == null) {
			hasError = true;
			message = context.getString(R.string.ErrorRetrievingDataFromDatabase);
			return null;
		}

		try {
			JSONObject checkJsonObject = jsonResponce.getJSONObject(0);

			if (!checkJsonObject.getBoolean("success")) {
				hasError = true;
				message = checkJsonObject.getString("description");
				return null;
			}

			JSONArray jArray = checkJsonObject.getJSONArray("data");

			//stockToLoad is the list of products to be loaded
			//key:index (0-n)
			//value:ProductToLoad representation
			SparseArray<ProductToLoad> stockToLoad = new SparseArray<ProductToLoad>();

			for (int i = 0, length = jArray.length(); i < length; i++) {
				JSONObject data = jArray.getJSONObject(i);

				ProductToLoad product = ProductToLoad.parseFrom(data);
				product.calculateQuantityInStock();

				if(product.getQuantity() > 0){
					stockToLoad.put(i, product);
				}
			}

			return stockToLoad;

		} catch (Exception e) {
			hasError = true;
			message = e.getMessage();
			e.printStackTrace();
		}

		// Reached only after an exception. hasError is already set.
		return null;
	}

	/**
	 * The code is "A", then slmid, a dash, a four-digit year with two-digit month and day, a dash,
	 * and a two-digit hour and minute. One is added to Calendar.MONTH because it counts from 0.
	 * Two runs in the same minute produce the same code.
	 */
	private String createLoadCode() {

		Calendar cal = GregorianCalendar.getInstance();

		return	"A" + ((XVanApp) context.getApplication()).getSlmid() + "-" + 
				cal.get(Calendar.YEAR) + String.format("%02d", cal.get(Calendar.MONTH) + 1) + String.format("%02d", cal.get(Calendar.DATE)) + "-" + 
				String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", cal.get(Calendar.MINUTE));
	}

	private String createLoadDescr(String loadCode) {

		return "AYTOMATH " + loadCode;
	}

	/**
	 * The date comes from CalendarUtils.getNextAvailableWorkingDate with offset 1. The quoted
	 * literal in the pattern fixes the time at midnight.
	 */
	private String createLoadDate() {

		Date tmrw = CalendarUtils.getNextAvailableWorkingDate(GregorianCalendar.getInstance(), 1);

		return new SimpleDateFormat("yyyy-MM-dd' 00:00:00'").format(tmrw);

	}

	/**
	 * Walks the SparseArray by position, not by key. Keys 0, 2 and 5 give LoadLine 1, 2 and 3, so
	 * the lines are consecutive despite the gaps.
	 */
	private void prepareTuplesForTblLoading(SparseArray<ProductToLoad> stockToLoad, String loadCode, String loadDescr, String loadDate) {

		final int length = stockToLoad.size();

		for (int i = 0; i < length; i++) {
			ProductToLoad product = stockToLoad.valueAt(i);

			if (product.getQuantity() != 0 || product.getExpiredStock() != 0) {

				EntityObject loadingEntityObj = prepareTuple(loadCode, loadDescr, i, product, loadDate);
				entityObjContainer.addEntityObject(loadingEntityObj);
			}
		}
	}

	/**
	 * Builds one tblLoading insert marked LoadImported 0. If setEntityObjectsToSave fails,
	 * hasError is set but the object is still returned and queued. doInBackground then returns
	 * null before the transaction runs.
	 */
	private EntityObject prepareTuple(String loadCode, String loadDescr, int index, ProductToLoad product, String loadDate) {

		String loadingId = UUID.randomUUID().toString();

		EntityObject loadingObject = null;

		loadingObject = new EntityObject("tblLoading", true,
				"", -1, "LoadingID", "", false, false, "");

		loadingObject.setFieldValueOff("LoadingID", loadingId);
		loadingObject.setFieldValueOff("LoadDate", loadDate);
		loadingObject.setFieldValueOff("LoadDescr", loadDescr);
		loadingObject.setFieldValueOff("stiid", product.getStiid());
		loadingObject.setFieldValueOff("wrhid", Integer.toString(wrhid));
		loadingObject.setFieldValueOff("LoadQty", Float.toString(product.getQuantity()));

		loadingObject.setFieldValueOff("LoadCode", loadCode);
		loadingObject.setFieldValueOff("LoadImported", "0");
		loadingObject.setFieldValueOff("LoadLine", Integer.toString(index + 1));
		loadingObject.setFieldValueOff("LoadQtyExpired", Float.toString(product.getExpiredStock()));

		try {
			loadingObject.setEntityObjectsToSave();
		} catch (Exception e) {
			e.printStackTrace();
			hasError = true;
			message = context.getString(R.string.XVanErrorTransaction)
					+ (e.getMessage() != null ? e.getMessage() : e.toString());
		}

		return loadingObject;
	}

}
