/*
 * Checks the error path of a configured screen: a balance layout that has an sql element but no
 * columns element is stored in tblConfiguration, the menu is launched, and its action 4 opens
 * XVanMenuActionActivity. The screen shows a fatal "Wrong columns tag." dialog and keeps running
 * until its neutral button is pressed, after which the dialog is gone and the screen is finishing.
 * clickMenuAction finds the row by action and returns the intent the tap started.
 */
package gr.mivilin.pocketbizorderclasses.superclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.XVanMenuActivity;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

/** The fatal message of a screen built on CustomFragmentActivity: OK closes the screen (job 6's error path). */
@RunWith(RobolectricTestRunner.class)
public class CustomFragmentActivityTest {

    @Test
    public void balanceWithAConfiguredLayoutWithoutColumnsIsClosedByTheFatalMessage() {
        SQLiteDatabase db = Start.lay();
        db.execSQL("INSERT INTO tblConfiguration (configcode, configvalue) VALUES ('EXVanBalanceXML', "
                + "'<AndroidLayout><sql><online query=\"select 1\"/><offline query=\"select 1\"/></sql></AndroidLayout>')");
        // Closed before launching, so the app reads the new configuration row through its own
        // connection.
        db.close();
        XVanMenuActivity menu = Start.launch();
        // The menu list is filled later, so the tap waits until it has an adapter.
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);

        // The intent the tap started is built into the activity and run through its lifecycle to
        // resumed.
        XVanMenuActionActivity balance = Robolectric.buildActivity(XVanMenuActionActivity.class,
                clickMenuAction(menu, 4)).setup().get();
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong columns tag.", shadowOf(fatal).getMessage().toString());
        // Showing the message alone does not close the screen; only the button press does.
        assertFalse(balance.isFinishing());

        fatal.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Start.waitFor(() -> true);
        assertFalse(fatal.isShowing());
        assertTrue(balance.isFinishing());
    }

    /** Taps the menu row with the action and returns the intent it started. */
    private static Intent clickMenuAction(XVanMenuActivity menu, int action) {
        ListView list = Start.menuList(menu);
        ListAdapter adapter = list.getAdapter();
        // Only the first row with the action that is not protected is tapped; if none matches,
        // nothing is tapped and getNextStartedActivity returns null.
        for (int i = 0; i < adapter.getCount(); i++) {
            XVanMenuListItem item = (XVanMenuListItem) adapter.getItem(i);
            if (item.getMenuAction() == action && !item.isProtected()) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        return shadowOf(menu).getNextStartedActivity();
    }
}
