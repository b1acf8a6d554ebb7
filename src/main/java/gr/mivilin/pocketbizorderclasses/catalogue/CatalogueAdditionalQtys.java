package gr.mivilin.pocketbizorderclasses.catalogue;

import java.io.Serializable;

/**
 * Quantities entered in the catalogue for a product besides the sold ones: fresh, free and other
 * quantity, with the units of the fresh and other quantity. -1 means the quantity was not
 * entered.
 */
public class CatalogueAdditionalQtys implements Serializable {

    private static final long serialVersionUID = 1L;

    private float freshQty;
    private float freeQty;
    private float otherQty;
    private String freshUniid;
    private String otherUniid;

    public float getFreshQty() {
        return freshQty;
    }

    public float getFreeQty() {
        return freeQty;
    }

    public float getOtherQty() {
        return otherQty;
    }

    public String getFreshUniid() {
        return freshUniid;
    }

    public String getOtherUniid() {
        return otherUniid;
    }
}
