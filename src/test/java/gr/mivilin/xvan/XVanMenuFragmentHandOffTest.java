/*
 * Checks the two menu actions that hand off to other apps: action 14 opens the start-day screen of
 * the merchandize app, and action 15 opens the collection deposit of the sales app.
 * menuWithStockInTheVan lays the database with van stock and launches the menu, waiting for its
 * adapter. XVanBalanceFragmentTest.clickMenuAction then taps the row with the action and returns
 * the started intent. When checkActivities is on, the external activities cannot be resolved, so
 * the failure path with its toast runs.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.fragments.XVanMenuFragment;

/** Jobs 19 and 20: the menu hands off to the merchandize and sales apps. */
@RunWith(RobolectricTestRunner.class)
public class XVanMenuFragmentHandOffTest {

    @Test
    public void kilometresOpenTheMerchandizeStartDayAndCloseTheSession() {
        XVanMenuActivity menu = menuWithStockInTheVan();

        Intent intent = XVanBalanceFragmentTest.clickMenuAction(menu, 14);

        assertEquals("gr.mivilin.merchandize", intent.getComponent().getPackageName());
        assertEquals("gr.mivilin.merchandize.StartDayActivity", intent.getComponent().getClassName());
        // launched with startDay 0: the start-day screen is asked for
        assertEquals(XVanMenuFragment.START_DAY_CODE, intent.getIntExtra(XVanMenuFragment.START_DAY_OR_END_DAY, -1));
        assertEquals(0, intent.getIntExtra("theme", -1));
        assertTrue(intent.getBooleanExtra("startFromXvan", false));
        // A successful hand-off clears the application's salesman id and finishes the menu, so the
        // session ends with it.
        assertNull(((XVanApp) menu.getApplication()).getSlmid());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void kilometresWithoutTheMerchandizeAppShowTheToastAndKeepTheSession() {
        XVanMenuActivity menu = menuWithStockInTheVan();
        // With activity checking on, starting the unregistered merchandize activity throws; the
        // toast is shown and both the salesman id and the menu stay as they were.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        XVanBalanceFragmentTest.clickMenuAction(menu, 14);

        assertEquals("Merchandize app not found", ShadowToast.getTextOfLatestToast());
        assertEquals("7", ((XVanApp) menu.getApplication()).getSlmid());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void collectionDepositOpensTheSalesAppForTheSalesman() {
        XVanMenuActivity menu = menuWithStockInTheVan();

        Intent intent = XVanBalanceFragmentTest.clickMenuAction(menu, 15);

        assertEquals("gr.mivilin.pocketbiz.sales", intent.getComponent().getPackageName());
        assertEquals("gr.mivilin.salesorder.collectionDeposit.CollectionDepositActivity",
                intent.getComponent().getClassName());
        // The salesman id is passed as the string "7", not as an int.
        assertEquals("7", intent.getStringExtra("slmid"));
    }

    @Test
    public void collectionDepositWithoutTheSalesAppShowsTheToast() {
        XVanMenuActivity menu = menuWithStockInTheVan();
        // no activity of the sales app resolves: startActivity throws ActivityNotFoundException
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        XVanBalanceFragmentTest.clickMenuAction(menu, 15);

        // The sales app's failure uses its own toast text, and the menu is not finished.
        assertEquals("Xvan version 7 not found", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
    }

    /**
     * Lays the database and the van stock before launch so the menu reads them on its first load;
     * it returns only once the list has an adapter.
     */
    private static XVanMenuActivity menuWithStockInTheVan() {
        SQLiteDatabase db = Start.lay();
        XVanBalanceFragmentTest.layStockInTheVan(db);
        db.close();
        XVanMenuActivity menu = Start.launch();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);
        return menu;
    }
}
