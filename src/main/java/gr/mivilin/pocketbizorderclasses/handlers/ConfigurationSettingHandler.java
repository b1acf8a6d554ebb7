package gr.mivilin.pocketbizorderclasses.handlers;

import android.content.Context;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.model.ConfigurationObject;
import gr.mivilin.xvan.R;

import org.json.JSONException;

/**
 * Loads an application's configuration object. The application supplies, through a
 * {@link ConfigurationSettingCallback}, where the rows come from, which object to fill and how
 * one row is applied; this class runs the load: a new object with its defaults, then every
 * default row, then every row that overrides it for the document type.
 */
public class ConfigurationSettingHandler {

    /**
     * Columns of a configuration row: [0] the setting's name, [1] its value, [2] a continuation
     * appended to long values.
     */
    public static final String[] STANDAR_CONFIGURATION_COLUMNS = {"configcode", "configvalue", "extraconfigvalue"};

    /**
     * What the application supplies to the load.
     */
    public interface ConfigurationSettingCallback {

        /**
         * @return the result envelope of the default configuration rows; null on failure.
         */
        JSONArray getDefaultConfigurationFromDB(Context context, String screenKey, int defaultPstId);

        /**
         * @return the result envelope of the rows overriding the defaults for the document type
         *         (no rows when it is null); null on failure.
         */
        JSONArray getConfigurationOverrideFromSDT(Context context, Integer sdtId);

        /**
         * @return a new configuration object holding the application's defaults.
         */
        ConfigurationObject getConfigurationObjectInstance();

        /**
         * Applies one row (the {@link #STANDAR_CONFIGURATION_COLUMNS}) to the object.
         */
        void parseConfigurationParameters(Context context, ConfigurationObject configObj, JSONObject curObject) throws JSONException;
    }

    private final ConfigurationSettingCallback callback;

    public ConfigurationSettingHandler(ConfigurationSettingCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the configuration object. Rows are applied in the order they come, defaults first and
     * document type overrides last, so a later row for the same setting wins. With no rows the
     * object keeps its defaults.
     *
     * @param context      any context of the application.
     * @param screenKey    passed to the callback's default query (the salesman id).
     * @param defaultPstId passed to the callback's default query.
     * @param sdtId        the document type whose overrides apply, or null for none.
     * @param isDbWeb      whether the rows come from the database or web service; the callback's
     *                     queries decide the source, so it does not change the load.
     * @return a result whose result is the configuration object; on failure errorOccured is set
     *         with the message and no object is given.
     */
    public IResult getDefaultConfigurationObject(Context context, String screenKey, int defaultPstId,
                                                 Integer sdtId, boolean isDbWeb) {
        DbResult<ConfigurationObject> result = new DbResult<ConfigurationObject>();
        try {
            ConfigurationObject configObj = callback.getConfigurationObjectInstance();
            applyRows(context, configObj, callback.getDefaultConfigurationFromDB(context, screenKey, defaultPstId));
            applyRows(context, configObj, callback.getConfigurationOverrideFromSDT(context, sdtId));
            result.setResult(configObj);
            result.setErrorOccured(false);
        } catch (Exception e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

    /**
     * Applies every row of a result envelope to the object.
     *
     * @throws Exception when the query failed (null result or success false).
     */
    private void applyRows(Context context, ConfigurationObject configObj, JSONArray response) throws Exception {
        if (response == null) {
            throw new Exception(context.getString(R.string.ErrorRetrievingDataFromDatabase));
        }
        JSONObject envelope = response.getJSONObject(0);
        if (!envelope.getBoolean("success")) {
            throw new Exception(envelope.optString("description"));
        }
        JSONArray rows = envelope.getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            callback.parseConfigurationParameters(context, configObj, rows.getJSONObject(i));
        }
    }
}
