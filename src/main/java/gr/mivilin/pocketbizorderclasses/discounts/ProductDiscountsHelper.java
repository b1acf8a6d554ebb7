package gr.mivilin.pocketbizorderclasses.discounts;

/**
 * Helpers about the special (group/document) discounts of a detail line. The line's special
 * discount type is the kind of the special discount applied to it (tblInvDetail.discountkind):
 * 0 none, 1 a discount on the product itself, 2 a discount on a product group, 3 a discount on the
 * whole document.
 */
public class ProductDiscountsHelper {

    private static final int DISCOUNT_KIND_GROUP = 2;
    private static final int DISCOUNT_KIND_DOCUMENT = 3;

    /**
     * Tells whether a line's special discount depends on other lines too (a group or a document
     * discount), so a change to any line means the special discounts must be calculated again.
     *
     * @param specialDiscountType the line's special discount type.
     * @return true for a group or document discount.
     */
    public static boolean hasGroupOrDocument(int specialDiscountType) {
        return specialDiscountType == DISCOUNT_KIND_GROUP || specialDiscountType == DISCOUNT_KIND_DOCUMENT;
    }
}
