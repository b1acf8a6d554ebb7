package gr.mivilin.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the cells of a {@link gr.mivilin.tablefixheaders.TableFixHeaders}. Rows and columns
 * of the body count from 0; row -1 is the fixed header row and column -1 the fixed first
 * column, so cell (-1, -1) is the corner.
 */
public interface TableAdapter {

    /**
     * The table registers here to hear of data changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * @return the number of body rows (without the header row)
     */
    int getRowCount();

    /**
     * @return the number of body columns (without the first column)
     */
    int getColumnCount();

    /**
     * @param row         the row, -1 for the header row
     * @param column      the column, -1 for the first column
     * @param convertView a view of the same view type to reuse, or null
     * @param parent      the table
     * @return the view of the cell
     */
    View getView(int row, int column, View convertView, ViewGroup parent);

    /**
     * @return the width in pixels of the column (-1 for the first column)
     */
    int getWidth(int column);

    /**
     * @return the height in pixels of the row (-1 for the header row)
     */
    int getHeight(int row);

    /**
     * @return the view type of the cell, from 0 to getViewTypeCount() - 1, or a negative type
     * for a cell whose view is not reused for other cells
     */
    int getItemViewType(int row, int column);

    int getViewTypeCount();
}
