package gr.mivilin.xvan;

import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.openLoading;
import static gr.mivilin.xvan.XVanLoadingMenuActionFragmentTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        ActivityController<XvanManualLoadingActivity> controller =
                Robolectric.buildActivity(XvanManualLoadingActivity.class, XVanBalanceFragmentTest.clickMenuAction(menu, 12)).setup();
        XvanManualLoadingActivity loading = controller.get();
        Start.waitFor(XVanLoadingMenuActionFragmentTest::noProgress);
        Fragment fragment = loading.getFragmentManager().findFragmentById(R.id.manualLoadingFragment);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add));

        XvanCatalogueActivity catalogue = Robolectric.buildActivity(XvanCatalogueActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup().get();
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        DocumentScreen.type(grid, "Milk 1L", FIRST_UNIT, "10");
        DocumentScreen.type(grid, "Juice 1L", FIRST_UNIT, "6");
        catalogue.findViewById(R.id.XVanCatalogueConfirmButton).performClick();
        Start.waitFor(XVanLoadingMenuActionFragmentTest::noProgress);
        assertEquals(2, ((ListView) loading.findViewById(android.R.id.list)).getAdapter().getCount());

        Start.pressMenuItem(loading, R.string.CreateLoadingBtnText);
        Start.waitFor(loading::isFinishing);
        // the finished screen leaves the process-wide EventBus, as the back stack would destroy it
        controller.pause().stop().destroy();
        String rows = query("SELECT LoadCode, stiid, wrhid, LoadQty, LoadLine, LoadImported FROM tblLoading"
                + " WHERE LoadCode <> 'LD-0001' ORDER BY LoadLine");
        String code = rows.substring(0, rows.indexOf(','));
        assertEquals(code + ",1001,2,10,1,0;" + code + ",1003,2,6,2,0", rows);

        // start of day now offers the manual loading next to LD-0001
        Spinner pending = openLoading(menu).findViewById(R.id.LoadingFragmentSpinner);
        assertEquals(2, pending.getAdapter().getCount());
        assertTrue(pending.getAdapter().getItem(0) + " / " + pending.getAdapter().getItem(1),
                String.valueOf(pending.getAdapter().getItem(0)).startsWith(code)
                        || String.valueOf(pending.getAdapter().getItem(1)).startsWith(code));
    }
}
