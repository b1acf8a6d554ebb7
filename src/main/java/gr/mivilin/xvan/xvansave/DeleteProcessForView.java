/*
 * Background task that deletes, offline, a list of invoices chosen in a view and restores vehicle
 * stock for each. doInBackground first loads the vehicle stock for the current salesman and
 * warehouse into a TblVehicleStockRecordsHandler. Only if that succeeds does DeleteDocument walk
 * the invoices, querying each one's detail lines, adjusting the shared stock records, and queueing
 * stock updates plus header and detail deletes. All queued entities then run in one offline
 * transaction. The stock handler persists across invoices while the per-invoice collections are
 * reset, so later invoices start from stock already adjusted by earlier ones.
 */
package gr.mivilin.xvan.xvansave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.inventory.TblVehicleStockRecordsHandler;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteProcessForView extends AsyncTask<String, Void, JSONArray>{
	
	protected boolean errorOccured;
	protected String errorMessage;
	private Activity activityContext;
	private EntityObjectContainer entityObjContainer;
	DateFormatter df;
	private ProgressDialog progressDialog;
	/**
	 * Detail lines of the invoice being processed, refilled for each invoice by parseDetailsArray.
	 */
	private ArrayList<XVanProductItem> detailsitems;
	private ArrayList<ViewInvoicesGridRowObj> documentsToDelete;
	private TblVehicleStockRecordsHandler stock;
	/**
	 * Stock update mode of the current invoice, -1 for sales quantity or 1 for fresh and expired
	 * quantities; it is read from each row, so invoices in one run can differ.
	 */
	private int sdtupdqty;
	/**
	 * Products touched by the current invoice; because it is a set, a product on several lines
	 * yields one stock entity.
	 */
	private HashSet<String> modifiedProductsInStock = new HashSet<String>();

	
	public DeleteProcessForView(Activity pcontext,ProgressDialog pprogressDialog,ArrayList<ViewInvoicesGridRowObj> pdocumentsToDelete){
		activityContext=pcontext;
		progressDialog=pprogressDialog;		
		entityObjContainer=new EntityObjectContainer();
		df=new DateFormatter();
		documentsToDelete=pdocumentsToDelete;
		detailsitems=new ArrayList<XVanProductItem>();
	}
	
	protected JSONArray doInBackground(String...params){
		JSONArray result=null;
		try{
		    GetRecordsVehicleStock();		 
			// The check matters because stock stays null when loading fails, and UpdateStockRow
			// would then throw.
			if (!errorOccured) result= DeleteDocument();
		}catch(Exception e){
			errorOccured=true;
			errorMessage=e.getMessage();
		}
		return result;
	}
	
	/**
	 * A null array, success false, or null or empty data all set the same error. These early
	 * returns happen after the two lists are cleared, so the lists never keep a previous
	 * document's contents.
	 */
	private void parseDetailsArray(JSONArray detailsArray) throws JSONException
	{
		detailsitems.clear();
		modifiedProductsInStock.clear();
		if (detailsArray==null){
			errorOccured=true;
			errorMessage=activityContext.getString(R.string.XVanPopupDeleteFaiNoResults);			
			return;
		}
		
		// Only the first element is read; it carries the success flag and the rows under data.
		JSONObject jsObject1=detailsArray.getJSONObject(0);

		boolean success= jsObject1.getBoolean("success"); 

		if (!success){
			errorOccured=true;
			errorMessage=activityContext.getString(R.string.XVanPopupDeleteFaiNoResults);			
			return;
		}
		
		org.json.JSONArray detDataArray = jsObject1.getJSONArray("data");

		if (detDataArray==null) {
			errorOccured=true;
			errorMessage=activityContext.getString(R.string.XVanPopupDeleteFaiNoResults);			
			return;
		}

		if (detDataArray.length()==0)
		{
			errorOccured=true;
			errorMessage=activityContext.getString(R.string.XVanPopupDeleteFaiNoResults);			
			return;
		}
		
		// Each data row becomes an item. Optional columns are read only when present, non-null and
		// not the text null, so absent ones keep the item's defaults. expiredstock is missing
		// whenever the query left that column out.
		for (int i = 0; i < detDataArray.length(); i++)
		{
			JSONObject detRes = detDataArray.getJSONObject(i);

			XVanProductItem xvanitem=new XVanProductItem();

			xvanitem.setStiid(detRes.getString("stiid"));
	 		xvanitem.setQuantity((float) detRes.getDouble("stdqtya"));
	 		if (!detRes.isNull("VehicleStockID") && !detRes.getString("VehicleStockID").equalsIgnoreCase("null"))	xvanitem.setItemStockID(detRes.getString("VehicleStockID"));						
	 		if (!detRes.isNull("freshqty") && !detRes.getString("freshqty").equalsIgnoreCase("null"))	xvanitem.setFreshQtyA((float) detRes.getDouble("freshqty"));
	 		if (!detRes.isNull("expiredqty") && !detRes.getString("expiredqty").equalsIgnoreCase("null"))	xvanitem.setExpiredQtyA((float) detRes.getDouble("expiredqty"));
	 		if (!detRes.isNull("salesstock") && !detRes.getString("salesstock").equalsIgnoreCase("null"))	xvanitem.setSalesStock((float) detRes.getDouble("salesstock"));
	 		if (!detRes.isNull("loadstock") && !detRes.getString("loadstock").equalsIgnoreCase("null"))	xvanitem.setLoadStock((float) detRes.getDouble("loadstock"));
	 		if (!detRes.isNull("freshstock") && !detRes.getString("freshstock").equalsIgnoreCase("null"))	xvanitem.setFreshStock((float) detRes.getDouble("freshstock"));
	 		if (!detRes.isNull("expiredstock") && !detRes.getString("expiredstock").equalsIgnoreCase("null"))	xvanitem.setExpiredStock((float) detRes.getDouble("expiredstock"));

	 	
			detailsitems.add(xvanitem);
		}
		
	}
	
	
	/**
	 * For each invoice the steps run in order: the query fills detailsitems, the stock records are
	 * adjusted, then UpdateStockInit reads the set filled by that query. Example in mode -1: stock
	 * sales is 10, invoice A has 3 and invoice B has 2 of the same product; A queues 7 and B
	 * queues 5.
	 */
	public JSONArray  DeleteDocument() throws Exception{
		int len = documentsToDelete.size();
		String invmasterid;
		for (int i=0;i<len;i++){
			invmasterid=documentsToDelete.get(i).getInvmasterid();
			sdtupdqty=documentsToDelete.get(i).getSdtupdqty();
			
			getDetailsToUpdateStock(invmasterid);
			GetStockToUpdateArray();
			UpdateStockInit();		
			EntityObject deleteInvMaster=DeleteHeader(invmasterid);
			entityObjContainer.addEntityObject(deleteInvMaster);		
			EntityObject deleteInvDetail=DeleteDetail(invmasterid);
			entityObjContainer.addEntityObject(deleteInvDetail);		
				
		}		
		return ExecuteOfflineSave();
	}
	
	private void getDetailsToUpdateStock(String invmasterid) throws JSONException{
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT VehicleStockID, tblInvDetail.stiid, stdqtya, tblInvDetail.freshqty, tblInvDetail.expiredqty, tblVehicleStock.salesqty AS salesstock, tblVehicleStock.LoadQty AS loadstock, tblVehicleStock.freshqty AS freshstock ");
		// The expired stock column is added only when tblVehicleStock has an expiredqty field,
		// checked through the application's field cache.
		if (SqlUtilities.FieldExists("tblVehicleStock", "expiredqty","0","0","0","0", activityContext, progressDialog,((XVanApp)activityContext.getApplication()).getDBFieldsLRUCache(),new XVanDatabaseProperties(activityContext))){			
			queryBuilder.append(", tblVehicleStock.expiredqty AS expiredstock ");
		}
		// Only stock rows that are not unloaded and not deleted join; a detail line without such a
		// row drops out and its stock is not touched.
		queryBuilder.append("FROM tblInvDetail INNER JOIN tblVehicleStock ON tblVehicleStock.stiid=tblInvDetail.stiid WHERE invmasterid = "+invmasterid);
		queryBuilder.append(" AND tblVehicleStock.IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) ");			
		JSONArray detailsArray = InteractingWithDatabaseManager.executeQuery(activityContext,queryBuilder.toString(), progressDialog,new XVanDatabaseProperties(activityContext));
		parseDetailsArray(detailsArray);
	}
	
	
	/**
	 * The header delete targets the invoice by its numeric id; a non-numeric id throws
	 * NumberFormatException and ends the whole run before any save.
	 */
	private EntityObject DeleteHeader(String invmasterid) throws Exception {		
		EntityObject TblInvMaster=new EntityObject("tblInvMaster", true, "invmasterid", Integer.parseInt(invmasterid), "", "", false, false, "");
		TblInvMaster.setCommandType(Globals.CommandType.DeleteCommand);
		TblInvMaster.setEntityObjectsToSave();
		return TblInvMaster;
		
	}
	
	private EntityObject DeleteDetail(String invmasterid) throws Exception {		
		EntityObject TblInvDetail=new EntityObject("tblInvDetail", true, "invmasterid", -1, "", "", false, false, "invmasterid="+invmasterid);		
		TblInvDetail.setEntityObjectsToSave();
		return TblInvDetail;				
	}
	
	
	/**
	 * Runs every entity queued for all invoices in one offline transaction; its own failures are
	 * recorded here and return null.
	 */
	private JSONArray ExecuteOfflineSave(){
		try{
			TransactionObject offlineTRX=new TransactionObject(activityContext,progressDialog, true);
			gr.mivilin.databasecommunication.DatabaseTransaction offlineTransaction=offlineTRX.getTransaction(entityObjContainer.getEntityObjects());
			return offlineTransaction.executeTransaction();			
		}catch(Exception e){
			errorOccured=true;
			errorMessage=e.getMessage();
		}
		return null;
	}
	
	private void GetStockToUpdateArray(){
		for (int i=0;i<detailsitems.size();i++){
				UpdateStockRow(detailsitems.get(i));
		}
	}
	
	
	/**
	 * Looks the product up in the shared stock records and updates the record in place. If none
	 * exists, a new row built from the item's stock levels is added, so later lines and invoices
	 * find it. Mode 1 example: fresh 5 minus 2 and expired 4 minus 1 leave 3 and 3, giving return
	 * quantity 6.
	 */
	private  void  UpdateStockRow(XVanProductItem item){
		
		TblVehicleStockRecords record = stock.getRecord(item.getStiid());
		modifiedProductsInStock.add(item.getStiid()); //Συμπεριλαμβάνω όλα τα stiids για τα οποία έχω προφανώς τροποποιήσει απόθεμα, ακόμη και αν η τελική ποσότητα αποθεματος είναι ίση με το προηγούμενο
		if (record!=null){
			if (sdtupdqty==-1){
				record.setSalesQty(RoundingFunctions.RoundQty(record.getSalesQty()-item.getQuantity()));										
			}else if (sdtupdqty==1){
					record.setFreshQty(RoundingFunctions.RoundQty(record.getFreshQty()-item.getFreshQtyA()));
					record.setExpiredQty(RoundingFunctions.RoundQty(record.getExpiredQty()-item.getExpiredQtyA()));	
					record.setReturnQty(RoundingFunctions.RoundQty(record.getFreshQty()+record.getExpiredQty()));
					record.setLoadQty(RoundingFunctions.RoundQty(record.getLoadQty()));
			}
		}else {
			//add row
			TblVehicleStockRecords row=new TblVehicleStockRecords();
			row.setStiid(item.getStiid());
			if (sdtupdqty==-1){
				row.setSalesQty(RoundingFunctions.RoundQty(item.getSalesStock()-item.getQuantity()));
			}else if (sdtupdqty==1){
					row.setFreshQty(RoundingFunctions.RoundQty(item.getFreshStock()-item.getFreshQtyA()));
					row.setExpiredQty(RoundingFunctions.RoundQty(item.getExpiredStock()-item.getExpiredQtyA()));
					row.setReturnQty(RoundingFunctions.RoundQty(row.getExpiredQty()+row.getFreshQty()));
					row.setLoadQty(RoundingFunctions.RoundQty(item.getLoadStock()));
				}		
			row.setVehicleStockID(item.getItemStockID());			
			stock.addRow(row, item.getStiid());
		}
	}

	
	/**
	 * Every stiid in the set has a record, since UpdateStockRow either found or added it. Each
	 * becomes an entity keyed by VehicleStockID with the current mode's values and a timestamp.
	 */
	private void UpdateStockInit() throws Exception {
		TblVehicleStockRecords record;
		String vehicleStockID;
		for (String stiid:modifiedProductsInStock){
			record =stock.getRecord(stiid);
	    	vehicleStockID=record.getVehicleStockID();
			EntityObject TblVehicleStock=new EntityObject("tblVehicleStock", true, "", -1, "VehicleStockID", vehicleStockID, false, false, "");
							
			if (sdtupdqty==-1){
				TblVehicleStock.setFieldValueOff("SalesQty", Float.toString(RoundingFunctions.RoundQty(record.getSalesQty())));			
			}else if (sdtupdqty==1){
						TblVehicleStock.setFieldValueOff("ReturnQty", Float.toString(RoundingFunctions.RoundQty(record.getReturnQty())));
						TblVehicleStock.setFieldValueOff("FreshQty", Float.toString(RoundingFunctions.RoundQty(record.getFreshQty())));
						TblVehicleStock.setFieldValueOff("ExpiredQty", Float.toString(RoundingFunctions.RoundQty(record.getExpiredQty())));							
							// In mode 1 a product whose load, sales, fresh and expired quantities
							// are all zero gets a delete command instead.
							if (record.getLoadQty()==0 &&  record.getSalesQty()==0 &&  record.getFreshQty()==0 &&  record.getExpiredQty()==0){
								TblVehicleStock.setCommandType(Globals.CommandType.DeleteCommand);	
							}
					}
	          			
		    TblVehicleStock.setFieldValueOff("LastUpdatedOn", df.formatCurrentDateTimeToDefaultTimeZone());
			TblVehicleStock.setEntityObjectsToSave();
			entityObjContainer.addEntityObject(TblVehicleStock);			
		}
	}
	
	
	/**
	 * Loads all vehicle stock for the current salesman and warehouse. A null result, success
	 * false, null data or any exception sets an error whose message starts with the vehicle stock
	 * load text, and stock is left unset.
	 */
	private void GetRecordsVehicleStock(){		
		String slmid=((XVanApp)activityContext.getApplication()).getSlm().getSlmid();		
		Integer wrhid=((XVanApp)activityContext.getApplication()).getCurrentWRHID();
			
		JSONArray stockDetailsArray=DatabaseFunctions.getRecordsFromTblVehicleStock(activityContext, slmid, wrhid);
		  			
		if (stockDetailsArray==null){
			errorOccured=true;
			errorMessage=activityContext.getString(R.string.XvanLoadErrorVehicleStock)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);			
			return;
		}
		
		try {
			gr.mivilin.databasecommunication.JSONObject jsObject=stockDetailsArray.getJSONObject(0);
			
			boolean success= jsObject.getBoolean("success"); 
			
			if (!success){
				errorOccured=true;
				errorMessage=activityContext.getString(R.string.XvanLoadErrorVehicleStock)+jsObject.getString("description");			
				return;
			}
			
			JSONArray detailsArray = jsObject.getJSONArray("data");
			
			if (detailsArray==null) {
				errorOccured=true;
				errorMessage=activityContext.getString(R.string.XvanLoadErrorVehicleStock)+activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);			
				return;
			}
						
			// Built once per task run and shared by all invoices in the list.
			stock=new TblVehicleStockRecordsHandler(detailsArray);
		} catch (Exception e) {
			errorOccured=true;
			errorMessage=activityContext.getString(R.string.XvanLoadErrorVehicleStock)+e.getMessage();			
		}								
	 }
	
	
}
