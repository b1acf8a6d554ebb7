// Stand-in for gr.entersoft.guard.ActionParams (outside PIN authority client, not available here): the named values that describe a protected action.
package gr.entersoft.guard;

import java.util.LinkedHashMap;

/**
 * Named values sent with a protection request (for example the menu id and the reason).
 */
public class ActionParams {

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, int value) {
        values.put(key, value);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
