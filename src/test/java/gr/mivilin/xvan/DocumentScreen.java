package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import gr.mivilin.xvan.fragments.XVanCatalogueFragment;
import gr.mivilin.xvan.fragments.XVanDetailFragment;
import gr.mivilin.xvan.fragments.XVanHeaderFragment;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

/**
 * The document screen XVanActivity as the suite's other apps start it (customer 501, salesman 7)
 * on the stand-in database, after the van was loaded, and the steps a user takes on it.
 */
final class DocumentScreen {

    private static XVanActivity shown;

    final XVanActivity activity;

    private DocumentScreen(XVanActivity activity) {
        this.activity = activity;
    }

    /**
     * Lays the stand-in database as the sync leaves it after the start of day (schema.md 4.1,
     * invoice entry): the open loading LD-0001 of van warehouse 2 with its warehouse document,
     * and the van's stock of products 1001 (24) and 1002 (16).
     */
    static SQLiteDatabase layLoadedVan() {
        SQLiteDatabase db = Start.lay();
        db.execSQL("INSERT INTO tblExvanLoaded (ExvanLoadID, LoadCode, LoadDate, slmid, wrhid, TotalQtya, NoOfLines, "
                + "LoadType, xidid, UnloadDate) VALUES ('L1', 'LD-0001', strftime('%Y-%m-%d 06:00:00', 'now', "
                + "'localtime'), 7, 2, 40, 2, 1, 500001, NULL)");
        db.execSQL("INSERT INTO tblVehicleStock (VehicleStockID, LineNumber, stiid, wrhid, slmid, LoadQty, SalesQty, "
                + "ReturnQty, FreshQty, ReservedQty, ExpiredQty, IsUnloaded, IsDeleted, LoadCode, uniid) VALUES "
                + "('VS1', 1, 1001, 2, 7, 24, 0, 0, 0, 0, 0, 0, 0, 'LD-0001', 1), "
                + "('VS2', 2, 1002, 2, 7, 16, 0, 0, 0, 0, 0, 0, 0, 'LD-0001', 1)");
        return db;
    }

    /** Starts a new document of the type for customer 501 and waits until header and lines are shown. */
    static DocumentScreen open(int sdtid, int sdtupdqty) {
        return start(intent(sdtid, sdtupdqty));
    }

    /** Opens the stored document of the type for editing (status 1), as the issued documents' popup does. */
    static DocumentScreen edit(int sdtid, int sdtupdqty, String invmasterid) {
        Intent intent = intent(sdtid, sdtupdqty);
        intent.putExtra("invmasterid", invmasterid);
        intent.putExtra("status", 1);
        return start(intent);
    }

    private static Intent intent(int sdtid, int sdtupdqty) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XVanActivity.class);
        intent.putExtra("customerid", "501");
        intent.putExtra("slmid", "7");
        intent.putExtra("sdtid", sdtid);
        intent.putExtra("sdtupdqty", String.valueOf(sdtupdqty));
        intent.putExtra("visitid", "V-88");
        intent.putExtra("taskid", 5);
        intent.putExtra("theme", 0);
        return intent;
    }

    private static DocumentScreen start(Intent intent) {
        if (shown != null) {
            // The document of an earlier test would take this test's catalogue results too.
            EventBus.getDefault().unregister(shown);
        }
        DocumentScreen screen = new DocumentScreen(Robolectric.buildActivity(XVanActivity.class, intent).setup().get());
        shown = screen.activity;
        Start.waitFor(() -> screen.activity.getFragments() != null && screen.activity.getXMLGridObject() != null
                && screen.header().getListAdapter() != null && screen.detail().getListAdapter() != null);
        return screen;
    }

    XVanHeaderFragment header() {
        return (XVanHeaderFragment) activity.getFragments()[0];
    }

    XVanDetailFragment detail() {
        return (XVanDetailFragment) activity.getFragments()[1];
    }

    /** Taps the header row of the datamember and picks the shown value from its list. */
    void pick(String datamember, String shownValue) {
        ListAdapter rows = header().getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof XVanHeaderListItem
                    && ((XVanHeaderListItem) rows.getItem(i)).getDatamember().equals(datamember)) {
                header().getListView().performItemClick(null, i, i);
            }
        }
        AlertDialog list = alert();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            if (list.getListView().getItemAtPosition(i).toString().equals(shownValue)) {
                shadowOf(list).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + shownValue + " to pick for " + datamember);
    }

    /**
     * Opens the catalogue with the lines' add action: the document checks the van's loading and
     * starts XvanCatalogueActivity with its catalogue grid, created here from that intent.
     */
    XvanCatalogueActivity catalogue() {
        detail().onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Start.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(XvanCatalogueActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    /** Searches the catalogue by product name (blank: all products) and waits for its grid. */
    static ViewGroup search(XvanCatalogueActivity catalogue, String name) {
        ((EditText) catalogue.getWindow().getDecorView().findViewWithTag(1)).setText(name);
        XVanCatalogueFragment fragment = (XVanCatalogueFragment) catalogue.getSupportFragmentManager()
                .findFragmentByTag(XVanCatalogueFragment.TAG);
        Object before = fragment.getCatalogueTableAdapter();
        // The search button drops a second tap within a second of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        catalogue.findViewById(R.id.XVanCatalogueSubmitCriteriaButton).performClick();
        Start.waitFor(() -> fragment.getCatalogueTableAdapter() != before);
        return catalogue.findViewById(R.id.table);
    }

    /** Taps the grid cell of the product row and the column, types the value on the grid keyboard, presses OK. */
    static void type(ViewGroup table, String product, String column, String value) {
        View keyboard = tap(table, product, column);
        for (char digit : value.toCharArray()) {
            key(keyboard, String.valueOf(digit));
        }
        key(keyboard, "OK");
    }

    /**
     * Taps the grid cell of the product row and the column and returns the grid keyboard it
     * opened. The table is laid out first as a large screen shows it, all cells in sight.
     */
    static View tap(ViewGroup table, String product, String column) {
        table.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 1200, 1200);
        View row = null;
        View header = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            String text = ((TextView) cell).getText().toString();
            row = text.equals(product) ? cell : row;
            header = text.equals(column) ? cell : header;
        }
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            if (row != null && header != null && cell.getTop() == row.getTop() && cell.getLeft() == header.getLeft()) {
                cell.performClick();
                View keyboard = table.getRootView().findViewById(R.id.GridKeyboardSales);
                assertEquals(View.VISIBLE, keyboard.getVisibility());
                return keyboard;
            }
        }
        throw new AssertionError("no cell " + product + " / " + column);
    }

    /** Clicks the grid keyboard's key that shows the label and lets what it started run. */
    static void key(View keyboard, String label) {
        ArrayList<View> keys = new ArrayList<>();
        keyboard.findViewsWithText(keys, label, View.FIND_VIEWS_WITH_TEXT);
        keys.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Confirms the catalogue, which hands the chosen rows back as a sticky event on the
     * process-wide EventBus, and waits until the document shows the given number of lines. The
     * document stays subscribed here (not paused): screens that other tests left subscribed take
     * and remove the sticky event at once, so a document registering only on resume would miss it.
     */
    void confirm(XvanCatalogueActivity catalogue, int lines) {
        catalogue.findViewById(R.id.XVanCatalogueConfirmButton).performClick();
        Start.waitFor(() -> activity.getHandler().getItems().size() == lines);
    }

    /** Saves with the header's save action, answers Yes, and returns the dialog that follows. */
    AlertDialog save() {
        header().onOptionsItemSelected(new RoboMenuItem(R.id.savenext));
        AlertDialog ask = alert();
        assertEquals(activity.getString(R.string.XVanDocumentSave), shadowOf(ask).getMessage().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        return alert();
    }

    /** Presses the dialog's button and lets its click (posted by the dialog) run. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once it is a shown alert (progress dialogs are waited out). */
    static AlertDialog alert() {
        Start.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The rows of the query, columns joined by ',' and rows by ';' (NULL as "null", 5.0 as "5"). */
    static String rows(SQLiteDatabase db, String sql) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(i == 0 ? (rows.length() == 0 ? "" : ";") : ",").append(cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT
                            ? BigDecimal.valueOf(cursor.getDouble(i)).stripTrailingZeros().toPlainString() : cursor.getString(i));
                }
            }
        }
        return rows.toString();
    }
}
