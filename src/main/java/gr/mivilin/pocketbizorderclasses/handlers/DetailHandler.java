package gr.mivilin.pocketbizorderclasses.handlers;

import gr.mivilin.pocketbizorderclasses.model.ProductItem;

import java.util.ArrayList;

/**
 * Holder of the lines of one document. Each application keeps its own kind of lines.
 */
public abstract class DetailHandler {

    /**
     * The lines of the document, in the order they are shown.
     */
    public abstract ArrayList<? extends ProductItem> getItems();
}
