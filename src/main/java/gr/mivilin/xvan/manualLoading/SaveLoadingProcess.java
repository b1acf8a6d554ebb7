/*
 * Saves the manual loading list as rows of tblLoading on a background thread. createLoading builds
 * one load code, description and date shared by all rows, turns each product into an EntityObject,
 * and runs them as one offline transaction through TransactionObject. Failures do not throw.
 * Instead they set hasError and message and make doInBackground return null, so callers check
 * those fields after the task ends.
 */
package gr.mivilin.xvan.manualLoading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.SparseArray;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.xvansave.EntityObject;
import gr.mivilin.xvan.xvansave.TransactionObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

public class SaveLoadingProcess extends AsyncTask <Void, Void, JSONArray> {

    protected boolean hasError = false;
    protected String message = "";
    private Activity context;
    private ProgressDialog progressDialog;
    private String wrhid = "";
    private SparseArray<ProductToLoad> productsToLoad;
    private String loadDate;

    public SaveLoadingProcess (Activity activity, ProgressDialog progressDialog, String wrhid, SparseArray<ProductToLoad> products){
        this.context = activity;
        this.progressDialog = progressDialog;
        this.productsToLoad = products;
        this.wrhid = wrhid;
    }

    @Override
    protected JSONArray doInBackground(Void... nothing) {
        // Returns the transaction result, or null when a row failed to prepare or the transaction
        // failed.
        return createLoading();
    }

    private JSONArray createLoading(){
        String loadcode = createLoadCode();
        String loaddescr = createLoadDescr(loadcode);
        // Must run before the rows are built, because prepareTuple reads loadDate.
        createLoadDate();
        ArrayList<EntityObject> entityObjectsToSave = prepareTuplesForTblLoading(loadcode, loaddescr);
        // A failure in any row stops here, so no row is saved when one of them fails.
        if (hasError) {
            return null;
        }
        return ExecuteOfflineSave(entityObjectsToSave);
    }

    private String createLoadCode(){
        Calendar calendar = GregorianCalendar.getInstance();
        // The code has the form X<slmid>-yyyyMMdd-HHmmss, taken from the device clock. Month, day,
        // hour, minute and second are zero padded, so 9:05:03 gives -090503.
        String loadCode = "X" + ((XVanApp) context.getApplication()).getSlmid()
                + "-" + calendar.get(Calendar.YEAR)
                + String.format("%02d",(calendar.get(Calendar.MONTH) + 1))
                + String.format("%02d",(calendar.get(Calendar.DAY_OF_MONTH)))
                + "-" + String.format("%02d",(calendar.get(Calendar.HOUR_OF_DAY)))
                + String.format("%02d",(calendar.get(Calendar.MINUTE)))
                + String.format("%02d",(calendar.get(Calendar.SECOND)));
        return loadCode;
    }

    private String createLoadDescr(String loadCode){
        // The description is a fixed Greek prefix followed by the load code.
        String loadDescr = "ΧΕΙΡΟΚΙΝΗΤΗ "+ loadCode;
        return loadDescr;
    }

    private void createLoadDate(){
        Date date = new Date();
        // Takes today's date in the default time zone and writes a literal midnight time, so every
        // row of this loading carries the same LoadDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 00:00:00'");
        this.loadDate = sdf.format(date);
    }

    private ArrayList<EntityObject> prepareTuplesForTblLoading(String loadCode, String loadDescr){
        ArrayList<EntityObject> entityObjectsToSave = new ArrayList<>();
        // SparseArray indexes run in ascending key order, so rows are numbered 1 to n by ascending
        // stiid.
        int len = productsToLoad.size();
        for (int i = 0; i < len; i++) {
            entityObjectsToSave.add(prepareTuple(loadCode, loadDescr, i, productsToLoad.valueAt(i)));
        }
        return entityObjectsToSave;
    }

    private EntityObject prepareTuple (String loadCode, String loadDescr, int line, ProductToLoad product){
        EntityObject loadingTable = null;
        // Each row gets its own random LoadingID, while LoadCode ties together the rows of one
        // loading.
        String loadingId = UUID.randomUUID().toString();
        // Quantities are stored as text, so 2.5 becomes "2.5".
        String loadQtyA = Float.toString(product.getQuantityAToLoad());
        String loadQtyB = Float.toString(product.getQuantityBToLoad());
        loadingTable = new EntityObject("tblLoading", true, "", -1, "LoadingID", "", false, false, "");
        loadingTable.setFieldValueOff("LoadingID", loadingId);
        loadingTable.setFieldValueOff("LoadDate", loadDate);
        loadingTable.setFieldValueOff("LoadDescr", loadDescr);
        loadingTable.setFieldValueOff("stiid", product.getStiid());
        loadingTable.setFieldValueOff("wrhid", wrhid);
        loadingTable.setFieldValueOff("LoadQty", loadQtyA);
        loadingTable.setFieldValueOff("LoadQtyB", loadQtyB);
        loadingTable.setFieldValueOff("LoadCode", loadCode);
        loadingTable.setFieldValueOff("LoadImported", "0");
        // LoadLine is one based, so index 0 becomes "1".
        loadingTable.setFieldValueOff("LoadLine", Integer.toString(line + 1) );
        // A failure here marks the save as failed, so the transaction is not executed.
        try {
            loadingTable.setEntityObjectsToSave();
        } catch (Exception e){
            e.printStackTrace();
            hasError = true;
            // The row is still added to the list, and a later failing row overwrites the message
            // of an earlier one.
            message = context.getString(R.string.XVanErrorTransaction)
                    + (e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return loadingTable;
    }

    private JSONArray ExecuteOfflineSave(ArrayList<EntityObject> entityObjectsToSave) {
        JSONArray rs = null;
        try
        {
            // Any exception is caught. The message gets the localized prefix followed by the
            // exception's message, or its toString when the message is null.
            TransactionObject to = new TransactionObject(context, progressDialog, true);
            rs = to.getTransaction(entityObjectsToSave).executeTransaction();
        }
        catch (Exception e)
        {
            hasError = true;
            message = context.getString(R.string.XVanErrorTransaction);
            if (e.getMessage() != null)
            {
                message = message + e.getMessage();
            }
            else
            {
                message = message + e.toString();
            }
        }
        return rs;
    }
}
