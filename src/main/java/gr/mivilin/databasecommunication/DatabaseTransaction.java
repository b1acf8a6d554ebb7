package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;

/**
 * Queue of insert/update/delete commands run in order in one transaction: on the local SQLite
 * database in offline/online mode 2, else on the web service (see InteractingWithDatabaseManager).
 * A failing command rolls every command back. Both execute methods answer [{success,
 * description}]; executeTransaction may show the web service conversion message in the dialog,
 * executeTransactionOffline never touches the UI.
 */
public class DatabaseTransaction {

    private final Activity activity;
    private final ProgressDialog progressDialog;
    private DatabaseCommunicationProperties properties;
    private final ArrayList<Command> commands = new ArrayList<Command>();

    public DatabaseTransaction(Activity activity, ProgressDialog progressDialog,
            DatabaseCommunicationProperties properties) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.properties = properties;
    }

    /**
     * Starts a new queue (commands queued before are dropped) that runs with these properties.
     * Nothing reaches the database before an execute method.
     */
    public void beginTransaction(DatabaseCommunicationProperties properties) {
        this.properties = properties;
        commands.clear();
    }

    public void addCommandForTransaction(Command command) {
        commands.add(command);
    }

    public JSONArray executeTransaction() {
        return InteractingWithDatabaseManager.executeCommands(activity, progressDialog, commands, properties);
    }

    public JSONArray executeTransactionOffline() {
        return InteractingWithDatabaseManager.executeCommands(null, null, commands, properties);
    }
}
