/*
 * Exercises start of day: the pending loading is chosen and loaded into the van's stock, and an
 * aggregated stock document is issued and handed to printing. Screens are opened from the menu
 * with open, and the tests wait on the spinner and on no ProgressDialog showing. Each result is
 * checked by reading the database file the app writes, through query and database, which close
 * their connection after every query.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.sync.SyncStandIn;

/** Jobs 2 and 3: start of day, loading the vehicle, and the aggregated stock document. */
@RunWith(RobolectricTestRunner.class)
public class XVanLoadingMenuActionFragmentTest {

    @Test
    public void loadingThePendingLoadingFillsTheVehicleStockAndIssuesTheLoadingDocument() {
        XVanMenuActionActivity loading = openLoading(Start.menu());
        // load returns the message of the final dialog, which must be the success text.
        assertEquals(loading.getString(R.string.XVanLoadingSaveOk), load(loading));

        assertEquals("1001,24,0,LD-0001,0;1002,16,0,LD-0001,0",
                query("SELECT stiid, LoadQty, SalesQty, LoadCode, IsUnloaded FROM tblVehicleStock ORDER BY stiid"));
        // TotalQtya 40 is 24 + 16 over NoOfLines 2, xidid points at the warehouse document 500001
        // checked next, and UnloadDate stays null while the loading is open.
        assertEquals("LD-0001,7,2,40,2,1,500001,null",
                query("SELECT LoadCode, slmid, wrhid, TotalQtya, NoOfLines, LoadType, xidid, UnloadDate FROM tblExvanLoaded"));
        // The total value of 32.4 is the sum of the lines' net values, 22.8 + 9.6, and the
        // quantity of 40 is the sum of their quantities.
        assertEquals("500001,11,31,1,1,2,40,32.4",
                query("SELECT xidid, xdtid, dosid, docnumber, wrhidfrom, wrhidto, xidtotalqtya, xidtotalvalue FROM tblWrhMaster"));
        assertEquals("500001,1,1001,24,22.8;500001,2,1002,16,9.6",
                query("SELECT xidid, LineNumber, stiid, stdqtya, xddnetvalue FROM tblWRHDetail ORDER BY LineNumber"));
    }

    @Test
    public void secondLoadOfTheSameCodeIsRefused() {
        XVanMenuActionActivity loading = openLoading(Start.menu());
        load(loading);
        // confirming the result lists the pending loadings again: LD-0001 is no longer among them
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The spinner becomes unclickable once the pending list is empty, which shows LD-0001 is
        // no longer offered.
        Start.waitFor(() -> !loading.findViewById(R.id.LoadingFragmentSpinner).isClickable());

        loading.findViewById(R.id.LoadingFragmentLoadButton).performClick();
        // With nothing pending, confirming must only show the no-rows toast, and the single row in
        // tblExvanLoaded shows the loading was not recorded twice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Start.waitFor(() -> true);
        assertEquals(loading.getString(R.string.XvanLoadingNoRows), ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("SELECT count(*) FROM tblExvanLoaded"));
    }

    @Test
    public void aggregatedStockDocumentIsWrittenAndHandedToPrint() {
        XVanMenuActionActivity loading = openLoading(Start.menu());
        load(loading);
        Fragment fragment = loading.getFragmentManager().findFragmentByTag("XVanLoadingMenuActionFragment");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.btnIssueSDA));
        // Waits past the progress dialog for the confirmation dialog, whose positive button writes
        // the document.
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> true);

        // Document 500002 goes from the van's warehouse 2 to warehouse 1 with all 40 loaded and
        // none expired; each line's loadingqty equals its stdqtya, since nothing was sold after
        // loading.
        assertEquals("500002,16,36,1,2,1,40,0", query("SELECT xidid, xdtid, dosid, wrhidfrom, wrhidto, docnumber,"
                + " xidtotalqtya, wrhtotalexpiredqtya FROM tblWrhMaster WHERE xidid = 500002"));
        assertEquals("1001,24,24;1002,16,16",
                query("SELECT stiid, stdqtya, loadingqty FROM tblWRHDetail WHERE xidid = 500002 ORDER BY stiid"));
        Intent print = shadowOf(loading).getNextStartedActivity();
        assertEquals("gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity",
                print.getComponent().getClassName());
        // Unlike the sales hand-off, this one also carries a PrintingType of WrhInvoice.
        assertEquals("WrhInvoice", print.getStringExtra("PrintingType"));
        assertArrayEquals(new String[] {"500002"}, print.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new String[] {"1"}, print.getStringArrayExtra("printoutIDs"));
    }

    /** Taps the menu item of this action and starts the XVanMenuActionActivity it asks for. */
    static XVanMenuActionActivity open(XVanMenuActivity menu, int menuAction) {
        Intent intent = XVanBalanceFragmentTest.clickMenuAction(menu, menuAction);
        // getIntExtra falls back to 0 when the extra is absent, so an item that starts the wrong
        // screen or sets no action fails here.
        assertEquals(menuAction, intent.getIntExtra("menuaction", 0));
        return Robolectric.buildActivity(XVanMenuActionActivity.class, intent).setup().get();
    }

    /** Opens start of day and waits until the pending loading and its products are shown. */
    static XVanMenuActionActivity openLoading(XVanMenuActivity menu) {
        XVanMenuActionActivity activity = open(menu, 1);
        Start.waitFor(() -> {
            Spinner spinner = activity.findViewById(R.id.LoadingFragmentSpinner);
            return spinner != null && spinner.getAdapter() != null && noProgress();
        });
        return activity;
    }

    /** Whether no progress dialog is showing, that is, the screen's background work is done. */
    static boolean noProgress() {
        // ProgressDialog extends AlertDialog, so the latest dialog is checked for its type and for
        // whether it still shows; a dismissed progress dialog counts as finished work.
        return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Presses Load, confirms, and returns the message of the dialog that ends the loading. */
    static String load(XVanMenuActionActivity activity) {
        activity.findViewById(R.id.LoadingFragmentLoadButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Waits for a dialog other than the confirmation that is also not a progress dialog, which
        // is the one reporting the outcome.
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The rows of a query on the database the code wrote, as DocumentScreen.rows gives them. */
    static String query(String sql) {
        SQLiteDatabase db = database();
        try {
            return DocumentScreen.rows(db, sql);
        } finally {
            // Closing in finally leaves no test connection open even when the query throws.
            db.close();
        }
    }

    /** The database file the stand-in sync laid and the code writes to, opened for the test. */
    static SQLiteDatabase database() {
        // The same path the app writes: SyncStandIn.DATABASE_NAME inside
        // SyncStandIn.WORKING_FOLDER on external storage, opened read-write.
        File file = new File(new File(Environment.getExternalStorageDirectory(), SyncStandIn.WORKING_FOLDER),
                SyncStandIn.DATABASE_NAME);
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
