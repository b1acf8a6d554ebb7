package gr.mivilin.xvan.grid;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view holding a grid's header table together with its vertically scrolling
 * data, so both move sideways as one. It fills its viewport, so a grid narrower than the screen
 * still spans the whole width.
 */
public class CustomHeadersHorizontalScrollView extends HorizontalScrollView {

    public CustomHeadersHorizontalScrollView(Context context) {
        super(context);
        setFillViewport(true);
    }
}
