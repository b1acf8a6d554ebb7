package gr.mivilin.pocketbizorderclasses.database;

import android.content.Context;

import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;

/**
 * Database communication settings of an application of the sales suite, built on the context of the
 * component that asks for them.
 */
public abstract class DatabaseProperties extends DatabaseCommunicationProperties {

    protected final Context context;

    /**
     * @param context any context of the application (activity, service or the application).
     */
    protected DatabaseProperties(Context context) {
        this.context = context;
    }

    /**
     * @return the application context of the process the module runs in, where the shared
     *         settings are kept.
     */
    public Context getMainApplicationContext() {
        return context.getApplicationContext();
    }
}
