package gr.mivilin.pocketbizorderclasses.usageclasses;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds quantities, values, prices and discounts to the decimals held in Globals, half up (away
 * from zero on a tie). The float is taken through its shortest decimal text, so 1.005f rounds to
 * 1.01 with two decimals rather than to the binary neighbour. NaN and infinities come back
 * unchanged.
 */
public class RoundingFunctions {

    public static float RoundQty(float value) {
        return round(value, Globals.RoundQtyDecimals);
    }

    /**
     * Boxed form of RoundQty(float). A null value throws NullPointerException.
     */
    public static Float RoundQty(Float value) {
        return Float.valueOf(round(value.floatValue(), Globals.RoundQtyDecimals));
    }

    public static float RoundValue(float value) {
        return round(value, Globals.RoundValueDecimals);
    }

    public static float RoundPrice(float value) {
        return round(value, Globals.RoundPriceDecimals);
    }

    public static float RoundDisc(float value) {
        return round(value, Globals.RoundDiscDecimals);
    }

    private static float round(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }
}
