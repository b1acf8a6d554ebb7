package gr.mivilin.pocketbizorderclasses.extras;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;

import org.json.JSONException;

import java.util.Iterator;

/**
 * Helpers for the result envelope that the database calls return: a JSONArray whose element 0 is
 * {success, description, data:[rows]}.
 */
public class JSONUtilities {

    /**
     * @return a successful result with no rows: [{"success":true,"description":"","data":[]}].
     */
    public static JSONArray createEmptyResult() {
        JSONArray result = new JSONArray();
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("success", true);
            envelope.put("description", "");
            envelope.put("data", new JSONArray());
        } catch (JSONException e) {
            // The keys are constant and not null, so put cannot fail.
            throw new IllegalStateException(e);
        }
        result.put(envelope);
        return result;
    }

    /**
     * The key of row equal to name ignoring case, or null when there is none or its value is JSON
     * null or the text "null".
     */
    public static String findKey(org.json.JSONObject row, String name) {
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name)) {
                if (row.isNull(key) || "null".equalsIgnoreCase(row.optString(key)))
                    return null;
                return key;
            }
        }
        return null;
    }
}
