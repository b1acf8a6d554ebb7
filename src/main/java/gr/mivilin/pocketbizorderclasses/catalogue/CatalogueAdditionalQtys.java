package gr.mivilin.pocketbizorderclasses.catalogue;

import java.io.Serializable;

/**
 * Quantities entered in the catalogue for a product besides the sold ones: fresh, free and other
 * quantity, with the units of the fresh and other quantity. -1 means the quantity was not
 * entered.
 */
public class CatalogueAdditionalQtys implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float freshQty;
    private final float freeQty;
    private final float otherQty;
    private final String freshUniid;
    private final String otherUniid;

    public CatalogueAdditionalQtys(float freshQty, float freeQty, float otherQty, String freshUniid, String otherUniid) {
        this.freshQty = freshQty;
        this.freeQty = freeQty;
        this.otherQty = otherQty;
        this.freshUniid = freshUniid;
        this.otherUniid = otherUniid;
    }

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
