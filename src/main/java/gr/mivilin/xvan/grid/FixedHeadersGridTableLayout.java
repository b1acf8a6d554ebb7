package gr.mivilin.xvan.grid;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

/**
 * Grid whose header row stays at the top while the data rows scroll vertically. Headers and data
 * sit in one horizontal scroll view, so their columns move together sideways. Row 0 of rows is the
 * header.
 */
public class FixedHeadersGridTableLayout extends LinearLayout {

	private Context current;
	private final float lengthInDps;
	private ArrayList<GridRow> rows;
	private int rowsHeight, rowsHeaderHeight;
	private boolean hasHTML;
	private ArrayList<TextView> allTextViews;
	private int[] alignments;
	private int rowsTextSize, rowsHeaderTextSize;

	/**
	 * Constructor with the list of the rows. Make sure the first index(0) of
	 * the list is the Headers
	 * 
	 * @param context
	 * @param rows
	 */
	public FixedHeadersGridTableLayout(Context context,
			ArrayList<GridRow> rows, int rowsHeight) {
		super(context);
		this.current = context;
		this.rows = rows;
		this.rowsHeight = 40;
		this.rowsHeaderHeight = 40;
		// A rowsHeight of 0 keeps 40 for both header and data rows. Any other value sets both to
		// the same height.
		if (rowsHeight != 0) {
			this.rowsHeight = rowsHeight;
			this.rowsHeaderHeight = rowsHeight;
		}
		this.rowsTextSize = -1;
		this.rowsHeaderTextSize = -1;
		this.hasHTML = false;

		this.lengthInDps = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Constructor that it's used if the class is used with the XML file
	 * 
	 * @param context
	 * @param attrs
	 */
	public FixedHeadersGridTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.current = context;
		this.rowsHeight = 40;
		this.rowsHeaderHeight = 40;
		this.hasHTML = false;
		this.rowsTextSize = -1;
		this.rowsHeaderTextSize = -1;

		this.lengthInDps = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Scales a size by the display density
	 * 
	 * @param i
	 * @return float
	 */
	private float convertToDpsFLOAT(float i) {
		return i * this.lengthInDps + 0.5f;
	}

	/**
	 * Returns the rows class
	 * 
	 * @return ArrayList of GridRows
	 */
	public ArrayList<GridRow> getRows() {
		return rows;
	}

	/**
	 * Set the Rows of the Grid
	 * 
	 * @param rows
	 */
	public void setRows(ArrayList<GridRow> rows) {
		this.rows = rows;
	}

	/**
	 * Returns the height of the rows
	 */
	public int getRowHeight() {
		return rowsHeight;
	}

	/**
	 * Sets the height of the rows
	 * 
	 * @param rowsHeight
	 */
	public void setRowHeight(int rowsHeight) {
		this.rowsHeight = rowsHeight;
	}

	/**
	 * Returns all of the text views of the grid, headers included
	 * 
	 * @return ArrayList of TextView
	 */
	public ArrayList<TextView> getTextViews() {
		return this.allTextViews;
	}

	/**
	 * Sets if the elements will have html
	 * 
	 * @param hasHtml
	 */
	public void setHasHtml(boolean hasHtml) {
		this.hasHTML = hasHtml;
	}

	/**
	 * Returns true if we have HTML Code
	 * 
	 * @return boolean
	 */
	public boolean hasHtml() {
		return this.hasHTML;
	}

	/**
	 * Get Alignments of data
	 * 
	 * @return alignments
	 */
	public int[] getAlignments() {
		return this.alignments;
	}

	/**
	 * Set Alignments of data
	 * 
	 * @param alignments
	 */
	public void setAlignments(int[] alignments) {
		this.alignments = alignments;
	}

	/**
	 * Get Header rows Height
	 * 
	 * @return int
	 */
	public int getRowsHeaderHeight() {
		return rowsHeaderHeight;
	}

	/**
	 * Set Header Rows Height
	 * 
	 * @param rowsHeaderHeight
	 * 
	 */
	public void setRowsHeaderHeight(int rowsHeaderHeight) {
		this.rowsHeaderHeight = rowsHeaderHeight;
	}

	/**
	 * Get the data rows text size
	 * 
	 * @return int, return -1 if not set
	 */
	public int getRowsTextSize() {
		return rowsTextSize;
	}

	/**
	 * Set the data rows text size
	 * 
	 * @param rowsTextSize
	 */
	public void setRowsTextSize(int rowsTextSize) {
		this.rowsTextSize = rowsTextSize;
	}

	/**
	 * Get the headers rows text size
	 * 
	 * @return int, return -1 if not set
	 */
	public int getRowsHeaderTextSize() {
		return rowsHeaderTextSize;
	}

	/**
	 * Sets the header rows text size
	 * 
	 * @param rowsHeaderTextSize
	 */
	public void setRowsHeaderTextSize(int rowsHeaderTextSize) {
		this.rowsHeaderTextSize = rowsHeaderTextSize;
	}

	/**
	 * Creates the final grid
	 */
	public void createGrid() throws Exception {
		// Checkings
		if (this.rows.size() < 2)
			throw new Exception("You haven't added any rows, please add at least 2");

		// rows must be non-null with at least 2 entries. allTextViews is reset here so it lists
		// the header cells first, then the data cells from makeData, row by row.
		this.allTextViews = new ArrayList<TextView>();
		// Create Headers
		TableLayout headers = makeHeaders();
		// Create Data
		LinearLayout dataLayout = new LinearLayout(this.current);
		// Vertical stack: the header table sits above the vertical ScrollView, so only the data
		// rows scroll up and down.
		dataLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		dataLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this.current);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(makeData());
		// Add to parent
		dataLayout.addView(headers);
		dataLayout.addView(scrollView);
		CustomHeadersHorizontalScrollView scrollViewHoriz = new CustomHeadersHorizontalScrollView(
				this.current);
		scrollViewHoriz.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		scrollViewHoriz.addView(dataLayout);

		// Add everything to current
		this.addView(scrollViewHoriz);
	}

	/**
	 * Creates the Headers
	 */
	private TableLayout makeHeaders() {
		TableLayout headersTable = new TableLayout(this.current);
		headersTable.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));

		TableRow tableRow = new TableRow(this.current);
		tableRow.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		GridRow row = this.rows.get(0);
		// Every column, including column 0, gets a header cell. null and "null" become empty text,
		// and the header text size is used unscaled.
		for (int columnIndex = 0; columnIndex < row.getColumnCount(); columnIndex++) {
			int colLength = row.getLengths()[columnIndex];
			// Create TextView
			TextView tv = new TextView(this.current);
			tv.setLayoutParams(new TableRow.LayoutParams(
					(int) (colLength * this.current.getResources()
							.getDisplayMetrics().density),
					(int) (this.rowsHeaderHeight * this.current.getResources()
							.getDisplayMetrics().density)));

			tv.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
			tv.setTextColor(Color.BLACK);
			// Get text
			String text = row.getSingleText(columnIndex);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Keeps header text on one line inside its fixed-height cell.
			tv.setSingleLine();
			if (text == null || text.equalsIgnoreCase("null"))
				text = "";
			if (this.hasHTML)
				tv.setText(Html.fromHtml(text));
			else
				tv.setText(text);

			if (this.rowsHeaderTextSize > 0)
				tv.setTextSize(this.rowsHeaderTextSize);
			this.allTextViews.add(tv);

			// Add to TableRow
			tableRow.addView(tv);
		}

		// Add to table
		headersTable.addView(tableRow);
		return headersTable;
	}

	/**
	 * Creates the rows on a scrollable grid
	 * 
	 * @throws Exception
	 */
	private TableLayout makeData() throws Exception {
		// Create array without first element
		ArrayList<GridRow> classToSend = new ArrayList<GridRow>();
		// Passes rows 1..n so the header row is not drawn as data. The same GridRow objects are
		// shared with this list.
		for (int i = 1; i < this.rows.size(); i++) {
			classToSend.add(this.rows.get(i));
		}

		// Make the SimpleGridTableLayout and set all parameters
		SimpleGridTableLayout myTable = new SimpleGridTableLayout(this.current,
				classToSend, this.rowsHeight);
		myTable.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		if (this.hasHTML)
			myTable.setHasHtml(true);
		if (this.rowsHeight > 0)
			myTable.setRowHeight(this.rowsHeight);
		if (this.rowsTextSize > 0)
			myTable.setTextSize(this.rowsTextSize);
		// Passed as is. Null lets SimpleGridTableLayout choose alignment from each cell's text.
		myTable.setAlignments(this.alignments);
		myTable.createGrid();

		this.allTextViews.addAll(myTable.getTextViews());
		return myTable;
	}
}
