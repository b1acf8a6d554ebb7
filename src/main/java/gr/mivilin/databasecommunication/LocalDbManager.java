package gr.mivilin.databasecommunication;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Direct access to the local SQLite database of a salesman. openDBReadable opens a connection
 * that executeQueryInLocalDB and makeUpdate use until closeDB; both open it themselves when it is
 * not open. Errors come back in the DbResult, not as exceptions.
 */
public class LocalDbManager {

    private final DbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * The file is the one the properties name; the salesman id does not select another file.
     */
    public LocalDbManager(Context context, String slmid, DatabaseCommunicationProperties properties) {
        this.dbHelper = new DbHelper(properties);
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Opens the connection (read-write, as SQLiteOpenHelper.getReadableDatabase gives when it
     * can, since getNewIDAndUpdateDB updates srPDARange through it). Does nothing when already open.
     */
    public void openDBReadable() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.openDatabase();
        }
    }

    public void closeDB() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Runs a select; the result is the Cursor, which the caller closes.
     */
    public DbResult executeQueryInLocalDB(String sql) {
        DbResult<Object> result = new DbResult<Object>();
        try {
            openDBReadable();
            result.setResult(database.rawQuery(sql, null));
        } catch (SQLException e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    /**
     * SQLiteDatabase.update; the result is the number of rows changed (Integer).
     */
    public DbResult makeUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        DbResult<Object> result = new DbResult<Object>();
        try {
            openDBReadable();
            result.setResult(database.update(table, values, whereClause, whereArgs));
        } catch (SQLException e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }
}
