/*
 * Loads, in a background task, the linked sequence of documents that contains a selected invoice
 * master id. The task first follows getPreviousDocumentInChain lookups from the selected document
 * until none is returned. It then walks back from that document through each row's
 * previousinvmasterid to build the list. Both walks use parseDocument, which turns a database
 * response into one row object, returns null when no row exists and throws on any failure.
 * doInBackground turns any such exception into an error DbResult.
 */
package gr.mivilin.checkNumbering;

import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskCallBacks;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskFragment;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.util.ArrayList;

public class GetChainOfDocuments extends TaskFragment {
    public static GetChainOfDocuments newInstance(String selectedInvmasterid) {
        GetChainOfDocuments frag = new GetChainOfDocuments();
        Bundle args = new Bundle();
        args.putString("selectedInvmasterid", selectedInvmasterid);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_CHAIN_OF_DOCUMENTS;
        Bundle args = getArguments();
        String selectedInvmasterid = args.getString("selectedInvmasterid");
        task = new GetChainOfDocumentsTask();
        task.execute(selectedInvmasterid);
    }

    private class GetChainOfDocumentsTask extends GeneralAsyncTask {
        @Override
        protected IResult doInBackground(Object...params) {
            DbResult dbResult = new DbResult();
            String selectedInvmasterid = (String) params[0];
            try {
                ViewInvoicesGridRowObj lastDocumentInChain = getLastDocumentInChain(selectedInvmasterid);
                ArrayList<ViewInvoicesGridRowObj> docsInTheChain = getChainOfDocuments(lastDocumentInChain);
                // On success the result holds the whole list, ordered so that the previous id of
                // list[k+1] names list[k].
                dbResult.setResult(docsInTheChain);
            } catch (Exception ex) {
                ex.printStackTrace();
                dbResult.setErrorOccured(true);
                dbResult.setErrorMessage(ex.getMessage());
            }
            return dbResult;
        }

        private ViewInvoicesGridRowObj getLastDocumentInChain(String selectedInvmasterid) throws Exception {
            // Each step passes the current id to getPreviousDocumentInChain and moves to the row
            // it returns. The loop ends when parseDocument returns null for an empty data array,
            // and the last document reached is returned. Failures throw instead of ending the
            // walk.
            ViewInvoicesGridRowObj currentDoc = getInitialDocument(selectedInvmasterid);
            while (true) {
                JSONArray resultFromDb = null;
                resultFromDb = DatabaseFunctions.getPreviousDocumentInChain(mAppContext,currentDoc.getInvmasterid());
                ViewInvoicesGridRowObj previousDoc = parseDocument(resultFromDb);
                if (previousDoc == null) {
                    break;
                }
                currentDoc = previousDoc;
            }
            return  currentDoc;
        }

        private ViewInvoicesGridRowObj getInitialDocument(String selectedInvmasterid) throws Exception {
            JSONArray resultFromDb = DatabaseFunctions.getDocument(mAppContext, selectedInvmasterid);
            return parseDocument(resultFromDb);
        }

        private ArrayList<ViewInvoicesGridRowObj> getChainOfDocuments(ViewInvoicesGridRowObj lastDocumentInChain) throws Exception {
            ArrayList<ViewInvoicesGridRowObj> chainOfDocuments = new ArrayList<>();
            ViewInvoicesGridRowObj doc = lastDocumentInChain;
            // Each document is inserted at index 0, and the walk stops when the lookup by
            // previousinvmasterid finds no row. Example: start at C, whose previous is B, whose
            // previous is A, and A's previous matches nothing; the list grows [C], then [B, C],
            // then [A, B, C].
            while (doc != null) {
                chainOfDocuments.add(0, doc); //add to the top of the list
                JSONArray resultFromDb = DatabaseFunctions.getDocument(mAppContext, doc.getPreviousInvmasterid());
                doc = parseDocument(resultFromDb);
            }
            return chainOfDocuments;
        }

        private ViewInvoicesGridRowObj parseDocument(JSONArray resultFromDb) throws Exception {
            // A null response, a false success flag or a missing data array all throw; only an
            // empty data array is the normal no-document signal and returns null.
            if (resultFromDb == null) {
                throw new Exception(getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                JSONObject jsonObject = resultFromDb.getJSONObject(0);
                if (!jsonObject.getBoolean("success")) {
                    throw new Exception(jsonObject.getString("description"));
                } else {
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data == null) {
                        throw new Exception(getString(R.string.ErrorRetrievingDataFromDatabase));
                    } else if (data.length() == 0) { //no document found
                        return null;
                    } else { //has rows returned
                        // Only the first row is used; asdraft is read with an explicit default of
                        // 0 when the column is absent.
                        JSONObject row = data.getJSONObject(0);
                        ViewInvoicesGridRowObj doc = new ViewInvoicesGridRowObj();
                        doc.setInvmasterid(row.optString("invmasterid"));
                        doc.setAllowDelete(row.optInt("allowdelete"));
                        doc.setAllowPrint(row.optInt("allowprint"));
                        doc.setSdtid(row.optInt("sdtid"));
                        doc.setDocnumber(row.optInt("docnumber"));
                        doc.setReplID(row.optInt("replid"));
                        doc.setIsPrinted(row.optInt("isprinted"));
                        doc.setPrintoutid(row.optString("printoutid"));
                        doc.setCusid(row.optString("cusid"));
                        doc.setCopies(row.optInt("copies"));
                        doc.setSdtupdqty(row.optInt("sdtupdqty"));
                        doc.setDocIDAkiromeno(row.optInt("docidakiromeno"));
                        doc.setDocIDAkirotiko(row.optInt("docidakirotiko"));
                        doc.setPreviousInvmasterid(row.optString("previousinvmasterid"));
                        doc.setDocKatahorisiDate(row.optString("dockatahorisidate"));
                        doc.setVisitid(row.optString("visitid"));
                        doc.setTaskId(row.optInt("slmtaskid"));
                        doc.setAsDraft(row.optInt("asdraft",0));
                        return doc;
                    }
                }
            }
        }
    }
}
