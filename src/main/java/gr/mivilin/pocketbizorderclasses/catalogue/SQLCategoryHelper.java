package gr.mivilin.pocketbizorderclasses.catalogue;

import java.io.Serializable;

/**
 * The values a search criterion offers, as read from its sql: one row per value, holding the
 * text shown at index 0 (column displayvalue) and the value searched for at index 1 (column
 * storevalue).
 */
public class SQLCategoryHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[][] selectionValues;

    public SQLCategoryHelper(String[][] selectionValues) {
        this.selectionValues = selectionValues;
    }

    public String[][] getSelectionValues() {
        return selectionValues;
    }
}
