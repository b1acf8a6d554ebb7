package gr.mivilin.databasecommunication;

import org.json.JSONException;

import java.util.Iterator;

/**
 * org.json object whose keys are found ignoring case: "Success", "SUCCESS" and "success" name the
 * same entry. A put or accumulate on a name that matches an existing key in another case writes
 * to that key, which keeps its first spelling. Nested objects and arrays are held as the custom
 * JSONObject/JSONArray types (converted when copied from a plain org.json object, and on read
 * otherwise).
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    /**
     * Copies the entries of a plain org.json object, converting nested values.
     */
    JSONObject(org.json.JSONObject source) throws JSONException {
        super();
        Iterator<String> names = source.keys();
        while (names.hasNext()) {
            String name = names.next();
            super.put(name, toCustom(source.opt(name)));
        }
    }

    /**
     * Returns org.json containers as the custom types; any other value unchanged.
     */
    static Object toCustom(Object value) throws JSONException {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    /**
     * The stored key that equals name ignoring case (an exact match first), or name itself when
     * there is none.
     */
    private String key(String name) {
        if (name == null || super.has(name)) {
            return name;
        }
        Iterator<String> it = super.keys();
        while (it.hasNext()) {
            String existing = it.next();
            if (existing.equalsIgnoreCase(name)) {
                return existing;
            }
        }
        return name;
    }

    @Override
    public Object get(String name) throws JSONException {
        return super.get(key(name));
    }

    @Override
    public Object opt(String name) {
        return super.opt(key(name));
    }

    @Override
    public boolean has(String name) {
        return super.has(key(name));
    }

    @Override
    public boolean isNull(String name) {
        return super.isNull(key(name));
    }

    @Override
    public Object remove(String name) {
        return super.remove(key(name));
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        return super.getBoolean(key(name));
    }

    @Override
    public double getDouble(String name) throws JSONException {
        return super.getDouble(key(name));
    }

    @Override
    public int getInt(String name) throws JSONException {
        return super.getInt(key(name));
    }

    @Override
    public long getLong(String name) throws JSONException {
        return super.getLong(key(name));
    }

    @Override
    public String getString(String name) throws JSONException {
        return super.getString(key(name));
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        String k = key(name);
        Object value = super.get(k);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof org.json.JSONArray) {
            JSONArray converted = new JSONArray((org.json.JSONArray) value);
            super.put(k, converted);
            return converted;
        }
        // lets org.json report the type mismatch
        super.getJSONArray(k);
        throw new JSONException("Value at " + name + " is not a JSONArray");
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        String k = key(name);
        Object value = super.get(k);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof org.json.JSONObject) {
            JSONObject converted = new JSONObject((org.json.JSONObject) value);
            super.put(k, converted);
            return converted;
        }
        super.getJSONObject(k);
        throw new JSONException("Value at " + name + " is not a JSONObject");
    }

    /**
     * The keys as a custom JSONArray (callers cast it), or null when there is none.
     */
    @Override
    public JSONArray names() {
        org.json.JSONArray names = super.names();
        if (names == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (int i = 0, len = names.length(); i < len; i++) {
            result.put(names.opt(i));
        }
        return result;
    }

    @Override
    public boolean optBoolean(String name) {
        return super.optBoolean(key(name));
    }

    @Override
    public boolean optBoolean(String name, boolean fallback) {
        return super.optBoolean(key(name), fallback);
    }

    @Override
    public double optDouble(String name) {
        return super.optDouble(key(name));
    }

    @Override
    public double optDouble(String name, double fallback) {
        return super.optDouble(key(name), fallback);
    }

    @Override
    public int optInt(String name) {
        return super.optInt(key(name));
    }

    @Override
    public int optInt(String name, int fallback) {
        return super.optInt(key(name), fallback);
    }

    @Override
    public long optLong(String name) {
        return super.optLong(key(name));
    }

    @Override
    public long optLong(String name, long fallback) {
        return super.optLong(key(name), fallback);
    }

    @Override
    public String optString(String name) {
        return super.optString(key(name));
    }

    @Override
    public String optString(String name, String fallback) {
        return super.optString(key(name), fallback);
    }

    @Override
    public JSONObject put(String name, boolean value) throws JSONException {
        super.put(key(name), value);
        return this;
    }

    @Override
    public JSONObject put(String name, double value) throws JSONException {
        super.put(key(name), value);
        return this;
    }

    @Override
    public JSONObject put(String name, int value) throws JSONException {
        super.put(key(name), value);
        return this;
    }

    @Override
    public JSONObject put(String name, long value) throws JSONException {
        super.put(key(name), value);
        return this;
    }

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        super.put(key(name), value);
        return this;
    }

    @Override
    public JSONObject accumulate(String name, Object value) throws JSONException {
        super.accumulate(key(name), value);
        return this;
    }
}
