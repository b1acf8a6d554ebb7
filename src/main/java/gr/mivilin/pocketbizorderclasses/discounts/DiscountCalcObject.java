package gr.mivilin.pocketbizorderclasses.discounts;

import java.util.Comparator;

/**
 * One discount of a detail line during the net value calculation: which discount it is (its type,
 * 1 item, 2 price list, 3 customer, 4 payment, 5 disc1, 6 disc2), the level the configuration
 * gives it, its percent and the amount it takes off.
 * Discounts are applied in ascending level order; each level works on what the lower levels left
 * (cascading), and discounts that share a level work on the same base.
 */
public class DiscountCalcObject {

    private int discountType;
    private int discountLevel;
    private float discountpercent;
    private float discountvalue;

    /**
     * @param discountType  which discount this is.
     * @param discountLevel its place in the order of application, from the configuration.
     */
    public DiscountCalcObject(int discountType, int discountLevel) {
        this.discountType = discountType;
        this.discountLevel = discountLevel;
    }

    public int getDiscountType() {
        return discountType;
    }

    public int getDiscountLevel() {
        return discountLevel;
    }

    public float getDiscountpercent() {
        return discountpercent;
    }

    public void setDiscountpercent(float discountpercent) {
        this.discountpercent = discountpercent;
    }

    public float getDiscountvalue() {
        return discountvalue;
    }

    public void setDiscountvalue(float discountvalue) {
        this.discountvalue = discountvalue;
    }

    /**
     * Orders discounts by ascending level, the order in which they are applied. Equal levels
     * compare equal, so a stable sort keeps their original order.
     */
    public static class CompDiscLevels implements Comparator<DiscountCalcObject> {

        @Override
        public int compare(DiscountCalcObject a, DiscountCalcObject b) {
            return Integer.compare(a.getDiscountLevel(), b.getDiscountLevel());
        }
    }
}
