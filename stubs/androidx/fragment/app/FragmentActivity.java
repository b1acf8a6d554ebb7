// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library, not served here): an Activity whose "support" fragment manager wraps the framework one.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Activity that hosts fragments through the framework fragment manager.
 */
public class FragmentActivity extends Activity {

    /**
     * @return the activity's fragment manager, wrapping {@link Activity#getFragmentManager()}
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
