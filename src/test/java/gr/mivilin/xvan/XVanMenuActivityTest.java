/*
 * Drives the menu screen under Robolectric and checks three things: what the menu list holds, what
 * tapping a row starts or shows, and what the app stores afterwards. Each test starts either from
 * Start.menu or from Start.lay, which lets it change the database before Start.launch. The helper
 * item finds a row by its description in the adapter of Start.menuList, and click taps that row
 * and returns the latest alert dialog. Dialogs, started intents and preferences are then read back
 * through the Robolectric shadows or from the app.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

/** Jobs 1, 15 and 27: the menu of tblPDAMenu, the plates of the day and the protected items. */
@RunWith(RobolectricTestRunner.class)
public class XVanMenuActivityTest {

    @Test
    public void startShowsTheMenuWithSubmenusNested() {
        XVanMenuActivity activity = Start.menu();
        ListView list = Start.menuList(activity);
        ListAdapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        // Builds a readable dump of the menu from each top row's bound view, with every
        // subcategory indented four spaces under its parent; the dump is only printed, and the
        // assertions below read the items themselves.
        for (int i = 0; i < adapter.getCount(); i++) {
            XVanMenuListItem item = (XVanMenuListItem) adapter.getItem(i);
            // the row as the screen shows it, from the row layout that the adapter binds
            View row = adapter.getView(i, null, list);
            shown.append(((TextView) row.findViewById(R.id.XvanMenuItemText)).getText()).append('\n');
            for (XVanMenuListItem sub : item.getMenuSubcategories()) {
                shown.append("    ").append(sub.getDescr()).append('\n');
            }
        }
        System.out.println(activity.getTitle() + "\n" + shown);
        // 16 rows, of which "13.1" is nested under the group "13"
        assertEquals(15, adapter.getCount());
        // This group row holds exactly one child, and the tapped action of that child is 10; the
        // salesman id "7" read from the application is the one the other menu tests also expect.
        XVanMenuListItem group = item(activity, "Warehouse documents");
        assertEquals(1, group.getMenuSubcategories().size());
        assertEquals("Print warehouse documents", group.getMenuSubcategories().get(0).getDescr());
        assertEquals(10, group.getMenuSubcategories().get(0).getMenuAction());
        assertEquals("7", ((gr.mivilin.xvan.application.XVanApp) activity.getApplication()).getSlm().getSlmid());
    }

    @Test
    public void restartPutsBackTheUnloadingDocumentOfTheDay() {
        XVanMenuActivity activity = Start.menu();
        XVanApp app = (XVanApp) activity.getApplication();
        // The unloading document must first be loaded so that clearing it is what the restore has
        // to undo; restoring from the preferences file must bring back the document with xdtid 12.
        Start.waitFor(() -> app.getWRHUnloadingDocument() != null);
        app.setWRHUnloadingDocument(null);

        AppHolderUtilities.restoreApplicationPreferencesFromFile(activity);
        assertEquals(12, app.getWRHUnloadingDocument().getXdtid());
    }

    @Test
    public void menuRowWithoutLevelIsFatal() {
        SQLiteDatabase db = Start.lay();
        // Clearing MenuLevel on the single row with id 3 must stop the whole menu load: the test
        // waits for an alert whose message names the column, and no adapter may be set on the
        // list.
        db.execSQL("UPDATE tblPDAMenu SET MenuLevel = NULL WHERE PDAMenuID = 3");
        db.close();
        XVanMenuActivity activity = Start.launch();
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("MenuLevel"));
        assertNull(Start.menuList(activity).getAdapter());
    }

    @Test
    public void changePlatesStoresTheTextAndResetEmptiesIt() {
        XVanMenuActivity activity = Start.menu();
        AlertDialog dialog = click(activity, "Change plates");
        // The dialog's view is the plates field, filled with the current plates "IKA-4521" on the
        // first open.
        EditText plates = (EditText) shadowOf(dialog).getView();
        assertEquals("IKA-4521", plates.getText().toString());
        plates.setText("XYZ-1000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> true);
        // The positive button stores the edited text under temporary_plates, and the next open
        // shows that stored text.
        assertEquals("XYZ-1000", preferences().getString("temporary_plates", null));

        dialog = click(activity, "Change plates");
        assertEquals("XYZ-1000", ((EditText) shadowOf(dialog).getView()).getText().toString());
        // The neutral button resets the plates by storing an empty string, so the read with a null
        // default returns "" and not null.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Start.waitFor(() -> true);
        assertEquals("", preferences().getString("temporary_plates", null));
    }

    @Test
    public void protectedItemDoesNotRunWithoutTheGuard() {
        XVanMenuActivity activity = Start.menu();
        // A plain tap on the "(PIN)" row must start no activity, while the unguarded row starts
        // XVanMenuActionActivity with menuaction 4.
        click(activity, "Stock balance (PIN)");
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, "Stock balance");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XVanMenuActionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("menuaction", 0));
    }

    /**
     * This is the private "PREFERENCES" file that the plates dialog writes to.
     */
    private static android.content.SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Linear search by description where the first match wins; if no row matches, it fails with
     * the missing description, so a renamed row is reported by name.
     */
    private static XVanMenuListItem item(XVanMenuActivity activity, String descr) {
        ListAdapter adapter = Start.menuList(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            XVanMenuListItem item = (XVanMenuListItem) adapter.getItem(i);
            if (item.getDescr().equals(descr)) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + descr);
    }

    /** Taps the menu item with this text and returns the latest dialog shown. */
    private static AlertDialog click(XVanMenuActivity activity, String descr) {
        ListView list = Start.menuList(activity);
        XVanMenuListItem item = item(activity, descr);
        // The row is located by identity with the item found above; a null view is passed, and the
        // position doubles as the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                list.performItemClick(null, i, i);
            }
        }
        Start.waitFor(() -> true);
        // Returns the latest alert dialog even if an earlier tap showed it, so callers that expect
        // no new dialog check started activities instead.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
