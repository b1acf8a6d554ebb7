// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library, not served here): the framework's android.app.Fragment.
package androidx.fragment.app;

/**
 * Fragment base of the app. Everything the app calls on a fragment is the framework
 * {@link android.app.Fragment} API, so this class adds nothing to it.
 */
public class Fragment extends android.app.Fragment {
}
