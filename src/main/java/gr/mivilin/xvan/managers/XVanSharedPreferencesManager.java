package gr.mivilin.xvan.managers;

import android.content.Context;

import gr.mivilin.pocketbizorderclasses.database.DatabaseProperties;
import gr.mivilin.pocketbizorderclasses.managers.SharedPreferencesManager;
import gr.mivilin.xvan.database.XVanDatabaseProperties;

/**
 * This class manages SharedPreferences which refer to managing data.
 */
public class XVanSharedPreferencesManager extends SharedPreferencesManager {

    /**
     * These strings are the keys stored on the device; renaming one makes values saved under the
     * old name unreadable.
     */
    public static final String PREFERENCES_EXVAN_CRASHED = "xvancrashed";
    public static final String PREFERENCES_PLATETYPE = "platetype";
    public static final String PREFERENCE_PRINTINFILE = "printinfile";
    public static final String PREFERENCE_TEMPORARY_PLATES = "temporary_plates";
    public static final String DATABASE_NAME = "databaseName";

    /**
     * Creates XVanSharedPreferencesManager instance for the given context.
     * @param context activity context.
     */
    public XVanSharedPreferencesManager(Context context) {
        super(context);
    }

    /**
     * creates XVanSharedPreferencesManager from a database Properties instance
     *
     * @param context Application or Activity Context
     * @return XVanSharedPreferencesManager instance.
     */
    public static XVanSharedPreferencesManager create(Context context) {

        // The manager is built on the main application context taken from the database properties,
        // not directly on the context passed in.
        DatabaseProperties databaseProperties = new XVanDatabaseProperties(context);
        return  new XVanSharedPreferencesManager(databaseProperties.getMainApplicationContext());
    }

    /**
     * Gets xVan crashed flag, which determines if xVan crashed.
     *
     * @return 'true' if xVan crashed, 'false' otherwise.
     */
    public boolean getEXvanCrashed() {
        // Defaults to true when nothing was ever stored, so a first run reads as crashed until
        // setEXvanCrashed(false) is called.
        return (getSharedPreferences().getBoolean(PREFERENCES_EXVAN_CRASHED, true));
    }

    public String getTemporaryPlates() {
        // Returns an empty string when no temporary plates are stored.
        return (getSharedPreferences().getString(PREFERENCE_TEMPORARY_PLATES, ""));
    }

    /**
     * Sets xVan crashed flag, which determines if xVan crashed.
     *
     * @param xVanCrashed 'true' if xVan crashed, 'false' otherwise.
     */
    public void setEXvanCrashed(boolean xVanCrashed) {
        // apply() writes to disk in the background; reads through the same preferences see the new
        // value at once.
        getSharedPrefsEditor().putBoolean(PREFERENCES_EXVAN_CRASHED, xVanCrashed).apply();
    }

    /**
     * Returns the selected plateType;
     * @return the stored plate type, 'system' if none is stored;
     */
    public String getPlateType() {
        return getSharedPreferences().getString(PREFERENCES_PLATETYPE, "system");
    }


    /**
     * Returns whether printing goes to a file;
     * @return 'true' for print in file, 'false' if none is stored;
     */
    public boolean getPrintInFile() {
        return getSharedPreferences().getBoolean(PREFERENCE_PRINTINFILE, false);
    }
    /**
     * Returns the stored database name.
     * @return databaseName, empty if none is stored;
     */
    public String getDatabaseName() {
        return getSharedPreferences().getString(DATABASE_NAME, "");
    }
}
