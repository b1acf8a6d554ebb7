/*
 * Runs the app with offlineOnlineMode set to 1 against a WebServiceStandIn, so the menu, the
 * session and the document lists must arrive over HTTP instead of from the local file. Before each
 * test a freshly laid database gets its menu table emptied, the service is started and the
 * preferences point at its url. After each test the service is stopped and DatabaseFunctions is
 * rebuilt with the default network method, so later test classes start from that method.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gr.mivilin.databasecommunication.DatabaseFunctions;
import gr.mivilin.webservice.WebServiceStandIn;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.fragments.XVanInvoiceViewMenuActionFragmentTest;

/** Online mode (offlineOnlineMode 1): the start's queries go to the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineModeTest {

    private WebServiceStandIn service;

    @Before
    public void startOnline() throws Exception {
        SQLiteDatabase local = Start.lay();
        // the menu can then only come from the web service
        local.execSQL("DELETE FROM tblPDAMenu");
        local.close();
        service = WebServiceStandIn.start(0);
        // commit, unlike apply, writes the preferences synchronously, so the activity a test
        // launches already reads the online mode and the service url.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt("offlineOnlineMode", 1)
                .putString("url", service.url())
                .commit();
    }

    @After
    public void stopService() {
        service.stop();
        // back to the default network method (the constructor sets it for all instances)
        DatabaseFunctions.destroyDatabaseFunctions();
        new DatabaseFunctions(false);
    }

    /** Whether a message dialog starting with this text has been shown. */
    private static boolean shown(String message) {
        // ProgressDialog extends AlertDialog, so it is excluded by name and only message dialogs
        // match; startsWith lets the message carry further text after the given prefix.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && shadowOf((AlertDialog) dialog).getMessage().toString().startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void menuAndSessionLoadThroughTheWebService() {
        XVanMenuActivity activity = Start.launch();
        XVanApp app = (XVanApp) activity.getApplication();
        Start.waitFor(() -> Start.menuList(activity) != null && Start.menuList(activity).getAdapter() != null
                && app.getWRHLoadingDocument() != null);
        // The 15 entries can only come from the service, because the local menu table was emptied;
        // waiting on getWRHLoadingDocument makes sure the session data has arrived before it is
        // read.
        assertEquals(15, Start.menuList(activity).getAdapter().getCount());
        assertEquals("IKA-4521", app.getSlm().getSLMPlates());
        assertEquals(11, app.getWRHLoadingDocument().getXdtid());
    }

    @Test
    public void warehouseDocumentsListThroughTheWebService() {
        XVanMenuActionActivity activity = XVanInvoiceViewMenuActionFragmentTest.openFromMenu(service.database(), "Warehouse documents");
        Start.waitFor(() -> {
            ListView documents = activity.findViewById(android.R.id.list);
            return documents != null && documents.getAdapter() != null && documents.getAdapter().getCount() == 1;
        });
    }

    @Test
    public void sqlErrorOfTheServiceIsTheFatalMessage() {
        // Dropping the table on the service's side makes the app's queries fail there, and the
        // test expects the text of that SQL error to reach the user as a dialog.
        service.database().execSQL("DROP TABLE uni");
        // the new network method (HttpURLConnection); the start above goes through Apache's client
        DatabaseFunctions.destroyDatabaseFunctions();
        DatabaseFunctions.newInstance(true);
        Start.launch();
        Start.waitFor(() -> shown("no such table: uni"));
    }
}
