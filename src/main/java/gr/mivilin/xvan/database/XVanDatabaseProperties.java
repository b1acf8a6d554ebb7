package gr.mivilin.xvan.database;

import android.content.Context;
import android.content.pm.PackageManager;

import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.database.DatabaseProperties;
import gr.mivilin.pocketbizorderclasses.managers.SharedPreferencesManager;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;

/**
 * Database communication settings of XVan. They come from the sales suite's shared settings on the
 * main application context (database name, sync URL and account, connection mode) and from the
 * application (the salesman).
 * The local database file is {@link #getDatabasePath()}/{@link #getDatabaseName()}, the database
 * the sales suite's synchronisation keeps in the working folder.
 */
public class XVanDatabaseProperties extends DatabaseProperties {

    /** Settings key of the pattern used to show dates without time. */
    public static final String PREFERENCE_DATE_FORMAT = "dateFormat";
    /** Pattern used to show dates without time when none is stored. */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /** Offline mode: the local SQLite database. Mode 1 is the web service. */
    private static final int DEFAULT_OFFLINE_ONLINE_MODE = 2;

    private static final String APP_FLAVOR = "PocketBizEnterprise";

    public XVanDatabaseProperties(Context context) {
        super(context);
    }

    /**
     * @return the settings manager on the main application context.
     */
    public XVanSharedPreferencesManager getPreferencesManager() {
        return new XVanSharedPreferencesManager(getMainApplicationContext());
    }

    @Override
    public String getSyncURL() {
        return getPreferencesManager().getURL();
    }

    @Override
    public boolean getLockScreenOrientation() {
        return false;
    }

    @Override
    public String getSyncUsername() {
        return getPreferencesManager().getSyncUsername();
    }

    @Override
    public String getSyncPassword() {
        return getPreferencesManager().getSyncPassword();
    }

    /**
     * @return the salesman id the application runs for.
     */
    @Override
    public String getSLMID() {
        return ((BaseApp) getMainApplicationContext()).getSlmid();
    }

    @Override
    public String getAppFlavor() {
        return APP_FLAVOR;
    }

    @Override
    public Context getDBContext() {
        return getMainApplicationContext();
    }

    /**
     * @return 2 for the local database (the default), 1 for the web service.
     */
    @Override
    public int getOfflineOnlineMode() {
        return getPreferencesManager().getSharedPreferences()
                .getInt(SharedPreferencesManager.PREFERENCE_OFFLINE_ONLINE_MODE, DEFAULT_OFFLINE_ONLINE_MODE);
    }

    /**
     * @return the working folder, external storage/PocketBizEnterprise.
     */
    @Override
    public String getDatabasePath() {
        return Utils.getWorkingFolderAbsolutePath();
    }

    /**
     * @return the stored database file name, empty when none is configured.
     */
    @Override
    public String getDatabaseName() {
        return getPreferencesManager().getDatabaseName();
    }

    @Override
    public void setDatabaseName(String newDatabaseName) {
        getPreferencesManager().getSharedPrefsEditor()
                .putString(XVanSharedPreferencesManager.DATABASE_NAME, newDatabaseName).apply();
    }

    @Override
    public String getErrorMessageFromLocalDatabase() {
        return context.getString(R.string.ErrorRetrievingDataFromDatabase);
    }

    @Override
    public String getErrorMessageFromOnlineDatabase() {
        return context.getString(R.string.ErrorRetrievingDataFromDatabase);
    }

    @Override
    public String getErrorMessageFromWebService() {
        return context.getString(R.string.ErrorRetrievingDataFromDatabase);
    }

    @Override
    public String getMessageForConvertingXMLFromWebService() {
        return context.getString(R.string.WebServiceReadingXML);
    }

    @Override
    public String getMessageForConvertingJSONFromWebService() {
        return context.getString(R.string.WebServiceReadingJSON);
    }

    @Override
    public String getApplicationName() {
        return context.getString(R.string.app_name);
    }

    @Override
    public String getApplicationID() {
        return context.getPackageName();
    }

    @Override
    public int getSyncCompanyID() {
        return getPreferencesManager().getSyncCompanyID();
    }

    /**
     * @return the installed version name, "0" when it cannot be read.
     */
    @Override
    public String getApplicationVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    @Override
    public boolean getWriteDBCommunicationFile() {
        return false;
    }

    @Override
    public String getGeneralErrorMessageInInteractingWithDatabase() {
        return context.getString(R.string.ErrorRetrievingDataFromDatabase);
    }

    /**
     * @return whether XVan stopped without closing normally (see
     *         XVanSharedPreferencesManager.getEXvanCrashed).
     */
    public boolean getEXVanCrashed() {
        return getPreferencesManager().getEXvanCrashed();
    }

    /**
     * @return the pattern used to show dates without time, "yyyy-MM-dd" if none is stored.
     */
    public String getDateFormat() {
        return getPreferencesManager().getSharedPreferences().getString(PREFERENCE_DATE_FORMAT, DEFAULT_DATE_FORMAT);
    }

    /**
     * @return the id of the document copied for pasting, empty when none.
     */
    public String getCopiedInvoiceID() {
        return getPreferencesManager().getSharedPreferences()
                .getString(SharedPreferencesManager.PREFERENCE_COPIED_INVOICE_ID, "");
    }
}
