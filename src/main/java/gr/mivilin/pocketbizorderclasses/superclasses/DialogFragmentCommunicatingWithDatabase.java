package gr.mivilin.pocketbizorderclasses.superclasses;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Base dialog fragment of the screens that read the database, with the API of
 * {@link CustomFragment}: the hosting {@link CustomFragmentActivity} as {@link #activityContext},
 * the inflated layout as {@link #layoutView}, a progress dialog for its tasks, and the messages
 * shown through the activity's dialogs. {@link #dialog} is the dialog the fragment is shown in.
 */
public class DialogFragmentCommunicatingWithDatabase extends DialogFragment {

    protected CustomFragmentActivity activityContext;
    protected View layoutView;
    protected ProgressDialog progressDialog;
    protected Dialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = (CustomFragmentActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
    }

    /**
     * Inflates the fragment's layout into {@link #layoutView}.
     */
    public void showView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        layoutView = inflater.inflate(layoutId, container, false);
    }

    /**
     * Dismisses this fragment's progress dialog when it is showing.
     */
    public void dismissActivitysProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Error dialog; its OK closes the screen. */
    public void showFatalMessage(String message) {
        activityContext.showFatalMessage(message);
    }

    /** Message dialog that only closes itself. */
    public void showInformativeMessage(String message) {
        activityContext.showInformativeMessage(message);
    }
}
