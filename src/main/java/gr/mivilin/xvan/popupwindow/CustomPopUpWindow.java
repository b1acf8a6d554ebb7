package gr.mivilin.xvan.popupwindow;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup window opened for a view of a screen (the anchor). Subclasses set their content in
 * {@link #onCreate()}, which runs inside the constructor, with {@link #setContentView(int)};
 * the inflated content is then in {@link #root}. The popup takes focus (so its text fields get
 * input) and closes on a touch outside it or on back.
 */
public class CustomPopUpWindow extends PopupWindow {

    /** The view the popup was opened for; its context (the activity) inflates the content. */
    private final View anchor;

    /** The popup's content view. */
    protected View root;

    public CustomPopUpWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        onCreate();
    }

    /**
     * Called from the constructor; subclasses set their content here. Does nothing here.
     */
    protected void onCreate() {
    }

    /**
     * Inflates the layout as the popup's content and keeps it in {@link #root}.
     */
    public void setContentView(int layoutResID) {
        root = LayoutInflater.from(anchor.getContext()).inflate(layoutResID, null);
        setContentView(root);
    }

    /**
     * Shows the popup next to the anchor, like a quick-action bar: below it when there is room,
     * otherwise above it, centred on the anchor horizontally and kept on the screen.
     */
    public void showLikeQuickAction() {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int popupWidth = root.getMeasuredWidth();
        int popupHeight = root.getMeasuredHeight();

        int x = location[0] + (anchor.getWidth() - popupWidth) / 2;
        x = Math.max(0, Math.min(x, screenWidth - popupWidth));
        int anchorBottom = location[1] + anchor.getHeight();
        int y = anchorBottom + popupHeight <= screenHeight ? anchorBottom : Math.max(0, location[1] - popupHeight);

        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Shows the popup in the middle of the screen.
     */
    public void showAtCenter() {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
