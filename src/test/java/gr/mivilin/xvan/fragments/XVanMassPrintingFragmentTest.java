/*
 * Tests the mass-printing screen opened from the menu. It shows the count of unprinted documents,
 * asks for confirmation, hands them to the printing app in one intent and finishes.
 */
package gr.mivilin.xvan.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.xvan.R;
import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.XVanMenuActionActivity;

/** Job 13: mass printing (menu action 5) hands the unprinted documents to the printing app. */
@RunWith(RobolectricTestRunner.class)
public class XVanMassPrintingFragmentTest {

    @Test
    public void handsTheUnprintedDocumentsToThePrintingApp() {
        // openFromMenu lays the same two invoices; only 100001 is unprinted, so the screen counts
        // 1.
        XVanMenuActionActivity activity = XVanInvoiceViewMenuActionFragmentTest.openFromMenu(Start.lay(), "Print documents");
        // The count is written after loading, so the test waits until the text is not empty.
        Start.waitFor(() -> activity.findViewById(R.id.XVanDocumentsForMassPrintingTextView) != null
                && ((TextView) activity.findViewById(R.id.XVanDocumentsForMassPrintingTextView)).getText().length() > 0);
        TextView count = activity.findViewById(R.id.XVanDocumentsForMassPrintingTextView);

        activity.findViewById(R.id.XVanMassPrintingButton).performClick();
        XVanInvoiceViewMenuActionFragmentTest.confirm(XVanInvoiceViewMenuActionFragmentTest.message());
        // Mass printing is flagged on the intent, and the screen closes itself once it hands off.
        Intent print = XVanInvoiceViewMenuActionFragmentTest.handedOff(activity);

        assertEquals(activity.getString(R.string.XVanMassPrintingNumberOfDocuments, 1), count.getText().toString());
        assertEquals(XVanInvoiceViewMenuActionFragmentTest.PRINTING, print.getComponent().getClassName());
        assertArrayEquals(new String[] {"100001"}, print.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new String[] {"1"}, print.getStringArrayExtra("printoutIDs"));
        assertTrue(print.getBooleanExtra("isMassPrinting", false));
        assertTrue(activity.isFinishing());
    }
}
