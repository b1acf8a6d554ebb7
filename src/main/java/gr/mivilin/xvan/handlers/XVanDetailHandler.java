/*
 * Keeps the line items of a van sales document that is being created or edited, and loads a
 * document's saved lines from the database in the background. The handler's status, read from the
 * application when it is built, picks the behavior: in NEW_MODE edits and deletions change the
 * list directly, while in EDIT_MODE saved lines that are deleted are copied into a separate list
 * and marked DELETED_ITEM. initItemsIfNeeded and initItemsForCopyOrder start the InitDetailForm
 * task, which shows a progress dialog and either calls the SUP connector or builds an SQL query
 * whose columns depend on which optional columns exist. It then turns the rows into product items
 * and either appends them to items and recalculates totals, or hands them to the activity to be
 * checked from index 0. Each error path in the task shows a non-cancelable dialog whose OK button
 * finishes the activity.
 */
package gr.mivilin.xvan.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.extras.ErrorMessageFactoryOrder;
import gr.mivilin.pocketbizorderclasses.handlers.DetailHandler;
import gr.mivilin.pocketbizorderclasses.handlers.EditOrderHelper;
import gr.mivilin.pocketbizorderclasses.parsing.DetailsXML;
import gr.mivilin.pocketbizorderclasses.parsing.XMLExtrasTagObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.adapters.XVanDetailListViewAdapter;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.calculatevalues.CalculateDetailValues;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;

import java.io.Serializable;
import java.util.ArrayList;

public class XVanDetailHandler extends DetailHandler implements Serializable {

    /**
     * Fixed serialization id, so a serialized handler stays readable while this class's serialized
     * form is unchanged.
     */
    private static final long serialVersionUID = -3354737603289062916L;
    /**
     * The live list of lines behind the adapter; both constructors leave it non-null.
     */
    private ArrayList<XVanProductItem> items;
    /**
     * Stays null until the first saved line is deleted in EDIT_MODE, so callers of getDeletedItems
     * must handle null.
     */
    private ArrayList<XVanProductItem> deletedItems;
    /**
     * Snapshot of the application's mode, refreshed in initItemsIfNeeded; in a mode other than
     * NEW_MODE or EDIT_MODE the delete methods do nothing and setProductItem copies only the two
     * list fields.
     */
    private BaseApp.Status status;
   
    /**
     * The activity's application must be an XVanApp, or the cast throws ClassCastException; starts
     * with an empty list of lines.
     */
    public XVanDetailHandler(Activity activity){
    	status = ((XVanApp) activity.getApplication()).getCode();
    	items = new ArrayList<XVanProductItem>();
    }
    /**
     * The given list is kept as is rather than copied, so the caller and this handler share it;
     * null is replaced by an empty list.
     */
    public XVanDetailHandler(Activity activity, ArrayList<XVanProductItem> items){
    	status = ((XVanApp) activity.getApplication()).getCode();
    	this.items = items == null ? new ArrayList<XVanProductItem>() : items;
    }

    /**
     * Returns the live list, so a caller that changes it changes the handler's lines.
     */
    @Override
	public ArrayList<XVanProductItem> getItems(){
    	return items;
    }

	/**
	 * Returns null until a saved line has been deleted in EDIT_MODE.
	 */
	public ArrayList<XVanProductItem> getDeletedItems(){
    	return deletedItems;
    }
    
	/**
	 * Copies the edited values onto the existing item at position rather than storing productItem
	 * itself, so the stored item keeps the fields not listed, such as stiid, invdetailid and
	 * product status. Position must be a valid index or get throws. Both modes copy the same group
	 * of fields; EDIT_MODE also passes the item through EditOrderHelper.updateRowStatus partway
	 * through.
	 */
	public void setProductItem(int position, XVanProductItem productItem){
    	if(status == BaseApp.Status.NEW_MODE){
			items.get(position).setQuantity(productItem.getQuantity());
			items.get(position).setQuantityB(productItem.getQuantityB());
			items.get(position).setItemDiscount(productItem.getItemDiscount());
			items.get(position).setPricelistDiscount(productItem.getPricelistDiscount());
			items.get(position).setPrice(productItem.getPrice());
			items.get(position).setDisc1pcnt(productItem.getDisc1pcnt());
			items.get(position).setDisc2pcnt(productItem.getDisc2pcnt());
			items.get(position).setStock(productItem.getStock());
			items.get(position).setFreshQtyA(productItem.getFreshQtyA());
			items.get(position).setFreshQtyB(productItem.getFreshQtyB());
			items.get(position).setExpiredQtyA(productItem.getExpiredQtyA());
			items.get(position).setExpiredQtyB(productItem.getExpiredQtyB());
			items.get(position).setUdfchar1(productItem.getUdfchar1());
			items.get(position).setUdfchar2(productItem.getUdfchar2());
			items.get(position).setUdfchar3(productItem.getUdfchar3());
			items.get(position).setUdffloat1(productItem.getUdffloat1());
			items.get(position).setUdffloat2(productItem.getUdffloat2());
			items.get(position).setEfk(productItem.getEfk());
			items.get(position).setSpecialDiscountType(productItem.getSpecialDiscountType());
			items.get(position).setFreeQtyA(productItem.getFreeQtyA());
			items.get(position).setFreeQtyB(productItem.getFreeQtyB());
			items.get(position).setFreshQty(productItem.getFreshQty());
			items.get(position).setFreeQty(productItem.getFreeQty());
			items.get(position).setOtherQty(productItem.getOtherQty());
			items.get(position).setFreshUniid(productItem.getFreshUniid());
			items.get(position).setOtherUniid(productItem.getOtherUniid());
			items.get(position).setFreeUniid(productItem.getFreeUniid());
    	} else if(status == BaseApp.Status.EDIT_MODE){
    		items.get(position).setQuantity(productItem.getQuantity());
			items.get(position).setQuantityB(productItem.getQuantityB());
			items.get(position).setItemDiscount(productItem.getItemDiscount());
			items.get(position).setPricelistDiscount(productItem.getPricelistDiscount());
			items.get(position).setStock(productItem.getStock());
			items.get(position).setPrice(productItem.getPrice());
			items.get(position).setDisc1pcnt(productItem.getDisc1pcnt());
			items.get(position).setDisc2pcnt(productItem.getDisc2pcnt());
			items.get(position).setFreshQtyA(productItem.getFreshQtyA());
			items.get(position).setFreshQtyB(productItem.getFreshQtyB());
			items.get(position).setExpiredQtyA(productItem.getExpiredQtyA());
			items.get(position).setExpiredQtyB(productItem.getExpiredQtyB());
			items.get(position).setUdfchar1(productItem.getUdfchar1());
			items.get(position).setUdfchar2(productItem.getUdfchar2());
			items.get(position).setUdfchar3(productItem.getUdfchar3());
			items.get(position).setUdffloat1(productItem.getUdffloat1());
			items.get(position).setUdffloat2(productItem.getUdffloat2());
			items.get(position).setSpecialDiscountType(productItem.getSpecialDiscountType());
			items.get(position).setEfk(productItem.getEfk());
			// updateRowStatus sees the item after its quantities, prices and discounts are
			// updated; its result is cast back and stored at the same position, so the setters
			// below act on whatever object it returned.
			items.set(position, (XVanProductItem) EditOrderHelper.updateRowStatus(items.get(position)));
			items.get(position).setFreeQtyA(productItem.getFreeQtyA());
			items.get(position).setFreeQtyB(productItem.getFreeQtyB());
			items.get(position).setFreshQty(productItem.getFreshQty());
			items.get(position).setFreeQty(productItem.getFreeQty());
			items.get(position).setOtherQty(productItem.getOtherQty());
			items.get(position).setFreshUniid(productItem.getFreshUniid());
			items.get(position).setOtherUniid(productItem.getOtherUniid());
			items.get(position).setFreeUniid(productItem.getFreeUniid());
    	}
    	// These two copies run in every mode, including modes other than NEW_MODE and EDIT_MODE.
    	items.get(position).setProductListFields(productItem.getProductListFields());
    	items.get(position).setExtraEditableColumns(productItem.getExtraEditableColumns());
	}
    
    /**
     * In NEW_MODE the row is simply removed. In EDIT_MODE an item marked NEW_ITEM was never saved
     * and is dropped, while any other item is copied, the copy is marked DELETED_ITEM and kept in
     * deletedItems, and then the row is removed. The copy is taken before the removal, and the
     * status change goes on the copy only. CloneNotSupportedException from copy() reaches the
     * caller.
     */
    public void deleteItem(int position) throws CloneNotSupportedException{
    	if(status == BaseApp.Status.NEW_MODE){
    		items.remove(position);
    	} else if(status == BaseApp.Status.EDIT_MODE){
    		if(items.get(position).getProductStatus() == XVanProductItem.NEW_ITEM){
    			items.remove(position);
    		} else {
    			XVanProductItem copyItem = items.get(position).copy();
    			copyItem.setProductStatus(XVanProductItem.DELETED_ITEM);
    			items.remove(position);
    			if(deletedItems == null)
    				deletedItems = new ArrayList<XVanProductItem>();
    			deletedItems.add(copyItem);
    		}
		}
    }
    
    /**
     * Same rules as deleteItem, but the row is found by object: ArrayList.remove(Object) removes
     * the first element equal to product.
     */
    public void deleteItemProduct(XVanProductItem product) throws CloneNotSupportedException{
    	if(status == BaseApp.Status.NEW_MODE){
    		items.remove(product);
    	} else if(status == BaseApp.Status.EDIT_MODE){
    		if(product.getProductStatus() == XVanProductItem.NEW_ITEM){
    			items.remove(product);
    		} else {
    			XVanProductItem copyItem = product.copy();
    			copyItem.setProductStatus(XVanProductItem.DELETED_ITEM);
    			items.remove(product);
    			if(deletedItems == null)
    				deletedItems = new ArrayList<XVanProductItem>();
    			deletedItems.add(copyItem);
    		}   		
    	}
    	
    }
 
    /**
     * Loads the saved lines of the application's current document. NEW_MODE returns at once;
     * EDIT_MODE returns when the crash flag in XVanDatabaseProperties is set; any other mode goes
     * ahead. Nothing loads unless the activity has a grid object.
     */
    public void initItemsIfNeeded(XVanDetailListViewAdapter xVanOrderDL, DetailsXML detailsXML, Activity context, ProgressDialog dialog){
    	if(status == BaseApp.Status.NEW_MODE)
    		return;
    	else if(status == BaseApp.Status.EDIT_MODE){
			XVanDatabaseProperties propObjects = new XVanDatabaseProperties(context);
			if(propObjects.getEXVanCrashed()) return;
    	}
    		
    	// Re-read so that addItemsinDetails, which reads this field when the task finishes, acts
    	// on the current mode.
    	status = ((XVanApp) context.getApplication()).getCode();
    	
    	// The context must be an XVanActivity, or this cast throws.
    	XVanActivity activity = (XVanActivity) context;
    	
    	if(activity.getXMLGridObject() == null)
    		return;
    	
		// Must be called on the UI thread; the dialog argument is replaced by the one that
		// onPreExecute creates.
		new InitDetailForm(context, dialog, xVanOrderDL, detailsXML, activity.getXMLGridObject()).execute(((XVanApp)context.getApplication()).getInvmasterid());
    }
    
    /**
     * Loads the lines of the given invmasterid with no mode or crash checks and without refreshing
     * status. A null grid object is passed through here and turns off the extra editable columns.
     */
    public void initItemsForCopyOrder(XVanDetailListViewAdapter xVanOrderDL, DetailsXML detailsXML, Activity context, ProgressDialog dialog, String invmasterid){
    	XVanActivity activity = (XVanActivity) context;
    	new InitDetailForm(context, dialog, xVanOrderDL, detailsXML, activity.getXMLGridObject()).execute(invmasterid);
    }
       
	/**
	 * Background load of one document's lines: it takes the invmasterid, returns a JSONArray whose
	 * first object holds success, description and data, and feeds the parsed items back into the
	 * enclosing handler.
	 */
	private class InitDetailForm extends AsyncTask<String, Void, JSONArray>{

		/**
		 * Replaced in onPreExecute by the dialog created there.
		 */
		private ProgressDialog dialog;
		private XVanDetailListViewAdapter adapter;
		private DetailsXML detailsXML;
		private Activity context;
		/**
		 * May be null, and then the extra editable grid columns are neither selected nor parsed.
		 */
		private XVanGridXMLParsing gridXML;
		
		public InitDetailForm(Activity context, ProgressDialog dialog, XVanDetailListViewAdapter xVanOrderDL, DetailsXML detailsXML, XVanGridXMLParsing gridXML){
			this.context = context;
			this.dialog = dialog;
			this.adapter = xVanOrderDL;
			this.detailsXML = detailsXML;
			this.gridXML = gridXML;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the progress dialog is up while the
			// query runs.
			dialog = ProgressDialog.show(context, context.getString(R.string.XVanProgressDialogTitle), context.getString(R.string.XVanGetExistingXVanDetails));
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			if(DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP)
				return new XVanSupDBConnector(context).initDetailForm(params[0]);
			StringBuilder sqlStmt = new StringBuilder();
			// These base columns are always selected; the optional ones below are appended only
			// when the column is found.
			sqlStmt.append("select InvDetailID, STI.stiid, ssdunitprice, stdqtya, stdqtyb, uniida, uniidb, tblInvDetail.vatid, ssdnetvalue, stiratiofrom, stiratioto, ");
			sqlStmt.append("ssdvatpcnt, ssditemdiscpcnt, ssdpricelistdiscpcnt, ssditemdisc, ssdpaymentdisc, ssdpricelistdisc, ssdtraderdisc, packagingqty, ");
			// For example LoadQty 100, SalesQty 30 and FreshQty 5 give AvailableStock 105; with no
			// matching vehicle stock row the left join leaves it null.
			sqlStmt.append("tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty AS AvailableStock, ");
			sqlStmt.append("tblVehicleStock.VehicleStockID, tblVehicleStock.LoadQty AS loadstock, tblVehicleStock.SalesQty AS salesstock, tblVehicleStock.ReturnQty AS returnstock, tblVehicleStock.FreshQty AS freshstock, ");
			sqlStmt.append("ssdvatvalue, disc1pcnt, disc2pcnt, disc1, disc2, stiname, codcode, weight, tblInvMaster.tdotraderdiscpcnt, tblInvMaster.tdopaymentdiscpcnt ");
			sqlStmt.append(", tblInvDetail.freshqty, tblInvDetail.expiredqty, tblInvDetail.freshqtyb, tblInvDetail.expiredqtyb ");
			sqlStmt.append(", STI.DiscGroupID ");
			sqlStmt.append(", tblInvDetail.freeqty, tblInvDetail.otherqty ");
			// Each optional column is checked with FieldExistsHelper before it is appended, so the
			// query names only columns found in this database; the four numeric strings are passed
			// as given.
			if (DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail","freshuniid","0","0","0","0")) {
				sqlStmt.append(",tblInvDetail.freshuniid");
			}
			if (DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail","otheruniid","0","0","0","0")) {
				sqlStmt.append(",tblInvDetail.otheruniid");
			}
			if (DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail","freeuniid","0","0","0","0")) {
				sqlStmt.append(",tblInvDetail.freeuniid");
			}
			if (DatabaseFunctions.FieldExistsHelper(context,"tblVehicleStock","ExpiredQty","0","0","0","0")) {
				sqlStmt.append(",tblVehicleStock.ExpiredQty AS expiredstock");
			}
			// The set description and increment subqueries need tblSets as well, so they are added
			// only when both checks pass.
			if (DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail","setid","2","3","1","267")) {
				sqlStmt.append(",tblInvDetail.setid");
				if (DatabaseFunctions.FieldExistsHelper(context,"tblSets","setid","0","0","0","0")) {
					sqlStmt.append(", (SELECT descr FROM tblSets WHERE setid = tblInvDetail.setid) AS SETDESCR, (SELECT qty FROM tblSetsDetail ");
					sqlStmt.append("WHERE setid = tblInvDetail.setid AND stiid=tblInvDetail.stiid) AS INCREMENTQTY");
				}
			}
			if(DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail","pstid","3","0","1214","703")) {
				sqlStmt.append(",tblInvDetail.pstid");
			}
			//////////// UDFCHAR1
			if(DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail", "udfchar1", "2", "3", "1", "340")) {
				sqlStmt.append(",tblInvDetail.udfchar1");
			}
			//////////// UDFCHAR2
			if(DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail", "udfchar2", "2", "3", "1", "341")) {
				sqlStmt.append(",tblInvDetail.udfchar2");
			}
			//////////// UDFFLOAT1
			if(DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail", "udffloat1", "2", "3", "1", "342")) {
				sqlStmt.append(",tblInvDetail.udffloat1");
			}
			//////////// UDFFLOAT2
			if(DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail", "udffloat2", "2", "3", "1", "343")) {
				sqlStmt.append(",tblInvDetail.udffloat2");
			}
			//////////// UDFCHAR3
			if(DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail", "udfchar3", "3", "60", "731", "808")) {
				sqlStmt.append(",tblInvDetail.udfchar3");
			}
			//////////////discountkind
			if(DatabaseFunctions.FieldExistsHelper(context,"tblInvDetail", "discountkind", "6", "151", "311", "2022")) {
				sqlStmt.append(",tblInvDetail.discountkind AS discountkind");
			}
	        /////////////// EFK
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI","efk","3","0","1214","703")){
	        	sqlStmt.append(", STI.efk ");
			}
	        /////////////// UDFCHAR1
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udfchar1", "2", "3", "1", "28")) {
	        	sqlStmt.append(", STI.udfchar1 AS stiudfchar1 ");
	        }
	        /////////////// UDFCHAR2
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udfchar2", "3", "0", "1206", "11220")) {
	        	sqlStmt.append(", STI.udfchar2 AS stiudfchar2 ");
	        }
	        /////////////// UDFCHAR3
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udfchar3", "2", "3", "921", "2520")) {
	        	sqlStmt.append(", STI.udfchar3 AS stiudfchar3 ");
	        }
	        /////////////// UDFCHAR4
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udfchar4", "4", "80", "723", "17610")) {
	        	sqlStmt.append(", STI.udfchar4 AS stiudfchar4 ");
	        }
	        /////////////// UDFCHAR5
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udfchar5", "4", "80", "723", "17620")) {
	        	sqlStmt.append(", STI.udfchar5 AS stiudfchar5 ");
	        }
	        /////////////// UDFFLOAT1
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udffloat1", "2", "3", "1", "29")) {
	        	sqlStmt.append(", STI.udffloat1 AS stiudffloat1 ");
	        }
	        /////////////// UDFINT1
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udfint1", "2", "3", "1", "26")) {
	        	sqlStmt.append(", STI.udfint1 AS stiudfint1 ");
	        }
	        /////////////// UDFMON1
	        if(DatabaseFunctions.FieldExistsHelper(context,"STI", "udfmon1", "2", "3", "1", "27")) {
	        	sqlStmt.append(", STI.udfmon1 AS stiudfmon1 ");
	        }

			// Each extra's field text goes into the select list verbatim, while
			// parseArrayListItems reads the value back under the extra's name.
			if(detailsXML.getExtras() != null && detailsXML.getExtras().size() !=0)
			{				
				for(int e=0;e<detailsXML.getExtras().size();e++)
					if(((XMLExtrasTagObject) detailsXML.getExtras().get(e)).getField()!=null)
					{
						sqlStmt.append(", ");
						sqlStmt.append(((XMLExtrasTagObject) detailsXML.getExtras().get(e)).getField());
					}
			}
			
			// The extra editable grid columns are fetched only when getSiebenKeyboard() is 1 and a
			// catalogue grid exists.
			boolean useKeyboardAndExtraEditableColumn = ((XVanApp)context.getApplication()).getConfigurationObject().getSiebenKeyboard() == 1 && gridXML != null ? true : false;
			
			// qtyA and qtyB columns are skipped, and alter-value data members are not selected
			// from tblInvDetail, although parseArrayListItems still builds an editable field for
			// them.
			if(useKeyboardAndExtraEditableColumn && gridXML.getColumnAttributes() != null 
					&& !gridXML.getColumnAttributes().isEmpty()){
	    		for(GridColumnAttributes columnAttr : gridXML.getColumnAttributes()){
	    			if(!isExtraEditableColumnToFetch(columnAttr)) continue;
	    			if(columnAttr.getType() != null && !CatalogueExtraEditableField.isAlterValue(columnAttr.getDataMember())){
	    				sqlStmt.append(", tblInvDetail.");
	    				sqlStmt.append(columnAttr.getDataMember());
	    			}
	    		}
			}
						
			// Each detail row is joined to its product and to its master row, which supplies the
			// trader and payment discount percentages.
			sqlStmt.append(" from tblinvdetail ");
			sqlStmt.append("inner join sti on sti.stiid=tblinvdetail.stiid INNER JOIN tblInvMaster ON tblInvMaster.invmasterid=tblInvDetail.invmasterid ");
			// A left join keeps a detail line even when the current warehouse and salesperson have
			// no live vehicle stock row; its stock columns then come back null.
			sqlStmt.append("LEFT OUTER JOIN tblVehicleStock ON STI.stiid=tblVehicleStock.stiid ");
			sqlStmt.append("AND tblVehicleStock.wrhid="+((XVanApp) context.getApplication()).getCurrentWRHID()+" ");
			sqlStmt.append("AND tblVehicleStock.slmid="+((XVanApp) context.getApplication()).getSlmid()+" ");
			sqlStmt.append("AND tblVehicleStock.IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) ");
			// The invmasterid is joined into the SQL text as received.
			sqlStmt.append("where tblinvdetail.invmasterid="+params[0]);
			// When the isDeleted column exists, only rows whose isDeleted is null are returned.
			if(DatabaseFunctions.FieldExistsHelper(context, "tblInvDetail", "isDeleted", "5", "121", "1203", "1895")) {
				sqlStmt.append(" AND (tblinvdetail.isDeleted is null)");
			}
			
			// The result may be null; onPostExecute shows an error dialog in that case.
			return InteractingWithDatabaseManager.executeQueryOffline(context, sqlStmt.toString(), new XVanDatabaseProperties(context));
		}

		@Override
		protected void onPostExecute(JSONArray detailsJSON) {
			super.onPostExecute(detailsJSON);
	    	dismissActivitysProgressDialog();
	    	ErrorMessageFactoryOrder errorMessage = new ErrorMessageFactoryOrder(context.getApplicationContext());
	    	// Tags the error text with this handler and task class.
	    	errorMessage.setCallingActivity(XVanDetailHandler.class).setCallingMethod(InitDetailForm.class);

	    	if(detailsJSON == null) {
	    		showDialog(errorMessage.createErrorMessage(context.getString(R.string.ErrorRetrievingDataFromDatabase)));
	    		return;
	    	}
	    	try{
	    		JSONObject detailjsonObject = detailsJSON.getJSONObject(0);
	    		// For SUP the success value is first read as text, so a Warning answer never
	    		// reaches the getBoolean check below.
	    		if(DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP && detailjsonObject.optString("success").equalsIgnoreCase("Warning")){
	    			XVanSupDBConnector.warnUserProductsNotFound(context, detailjsonObject.getString("description"));
	    		} else if(!detailjsonObject.getBoolean("success")){
	    			showDialog(detailjsonObject.getString("description"));
	    			return;
	    		}
	    		JSONArray data = detailjsonObject.getJSONArray("data");
	    		if(data == null){
	    			showDialog(context.getString(R.string.ErrorRetrievingDataFromDatabase));
	    			return;
	    		}
	    		// The rows are parsed fully before any are added, so a parse exception leaves
	    		// items unchanged.
	    		addItemsinDetails(parseArrayListItems(data));
	    	} catch(Exception e){
	    		showDialog(errorMessage.createErrorMessage(e));
	    	}
		}
				
		/**
		 * Outside NEW_MODE the rows are appended to items, net values and sums are recalculated
		 * over the whole list, and the adapter is told to refresh. In NEW_MODE items is left
		 * alone: the rows go to the activity as an array, and checkIfItemExistence starts from
		 * index 0.
		 */
		private void addItemsinDetails(ArrayList<XVanProductItem> temp_details) throws Exception{
			if(status != BaseApp.Status.NEW_MODE){
				items.addAll(temp_details);
				CalculateDetailValues.CalculateNetAndSumValues(context, items, false,false,null);
				adapter.notifyDataSetChanged();
			}else{						
				XVanProductItem[] products = temp_details.toArray(new XVanProductItem[temp_details.size()]);
				((XVanActivity)context).setTempProductsArray(products);
				((XVanActivity)context).checkIfItemExistence(0);			
			}
		}
		
		/**
		 * Builds one XVanProductItem per row. Throughout, a null entry and the literal text null
		 * are both treated as absent, and an absent value leaves that field unset. Every item is
		 * marked EXISTING_ITEM.
		 */
		private ArrayList<XVanProductItem> parseArrayListItems(JSONArray data) throws Exception{
			ArrayList<XVanProductItem> temp_products = new ArrayList<XVanProductItem>();
			for(int i=0;i<data.length();i++){
				JSONObject jobject = data.getJSONObject(i);
				XVanProductItem productItem = new XVanProductItem();
				productItem.setStiid(jobject.optString("stiid"));
				if(!jobject.isNull("ssdunitprice") && !jobject.getString("ssdunitprice").equalsIgnoreCase("null")){
					productItem.setPrice((float)jobject.getDouble("ssdunitprice"));	
				}
				if(!jobject.isNull("stdqtya") && !jobject.getString("stdqtya").equalsIgnoreCase("null")){
					productItem.setInitialQtya((float)jobject.getDouble("stdqtya"));
					productItem.setQuantity((float)jobject.getDouble("stdqtya"));//product item must have initial qtay and qtay value			
				}
				// Unlike stdqtya, stdqtyb sets only the current B quantity and no initial value.
				if(!jobject.isNull("stdqtyb") && !jobject.getString("stdqtyb").equalsIgnoreCase("null")){
					productItem.setQuantityB((float)jobject.getDouble("stdqtyb"));
				}
				productItem.setUniida(jobject.optString("uniida", null));
				productItem.setUniidb(jobject.optString("uniidb", null));
				if(!jobject.isNull("vatid")){
					productItem.setVatid(jobject.getInt("vatid"));
				}

				if(!jobject.isNull("ssdnetvalue") && !jobject.getString("ssdnetvalue").equalsIgnoreCase("null")){
					productItem.setNetValue((float)jobject.getDouble("ssdnetvalue"));
				}
				if(!jobject.isNull("ssdvatpcnt") && !jobject.getString("ssdvatpcnt").equalsIgnoreCase("null")){
					productItem.setVatPcnt((float)jobject.getDouble("ssdvatpcnt"));
				}
				if(!jobject.isNull("ssditemdiscpcnt") && !jobject.getString("ssditemdiscpcnt").equalsIgnoreCase("null")){
					productItem.setItemDiscount((float)jobject.getDouble("ssditemdiscpcnt"));
				}
				if(!jobject.isNull("ssdpricelistdiscpcnt") && !jobject.getString("ssdpricelistdiscpcnt").equalsIgnoreCase("null")){
					productItem.setPricelistDiscount((float)jobject.getDouble("ssdpricelistdiscpcnt"));
				}
				if(!jobject.isNull("ssditemdisc") && !jobject.getString("ssditemdisc").equalsIgnoreCase("null")){
					productItem.setItemDiscountValue((float)jobject.getDouble("ssditemdisc"));
				}
				if(!jobject.isNull("ssdpaymentdisc") && !jobject.getString("ssdpaymentdisc").equalsIgnoreCase("null")){
					productItem.setPaymentDiscountValue((float)jobject.getDouble("ssdpaymentdisc"));
				}
				if(!jobject.isNull("ssdpricelistdisc") && !jobject.getString("ssdpricelistdisc").equalsIgnoreCase("null")){
					productItem.setPricelistDiscountValue((float)jobject.getDouble("ssdpricelistdisc"));
				}
				if(!jobject.isNull("ssdtraderdisc") && !jobject.getString("ssdtraderdisc").equalsIgnoreCase("null")){
					productItem.setCustomerDiscount((float)jobject.getDouble("ssdtraderdisc"));
				}
				if(!jobject.isNull("ssdvatvalue") && !jobject.getString("ssdvatvalue").equalsIgnoreCase("null")){
					productItem.setVatValue((float)jobject.getDouble("ssdvatvalue"));
				}

				if(!jobject.isNull("stiratiofrom") && !jobject.getString("stiratiofrom").equalsIgnoreCase("null")){
					productItem.setStiratiofrom((float)jobject.getDouble("stiratiofrom"));
				}
				if(!jobject.isNull("stiratioto") && !jobject.getString("stiratioto").equalsIgnoreCase("null")){
					productItem.setStiratioto((float)jobject.getDouble("stiratioto"));
				}

				if(!jobject.isNull("disc1pcnt") && !jobject.getString("disc1pcnt").equalsIgnoreCase("null")){
					productItem.setDisc1pcnt((float)jobject.getDouble("disc1pcnt"));
				}
				if(!jobject.isNull("disc1") && !jobject.getString("disc1").equalsIgnoreCase("null")){
					productItem.setDisc1Value((float)jobject.getDouble("disc1"));
				}
				if(!jobject.isNull("disc2pcnt") && !jobject.getString("disc2pcnt").equalsIgnoreCase("null")){
					productItem.setDisc2pcnt((float)jobject.getDouble("disc2pcnt"));
				}
				if(!jobject.isNull("disc2") && !jobject.getString("disc2").equalsIgnoreCase("null")){
					productItem.setDisc2Value((float)jobject.getDouble("disc2"));					
				}

				// Fresh and expired quantities are taken only when above zero; initial values are
				// kept for the A quantities only.
				if(!jobject.isNull("freshqty") && jobject.getDouble("freshqty")>0.0){
					productItem.setFreshQtyA((float)jobject.getDouble("freshqty"));
					productItem.setInitialFreshQtyA(productItem.getFreshQtyA());
				}
				if(!jobject.isNull("expiredqty") && jobject.getDouble("expiredqty")>0.0){
					productItem.setExpiredQtyA((float)jobject.getDouble("expiredqty"));
					productItem.setInitialExpiredQtya(productItem.getExpiredQtyA());
				}
				if(!jobject.isNull("freshqtyb") && jobject.getDouble("freshqtyb")>0.0){
					productItem.setFreshQtyB((float)jobject.getDouble("freshqtyb"));
				}
				if(!jobject.isNull("expiredqtyb") && jobject.getDouble("expiredqtyb")>0.0){
					productItem.setExpiredQtyB((float)jobject.getDouble("expiredqtyb"));
				}

				// Stock columns are rounded with RoundQty and set only when positive, so zero or
				// null stock leaves the field unset.
				if(!jobject.isNull("freshstock") && jobject.getDouble("freshstock")>0.0){
					productItem.setFreshStock(RoundingFunctions.RoundQty((float)jobject.getDouble("freshstock")));
				}
				if(!jobject.isNull("expiredstock") && jobject.getDouble("expiredstock")>0.0){
					productItem.setExpiredStock(RoundingFunctions.RoundQty((float)jobject.getDouble("expiredstock")));
				}
				if(!jobject.isNull("salesstock") && jobject.getDouble("salesstock")>0.0){
					productItem.setSalesStock(RoundingFunctions.RoundQty((float)jobject.getDouble("salesstock")));
				}
				if(!jobject.isNull("returnstock") && jobject.getDouble("returnstock")>0.0){
					productItem.setReturnStock(RoundingFunctions.RoundQty((float)jobject.getDouble("returnstock")));
				}
				if(!jobject.isNull("loadstock") && jobject.getDouble("loadstock")>0.0){
					productItem.setLoadStock(RoundingFunctions.RoundQty((float)jobject.getDouble("loadstock")));
				}
				
				if(!jobject.isNull("vehiclestockid") && !jobject.getString("vehiclestockid").equalsIgnoreCase("null")){
					productItem.setItemStockID(jobject.getString("vehiclestockid"));
				}
				if(!jobject.isNull("setid") && !jobject.getString("setid").equalsIgnoreCase("null")){
					productItem.setSetid(jobject.getString("setid"));
				}
				if(!jobject.isNull("setdetailid") && !jobject.getString("setdetailid").equalsIgnoreCase("null")){
					productItem.setSetDetailId(jobject.getString("setdetailid"));
				}
				if(!jobject.isNull("setdescr") && !jobject.getString("setdescr").equalsIgnoreCase("null")){
					productItem.setSetDescription(jobject.getString("setdescr"));
				}
				if(!jobject.isNull("incrementqty") && !jobject.getString("incrementqty").equalsIgnoreCase("null")){
					productItem.setIncrementQuantity((float)jobject.getDouble("incrementqty"));
				}
				// Runs after the set increment above, so a packaging quantity replaces
				// INCREMENTQTY as the increment.
				if(!jobject.isNull("packagingqty") && !jobject.getString("packagingqty").equalsIgnoreCase("null")){
					productItem.setPackagingQty((float)jobject.getDouble("packagingqty"));
					productItem.setIncrementQuantity((float)jobject.getDouble("packagingqty"));
				}
				//////////////STI
	            if(!jobject.isNull("stiudfchar1") && !jobject.getString("stiudfchar1").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfchar1(jobject.getString("stiudfchar1"));                    
	            }
	            if(!jobject.isNull("stiudfchar2") && !jobject.getString("stiudfchar2").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfchar2(jobject.getString("stiudfchar2"));                    
	            }
	            if(!jobject.isNull("stiudfchar3") && !jobject.getString("stiudfchar3").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfchar3(jobject.getString("stiudfchar3"));
	            }
	            if(!jobject.isNull("stiudfchar4") && !jobject.getString("stiudfchar4").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfchar4(jobject.getString("stiudfchar4"));                    
	            }
	            if(!jobject.isNull("stiudfchar5") && !jobject.getString("stiudfchar5").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfchar5(jobject.getString("stiudfchar5"));                    
	            }
	            if(!jobject.isNull("stiudffloat1") && !jobject.getString("stiudffloat1").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfFloat1(jobject.getString("stiudffloat1"));
	            }
	            if(!jobject.isNull("stiudfint1") && !jobject.getString("stiudfint1").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfInt1(jobject.getString("stiudfint1"));
	            }	            
	            if(!jobject.isNull("stiudfmon1") && !jobject.getString("stiudfmon1").equalsIgnoreCase("null")) {
	            	productItem.setSTIUdfMon1(jobject.getString("stiudfmon1"));	                    
	            }
			
				productItem.setInvdetailid(jobject.optInt("InvDetailID"));
				// Marking rows EXISTING_ITEM means a later deleteItem in EDIT_MODE moves them into
				// deletedItems instead of dropping them.
				productItem.setProductStatus(XVanProductItem.EXISTING_ITEM);

				productItem.setProductName(jobject.optString("stiname"));
				productItem.setCode(jobject.optString("codcode"));
				productItem.setUdfchar1(jobject.optString("udfchar1"));
				productItem.setUdfchar2(jobject.optString("udfchar2"));
				productItem.setUdfchar3(jobject.optString("udfchar3"));
				if(!jobject.isNull("udffloat1") && !jobject.getString("udffloat1").equalsIgnoreCase("null")){
					productItem.setUdffloat1((float)jobject.getDouble("udffloat1"));	
				}
				if(!jobject.isNull("udffloat2") && !jobject.getString("udffloat2").equalsIgnoreCase("null")){
					productItem.setUdffloat2((float)jobject.getDouble("udffloat2"));	
				}				
				if(!jobject.isNull("DiscGroupID") && !jobject.getString("DiscGroupID").equalsIgnoreCase("null")){
					productItem.setStiDiscGroupID(jobject.optInt("DiscGroupID"));
				}
				if(!jobject.isNull("discountkind") && !jobject.getString("discountkind").equalsIgnoreCase("null")){
					productItem.setSpecialDiscountType(jobject.getInt("discountkind"));
				}
		        if(!jobject.isNull("efk") && !jobject.getString("efk").equalsIgnoreCase("null")){
		        	productItem.setEfk((float)jobject.getDouble("efk"));
				}
	    		// The same condition as in doInBackground, so a field is built for each editable
	    		// column that was also selected; it is recomputed for each row.
	    		boolean useKeyboardAndExtraEditableColumn = ((XVanApp)context.getApplication()).getConfigurationObject().getSiebenKeyboard() == 1 && gridXML != null ? true : false;
				
				if(useKeyboardAndExtraEditableColumn && gridXML.getColumnAttributes() != null 
						&& !gridXML.getColumnAttributes().isEmpty()){
		    		for(GridColumnAttributes columnAttr : gridXML.getColumnAttributes()){
		    			if(!isExtraEditableColumnToFetch(columnAttr)) continue;
		    			// Each editable column other than qtyA and qtyB that has a type gets a
		    			// field holding its data member, its mode, the stored value when the row
		    			// has one, and a display value formatted from those. The list is created
		    			// only when the first field is added.
		    			if(columnAttr.getType() != null){
		    				if(productItem.getExtraEditableColumns() == null)
		    					productItem.setExtraEditableColumns(new ArrayList<CatalogueExtraEditableField>());
		    				CatalogueExtraEditableField extraEditable = new CatalogueExtraEditableField();
		    				extraEditable.setDatamember(columnAttr.getDataMember());
		    				extraEditable.setMode(columnAttr.getType());
		    				if(!jobject.isNull(columnAttr.getDataMember()) && !jobject.getString(columnAttr.getDataMember()).equalsIgnoreCase("null")){
		    					extraEditable.setStorevalue(jobject.getString(columnAttr.getDataMember()));
		    				}
		    				extraEditable.setDisplayvalue(CatalogueExtraEditableField.formatDisplayValueByMode(extraEditable.getStorevalue(), extraEditable.getMode()));
		    				productItem.addNewExtraEditableColumn(extraEditable);
		    				// Non-alter-value columns are removed from the row object after being
		    				// copied, so the extras loop below reads this row without them.
		    				if(!CatalogueExtraEditableField.isAlterValue(columnAttr.getDataMember())){
		    					jobject.remove(columnAttr.getDataMember());
		    				}
		    			}
		    		}
				}
				
				// AvailableStock is read with a 0.0 fallback; in the example above a value of 105
				// becomes the stock after RoundQty.
				productItem.setStock(RoundingFunctions.RoundQty((float)jobject.optDouble("AvailableStock", 0.0)));
				// This replaces the customer discount taken earlier from ssdtraderdisc, so the
				// master's trader percentage wins when both are present.
				if(!jobject.isNull("tdotraderdiscpcnt") && !jobject.getString("tdotraderdiscpcnt").equalsIgnoreCase("null")){
					productItem.setCustomerDiscount((float)jobject.getDouble("tdotraderdiscpcnt"));
				}
				if(!jobject.isNull("tdopaymentdiscpcnt") && !jobject.getString("tdopaymentdiscpcnt").equalsIgnoreCase("null")){
					productItem.setPaymentDiscount((float)jobject.getDouble("tdopaymentdiscpcnt"));
				}
				
				// A free quantity is stored in one unit. When freeuniid matches uniidb, ignoring
				// case, the value is the B quantity and A is derived from it; otherwise it is the
				// A quantity and B is derived. The derivation uses the ratios parsed above, so
				// this must stay after them.
				productItem.setFreeUniid(jobject.optString("freeuniid"));
				if(!jobject.isNull("freeqty") && !jobject.getString("freeqty").equalsIgnoreCase("null")){
					productItem.setFreeQty((float)jobject.optDouble("freeqty", 0.0));
					if(productItem.getFreeUniid() != null && productItem.getFreeUniid().equalsIgnoreCase(productItem.getUniidb())){
						productItem.setFreeQtyB((float)jobject.optDouble("freeqty", 0.0));
						productItem.setFreeQtyA(CalculateQtys.CalculateOtherQty(false, productItem.getFreeQtyB(), productItem.getStiratiofrom(), productItem.getStiratioto()));
					} else {
						productItem.setFreeQtyA((float)jobject.optDouble("freeqty", 0.0));
						productItem.setFreeQtyB(CalculateQtys.CalculateOtherQty(true, productItem.getFreeQtyA(), productItem.getStiratiofrom(), productItem.getStiratioto()));
					}
				}
				// Read again without the above-zero filter used for FreshQtyA, so zero and
				// negative values reach FreshQty.
				if(!jobject.isNull("freshqty") && !jobject.getString("freshqty").equalsIgnoreCase("null")){
					productItem.setFreshQty((float)jobject.getDouble("freshqty"));
				}
				if(!jobject.isNull("otherqty") && !jobject.getString("otherqty").equalsIgnoreCase("null")){
					productItem.setOtherQty((float)jobject.getDouble("otherqty"));
				}
				productItem.setFreshUniid(jobject.optString("freshuniid"));
				productItem.setOtherUniid(jobject.optString("otheruniid"));

				// One name/value pair per extra, indexed like the extras list; an extra with a
				// null field leaves both cells null, and a null value in the row becomes an empty
				// string.
				if(detailsXML.getExtras() != null && detailsXML.getExtras().size() !=0)
				{
					String[][] extras = new String[detailsXML.getExtras().size()][2];	
					for(int e=0;e<detailsXML.getExtras().size();e++){
						if(((XMLExtrasTagObject) detailsXML.getExtras().get(e)).getField()!=null){
							extras[e][0] = ((XMLExtrasTagObject) detailsXML.getExtras().get(e)).getName(); 
							extras[e][1] = ""; 
							if(!jobject.isNull(((XMLExtrasTagObject) detailsXML.getExtras().get(e)).getName())){
								extras[e][1] = jobject.getString(((XMLExtrasTagObject) detailsXML.getExtras().get(e)).getName());
							}
						}
					}
					productItem.setAdditionalProductInfo(extras);
				}
				temp_products.add(productItem);
			}//for
			
			return temp_products;
		}
		
		/**
		 * Only editable columns whose data member is not qtyA or qtyB, ignoring case, become extra
		 * editable fields.
		 */
		private boolean isExtraEditableColumnToFetch(GridColumnAttributes columnAttr){
			return columnAttr.isEditable() && !columnAttr.getDataMember().equalsIgnoreCase("qtyA")
    					&& !columnAttr.getDataMember().equalsIgnoreCase("qtyB");
		}
		
		/**
		 * Each call here passes true, so every error dialog finishes the activity when OK is
		 * pressed.
		 */
		private void showDialog(String message){
			showDialog(message,true);
		}
		/**
		 * Not cancelable, so the user has to press OK, and when activityDismissal is true that
		 * press also finishes the activity.
		 */
		private void showDialog(String message, final boolean activityDismissal){
			AlertDialog.Builder errorsDialog = new AlertDialog.Builder(context);
			errorsDialog.setCancelable(false);
			errorsDialog.setTitle(R.string.MainAlertDialogTitle);
			errorsDialog.setMessage(message);
			errorsDialog.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(activityDismissal)
						context.finish();
				}
			});
			AlertDialog alert = errorsDialog.create();
			alert.show();
		}
		
		/**
		 * Dismisses only when the dialog is showing and the activity is not finishing; an
		 * exception from dismiss is printed and ignored, so onPostExecute still goes on.
		 */
		protected void dismissActivitysProgressDialog(){
			if(dialog != null && dialog.isShowing() && !context.isFinishing()){
				try{
					dialog.dismiss();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}//InitDetailForm
	
}
