package gr.mivilin.pocketbizorderclasses.calculatevalues;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalogue's package rounding (packaging round setting 1 up, 2 down, 3 nearest, else none),
 * in unit A and, through CalculateQtys, in unit B: 12 A make 1 B (stiratiofrom 12, stiratioto 1).
 */
@RunWith(RobolectricTestRunner.class)
public class CalculateQuantityInPackagesTest {

    @Test
    public void quantitiesRoundToWholePackagesOfUnitA() {
        assertEquals(24f, CalculateQuantityInPackages.convertQtyAToQuantityInPackages(20f, 12f, 1), 0f);
        assertEquals(12f, CalculateQuantityInPackages.convertQtyAToQuantityInPackages(20f, 12f, 2), 0f);
        assertEquals(24f, CalculateQuantityInPackages.convertQtyAToQuantityInPackages(20f, 12f, 3), 0f);
        assertEquals(12f, CalculateQuantityInPackages.convertQtyAToQuantityInPackages(16f, 12f, 3), 0f);
        assertEquals(20f, CalculateQuantityInPackages.convertQtyAToQuantityInPackages(20f, 12f, 0), 0f);

        // 1.25 B = 15 A, packages of 6 A: 18 A = 1.5 B up, 12 A = 1 B down
        assertEquals(2f, CalculateQtys.CalculateOtherQty(true, 24f, 12f, 1f), 0f);
        assertEquals(15f, CalculateQtys.CalculateOtherQty(false, 1.25f, 12f, 1f), 0f);
        assertEquals(1.5f, CalculateQuantityInPackages.convertQtyBToQuantityInPackages(1.25f, 6f, 1, 12f, 1f), 0f);
        assertEquals(1f, CalculateQuantityInPackages.convertQtyBToQuantityInPackages(1.25f, 6f, 2, 12f, 1f), 0f);
        assertEquals(1.25f, CalculateQuantityInPackages.convertQtyBToQuantityInPackages(1.25f, 6f, 0, 12f, 1f), 0f);
    }
}
