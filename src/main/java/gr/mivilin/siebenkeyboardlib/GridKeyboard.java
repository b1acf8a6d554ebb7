package gr.mivilin.siebenkeyboardlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.mivilin.siebenkeyboardlib.eventdispatcher.EventDispatcher;

/**
 * On-screen numeric keyboard that types into one cell (a TextView) of a grid at a time.
 * <p>
 * Keys: the digits, "." (one decimal point), "\u2190" (delete the last character), "C" (clear)
 * and "OK". {@link #open(TextView, EventDispatcher)} binds the keyboard to a cell and shows it;
 * the cell's current text is kept until the first digit or point, which starts a new value.
 * Every key shows the value in the cell at once. The value is handed over, as an
 * {@link EventDispatcher.Event} of the cell and the text, through the dispatcher given with the
 * cell: when "OK" is pressed (the keyboard then closes) or when a cell is opened while the
 * value had been edited. An empty value means the cell was cleared. {@link #close()} hides the
 * keyboard and drops an edit that was not handed over.
 * <p>
 * A grid cell's click handler opens the keyboard on its cell first (which hands over the
 * previous cell's value to the previous cell's listener), then disposes the dispatcher and
 * registers its own listener on it. Each key button carries its label as its tag.
 */
public class GridKeyboard extends LinearLayout {

    private static final String DELETE = "\u2190";
    private static final String CLEAR = "C";
    private static final String OK = "OK";
    private static final String POINT = ".";

    private static final String[][] KEYS = {
            {"7", "8", "9", DELETE},
            {"4", "5", "6", CLEAR},
            {"1", "2", "3", POINT},
            {"0", OK},
    };

    private TextView target;
    private EventDispatcher dispatcher;
    private final StringBuilder value = new StringBuilder();
    /** Whether a key changed the value since the cell was opened. */
    private boolean edited;

    private final View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onKey((String) v.getTag());
        }
    };

    public GridKeyboard(Context context) {
        this(context, null);
    }

    public GridKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] keyRow : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (String key : keyRow) {
                Button button = new Button(context);
                button.setText(key);
                button.setTag(key);
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(keyListener);
                // The last row has two keys, each as wide as two others.
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4f / keyRow.length));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Shown only while a cell is being edited.
        setVisibility(GONE);
    }

    /**
     * Binds the keyboard to the cell and shows it. If a cell (this one too) was being edited, its
     * value is handed over first.
     *
     * @param cell       the text view to type into
     * @param dispatcher where the cell's value is handed over
     */
    public void open(TextView cell, EventDispatcher dispatcher) {
        if (target != null) {
            handOver();
        }
        this.target = cell;
        this.dispatcher = dispatcher;
        value.setLength(0);
        value.append(cell.getText());
        edited = false;
        setVisibility(VISIBLE);
    }

    /**
     * Hides the keyboard and unbinds it from its cell without handing over the value.
     */
    public void close() {
        target = null;
        dispatcher = null;
        edited = false;
        setVisibility(GONE);
    }

    private void onKey(String key) {
        if (target == null) {
            return;
        }
        if (OK.equals(key)) {
            handOver();
            close();
            return;
        }
        if (CLEAR.equals(key)) {
            value.setLength(0);
        } else if (DELETE.equals(key)) {
            if (value.length() > 0) {
                value.setLength(value.length() - 1);
            }
        } else {
            // The first digit or point replaces the value the cell had.
            if (!edited) {
                value.setLength(0);
            }
            if (POINT.equals(key)) {
                if (value.indexOf(POINT) >= 0) {
                    return;
                }
                if (value.length() == 0) {
                    value.append('0');
                }
            }
            value.append(key);
        }
        edited = true;
        target.setText(value.toString());
    }

    /**
     * Dispatches the edited value of the current cell, if it was edited.
     */
    private void handOver() {
        if (edited) {
            edited = false;
            dispatcher.dispatchEvent(new EventDispatcher.Event(value.toString()));
        }
    }
}
