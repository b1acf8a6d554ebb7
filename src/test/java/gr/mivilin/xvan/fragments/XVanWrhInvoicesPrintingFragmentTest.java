/*
 * Tests the warehouse-documents screen, reached through a menu group. Choosing a listed document
 * and confirming hands it to the printing app as a warehouse printout. A second test checks that
 * the list still shows the document when its configured layout has a single row.
 */
package gr.mivilin.xvan.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.application.ConfigObjectXvan;

/** Job 14: the warehouse documents (menu action 10, in a submenu) go to the printing app. */
@RunWith(RobolectricTestRunner.class)
public class XVanWrhInvoicesPrintingFragmentTest {

    @Test
    public void handsTheChosenWarehouseDocumentToThePrintingApp() {
        // The one warehouse document laid by openFromMenu, 500001, is the only entry in the list.
        XVanMenuActionActivity activity = XVanInvoiceViewMenuActionFragmentTest.openFromMenu(Start.lay(), "Warehouse documents");
        ListView documents = activity.findViewById(android.R.id.list);
        Start.waitFor(() -> documents.getAdapter() != null && documents.getAdapter().getCount() == 1);

        documents.performItemClick(null, 0, 0);
        // Confirming the dialog that the choice opens starts the hand-off.
        XVanInvoiceViewMenuActionFragmentTest.confirm(XVanInvoiceViewMenuActionFragmentTest.message());
        Intent print = XVanInvoiceViewMenuActionFragmentTest.handedOff(activity);

        assertEquals(XVanInvoiceViewMenuActionFragmentTest.PRINTING, print.getComponent().getClassName());
        assertArrayEquals(new String[] {"500001"}, print.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new String[] {"1"}, print.getStringArrayExtra("printoutIDs"));
        // The printing type differs from the invoice screens, which send "Invoice".
        assertEquals("WrhInvoice", print.getStringExtra("PrintingType"));
    }

    @Test
    public void listOfOneRowShowsTheDocuments() {
        SQLiteDatabase db = Start.lay();
        // The default list layout from the configuration object is stored with its rows block
        // replaced by one row bound to xdtdescription. It is stored before the screen opens, so
        // the screen reads it.
        db.execSQL("INSERT INTO tblConfiguration (configcode, configvalue) VALUES ('ExvanWrhDocumentListXML', ?)", new Object[] {
                new ConfigObjectXvan().getExvanWrhDocumentListXML().replaceAll("<rows>.*</rows>", "<rows><row datamember=\"xdtdescription\"/></rows>")});
        XVanMenuActionActivity activity = XVanInvoiceViewMenuActionFragmentTest.openFromMenu(db, "Warehouse documents");
        ListView documents = activity.findViewById(android.R.id.list);
        // The test passes once the adapter holds the one document under that one-row layout.
        Start.waitFor(() -> documents.getAdapter() != null && documents.getAdapter().getCount() == 1);
    }
}
