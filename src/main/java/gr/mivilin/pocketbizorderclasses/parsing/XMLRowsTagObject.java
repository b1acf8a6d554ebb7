package gr.mivilin.pocketbizorderclasses.parsing;

import java.util.ArrayList;

/**
 * A row tag of a details layout: the text templates of its columns, in order. A template holds
 * $name$ tokens that are filled from the product line.
 */
public class XMLRowsTagObject {

    private final ArrayList<String> columnsText = new ArrayList<String>();

    public ArrayList<String> getColumnsText() {
        return columnsText;
    }

    public void addColumnText(String text) {
        columnsText.add(text);
    }
}
