package gr.mivilin.pocketbizorderclasses.superclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import gr.mivilin.xvan.R;

/**
 * Base activity of the suite's screens. It keeps the activity as {@link #activityContext}, owns a
 * progress dialog that the screen's tasks share ({@link #activitysProgressDialog}), and shows the
 * standard message dialogs: fatal (OK closes the screen), informative and warning (OK closes the
 * dialog).
 */
public class CustomFragmentActivity extends FragmentActivity {

    protected Activity activityContext;
    protected ProgressDialog activitysProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Created here, not shown: the screen's tasks update its message and show it, and
        // dismissActivitysProgressDialog closes it.
        activitysProgressDialog = new ProgressDialog(this);
        activitysProgressDialog.setTitle(getString(R.string.XVanProgressDialogTitle));
        activitysProgressDialog.setCancelable(false);
    }

    /**
     * Marks the screen with the build when it is not a release build.
     *
     * @param debug       true for a debug build
     * @param buildType   the build type ("release", "debug", ...)
     * @param versionCode the version code
     * @param versionName the version name
     */
    public void addWatermarkIfNeeded(boolean debug, String buildType, int versionCode, String versionName) {
        if (!debug && "release".equalsIgnoreCase(buildType)) {
            return;
        }
        TextView watermark = new TextView(this);
        watermark.setText(buildType + " " + versionName + " (" + versionCode + ")");
        watermark.setTextColor(Color.argb(0x80, 0xFF, 0x00, 0x00));
        watermark.setClickable(false);
        watermark.setFocusable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        // The decor view is a FrameLayout that outlives setContentView, so the mark stays on top.
        View decor = getWindow().getDecorView();
        ((ViewGroup) decor).addView(watermark, params);
    }

    /**
     * Shows an error dialog; its OK finishes the activity.
     */
    public void showFatalMessage(String message) {
        showMessage(this, R.string.MainAlertDialogTitle, message, true);
    }

    /**
     * Shows a message dialog that only closes itself.
     */
    public void showInformativeMessage(String message) {
        showMessage(this, R.string.MainAlertDialogTitle, message, false);
    }

    /**
     * Shows a warning dialog that only closes itself.
     */
    public void showWarning(String message) {
        showMessage(this, R.string.WarningDialogTitle, message, false);
    }

    /**
     * Dismisses the activity's progress dialog when it is showing.
     */
    public void dismissActivitysProgressDialog() {
        if (activitysProgressDialog != null && activitysProgressDialog.isShowing()) {
            try {
                activitysProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with one OK button, on the UI thread. Nothing is shown once
     * the activity is finishing.
     *
     * @param finishOnOk whether OK also finishes the activity
     */
    static void showMessage(final Activity activity, final int titleId, final String message,
                            final boolean finishOnOk) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle(titleId);
                builder.setMessage(message);
                builder.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }
}
