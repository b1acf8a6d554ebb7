// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library, not served here): a thin wrapper over android.app.FragmentTransaction.
package androidx.fragment.app;

/**
 * Collects fragment operations on the wrapped framework transaction.
 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    /**
     * Adds the fragment with its view placed in the container with this id.
     */
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mTransaction.add(containerViewId, fragment, tag);
        return this;
    }

    /**
     * Adds the fragment without placing its view in a container.
     */
    public FragmentTransaction add(Fragment fragment, String tag) {
        mTransaction.add(fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mTransaction.remove(fragment);
        return this;
    }

    /**
     * Schedules the transaction to run on the main thread.
     *
     * @return the back stack id, or a negative number when not added to the back stack
     */
    public int commit() {
        return mTransaction.commit();
    }

    /**
     * Like {@link #commit()}, but allowed after the activity's state was saved.
     */
    public int commitAllowingStateLoss() {
        return mTransaction.commitAllowingStateLoss();
    }
}
