package gr.mivilin.pocketbizorderclasses.calculatevalues;

/**
 * Rounds an entered quantity to whole packages. The packaging quantity is counted in the first
 * unit (A). The rounding method is the configuration's packaging round setting:
 * 1 rounds up to the next whole package, 2 rounds down, 3 rounds to the nearest package (halves go
 * up); any other value leaves the quantity as entered.
 */
public class CalculateQuantityInPackages {

    private static final int ROUND_UP = 1;
    private static final int ROUND_DOWN = 2;
    private static final int ROUND_NEAREST = 3;

    /**
     * Rounds a quantity in the first unit to whole packages.
     *
     * @param qtyA           the quantity in unit A.
     * @param packagingQty   units A in one package.
     * @param roundingMethod 1 up, 2 down, 3 nearest; other values return qtyA unchanged.
     * @return the quantity in unit A, a whole number of packages when rounded.
     */
    public static float convertQtyAToQuantityInPackages(float qtyA, float packagingQty, int roundingMethod) {
        float packages = qtyA / packagingQty;
        switch (roundingMethod) {
            case ROUND_UP:
                packages = (float) Math.ceil(packages);
                break;
            case ROUND_DOWN:
                packages = (float) Math.floor(packages);
                break;
            case ROUND_NEAREST:
                packages = Math.round(packages);
                break;
            default:
                return qtyA;
        }
        return packages * packagingQty;
    }

    /**
     * Rounds a quantity in the second unit to whole packages: it is converted to unit A, rounded
     * there like {@link #convertQtyAToQuantityInPackages(float, float, int)}, and converted back.
     *
     * @param qtyB           the quantity in unit B.
     * @param packagingQty   units A in one package.
     * @param roundingMethod 1 up, 2 down, 3 nearest; other values return qtyB unchanged.
     * @param ratioFrom      the product's stiratiofrom.
     * @param ratioTo        the product's stiratioto.
     * @return the quantity in unit B.
     */
    public static float convertQtyBToQuantityInPackages(float qtyB, float packagingQty, int roundingMethod,
                                                        float ratioFrom, float ratioTo) {
        if (roundingMethod != ROUND_UP && roundingMethod != ROUND_DOWN && roundingMethod != ROUND_NEAREST) {
            return qtyB;
        }
        float qtyA = CalculateQtys.CalculateOtherQty(false, qtyB, ratioFrom, ratioTo);
        float roundedA = convertQtyAToQuantityInPackages(qtyA, packagingQty, roundingMethod);
        return CalculateQtys.CalculateOtherQty(true, roundedA, ratioFrom, ratioTo);
    }
}
