package gr.mivilin.pocketbizorderclasses.superclasses;

/**
 * One page of a CustomFragmentActivityWithTabs: the fragment shown on it.
 */
public class ActionBarTab {

    private CustomListFragment fragment;

    public void setFragment(CustomListFragment fragment) {
        this.fragment = fragment;
    }

    public CustomListFragment getFragment() {
        return fragment;
    }
}
