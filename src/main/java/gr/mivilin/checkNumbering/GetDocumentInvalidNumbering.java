/*
 * Checks, for each given document series type, whether the database reports a numbering problem,
 * and collects the findings for FixDocumentAvailableNumber. onCreate passes the list of SDT
 * objects to a background task that queries them in turn and parses the first returned row into a
 * SENInvalidEntry. The results go into a SparseArray keyed by sdt id, with null for types that
 * have no problem. The first error stops the scan.
 */
package gr.mivilin.checkNumbering;

import android.os.Bundle;
import android.util.SparseArray;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskCallBacks;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskFragment;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.usageclasses.SENInvalidEntry;

import java.util.ArrayList;

public class GetDocumentInvalidNumbering extends TaskFragment {

    public static GetDocumentInvalidNumbering newInstance(ArrayList<SDT> activeSdt) {
        GetDocumentInvalidNumbering frag = new GetDocumentInvalidNumbering();
        Bundle args = new Bundle();
        // putSerializable stores the ArrayList itself, and onCreate casts it back to the same list
        // type.
        args.putSerializable("sdtToIssue", activeSdt);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_DOCUMENT_INVALID_NUMBERING;
        ArrayList<SDT> activeSdt = (ArrayList<SDT>)getArguments().getSerializable("sdtToIssue");
        task = new GetDocumentInvalidNumberingTask();
        task.execute(activeSdt);
    }

    private class GetDocumentInvalidNumberingTask extends GeneralAsyncTask {
        @Override
        protected IResult doInBackground(Object...params) {
            DbResult result = new DbResult();
            ArrayList<SDT> activeSdt = (ArrayList<SDT>)params[0];
            SparseArray<SENInvalidEntry> senInvalidEntryArray = new SparseArray<>();
            int size = activeSdt.size();
            for (int i=0; i<size ; i++) {
                SDT currentSdt = activeSdt.get(i);
                Integer sdtId = currentSdt.getSdtid();
                JSONArray checkDocNumbersInSEN = DatabaseFunctions.getCheckDocNumbersInSEN(mAppContext, sdtId);
                // parseCheckResult writes any error straight into the shared result, which the
                // next check reads.
                SENInvalidEntry senInvalidEntry = parseCheckResult(checkDocNumbersInSEN, result);
                // Null is stored too, so every type checked has a key; FixDocumentAvailableNumber
                // skips the null values.
                senInvalidEntryArray.put(sdtId, senInvalidEntry); //writes null when no invalid numbering was found
                if (result.getErrorOccured()) { //an error occurred, return immediately
                    // The partial array is not attached, so an error result carries only the
                    // message.
                    return result;
                }
            }
            result.setResult(senInvalidEntryArray);
            return result;
        }

        private SENInvalidEntry parseCheckResult(JSONArray checkDocNumbersInSEN, DbResult result)
        {
            // A missing response and a missing data array give the same no-result message. A false
            // success flag gives the checking-failed message. Any exception, including one from
            // parsing the row, gives the general numbering error followed by its message.
            if (checkDocNumbersInSEN == null)
            {
                result.setErrorOccured(true);
                result.setErrorMessage(getString(R.string.XVanErrorDocumentNumberingNoResult));
                return null;
            }
            try {
                JSONObject jsonObject = checkDocNumbersInSEN.getJSONObject(0);
                if (!jsonObject.getBoolean("success")) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(getString(R.string.XVanErrorDocumentNumberingCheckingFailed));
                    return null;
                } else {
                    JSONArray data = jsonObject.getJSONArray("data");
                    if(data==null){
                        result.setErrorOccured(true);
                        result.setErrorMessage(getString(R.string.XVanErrorDocumentNumberingNoResult));
                        return null;
                    }else if(data.length() == 0){
                        // An empty data array means this type's numbering has no problem, so null
                        // is returned without an error.
                        return null;
                    }else{
                        return SENInvalidEntry.parseSenInvalidEntry( data.getJSONObject(0) );
                    }
                }
            } catch (Exception e) {
                result.setErrorOccured(true);
                result.setErrorMessage(getString(R.string.XVanErrorDocumentNumbering) + e.getMessage());
                return null;
            }
        }
    }
}
