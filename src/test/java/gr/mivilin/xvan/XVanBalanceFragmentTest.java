/*
 * Opens the balance screen from the menu and checks the grid it builds from the van's stock rows.
 * Each test lays an open loading of two products through layStockInTheVan and launches the menu.
 * It then taps the entry with menu action 4, starts the activity from the intent that entry
 * produced, and polls until the grid holds the header and both product rows. layStockInTheVan and
 * clickMenuAction are also called from other test classes.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.xvan.grid.FixedHeadersGridTableLayout;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

/** Job 6: the stock balance of the van, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class XVanBalanceFragmentTest {

    @Test
    public void balanceShowsTheVansStock() {
        SQLiteDatabase db = Start.lay();
        layStockInTheVan(db);
        db.close();
        XVanMenuActivity menu = Start.launch();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);

        Intent intent = clickMenuAction(menu, 4);
        XVanMenuActionActivity balance = Robolectric.buildActivity(XVanMenuActionActivity.class, intent).setup().get();
        // More than two rows means the header and both products are present; until then the grid
        // or its rows may still be null.
        Start.waitFor(() -> grid(balance) != null && grid(balance).getRows() != null
                && grid(balance).getRows().size() > 2);

        List<String> shown = new ArrayList<>();
        for (GridRow row : grid(balance).getRows()) {
            shown.add(String.join("|", row.getText()));
        }
        // header + the two products of the van, with the quantities of tblVehicleStock
        assertEquals(3, shown.size());
        assertEquals("Product Name|Code|LoadQuantity A|LoadQuantity B|Sales Quantity|Sales Quantity B|"
                + "Fresh Quantity|Expired Quantity|Fresh Quantity B|Expired Quantity B|Return Quantity|"
                + "Return Quantity B|Remainder", shown.get(0));
        // Each B column is its A quantity divided by one factor per product: for milk 24 gives 2.0
        // and 5 gives 0.41666..., both a factor of 12, and for yogurt 16 gives 2.0 and 4 gives
        // 0.5, a factor of 8.
        assertEquals("Milk 1L|P1001|24.0|2.0|5.0|0.4166666666666667|0.0|0.0|0.0|0.0|0.0|0.0|0", shown.get(1));
        assertEquals("Yogurt|P1002|16.0|2.0|4.0|0.5|0.0|0.0|0.0|0.0|0.0|0.0|0", shown.get(2));
    }

    @Test
    public void productStoredWithoutARatioOrCodeShowsItsSecondUnitAndABlankCode() {
        SQLiteDatabase db = Start.lay();
        layStockInTheVan(db);
        // A zero ratio and a NULL code are the edge cases: the grid must not divide by 0, and the
        // code cell must not show the HTML entity text.
        db.execSQL("UPDATE STI SET stiratiofrom = 0, codcode = NULL WHERE stiid = 1002");
        db.close();
        XVanMenuActivity menu = Start.launch();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);
        XVanMenuActionActivity balance = Robolectric.buildActivity(XVanMenuActionActivity.class,
                clickMenuAction(menu, 4)).setup().get();
        Start.waitFor(() -> grid(balance) != null && grid(balance).getRows() != null
                && grid(balance).getRows().size() > 2);

        // 16 loaded and 4 sold of a ratio 0 (read as 1) to 1
        assertEquals("16.0", grid(balance).getRows().get(2).getSingleText(3));
        assertEquals("4.0", grid(balance).getRows().get(2).getSingleText(5));
        List<String> shown = new ArrayList<>();
        for (TextView cell : grid(balance).getTextViews()) {
            shown.add(cell.getText().toString());
        }
        // The blank code cell must hold a real non-breaking space character, not the literal
        // &nbsp; entity.
        assertTrue(shown.toString(), shown.contains("Yogurt") && shown.contains("\u00a0") && !shown.contains("&nbsp;"));
    }

    /**
     * The van after job 2 and a few sales: loading LD-0001 is open (LoadType 1, no UnloadDate) and
     * products 1001 (24 loaded, 5 sold) and 1002 (16 loaded, 4 sold) are in warehouse 2 of salesman 7.
     */
    static void layStockInTheVan(SQLiteDatabase db) {
        // Marks LD-0001 as imported and records it in tblExvanLoaded with LoadType 1, today's date
        // and no UnloadDate or xidid, so it is the open loading of salesman 7 in warehouse 2.
        db.execSQL("UPDATE tblLoading SET LoadImported = 1 WHERE LoadCode = 'LD-0001'");
        db.execSQL("INSERT INTO tblExvanLoaded (ExvanLoadID, LoadCode, LoadDate, slmid, wrhid, TotalQtya, "
                + "NoOfLines, LoadType, xidid, UnloadDate, REPLID) VALUES ('0b6e7f3c-52a1-4d8e-b1f0-7a9c3d2e4f01', "
                + "'LD-0001', strftime('%Y-%m-%d 00:00:00', 'now', 'localtime'), 7, 2, 40, 2, 1, NULL, NULL, NULL)");
        // Both rows belong to LD-0001 and are neither unloaded nor deleted; the TotalQtya of 40
        // and NoOfLines of 2 above are these two lines' 24 + 16.
        db.execSQL("INSERT INTO tblVehicleStock (VehicleStockID, LineNumber, stiid, wrhid, slmid, LoadQty, SalesQty, "
                + "ReturnQty, FreshQty, ReservedQty, ExpiredQty, IsUnloaded, IsDeleted, LastUpdatedOn, LoadCode, uniid, "
                + "measure, measureExpired, REPLID) VALUES "
                + "('3d0c9a61-7e2b-4f55-8c1a-2b6d9e0f1a01', 1, 1001, 2, 7, 24, 5, 0, 0, 0, 0, 0, 0, "
                + "strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'), 'LD-0001', -1, NULL, NULL, NULL), "
                + "('3d0c9a61-7e2b-4f55-8c1a-2b6d9e0f1a02', 2, 1002, 2, 7, 16, 4, 0, 0, 0, 0, 0, 0, "
                + "strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'), 'LD-0001', -1, NULL, NULL, NULL)");
    }

    /** Taps the first menu item with this action and returns the intent it started. */
    static Intent clickMenuAction(XVanMenuActivity menu, int action) {
        ListView list = Start.menuList(menu);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            XVanMenuListItem item = (XVanMenuListItem) adapter.getItem(i);
            // Protected items are passed over, so the first unprotected item with this action is
            // the one tapped.
            if (item.getMenuAction() == action && !item.isProtected()) {
                // The list's item-click listener is called without a view; the empty waitFor then
                // idles the main looper once so the click's work has run before the started intent
                // is read.
                list.performItemClick(null, i, i);
                Start.waitFor(() -> true);
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        // Fails the test instead of returning null when no unprotected item has the action.
        throw new AssertionError("no menu item with action " + action);
    }

    private static FixedHeadersGridTableLayout grid(XVanMenuActionActivity activity) {
        // Null until the balance layout is inflated, which is why the waitFor conditions above
        // check for it.
        return activity.findViewById(R.id.BalanceFragmentGrid);
    }
}
