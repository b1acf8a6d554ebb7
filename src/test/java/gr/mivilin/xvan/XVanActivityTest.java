/*
 * Drives the document screen through the DocumentScreen helper. A database with a loaded van is
 * laid, the screen opens for a document type, and products are typed into the catalogue grid and
 * confirmed. Saving is then checked through the rows it writes, read back with DocumentScreen.rows
 * as comma-separated columns and semicolon-separated rows, and through the printing activity it
 * starts.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Job 22: the document screen that other apps start creates a sales or returns document. */
@RunWith(RobolectricTestRunner.class)
public class XVanActivityTest {

    @Test
    public void salesDocumentIsSavedNumberedAndTakenFromTheVanStock() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(101, -1);
        document.pick("cpmid", "Credit 30 days - CR30");
        XvanCatalogueActivity catalogue = document.catalogue();
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        DocumentScreen.type(grid, "Milk 1L", "Quantity", "5");
        DocumentScreen.type(grid, "Yogurt", "Quantity", "3");
        document.confirm(catalogue, 2);

        AlertDialog print = document.save();
        assertEquals(document.activity.getString(R.string.XVanInvoicesPrintingDialogMessage),
                shadowOf(print).getMessage().toString());
        // 5 x 0.95 + 3 x 0.60 at the reduced 13% VAT of both products; number 1 of series 21.
        assertEquals("100001,101,21,1,501,2,2,6.55,0.85,7.4,8,V-88,5",
                DocumentScreen.rows(db, "SELECT invmasterid, sdtid, dosid, docnumber, cusid, cpmid, wrhid, "
                        + "tdonetstock, tdovatstock, tdosumvalue, tdoqtya, visitid, slmtaskid FROM tblInvMaster"));
        // Each line's VAT is rounded to cents at 13%: 4.75 x 0.13 = 0.6175 gives 0.62 and 1.8 x
        // 0.13 = 0.234 gives 0.23, which sum to the header's 0.85; the header's tdoqtya of 8 is 5
        // + 3.
        assertEquals("1,1001,5,0.95,4.75,0.62;2,1002,3,0.6,1.8,0.23",
                DocumentScreen.rows(db, "SELECT LineNumber, stiid, stdqtya, ssdunitprice, ssdnetvalue, ssdvatvalue "
                        + "FROM tblInvDetail WHERE invmasterid = 100001 ORDER BY LineNumber"));
        // The number used is stored against series 21 in SEN.
        assertEquals("21,1", DocumentScreen.rows(db, "SELECT dosid, number FROM SEN"));
        // The sold quantities land in SalesQty of the van's stock rows, which the returns test
        // below shows at 0 in the laid van.
        assertEquals("1001,5;1002,3", DocumentScreen.rows(db, "SELECT stiid, SalesQty FROM tblVehicleStock ORDER BY stiid"));

        // Accepting the print dialog starts the printing activity with the saved document's id and
        // its printout id, one array entry each.
        DocumentScreen.press(print, DialogInterface.BUTTON_POSITIVE);
        Intent handOff = shadowOf(document.activity).getNextStartedActivity();
        assertEquals("gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity",
                handOff.getComponent().getClassName());
        assertArrayEquals(new String[]{"100001"}, handOff.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new String[]{"1"}, handOff.getStringArrayExtra("printoutIDs"));
    }

    @Test
    public void returnsDocumentBringsFreshAndExpiredGoodsBackToTheVan() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(102, 1);
        XvanCatalogueActivity catalogue = document.catalogue();
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        DocumentScreen.type(grid, "Milk 1L", "Fresh Quantity", "2");
        DocumentScreen.type(grid, "Milk 1L", "Expir. Quantity", "1");
        document.confirm(catalogue, 1);

        document.save();
        // The net value of 2.85 is the 3 returned milk, 2 fresh plus 1 expired, at 0.95 each; the
        // document is number 1 of series 22.
        assertEquals("102,22,1,2.85", DocumentScreen.rows(db, "SELECT sdtid, dosid, docnumber, tdonetstock FROM tblInvMaster"));
        assertEquals("1001,3,2,1,1",
                DocumentScreen.rows(db, "SELECT stiid, stdqtya, freshqty, expiredqty, updqtya FROM tblInvDetail"));
        // A return leaves SalesQty alone and adds to FreshQty and ExpiredQty and to their total,
        // ReturnQty; yogurt, which is not on the document, stays at 0.
        assertEquals("1001,0,2,1,3;1002,0,0,0,0", DocumentScreen.rows(db,
                "SELECT stiid, SalesQty, FreshQty, ExpiredQty, ReturnQty FROM tblVehicleStock ORDER BY stiid"));
    }

    @Test
    public void returnsTotalKeepsTheFreshQuantityWhenTheExpiredIsCleared() {
        DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(102, 1);
        XvanCatalogueActivity catalogue = document.catalogue();
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        DocumentScreen.type(grid, "Milk 1L", "Fresh Quantity", "2");
        DocumentScreen.type(grid, "Milk 1L", "Expir. Quantity", "1");
        // Typing C clears the expired field; the line's quantity must then fall back to the fresh
        // 2 alone, neither keeping the earlier total of 3 nor dropping to 0.
        DocumentScreen.type(grid, "Milk 1L", "Expir. Quantity", "C");
        document.confirm(catalogue, 1);

        assertEquals(2f, document.activity.getHandler().getItems().get(0).getQuantity(), 0f);
    }

    @Test
    public void editPopupKeepsTheFractionOfTheLine() {
        DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(101, -1);
        XvanCatalogueActivity catalogue = document.catalogue();
        DocumentScreen.type(DocumentScreen.search(catalogue, ""), "Milk 1L", "Quantity", "2.5");
        document.confirm(catalogue, 1);

        ListView lines = document.detail().getListView();
        // Clicking the first line opens a popup whose edit button opens a second popup, which is
        // why the latest popup window is fetched again after that click.
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.editProduct).performClick();
        PopupWindow edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The quantity field must show the fraction, not a whole number, and dismissing the popup
        // must leave the line at 2.5.
        assertEquals("2.5", ((TextView) edit.getContentView().findViewById(R.id.etPatternQuantityFirstRow)).getText().toString());
        edit.dismiss();
        assertEquals(2.5f, document.activity.getHandler().getItems().get(0).getQuantity(), 0f);
    }

    @Test
    public void documentWithoutLinesIsNotSaved() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(101, -1);

        // Saving is asked of the header fragment directly, as the savenext menu item would, with
        // no lines typed; it must show the no-lines alert and write no master row.
        document.header().onOptionsItemSelected(new RoboMenuItem(R.id.savenext));
        assertEquals(document.activity.getString(R.string.XVanDocumentSaveNoLinesToSave),
                shadowOf(DocumentScreen.alert()).getMessage().toString());
        assertEquals("0", DocumentScreen.rows(db, "SELECT count(*) FROM tblInvMaster"));
    }
}
