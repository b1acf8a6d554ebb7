package gr.mivilin.pocketbizorderclasses.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.siebenkeyboardlib.GridKeyboard;
import gr.mivilin.tablefixheaders.adapters.TableAdapter;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

/**
 * Table adapter of the catalogue grid. {@code gridRows} holds the header row at index 0 and the
 * data rows after it; the table's header row (-1) shows row 0 and table row r shows
 * {@code gridRows.get(r + 1)}. Likewise the table's fixed first column (-1) shows cell 0 and
 * table column c shows cell c + 1. Widths, heights, text sizes and alignments come from the
 * grid XML.
 * <p>
 * The subclass fills {@code gridRows}, {@code gridXml}, {@code columncount} and {@code theme},
 * and attaches the click handlers of the cells: {@link #createMediaInfoClickListener} for the
 * first column and {@link #createGridHandler} for the others. Both get the index in
 * {@code gridRows}.
 */
public abstract class CatalogueGridAdapter implements TableAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ROW = 1;

    /** Width in dp of a column whose XML width is 0. */
    private static final int DEFAULT_COLUMN_WIDTH = 120;
    /** Height in dp of rows whose XML height is not set. */
    private static final int DEFAULT_ROW_HEIGHT = 40;

    /** Header row first, then the data rows. */
    protected ArrayList<GridRow> gridRows;
    protected GeneralGridXMLParsing gridXml;
    /** Cells per row, the first column included. */
    protected int columncount;
    /** Theme whose attributes give the backgrounds of the data rows. */
    protected Resources.Theme theme;
    /** The grid keyboard of the screen, found when the first cell is drawn. */
    protected GridKeyboard keyboard;

    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private final float density;

    public CatalogueGridAdapter(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setGridRows(ArrayList<GridRow> gridRows) {
        this.gridRows = gridRows;
    }

    /** Redraws the table from the current rows. */
    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /** Data rows only; the header row is the table's row -1. */
    @Override
    public int getRowCount() {
        return gridRows.size() - 1;
    }

    /** Columns right of the fixed first column, which is the table's column -1. */
    @Override
    public int getColumnCount() {
        return columncount - 1;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        if (keyboard == null) {
            keyboard = (GridKeyboard) parent.getRootView().findViewById(R.id.GridKeyboardSales);
        }

        TextView textView = convertView instanceof TextView
                ? (TextView) convertView : new TextView(parent.getContext());
        int rowIndex = row + 1;
        int cellIndex = column + 1;
        String text = gridRows.get(rowIndex).getSingleText(cellIndex);
        if (text == null || text.equalsIgnoreCase("null")) {
            text = "";
        }

        textView.setSingleLine();
        textView.setPadding(4, 0, 4, 0);
        textView.setOnClickListener(null);
        textView.setClickable(false);

        if (row == -1) {
            textView.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (gridXml.getHeaderTextSize() > 0) {
                textView.setTextSize(gridXml.getHeaderTextSize());
            }
            textView.setText(Html.fromHtml(text));
            return textView;
        }

        // Rows alternate between the two backgrounds of the theme, starting with the first.
        textView.setBackgroundResource(Utils.getThemeAttrs(theme,
                row % 2 == 0 ? R.attr.gridTextviewBackground1 : R.attr.gridTextviewBackground2));
        textView.setGravity(gravityOf(cellIndex));
        if (gridXml.getRowTextSize() > 0) {
            textView.setTextSize(gridXml.getRowTextSize());
        }
        // A blank cell shows a non-breaking space, which the grid handlers read as "empty".
        if (text.trim().length() == 0) {
            text = "&nbsp;";
        }
        textView.setText(Html.fromHtml(text));

        if (column == -1) {
            createMediaInfoClickListener(textView, rowIndex);
        } else {
            createGridHandler(textView, parent, rowIndex, column);
        }
        return textView;
    }

    /**
     * Alignment codes of the grid XML: 1 left, 2 right, 3 center; anything else, or no
     * alignments at all, is left.
     */
    private int gravityOf(int cellIndex) {
        int[] alignments = gridXml.getAlignments();
        int alignment = alignments != null ? alignments[cellIndex] : 1;
        if (alignment == 2) {
            return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }
        if (alignment == 3) {
            return Gravity.CENTER;
        }
        return Gravity.CENTER_VERTICAL | Gravity.LEFT;
    }

    @Override
    public int getHeight(int row) {
        int height = row == -1 ? gridXml.getHeaderHeight() : gridXml.getRowHeight();
        if (height <= 0) {
            height = DEFAULT_ROW_HEIGHT;
        }
        return Math.round(height * density);
    }

    @Override
    public int getWidth(int column) {
        int width = gridRows.get(0).getLengths()[column + 1];
        if (width <= 0) {
            width = DEFAULT_COLUMN_WIDTH;
        }
        return Math.round(width * density);
    }

    @Override
    public int getItemViewType(int row, int column) {
        return row == -1 ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Attaches to a cell of the first column what opens the product's media.
     *
     * @param index the row's index in {@code gridRows}
     */
    public abstract void createMediaInfoClickListener(View convertView, int index);

    /**
     * Attaches the grid handler that edits the cell.
     *
     * @param row    the row's index in {@code gridRows}
     * @param column the table column; the cell is {@code column + 1}
     */
    public abstract void createGridHandler(View convertView, ViewGroup parent, int row, int column);
}
