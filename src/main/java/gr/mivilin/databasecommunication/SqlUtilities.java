package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.json.JSONException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL helpers: whether a column exists (answers kept in a DBFieldsLRUCache) and $TOKEN$
 * replacement.
 * <p>
 * The four version strings of FieldExists name the database version that introduced the column
 * (e.g. "5","141","101","1956"); the answer comes from probing the database, not from them.
 */
public class SqlUtilities {

    /**
     * Probes the local database through the helper with "select col from table limit 0". A
     * definite answer (the probe runs, or fails with "no such column/table") is cached; otherwise,
     * e.g. when the database cannot be opened, the answer is false and nothing is cached.
     */
    public static boolean FieldExists(Context context, DbHelper dbHelper, String tableName, String fieldName,
            String major, String minor, String build, String revision, DBFieldsLRUCache cache) {
        DBField cached = cache.get(tableName, fieldName);
        if (cached != null) {
            return cached.exists();
        }
        SQLiteDatabase db;
        try {
            db = dbHelper.openDatabase();
        } catch (SQLException e) {
            return false;
        }
        try {
            Cursor cursor = db.rawQuery("select " + fieldName + " from " + tableName + " limit 0", null);
            cursor.close();
        } catch (SQLiteException e) {
            // only "no such column/table" is an answer; other errors (e.g. a locked database) are not cached
            if (e.getMessage() != null && e.getMessage().contains("no such")) {
                cache.put(tableName, fieldName, false);
            }
            return false;
        } finally {
            db.close();
        }
        cache.put(tableName, fieldName, true);
        return true;
    }

    /**
     * Probes through DatabaseFunctions.checkFieldExists (limit 0 in mode 2, "select top 0"
     * otherwise): the column exists when the probe succeeds. No answer at all (null) is not cached.
     */
    public static boolean FieldExists(String tableName, String fieldName, String major, String minor,
            String build, String revision, Activity activity, ProgressDialog progressDialog,
            DBFieldsLRUCache cache, DatabaseCommunicationProperties properties) {
        DBField cached = cache.get(tableName, fieldName);
        if (cached != null) {
            return cached.exists();
        }
        JSONArray answer = DatabaseFunctions.checkFieldExists(activity, tableName, fieldName, progressDialog,
                properties);
        if (answer == null) {
            return false;
        }
        boolean exists;
        try {
            exists = answer.getJSONObject(0).getBoolean(InteractingWithDatabaseManager.SUCCESS);
        } catch (JSONException e) {
            exists = false;
        }
        cache.put(tableName, fieldName, exists);
        return exists;
    }

    /**
     * Replaces each parameters[i][0] (e.g. "$CUSID$", matched ignoring case) by parameters[i][1];
     * a null value is written as null.
     */
    public static String replaceParameters(String sql, String[][] parameters,
            DatabaseCommunicationProperties properties) {
        String result = sql;
        for (String[] parameter : parameters) {
            String value = parameter[1] == null ? "null" : parameter[1];
            result = Pattern.compile(Pattern.quote(parameter[0]), Pattern.CASE_INSENSITIVE).matcher(result)
                    .replaceAll(Matcher.quoteReplacement(value));
        }
        return result;
    }

    public static String replaceParameters(Context context, String sql, String[][] parameters,
            DatabaseCommunicationProperties properties) {
        return replaceParameters(sql, parameters, properties);
    }
}
