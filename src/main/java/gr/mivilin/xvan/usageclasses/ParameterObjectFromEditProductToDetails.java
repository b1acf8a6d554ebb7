package gr.mivilin.xvan.usageclasses;

import gr.mivilin.xvan.model.XVanProductItem;

/**
 * The result of editing a product line in the edit dialog, handed back to the details list: the
 * edited line and its position in the list.
 */
public class ParameterObjectFromEditProductToDetails {

    private final int position;
    private final XVanProductItem item;

    public ParameterObjectFromEditProductToDetails(int position, XVanProductItem item) {
        this.position = position;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public XVanProductItem getItem() {
        return item;
    }
}
