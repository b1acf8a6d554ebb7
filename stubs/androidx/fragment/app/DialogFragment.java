// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment library, not served here): the dialog fragment behaviour re-done on the Fragment stand-in.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Fragment that shows its view in a {@link Dialog}. When it is added without a container (as
 * {@link #show} does) its view becomes the dialog's content, the dialog is shown while the
 * fragment is started, and closing the dialog removes the fragment. When it sits in a container
 * or a layout it behaves as a plain fragment.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    private int mStyle = 0;
    private int mTheme = 0;
    private boolean mCancelable = true;
    private boolean mShowsDialog = true;
    private boolean mDismissed;
    private boolean mViewDestroyed;
    private Dialog mDialog;

    /**
     * Sets the dialog's style and theme; call it before the dialog is created (in onCreate).
     *
     * @param style 0 for the normal dialog; any other value (1 no title, 2 no frame, 3 no input,
     *              as in the framework) gives a dialog without a title
     * @param theme theme resource of the dialog, or 0 for the activity's dialog theme
     */
    public void setStyle(int style, int theme) {
        mStyle = style;
        if (theme != 0) {
            mTheme = theme;
        }
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    /**
     * Adds the fragment to the manager under the tag, which shows the dialog once the
     * transaction has run.
     */
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /**
     * Closes the dialog and removes the fragment.
     */
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mViewDestroyed = true;
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * @return the dialog while the fragment shows one, otherwise null
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Creates the dialog that holds the fragment's view. Override to build another dialog.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), mTheme);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closed by the user (back, outside touch): the fragment goes with it.
        if (!mViewDestroyed) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added without a container (id 0): shown as a dialog.
        mShowsDialog = getId() == 0;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        if (!mShowsDialog) {
            return super.onGetLayoutInflater(savedInstanceState);
        }
        // The dialog is made first, so the view is inflated with the dialog's theme.
        mDialog = onCreateDialog(savedInstanceState);
        if (mStyle != 0) {
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return (LayoutInflater) mDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mShowsDialog || mDialog == null) {
            return;
        }
        View view = getView();
        if (view != null) {
            mDialog.setContentView(view);
        }
        mDialog.setOwnerActivity(getActivity());
        mDialog.setCancelable(mCancelable);
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            // Set first, so the dismiss callback does not remove the fragment a second time.
            mViewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
