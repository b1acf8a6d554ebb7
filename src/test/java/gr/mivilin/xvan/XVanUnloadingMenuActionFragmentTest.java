/*
 * Robolectric tests that drive the end-of-day unloading screen from the menu. They cover the
 * refusal while a document is unprinted, the full unload, and the unloading of expired quantities,
 * including fractional ones. The full unload deletes drafts, writes a warehouse document and hands
 * it to printing. Each test lays a database with menu() or Start.menu() and may change it later
 * with exec(). It then opens the screen with openUnloading() and follows the dialogs through
 * latestMessage(). Results are read back with the query() helper shared from the loading tests,
 * along with load, open and openLoading.
 */
package gr.mivilin.xvan;

import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.database;
import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.load;
import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.open;
import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.openLoading;
import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 and 5: end of day, unloading the vehicle, and unloading the expired goods. */
@RunWith(RobolectricTestRunner.class)
public class XVanUnloadingMenuActionFragmentTest {

    @Test
    public void unloadIsRefusedWhileADocumentIsUnprinted() {
        // A non-draft invoice (asdraft 0) for salesman 7 that is still unprinted (isprinted 0) is
        // the one condition that makes end of day refuse.
        XVanMenuActivity menu = menu("INSERT INTO tblInvMaster (invmasterid, slmid, cusid, sdtid, dosid, docnumber, wrhid,"
                + " isprinted, asdraft) VALUES (100001, 7, 501, 101, 21, 1, 2, 0, 0)");
        XVanMenuActionActivity unloading = openUnloading(menu);
        unloading.findViewById(R.id.UnloadFragmentUnloadButton).performClick();
        // The wait ends on the first real message, not on a specific one, so if the unload went
        // ahead the message would differ and the assert would fail.
        Start.waitFor(() -> !latestMessage().isEmpty());
        assertEquals(unloading.getString(R.string.UnprintedDocsCantCloseDay), latestMessage());
    }

    @Test
    public void unloadDeletesTheDraftsUnloadsTheStockAndHandsTheDocumentToPrint() {
        XVanMenuActivity menu = Start.menu();
        // Loading first creates the vehicle stock and the loading document; the statements after
        // it act as the printing app and a sale in progress would.
        load(openLoading(menu));
        // the printing app has marked the loading document printed; a draft sale of 5 Milk is open
        exec("UPDATE tblWrhMaster SET isprinted = 1",
                "INSERT INTO SDT (sdtid, sdtcode, sdtdescription, sdtupdqty, sdtupdvalue, allowprint, allowdelete)"
                        + " VALUES (104, 'PRO', 'Sales draft', -1, 1, 0, 1)",
                "INSERT INTO tblInvMaster (invmasterid, slmid, cusid, sdtid, wrhid, isprinted, asdraft, isSynced)"
                        + " VALUES (100001, 7, 501, 104, 2, 0, 1, 0)",
                "INSERT INTO tblInvDetail (invmasterid, LineNumber, stiid, wrhid, stdqtya) VALUES (100001, 1, 1001, 2, 5)",
                "UPDATE tblVehicleStock SET SalesQty = 5 WHERE stiid = 1001");

        XVanMenuActionActivity unloading = openUnloading(menu);
        unloading.findViewById(R.id.UnloadFragmentUnloadButton).performClick();
        // The confirmation comes first; its neutral button is the one that starts the unload in
        // this flow.
        Start.waitFor(() -> latestMessage().equals(unloading.getString(R.string.XVanUnloadUnloadAlertDialog)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The success message is matched by its start only, because text may follow the saved
        // string; its positive button then leads on to printing.
        Start.waitFor(() -> latestMessage().startsWith(unloading.getString(R.string.XVanUnloadingSaveOk)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> true);

        // Both counts are 0: the draft header and its single detail line are both gone.
        assertEquals("0,0", query("SELECT (SELECT count(*) FROM tblInvMaster), (SELECT count(*) FROM tblInvDetail)"));
        // LoadQty stays 24 and 16, SalesQty drops from 5 to 0 once the draft sale is deleted, and
        // both rows are marked unloaded.
        assertEquals("1001,24,0,1;1002,16,0,1",
                query("SELECT stiid, LoadQty, SalesQty, IsUnloaded FROM tblVehicleStock ORDER BY stiid"));
        assertEquals("1", query("SELECT count(*) FROM tblExvanLoaded WHERE UnloadDate IS NOT NULL"));
        // The new document 500002 has XDT 12 and series 32, moves from warehouse 2 to 1, and its
        // total 40 is 24 + 16.
        assertEquals("500002,12,32,2,1,40", query("SELECT xidid, xdtid, dosid, wrhidfrom, wrhidto, xidtotalqtya"
                + " FROM tblWrhMaster WHERE xidid = 500002"));
        assertEquals("1001,24;1002,16",
                query("SELECT stiid, stdqtya FROM tblWRHDetail WHERE xidid = 500002 ORDER BY stiid"));
        // The print hand-off carries exactly the one unloading document, with printout 1.
        Intent print = shadowOf(unloading).getNextStartedActivity();
        assertEquals("WrhInvoice", print.getStringExtra("PrintingType"));
        assertArrayEquals(new String[] {"500002"}, print.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new String[] {"1"}, print.getStringArrayExtra("printoutIDs"));
    }

    @Test
    public void unloadExpiredMovesTheExpiredQuantitiesToTheirDocument() {
        // Only yogurt 1002 gets 3 expired in its loading row, so only that product should reach
        // the expired document.
        loadAndUnloadExpired(menu("UPDATE tblLoading SET LoadQtyExpired = 3 WHERE stiid = 1002"));

        // The expired document uses XDT 13 and series 33 and goes from warehouse 2 to 3; its
        // expired total is the single 3.
        assertEquals("500002,13,33,2,3,3", query("SELECT xidid, xdtid, dosid, wrhidfrom, wrhidto, wrhtotalexpiredqtya"
                + " FROM tblWrhMaster WHERE xidid = 500002"));
        assertEquals("1002,3,0", query("SELECT stiid, wrhexpiredqty, stdqtya FROM tblWRHDetail WHERE xidid = 500002"));
        // Vehicle stock is left as loaded, with ExpiredQty and ReturnQty still 0, so unloading the
        // expired goods does not change these counts.
        assertEquals("1001,24,0,0;1002,16,0,0",
                query("SELECT stiid, LoadQty, ExpiredQty, ReturnQty FROM tblVehicleStock ORDER BY stiid"));
    }

    @Test
    public void unloadExpiredTotalKeepsTheFractions() {
        // Both loading rows get 1.5, so the total must read 3; a total that dropped the halves
        // would read 2.
        loadAndUnloadExpired(menu("UPDATE tblLoading SET LoadQtyExpired = 1.5"));

        assertEquals("3", query("SELECT wrhtotalexpiredqtya FROM tblWrhMaster WHERE xidid = 500002"));
    }

    /** Loads the van, then unloads its expired quantities from the unloading screen. */
    private static void loadAndUnloadExpired(XVanMenuActivity menu) {
        // The van must be loaded before the unloading screen has stock to unload.
        load(openLoading(menu));

        XVanMenuActionActivity unloading = openUnloading(menu);
        Start.pressMenuItem(unloading, R.string.LayoutUnloadExpiredButton);
        Start.waitFor(() -> latestMessage().equals(unloading.getString(R.string.XVanUnloadingSaveOk)));
    }

    /** Lays the stand-in database, changes it with these statements, and opens the menu. */
    private static XVanMenuActivity menu(String... statements) {
        // The statements run on the freshly laid database and it is closed before the menu
        // launches, so the app starts from the changed data.
        SQLiteDatabase db = Start.lay();
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.close();
        XVanMenuActivity menu = Start.launch();
        // Waiting for the menu list's adapter ensures that the items exist before any action is
        // opened.
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);
        return menu;
    }

    /** Runs these statements on the database the code uses, as another app of the suite would. */
    private static void exec(String... statements) {
        // Unlike menu(), this changes the database after the app has started and is reading it.
        SQLiteDatabase db = database();
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.close();
    }

    /** Opens end of day and waits until the van's warehouse is chosen. */
    private static XVanMenuActionActivity openUnloading(XVanMenuActivity menu) {
        XVanMenuActionActivity activity = open(menu, 7);
        // The spinner's adapter appears once the warehouse list has loaded; clicking before that
        // would act on an empty screen.
        Start.waitFor(() -> {
            Spinner spinner = activity.findViewById(R.id.UnloadingFragmentSpinner);
            return spinner != null && spinner.getAdapter() != null;
        });
        return activity;
    }

    /** The message of the latest dialog once no progress dialog is showing, else "". */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returning "" for no dialog, a progress dialog or a dismissed one keeps each wait going
        // past the busy phase and past earlier dialogs.
        if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) {
            return "";
        }
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
