/*
 * Runs a background lookup in a headless task fragment that starts from one selected SDT id and
 * finds the whole issue sequence that SDT belongs to. onCreate reads the id from the fragment
 * arguments and starts GetNextSdtIdsToIssueTask. Its doInBackground first walks backwards through
 * getPreviousSdtIdToIssue until no earlier SDT comes back. It then walks forward from that first
 * SDT through each getIssueNextSdtId, collecting every SDT in order. Every database response
 * passes through parseSdtIdToIssue, which turns an empty data array into null to end a walk and
 * turns any other failure into an exception that becomes the error of the returned DbResult.
 */
package gr.mivilin.checkNumbering;

import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskCallBacks;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskFragment;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.database.DatabaseFunctions;

import java.util.ArrayList;

public class GetNextSdtIdsToIssue extends TaskFragment{

    /**
     * Stores the id in the arguments Bundle rather than in a field, so onCreate can read it back
     * when Android recreates the fragment.
     */
    public static GetNextSdtIdsToIssue newInstance(Integer selectedSdtid){
        GetNextSdtIdsToIssue fragment = new GetNextSdtIdsToIssue();
        Bundle args = new Bundle();
        args.putInt("selectedSdtid", selectedSdtid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_NEXT_SDTIDS_TO_ISSUE_FRAGMENT_ID;

        Integer selectedSdtid = getArguments().getInt("selectedSdtid");

        // Create and execute the background task.
        task = new GetNextSdtIdsToIssueTask();
        ((GetNextSdtIdsToIssueTask) task).execute(selectedSdtid);
    }

    private class GetNextSdtIdsToIssueTask extends GeneralAsyncTask {

        @Override
        protected IResult doInBackground(Object... params) {
            DbResult result = new DbResult();
            // params[0] is the id passed to execute in onCreate.
            Integer selectedSdtid = ((Integer) params[0]);

            try{
                // The order matters: the backward walk finds the head of the chain and the forward
                // walk lists from there. For a chain A, B, C with B selected, the result is [A, B,
                // C], not [B, C]. Any exception from either walk is caught below and reported
                // through the error flag and message instead of a result.
                result.setResult(getSdtsToIssue(getFirstSdtInIssueSequence(selectedSdtid)));
            }catch (Exception error){
                error.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(error.getMessage());
            }
            return result;
        }


        /**
         * Replaces the current SDT with its predecessor until the lookup yields none, so the last
         * SDT reached is the head of the sequence. For A, B, C with C selected, it steps from C to
         * B to A and returns A once A has no predecessor.
         */
        private SDT getFirstSdtInIssueSequence(Integer selectedSdtid) throws Exception{
            SDT selectedSdt = getInitialSDT(selectedSdtid);

            SDT previousSdt;
            while (true){
                previousSdt = parseSdtIdToIssue(DatabaseFunctions.getPreviousSdtIdToIssue(mAppContext, selectedSdt.getSdtid()));
                if(previousSdt == null){ //initial selectedSdt from the issue sequence found.
                    return selectedSdt;
                }else{ //looking for more previous sdt(s)
                    selectedSdt = previousSdt;
                }
            }
        }


        private SDT getInitialSDT(Integer selectedSdtid) throws Exception{
            JSONArray jsonSDT = DatabaseFunctions.getSDTDetailsByID(mAppContext, selectedSdtid);
            return parseSdtIdToIssue(jsonSDT);
        }


        /**
         * Adds the current SDT, then loads the one named by its getIssueNextSdtId, and stops when
         * that load finds no row; a null start gives an empty list.
         */
        private ArrayList<SDT> getSdtsToIssue(SDT selectedSdt) throws Exception{
            ArrayList<SDT> sdtsToIssue = new ArrayList<>();
            //looking in the issue sequence with an infinite loop
            while (true){
                if(selectedSdt == null){ // No other sdt is found. Finish the loop.
                    break;
                }else{ //another sdt has been found add it to the sdts to issue.
                    sdtsToIssue.add(selectedSdt);
                }

                //retrieve nextSdt from database.
                selectedSdt = parseSdtIdToIssue(DatabaseFunctions.getSDTDetailsByID(mAppContext, selectedSdt.getIssueNextSdtId()));
            }

            return sdtsToIssue;
        }


        /**
         * Unwraps a response whose first element carries a success flag, a data array and, on
         * failure, a description. A null response or a missing data array throws the localized
         * database error, and success=false throws with the returned description.
         */
        private SDT parseSdtIdToIssue(JSONArray jsonSdt) throws Exception{
            if(jsonSdt == null){
                throw new Exception(getString(R.string.ErrorRetrievingDataFromDatabase));
            }else{
                JSONObject jsonSDTData;
                JSONArray jsonSdtArray;

                jsonSDTData = jsonSdt.getJSONObject(0);
                if (jsonSDTData.getBoolean("success")) {
                    jsonSdtArray = jsonSDTData.getJSONArray("data");
                    if(jsonSdtArray == null){
                        throw new Exception(getString(R.string.ErrorRetrievingDataFromDatabase));
                    }else{
                        // This null is the end-of-sequence signal that both walks test for.
                        if(jsonSdtArray.length() == 0){ // no sdt found in database
                            return null;
                        }else{
                            // Only the first row is parsed; any further rows are ignored.
                            return SDT.parseSDT(jsonSdtArray.getJSONObject((0)));
                        }
                    }
                } else { // not success in retrieving data
                    throw new Exception(jsonSDTData.getString("description"));
                }
            }
        }
    }
}
