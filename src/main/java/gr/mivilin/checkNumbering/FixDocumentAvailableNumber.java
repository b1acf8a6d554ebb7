/*
 * Logs document series numbering problems, reported as SENInvalidEntry objects keyed by series
 * type id, and may repair them depending on a configuration setting. onCreate takes the entries
 * from the arguments and starts a background task. For each non-null entry the task writes a log
 * row. With setting 1 it then stops with a not-fixed error. With setting 2 it updates or inserts
 * the series number in the database, logs the repair and passes the highest existing number to the
 * running SDT. The DbResult kept in a field is shared by doInBackground and the JSON parsing
 * helper, which writes error details into it.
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
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.usageclasses.SENInvalidEntry;

import org.json.JSONException;

public class FixDocumentAvailableNumber extends TaskFragment {

    /**
     * The array is stored with putSparseParcelableArray, so SENInvalidEntry values must be
     * Parcelable; onCreate reads it back under the same literal key.
     */
    public static FixDocumentAvailableNumber newInstance(SparseArray<SENInvalidEntry> senInvalidEntries)
    {
        FixDocumentAvailableNumber frag = new FixDocumentAvailableNumber();
        Bundle args = new Bundle();
        args.putSparseParcelableArray("senInvalidEntries", senInvalidEntries );
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.FIX_NUMBERING_TASK_FRAGMENT_ID;
        Bundle args = getArguments();
        SparseArray<SENInvalidEntry> senInvalidEntries = args.getSparseParcelableArray("senInvalidEntries");
        task = new FixDocumentAvailableNumberTask();
        task.execute(senInvalidEntries);
    }

    private class FixDocumentAvailableNumberTask extends GeneralAsyncTask {

        /**
         * Created at the start of each doInBackground run and also written by
         * parseFixNumberingInDbResult, so that helper may only run after doInBackground has set
         * it.
         */
        private DbResult mDbResult;
        /*
            params[0] is the SparseArray<SENInvalidEntry> that held the error info
         */
        @Override
        protected IResult doInBackground(Object... params)
        {
            mDbResult = new DbResult();
            // Setting 0 skips all work, 1 logs and reports the first problem, and 2 logs and
            // repairs; any other value yields an error on the first non-null entry.
            int checkDocNumberParam = ((XVanApp)mAppContext).getConfigurationObject().getCheckDocNumber(); //0 - 1 - 2
            // Starting from true means an array with no entries, or only null entries, ends as
            // success without an error.
            mDbResult.setResult(true);
            if(checkDocNumberParam == 0){ //don't fix anything
                return mDbResult;
            }
            /*Σαρώνοντας τα έγγραφα αναγνώρησης προβλημάτων με την αρίθμηση*/
            SparseArray<SENInvalidEntry> senInvalidEntries = (SparseArray<SENInvalidEntry>)params[0];
            int arrayLength = senInvalidEntries.size();
            for(int i=0 ; i<arrayLength ; i++)
            {
                SENInvalidEntry senInvalidEntry = senInvalidEntries.valueAt(i);
                // Null entries are skipped; GetDocumentInvalidNumbering stores null for series
                // that have no numbering problem.
                if(senInvalidEntry != null && checkDocNumberParam == 1)
                {
                    UpdatetblPDALog(senInvalidEntry); //Καταγράφει το πρόβλημα αρίθμησης στο αρχείο καταγραφής.

                    mDbResult.setResult(false);
                    mDbResult.setErrorOccured(true);
                    mDbResult.setErrorMessage( WrongDocumentNumberingString(senInvalidEntry, Globals.SENInvalidRowMessageType.NotFixed) );
                    // Stops at the first problem, so only that one series is logged and reported.
                    break;
                }
                else if(senInvalidEntry != null && checkDocNumberParam == 2)
                {
                    UpdatetblPDALog(senInvalidEntry); //Καταγράφει το πρόβλημα αρίθμησης στο αρχείο καταγραφής.
                    // On failure parseFixNumberingInDbResult has already set the error message, so
                    // only the result flag changes before the loop stops.
                    if( FixDocNumbering(senInvalidEntry) == false ) //Προσπαθεί να διορθώσει την αρίθμηση που είναι λάθος στην ΒΔ.
                    {
                        mDbResult.setResult(false);
                        break;
                    }
                    mDbResult.setResult(true);

                    /*
                        Δίνει την σωστή τιμή στην τιμή που είναι αποθηκευμένη στο αντικείμενο σε τρέξιμο.
                    */
                    ((XVanApp)mAppContext).getSDT().setLastDocNumber(senInvalidEntry.getMaxInvNumber());

                    // errorOccured is set even after a successful repair so that the caller
                    // receives the Fixed notice; the loop then goes on to the later entries.
                    mDbResult.setErrorOccured(true);
                    mDbResult.setErrorMessage( WrongDocumentNumberingString(senInvalidEntry, Globals.SENInvalidRowMessageType.Fixed) );
                }
                else if(senInvalidEntry != null)
                {
                    mDbResult.setResult(false);
                    mDbResult.setErrorOccured(true);
                    mDbResult.setErrorMessage("Invalid checkDocNum parameter");
                    break;
                }
            }

            return mDbResult;
        }

        public void UpdatetblPDALog(SENInvalidEntry senInvalidEntry)
        {
            // The log row always uses the Logged wording, which names the series code and both
            // numbers.
            String problemMessage = WrongDocumentNumberingString(senInvalidEntry, Globals.SENInvalidRowMessageType.Logged);
            DatabaseFunctions.InsertIntotblPDALogCheckDocumentNumber(problemMessage, ((XVanApp)mAppContext).getSlmid(), mAppContext);
        }

        public String WrongDocumentNumberingString(SENInvalidEntry senInvalidEntry, Globals.SENInvalidRowMessageType messageType)
        {
            // Builds one of three texts. For series code A with local number 10 and existing
            // number 12, Logged gives 'Problem in creating document with series code A. Local
            // numbering is 10 but a document with numbering 12 exists. '. NotFixed adds a request
            // to inform technical support. Fixed uses set text without the entry's values. Any
            // other type gives an empty string.
            StringBuilder str = new StringBuilder();

            if(messageType == Globals.SENInvalidRowMessageType.Logged)
            {
                str.append("Problem in creating document with series code ");
                str.append(senInvalidEntry.getDosCode());
                str.append(". ");
                str.append("Local numbering is ");
                str.append(senInvalidEntry.getSenNumber());
                str.append(" but a document with numbering ");
                str.append(senInvalidEntry.getMaxInvNumber());
                str.append(" exists. ");
            }
            else if(messageType == Globals.SENInvalidRowMessageType.Fixed)
            {
                str.append("A problem occurred with document numbering. The number will be taken from orders history ");
                str.append("and the document will be continued. Please inform technical support about the problem");
            }
            else if(messageType == Globals.SENInvalidRowMessageType.NotFixed)
            {
                str.append("A problem occurred in creating document with series code ");
                str.append(senInvalidEntry.getDosCode());
                str.append(". ");
                str.append("Local numbering is ");
                str.append(senInvalidEntry.getSenNumber());
                str.append(" but a document with numbering ");
                str.append(senInvalidEntry.getMaxInvNumber());
                str.append(" exists. ");
                str.append("Please inform technical support about the problem");
            }
            return str.toString();
        }

        public boolean FixDocNumbering(SENInvalidEntry senInvalidEntry)
        {
            // Three steps in order: change the database, check the response, then log the repair;
            // the success log row is written only when the response reports success.
            JSONArray result = fixNumberingInDb(senInvalidEntry);
            boolean operationSuccess = parseFixNumberingInDbResult(result);
            if(!operationSuccess) return false;
            logInDbSuccessfulFix(senInvalidEntry);
            return true;
        }

        /**
         * <p>Fixes document numbering in Database based on the problem type</p>
         */
        private JSONArray fixNumberingInDb(SENInvalidEntry senInvalidEntry) {
            // WrongNumber updates the existing series row to getMaxInvNumber and NotExist inserts
            // a new one; any other type returns null, which parseFixNumberingInDbResult treats as
            // a database error.
            if (senInvalidEntry.getInvalidType() == Globals.SENInvalidRowType.WrongNumber){
                return DatabaseFunctions.UpdateSENNumbering( senInvalidEntry.getDosID(), senInvalidEntry.getMaxInvNumber(), mAppContext);
            }
            else if(senInvalidEntry.getInvalidType() == Globals.SENInvalidRowType.NotExist)
            { //Αν δεν έχει δοθεί κάποιος αριθμός για την συγκεκριμένη σειρά
                return DatabaseFunctions.InsertIntoSEN( senInvalidEntry.getDosID(), senInvalidEntry.getMaxInvNumber(), mAppContext);
            }
            return null;
        }
        private boolean parseFixNumberingInDbResult(JSONArray result){
            // Only the first object of the response is read. A false 'success' flag or a JSON
            // error both record a message prefixed with the numbering-problem string and return
            // false.
            if (result == null) { //error occured
                mDbResult.setErrorOccured(true);
                mDbResult.setErrorMessage(
                        mAppContext.getString(R.string.XVanProblemDocumentNumbering) + mAppContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return false;
            } else {
                try {
                    JSONObject jsonObject = result.getJSONObject(0);
                    if (!jsonObject.getBoolean("success")) {
                        mDbResult.setErrorOccured(true);
                        mDbResult.setErrorMessage(
                                mAppContext.getString(R.string.XVanProblemDocumentNumbering) + jsonObject.getString("description"));
                        return false;
                    } else {
                        return true;
                    }
                } catch (JSONException e) {
                    mDbResult.setErrorOccured(true);
                    mDbResult.setErrorMessage(
                            mAppContext.getString(R.string.XVanProblemDocumentNumbering) + e.getMessage());
                    return false;
                }
            }
        }
        private void logInDbSuccessfulFix(SENInvalidEntry senInvalidEntry) {
            // A null dos id is written as the text null.
            DatabaseFunctions.InsertIntotblPDALog("Fixed document numbering for dosid=" +
                    (senInvalidEntry.getDosID() == null ? "null" : senInvalidEntry.getDosID()) +
                    ". Last used number=" + senInvalidEntry.getMaxInvNumber(), ((XVanApp) mAppContext).getSlmid(), mAppContext);
        }
    }
}
