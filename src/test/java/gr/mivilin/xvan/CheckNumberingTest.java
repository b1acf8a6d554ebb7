/*
 * Tests the numbering checks that run when a document screen opens and saves, on the database
 * DocumentScreen.layLoadedVan prepares. layNumberBehind leaves the SEN counter of series 21 at 3
 * while a stored invoice of that series already has number 7, and sets CHECKDOCNUMBER: with "2"
 * the counter is raised to 7 and both the finding and the fix are logged; with "1" a fatal message
 * ends the document and the counter stays. layChain makes type 104, in its own series 24, follow
 * type 101, so one save writes two linked documents. A stored document opened for editing keeps
 * its id and number.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 23, the task fragments of gr.mivilin.checkNumbering as the document screen runs them: a new
 * document walks the chain of document types to issue and checks their numbering (SEN against
 * the documents already stored), fixing and logging it as CHECKDOCNUMBER says; an edited document
 * is saved under the ids of the chain of documents stored with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckNumberingTest {

    @Test
    public void senBehindTheStoredDocumentsIsFixedAndTheChainIsIssued() {
        SQLiteDatabase db = layNumberBehind("2");
        layChain(db);
        DocumentScreen document = DocumentScreen.open(101, -1);

        assertTrue(shadowOf(DocumentScreen.alert()).getMessage().toString().startsWith("A problem occurred with document numbering."));
        // The counter is raised from 3 to 7, the highest number already stored in the series.
        assertEquals("21,7", DocumentScreen.rows(db, "SELECT dosid, number FROM SEN"));
        // Two log rows, the finding and then the fix, each shown as type and comment.
        assertEquals("CHECKDOCUMENTNUMBER,Problem in creating document with series code TDA-A. Local numbering is 3 but "
                        + "a document with numbering 7 exists. ;ERROR OCCURRED,Fixed document numbering for dosid=21. Last used number=7",
                DocumentScreen.rows(db, "SELECT Type, Comments FROM tblPDALog WHERE slmid = 7"));

        saveFiveMilk(document);
        // New ids start at 100001; the invoice takes 8, the next after the fixed 7, and the
        // chained 104 takes 1 from series 24 while pointing back to 100001.
        assertEquals("100001,101,8,null;100002,104,1,100001", DocumentScreen.rows(db,
                "SELECT invmasterid, sdtid, docnumber, previousinvmasterid FROM tblInvMaster WHERE invmasterid > 90001"));
        // Each series' counter ends at the number its document used.
        assertEquals("21,8;24,1", DocumentScreen.rows(db, "SELECT dosid, number FROM SEN"));
        // Only the invoice moves stock, so five sold appear once.
        assertEquals("1001,5", DocumentScreen.rows(db, "SELECT stiid, SalesQty FROM tblVehicleStock WHERE SalesQty > 0"));
    }

    @Test
    public void chainInOneNewSeriesIsNumberedInTurn() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        layChain(db);
        // Both types now share series 21, so their documents take 1 and 2 in save order and the
        // counter ends at 2.
        db.execSQL("UPDATE STS SET dosid = 21 WHERE sdtid = 104");
        saveFiveMilk(DocumentScreen.open(101, -1));

        assertEquals("101,1;104,2", DocumentScreen.rows(db, "SELECT sdtid, docnumber FROM tblInvMaster ORDER BY invmasterid"));
        assertEquals("21,2", DocumentScreen.rows(db, "SELECT dosid, number FROM SEN"));
    }

    @Test
    public void numberingLeftWrongEndsTheDocument() {
        SQLiteDatabase db = layNumberBehind("1");
        DocumentScreen document = DocumentScreen.open(101, -1);

        AlertDialog fatal = DocumentScreen.alert();
        assertTrue(shadowOf(fatal).getMessage().toString().startsWith("A problem occurred in creating document with series code TDA-A."));
        DocumentScreen.press(fatal, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(document.activity.isFinishing());
        // With "1" the counter is left at 3 and only the finding is logged, with no fix row.
        assertEquals("21,3", DocumentScreen.rows(db, "SELECT dosid, number FROM SEN"));
        assertEquals("CHECKDOCUMENTNUMBER", DocumentScreen.rows(db, "SELECT Type FROM tblPDALog"));
    }

    @Test
    public void editedDocumentIsSavedUnderItsStoredId() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        saveFiveMilk(DocumentScreen.open(101, -1));

        DocumentScreen document = DocumentScreen.edit(101, -1, "100001");
        // The stored lines load after the screen opens, so the test waits for the one saved line.
        Start.waitFor(() -> document.activity.getHandler().getItems().size() == 1);
        ListView lines = document.detail().getListView();
        // A ListView creates its child rows only when laid out; without this getChildAt(0) has no
        // row to tap.
        lines.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 600, 800);
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        // The popup's add button raises the quantity by one, from 5 to 6.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.addQuantity).performClick();
        document.save();

        // Still one master row, with id 100001 and number 1: the edit takes no new number.
        assertEquals("100001,1,6", DocumentScreen.rows(db, "SELECT tblInvMaster.invmasterid, docnumber, stdqtya "
                + "FROM tblInvMaster JOIN tblInvDetail ON tblInvDetail.invmasterid = tblInvMaster.invmasterid"));
        // SalesQty is 6, not 11, so the edit replaces the earlier sale's stock rather than adding
        // to it.
        assertEquals("1001,6", DocumentScreen.rows(db, "SELECT stiid, SalesQty FROM tblVehicleStock WHERE SalesQty > 0"));
    }

    /** Sales invoice 101 is followed by an invoice 104 (series 24) that does not move stock. */
    private static void layChain(SQLiteDatabase db) {
        db.execSQL("INSERT INTO SDT (sdtid, sdtcode, sdtdescription, sdtupdqty, allowprint, allowdelete, printoutid, "
                + "copies) VALUES (104, 'TIM', 'Invoice', 0, 1, 1, 1, 1)");
        db.execSQL("INSERT INTO DOS (dosid, doscode) VALUES (24, 'TIM-A')");
        db.execSQL("INSERT INTO STS (sdtid, dosid, vehicleid) VALUES (104, 24, 3)");
        // issuenextsdtid is what puts 104 after 101 in the chain of types to issue.
        db.execSQL("UPDATE SDT SET issuenextsdtid = 104 WHERE sdtid = 101");
    }

    private static void saveFiveMilk(DocumentScreen document) {
        XvanCatalogueActivity catalogue = document.catalogue();
        // A blank search lists every product; 5 is then typed into the Quantity cell of Milk 1L.
        DocumentScreen.type(DocumentScreen.search(catalogue, ""), "Milk 1L", "Quantity", "5");
        document.confirm(catalogue, 1);
        // The dialog that follows the save is answered with its negative button.
        DocumentScreen.press(document.save(), DialogInterface.BUTTON_NEGATIVE);
    }

    /** Series 21 of sales invoice 101 holds number 7 while its SEN row still says 3. */
    private static SQLiteDatabase layNumberBehind(String checkDocNumber) {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        db.execSQL("INSERT INTO tblConfiguration (configcode, configvalue) VALUES ('CHECKDOCNUMBER', ?)", new Object[]{checkDocNumber});
        db.execSQL("INSERT INTO SEN (dosid, number, lastupdate) VALUES (21, 3, '2026-01-02 08:00:00')");
        // Invoice 90001 of salesman 7 holds number 7 in series 21; the log query filters on the
        // same salesman.
        db.execSQL("INSERT INTO tblInvMaster (invmasterid, slmid, cusid, sdtid, dosid, docnumber, wrhid) VALUES (90001, 7, 501, 101, 21, 7, 2)");
        return db;
    }
}
