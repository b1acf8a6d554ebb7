package gr.mivilin.pocketbizorderclasses.headlessfragments;

import gr.mivilin.databasecommunication.IResult;

/**
 * Implemented by an activity that hosts {@link TaskFragment}s, to receive the progress and the
 * result of their tasks. Every call names the task fragment it comes from.
 */
public interface TaskCallBacks {

    /**
     * Identifies the task fragment a callback comes from.
     */
    enum FRAGMENT_ID {
        CHECK_DOCUMENT_AVAILABLE_ACTIONS,
        FIX_NUMBERING_TASK_FRAGMENT_ID,
        GET_CHAIN_OF_DOCUMENTS,
        GET_DOCUMENT_INVALID_NUMBERING,
        GET_NEXT_SDTIDS_TO_ISSUE_FRAGMENT_ID
    }

    void onPreExecute(FRAGMENT_ID taskId);

    void onProgressUpdate(int percent, FRAGMENT_ID taskId);

    void onCancelled(FRAGMENT_ID taskId);

    void onPostExecute(IResult result, FRAGMENT_ID taskId);
}
