/*
 * Loads one SLM record by its id on a background thread and installs it as the application's
 * current SLM. onPreExecute shows a progress dialog, then doInBackground fetches a JSON response
 * through DatabaseFunctions. parseHeader checks the response envelope and unwraps its data array,
 * and parseSLMObj copies the fields into an SLM. That SLM is stored both on XVanApp and in the
 * XVanAppHolder saved through AppHolderUtilities. Failures are never thrown to the caller; they
 * are recorded in errorOccured and errorMessage, which callers read through getError and
 * getMessage once the task has finished.
 */
package gr.mivilin.xvan.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.model.SLM;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;

public class ApplicationInitialization extends AsyncTask<Void, Void, Void> {

    private Activity context;
    private ProgressDialog progressDialog;
    private String slmid = null;
    /**
     * Written on the background thread by doInBackground and parseHeader, so read it through
     * getError only after the task has completed.
     */
    private boolean errorOccured;
    private String errorMessage;

    public ApplicationInitialization(Activity context, String slmid, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.slmid = slmid;
    }

    public boolean getError(){
        return errorOccured;
    }
    public String getMessage() { return errorMessage;
    }

    @Override
    protected void onPreExecute() {
        // This replaces the dialog passed to the constructor with a newly shown one, and
        // dismissActivitysProgressDialog later acts on this new dialog.
        progressDialog = ProgressDialog
                .show(context, context.getString(R.string.XVanProgressDialogTitle),
                        context.getString(R.string.XVanGetSLM));
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            // The response is expected to hold a header object at index 0, and it may be null.
            JSONArray MELData = DatabaseFunctions.getSLMDetailsByID(context, slmid);

            MELData = parseHeader(MELData);
            // A null here means parseHeader has already filled in errorOccured and errorMessage,
            // so the task simply stops.
            if (MELData == null){
                return null;
            }

            parseSLMObj(MELData);

        } catch (Exception Ex) {
            // Any exception ends up here, including JSON errors such as a missing "slmid" key, and
            // getMessage may be null when the exception carries no message.
            errorOccured = true;
            errorMessage = Ex.getMessage();
        }

        return null;
    }

    /**
     * Relies on parseHeader having ensured the array is non-empty. slmid and slmname are required,
     * so a missing key throws. Each optional field is skipped when it is JSON null or the literal
     * text "null"; for example "slmcode":"null" leaves the code unset.
     */
    private void parseSLMObj(JSONArray slmObjectData) throws Exception{
        SLM slm = new SLM();
        JSONObject data = slmObjectData.getJSONObject(0);
        slm.setSlmid(data.getString("slmid"));
        slm.setSlmname(data.getString("slmname"));
        if (!data.isNull("slmcode") && !data.getString("slmcode").equalsIgnoreCase("null"))
            slm.setSlmcode(data.getString("slmcode"));
        if (!data.isNull("slmtype") && !data.getString("slmtype").equalsIgnoreCase("null"))
            slm.setSlmType(data.getInt("slmtype"));
        if (!data.isNull("defaultSDTID") && !data.getString("defaultSDTID").equalsIgnoreCase("null"))
            slm.setSLMDefaultSDTID(data.getInt("defaultSDTID"));
        if (!data.isNull("plates") && !data.getString("plates").equalsIgnoreCase("null"))
            slm.setSLMPlates(data.getString("plates"));

        if (!data.isNull("vehicleID") && !data.getString("vehicleID").equalsIgnoreCase("null"))
            slm.setSLMVehicleid(data.getInt("vehicleID"));
        
        if (!data.isNull("wrhid") && !data.getString("wrhid").equalsIgnoreCase("null")) {
            // wrhid is also pushed to the application as the current WRHID, so both places agree
            // from this point on.
            slm.setVehicleWRHID(data.getInt("wrhid"));
            ((XVanApp) context.getApplication()).setCurrentWRHID(data.getInt("wrhid"));
        }

        if (!data.isNull("secondarywrhid") && !data.getString("secondarywrhid").equalsIgnoreCase("null"))
            slm.setVehicleSecondaryWRHID(data.getInt("secondarywrhid"));
        
        ((XVanApp)context.getApplication()).setSlm(slm);

        // The holder is fetched, updated with the new SLM and then saved, so the SLM is stored
        // beyond the application field as well.
        XVanAppHolder vsAppHolder =
                AppHolderUtilities.checkApplicationHolder(context);
        vsAppHolder.setSlm(slm);
        AppHolderUtilities.saveAppHolder(context, vsAppHolder);

    }

    /**
     * Expects element 0 to carry a boolean "success", a "description" and a "data" array. The
     * method returns that data array, or null after recording one of three errors: no response, a
     * failed request, or an empty or null data array.
     */
    private JSONArray parseHeader(JSONArray responceData) throws Exception {
        if (responceData == null){
            errorOccured = true;
            errorMessage = context.getString(R.string.ErrorRetrievingDataFromDatabase);
            return null;
        }

        JSONObject headerData = responceData.getJSONObject(0);
        if (!headerData.getBoolean("success")){
            errorOccured = true;
            // When success is false, the server's own description becomes the error message.
            errorMessage =  headerData.getString("description");
            return null;
        }

        JSONArray LPData = headerData.getJSONArray("data");

        if(LPData == null){
            errorOccured = true;
            errorMessage = context.getString(R.string.ErrorRetrievingDataFromDatabase);
            return null;
        }else if (LPData.length() == 0) {
            errorOccured = true;
            errorMessage = context.getString(R.string.XVanActivityNoValidSlmID);
            return null;
        }

        return LPData;
    }

    /**
     * Dismisses the progress dialog of the activity
     */
    protected void dismissActivitysProgressDialog() {
        // Dismisses only a dialog that is still showing on an activity that is not finishing; any
        // exception from dismiss is printed and not passed on.
        if (progressDialog != null && progressDialog.isShowing()
                && !context.isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
