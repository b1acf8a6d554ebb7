/*
 * Robolectric tests of manual loading, opened as menu action 12. The first test saves products
 * chosen in the catalogue as a pending tblLoading load under a generated code, which start of day
 * then offers. The second adds a product by its code through fast entry with a second-unit
 * quantity. The helpers field() and ok() find widgets in the fast entry dialog by position: a
 * field is the child right after its label, and OK is the last child of the dialog's last child.
 */
package gr.mivilin.xvan;

import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.openLoading;
import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import gr.mivilin.xvan.manualLoading.XvanManualLoadingActivity;

/** Job 17: manual loading of products chosen in the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class XvanManualLoadingActivityTest {

    /** Caption of the catalogue's first-unit quantity column. */
    private static final String FIRST_UNIT = "1\u03b7 \u039c\u03bf\u03bd.";

    @Test
    public void productsChosenInTheCatalogueAreSavedAsAPendingLoading() {
        XVanMenuActivity menu = Start.menu();
        // The controller is kept so the screen can be destroyed after it finishes.
        ActivityController<XvanManualLoadingActivity> controller =
                Robolectric.buildActivity(XvanManualLoadingActivity.class, XVanBalanceFragmentTest.clickMenuAction(menu, 12)).setup();
        XvanManualLoadingActivity loading = controller.get();
        Start.waitFor(XVanLoadingMenuActionFragmentTest::noProgress);
        Fragment fragment = loading.getFragmentManager().findFragmentById(R.id.manualLoadingFragment);
        // The fragment's add option is called directly, and the catalogue intent it starts is read
        // back below.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add));

        XvanCatalogueActivity catalogue = Robolectric.buildActivity(XvanCatalogueActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup().get();
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        // 10.5 checks that a fractional quantity reaches LoadQty unchanged.
        DocumentScreen.type(grid, "Milk 1L", FIRST_UNIT, "10.5");
        DocumentScreen.type(grid, "Juice 1L", FIRST_UNIT, "6");
        catalogue.findViewById(R.id.XVanCatalogueConfirmButton).performClick();
        Start.waitFor(XVanLoadingMenuActionFragmentTest::noProgress);
        ListView list = loading.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // the quantity popup of the milk, closed as it opened
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // Creating the loading finishes the screen once it is saved.
        Start.pressMenuItem(loading, R.string.CreateLoadingBtnText);
        Start.waitFor(loading::isFinishing);
        // the finished screen leaves the process-wide EventBus, as the back stack would destroy it
        controller.pause().stop().destroy();
        // The laid database already holds LD-0001, so it is excluded to keep only the new rows.
        String rows = query("SELECT LoadCode, stiid, wrhid, LoadQty, LoadLine, LoadImported FROM tblLoading"
                + " WHERE LoadCode <> 'LD-0001' ORDER BY LoadLine");
        // The loading code is generated, so it is taken from the first row and built into the
        // expected string.
        String code = rows.substring(0, rows.indexOf(','));
        assertEquals(code + ",1001,2,10.5,1,0;" + code + ",1003,2,6,2,0", rows);

        // start of day now offers the manual loading next to LD-0001
        Spinner pending = openLoading(menu).findViewById(R.id.LoadingFragmentSpinner);
        assertEquals(2, pending.getAdapter().getCount());
        // Either spinner entry may be the new loading, so the check does not assume an order.
        assertTrue(pending.getAdapter().getItem(0) + " / " + pending.getAdapter().getItem(1),
                String.valueOf(pending.getAdapter().getItem(0)).startsWith(code)
                        || String.valueOf(pending.getAdapter().getItem(1)).startsWith(code));
    }

    @Test
    public void fastEntryAddsTheProductWithItsSecondUnitQuantity() {
        XVanMenuActivity menu = Start.menu();
        XvanManualLoadingActivity loading = Robolectric.buildActivity(XvanManualLoadingActivity.class,
                XVanBalanceFragmentTest.clickMenuAction(menu, 12)).setup().get();
        Start.waitFor(XVanLoadingMenuActionFragmentTest::noProgress);
        Start.pressMenuItem(loading, R.string.LayoutFastEntry);
        // The fast entry appears as a fragment tagged enter_product_fragment; its view is used
        // only after it exists.
        Start.waitFor(() -> loading.getSupportFragmentManager().findFragmentByTag("enter_product_fragment") != null);
        ViewGroup dialog = (ViewGroup) loading.getSupportFragmentManager().findFragmentByTag("enter_product_fragment").getView();

        // the layout's fast entry: its title, then a field for each row under the row's text
        assertEquals("\u039a\u03b1\u03c4\u03b1\u03c7\u03ce\u03c1\u03b7\u03c3\u03b7 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03c9\u03bd",
                ((TextView) dialog.getChildAt(0)).getText().toString());
        // The product code is entered first; OK then reveals the quantity field the next wait
        // looks for.
        field(dialog, "\u039a\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2:").setText("P1002");
        ok(dialog);
        Start.waitFor(() -> field(dialog, "\u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1 \u0392:").getVisibility() == View.VISIBLE);
        field(dialog, "\u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1 \u0392:").setText("2");
        ok(dialog);
        Start.waitFor(() -> ((ListView) loading.findViewById(android.R.id.list)).getAdapter().getCount() == 1);

        Start.pressMenuItem(loading, R.string.CreateLoadingBtnText);
        Start.waitFor(loading::isFinishing);
        // 2 in the second unit becomes LoadQty 16 with LoadQtyB 2, which is 8 pieces per box for
        // yogurt 1002.
        assertEquals("1002,16,2", query("SELECT stiid, LoadQty, LoadQtyB FROM tblLoading WHERE LoadCode <> 'LD-0001'"));
    }

    /** The field that follows the label of this text in the fast entry dialog. */
    private static EditText field(ViewGroup dialog, String label) {
        // The last child is skipped because a label there would have no field after it, and it
        // holds the buttons.
        for (int i = 0; i < dialog.getChildCount() - 1; i++) {
            if (dialog.getChildAt(i) instanceof TextView && label.contentEquals(((TextView) dialog.getChildAt(i)).getText())) {
                return (EditText) dialog.getChildAt(i + 1);
            }
        }
        // A missing label fails the test and names the label.
        throw new AssertionError("no field " + label);
    }

    /** Presses the dialog's OK (the last of its buttons). */
    private static void ok(ViewGroup dialog) {
        // The dialog's last child is its button row, and OK is that row's last button.
        ViewGroup buttons = (ViewGroup) dialog.getChildAt(dialog.getChildCount() - 1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }
}
