/*
 * Exercises XVanPrint, which is opened by an intent the way another app would open it, renders a
 * document from its tblPrintouts layout and passes the text on in an intent. The test captures
 * that intent with XVanInvoiceViewMenuActionFragmentTest.handedOff. lay rebuilds the database,
 * lays the documents, runs any extra SQL that reshapes the layout or the data, then launches the
 * app. print opens XVanPrint for document 100001, either to render it or, with printed set, to
 * mark it printed. The db field stays open after lay, so a test can change the layout between
 * prints and query the result.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gr.mivilin.xvan.fragments.XVanInvoiceViewMenuActionFragmentTest;

/** Job 24: XVanPrint renders a document from its tblPrintouts layout and hands the text over. */
@RunWith(RobolectricTestRunner.class)
public class XVanPrintTest {

    /**
     * Opened by lay and left open for the rest of the test, so later statements and queries use
     * it.
     */
    private SQLiteDatabase db;

    /** From the start, with the documents laid and these statements run. */
    private void lay(String... statements) {
        db = Start.lay();
        XVanInvoiceViewMenuActionFragmentTest.layDocuments(db);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        Start.launch();
    }

    /** The other app starts XVanPrint for document 100001. */
    private static XVanPrint print(boolean printed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XVanPrint.class);
        intent.putExtra("invmasterid", 100001);
        // With printed false the document is rendered and handed off; with printed true the screen
        // marks the document printed and finishes.
        intent.putExtra("printed", printed);
        return Robolectric.buildActivity(XVanPrint.class, intent).setup().get();
    }

    /** The text handed to the printing app. */
    private static String printedText(XVanPrint print) {
        Intent handOff = XVanInvoiceViewMenuActionFragmentTest.handedOff(print);
        // The hand-off is told apart by its action string, and the rendered text travels in the
        // TextToPrint extra.
        assertEquals("gr.mivilin.BluetoothPrinting.BluetoothPrintingActivity", handOff.getAction());
        return handOff.getStringExtra("TextToPrint");
    }

    @Test
    public void rendersTheDocumentAndMarksItPrinted() {
        lay();
        String text = printedText(print(false));

        // Lines end in CRLF, so splitting on "\r\n" gives the rendered rows; indexes 0, 3, 9 and
        // 14 pick the title, customer, first detail and total rows.
        String[] lines = text.split("\r\n");
        assertEquals("INVOICE - DELIVERY NOTE         ", lines[0]);
        assertEquals("Customer: C0501       Kafe Ena ", lines[3]);
        assertEquals("P1001     Milk 1L         3.0      2.85", lines[9]);
        assertEquals("Total:                      3.22", lines[14]);

        XVanPrint marking = print(true);
        Start.waitFor(marking::isFinishing);
        assertEquals("1", DatabaseUtils.stringForQuery(db, "SELECT isprinted FROM tblInvMaster WHERE invmasterid = 100001", null));
    }

    @Test
    public void replacesTheTokensPageByPage() {
        // Adds a second detail line (stiid 1002, quantity 1) and replaces the layout: header and
        // detail tokens, one detail line per page, with header and footer printed on every page.
        lay("INSERT INTO tblInvDetail (invmasterid, LineNumber, stiid, stdqtya, ssdnetvalue, ssdvatvalue) "
                + "VALUES (100001, 2, 1002, 1, 0.6, 0.08)",
                "UPDATE tblPrintouts SET PrintoutHeader = '$leename   $|#leename   #|$slmname$|$PAGENO$' || char(13, 10), "
                + "PrintoutDetail = '$stiname   $#stdqtya #' || char(13, 10), "
                + "PrintoutFooter = '#FINALTOT #|$PAGENO$' || char(13, 10), "
                + "PrintoutDetailLines = 1, PrintoutHeaderAllways = 1, PrintoutFooterAllways = 1");
        XVanPrint print = print(false);

        // one line a page; '$' pads on the right, '#' on the left, a longer value is cut to the
        // token's width; the total only on the last page
        assertEquals("Kafe Ena    |    Kafe Ena|Nikos Pet|1/2     \r\n"
                + "Milk 1L            3.0\r\n"
                + "           |1/2     \r\n"
                + "\r\n"
                + "Kafe Ena    |    Kafe Ena|Nikos Pet|2/2     \r\n"
                + "Yogurt             1.0\r\n"
                + "       3.45|2/2     \r\n", printedText(print));

        // all lines on one page (1000): the header and the footer number it 1/1
        db.execSQL("UPDATE tblPrintouts SET PrintoutDetailLines = 1000");
        assertEquals("Kafe Ena    |    Kafe Ena|Nikos Pet|1/1     \r\n"
                + "Milk 1L            3.0\r\n"
                + "Yogurt             1.0\r\n"
                + "       3.45|1/1     \r\n", printedText(print(false)));

        // no count of lines a page: one page too; a lone '$' is text, not a token
        db.execSQL("UPDATE tblPrintouts SET PrintoutDetailLines = 0, PrintoutFooter = PrintoutFooter || 'in $' || char(13, 10)");
        assertEquals("Kafe Ena    |    Kafe Ena|Nikos Pet|1/1     \r\n"
                + "Milk 1L            3.0\r\n"
                + "Yogurt             1.0\r\n"
                + "       3.45|1/1     \r\n"
                + "in $\r\n", printedText(print(false)));
    }

    @Test
    public void massPrintingRendersEachDocumentWithItsOwnLayout() {
        // Moves document 100002 to sdt 102, whose printout 2 is a copy of layout 1 with only its
        // header changed to "RETURNS".
        lay("UPDATE SDT SET printoutid = 2 WHERE sdtid = 102",
                "UPDATE tblInvMaster SET sdtid = 102 WHERE invmasterid = 100002",
                "INSERT INTO tblPrintouts SELECT 2, PrintoutDescr, 'RETURNS' || char(13, 10), PrintoutDetail, PrintoutFooter, "
                + "PrintoutDetailLines, PrintoutHeaderSQL, PrintoutDetailSQL, 0, 0 FROM tblPrintouts");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XVanPrint.class);
        intent.putExtra("isMassPrinting", true);
        intent.putIntegerArrayListExtra("invmasterIdsForMassPrinting", new ArrayList<>(Arrays.asList(100001, 100002)));
        Intent handOff = XVanInvoiceViewMenuActionFragmentTest.handedOff(
                Robolectric.buildActivity(XVanPrint.class, intent).setup().get());

        // Texts come back one per document in the order of the given ids, and the same ids are
        // passed back alongside them.
        ArrayList<String> texts = handOff.getStringArrayListExtra("massPrintingValues");
        assertTrue(texts.get(0).startsWith("INVOICE - DELIVERY NOTE"));
        assertTrue(texts.get(1).startsWith("RETURNS\r\n"));
        assertEquals(Arrays.asList(100001, 100002), handOff.getIntegerArrayListExtra("invmasterIdsForIntent"));
    }
}
