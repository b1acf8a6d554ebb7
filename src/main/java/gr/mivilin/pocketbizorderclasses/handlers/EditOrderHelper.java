package gr.mivilin.pocketbizorderclasses.handlers;

import gr.mivilin.pocketbizorderclasses.model.ProductItem;

/**
 * Helpers for editing the lines of a saved document.
 */
public class EditOrderHelper {

    /**
     * Marks a changed line: a line read from the saved document (EXISTING_ITEM) becomes
     * EDITTED_ITEM, so saving updates it. New, already edited and deleted lines keep their status.
     *
     * @param item the line that was changed.
     * @return the same line.
     */
    public static ProductItem updateRowStatus(ProductItem item) {
        if (item.getProductStatus() == ProductItem.EXISTING_ITEM) {
            item.setProductStatus(ProductItem.EDITTED_ITEM);
        }
        return item;
    }
}
