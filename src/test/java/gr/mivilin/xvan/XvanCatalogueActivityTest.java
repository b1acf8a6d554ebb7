/*
 * Robolectric tests of the product catalogue opened from a document of type 101. They cover
 * products chosen over two searches, a type with its own layout in SDT.productsxml, a value kept
 * when another cell is tapped, and the refusal of a sale above van stock. Each test lays a loaded
 * van with DocumentScreen, opens the document and its catalogue, types into grid cells, and
 * confirms with the number of lines it expects back. lines() renders the handler's items as "stiid
 * quantity/quantityB" joined by spaces, so one string compares the whole result.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.xvan.model.XVanProductItem;

/** Job 21: the product catalogue hands the chosen products back to the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class XvanCatalogueActivityTest {

    @Test
    public void productsChosenOverTwoSearchesComeBackToTheDocument() {
        DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(101, -1);
        XvanCatalogueActivity catalogue = document.catalogue();
        // The first search shows only milk; 5 goes into its first-unit column.
        DocumentScreen.type(DocumentScreen.search(catalogue, "Milk"), "Milk 1L", "Quantity", "5");
        // Adding keeps the milk choice before the grid is replaced by the next search.
        catalogue.findViewById(R.id.XVanCatalogueAddCatalogueButton).performClick();
        // 2 boxes of 8 yogurts.
        DocumentScreen.type(DocumentScreen.search(catalogue, "Yog"), "Yogurt", "Quantity B", "2");
        // The 2 passed to confirm is the number of document lines the catalogue is expected to
        // return.
        document.confirm(catalogue, 2);

        assertTrue(catalogue.isFinishing());
        // Milk comes back as 5 with 0.42 in the second unit; 2 boxes of yogurt come back as 16
        // pieces with 2 boxes.
        assertEquals("1001 5.0/0.42 1002 16.0/2.0", lines(document));
    }

    @Test
    public void documentTypeWithItsOwnLayoutShowsItsColumnsAndClearsAPackagedQuantity() {
        // The qty columns start blank, AvailableStock is computed from vehicle stock as LoadQty
        // minus SalesQty, packagingqty is fixed at 4, and the search column's text replaces the
        // $STINAME$ token.
        String query = "SELECT STI.stiid, STI.stiname, ' ' as qtyA, ' ' as qtyB, STI.stiratiofrom, STI.stiratioto, (SELECT LoadQty - SalesQty"
                + " FROM tblVehicleStock WHERE tblVehicleStock.stiid = STI.stiid) as AvailableStock, 4 as packagingqty FROM STI WHERE $STINAME$";
        // The same query serves online and offline use, and the hidden columns carry the ids,
        // ratios, stock and packaging the catalogue needs.
        DocumentScreen.layLoadedVan().execSQL("UPDATE SDT SET productsxml = ? WHERE sdtid = 101", new Object[] {
                "<AndroidLayout><sql><online query=\"" + query + "\"/><offline query=\"" + query + "\"/></sql><columns>"
                + "<column position=\"1\" caption=\"Item\" datamember=\"stiname\" visible=\"1\" useinsearch=\"1\" searchorder=\"1\" "
                + "replacetoken=\"$STINAME$\" fieldname=\"STI.stiname\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\"/>"
                + "<column position=\"2\" caption=\"Pieces\" datamember=\"qtyA\" visible=\"1\" useinsearch=\"0\" editable=\"1\"/>"
                + "<column position=\"3\" caption=\"Boxes\" datamember=\"qtyB\" visible=\"1\" useinsearch=\"0\" editable=\"1\"/>"
                + "<column datamember=\"stiid\" visible=\"0\"/><column datamember=\"stiratiofrom\" visible=\"0\"/>"
                + "<column datamember=\"stiratioto\" visible=\"0\"/><column datamember=\"AvailableStock\" visible=\"0\"/>"
                + "<column datamember=\"packagingqty\" visible=\"0\"/>"
                + "</columns></AndroidLayout>"});
        DocumentScreen document = DocumentScreen.open(101, -1);
        XvanCatalogueActivity catalogue = document.catalogue();
        // 2 yogurts in packages of 4, then cleared
        ViewGroup grid = DocumentScreen.search(catalogue, "Yog");
        DocumentScreen.type(grid, "Yogurt", "Pieces", "2");
        // Typing C clears the yogurt's 2, so only milk should come back.
        DocumentScreen.type(grid, "Yogurt", "Pieces", "C");
        catalogue.findViewById(R.id.XVanCatalogueAddCatalogueButton).performClick();
        DocumentScreen.type(DocumentScreen.search(catalogue, "Milk"), "Milk 1L", "Pieces", "3");
        document.confirm(catalogue, 1);

        // One line: 3 milk with 0.25 in the second unit.
        assertEquals("1001 3.0/0.25", lines(document));
    }

    @Test
    public void valueTypedIsHandedOverWhenAnotherCellIsTapped() {
        DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(101, -1);
        XvanCatalogueActivity catalogue = document.catalogue();
        // An empty search lists every product, so both rows are on one grid.
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        // 5 milk typed, no OK: tapping the yogurt's cell keeps it
        DocumentScreen.key(DocumentScreen.tap(grid, "Milk 1L", "Quantity"), "5");
        DocumentScreen.type(grid, "Yogurt", "Quantity B", "2");
        document.confirm(catalogue, 2);

        assertEquals("1001 5.0/0.42 1002 16.0/2.0", lines(document));
    }

    @Test
    public void saleAboveTheVanStockIsRefused() {
        DocumentScreen.layLoadedVan();
        DocumentScreen document = DocumentScreen.open(101, -1);
        XvanCatalogueActivity catalogue = document.catalogue();
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        // 25 is one more than the 24 milk in the van.
        DocumentScreen.type(grid, "Milk 1L", "Quantity", "25");

        // The refusal message is formatted with the available 24.
        assertEquals(catalogue.getString(R.string.XVanDetailNoStockForAProduct, 24f),
                shadowOf(DocumentScreen.alert()).getMessage().toString());
        // Confirming expects no lines, so the refused quantity is not passed on.
        document.confirm(catalogue, 0);
        assertEquals("", lines(document));
    }

    private static String lines(DocumentScreen document) {
        StringBuilder lines = new StringBuilder();
        for (XVanProductItem line : document.activity.getHandler().getItems()) {
            // A space goes before every item but the first.
            lines.append(lines.length() == 0 ? "" : " ").append(line.getStiid()).append(' ')
                    .append(line.getQuantity()).append('/').append(line.getQuantityB());
        }
        return lines.toString();
    }
}
