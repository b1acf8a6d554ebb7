package gr.mivilin.pocketbizorderclasses.calculatevalues;

/**
 * Conversion between the two units of a product. A product's ratio is stiratiofrom A units to
 * stiratioto B units, so qtyB = qtyA * ratioTo / ratioFrom and qtyA = qtyB * ratioFrom / ratioTo.
 * For example, with ratioFrom 12 and ratioTo 1, 24 in A is 2 in B.
 */
public class CalculateQtys {

    /**
     * Converts a quantity to the other unit of the product.
     *
     * @param fromQtyA  true when qty is in the first unit (A) and the result is in B; false for
     *                  the opposite direction.
     * @param qty       the quantity to convert.
     * @param ratioFrom the product's stiratiofrom.
     * @param ratioTo   the product's stiratioto.
     * @return the quantity in the other unit, not rounded.
     * @throws ArithmeticException when the ratio divided by is 0, so the conversion has no value.
     */
    public static float CalculateOtherQty(boolean fromQtyA, float qty, float ratioFrom, float ratioTo) {
        if (fromQtyA) {
            if (ratioFrom == 0) {
                throw new ArithmeticException("The product ratio (from) is 0; quantity B cannot be calculated.");
            }
            return qty * ratioTo / ratioFrom;
        } else {
            if (ratioTo == 0) {
                throw new ArithmeticException("The product ratio (to) is 0; quantity A cannot be calculated.");
            }
            return qty * ratioFrom / ratioTo;
        }
    }
}
