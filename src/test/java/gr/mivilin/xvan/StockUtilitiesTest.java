/*
 * Checks how the inventory reads the van's stock and how counted quantities split into surplus and
 * deficit documents. Each test lays the stock of layStockInTheVan, adjusts it by SQL and closes
 * the file, then launches the menu through the local menu() helper. That helper waits until the
 * app has loaded its document types, and only then are the inventory classes called, which read
 * from the app and the database.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.inventory.InventoryXDT;
import gr.mivilin.xvan.inventory.InventoryXDTHandler;
import gr.mivilin.xvan.inventory.ProductToInventory;
import gr.mivilin.xvan.inventory.ProductToInventoryHandler;
import gr.mivilin.xvan.inventory.StockUtilities;
import gr.mivilin.xvan.inventory.TblVehicleStockRecordsHandler;

/** Job 18's rules: the van's stock as the inventory reads it, and the surplus/deficit split. */
@RunWith(RobolectricTestRunner.class)
public class StockUtilitiesTest {

    @Test
    public void stockOfTheVanIsItsOpenRowsOnly() throws Exception {
        SQLiteDatabase db = Start.lay();
        XVanBalanceFragmentTest.layStockInTheVan(db);
        // 2 expired milk; an unloaded juice row of an earlier day
        db.execSQL("UPDATE tblVehicleStock SET ExpiredQty = 2 WHERE stiid = 1001");
        // This juice row has IsUnloaded 1, so it belongs to a closed loading;
        // GetRecordsVehicleStock must skip it, which is why 1003 is absent below and only 2 rows
        // are counted.
        db.execSQL("INSERT INTO tblVehicleStock (VehicleStockID, LineNumber, stiid, wrhid, slmid, LoadQty, SalesQty, "
                + "ReturnQty, FreshQty, ReservedQty, ExpiredQty, IsUnloaded, IsDeleted, LoadCode, uniid) VALUES "
                + "('3d0c9a61-7e2b-4f55-8c1a-2b6d9e0f1a09', 1, 1003, 2, 7, 12, 2, 0, 0, 0, 0, 1, 0, 'LD-0000', -1)");
        db.close();
        menu();

        TblVehicleStockRecordsHandler records = StockUtilities.GetRecordsVehicleStock("7", 2);
        assertEquals(2, records.countRows());
        assertEquals(5f, records.getRecord("1001").getSalesQty(), 0f);
        assertEquals(2f, records.getRecord("1001").getExpiredQty(), 0f);
        assertNull(records.getRecord("1003"));

        // fresh = loaded - sold + fresh returns: (24 - 5) + (16 - 4)
        JSONObject sums = StockUtilities.getSumQuantities("7", 2);
        assertEquals(31, sums.getDouble(StockUtilities.SUM_FRESH_QUANTITY), 0);
        // The fresh sum of 31 also leaves out the unloaded juice row, which would otherwise add 12
        // - 2 = 10.
        assertEquals(2, sums.getDouble(StockUtilities.SUM_EXPIRED_QUANTITY), 0);
    }

    @Test
    public void countedDifferencesSplitIntoSurplusAndDeficitDocumentsPerWarehouse() throws Exception {
        SQLiteDatabase db = Start.lay();
        XVanBalanceFragmentTest.layStockInTheVan(db);
        db.execSQL("UPDATE tblVehicleStock SET ExpiredQty = 2 WHERE stiid = 1001");
        // the expired surplus/deficit types too: 17 expired warehouse -> van, 18 van -> expired warehouse
        db.execSQL("INSERT INTO XDT (xdtid, xdtcode, xdtdescription, wrhidfrom, wrhidto, xdtupdqty, allowprint, "
                + "mobilestock, printoutid) VALUES (17, 'PLX', 'Inventory expired surplus', 3, 2, 1, 1, 1, 1), "
                + "(18, 'ELX', 'Inventory expired deficit', 2, 3, -1, 1, 1, 1)");
        db.execSQL("INSERT INTO DOS (dosid, doscode) VALUES (37, 'PLX-A'), (38, 'ELX-A')");
        db.execSQL("INSERT INTO XTS (xdtid, dosid, vehicleid) VALUES (17, 37, 3), (18, 38, 3)");
        db.execSQL("INSERT INTO tblConfiguration (configcode, configvalue) VALUES ('SURPLUSEXPIREDXDT', '17'), "
                + "('DEFICITEXPIREDXDT', '18')");
        db.close();
        XVanApp app = menu();
        // The expired document types come from the configuration rows just inserted; waiting for
        // getDeficitExpiredXDT ensures the app has read them before the split is made.
        Start.waitFor(() -> app.getDeficitExpiredXDT() != null);

        ProductToInventoryHandler products = new ProductToInventoryHandler(
                DatabaseFunctions.getProductsFromSTI(app, "1001,1002,1003").getJSONObject(0).getJSONArray("data"));
        // milk: fresh as in stock (19), expired 1 of 2; yogurt: fresh 14 of 12, expired 1 of 0; juice untouched
        count(products, "1001", 19, 1);
        count(products, "1002", 14, 1);
        // categorizeProducts compares each count with the stock: yogurt's 14 against 12 fresh and
        // its 1 against 0 expired are surpluses, milk's 1 against 2 expired is a deficit, and
        // milk's 19 fresh matches, so milk appears in no fresh list.
        products.categorizeProducts();

        assertEquals("[1002]", stiids(products.getSurplusFreshProducts()));
        assertEquals("[]", stiids(products.getDeficitFreshProducts()));
        assertEquals("[1002]", stiids(products.getSurplusExpiredProducts()));
        assertEquals("[1001]", stiids(products.getDeficitExpiredProducts()));
        // Each product with any difference is listed once, and the uncounted juice is left out.
        assertEquals("[1001, 1002]", stiids(products.getProductsWithModifiedQuantity()));

        InventoryXDTHandler documents = new InventoryXDTHandler(app, products.getSurplusFreshProducts(),
                products.getDeficitFreshProducts(), products.getSurplusExpiredProducts(),
                products.getDeficitExpiredProducts());
        // central warehouse 1, van 2; expired goods in warehouse 3 (EXPIREDWRH)
        documents.addWrhids(1, 2);
        List<String> shown = new ArrayList<>();
        for (InventoryXDT document : documents.getInventoryXDTs()) {
            shown.add(document.getXdtid() + ":" + document.getWrhIDFrom() + "->" + document.getWrhIDTo()
                    + " " + stiids(document.getProducts()));
        }
        // A document type is listed even when it has no products, as type 15 is here with an empty
        // list; each direction follows the type's wrhidfrom and wrhidto.
        assertEquals("[14:1->2 [1002], 15:2->1 [], 17:3->2 [1002], 18:2->3 [1001]]", shown.toString());
    }

    /**
     * Waits both for the menu list and for getDeficitFreshXDT, so the app's document types are
     * loaded before the test uses them.
     */
    private static XVanApp menu() {
        XVanMenuActivity menu = Start.launch();
        XVanApp app = (XVanApp) menu.getApplication();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null
                && app.getDeficitFreshXDT() != null);
        return app;
    }

    /**
     * The setters take a position in the handler's list rather than an id, so the index of each
     * product with this stiid is found first.
     */
    private static void count(ProductToInventoryHandler products, String stiid, float fresh, float expired) {
        List<ProductToInventory> list = products.getProductsToInventory();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getStiid().equals(stiid)) {
                products.setInventoriedQuantity(i, fresh);
                products.setInventoriedExpiredQuantity(i, expired);
            }
        }
    }

    /**
     * Returns the stiids in list order, formatted by List.toString, so an assertion compares a
     * whole list at once.
     */
    private static String stiids(List<ProductToInventory> products) {
        List<String> ids = new ArrayList<>();
        for (ProductToInventory product : products) {
            ids.add(product.getStiid());
        }
        return ids.toString();
    }
}
