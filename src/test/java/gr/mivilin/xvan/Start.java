package gr.mivilin.xvan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import gr.mivilin.sync.SyncStandIn;

/** The start as the suite's launcher does it: the sync's database, then XVanMenuActivity with its extras. */
public final class Start {

    private Start() {
    }

    /** Lays the stand-in database and launches the menu for salesman 7; waits until the menu is listed. */
    public static XVanMenuActivity menu() {
        lay().close();
        XVanMenuActivity activity = launch();
        waitFor(() -> menuList(activity) != null && menuList(activity).getAdapter() != null);
        return activity;
    }

    /** Lays the stand-in database, as the suite's sync leaves it, and opens it for the test. */
    public static SQLiteDatabase lay() {
        File file = SyncStandIn.lay(RuntimeEnvironment.getApplication());
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Launches XVanMenuActivity as the suite's launcher does, with salesman 7. */
    public static XVanMenuActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XVanMenuActivity.class);
        intent.putExtra("slmid", "7");
        intent.putExtra("startDay", 0);
        intent.putExtra("theme", 0);
        return Robolectric.buildActivity(XVanMenuActivity.class, intent).setup().get();
    }

    /** The list of the menu fragment, once the menu layout is shown. */
    public static ListView menuList(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Runs the main looper and lets background tasks finish until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Builds the screen's options menu as the action bar does, checks that the entry of this title
     * is shown once, and taps it (an entry without a listener of its own goes to onOptionsItemSelected).
     */
    public static void pressMenuItem(Activity activity, int title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem shown = null;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && activity.getString(title).contentEquals(item.getTitle())) {
                assertNull("shown twice: " + item.getTitle(), shown);
                shown = item;
            }
        }
        assertNotNull("not shown: " + activity.getString(title), shown);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shown);
    }
}
