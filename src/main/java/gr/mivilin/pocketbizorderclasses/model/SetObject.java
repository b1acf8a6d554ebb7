package gr.mivilin.pocketbizorderclasses.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product set (bundle sold together): its id, description, unit, and the product lines it is
 * made of once they have been loaded.
 */
public class SetObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String setid;
    private String descr;
    private String uniid;
    /** Null until the set's lines are loaded. */
    private ArrayList<ProductItem> setItems;

    public String getSetid() {
        return setid;
    }

    public void setSetid(String setid) {
        this.setid = setid;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setUniid(String uniid) {
        this.uniid = uniid;
    }

    public ArrayList<ProductItem> getSetItems() {
        return setItems;
    }

    public void setSetItems(ArrayList<ProductItem> setItems) {
        this.setItems = setItems;
    }
}
