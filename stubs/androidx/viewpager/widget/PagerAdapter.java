// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager library, not served here): the adapter contract the ViewPager stand-in works with.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a {@link ViewPager}. For each position {@link #instantiateItem} returns
 * a key object (a view, a fragment, ...) and adds the page's view to the container, and
 * {@link #isViewFromObject} tells which child view belongs to which key.
 */
public abstract class PagerAdapter {

    /**
     * @return the number of pages
     */
    public abstract int getCount();

    /**
     * @return whether the view is the page view of the key object returned by instantiateItem
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Called before the pager changes its pages.
     */
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Creates the page at the position, adds its view to the container (now or by the time
     * {@link #finishUpdate} returns) and returns its key object.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Removes the page at the position from the container.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * Tells the adapter which page is now the one shown.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /**
     * Called when the pager has finished changing its pages.
     */
    public void finishUpdate(ViewGroup container) {
    }
}
