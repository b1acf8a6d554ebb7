package gr.mivilin.pocketbizorderclasses.catalogue;

import java.io.Serializable;

/**
 * One row of a grid: the texts of its visible cells, their widths, which cells may be edited, and
 * the object the row stands for (null for the header row). Rows are saved with the fragment
 * state, so the row object must be Serializable too.
 */
public class GridRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object object;
    private final String[] text;
    private final int[] lengths;
    /** Null when no cell is editable, e.g. for the header row. */
    private boolean[] editableColumns;

    public GridRow(Object object, String[] text, int[] lengths, boolean[] editableColumns) {
        this.object = object;
        this.text = text;
        this.lengths = lengths;
        this.editableColumns = editableColumns;
    }

    public Object getObject() {
        return object;
    }

    public int getColumnCount() {
        return text.length;
    }

    public String[] getText() {
        return text;
    }

    public String getSingleText(int column) {
        return text[column];
    }

    public void setSingleText(String value, int column) {
        text[column] = value;
    }

    public int[] getLengths() {
        return lengths;
    }

    public void setEditableColumns(boolean[] editableColumns) {
        this.editableColumns = editableColumns;
    }
}
