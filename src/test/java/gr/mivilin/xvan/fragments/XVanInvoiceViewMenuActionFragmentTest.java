/*
 * Tests the issued-documents screen against a prepared database: which rows it lists, what each
 * row's popup offers, and what view, edit, print, annul, delete and print-all write back and hand
 * off. The helpers work as a chain. layDocuments fills the database, openFromMenu walks the menu
 * to the screen, tap opens a row's popup, and message/confirm/handedOff wait for what a button
 * starts. Because Robolectric runs the work asynchronously, each step polls with Start.waitFor
 * instead of assuming it is done. The other screen tests reuse openFromMenu, message, confirm,
 * handedOff and PRINTING.
 */
package gr.mivilin.xvan.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.XVanMenuActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.grid.FixedHeadersGridTableLayout;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

/** Jobs 7-12: the issued documents of the day (menu action 2), the popup of a row and print all. */
@RunWith(RobolectricTestRunner.class)
public class XVanInvoiceViewMenuActionFragmentTest {

    /**
     * The class name every printing intent must name; the mass-printing and warehouse-printing
     * tests compare against it too.
     */
    static final String PRINTING = "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity";
    /**
     * A configuration row that makes printing assign the document number; only the print tests add
     * it.
     */
    private static final String NUMBER_ON_PRINT =
            "INSERT INTO tblConfiguration (configcode, configvalue) VALUES ('SET_DOCNUM_ON_PRINT', '1')";

    /**
     * Set by openIssuedDocuments for each test; value() reads it back after the screen has written
     * to it.
     */
    private SQLiteDatabase db;

    /**
     * Today's load of the van (with its loading document 500001) and two sales invoices of
     * customer 501 on it, as job 22 leaves them: 100001 unprinted and not numbered (3 x 1001),
     * 100002 printed with number 5 (2 x 1002). The van's stock holds their sales, SEN the last
     * number and srPDARange the next ids.
     */
    public static void layDocuments(SQLiteDatabase db) {
        // A SQL expression, not a value, spliced into the statements so every document is dated
        // now in local time; the annul test relies on this, since it needs a document newer than a
        // day.
        String now = "datetime('now', 'localtime')";
        db.execSQL("INSERT INTO tblWrhMaster (xidid, docnumber, slmid, wrhidfrom, wrhidto, dosid, xdtid, dockatahorisidate, "
                + "docekdosidate, isprinted, xidtotalvalue, xidtotalqtya, xidtotalqtyb) VALUES (500001, 1, 7, 1, 2, 31, 11, "
                + now + ", " + now + ", 32.4, 40, 4, 0)");
        // The load is dated at midnight today and points at warehouse document 500001 through
        // xidid.
        db.execSQL("INSERT INTO tblExvanLoaded (ExvanLoadID, LoadCode, LoadDate, slmid, wrhid, TotalQtya, NoOfLines, LoadType, "
                + "xidid) VALUES ('e1', 'LD-0001', strftime('%Y-%m-%d 00:00:00', 'now', 'localtime'), 7, 2, 40, 2, 1, 500001)");
        // SalesQty 3 and 2 equal the quantities of invoices 100001 and 100002, so deleting or
        // annulling one should bring its line back to 0.
        db.execSQL("INSERT INTO tblVehicleStock (VehicleStockID, LineNumber, stiid, wrhid, slmid, LoadQty, SalesQty, ReturnQty, "
                + "FreshQty, ReservedQty, ExpiredQty, IsUnloaded, IsDeleted, LoadCode, uniid) VALUES "
                + "('v1', 1, 1001, 2, 7, 24, 3, 0, 0, 0, 0, 0, 0, 'LD-0001', 1), "
                + "('v2', 2, 1002, 2, 7, 16, 2, 0, 0, 0, 0, 0, 0, 'LD-0001', 1)");
        // Both invoices use dosid 21, the series SEN numbers below; 100001 has docnumber 0 and
        // isprinted 0, and 100002 has 5 and 1.
        db.execSQL("INSERT INTO tblInvMaster (invmasterid, slmid, cusid, sdtid, dosid, docnumber, wrhid, curid, cpmid, tpmid, "
                + "adridproorismou, dockatahorisidate, Docekdosidate, tdogrossvalue, tdonetstock, tdovatstock, tdosumvalue, "
                + "tdoqtya, isprinted) VALUES (100001, 7, 501, 101, 21, 0, 2, 1, 1, 1, 301, " + now + ", " + now
                + ", 2.85, 2.85, 0.37, 3.22, 3, 0), (100002, 7, 501, 101, 21, 5, 2, 1, 1, 1, 301, " + now + ", " + now
                + ", 1.2, 1.2, 0.16, 1.36, 2, 1)");
        // updqtya is -1 on these sale lines; the annul test expects 1 on the annulling line.
        db.execSQL("INSERT INTO tblInvDetail (invmasterid, LineNumber, stiid, pstid, wrhid, vatid, setid, ssdunitprice, "
                + "ssdnetunitprice, stdqtya, stdqtyb, ssdnetvalue, ssdvatpcnt, ssdvatvalue, updqtya, freshqty) VALUES "
                + "(100001, 1, 1001, 1, 2, 2, 0, 0.95, 0.95, 3, 0.25, 2.85, 13, 0.37, -1, 3), "
                + "(100002, 1, 1002, 1, 2, 2, 0, 0.6, 0.6, 2, 0.25, 1.2, 13, 0.16, -1, 2)");
        // The last number given in series 21 is 5, which 100002 already holds, so the next free
        // number is 6.
        db.execSQL("INSERT INTO SEN (dosid, number, lastupdate) VALUES (21, 5, " + now + ")");
        // The next invoice id becomes 100003 and the next id of every other listed table 500002;
        // the annul test expects its new document under 100003.
        db.execSQL("UPDATE srPDARange SET CurrentToGive = CASE TableName WHEN 'tblInvMaster' THEN 100003 ELSE 500002 END");
    }

    /** From the start: the stand-in database with the documents, the menu, then the item with this description. */
    public static XVanMenuActionActivity openFromMenu(SQLiteDatabase db, String description, String... statements) {
        // The rows go in before the app starts so the screen finds them; the extra statements run
        // afterwards, so they can change what was laid.
        layDocuments(db);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        XVanMenuActivity menu = Start.launch();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);
        ListView list = Start.menuList(menu);
        // No break: every item whose description matches is clicked, so a duplicated description
        // clicks more than once.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (description.equals(((XVanMenuListItem) list.getAdapter().getItem(i)).getDescr())) {
                list.performItemClick(null, i, i);
            }
        }
        // A menu group opens a dialog of subitems. ProgressDialog is an AlertDialog, so it is
        // excluded here to avoid clicking a progress box.
        AlertDialog submenu = ShadowAlertDialog.getLatestAlertDialog();
        if (submenu != null && !(submenu instanceof ProgressDialog) && submenu.isShowing()) {
            // a group of the menu: its first subitem
            shadowOf(submenu).clickOnItem(0);
        }
        // Robolectric records the started intent but does not start the activity, so it is built
        // and set up here from that intent.
        return Robolectric.buildActivity(XVanMenuActionActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Waits for a message dialog (not a progress dialog) and returns it. */
    static AlertDialog message() {
        // The latest dialog may still be a ProgressDialog (a subclass), so the wait holds until a
        // showing non-progress dialog is latest.
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the positive button of the dialog and lets what it starts run. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait for the dialog to close lets the work the button posted begin before the caller
        // waits for its result.
        Start.waitFor(() -> !dialog.isShowing());
    }

    /** Waits for the hand-off to another app (or a restart) and returns its intent. */
    public static Intent handedOff(android.app.Activity activity) {
        // peek leaves the intent in place, and get then consumes it, so a later check finds the
        // next one.
        Start.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String value(String sql) {
        // Returns the first column of the first row as a string, e.g. "6/6" for the concatenation
        // in the print test.
        return DatabaseUtils.stringForQuery(db, sql, null);
    }

    private static FixedHeadersGridTableLayout grid(XVanMenuActionActivity activity) {
        return activity.findViewById(R.id.XvanInvoiceViewFragmentGrid);
    }

    private XVanMenuActionActivity openIssuedDocuments(String... statements) {
        db = Start.lay();
        XVanMenuActionActivity activity = openFromMenu(db, "Issued documents", statements);
        // More than 2 rows means the header row plus both documents have loaded.
        Start.waitFor(() -> grid(activity) != null && grid(activity).getRows() != null && grid(activity).getRows().size() > 2);
        return activity;
    }

    /** Taps the first cell of the document's row and waits for its popup. */
    private PopupWindow tap(XVanMenuActionActivity activity, String invmasterid) {
        FixedHeadersGridTableLayout grid = grid(activity);
        // The text views are held flat, row by row, so row * columns is the index of that row's
        // first cell.
        int columns = grid.getRows().get(0).getColumnCount();
        // Row 0 is the header and has no document object.
        for (int row = 1; row < grid.getRows().size(); row++) {
            if (invmasterid.equals(((ViewInvoicesGridRowObj) grid.getRows().get(row).getObject()).getInvmasterid())) {
                grid.getTextViews().get(row * columns).performClick();
            }
        }
        Start.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup();
    }

    private static PopupWindow latestPopup() {
        // The latest popup is taken from the application, whichever view opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void press(PopupWindow popup, int button) {
        popup.getContentView().findViewById(button).performClick();
    }

    /** Whether the popup offers print, cancel and delete. */
    private static List<Boolean> offered(PopupWindow popup) {
        // A button counts as offered when it is clickable; the list order is print, cancel,
        // delete.
        return Arrays.asList(popup.getContentView().findViewById(R.id.printInvoice).isClickable(),
                popup.getContentView().findViewById(R.id.cancelInvoice).isClickable(),
                popup.getContentView().findViewById(R.id.deleteInvoice).isClickable());
    }

    @Test
    public void listsTheDocumentsAndOffersOnlyTheAllowedActions() {
        XVanMenuActionActivity activity = openIssuedDocuments();

        // Header plus the two invoices; column 1 of the first document row shows the customer's
        // name.
        assertEquals(3, grid(activity).getRows().size());
        assertEquals("Kafe Ena", grid(activity).getRows().get(1).getSingleText(1));
        PopupWindow unprinted = tap(activity, "100001");
        assertEquals(Arrays.asList(true, false, true), offered(unprinted));
        // Dismissed so that waiting for the second popup cannot be satisfied by this one still
        // showing.
        unprinted.dismiss();
        assertEquals(Arrays.asList(true, true, false), offered(tap(activity, "100002")));
    }

    @Test
    public void viewAndEditOpenTheDocumentScreen() {
        // With allowdelete 2 on the invoices' type, an unprinted document opens for editing
        // (status 1) and a printed one for viewing (status 2).
        XVanMenuActionActivity activity = openIssuedDocuments("UPDATE SDT SET allowdelete = 2 WHERE sdtid = 101");

        press(tap(activity, "100001"), R.id.viewInvoice);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        press(tap(activity, "100002"), R.id.viewInvoice);
        Intent view = shadowOf(activity).getNextStartedActivity();

        assertEquals(XVanActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Arrays.asList("100001", 1), Arrays.asList(edit.getStringExtra("invmasterid"), edit.getIntExtra("status", 0)));
        assertEquals(Arrays.asList("100002", 2), Arrays.asList(view.getStringExtra("invmasterid"), view.getIntExtra("status", 0)));
        // Opening the view intent loads the one line of 100002 (item 1002) and leaves the app in
        // view mode.
        XVanActivity document = Robolectric.buildActivity(XVanActivity.class, view).setup().get();
        Start.waitFor(() -> document.getHandler() != null && document.getHandler().getItems().size() == 1);
        assertEquals("1002", String.valueOf(document.getHandler().getItems().get(0).getStiid()));
        assertEquals(BaseApp.Status.VIEW_MODE, ((XVanApp) document.getApplication()).getCode());
    }

    @Test
    public void printNumbersTheDocumentAndHandsItToThePrintingApp() {
        XVanMenuActionActivity activity = openIssuedDocuments(NUMBER_ON_PRINT);

        // With numbering on print, 100001 (docnumber 0) takes the next number, 5 + 1 = 6, and SEN
        // moves to 6 as well, hence "6/6".
        press(tap(activity, "100001"), R.id.printInvoice);
        Intent print = handedOff(activity);

        assertEquals(PRINTING, print.getComponent().getClassName());
        assertArrayEquals(new String[] {"100001"}, print.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new String[] {"1"}, print.getStringArrayExtra("printoutIDs"));
        assertArrayEquals(new int[] {1}, print.getIntArrayExtra("Copies"));
        assertEquals("Invoice", print.getStringExtra("PrintingType"));
        assertEquals("6/6", value("SELECT docnumber || '/' || number FROM tblInvMaster, SEN WHERE invmasterid = 100001"));
    }

    @Test
    public void printRefusesANumberAlreadyTaken() {
        // SEN is set back to 4, so the next number, 5, is the one 100002 already holds; the error
        // names 5 and nothing is handed off.
        XVanMenuActionActivity activity = openIssuedDocuments(NUMBER_ON_PRINT, "UPDATE SEN SET number = 4");

        press(tap(activity, "100001"), R.id.printInvoice);

        assertEquals(activity.getString(R.string.XVanErrorInDocNumberingForSUP, 5), shadowOf(message()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refused document keeps docnumber 0.
        assertEquals("0", value("SELECT docnumber FROM tblInvMaster WHERE invmasterid = 100001"));
    }

    @Test
    public void annulWritesTheAnnullingDocumentAndRestoresTheStock() {
        XVanMenuActionActivity activity = openIssuedDocuments();

        press(tap(activity, "100002"), R.id.cancelInvoice);
        // Two confirmations precede the annul; the second starts the writing and the printing of
        // the new document.
        confirm(message());
        confirm(message());
        Intent print = handedOff(activity);

        // The annulling document takes id 100003 and links back to 100002, which in turn points
        // forward to 100003. Its line reverses item 1002 (quantity 2, updqtya 1), and the van's
        // sales of 1002 go from 2 back to 0.
        assertEquals("103/100002", value("SELECT sdtid || '/' || docidakiromeno FROM tblInvMaster WHERE invmasterid = 100003"));
        assertEquals("100003", value("SELECT docidakirotiko FROM tblInvMaster WHERE invmasterid = 100002"));
        assertEquals("1002/2.0/1", value("SELECT stiid || '/' || stdqtya || '/' || updqtya FROM tblInvDetail WHERE invmasterid = 100003"));
        assertEquals("0.0", value("SELECT SalesQty FROM tblVehicleStock WHERE stiid = 1002"));
        assertArrayEquals(new String[] {"100003"}, print.getStringArrayExtra("documentIDs"));
    }

    @Test
    public void annulRefusesADocumentRegisteredMoreThanADayAgo() {
        // Moving the registration date two days back makes the annul refuse with its message, and
        // the count of invoices stays at 2.
        XVanMenuActionActivity activity = openIssuedDocuments(
                "UPDATE tblInvMaster SET dockatahorisidate = datetime('now', 'localtime', '-2 days') WHERE invmasterid = 100002");

        press(tap(activity, "100002"), R.id.cancelInvoice);

        assertEquals(activity.getString(R.string.XvanAnnulNot24Ago), shadowOf(message()).getMessage().toString());
        assertEquals("2", value("SELECT COUNT(*) FROM tblInvMaster"));
    }

    @Test
    public void deleteRemovesTheDocumentAndReversesTheStock() {
        XVanMenuActionActivity activity = openIssuedDocuments();

        // Deleting 100001 removes its header and lines, returns its 3 sold units (SalesQty 3 to
        // 0), and restarts the screen with menu action 2.
        press(tap(activity, "100001"), R.id.deleteInvoice);
        confirm(message());
        Intent restart = handedOff(activity);

        assertEquals("0/0", value("SELECT (SELECT COUNT(*) FROM tblInvMaster WHERE invmasterid = 100001) || '/' || "
                + "(SELECT COUNT(*) FROM tblInvDetail WHERE invmasterid = 100001)"));
        assertEquals("0.0", value("SELECT SalesQty FROM tblVehicleStock WHERE stiid = 1001"));
        assertEquals(2, restart.getIntExtra("menuaction", 0));
    }

    @Test
    public void printAllHandsEveryUnprintedDocumentOverAtOnce() {
        // With both invoices unprinted, print all hands over 100001 and 100002 at once. 100001 is
        // numbered 6, and 100002 keeps its 5, hence "6,5" in id order.
        XVanMenuActionActivity activity = openIssuedDocuments("UPDATE tblInvMaster SET isprinted = 0");

        XVanInvoiceViewMenuActionFragment fragment = (XVanInvoiceViewMenuActionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.XvanInvoiceFragmentId);
        // The menu item is fed straight to the fragment, so no options menu has to be shown.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.btnPrintAll));
        Intent print = handedOff(activity);

        assertEquals(PRINTING, print.getComponent().getClassName());
        assertArrayEquals(new String[] {"100001", "100002"}, print.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new int[] {1, 1}, print.getIntArrayExtra("Copies"));
        assertEquals(true, print.getBooleanExtra("isMassPrinting", false));
        assertEquals("6,5", value("SELECT group_concat(docnumber) FROM (SELECT docnumber FROM tblInvMaster ORDER BY invmasterid)"));
    }
}
