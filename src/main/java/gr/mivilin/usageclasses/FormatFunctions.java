package gr.mivilin.usageclasses;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Decimal formatting of quantities and values. The formats use the device locale, so the decimal
 * separator may be a comma; FixDecimalSeparator reads such text back.
 */
public class FormatFunctions {

    /**
     * A format with exactly the given number of decimals, rounding half up (e.g. 2 gives "0.00").
     */
    public static DecimalFormat GetDecimalFormat(int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    /**
     * Formats the decimal the float shows (Float.toString), so 2.675f rounds to "2.68".
     */
    public static String FormatDecimal(float value, DecimalFormat format) {
        return format.format(new BigDecimal(Float.toString(value)));
    }

    /**
     * The value rounded by the format.
     */
    public static float FormatDecimalToFloat(float value, DecimalFormat format) {
        return FixDecimalSeparator(FormatDecimal(value, format));
    }

    /**
     * Reads a formatted number whose decimal separator may be a comma.
     */
    public static Float FixDecimalSeparator(String value) {
        return Float.valueOf(value.replace(',', '.'));
    }
}
