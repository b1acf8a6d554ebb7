package gr.mivilin.pocketbizorderclasses.database;

import android.content.Context;

import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;

/**
 * Database functions shared by the applications of the sales suite. The application's own
 * DatabaseFunctions extends this class. Every call takes its settings from the application
 * (a {@link BaseApp}): the database properties, the salesman and the field cache.
 * <p>
 * The configuration is kept in
 * tblConfiguration(configcode, configvalue, extraconfigvalue, slmid, sdtid): one row per setting,
 * with its name, its value and a continuation of long values. A row with no sdtid is a default
 * setting, for every salesman (no slmid) or for one; a row with an sdtid overrides a setting for
 * that document type.
 */
public class GeneralDatabaseFunctions {

    /**
     * Reads the default configuration rows for a salesman: those with no document type, for every
     * salesman or for the one given. General rows come first, so a salesman's own row, applied
     * after, wins.
     *
     * @param context       any context of the application.
     * @param filter        the salesman id.
     * @param applicationId the caller's application or salesman type; the rows do not depend on it.
     * @return the result envelope with rows of configcode, configvalue, extraconfigvalue; null on
     *         failure.
     */
    public static JSONArray getConfiguration(Context context, String filter, int applicationId) {
        String sql = "SELECT configcode, configvalue, extraconfigvalue FROM tblConfiguration"
                + " WHERE sdtid IS NULL AND (slmid IS NULL OR slmid = ?)"
                + " ORDER BY CASE WHEN slmid IS NULL THEN 0 ELSE 1 END";
        return InteractingWithDatabaseManager.executeQueryOffline(context, sql, new String[]{filter},
                getDatabaseProperties(context));
    }

    /**
     * Reads the configuration rows that override the defaults for a document type.
     *
     * @param context any context of the application.
     * @param sdtid   the document type id.
     * @return the result envelope with rows of configcode, configvalue, extraconfigvalue; null on
     *         failure.
     */
    public static JSONArray getConfigurationOverrideFromSDT(Context context, String sdtid) {
        String sql = "SELECT configcode, configvalue, extraconfigvalue FROM tblConfiguration"
                + " WHERE sdtid = ?";
        return InteractingWithDatabaseManager.executeQueryOffline(context, sql, new String[]{sdtid},
                getDatabaseProperties(context));
    }

    /**
     * Tells whether a column exists in a table of the local database. The answer is kept in the
     * application's field cache, so each column is probed once.
     *
     * @param context any context of the application.
     * @param table   the table name.
     * @param column  the column name.
     * @param v1      version numbers from which the column exists (passed to
     *                SqlUtilities.FieldExists as given).
     * @return true when the column exists.
     */
    public static boolean FieldExistsHelper(Context context, String table, String column,
                                            String v1, String v2, String v3, String v4) {
        return SqlUtilities.FieldExists(context, getDBHelper(context), table, column, v1, v2, v3, v4,
                getDbFieldsLRUCache(context));
    }

    /**
     * @param context any context of the application.
     * @return the helper of the local database of the application's salesman.
     */
    public static DbHelper getDBHelper(Context context) {
        BaseApp app = (BaseApp) context.getApplicationContext();
        return new LocalDbManager(context, app.getSlmid(), app.getDatabaseProperties()).getDbHelper();
    }

    /**
     * @param context any context of the application.
     * @return the application's cache of column checks.
     */
    public static DBFieldsLRUCache getDbFieldsLRUCache(Context context) {
        return ((BaseApp) context.getApplicationContext()).getDBFieldsLRUCache();
    }

    private static DatabaseProperties getDatabaseProperties(Context context) {
        return ((BaseApp) context.getApplicationContext()).getDatabaseProperties();
    }
}
