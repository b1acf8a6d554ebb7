/*
 * Lays out GridRow data as a TableLayout with one TableRow per row and one single-line TextView
 * per cell. The setters only store values; createGrid reads them, builds the rows and collects
 * every cell in textViews in row-major order for getTextViews. Widths come from each row's lengths
 * and heights from rowsHeight, both in dp; backgrounds alternate between two theme attributes, and
 * alignment comes from the alignment codes or, when none are set, from whether the text parses as
 * a number.
 */
package gr.mivilin.xvan.grid;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

public class SimpleGridTableLayout extends TableLayout {

	private Context context;
	private ArrayList<GridRow> rows;
	private int rowsHeight;
	private boolean hasHTML, hasHeaders;
	private int[] alignments;
	private ArrayList<TextView> textViews;
	/**
	 * Text size in sp; -1 means unset and leaves the TextView default.
	 */
	private int textSize;
	/**
	 * Resolves the two alternating background attributes in createGrid.
	 */
	private Resources.Theme theme;

	// *****************************************************************
	// *****************************************************************
	// CONSTRUCTORS
	// *****************************************************************
	// *****************************************************************
	public SimpleGridTableLayout(Context context, AttributeSet attrs) {
		// XML constructor: rows stays null until setRows, which createGrid needs.
		super(context, attrs);

		this.context = context;
		this.rowsHeight = 40;
		this.hasHeaders = false;
		this.hasHTML = false;
		this.alignments = null;
		this.textSize = -1;
        this.theme = context.getTheme();
	}

	/**
	 * A rowsHeight of 0 falls back to 40 dp.
	 */
	public SimpleGridTableLayout(Context context,
                                 ArrayList<GridRow> values, int rowsHeight) {
		super(context);
		this.context = context;
		this.rows = values;
		this.rowsHeight = 40;
		this.hasHeaders = false;
		this.hasHTML = false;
		this.alignments = null;
		this.textSize = -1;

		// Check
		if (rowsHeight != 0)
			this.rowsHeight = rowsHeight;
        this.theme = context.getTheme();
	}

	// *****************************************************************
	// *****************************************************************
	// Get Values for creation of the grid
	// *****************************************************************
	// *****************************************************************
	public ArrayList<GridRow> getRows() {
		return rows;
	}

	public void setRows(ArrayList<GridRow> rows) {
		this.rows = rows;
	}

	public int getRowHeight() {
		return rowsHeight;
	}

	public void setRowHeight(int rowsHeight) {
		this.rowsHeight = rowsHeight;
	}

	public ArrayList<TextView> getTextViews() {
		return textViews;
	}

	public int[] getAlignments() {
		return alignments;
	}

	public void setAlignments(int[] alignments) {
		this.alignments = alignments;
	}

	public void setHasHeaders(boolean hasHeaders) {
		this.hasHeaders = hasHeaders;
	}

	public boolean hasHeaders() {
		return this.hasHeaders;
	}

	public boolean hasHtml() {
		return hasHTML;
	}

	public void setHasHtml(boolean hasHTML) {
		this.hasHTML = hasHTML;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	// *****************************************************************
	// *****************************************************************
	// Creates the final grid
	// *****************************************************************
	// *****************************************************************
	public void createGrid() throws Exception {
		// Starts a fresh list on each call, but rows already in the table stay, so callers clear
		// it first, as the fixed-header layout does with removeAllViews.
		this.textViews = new ArrayList<TextView>();
		for (int rowIndex = 0; rowIndex < this.rows.size(); rowIndex++) {
			// **********************************************************************
			// CREATE ROW
			// **********************************************************************
			TableRow tableRow = new TableRow(this.context);
			tableRow.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT));

			// Each row uses its own column count and lengths, so rows may differ in width.
			int columns = this.rows.get(rowIndex).getColumnCount();
			int[] lengths = this.rows.get(rowIndex).getLengths();

			// **********************************************************************
			// CREATE CELLS OF CURRENT ROW
			// **********************************************************************
			for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
				int colLength = lengths[columnIndex];
				// A length of 0 falls back to 120 dp, e.g. 240 px at density 2.0.
				if (colLength == 0)
					colLength = 120;
				// Create TextView
				TextView tv = new TextView(this.context);
				tv.setLayoutParams(new TableRow.LayoutParams(
						(int) ((colLength) * this.context.getResources()
								.getDisplayMetrics().density),
						(int) (this.rowsHeight * this.context.getResources()
								.getDisplayMetrics().density)));
				// Even rows take the first background attribute, odd rows the second.
				if (rowIndex % 2 == 0)
					tv.setBackgroundResource(Utils.getThemeAttrs(this.theme, R.attr.gridTextviewBackground1));
				else
					tv.setBackgroundResource(Utils.getThemeAttrs(this.theme, R.attr.gridTextviewBackground2));
				tv.setSingleLine();
				// **********************************************************************
				// Get text
				// **********************************************************************
				String text = this.rows.get(rowIndex)
						.getSingleText(columnIndex);

				// **********************************************************************
				// Set alignment, if none - parse text
				// **********************************************************************
				if (this.alignments == null) {
					// With headers on, row 0 is left-aligned whatever it holds.
					if (this.hasHeaders == true && rowIndex == 0)
						tv.setGravity(0x13);// Gravity.CENTER_VERTICAL | Gravity.LEFT
					else {
						// Text that parses as a double is right-aligned, so "12.5" goes right and
						// "abc" does not. Null becomes "null" through String.valueOf, which fails
						// to parse and so gets no right alignment.
						try {
							// Numbers are right-aligned
							Double.parseDouble(String.valueOf(text));
							tv.setGravity(Gravity.CENTER_VERTICAL
									| Gravity.RIGHT);
						} catch (NumberFormatException e) {
							tv.setGravity(Gravity.CENTER_VERTICAL);
						}
					}
				} else {
					// Codes are 1 left, 2 right and 3 center; any other value keeps the default
					// gravity. The array needs an entry for every column index of every row.
					if (this.alignments[columnIndex] == 1)// left
						tv.setGravity(0x13);
					if (this.alignments[columnIndex] == 3)// center
						tv.setGravity(Gravity.CENTER);//17
					if (this.alignments[columnIndex] == 2)// right
						tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);//21
				}

				// null, "null" in any case and blank text become a non-breaking space ("&nbsp;" in
				// HTML). This happens after alignment was chosen from the raw text.
				if (text == null || text.equalsIgnoreCase("null"))
					text = "";
				if (text.trim().equalsIgnoreCase(""))
					text = this.hasHTML ? "&nbsp;" : "\u00a0";
				if (this.hasHTML == true)
					tv.setText(Html.fromHtml(text));
				else
					tv.setText(text);
				// The one-argument setTextSize takes sp.
				if (this.textSize > 0)
					tv.setTextSize(this.textSize);
				this.textViews.add(tv);
				tableRow.addView(tv);

			}
			// Add to table
			this.addView(tableRow);
		}
	}
}
