package gr.mivilin.xvan.grid;

//****************************************************************************
// HORIZONTAL SCROLL VIEW LISTENER FOR syncing headers and rows
//****************************************************************************
public interface HorizontalScrollViewListener
{
	/**
	 * Called with the scroll view that moved and its new and old offsets.
	 */
	void onScrollChanged(CustomHorizontalScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
