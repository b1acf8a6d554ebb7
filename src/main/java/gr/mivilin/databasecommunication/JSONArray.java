package gr.mivilin.databasecommunication;

import org.json.JSONException;

/**
 * org.json array whose objects and arrays come back as the custom JSONObject/JSONArray types
 * (converted when built from text, and on read for elements put as plain org.json values).
 * It also carries an optional result object beside the JSON content, e.g. the Cursor of
 * InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB.
 */
public class JSONArray extends org.json.JSONArray {

    private Object result;

    public JSONArray() {
        super();
    }

    public JSONArray(String json) throws JSONException {
        super(json);
        for (int i = 0, len = length(); i < len; i++) {
            Object value = opt(i);
            Object converted = JSONObject.toCustom(value);
            if (converted != value) {
                super.put(i, converted);
            }
        }
    }

    /**
     * Copies the elements of a plain org.json array, converting nested values.
     */
    JSONArray(org.json.JSONArray source) throws JSONException {
        super();
        for (int i = 0, len = source.length(); i < len; i++) {
            super.put(JSONObject.toCustom(source.opt(i)));
        }
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof org.json.JSONObject) {
            JSONObject converted = new JSONObject((org.json.JSONObject) value);
            super.put(index, converted);
            return converted;
        }
        // lets org.json report the type mismatch
        super.getJSONObject(index);
        throw new JSONException("Value at " + index + " is not a JSONObject");
    }

    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof org.json.JSONArray) {
            JSONArray converted = new JSONArray((org.json.JSONArray) value);
            super.put(index, converted);
            return converted;
        }
        super.getJSONArray(index);
        throw new JSONException("Value at " + index + " is not a JSONArray");
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
