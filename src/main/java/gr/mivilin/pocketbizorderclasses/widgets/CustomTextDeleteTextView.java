package gr.mivilin.pocketbizorderclasses.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Text view showing a chosen value, with a clear icon at its right end while a value is chosen.
 * The view only shows and hides the icon; whoever uses it decides (from touches landing on
 * {@link #imgClearButton}) when the value is cleared.
 */
public class CustomTextDeleteTextView extends TextView {

    /**
     * The clear icon, shown as the right compound drawable.
     */
    public Drawable imgClearButton;

    /**
     * Set by the user of the view when the value was just cleared with the icon.
     */
    public boolean justCleared;

    public CustomTextDeleteTextView(Context context) {
        super(context);
        imgClearButton = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel,
                context.getTheme());
        imgClearButton.setBounds(0, 0, imgClearButton.getIntrinsicWidth(), imgClearButton.getIntrinsicHeight());
        hideClearButton();
    }

    /**
     * @param text the text shown at first (while nothing is chosen)
     */
    public CustomTextDeleteTextView(Context context, String text) {
        this(context);
        setText(text);
    }

    public void showClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], imgClearButton, drawables[3]);
    }

    public void hideClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
    }
}
