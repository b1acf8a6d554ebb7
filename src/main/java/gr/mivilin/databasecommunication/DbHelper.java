package gr.mivilin.databasecommunication;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Handle on the local database file that the suite's sync lays on the device
 * (getDatabasePath()/getDatabaseName() of the properties). The file is opened as it is: never
 * created, no table is added (no android_metadata) and the schema version is not touched.
 */
public class DbHelper {

    private final File databaseFile;

    public DbHelper(File databaseFile) {
        this.databaseFile = databaseFile;
    }

    public DbHelper(DatabaseCommunicationProperties properties) {
        this(new File(properties.getDatabasePath(), properties.getDatabaseName()));
    }

    /**
     * Opens a new read-write connection; the caller closes it. Throws an SQLiteException
     * (e.g. SQLiteCantOpenDatabaseException) when the file is missing or not a database.
     */
    public SQLiteDatabase openDatabase() {
        return SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
