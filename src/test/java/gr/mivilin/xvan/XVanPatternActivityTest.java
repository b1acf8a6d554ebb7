/*
 * Tests the loading pattern screen reached by menu action 11. In SUP mode the pattern is read from
 * a content provider and saved back to it; in local mode no pattern is found. supMenu prepares the
 * sync database, sets the SUP connection type and registers the provider under its authority
 * before launching the menu, so both screens see them from their first query. openPattern taps the
 * action 11 row, checks that the started intent targets XVanPatternActivity, builds that activity
 * and waits for its list. latestMessage reads the latest alert, which is how saves and empty loads
 * report back.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.pocketbizorderclasses.managers.SharedPreferencesManager;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.provider.MBOContentProviderStandIn;
import gr.mivilin.sync.SyncStandIn;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

/** Job 16: the loading pattern, read from and saved to the MBO content provider (SUP). */
@RunWith(RobolectricTestRunner.class)
public class XVanPatternActivityTest {

    @Test
    public void supPatternIsListedSavedAndReadBackOnReopening() {
        XVanMenuActivity menu = supMenu();
        // In SUP mode the menu shows 6 rows.
        assertEquals(6, Start.menuList(menu).getAdapter().getCount());

        XVanPatternActivity pattern = openPattern(menu);
        ListView list = Start.menuList(pattern);
        assertEquals(3, list.getAdapter().getCount());
        // The summary adds up the quantities of the three rows: 52.0 PC, of which Yogurt is 16.
        assertEquals("Σύνολο: 52.0 PC", summary(pattern));

        // Yogurt (16 PC) -> 18 with the popup's arrow, then save from the options menu.
        list.performItemClick(list.getChildAt(1), 1, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.increasePatternQuantityFirstRow).performClick();
        popup.getContentView().findViewById(R.id.increasePatternQuantityFirstRow).performClick();
        // The popup is dismissed before the save is chosen from the options menu.
        popup.dismiss();
        shadowOf(pattern).clickMenuItem(R.id.btnSavePattern);
        Start.waitFor(() -> "The changes were saved succesfully".equals(latestMessage()));

        // The reopened screen reads the saved pattern back: the original quantity stays 16, the
        // updated quantity is 18, and the summary counts the updated one, giving 54.0.
        XVanPatternActivity reopened = openPattern(menu);
        XVanProductItem yogurt = (XVanProductItem) Start.menuList(reopened).getAdapter().getItem(1);
        assertEquals("Yogurt", yogurt.getProductName());
        assertEquals(16f, yogurt.getQuantity(), 0f);
        assertEquals(18f, yogurt.getUpdatedQuantity(), 0f);
        assertEquals("Σύνολο: 54.0 PC", summary(reopened));
    }

    @Test
    public void supSaveWithoutChangesIsRefused() {
        XVanPatternActivity pattern = openPattern(supMenu());
        // A save with no edited row is refused at once, so the message is read without waiting.
        shadowOf(pattern).clickMenuItem(R.id.btnSavePattern);
        assertEquals("No changes were made", latestMessage());
    }

    @Test
    public void localModeGivesNoResults() {
        // Without supMenu the SUP preference and the provider are not set up, and the pattern
        // screen reports "No results".
        XVanMenuActivity menu = Start.menu();
        clickMenuAction(menu, 11);
        Robolectric.buildActivity(XVanPatternActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        Start.waitFor(() -> "No results".equals(latestMessage()));
    }

    @Test
    public void localSaveAfterNoResultsIsRefused() {
        XVanMenuActivity menu = Start.menu();
        clickMenuAction(menu, 11);
        XVanPatternActivity pattern = Robolectric.buildActivity(XVanPatternActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Start.waitFor(() -> "No results".equals(latestMessage()));

        // After an empty load there is nothing to save, so the same refusal as in SUP mode
        // appears.
        shadowOf(pattern).clickMenuItem(R.id.btnSavePattern);
        assertEquals("No changes were made", latestMessage());
    }

    /** The start with SUP chosen: the sync's database, the connection type, the provider, then the menu. */
    private static XVanMenuActivity supMenu() {
        Context app = RuntimeEnvironment.getApplication();
        // Order matters here: the sync database and the connection type must exist before the menu
        // starts reading them.
        SyncStandIn.lay(app);
        new XVanDatabaseProperties(app).getPreferencesManager().getSharedPrefsEditor()
                .putInt(SharedPreferencesManager.PREFERENCE_CONNECTION_TYPE, ConnectionTypes.CONNECTION_TYPE_SUP).commit();
        // Registers the provider under its authority so that queries from the pattern screen reach
        // it.
        Robolectric.buildContentProvider(MBOContentProviderStandIn.class).create(MBOContentProviderStandIn.AUTHORITY);
        XVanMenuActivity menu = Start.launch();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);
        return menu;
    }

    /** Clicks the menu row with the action and opens the started screen; waits for its list. */
    private static XVanPatternActivity openPattern(XVanMenuActivity menu) {
        clickMenuAction(menu, 11);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(XVanPatternActivity.class.getName(), intent.getComponent().getClassName());
        XVanPatternActivity pattern = Robolectric.buildActivity(XVanPatternActivity.class, intent).setup().visible().get();
        Start.waitFor(() -> Start.menuList(pattern) != null && Start.menuList(pattern).getAdapter() != null);
        return pattern;
    }

    /** Clicks the row of the menu list whose item has the action. */
    private static void clickMenuAction(XVanMenuActivity menu, int action) {
        ListView list = Start.menuList(menu);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((XVanMenuListItem) adapter.getItem(i)).getMenuAction() == action) {
                // Passes the view that the adapter binds for the row and an id of 0; only the
                // first row with the action is clicked.
                list.performItemClick(adapter.getView(i, null, list), i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item with action " + action);
    }

    private static String summary(XVanPatternActivity pattern) {
        return ((TextView) pattern.findViewById(R.id.XVanGeneralSummary)).getText().toString();
    }

    /** The message of the latest alert dialog, or null. */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown; once one has, it must carry a standard
        // message view.
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }
}
