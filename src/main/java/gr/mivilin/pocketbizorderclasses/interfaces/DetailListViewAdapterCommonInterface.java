package gr.mivilin.pocketbizorderclasses.interfaces;

import gr.mivilin.pocketbizorderclasses.model.ProductItem;

/**
 * The operations that the details list adapters of the apps have in common.
 */
public interface DetailListViewAdapterCommonInterface {

    /**
     * Replaces the line at the position with the edited item.
     */
    void updateCurrentItem(int position, ProductItem item) throws Exception;
}
