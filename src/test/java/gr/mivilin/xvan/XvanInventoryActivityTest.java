package gr.mivilin.xvan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.fragments.XVanCatalogueFragment;
import gr.mivilin.xvan.inventory.ProductToInventory;
import gr.mivilin.xvan.inventory.XvanInventoryActivity;
import gr.mivilin.xvan.inventory.XvanInventoryFragment;

/** Job 18: the vehicle inventory count, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class XvanInventoryActivityTest {

    /** Caption of the catalogue's fresh quantity column ("Φρέσκας"). */
    private static final String FRESH = "\u03a6\u03c1\u03ad\u03c3\u03ba\u03b1\u03c2";

    private ActivityController<XvanInventoryActivity> controller;

    /**
     * A fresh process starts with a fresh EventBus; screens that earlier tests left subscribed
     * would otherwise take the catalogue's result first.
     */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The inventory stays subscribed to the process-wide EventBus until it is destroyed. */
    @After
    public void closeInventory() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void countedQuantitiesGiveSurplusAndDeficitDocumentsAndStockCorrections() {
        String path = layStockInTheVan();
        XvanInventoryActivity inventory = openInventory();
        // counted: milk 20 of 19 in stock, yogurt 10 of 12, juice 3 not in the van's stock
        ListView list = addFromCatalogue(inventory, "Milk 1L", "20", "Yogurt", "10", "Juice 1L", "3");
        // milk counted again: 21
        count(list, "1001", "21");

        AlertDialog printDialog = save(inventory);
        assertEquals(inventory.getString(R.string.XVanInvoicesPrintingDialogMessage),
                shadowOf(printDialog).getMessage().toString());
        printDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> true);

        // the print hand-off of both documents
        Intent print = shadowOf(inventory).getNextStartedActivity();
        assertEquals("gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity",
                print.getComponent().getClassName());
        assertEquals("WrhInvoice", print.getStringExtra("PrintingType"));
        assertArrayEquals(new String[]{"500001", "500002"}, print.getStringArrayExtra("documentIDs"));
        assertArrayEquals(new String[]{"1", "1"}, print.getStringArrayExtra("printoutIDs"));
        assertArrayEquals(new int[]{1, 1}, print.getIntArrayExtra("Copies"));
        assertTrue(inventory.isFinishing());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // surplus XDT 14 central -> van, deficit XDT 15 van -> central, with their series
        assertEquals("500001|14|1|2|34|24\n500002|15|2|1|35|10\n",
                rows(db, "SELECT xidid, xdtid, wrhidfrom, wrhidto, dosid, xidtotalqtya FROM tblWrhMaster ORDER BY xidid"));
        assertEquals("500001|1001|21|2\n500001|1003|3|3\n500002|1002|10|-2\n",
                rows(db, "SELECT xidid, stiid, stdqtya, difference FROM tblWRHDetail ORDER BY xidid, stiid"));
        // milk: 2 more left in the van (fresh and return); yogurt: 2 missing counted as sold; juice: a new row
        assertEquals("1001|24|5|2|2|21|LD-0001\n1002|16|6|0|0|10|LD-0001\n1003|0|0|3|3|3|ΑΠΟΓΡΑΦΗ\n",
                rows(db, "SELECT stiid, LoadQty, SalesQty, FreshQty, ReturnQty, measure, LoadCode FROM tblVehicleStock "
                        + "WHERE slmid = 7 AND wrhid = 2 AND IsUnloaded = 0 ORDER BY stiid"));
        db.close();
    }

    @Test
    public void saveRefusesWithoutChangesOrWithoutInventoryDocumentTypes() {
        String path = layStockInTheVan("DELETE FROM tblConfiguration WHERE configcode IN ('SURPLUSXDT', 'DEFICITXDT')");
        XvanInventoryActivity inventory = openInventory();
        // counted as the stock holds
        ListView list = addFromCatalogue(inventory, "Milk 1L", "19", "Yogurt", "12");
        // more decimals than the quantities take: refused, the count stays 19
        count(list, "1001", "19.125");
        assertEquals("No products were inventoried", shadowOf(save(inventory)).getMessage().toString());

        count(list, "1001", "21");
        assertEquals("No document is defined", shadowOf(save(inventory)).getMessage().toString());
        assertFalse(inventory.isFinishing());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("0\n", rows(db, "SELECT COUNT(*) FROM tblWrhMaster"));
        assertEquals("1001|0|null\n1002|0|null\n", rows(db, "SELECT stiid, FreshQty, measure FROM tblVehicleStock ORDER BY stiid"));
        db.close();
    }

    /** The van after job 2 and a few sales, with the further statements; returns the database path. */
    private static String layStockInTheVan(String... statements) {
        SQLiteDatabase db = Start.lay();
        XVanBalanceFragmentTest.layStockInTheVan(db);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        String path = db.getPath();
        db.close();
        return path;
    }

    /** Starts the menu and opens the inventory through its menu item (action 13). */
    private XvanInventoryActivity openInventory() {
        XVanMenuActivity menu = Start.launch();
        XVanApp app = (XVanApp) menu.getApplication();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null
                && app.getWRHLoadingDocument() != null);
        Intent intent = XVanBalanceFragmentTest.clickMenuAction(menu, 13);
        assertEquals(XvanInventoryActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(XvanInventoryActivity.class, intent).setup();
        XvanInventoryActivity inventory = controller.get();
        Start.waitFor(() -> ((Spinner) inventory.findViewById(R.id.InventorySpinner)).getAdapter() != null);
        return inventory;
    }

    private static XvanInventoryFragment fragment(XvanInventoryActivity inventory) {
        return (XvanInventoryFragment) inventory.getSupportFragmentManager().findFragmentById(R.id.inventoryFragment);
    }

    /**
     * "Add": searches the whole catalogue, types the fresh counts of the products (name, count, ...)
     * into their cells on the grid keyboard and confirms; the products come back to the inventory
     * list.
     */
    private static ListView addFromCatalogue(XvanInventoryActivity inventory, String... namesAndCounts) {
        fragment(inventory).onOptionsItemSelected(new RoboMenuItem(R.id.add));
        XvanCatalogueActivity catalogue = Robolectric.buildActivity(XvanCatalogueActivity.class,
                shadowOf(inventory).getNextStartedActivity()).setup().get();
        catalogue.findViewById(R.id.XVanCatalogueSubmitCriteriaButton).performClick();
        XVanCatalogueFragment catalogueFragment = (XVanCatalogueFragment) catalogue.getSupportFragmentManager()
                .findFragmentByTag(XVanCatalogueFragment.TAG);
        Start.waitFor(() -> catalogueFragment.getCatalogueTableAdapter() != null);
        ViewGroup table = catalogue.findViewById(R.id.table);
        for (int i = 0; i < namesAndCounts.length; i += 2) {
            DocumentScreen.type(table, namesAndCounts[i], FRESH, namesAndCounts[i + 1]);
        }
        catalogue.findViewById(R.id.XVanCatalogueConfirmButton).performClick();
        ListView list = inventory.findViewById(android.R.id.list);
        Start.waitFor(() -> list.getAdapter().getCount() == namesAndCounts.length / 2);
        return list;
    }

    /** Presses save and returns the dialog that follows the progress dialog. */
    private static AlertDialog save(XvanInventoryActivity inventory) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        fragment(inventory).onOptionsItemSelected(new RoboMenuItem(R.id.btnSaveInventory));
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the product's row and sets the counted fresh quantity in the popup, then closes it. */
    private static void count(ListView list, String stiid, String quantity) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ProductToInventory) list.getAdapter().getItem(i)).getStiid().equals(stiid)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText fresh = popup.getContentView().findViewById(R.id.etInventoryFreshQuantity);
        fresh.requestFocus();
        fresh.setText(quantity);
        popup.dismiss();
    }

    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                List<String> cells = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    cells.add(c.getString(i));
                }
                out.append(String.join("|", cells)).append('\n');
            }
        }
        return out.toString();
    }
}
