package gr.mivilin.pocketbizorderclasses.usageclasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The options of a header list item: pairs of the text shown to the user and the value stored
 * for it, kept in the order they were added. Index i of both lists belongs to the same option.
 */
public class ListItemResponceValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> shownValues = new ArrayList<String>();
    private final ArrayList<String> storedValues = new ArrayList<String>();

    public ListItemResponceValues() {
    }

    /** Copy with its own lists. */
    public ListItemResponceValues(ListItemResponceValues other) {
        shownValues.addAll(other.shownValues);
        storedValues.addAll(other.storedValues);
    }

    public void add(String shownValue, String storedValue) {
        shownValues.add(shownValue);
        storedValues.add(storedValue);
    }

    public int size() {
        return shownValues.size();
    }

    public String getShownValue(int index) {
        return shownValues.get(index);
    }

    public String getStoredValue(int index) {
        return storedValues.get(index);
    }
}
