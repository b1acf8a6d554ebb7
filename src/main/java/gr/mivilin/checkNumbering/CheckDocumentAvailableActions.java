/*
 * Works out which actions (edit, print, delete, cancel) the user may apply to a selection of
 * invoice rows. newInstance stores the selection in the fragment arguments, and onCreate reads it
 * back and starts a background task. The task's doInBackground runs four checks and returns a map
 * from the IS_* keys to booleans inside a DbResult, or an error result if a check throws. Editing
 * and cancelling need every row to allow the action, while printing and deleting are decided by
 * the first row alone.
 */
package gr.mivilin.checkNumbering;

import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskCallBacks;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskFragment;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckDocumentAvailableActions extends TaskFragment {
    /**
     * Bundle key that carries the selection from newInstance to onCreate; both sides must use the
     * same key.
     */
    private static String ARGUMENT_KEY_DOCUMENTS_TO_CHECK = "documentsToCheck";
    /**
     * Public keys under which the result map stores each action flag, so the receiver of the task
     * result can read the flags back.
     */
    public static String IS_EDITABLE = "isEditable";
    public static String IS_PRINTABLE = "isPrintable";
    public static String IS_DELETABLE = "isDeletable";
    public static String IS_CANCELABLE = "isCancelable";

    public static CheckDocumentAvailableActions newInstance(ArrayList<ViewInvoicesGridRowObj> selectedDocsForCheck) {
        CheckDocumentAvailableActions frag = new CheckDocumentAvailableActions();
        Bundle args = new Bundle();
        // The list is stored as a Serializable (ArrayList is one), and onCreate casts it back to
        // the same list type.
        args.putSerializable(ARGUMENT_KEY_DOCUMENTS_TO_CHECK, selectedDocsForCheck);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.CHECK_DOCUMENT_AVAILABLE_ACTIONS;
        Bundle args = getArguments();
        ArrayList<ViewInvoicesGridRowObj> selectedDocsForCheck = (ArrayList<ViewInvoicesGridRowObj>) args.getSerializable(ARGUMENT_KEY_DOCUMENTS_TO_CHECK);
        task = new CheckDocumentAvailableActionsTask();
        task.execute(selectedDocsForCheck);
    }

    /**
     * <p>Checks if an array of documents can be flagged for editing or not</p>
     *
     * @param docsToCheck The documents to check
     * @return true if all dos can be edited, false otherwise
     */
    private boolean checkEditability(ArrayList<ViewInvoicesGridRowObj> docsToCheck) {
        // An empty list never enters the loop and counts as editable; the first row that is not
        // editable ends the scan with false.
        int count = docsToCheck.size();
        for (int i = 0; i < count; i++) {
            ViewInvoicesGridRowObj obj = docsToCheck.get(i);
            if (!obj.isEditable()) return false;
        }
        return true;
    }

    private class CheckDocumentAvailableActionsTask extends GeneralAsyncTask {
        @Override
        protected IResult doInBackground(Object... params) {
            DbResult result = new DbResult();
            ArrayList<ViewInvoicesGridRowObj> docsToCheck = (ArrayList<ViewInvoicesGridRowObj>) params[0];
            // The map is filled only after all four checks return, so an error result never
            // carries a partial map.
            HashMap<String, Boolean> availableActions = new HashMap<>();
            try {
                boolean isPrintable = checkPrintability(docsToCheck);
                boolean isDeletable = checkDeletability(docsToCheck);
                boolean isCancelable = checkCancelability(docsToCheck);
                boolean isEditable = checkEditability(docsToCheck);
                availableActions.put(IS_PRINTABLE, isPrintable);
                availableActions.put(IS_DELETABLE, isDeletable);
                availableActions.put(IS_CANCELABLE, isCancelable);
                availableActions.put(IS_EDITABLE, isEditable);
                result.setResult(availableActions);
            } catch (Exception ex) {
                ex.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(ex.getMessage());
            }
            return result;
        }

        /**
         * Only the first row decides: for rows [printable, not printable] the result is true. An
         * empty list gives false.
         */
        private boolean checkPrintability(ArrayList<ViewInvoicesGridRowObj> docsToCheck) {
            if (docsToCheck.size() > 0) {
                ViewInvoicesGridRowObj invoiceObject = docsToCheck.get(0);
                boolean result = invoiceObject.isPrintable();
                return result;
            } else return false;
        }

        /**
         * Like printability, only the first row is read, but an empty list gives true rather than
         * false.
         */
        private boolean checkDeletability(ArrayList<ViewInvoicesGridRowObj> docsToCheck) {
            if (docsToCheck.size() > 0) {
                ViewInvoicesGridRowObj invoiceObject = docsToCheck.get(0);
                boolean result = invoiceObject.isDeletable();
                return result;
            } else return true;
        }

        /**
         * Same all-rows rule as checkEditability: one non-cancelable row makes the whole selection
         * non-cancelable, and an empty list gives true.
         */
        private boolean checkCancelability(ArrayList<ViewInvoicesGridRowObj> docsToCheck) {
            int count = docsToCheck.size();
            for (int i = 0; i < count; i++) {
                ViewInvoicesGridRowObj obj = docsToCheck.get(i);
                if (!obj.isCancelable()) return false;
            }
            return true;
        }
    }
}
