/*
 * Parses the sales catalogue's default XML layout and checks what the parser gives. It checks the
 * column order and flags, the alignments, the SQL with its search tokens, the search attributes
 * per column and the fast-entry rows. Any parse error fails at once, with the parser's message.
 */
package gr.mivilin.xvan.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridSearchAttributes;
import gr.mivilin.xvan.application.ConfigObjectXvan;

/** The sales catalogue's default layout (ConfigObjectXvan's EXvanSalesXML) as the catalogue reads it. */
@RunWith(RobolectricTestRunner.class)
public class XVanGridXMLParsingTest {

    @Test
    public void salesCatalogueLayoutGivesVisibleColumnsInPositionOrderThenHiddenOnes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        XVanGridXMLParsing grid = new XVanGridXMLParsing();
        grid.parseXml(activity, new ConfigObjectXvan().getEXvanSalesXML());
        // The parser's own message is the failure text, so a broken layout shows why.
        assertFalse(grid.getErrorMessage(), grid.hasErrorOccured());

        // qtyB (position 5) comes after the hidden columns in the XML
        List<String> columns = new ArrayList<>();
        // Each column becomes name, then ":position" if visible, then "*" if editable; hidden
        // columns carry neither position nor mark.
        for (GridColumnAttributes column : grid.getColumnAttributes()) {
            columns.add(column.getDataMember() + (column.isVisible() ? ":" + column.getPosition() : "")
                    + (column.isEditable() ? "*" : ""));
        }
        assertEquals("[stiname:1, codcode:2, qtyA:3*, stpgrossprice:4, qtyB:5*, AvailableStock:6, "
                + "stiid, stiratiofrom, stiratioto]", columns.toString());
        // Six alignments, as many as the visible columns.
        assertArrayEquals(new int[]{1, 2, 1, 1, 1, 1}, grid.getAlignments());
        // The offline SQL keeps its search tokens in place for the search to fill in.
        assertTrue(grid.getOfflineSql().contains("WHERE $STINAME$ AND $CODCODE$"));

        GridSearchAttributes name = grid.getColumnAttributes().get(0).getSearchAttrs();
        // The first column's search attributes, joined with "|": order 1, token $STINAME$, field
        // STI.stiname, type 1 and alphabet replacement 1.
        assertEquals("1|$STINAME$|STI.stiname|1|1", name.getSearchOrder() + "|" + name.getToken() + "|"
                + name.getFieldName() + "|" + name.getFieldType() + "|" + name.getAlphabetreplace());
        assertEquals("$CODCODE$", grid.getColumnAttributes().get(1).getSearchAttrs().getToken());
        // qtyA, the third column, has no search attributes.
        assertNull(grid.getColumnAttributes().get(2).getSearchAttrs());

        List<String> entry = new ArrayList<>();
        for (String[] row : grid.getFastEntry().getEntryRows()) {
            // Element 1 of each fast-entry row is the field it fills.
            entry.add(row[1]);
        }
        assertEquals("[searchby, qtyA, qtyB]", entry.toString());
        assertTrue(grid.getFastEntry().getOfflineSql().contains("codcode == '$CODCODE$'"));
    }
}
