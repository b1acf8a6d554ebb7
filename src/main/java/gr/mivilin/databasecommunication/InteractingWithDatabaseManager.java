package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs SQL for the app and answers in the result envelope: a JSONArray whose element 0 is
 * {success, description, data} (data only on success: one object per row, keyed by column name,
 * SQL NULL as JSON null, numbers as numbers). A failure gives success=false and the error text in
 * description; null is returned only when the envelope itself could not be built.
 * <p>
 * Where the SQL runs is decided by getOfflineOnlineMode() of the properties: 2 runs it on the
 * local SQLite database (the file getDatabasePath()/getDatabaseName()); any other value posts it
 * to the web service at getSyncURL() through DatabaseFunctions.executeHttpRequest, whose answer is
 * the envelope as JSON text. The "Offline" methods are the ones that never touch a progress
 * dialog; they follow the mode like the others.
 * <p>
 * Web service requests (POST, form encoded):
 * <ul>
 * <li>{@value #WS_QUERY_FUNCTION}: query (the SQL), username, password, companyid;</li>
 * <li>{@value #WS_TRANSACTION_FUNCTION}: commands, username, password, companyid, where commands
 * is a JSON array of {"sql": text with ? marks, "args": [string or null, ...]} run in order in one
 * transaction.</li>
 * </ul>
 */
public class InteractingWithDatabaseManager {

    public static final String WS_QUERY_FUNCTION = "ExecuteQuery";
    public static final String WS_TRANSACTION_FUNCTION = "ExecuteTransaction";

    static final String SUCCESS = "success";
    static final String DESCRIPTION = "description";
    static final String DATA = "data";

    public static JSONArray executeQueryOffline(Context context, String sql,
            DatabaseCommunicationProperties properties) {
        return runQuery(null, null, sql, null, properties);
    }

    /**
     * Like executeQueryOffline, with args bound to the ? marks of sql.
     */
    public static JSONArray executeQueryOffline(Context context, String sql, String[] args,
            DatabaseCommunicationProperties properties) {
        return runQuery(null, null, sql, args, properties);
    }

    public static JSONArray executeQueryWithoutProgressDialog(Context context, String sql,
            DatabaseCommunicationProperties properties) {
        return runQuery(null, null, sql, null, properties);
    }

    /**
     * Like executeQueryOffline; in web service mode the dialog (when given) shows the
     * conversion message while the answer is read.
     */
    public static JSONArray executeQuery(Activity activity, String sql, ProgressDialog progressDialog,
            DatabaseCommunicationProperties properties) {
        return runQuery(activity, progressDialog, sql, null, properties);
    }

    public static JSONArray executeGeneralSingleInsertCommandOffline(Context context, InsertCommand command,
            DatabaseCommunicationProperties properties) {
        return executeCommands(null, null, Collections.<Command>singletonList(command), properties);
    }

    public static JSONArray executeGeneralSingleUpdateCommandOffline(Context context, UpdateCommand command,
            DatabaseCommunicationProperties properties) {
        return executeCommands(null, null, Collections.<Command>singletonList(command), properties);
    }

    /**
     * Always on the local database: the envelope (without data) whose getResult() is the open
     * Cursor of the query, with SQLite's own column names. The caller owns the Cursor; closing
     * it also closes the database.
     * On error the result is null and the envelope says why.
     */
    public static JSONArray prepareCursorQueryWithLocalDB(Context context, String sql,
            DatabaseCommunicationProperties properties) {
        try {
            final SQLiteDatabase db = new DbHelper(properties).openDatabase();
            Cursor cursor;
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLException e) {
                db.close();
                throw e;
            }
            JSONArray result = createResponse(true, "", null);
            if (result != null) {
                result.setResult(new CursorWrapper(cursor) {
                    @Override
                    public void close() {
                        super.close();
                        db.close();
                    }
                });
            }
            return result;
        } catch (SQLException e) {
            return createResponse(false, e.getMessage(), null);
        }
    }

    private static JSONArray runQuery(Activity activity, ProgressDialog progressDialog, String sql,
            String[] args, DatabaseCommunicationProperties properties) {
        if (properties.getOfflineOnlineMode() == 2) {
            return queryLocalDB(sql, args, properties);
        }
        HttpResponseResult answer = postToWebService(WS_QUERY_FUNCTION, sql,
                args == null ? null : new org.json.JSONArray(Arrays.asList(args)).toString(), properties);
        return convertAnswer(activity, progressDialog, answer, properties);
    }

    private static JSONArray queryLocalDB(String sql, String[] args, DatabaseCommunicationProperties properties) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new DbHelper(properties).openDatabase();
            cursor = db.rawQuery(sql, args);
            return createResponse(true, "", cursorToRows(cursor));
        } catch (SQLException e) {
            return createResponse(false, e.getMessage(), null);
        } catch (JSONException e) {
            return createResponse(false, e.getMessage(), null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * One object per row, keyed by column name. When a name repeats (e.g. SELECT * over a join),
     * the first value is kept unless it is NULL.
     */
    public static JSONArray cursorToRows(Cursor cursor) throws JSONException {
        JSONArray rows = new JSONArray();
        int columns = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < columns; i++) {
                String name = cursor.getColumnName(i);
                if (row.has(name) && !row.isNull(name)) {
                    continue;
                }
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(name, JSONObject.NULL);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(name, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(name, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.put(name, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                        break;
                    default:
                        row.put(name, cursor.getString(i));
                        break;
                }
            }
            rows.put(row);
        }
        return rows;
    }

    /**
     * Runs the commands in order in one transaction: on the local database in mode 2, else on the
     * web service. A failing command rolls all of them back and the envelope carries its error.
     */
    static JSONArray executeCommands(Activity activity, ProgressDialog progressDialog, List<Command> commands,
            DatabaseCommunicationProperties properties) {
        if (properties.getOfflineOnlineMode() == 2) {
            return executeCommandsInLocalDB(commands, properties);
        }
        JSONArray statements = new JSONArray();
        try {
            for (Command command : commands) {
                JSONArray args = new JSONArray();
                for (Object arg : bindArgs(command)) {
                    args.put(arg == null ? JSONObject.NULL : arg);
                }
                JSONObject statement = new JSONObject();
                statement.put("sql", command.getQuery());
                statement.put("args", args);
                statements.put(statement);
            }
        } catch (JSONException e) {
            return createResponse(false, e.getMessage(), null);
        }
        HttpResponseResult answer = postToWebService(WS_TRANSACTION_FUNCTION, statements.toString(), null, properties);
        return convertAnswer(activity, progressDialog, answer, properties);
    }

    private static JSONArray executeCommandsInLocalDB(List<Command> commands,
            DatabaseCommunicationProperties properties) {
        SQLiteDatabase db;
        try {
            db = new DbHelper(properties).openDatabase();
        } catch (SQLException e) {
            return createResponse(false, e.getMessage(), null);
        }
        try {
            db.beginTransaction();
            try {
                for (Command command : commands) {
                    db.execSQL(command.getQuery(), bindArgs(command));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return createResponse(true, "", null);
        } catch (RuntimeException e) {
            return createResponse(false, e.getMessage(), null);
        } finally {
            db.close();
        }
    }

    /**
     * The command's values in column order (String or null), as bound to the ? marks of getQuery().
     */
    private static Object[] bindArgs(Command command) {
        String[][] values = command.getValues();
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i][1];
        }
        return args;
    }

    /**
     * Posts the payload (the query or the commands) with the sync credentials; args, when not
     * null, is the JSON array of the values bound to the query's ? marks.
     */
    private static HttpResponseResult postToWebService(String function, String payload, String args,
            DatabaseCommunicationProperties properties) {
        String url = properties.getSyncURL();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        String[] names = {WS_QUERY_FUNCTION.equals(function) ? "query" : "commands", "username", "password", "companyid", "args"};
        String[] values = {payload, emptyForNull(properties.getSyncUsername()),
                emptyForNull(properties.getSyncPassword()), String.valueOf(properties.getSyncCompanyID()), args};
        int fields = args == null ? 4 : 5;
        return DatabaseFunctions.executeHttpRequest(properties.getWriteDBCommunicationFile(), url, function,
                Arrays.copyOf(names, fields), Arrays.copyOf(values, fields));
    }

    private static String emptyForNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The web service answers with the envelope as JSON text; transport errors, a non-2xx status
     * or text that is not a JSON array give a failure envelope.
     */
    private static JSONArray convertAnswer(Activity activity, ProgressDialog progressDialog,
            HttpResponseResult answer, DatabaseCommunicationProperties properties) {
        if (answer.getErrorOccured()) {
            return createResponse(false, answer.getErrorMessage(), null);
        }
        int status = answer.getHttpStatusCode();
        if (status < 200 || status > 299) {
            String body = answer.getResult();
            return createResponse(false, "HTTP " + status + ": "
                    + (body != null && body.trim().length() > 0 ? body.trim() : answer.getErrorMessage()), null);
        }
        if (activity != null && progressDialog != null) {
            activity.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activity, progressDialog,
                    properties.getMessageForConvertingJSONFromWebService(), properties));
        }
        ConversionResult conversion = new ConvertJSONStringToArray().convertToArray(answer.getResult());
        if (conversion.getErrorOccured()) {
            return createResponse(false, conversion.getErrorMessage(), null);
        }
        return conversion.getResult();
    }

    /**
     * [{success, description}] plus data when given; null if it cannot be built.
     */
    static JSONArray createResponse(boolean success, String description, JSONArray data) {
        try {
            JSONObject response = new JSONObject();
            response.put(SUCCESS, success);
            response.put(DESCRIPTION, description == null ? "" : description);
            if (data != null) {
                response.put(DATA, data);
            }
            JSONArray envelope = new JSONArray();
            envelope.put(response);
            return envelope;
        } catch (JSONException e) {
            return null;
        }
    }
}
