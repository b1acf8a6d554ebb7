package gr.mivilin.extras;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes clicks on to the wrapped listener, dropping those that come within the interval of the
 * last one passed on (double taps).
 */
public class OnClickListenerWrapper implements View.OnClickListener {

    private static final int DEFAULT_INTERVAL_MILLIS = 1000;

    private final View.OnClickListener listener;
    private final int intervalMillis;
    private long lastClickTime = -1;

    public OnClickListenerWrapper(View.OnClickListener listener) {
        this(listener, DEFAULT_INTERVAL_MILLIS);
    }

    public OnClickListenerWrapper(View.OnClickListener listener, int intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < intervalMillis) {
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }
}
