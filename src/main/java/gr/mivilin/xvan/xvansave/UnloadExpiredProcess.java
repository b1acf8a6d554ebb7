/*
 * Moves every product with an expired quantity out of a vehicle warehouse and into the configured
 * central expired-stock warehouse, as a background task. The constructor reads the salesman,
 * target warehouse, unloading document type and one timestamp from the application. doInBackground
 * then loads the expired stock rows, builds a transfer document header with one detail per
 * product, builds one vehicle-stock update per product, and saves the whole list in a single call
 * to TransactionObject. Failures are not thrown to the caller: hasError and message are set and
 * null is returned.
 */
package gr.mivilin.xvan.xvansave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.inventory.TblVehicleStockRecordsHandler;
import gr.mivilin.xvan.model.XDT;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;

import java.util.ArrayList;

public class UnloadExpiredProcess extends AsyncTask<Void, Void, JSONArray> {

    /**
     * Every failure path sets this flag and message before returning null, so a null result with
     * hasError true means the message explains why.
     */
    protected boolean hasError = false;
    protected String message = "";
    private ProgressDialog progressDialog;
    private Activity context;
    private Integer wrhid;
    private String slmid = "";
    private XDT unloadingXDT;
    /**
     * Read from configuration and may be null; doInBackground rejects that case before any
     * database work.
     */
    private Integer centralWrhid;
    /**
     * Captured once at construction so the header dates and every stock row's LastUpdatedOn carry
     * the same timestamp.
     */
    private String dateTime;

    public UnloadExpiredProcess(Activity context, ProgressDialog pd, Integer wrhid) {

        ConfigObjectXvan configObjectXvan = ((XVanApp) context.getApplication()).getConfigurationObject();
        this.wrhid = wrhid;
        this.context = context;
        this.slmid = ((XVanApp) context.getApplication()).getSlmid();
        this.centralWrhid = configObjectXvan.getExpiredWRH();
        this.unloadingXDT = ((XVanApp) context.getApplication()).getWRHUnloadingExpiredDocument();
        this.dateTime = new DateFormatter().formatCurrentDateTimeToDefaultTimeZone();
    }

    @Override
    protected JSONArray doInBackground(Void... params) {

        try {

            // Checked first because createHeader and createDetails call Integer.toString on this
            // value, which would fail on null.
            if (this.centralWrhid == null)
                throw new Exception(this.context.getString(R.string.XvanMustDefineExpiredWrhParameter));
            ArrayList<EntityObject> savingEntities = new ArrayList<EntityObject>();

            /*1.getting records with expired qty from database for chosen wrh*/
            TblVehicleStockRecordsHandler expiredRecords = this.GetExpiredStock();
            // Null means GetExpiredStock already recorded the error, so it is returned as is
            // rather than overwritten by the catch below.
            if (expiredRecords == null)
                return null;
            // An empty result is a valid read but has nothing to unload; it becomes an error here,
            // so no header without details is ever saved.
            if (expiredRecords.countRows() == 0)
                throw new Exception(this.context.getString(R.string.XvanNoExpiredProductToUnload));
            /*2.Create wrh document from vehicle wrh to central expired wrh*/
            savingEntities.addAll(this.cretateWrhDocument(expiredRecords));
            /*3.unload expired quantities from tblVehicleStock.*/
            savingEntities.addAll(this.unloadExpired(expiredRecords));

            // The list order is header, then details, then stock updates; all of them go through
            // one executeTransaction call.
            return this.executeOfflineSave(savingEntities);
        } catch (Exception e) {
            e.printStackTrace();
            this.hasError = true;
            this.message = e.getMessage();
            return null;
        }
    }

    private TblVehicleStockRecordsHandler GetExpiredStock() {
        JSONArray qtyWithExpiredQtyFromTblVehicleStock = DatabaseFunctions.getRecordsWithExpiredQtyFromTblVehicleStock(this.context, this.slmid, this.wrhid);
        if (qtyWithExpiredQtyFromTblVehicleStock == null) {
            this.hasError = true;
            this.message = this.context.getString(R.string.XvanLoadErrorVehicleStock) + this.context.getString(R.string.ErrorRetrievingDataFromDatabase);
            return null;
        }
        try {

            // The query result is expected to carry a single object at index 0 with "success",
            // "description" on failure, and "data" holding the rows.
            JSONObject response = qtyWithExpiredQtyFromTblVehicleStock.getJSONObject(0);
            if (!response.getBoolean("success")) {
                this.hasError = true;
                this.message = this.context.getString(R.string.XvanLoadErrorVehicleStock) + response.getString("description");
                return null;
            }
            JSONArray data = response.getJSONArray("data");
            if (data == null) {
                this.hasError = true;
                this.message = this.context.getString(R.string.XvanLoadErrorVehicleStock) + this.context.getString(R.string.ErrorRetrievingDataFromDatabase);
                return null;
            }
            return new TblVehicleStockRecordsHandler(data);
        } catch (Exception e) {
            this.hasError = true;
            this.message = this.context.getString(R.string.XvanLoadErrorVehicleStock) + e.getMessage();
            return null;
        }
    }

    /**
     * Returns the header first and then its details, so the header precedes the lines that
     * reference it.
     */
    private ArrayList<EntityObject> cretateWrhDocument(TblVehicleStockRecordsHandler expiredRecords) throws Exception {
        ArrayList<EntityObject> savingEntities = new ArrayList<EntityObject>();
        EntityObject header = this.createHeader(expiredRecords);
        savingEntities.add(header);
        // Each detail is linked to the header through the master id the header reports, passed on
        // as the detail's xidid.
        savingEntities.addAll(this.createDetails(header.getIntMasterID(), expiredRecords));
        return savingEntities;
    }

    private EntityObject createHeader(TblVehicleStockRecordsHandler expiredRecords) throws Exception {
        EntityObject header = new EntityObject("tblWRHMaster", true, "xidid", -1, "", "", true, true, "");
        header.setFieldValueOff("slmid", this.slmid);
        header.setFieldValueOff("wrhidfrom", Integer.toString(this.wrhid));
        header.setFieldValueOff("wrhidto", Integer.toString(this.centralWrhid));
        header.setFieldValueOff("dosid", Integer.toString(this.unloadingXDT.getDosid()));
        header.setFieldValueOff("xdtid", Integer.toString(this.unloadingXDT.getXdtid()));
        header.setFieldValueOff("dockatahorisidate", this.dateTime);
        header.setFieldValueOff("docekdosidate", this.dateTime);
        header.setFieldValueOff("isprinted", "0");
        // The header total comes from the handler's own sum of expired quantities, not from the
        // rounded per-line values written by createDetails.
        header.setFieldValueOff("wrhtotalexpiredqtya", Float.toString(expiredRecords.getTotalExpiredQtyA()));
        header.setEntityObjectsToSave();
        return header;
    }

    /**
     * Walks products in the order getStiids returns them and numbers the lines from 1 upward, one
     * line per product.
     */
    private ArrayList<EntityObject> createDetails(int xidid, TblVehicleStockRecordsHandler expiredRecords) throws Exception {
        String strXidid = Integer.toString(xidid);
        String strWrhFrom = Integer.toString(this.wrhid);
        String strWrhTo = Integer.toString(this.centralWrhid);
        int lineNumber = 0;
        ArrayList<EntityObject> details = new ArrayList<EntityObject>();
        ArrayList<String> stiids = expiredRecords.getStiids();
        for (String stiid : stiids) {
            TblVehicleStockRecords expiredRecord = expiredRecords.getRecord(stiid);
            EntityObject detail = new EntityObject("tblWRHDetail", true, "xddid", -1, "", "", false, false, "");
            lineNumber++;
            detail.setFieldValueOff("LineNumber", Integer.toString(lineNumber));
            detail.setFieldValueOff("xidid", strXidid);
            detail.setFieldValueOff("stiid", expiredRecord.getStiid());
            detail.setFieldValueOff("wrhidfrom", strWrhFrom);
            detail.setFieldValueOff("wrhidto", strWrhTo);
            // Only the expired quantity is moved; every other quantity and value on the line is
            // written as zero.
            detail.setFieldValueOff("stdqtya", "0");
            detail.setFieldValueOff("stdqtyb", "0");
            detail.setFieldValueOff("xddnetvalue", "0");
            // Rounded with RoundQty, so the line shows the expired quantity as stored after
            // rounding, not the raw float.
            detail.setFieldValueOff("wrhexpiredqty", Float.toString(RoundingFunctions.RoundQty(expiredRecord.getExpiredQty())));
            detail.setFieldValueOff("wrhfreshqty", "0");
            detail.setFieldValueOff("xddnetunitprice", "0");
            detail.setFieldValueOff("updqtya", "0");
            detail.setFieldValueOff("loadingqty", "0");
            detail.setEntityObjectsToSave();
            details.add(detail);
        }
        return details;
    }

    private ArrayList<EntityObject> unloadExpired(TblVehicleStockRecordsHandler expiredRecords) throws Exception {
        ArrayList<EntityObject> update = new ArrayList<EntityObject>();
        ArrayList<String> stiids = expiredRecords.getStiids();
        // Produces exactly one tblVehicleStock update per product in the expired set, matching the
        // detail lines one to one.
        for (int x = 0, recordsCount = stiids.size(); x < recordsCount; x++) {
            TblVehicleStockRecords expiredRecord = expiredRecords.getRecord(stiids.get(x));
            // If the row still holds any fresh, reserved, sold or loaded quantity it must stay on
            // the vehicle, so only its expired part is cleared; otherwise the whole row is marked
            // unloaded.
            if (expiredRecord.getFreshQty() > 0 || expiredRecord.getReservedQty() > 0 || expiredRecord.getSalesQty() > 0 || expiredRecord.getLoadQty() > 0)
                update.add(this.unloadExpiredQuantity(expiredRecord));
            else
                update.add(this.unloadTblVehicleStockRecord(expiredRecord));
        }
        return update;
    }

    private EntityObject unloadTblVehicleStockRecord(TblVehicleStockRecords expiredRecord) throws Exception {
        // Updates the existing row keyed by its VehicleStockID; only the unloaded flag and
        // timestamp change.
        EntityObject update = new EntityObject("tblVehicleStock", true, "", -1, "VehicleStockID", expiredRecord.getVehicleStockID(), true, true, "");
        update.setFieldValueOff("IsUnloaded", "1");
        update.setFieldValueOff("LastUpdatedOn", this.dateTime);
        update.setEntityObjectsToSave();
        return update;
    }

    private EntityObject unloadExpiredQuantity(TblVehicleStockRecords expiredRecord) throws Exception {
        EntityObject update = new EntityObject("tblVehicleStock", true, "", -1, "VehicleStockID", expiredRecord.getVehicleStockID(), true, true, "");
        update.setFieldValueOff("ExpiredQty", "0.00");
        // The expired amount is taken off ReturnQty; for example ReturnQty 5 and ExpiredQty 2 give
        // ReturnQty 3 with ExpiredQty set to 0.00.
        update.setFieldValueOff("ReturnQty", Float.toString(RoundingFunctions.RoundQty(expiredRecord.getReturnQty() - expiredRecord.getExpiredQty())));
        update.setFieldValueOff("LastUpdatedOn", this.dateTime);
        update.setEntityObjectsToSave();
        return update;
    }

    private JSONArray executeOfflineSave(ArrayList<EntityObject> savingEntities) {
        try {

            // Builds a transaction from all collected entities and runs it; any exception it
            // throws ends up in the catch below instead of propagating.
            return new TransactionObject(this.context, this.progressDialog, true).getTransaction(savingEntities).executeTransaction();
        } catch (Exception e) {
            this.hasError = true;
            this.message = this.context.getString(R.string.XVanErrorTransaction);
            // The prefix is always kept; the exception text is appended, falling back to toString
            // when the exception has no message.
            if (e.getMessage() != null)
                this.message += e.getMessage();
            else
                this.message += e.toString();
            return null;
        }
    }

}
