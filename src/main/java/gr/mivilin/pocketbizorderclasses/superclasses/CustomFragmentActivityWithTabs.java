package gr.mivilin.pocketbizorderclasses.superclasses;

import androidx.viewpager.widget.ViewPager;

/**
 * Base activity whose screen is a {@link ViewPager} of fragments, one page per
 * {@link ActionBarTab}. The subclass creates the pager and gives it a
 * {@link CustomViewPagerAdapter}.
 */
public class CustomFragmentActivityWithTabs extends CustomFragmentActivity {

    protected ViewPager pager;
}
