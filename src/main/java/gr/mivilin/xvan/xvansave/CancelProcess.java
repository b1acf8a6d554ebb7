/*
 * Annuls a list of invoice documents on a background thread. Errors are reported through
 * errorOccured and errorMessage, together with a null result. On a SUP connection it sends each
 * document to XVanSupDBConnector and stops at the first failure. Otherwise it works only in
 * offline mode 2. For each document it looks up the annulling document type, then reads the
 * header, detail lines and stock lines. From these it builds entity objects: a new annulling
 * header, detail lines with negated updqtya, a back-link on the original, and vehicle stock
 * updates. Everything is collected into one container and handed to TransactionObject in a single
 * call. The helpers share fields (annulsdtid, annuldosid, invmasterid, annullingmasterid), so each
 * document must go through them in the order doInBackground calls them.
 */
package gr.mivilin.xvan.xvansave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.SparseArray;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;

public class CancelProcess extends AsyncTask<Integer, Void, JSONArray> {
	
	protected String errorMessage;
	protected boolean errorOccured;
	/**
	 * Id of the document currently being annulled, as a string. It is reassigned on each loop
	 * pass, and HeaderInit and the stock-lines query read it.
	 */
	protected String invmasterid = null;
	/**
	 * Master id of the annulling header built for the current document. It stays -1 until
	 * HeaderInit's result is read back.
	 */
	protected Integer annullingmasterid=-1;
	private Activity context;
	protected ProgressDialog activityProgressDialog;
	private XVanDatabaseProperties dbprop;
	private DateFormatter df;
	/**
	 * Filled by GetAnnullingDocumentType. A value of zero is treated as "no annulling type found".
	 */
	private int annulsdtid=0;
	private int annuldosid=0;
	private ArrayList<ViewInvoicesGridRowObj> documentsToAnnul;
	private EntityObjectContainer entityObjContainer;
	private boolean setDocumentNumber=true;
	/**
	 * Keyed by dosid. It carries the series number of the last header built in this run to the
	 * next header with the same dosid.
	 */
	private SparseArray<Integer> documentNumbers = new SparseArray<Integer>();
	private String annulprintoutid="";
	private int annulcopies=0;
	/**
	 * These three lists are parallel: index n in each describes the same document to print.
	 */
	protected ArrayList<String> masterIdsToPrint =new ArrayList<String>();
	protected ArrayList<String> printoutIds =new ArrayList<String>();
	protected ArrayList<Integer> copies =new ArrayList<Integer>();
	/**
	 * Stays null until GetAnnullingDocumentType reads allowprint. doInBackground then unboxes it
	 * in a comparison with 1.
	 */
	private Integer allowPrint=null;
	
	public CancelProcess(Activity context, ProgressDialog progressDialog, ArrayList<ViewInvoicesGridRowObj> documentsToAnnul) {
		this.context = context;
		activityProgressDialog = progressDialog;
		dbprop = new XVanDatabaseProperties(context);
		df = new DateFormatter();
		this.documentsToAnnul = documentsToAnnul;
		entityObjContainer = new EntityObjectContainer();
		// A configuration value of 1 gives false, and any other value gives true. The flag is
		// passed to the EntityObject that reserves master ids.
		setDocumentNumber = ((XVanApp)context.getApplication()).getConfigurationObject().getSetDocnumOnPrint()==1?false:true;
	}

	@Override
	protected JSONArray doInBackground(Integer... params) {
		// On the SUP path no local entities are built. Each cancellation is a separate connector
		// call.
		if (DatabaseFunctions.getConnectionType(context)== ConnectionTypes.CONNECTION_TYPE_SUP){
			XVanSupDBConnector supConnector=new XVanSupDBConnector(context);
			String slmId=((XVanApp) context.getApplication()).getSlmid();
			Integer wrhid=((XVanApp) context.getApplication()).getCurrentWRHID();
			JSONArray supResult=null;
			for (ViewInvoicesGridRowObj rowObj : documentsToAnnul) {
				invmasterid=rowObj.getInvmasterid();
				supResult=supConnector.cancelDocument(invmasterid, slmId, wrhid);
				// The first failure is returned, so a later success does not hide it.
				if (supResult==null || !supResult.optJSONObject(0).optBoolean("success")) break;
			}
			// Holds the result of the last call made. An empty document list returns null without
			// setting errorOccured.
			return supResult;
		}
		try {
			// Only mode 2 is handled. Any other mode sets an error and returns null.
			if (dbprop.getOfflineOnlineMode()==2){
				// Ids are reserved for every document in one call, and element i is used for
				// document i.
				int[] availableInvMasterId = getAvailableInvMasterId();
				int docCount=documentsToAnnul.size();
				for (int i = 0; i < docCount; i++) {
					ViewInvoicesGridRowObj rowObj=documentsToAnnul.get(i);
					invmasterid=rowObj.getInvmasterid();
					int docToAnnulid=Integer.parseInt(rowObj.getInvmasterid());
					// Must run before HeaderInit. It sets annulsdtid, annuldosid and the print
					// fields that the later steps read.
					GetAnnullingDocumentType(docToAnnulid,((XVanApp)context.getApplication()).getSlm().getSLMVehicleid());
					if(errorOccured){
						return null;
					}
					JSONObject headerTable=GetDocumentHeader(docToAnnulid);
					if (errorOccured) {
						return null;
					}
					EntityObject headerEO=HeaderInit(headerTable,availableInvMasterId[i]);
					annullingmasterid=headerEO.getIntMasterID();
					entityObjContainer.addEntityObject(headerEO);
					// Returning here skips ExecuteOfflineSave. The header already added to the
					// container is therefore never passed to a transaction.
					if(annullingmasterid<=0){
						errorOccured=true;
						errorMessage=context.getString(R.string.XVanProblemAnnulDocumentTypesNumbering);
						return null;
					}
					JSONArray detailTable=GetDocumentDetail(docToAnnulid);
					if (errorOccured) {
						return null;
					}
					// Each original line becomes a new line under the annulling header.
					for(int j=0;j<detailTable.length();j++){
						JSONObject detailTableObj=detailTable.getJSONObject(j);
						EntityObject detailEO=DetailInit(detailTableObj,j,annullingmasterid);
						entityObjContainer.addEntityObject(detailEO);
					}
					// Records the annulling header's id on the original document.
					entityObjContainer.addEntityObject(UpdateDocAkiromenoInit(annullingmasterid,docToAnnulid));
					JSONArray stockTable=GetDocumentDetailStockLines(invmasterid);
					if (errorOccured) {
						return null;
					}
					for(int k=0;k<stockTable.length();k++){
						JSONObject stockTableObj=stockTable.getJSONObject(k);
						EntityObject stockEO=UpdateLineStockInit(stockTableObj);
						entityObjContainer.addEntityObject(stockEO);
					}
					// When allowPrint is 1, the annulling id and the print fields from the lookup
					// are queued for printing.
					if (allowPrint==1) {
						setDocumentToBePrinted();
					}
				}
					// Runs only after every document has been processed. A failure on any document
					// returns earlier, so no entity is passed to the transaction.
					return ExecuteOfflineSave();
			}
			else {
				errorOccured=true;
				errorMessage="Online document save not implemented";
			}
		} catch (Exception e) {
			errorOccured=true;
			errorMessage=e.getMessage();
		}
		return null;
	}
	

	/**
	 * Reads the first data row for the document and vehicle. It fails when the result is null,
	 * unsuccessful, missing data or empty, or when CancelID or dosid is 0. In the zero case the
	 * fields are assigned before the error is flagged.
	 */
	private void GetAnnullingDocumentType(int invmasterid_to_cancel, int vehicleid) {
		JSONArray result_GetAnnullingDocumentType=DatabaseFunctions.getAnnulDoc(context, invmasterid_to_cancel, vehicleid);
		if (result_GetAnnullingDocumentType==null){
			errorOccured=true;
			errorMessage = context.getString(R.string.XVanProblemAnnulDocumentType)+context
					.getString(R.string.ErrorRetrievingDataFromDatabase);
			return;
		}
		else {
			try {
				// An empty result array makes getJSONObject throw. The catch below turns that into
				// an error message.
				JSONObject jObj = result_GetAnnullingDocumentType.getJSONObject(0);
				if(jObj.getBoolean("success")){
					JSONArray annulData=jObj.getJSONArray("data");
					if(annulData==null){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemAnnulDocumentType)+context
								.getString(R.string.ErrorRetrievingDataFromDatabase);
						return;
					}
					if(annulData.length()==0){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemNoAnnulFound);
						return;
					}
					JSONObject annulObj=annulData.getJSONObject(0);
					annulprintoutid=annulObj.getString("printoutid");
					annulcopies=annulObj.getInt("copies");
					annulsdtid=annulObj.getInt("CancelID");
					annuldosid=annulObj.getInt("dosid");
					allowPrint=annulObj.getInt("allowprint");
					if(annulsdtid==0 || annuldosid==0){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemNoAnnulFound);
					}
				}
				else {
					errorOccured=true;
					errorMessage = context.getString(R.string.XVanProblemAnnulDocumentType)+jObj.getString("description");		
				}
			}
			catch(Exception e){
				errorOccured=true;
				errorMessage = context.getString(R.string.XVanProblemAnnulDocumentType)+e.getMessage();				
			}
		}
	}
	
	/**
	 * Returns only the first data row. Any further rows are ignored.
	 */
	private JSONObject GetDocumentHeader(int invmasterid) {
		JSONArray result_GetDocumentHeader=DatabaseFunctions.getDocumentToAnnul(context,invmasterid);
		if(result_GetDocumentHeader==null){
			errorOccured=true;
			errorMessage = context.getString(R.string.XVanProblemAnnulGetHeader)+context
					.getString(R.string.ErrorRetrievingDataFromDatabase);
			return null;
		}
		else {
			try {
				JSONObject jObj = result_GetDocumentHeader.getJSONObject(0);
				if(jObj.getBoolean("success")){
					JSONArray headerData=jObj.getJSONArray("data");
					if(headerData==null){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemAnnulGetHeader)+context
								.getString(R.string.ErrorRetrievingDataFromDatabase);
						return null;
					}
					if(headerData.length()==0){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemNoHeaderToAnnul);
						return null;
					}
					return headerData.getJSONObject(0);
				}
				else {
					errorOccured=true;
					errorMessage = context.getString(R.string.XVanProblemAnnulGetHeader)+jObj.getString("description");		
					return null;
				}
			}
			catch(Exception e){
				errorOccured=true;
				errorMessage = context.getString(R.string.XVanProblemAnnulGetHeader)+e.getMessage();				
				return null;
			}
		}
	}


	/**
	 * A document with no detail lines is reported as an error and cannot be annulled.
	 */
	private JSONArray GetDocumentDetail(int invmasterid) {
		JSONArray result_GetDocumentDetail=DatabaseFunctions.getDocumentLinesToAnnul(context,invmasterid);
		if(result_GetDocumentDetail==null){
			errorOccured=true;
			errorMessage = context.getString(R.string.XVanProblemAnnulGetDetail)+context
					.getString(R.string.ErrorRetrievingDataFromDatabase);
			return null;
		}
		else {
			try {
				JSONObject jObj = result_GetDocumentDetail.getJSONObject(0);
				if(jObj.getBoolean("success")){
					JSONArray detailData=jObj.getJSONArray("data");
					if(detailData==null){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemAnnulGetDetail)+context
								.getString(R.string.ErrorRetrievingDataFromDatabase);
						return null;
					}
					if(detailData.length()==0){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemNoDetailToAnnul);
						return null;
					}
					return detailData;
				}
				else {
					errorOccured=true;
					errorMessage = context.getString(R.string.XVanProblemAnnulGetDetail)+jObj.getString("description");		
					return null;
				}
			}
			catch(Exception e){
				errorOccured=true;
				errorMessage = context.getString(R.string.XVanProblemAnnulGetDetail)+e.getMessage();				
				return null;
			}
		}
	}
	
	/**
	 * The query is also filtered by the salesman's slmid. A successful result must contain at
	 * least one row.
	 */
	private JSONArray GetDocumentDetailStockLines(String invmasterid) {
		JSONArray result_GetDocumentDetailStockLines=DatabaseFunctions
				.getDocumentStockLinesToAnnul(context,invmasterid, ((XVanApp)context.getApplication()).getSlm().getSlmid());
		if(result_GetDocumentDetailStockLines==null){
			errorOccured=true;
			errorMessage = context.getString(R.string.XVanProblemAnnulGetStock)+context
					.getString(R.string.ErrorRetrievingDataFromDatabase);
			return null;
		}
		else {
			try {
				JSONObject jObj = result_GetDocumentDetailStockLines.getJSONObject(0);
				if(jObj.getBoolean("success")){
					JSONArray detailStockLinesData=jObj.getJSONArray("data");
					if(detailStockLinesData==null){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemAnnulGetStock)+context
								.getString(R.string.ErrorRetrievingDataFromDatabase);
						return null;
					}
					if(detailStockLinesData.length()==0){
						errorOccured=true;
						errorMessage = context.getString(R.string.XVanProblemNoStock);
						return null;
					}
					// Each stiid is compared only with the row before it. For example, A,A fails
					// with "A", while A,B,A passes.
					String prevStiid=null;
					for(int i=0;i<detailStockLinesData.length();i++){
						if(prevStiid!=null && prevStiid.equalsIgnoreCase(detailStockLinesData.getJSONObject(i).getString("stiid"))){
							errorOccured=true;
							errorMessage = String.format(context.getString(R.string.XVanProblemStockTooMany),prevStiid);
							return null;
						}
						prevStiid=detailStockLinesData.getJSONObject(i).getString("stiid");
					}
					return detailStockLinesData;
				}
				else {
					errorOccured=true;
					errorMessage = context.getString(R.string.XVanProblemAnnulGetStock)+jObj.getString("description");		
					return null;
				}
			}
			catch(Exception e){
				errorOccured=true;
				errorMessage = context.getString(R.string.XVanProblemAnnulGetStock)+e.getMessage();				
				return null;
			}
		}
	}


	/**
	 * Builds the annulling header from the original's header row. It uses the reserved master id
	 * and, if present, the series number last stored for annuldosid. Listed keys are dropped or
	 * replaced. docnumber, doscode and dockatahorisidate feed the reason text instead of being
	 * copied.
	 */
	private EntityObject HeaderInit(JSONObject headerTableObj, int availableInvMasterId) throws Exception {
		EntityObject invMaster = new EntityObject("tblInvMaster", true,
				"invmasterid", -1, "", "", true,
				true, "");
		invMaster.setMasterIDManually(availableInvMasterId);
		Integer seriesNumberValue = documentNumbers.get(annuldosid);
		if(seriesNumberValue!=null){
			invMaster.setSeriesNumberManually(seriesNumberValue);
		}
		Iterator<?> keys = headerTableObj.keys();
		String doscode="";
		int docnumber=0;
		String docDate="";
		while( keys.hasNext() ) {
			String key = (String)keys.next();
			if(!key.equalsIgnoreCase("invmasterid") && !key.equalsIgnoreCase("sdtid")
					 && !key.equalsIgnoreCase("dosid")
					 && !key.equalsIgnoreCase("docnumber")
					 && !key.equalsIgnoreCase("docidakiromeno")
					 && !key.equalsIgnoreCase("docidakirotiko")
					 && !key.equalsIgnoreCase("REPLID")
					 && !key.equalsIgnoreCase("dockatahorisidate")
					 && !key.equalsIgnoreCase("docekdosidate")
					 && !key.equalsIgnoreCase("docreason")
					 && !key.equalsIgnoreCase("doscode")
					 && !key.equalsIgnoreCase("isprinted")
					 && !key.equalsIgnoreCase("nextinvmasterid")
					 && !key.equalsIgnoreCase("previousinvmasterid")){
				try {
					String value = headerTableObj.getString(key);
					invMaster.setFieldValueOff(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(key.equalsIgnoreCase("docnumber")){
				docnumber=Integer.parseInt(headerTableObj.getString(key));
			}
			else if(key.equalsIgnoreCase("doscode")){
				doscode=headerTableObj.getString(key);
			}
			else if(key.equalsIgnoreCase("dockatahorisidate")){
				XVanSharedPreferencesManager preferencesManager = 
						new XVanDatabaseProperties(context).getPreferencesManager();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The source date must match yyyy-MM-dd HH:mm:ss. A ParseException propagates to
				// doInBackground's catch.
				Date d=formatter.parse(headerTableObj.getString(key));
				docDate=df.formatDateToCustomFormat(d, preferencesManager.getDateAndAlsoTimeFormat());
			}
		};
		// These values overwrite the copied fields. sdtid and dosid come from the annulling type,
		// docidakiromeno comes from the original's id, and both dates are set to now.
		invMaster.setFieldValueOff("sdtid",Integer.toString(annulsdtid));
		invMaster.setFieldValueOff("dosid",Integer.toString(annuldosid));
		invMaster.setFieldValueOff("docidakiromeno",invmasterid);
		invMaster.setFieldValueOff("dockatahorisidate",df.formatCurrentDateTimeToDefaultTimeZone());
		invMaster.setFieldValueOff("docekdosidate",df.formatCurrentDateTimeToDefaultTimeZone());
		// If the header lacks doscode, docnumber or dockatahorisidate, the formatted reason uses
		// "", 0 and "" for them.
		invMaster.setFieldValueOff("docreason",String.format(context.getString(R.string.XvanCancelReason), doscode, docnumber, docDate));

		invMaster.setEntityObjectsToSave();
		// Stored after setEntityObjectsToSave. The next header for the same dosid in this run is
		// then seeded with this number.
		documentNumbers.put(annuldosid, invMaster.getSeriesNumber());
		return invMaster;
	}



	/**
	 * Copies each column except invmasterid, invdetailid and REPLID, and points the copy at the
	 * annulling header's id.
	 */
	private EntityObject DetailInit(JSONObject detailTableObj, int i,
			Integer annullingmasterid2) throws Exception {
		EntityObject invDetail = new EntityObject("tblInvDetail",
				true, "invdetailid",
				-1, "", "", false, false, "");
		Iterator<?> keys = detailTableObj.keys();
		while( keys.hasNext() ) {
			String key = (String)keys.next();
			if(!key.equalsIgnoreCase("invmasterid") && !key.equalsIgnoreCase("invdetailid") 
						&& !key.equalsIgnoreCase("updqtya")){
				try {
					String value;
					if(!key.equalsIgnoreCase("REPLID")){
						value = detailTableObj.getString(key);
						invDetail.setFieldValueOff(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(key.equalsIgnoreCase("updqtya")){
				// Negates the quantity sign, so 1 becomes -1. A value that is not an integer
				// throws NumberFormatException.
				invDetail.setFieldValueOff(key, Integer.toString(Integer.parseInt(detailTableObj.getString(key))*-1));
			}
		};
		invDetail.setFieldValueOff("invmasterid", Integer.toString(annullingmasterid2));
		invDetail.setEntityObjectsToSave();
		return invDetail;
	}


	/**
	 * Updates the vehicle stock row named by VehicleStockID. When updqtya is -1, it reduces
	 * SalesQty by sumqtya; for example, 10 minus 3 gives 7. Any updqtya other than -1 or 1 sets no
	 * fields.
	 */
	private EntityObject UpdateLineStockInit(JSONObject stockTableObj) throws Exception {
		EntityObject vehicleStock = new EntityObject("tblVehicleStock", true,
				"", -1, "VehicleStockID",
				stockTableObj.getString("VehicleStockID"),
				false, false, "");
		if (stockTableObj.getInt("updqtya") == -1) {
			vehicleStock.setFieldValueOff("SalesQty",Float.toString(RoundingFunctions.RoundQty(
					(float) (stockTableObj.getDouble("SalesQty")-stockTableObj
							.getDouble("sumqtya")))));
			vehicleStock.setFieldValueOff("LastUpdatedOn", df.formatCurrentDateTimeToDefaultTimeZone());
		} else if (stockTableObj.getInt("updqtya") == 1) {
			// The row is deleted only when the fresh and expired remainders are both at or below
			// zero and SalesQty and LoadQty are also at or below zero.
			if (stockTableObj.getDouble("FreshQty")-stockTableObj
					.getDouble("sumfreshqty")<=0
					&& stockTableObj.getDouble("ExpiredQty")-stockTableObj
							.getDouble("sumexpiredqty")<=0
					&& stockTableObj.getDouble("SalesQty")<=0
					&& stockTableObj.getDouble("LoadQty")<=0) {
				vehicleStock.setCommandType(Globals.CommandType.DeleteCommand);
			} else {
				vehicleStock.setFieldValueOff("FreshQty", Float.toString(RoundingFunctions.RoundQty(
						(float) (stockTableObj.getDouble("FreshQty")-stockTableObj
								.getDouble("sumfreshqty")))));
				vehicleStock.setFieldValueOff("ExpiredQty", Float.toString(RoundingFunctions.RoundQty(
						(float) (stockTableObj.getDouble("ExpiredQty")-stockTableObj
								.getDouble("sumexpiredqty")))));
				// ReturnQty is set to the two remainders added together. For example, fresh 5-2
				// and expired 1-0 give FreshQty 3, ExpiredQty 1 and ReturnQty 4, each rounded with
				// RoundQty through float.
				vehicleStock.setFieldValueOff("ReturnQty", Float.toString(RoundingFunctions.RoundQty(
						(float) (stockTableObj.getDouble("FreshQty")-stockTableObj
								.getDouble("sumfreshqty")
								+stockTableObj.getDouble("ExpiredQty")-stockTableObj
								.getDouble("sumexpiredqty")))));
				vehicleStock.setFieldValueOff("LastUpdatedOn", df.formatCurrentDateTimeToDefaultTimeZone());
			}
		}

		vehicleStock.setEntityObjectsToSave();
		return vehicleStock;
	}
	
	/**
	 * Passes every collected entity, across all documents, to one TransactionObject. An exception
	 * becomes errorOccured and errorMessage with a null result.
	 */
	private JSONArray ExecuteOfflineSave() {
		try {
			TransactionObject cancelTransaction = new TransactionObject(
					context, activityProgressDialog,true);
			return cancelTransaction.getTransaction(entityObjContainer
					.getEntityObjects()).executeTransaction();
		} catch (Exception e) {
			errorOccured = true;
			errorMessage = e.getMessage();
			return null;
		}
	}
	
	/**
	 * Builds a tblInvMaster entity carrying the original document's id (invmasterid2) and sets its
	 * docidakirotiko to the annulling header's id.
	 */
	private EntityObject UpdateDocAkiromenoInit(int docidakirotiko, int invmasterid2) throws Exception {
		EntityObject invMaster = new EntityObject("tblInvMaster", true,
				"invmasterid", invmasterid2, "", "", false,
				false, "");
		invMaster.setFieldValueOff("docidakirotiko", Integer.toString(docidakirotiko));
		invMaster.setEntityObjectsToSave();
		return invMaster;
	}
	
	/**
	 * Reserves documentsToAnnul.size() master ids in one call. doInBackground indexes the result
	 * by document position.
	 */
	private int[] getAvailableInvMasterId() throws Exception {
		EntityObject invMaster = new EntityObject("tblInvMaster", true,
				"invmasterid", -1, "", "", true,
				setDocumentNumber, "");
		return invMaster.GetNextMasterID("tblInvMaster"
				, documentsToAnnul.size());
	}
	
	/**
	 * Appends one entry to each print list, keeping their indices aligned. It uses
	 * annullingmasterid and the print fields from the latest GetAnnullingDocumentType call.
	 */
	private void setDocumentToBePrinted(){
	    masterIdsToPrint.add(Integer.toString(annullingmasterid));
	    printoutIds.add(annulprintoutid);
	    copies.add(annulcopies);
	}


}
