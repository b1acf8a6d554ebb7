package gr.mivilin.pocketbizorderclasses.usageclasses;

import java.util.HashMap;

/**
 * A small named bag of numbers returned by calculations, e.g. "netvalue" or "seriesnumber".
 * Names are matched exactly. Reading a name that was never added gives the default passed to
 * GetItem.
 */
public class Parameters {

    private final HashMap<String, Number> items;

    /**
     * @param size      the number of items expected
     * @param valueType "float" or "integer"
     */
    public Parameters(int size, String valueType) {
        this.items = new HashMap<String, Number>(Math.max(size, 1));
    }

    public void AddItem(String name, float value) {
        items.put(name, Float.valueOf(value));
    }

    public void AddItem(String name, int value) {
        items.put(name, Integer.valueOf(value));
    }

    public float GetItem(String name, float defaultValue) {
        Number value = items.get(name);
        return value == null ? defaultValue : value.floatValue();
    }

    public int GetItem(String name, int defaultValue) {
        Number value = items.get(name);
        return value == null ? defaultValue : value.intValue();
    }
}
