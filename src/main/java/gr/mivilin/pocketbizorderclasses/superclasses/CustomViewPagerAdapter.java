/*
 * Serves the tab fragments as ViewPager pages. instantiateItem and destroyItem gather their adds
 * and removes into one pending transaction, and finishUpdate commits it and clears it. Each update
 * pass of the pager therefore ends in a single commit.
 */
package gr.mivilin.pocketbizorderclasses.superclasses;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are the fragments of the tabs. Each fragment is added to the pager
 * under a tag made of the pager id and the position, so a fragment already in the manager (after
 * a restart) is reused.
 */
public class CustomViewPagerAdapter extends PagerAdapter {

    private final CustomFragmentActivityWithTabs activity;
    private final FragmentManager fragmentManager;
    private final ActionBarTab[] tabs;
    /**
     * This is the pending transaction that instantiateItem and destroyItem share. It is null
     * between updates and is begun by whichever of them runs first.
     */
    private FragmentTransaction curTransaction;

    public CustomViewPagerAdapter(CustomFragmentActivityWithTabs activity, FragmentManager fragmentManager,
                                  ActionBarTab[] tabs) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, position 2 in a pager with id 5 gives "android:switcher:5:2". The tag must
        // stay the same across restarts for reuse to work.
        String tag = makeFragmentName(container.getId(), position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // The fragment comes from tabs[position], so position must be from 0 to tabs.length -
            // 1.
            fragment = tabs[position].getFragment();
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // The commit is skipped while the activity is finishing. commitAllowingStateLoss does not
        // throw when the activity's state has already been saved.
        if (curTransaction != null && !activity.isFinishing()) {
            curTransaction.commitAllowingStateLoss();
        }
        // The field is cleared either way, so a skipped transaction is dropped and not carried
        // into the next update.
        curTransaction = null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This only matches once the fragment has created its view.
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
