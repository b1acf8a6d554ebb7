package gr.mivilin.pocketbizorderclasses.usageclasses;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rounding of document values: half up, to the decimals the configuration puts in Globals for each kind. */
@RunWith(RobolectricTestRunner.class)
public class RoundingFunctionsTest {

    @After
    public void restoreDefaults() {
        Globals.RoundQtyDecimals = 2;
        Globals.RoundValueDecimals = 2;
        Globals.RoundPriceDecimals = 2;
        Globals.RoundDiscDecimals = 2;
    }

    @Test
    public void eachKindRoundsHalfUpToItsOwnDecimals() {
        // the defaults: 0.125 and 2.675 are ties on the second decimal (2.675f is stored just below it)
        assertEquals(0.13f, RoundingFunctions.RoundValue(0.125f), 0f);
        assertEquals(2.68f, RoundingFunctions.RoundValue(2.675f), 0f);

        Globals.RoundQtyDecimals = 0;
        Globals.RoundValueDecimals = 3;
        Globals.RoundPriceDecimals = 4;
        Globals.RoundDiscDecimals = 1;
        assertEquals(3f, RoundingFunctions.RoundQty(2.5f), 0f);
        assertEquals(Float.valueOf(3f), RoundingFunctions.RoundQty(Float.valueOf(2.5f)));
        assertEquals(1.235f, RoundingFunctions.RoundValue(1.2345f), 0f);
        assertEquals(0.1235f, RoundingFunctions.RoundPrice(0.12345f), 0f);
        assertEquals(12.5f, RoundingFunctions.RoundDisc(12.45f), 0f);
    }
}
