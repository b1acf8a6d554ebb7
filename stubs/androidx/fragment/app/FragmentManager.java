// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment library, not served here): a thin wrapper over android.app.FragmentManager.
package androidx.fragment.app;

/**
 * Finds fragments and starts transactions on the wrapped framework fragment manager. Every
 * fragment of the app extends {@link Fragment}, so what the framework returns is cast to it.
 */
public class FragmentManager {

    private final android.app.FragmentManager mManager;

    public FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    /**
     * @return the fragment with this id (layout id or container id), or null
     */
    public Fragment findFragmentById(int id) {
        return (Fragment) mManager.findFragmentById(id);
    }

    /**
     * @return the fragment added with this tag, or null
     */
    public Fragment findFragmentByTag(String tag) {
        return (Fragment) mManager.findFragmentByTag(tag);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }
}
