/*
 * Runs an inventory save off the UI thread. doInBackground builds an ordered list of EntityObject
 * rows and hands the whole list to one TransactionObject, returning the resulting JSONArray, or
 * null on failure. prepareWRHDocumentTuples must run before preparePrintingVariables, because it
 * fills the lists that become the printing arrays. For each inventory document that has products
 * it adds a master row, then one detail row per product, using master ids reserved in a single
 * batch; it then adds one vehicle stock update or insert row per modified product. Failures are
 * caught rather than thrown, and they set hasError and message.
 */
package gr.mivilin.xvan.inventory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;
import gr.mivilin.xvan.xvansave.EntityObject;
import gr.mivilin.xvan.xvansave.TransactionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * This class saves document data into the database.
 */
public class SaveInventoryProcess extends AsyncTask<Void, Void, JSONArray> {

	/**
	 * hasError and message report failures from the background work: every caught exception sets
	 * hasError and stores a text in message, while doInBackground returns null.
	 */
	protected boolean hasError = false;
	protected String message = "";
	private InventoryXDTHandler mInventoryXDTHandler;
	private DateFormatter df = new DateFormatter();
	private Activity context;
	private ProgressDialog progressDialog;
	/**
	 * Rows to save, in transaction order: each document's master row followed by its detail rows,
	 * then all vehicle stock rows.
	 */
	private ArrayList<EntityObject> inventoryEntities = new ArrayList<EntityObject>();
	private Integer wrhidCentral;
	private Integer wrhid;
	private ArrayList<ProductToInventory> modifiedProducts;
	private String slmid = "";
	private String reason;
	/**
	 * documentsToBePrinted and printoutIdsToBePrinted are parallel lists, so index i of each
	 * belongs to the same printable document.
	 */
	private ArrayList<String> documentsToBePrinted = new ArrayList<String>();
	private ArrayList<String> printoutIdsToBePrinted = new ArrayList<String>();
	/**
	 * Filled from the parallel lists by preparePrintingVariables; copies holds one entry per
	 * document.
	 */
	protected String[] documentIDs;
	protected String[] printoudIDs;
	protected int[] copies;

	public SaveInventoryProcess(Activity context, ProgressDialog progressDialog, Integer wrhid,
								InventoryXDTHandler inventoryXDTHandler, ArrayList<ProductToInventory> modifiedProducts,
								String reason) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.mInventoryXDTHandler = inventoryXDTHandler;
		// wrhidCentral comes from the app configuration and wrhid from the caller; both go to the
		// handler through addWrhids before any row is prepared.
		this.wrhidCentral = ((XVanApp) context.getApplication()).getConfigurationObject().getWrhid();
		this.wrhid = wrhid;
		this.slmid = ((XVanApp) context.getApplication()).getSlmid();
		this.mInventoryXDTHandler.addWrhids(wrhidCentral, wrhid);
		this.modifiedProducts = modifiedProducts;
		this.reason = reason;
	}

	@Override
	protected JSONArray doInBackground(Void... voids) {
		try {
			// The printing arrays can only be built after this call, since it fills the lists they
			// come from.
			prepareWRHDocumentTuples();
			preparePrintingVariables();

			return ExecuteOfflineSave(inventoryEntities);
		} catch (Exception e) {
			hasError = true;
			message = e.getMessage();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each inventory document is analyzed in 2 variations.
	 * If the inventory document has products, according
	 * to one of those 2 variations, a local database tuple
	 * (EntityObject) is created. A local database tuple is
	 * also created for the (xvan) vehicle stock, by keeping
	 * values calculated.
	 *
	 * @throws Exception
	 */
	private void prepareWRHDocumentTuples() throws Exception {

		ArrayList<InventoryXDT> invDocs = mInventoryXDTHandler.getInventoryXDTs();
		if (mInventoryXDTHandler.getNumberOfDocuments() == 0)
			throw new Exception("No document is defined");

		String currentDate = df.formatCurrentDateTimeToDefaultTimeZone();
		// Ids are reserved for every document, including empty ones that are skipped below.
		// arrayPos advances only for documents that are used, so with three documents where the
		// second is empty, the first and third get masterIds[0] and masterIds[1].
		int[] masterIds = getAvailableInvMasterId(invDocs.size());
		int arrayPos = 0;
		int docsNumber = mInventoryXDTHandler.getNumberOfDocuments();
		for (int i = 0; i < docsNumber; i++) {

			InventoryXDT currentXDT = invDocs.get(i);
			if (currentXDT.getProducts().size() == 0)
				continue;

			//every inventory document has a unique masterId (WRID)
			int WRID = masterIds[arrayPos];
			arrayPos++;

			//prepare db record for the inventory document
			prepareDocumentHeader(currentXDT, currentDate, WRID);

			//prepare db records (for the details) of the inventory document
			prepareDocumentDetails(currentXDT, WRID);

			//collect documents/tuples that are going to be printed
			if (currentXDT.getAllowPrint() == 1) {
				documentsToBePrinted.add(Integer.toString(WRID));
				printoutIdsToBePrinted.add(Integer.toString(currentXDT.getPrintoutid()));
			}
		}

		//prepare records for the vehicle stock
		prepareVehicleStockTuples(modifiedProducts, currentDate);

	}

	/**
	 * A document of type inventory is saved in the tblWRHMaster table
	 * (in local database).
	 *
	 * @param currentXDT
	 * @param currentDate
	 * @param WRID
	 * @throws Exception
	 */
	private void prepareDocumentHeader(InventoryXDT currentXDT, String currentDate, Integer WRID)
			throws Exception {

		EntityObject invEntityObject;
		float sumProductQty;
		boolean publishExpired = currentXDT.isPublishedForExpiredProducts();
		// The sum goes into exactly one of the two quantity arguments and the other is null. The
		// expired sum goes in the last argument for expired documents, and the fresh sum in the
		// one before it otherwise.
		if (publishExpired) {
			sumProductQty = calculateSumQty(currentXDT.getProducts(), publishExpired);

			invEntityObject = WrhDocumentDBTuplesCreator.prepareWrhMaster(
					currentXDT, currentDate, WRID, slmid, reason, null, sumProductQty);
		} else {
			sumProductQty = calculateSumQty(currentXDT.getProducts(), publishExpired);

			invEntityObject = WrhDocumentDBTuplesCreator.prepareWrhMaster(
					currentXDT, currentDate, WRID, slmid, reason, sumProductQty, null);
		}

		inventoryEntities.add(invEntityObject);
	}

	/**
	 * Sums all fresh (or expired) quantities.
	 *
	 * @param products
	 * @param publishExpired
	 * @return
	 */
	private float calculateSumQty(ArrayList<ProductToInventory> products, boolean publishExpired) {
		// Each quantity is rounded with RoundQty before it is added, so the result is a sum of
		// rounded values; an empty list gives 0.
		float sum = 0;
		int numberOfProducts = products.size();
		for (int productPos = 0; productPos < numberOfProducts; productPos++) {
			ProductToInventory product = products.get(productPos);
			if (publishExpired) {
				sum = sum + RoundingFunctions.RoundQty(product.getInventoriedExpiredQuantity());
			} else {
				sum = sum + RoundingFunctions.RoundQty(product.getInventoriedQuantity());
			}
		}
		return sum;
	}

	private void prepareDocumentDetails(InventoryXDT currentXDT, int WRID) throws Exception {

		ArrayList<ProductToInventory> productList = currentXDT.getProducts();
		int productListSize = productList.size();
		for (int productIndex = 0; productIndex < productListSize; productIndex++) {
			ProductToInventory currentProduct = productList.get(productIndex);
			// Line numbers start at 1 and follow the product's position in the document.
			WrhDocumentDBTuplesCreator.WrhDetailEntityBuilder wrhdbTupleBuilder =
					new WrhDocumentDBTuplesCreator.WrhDetailEntityBuilder().lineNumber(productIndex + 1)
							.masterid(WRID).stiid(currentProduct.getStiid())
							.wrhidFrom(currentXDT.getWrhIDFrom()).wrhidTo(currentXDT.getWrhIDTo())
							.loadingQtyA(currentProduct.getLoadStock());

			// vehicleQty is the product's current quantity. qtyA and difference depend on the kind
			// of document, while expiredQtyA and freshQtyA carry both inventoried quantities in
			// every case.
			wrhdbTupleBuilder.vehicleQty(currentProduct.getQuantity());
			//a document published for expired products uses the expired quantities
			if (currentXDT.isPublishedForExpiredProducts()) {
				wrhdbTupleBuilder.qtyA(currentProduct.getInventoriedExpiredQuantity());
				wrhdbTupleBuilder.difference(currentProduct.getInventoriedExpiredQuantityDifference());
			} else {
				wrhdbTupleBuilder.qtyA(currentProduct.getInventoriedQuantity());
				wrhdbTupleBuilder.difference(currentProduct.getInventoriedQuantityDifference());
			}
			wrhdbTupleBuilder.expiredQtyA(currentProduct.getInventoriedExpiredQuantity());
			wrhdbTupleBuilder.freshQtyA(currentProduct.getInventoriedQuantity());

			inventoryEntities.add(wrhdbTupleBuilder.build());
		}
	}

	private void prepareVehicleStockTuples(ArrayList<ProductToInventory> products, String currentDate)
			throws Exception {

		// On failure the helper returns null with message already set, and that message is
		// rethrown so doInBackground aborts.
		TblVehicleStockRecordsHandler tblVehicleStockHandler = GetRecordsVehicleStock();
		if (tblVehicleStockHandler == null)
			throw new Exception(message);

		int numberOfProducts = products.size();
		for (int i = 0; i < numberOfProducts; i++) {

			ProductToInventory currentProduct = products.get(i);
			TblVehicleStockRecords oldStockDataOfProduct = tblVehicleStockHandler.
					getRecord(currentProduct.getStiid());

			//The product has already a record (of vehicle stock) in the local database
			if (oldStockDataOfProduct != null) {
				updateTblVehicleStockRecord(oldStockDataOfProduct, currentProduct, currentDate);
			} else {  //The product will be inserted in the local database as a new one.
				int newLineNumber = tblVehicleStockHandler.getBiggestLineNumber() + 1;
				insertTblVehicleStockRecord(currentProduct, currentDate, newLineNumber);
				tblVehicleStockHandler.setBiggestLineNumber(newLineNumber);
			}
		}
	}

	/**
	 * Turns the exception from StockUtilities into hasError and message plus a null result.
	 */
	private TblVehicleStockRecordsHandler GetRecordsVehicleStock() {
		try {
			return StockUtilities.GetRecordsVehicleStock(slmid, wrhid);
		} catch (Exception e) {
			hasError = true;
			message = e.getMessage();
		}
		return null;
	}

	/**
	 * Updates Fresh, Return, Sales and Expired quantities.
	 * Calculates the difference between inventoried and unloaded quantity.
	 *
	 * @param oldRecord
	 * @param product
	 * @param currentDate
	 * @throws Exception
	 */
	private void updateTblVehicleStockRecord(TblVehicleStockRecords oldRecord, ProductToInventory product,
											 String currentDate) throws Exception {

		String tablePK_Name = "VehicleStockID";
		String tablePK_Index = oldRecord.getVehicleStockID();
		// The row is keyed by the existing VehicleStockID with both trailing flags true; the
		// insert path passes an empty key and false for them.
		EntityObject vehicleStockUpdateEntity = new EntityObject("tblVehicleStock", true, "",
				-1, tablePK_Name, tablePK_Index, true, true, "");

		float unloadedQty;
		String freshQty;
		String returnQty;

		// Quantity is recalculated before it is read, so unloadedQty reflects
		// calculateQuantityInStock.
		product.calculateQuantityInStock();
		unloadedQty = product.getQuantity();
		// The inventoried fresh quantity is compared with the unloaded one. A shortfall is added
		// to SalesQty, a surplus is added to both FreshQty and ReturnQty, and equality writes none
		// of them. Example: inventoried 8 against unloaded 10 gives -2, so SalesQty 5 becomes 7;
		// inventoried 12 gives +2, raising FreshQty and ReturnQty by 2 each.
		float fresh_stock_diff = product.getInventoriedQuantity() - unloadedQty;
		if (fresh_stock_diff < 0) { //products not returned to the warehouse
			float freshMissingQty = fresh_stock_diff;
			freshQty = Float.toString(RoundingFunctions.RoundQty(oldRecord.getSalesQty() - freshMissingQty));
			vehicleStockUpdateEntity.setFieldValueOff("SalesQty", freshQty);

		} else if (fresh_stock_diff > 0) { //products left to vehicle stock
			float freshLeftUnloadedQty = fresh_stock_diff;
			freshQty = Float.toString(RoundingFunctions.RoundQty(oldRecord.getFreshQty() + freshLeftUnloadedQty));
			vehicleStockUpdateEntity.setFieldValueOff("FreshQty", freshQty);

			returnQty = Float.toString(RoundingFunctions.RoundQty(oldRecord.getReturnQty() + freshLeftUnloadedQty));
			vehicleStockUpdateEntity.setFieldValueOff("ReturnQty", returnQty);
			// Raising the in-memory return quantity lets the expired step below build on a value
			// that already includes the fresh surplus.
			oldRecord.setReturnQty(oldRecord.getReturnQty() + freshLeftUnloadedQty);
		}

		// If the inventoried expired quantity differs from the stored one, ExpiredQty takes the
		// new value and ReturnQty moves by the difference. Example: stored 3, inventoried 5 and
		// return 10 give ExpiredQty 5 and ReturnQty 12.
		if (product.getInventoriedExpiredQuantity() != oldRecord.getExpiredQty()) {
			float exFreshInventoriedDifference = product.getInventoriedExpiredQuantity() - oldRecord.getExpiredQty();
			freshQty = Float.toString(RoundingFunctions.RoundQty(product.getInventoriedExpiredQuantity()));
			vehicleStockUpdateEntity.setFieldValueOff("ExpiredQty", freshQty);
			returnQty = Float.toString(RoundingFunctions.RoundQty(oldRecord.getReturnQty()
					+ exFreshInventoriedDifference));
			vehicleStockUpdateEntity.setFieldValueOff("ReturnQty", returnQty);
		}

		// measure and measureExpired always receive the rounded inventoried quantities, whichever
		// branches ran above.
		String vehicleFreshQty = Float.toString(RoundingFunctions.RoundQty(product.getInventoriedQuantity()));
		vehicleStockUpdateEntity.setFieldValueOff("measure", vehicleFreshQty);
		String vehicleExpiredQty = Float.toString(RoundingFunctions.RoundQty(product.getInventoriedExpiredQuantity()));
		vehicleStockUpdateEntity.setFieldValueOff("measureExpired", vehicleExpiredQty);
		vehicleStockUpdateEntity.setFieldValueOff("LastUpdatedOn", currentDate);

		vehicleStockUpdateEntity.setEntityObjectsToSave();

		inventoryEntities.add(vehicleStockUpdateEntity);
	}

	/**
	 * Inserts a new vehicle stock record for a product of the inventory.
	 *
	 * @param product
	 * @param currentDate
	 * @param lineNumber
	 * @throws Exception
	 */
	private void insertTblVehicleStockRecord(ProductToInventory product, String currentDate, int lineNumber) throws Exception {

		String tablePK_Name = "VehicleStockID";
		// An empty key and false flags mark a new row, whose VehicleStockID is a fresh random
		// UUID.
		String tablePK_Index = "";
		EntityObject vehicleStockUpdateEntity = new EntityObject("tblVehicleStock", true,
				"", -1, tablePK_Name, tablePK_Index, false, false, "");

		vehicleStockUpdateEntity.setFieldValueOff("VehicleStockID", UUID.randomUUID().toString());
		String loadQty = "0";
		vehicleStockUpdateEntity.setFieldValueOff("LoadQty", loadQty);
		vehicleStockUpdateEntity.setFieldValueOff("LineNumber", Integer.toString(lineNumber));
		String SalesQty = "0";
		vehicleStockUpdateEntity.setFieldValueOff("SalesQty", SalesQty);
		// FreshQty and ReturnQty each add the inventoried fresh quantity to the product's existing
		// stock. The product's return stock is then raised too, so the expired step builds on it.
		String freshQty = Float.toString(RoundingFunctions.RoundQty(product.getFreshStock() + product.getInventoriedQuantity()));
		vehicleStockUpdateEntity.setFieldValueOff("FreshQty", freshQty);
		String returnQty =
				Float.toString(RoundingFunctions.RoundQty(product.getReturnStock() + product.getInventoriedQuantity()));
		vehicleStockUpdateEntity.setFieldValueOff("ReturnQty", returnQty);
		product.setReturnStock(product.getReturnStock() + product.getInventoriedQuantity());

		// ReturnQty is written again as the raised return stock plus the change in expired
		// quantity. With return stock 2, inventoried fresh 4, expired stock 1 and inventoried
		// expired 3, the first ReturnQty is 6 and the second is 8. Unlike the update path, this
		// write happens even when the difference is 0.
		float exFreshInventoriedDifference = product.getInventoriedExpiredQuantity() - product.getExpiredStock();
		freshQty = Float.toString(RoundingFunctions.RoundQty(product.getInventoriedExpiredQuantity()));
		vehicleStockUpdateEntity.setFieldValueOff("ExpiredQty", freshQty);
		returnQty = Float.toString(RoundingFunctions.RoundQty(product.getReturnStock()
						+ exFreshInventoriedDifference));
		vehicleStockUpdateEntity.setFieldValueOff("ReturnQty", returnQty);

		String reservedQty = "0";
		vehicleStockUpdateEntity.setFieldValueOff("ReservedQty", reservedQty);
		String vehicleFreshQty = Float.toString(RoundingFunctions.RoundQty(product.getInventoriedQuantity()));
		vehicleStockUpdateEntity.setFieldValueOff("measure", vehicleFreshQty);
		String vehicleExpiredQty = Float.toString(RoundingFunctions.RoundQty(product.getInventoriedExpiredQuantity()));
		vehicleStockUpdateEntity.setFieldValueOff("measureExpired", vehicleExpiredQty);
		vehicleStockUpdateEntity.setFieldValueOff("LastUpdatedOn", currentDate);
		vehicleStockUpdateEntity.setFieldValueOff("slmid", slmid);
		vehicleStockUpdateEntity.setFieldValueOff("wrhid", String.valueOf(wrhid));
		// The load code is a fixed literal. New rows also get fixed values: uniid -1, IsUnloaded
		// 0, and LoadQty, SalesQty and ReservedQty 0.
		String loadcode = "ΑΠΟΓΡΑΦΗ";
		vehicleStockUpdateEntity.setFieldValueOff("LoadCode", loadcode);
		vehicleStockUpdateEntity.setFieldValueOff("stiid", product.getStiid());
		vehicleStockUpdateEntity.setFieldValueOff("uniid", "-1");
		vehicleStockUpdateEntity.setFieldValueOff("IsUnloaded", "0");

		vehicleStockUpdateEntity.setEntityObjectsToSave();

		inventoryEntities.add(vehicleStockUpdateEntity);
	}

	/**
	 * Offline execution of transaction.
	 *
	 * @param arrayList
	 * @return jsonArray
	 */
	private JSONArray ExecuteOfflineSave(ArrayList<EntityObject> arrayList) {

		JSONArray jsonArray;

		try {
			// All queued entities run in one transaction. On failure, message is the transaction
			// error text followed by the exception's message, or by its toString when the message
			// is null.
			TransactionObject trans = new TransactionObject(context, progressDialog, true);
			jsonArray = trans.getTransaction(arrayList).executeTransaction();
		} catch (Exception e) {
			hasError = true;
			message = context.getString(R.string.XVanErrorTransaction);
			if (e.getMessage() != null)
				message = message + e.getMessage();
			else
				message = message + e.toString();
			jsonArray = null;
		}
		return jsonArray;
	}

	private int[] getAvailableInvMasterId(int idAmount) throws Exception {
		// A temporary entity is used only to request idAmount master ids for tblWRHMaster.
		EntityObject tempEntity = new EntityObject("tblWRHMaster", true, "xidid",
				-1, "", "", true, true, "");
		return tempEntity.GetNextMasterID("tblWRHMaster", idAmount);
	}

	private void preparePrintingVariables() {
		this.documentIDs = documentsToBePrinted.toArray(new String[documentsToBePrinted.size()]);
		this.printoudIDs = printoutIdsToBePrinted.toArray(new String[printoutIdsToBePrinted.size()]);
		// Each printable document gets one copy; with none, all three arrays are empty.
		this.copies = new int[documentsToBePrinted.size()];
		Arrays.fill(this.copies, 1);
	}

}
