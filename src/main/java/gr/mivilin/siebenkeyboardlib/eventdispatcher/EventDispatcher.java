package gr.mivilin.siebenkeyboardlib.eventdispatcher;

import java.util.ArrayList;

/**
 * Tells its listeners that the text of a grid text view was changed through the keyboard. A
 * screen keeps one dispatcher; the cell being edited registers a listener on it, the
 * {@link gr.mivilin.siebenkeyboardlib.GridKeyboard} dispatches the typed text, and
 * {@link #dispose()} drops all listeners when editing stops.
 */
public class EventDispatcher {

    /**
     * Hears the events of a dispatcher.
     */
    public interface EventListener {
        void onEvent(Event event);
    }

    /**
     * The text given to the text view that changed.
     */
    public static class Event {

        private final String text;

        public Event(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Passes the event to every listener, in the order they were added. Listeners may add or
     * remove listeners, or dispose the dispatcher, while it runs; that applies to later events.
     */
    public void dispatchEvent(Event event) {
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onEvent(event);
        }
    }

    /**
     * Removes all listeners.
     */
    public void dispose() {
        listeners.clear();
    }
}
