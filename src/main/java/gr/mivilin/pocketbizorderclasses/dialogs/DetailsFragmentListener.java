package gr.mivilin.pocketbizorderclasses.dialogs;

/**
 * Implemented by the activity that hosts a details screen and its fast-entry dialog, to carry out
 * their commands.
 */
public interface DetailsFragmentListener {

    /**
     * The commands of the details screen and the fast-entry dialog.
     */
    enum COMMAND {
        /** Open the dialog that adds a product by its code. */
        SHOW_ENTER_PRODUCT_DIALOG,
        /** Look up a product code (parameter 0: the code as a String). */
        SEARCH_PRODUCT,
        /** Add the product given with its quantity (parameter 0: the catalogue row). */
        INSERT_PRODUCT_DETAILS,
        /** Add all products of the catalogue. */
        ADD_ALL_PRODUCTS
    }

    void SendCommand(COMMAND command, Object... parameters);
}
