package gr.mivilin.pocketbizorderclasses.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the settings shared by the applications of the sales suite, kept in the default
 * SharedPreferences of the context it is built on.
 */
public class SharedPreferencesManager {

    /**
     * Keys of the stored settings. They are the names on the device; renaming one makes values
     * saved under the old name unreadable.
     */
    public static final String PREFERENCE_URL = "url";
    public static final String PREFERENCE_SYNC_USERNAME = "syncUsername";
    public static final String PREFERENCE_SYNC_PASSWORD = "syncPassword";
    public static final String PREFERENCE_SYNC_COMPANY_ID = "syncCompanyID";
    public static final String PREFERENCE_CONNECTION_TYPE = "connectionType";
    public static final String PREFERENCE_OFFLINE_ONLINE_MODE = "offlineOnlineMode";
    public static final String PREFERENCE_DATE_TIME_FORMAT = "dateTimeFormat";
    public static final String PREFERENCE_ALLOW_RETURN_IGNORE_LOADING = "allowReturnIgnoreLoading";
    public static final String PREFERENCE_QTY_A_OR_B = "qtyAOrB";
    public static final String PREFERENCE_COPIED_INVOICE_ID = "copiedInvoiceID";

    /** The suite's preferences file. */
    public static final String PREFERENCES_FILE = "PREFERENCES";

    /** Format used for dates with time when none is stored. */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final SharedPreferences sharedPreferences;

    /**
     * @param context the context whose "PREFERENCES" file is used (the file the menu and the
     *                settings screen write to).
     */
    public SharedPreferencesManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * @return a new editor; changes are stored once it is applied or committed.
     */
    public SharedPreferences.Editor getSharedPrefsEditor() {
        return sharedPreferences.edit();
    }

    /**
     * @return the synchronisation (web service) URL, empty if none is stored.
     */
    public String getURL() {
        return sharedPreferences.getString(PREFERENCE_URL, "");
    }

    public String getSyncUsername() {
        return sharedPreferences.getString(PREFERENCE_SYNC_USERNAME, "");
    }

    public String getSyncPassword() {
        return sharedPreferences.getString(PREFERENCE_SYNC_PASSWORD, "");
    }

    /**
     * @return the company id used for synchronisation, 0 if none is stored.
     */
    public int getSyncCompanyID() {
        return sharedPreferences.getInt(PREFERENCE_SYNC_COMPANY_ID, 0);
    }

    /**
     * @return the connection type; ConnectionTypes.CONNECTION_TYPE_SUP (1) means the SUP content
     *         provider, any other value the database. 0 if none is stored.
     */
    public int getConnectionType() {
        return sharedPreferences.getInt(PREFERENCE_CONNECTION_TYPE, 0);
    }

    /**
     * @return the pattern for showing dates with time, "yyyy-MM-dd HH:mm:ss" if none is stored.
     */
    public String getDateTimeFormat() {
        return sharedPreferences.getString(PREFERENCE_DATE_TIME_FORMAT, DEFAULT_DATE_TIME_FORMAT);
    }

    /**
     * @return the same pattern as {@link #getDateTimeFormat()}: the date together with the time.
     */
    public String getDateAndAlsoTimeFormat() {
        return getDateTimeFormat();
    }

    /**
     * @return whether returns may be issued without a loading; false if none is stored.
     */
    public boolean getAllowReturnIgnoreLoading() {
        return sharedPreferences.getBoolean(PREFERENCE_ALLOW_RETURN_IGNORE_LOADING, false);
    }

    /**
     * @return true when quantities are entered in the first unit (A), false for the second (B).
     *         True if none is stored.
     */
    public boolean getQtyAOrB() {
        return sharedPreferences.getBoolean(PREFERENCE_QTY_A_OR_B, true);
    }

    public void setQtyAOrB(boolean qtyAOrB) {
        getSharedPrefsEditor().putBoolean(PREFERENCE_QTY_A_OR_B, qtyAOrB).apply();
    }

    /**
     * Stores the id of the document copied for pasting into a new one; empty clears it.
     */
    public void setCopiedInvoiceID(String copiedInvoiceID) {
        getSharedPrefsEditor().putString(PREFERENCE_COPIED_INVOICE_ID, copiedInvoiceID).apply();
    }
}
