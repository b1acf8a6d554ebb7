/*
 * Background task that deletes one invoice offline and puts its quantities back into the vehicle
 * stock. DeleteDocument merges the on-screen detail lines into one stock row per product and turns
 * each row into a tblVehicleStock entity. It then adds delete entities for the invoice header and
 * its detail lines, and ExecuteOfflineSave runs everything collected through one offline
 * transaction. The application's SDT update mode chooses whether sales quantity or fresh and
 * expired quantities are adjusted. Failures set errorOccured and errorMessage and leave the result
 * null.
 */
package gr.mivilin.xvan.xvansave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;

import java.util.ArrayList;

public class DeleteProcess extends AsyncTask<String, Void, JSONArray>{
	
	protected boolean errorOccured;
	protected String errorMessage;
	private XVanDetailHandler detailHandler;
	private Activity activityContext;
	private EntityObjectContainer entityObjContainer;
	DateFormatter df;
	private ProgressDialog progressDialog;
	
	public DeleteProcess(Activity pcontext,ProgressDialog pprogressDialog,XVanDetailHandler pdetailHandler){
		activityContext=pcontext;
		progressDialog=pprogressDialog;
		detailHandler=pdetailHandler;
		entityObjContainer=new EntityObjectContainer();
		df=new DateFormatter();
	}
	
	/**
	 * params[0] must be the invoice master id; a missing or non-numeric id throws, is recorded as
	 * an error, and gives a null result.
	 */
	protected JSONArray doInBackground(String...params){
		JSONArray result=null;
		try{
			result= DeleteDocument(params[0]);
		}catch(Exception e){
			errorOccured=true;
			errorMessage=e.getMessage();
		}
		return result;
	}
	
	/**
	 * Entities go into the shared container in order: stock updates first, then the header delete,
	 * then the detail delete.
	 */
	private JSONArray DeleteDocument(String invmasterid) throws Exception{
		ArrayList<TblVehicleStockRecords> stockArray=new ArrayList<TblVehicleStockRecords>();;
		stockArray=GetStockToUpdateArray();
		UpdateStockInit( stockArray);		
		EntityObject deleteInvMaster=DeleteHeader(invmasterid);
		entityObjContainer.addEntityObject(deleteInvMaster);		
		EntityObject deleteInvDetail=DeleteDetail(invmasterid);
		entityObjContainer.addEntityObject(deleteInvDetail);		
		return ExecuteOfflineSave();
	}
	
	private EntityObject DeleteHeader(String invmasterid) throws Exception {		
		EntityObject TblInvMaster=new EntityObject("tblInvMaster", true, "invmasterid", Integer.parseInt(invmasterid), "", "", false, false, "");
		TblInvMaster.setCommandType(Globals.CommandType.DeleteCommand);
		TblInvMaster.setEntityObjectsToSave();
		return TblInvMaster;
		
	}
	
	private EntityObject DeleteDetail(String invmasterid) throws Exception {		
		// Unlike the header, which is found by its parsed id, the detail rows are selected through
		// the invmasterid filter.
		EntityObject TblInvDetail=new EntityObject("tblInvDetail", true, "invmasterid", -1, "", "", false, false, "invmasterid="+invmasterid);		
		TblInvDetail.setEntityObjectsToSave();
		return TblInvDetail;				
	}
	
	
	/**
	 * Exceptions here are caught locally, so doInBackground never sees them; the flag and message
	 * are still set and null is returned.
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
	
	private ArrayList<TblVehicleStockRecords> GetStockToUpdateArray(){
		ArrayList<TblVehicleStockRecords> stockArray=new ArrayList<TblVehicleStockRecords>();
		for (int i=0;i<detailHandler.getItems().size();i++){
				stockArray=UpdateStockRow((XVanProductItem) detailHandler.getItems().get(i),stockArray);
		}
		return stockArray; 
	}
	
	
	/**
	 * Merges one detail line into the list by stiid, ignoring case. Mode -1 subtracts the line
	 * quantity from sales quantity. Mode 1 subtracts the fresh and expired amounts and recomputes
	 * return quantity as their sum. Example in mode -1: sales stock 10 and two lines of 2 and 3
	 * for one product give a new row of 8, then 5 on the match.
	 */
	private  ArrayList<TblVehicleStockRecords>  UpdateStockRow(XVanProductItem item,ArrayList<TblVehicleStockRecords> stockArray){
		
		if (stockArray==null) stockArray=new ArrayList<TblVehicleStockRecords>();
		boolean found =false;
		for (int k=0;k<stockArray.size();k++){
			if (stockArray.get(k).getStiid().equalsIgnoreCase(item.getStiid())){			
				//update
				if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()==-1){
					stockArray.get(k).setSalesQty(RoundingFunctions.RoundQty(stockArray.get(k).getSalesQty()-item.getQuantity()));
				}else if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()==1){
							stockArray.get(k).setFreshQty(RoundingFunctions.RoundQty(stockArray.get(k).getFreshQty()-item.getFreshQtyA()));
							stockArray.get(k).setExpiredQty(RoundingFunctions.RoundQty(stockArray.get(k).getExpiredQty()-item.getExpiredQtyA()));	
							stockArray.get(k).setReturnQty(RoundingFunctions.RoundQty(stockArray.get(k).getFreshQty()+stockArray.get(k).getExpiredQty()));
							stockArray.get(k).setLoadQty(RoundingFunctions.RoundQty(stockArray.get(k).getLoadQty()));
					}else{
						// In any other mode the match is passed over, so the search goes on and,
						// with no later match, a new row is appended.
						continue;
					}
				found =true;
				break;	
			}	
		}
		if (!found){
			//add row
			TblVehicleStockRecords row=new TblVehicleStockRecords();
			row.setStiid(item.getStiid());
			// A new row starts from the item's stored stock levels, not from zero; in mode 1,
			// fresh 5 minus 2 and expired 4 minus 1 give return quantity 6.
			if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()==-1){
				row.setSalesQty(RoundingFunctions.RoundQty(item.getSalesStock()-item.getQuantity()));
			}else if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()==1){
					row.setFreshQty(RoundingFunctions.RoundQty(item.getFreshStock()-item.getFreshQtyA()));
					row.setExpiredQty(RoundingFunctions.RoundQty(item.getExpiredStock()-item.getExpiredQtyA()));
					row.setReturnQty(RoundingFunctions.RoundQty(row.getExpiredQty()+row.getFreshQty()));
					row.setLoadQty(RoundingFunctions.RoundQty(item.getLoadStock()));
				}		
			row.setVehicleStockID(item.getItemStockID());
			stockArray.add(row);
		}
		return stockArray;
	}
	
	
	/**
	 * Writes one tblVehicleStock entity per merged row, identified by VehicleStockID, with the
	 * mode's quantities and a LastUpdatedOn timestamp.
	 */
	private void UpdateStockInit(ArrayList<TblVehicleStockRecords> stockArray ) throws Exception {
		
		for(int i=0;i<stockArray.size();i++){
	    	String vehicleStockID=stockArray.get(i).getVehicleStockID();
			EntityObject TblVehicleStock=new EntityObject("tblVehicleStock", true, "", -1, "VehicleStockID", vehicleStockID, false, false, "");
							
				if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()==-1){
					TblVehicleStock.setFieldValueOff("SalesQty", Float.toString(RoundingFunctions.RoundQty(stockArray.get(i).getSalesQty())));
					}else if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty()==1){
						TblVehicleStock.setFieldValueOff("ReturnQty", Float.toString(RoundingFunctions.RoundQty(stockArray.get(i).getReturnQty())));
						TblVehicleStock.setFieldValueOff("FreshQty", Float.toString(RoundingFunctions.RoundQty(stockArray.get(i).getFreshQty())));
						TblVehicleStock.setFieldValueOff("ExpiredQty", Float.toString(RoundingFunctions.RoundQty(stockArray.get(i).getExpiredQty())));							
							// In mode 1 a row whose load, sales, fresh and expired quantities are
							// all zero gets a delete command instead; mode -1 skips this check.
							if (stockArray.get(i).getLoadQty()==0 &&  stockArray.get(i).getSalesQty()==0 &&  stockArray.get(i).getFreshQty()==0 &&  stockArray.get(i).getExpiredQty()==0){
								TblVehicleStock.setCommandType(Globals.CommandType.DeleteCommand);	
							}
					}
	          			
		    	TblVehicleStock.setFieldValueOff("LastUpdatedOn", df.formatCurrentDateTimeToDefaultTimeZone());
				TblVehicleStock.setEntityObjectsToSave();
				entityObjContainer.addEntityObject(TblVehicleStock);
			
		}
		
	}
	
	
	
	
}
