package gr.mivilin.pocketbizorderclasses.superclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import gr.mivilin.xvan.R;

/**
 * Base list fragment of the suite's screens, with the same API as {@link CustomFragment}: the
 * hosting {@link CustomFragmentActivity} as {@link #activityContext}, the inflated layout as
 * {@link #layoutView}, a progress dialog for its tasks, its action bar items, and the messages
 * shown through the activity's dialogs.
 */
public class CustomListFragment extends ListFragment {

    protected CustomFragmentActivity activityContext;
    protected View layoutView;
    protected ProgressDialog progressDialog;
    private ActionBarItems[] actionBarItems;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = (CustomFragmentActivity) activity;
        // a screen that declares an options menu has it shown, whatever its action bar items
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the fragment's layout into {@link #layoutView}.
     */
    public void showView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        layoutView = inflater.inflate(layoutId, container, false);
    }

    /**
     * Sets the actions this fragment puts in the action bar.
     */
    public void setActionBarItems(ActionBarItems[] items) {
        actionBarItems = items;
    }

    /**
     * Adds the action bar items once the fragment's own menu is built, so that an action its menu
     * XML already holds is not shown twice.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ActionBarItems.addToMenu(menu, actionBarItems, this);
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

    /** Warning dialog that only closes itself. */
    public void showWarningMessage(String message) {
        activityContext.showWarning(message);
    }

    /** General (non-error) message dialog that only closes itself. */
    public void showGeneralMessage(String message) {
        CustomFragmentActivity.showMessage(activityContext, R.string.app_name, message, false);
    }
}
