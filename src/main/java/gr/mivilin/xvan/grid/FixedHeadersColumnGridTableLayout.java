/*
 * Builds a grid whose first row and first column stay fixed while the rest scrolls, from a list of
 * GridRow in which row 0 holds the headers. createGrid splits the rows into four parts of the
 * inflated layout: the corner cell, the header row (row 0 without column 0), the fixed column
 * (column 0 of the later rows) and a SimpleGridTableLayout fed with the remaining cells. Both
 * horizontal scroll views report to this class as listener, and onScrollChanged copies each one's
 * offset onto the other so headers and data move together. Last, createAllTextViews gathers every
 * cell into one row-major list.
 */
package gr.mivilin.xvan.grid;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

/**
 * Heights, text sizes, HTML mode and alignments are only read when createGrid runs, so they must
 * be set before it and take effect only when it runs again.
 */
public class FixedHeadersColumnGridTableLayout extends LinearLayout implements
		HorizontalScrollViewListener {

	private TextView firstItemTextView;
	private ArrayList<TextView> headerTextViews;
	private ArrayList<TextView> columnTextViews;
	/**
	 * One code per column, column 0 included; createMainTable passes all but the first to
	 * SimpleGridTableLayout, so this must be set before createGrid.
	 */
	private int[] alignments;
	private ArrayList<TextView> allTextViews;
	/**
	 * Data cells from the SimpleGridTableLayout, row by row, without the fixed column or headers.
	 */
	private ArrayList<TextView> textViews;
	private CustomHorizontalScrollView mainTableScrolling,
			headersScrolling;
	/**
	 * Display density, read once here and used by convertToDpsFLOAT.
	 */
	private final float lengthInDps;
	private ArrayList<GridRow> rows;
	private Context context;
	/**
	 * Both in dp, multiplied by density when cells are laid out; both default to 40.
	 */
	private int rowsHeight, rowsHeaderHeight;
	private boolean hasHTML;
	/**
	 * -1 means unset; only values above 0 are applied, otherwise cells keep the TextView default
	 * size.
	 */
	private int rowsTextSize, rowsHeaderTextSize;

	/**
	 * Used when inflated from XML; rows stays null here, so setRows must be called before
	 * createGrid or it throws.
	 */
	public FixedHeadersColumnGridTableLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fixed_header_column_grid, this);

		this.context = context;
		this.rowsHeight = 40;
		setRowsHeaderHeight(40);
		this.hasHTML = false;
		this.rowsTextSize = -1;
		this.rowsHeaderTextSize = -1;
		
		this.lengthInDps = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A rowsHeight of 0 keeps the default of 40 dp; any other value is taken as given.
	 */
	public FixedHeadersColumnGridTableLayout(Context context,
			ArrayList<GridRow> rows, int rowsHeight) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fixed_header_column_grid, this);

		this.context = context;
		this.rows = rows;
		this.rowsHeight = 40;
		if (rowsHeight != 0)
			this.rowsHeight = rowsHeight;
		setRowsHeaderHeight(40);
		this.hasHTML = false;
		this.rowsTextSize = -1;
		this.rowsHeaderTextSize = -1;

		
	    this.lengthInDps = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Drops every child and inflates the layout again so the ids that createGrid looks up exist
	 * once more; stored rows and settings are kept.
	 */
	public void clearTable() {
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fixed_header_column_grid, this);
	}

	/**
	 * Scales by density and adds 0.5. For example, 14 at density 2.0 gives 28.5, which setTextSize
	 * then takes as pixels, so the headers get the size that the data cells get as sp.
	 */
	private float convertToDpsFLOAT(float lengthInPixels) {
		return lengthInPixels * this.lengthInDps + 0.5f;
	}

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

	public void setHasHtml(boolean hasHTML) {
		this.hasHTML = hasHTML;
	}

	public boolean hasHtml() {
		return hasHTML;
	}

	public int[] getAlignments() {
		return alignments;
	}

	public void setAlignments(int[] alignments) {
		this.alignments = alignments;
	}

	public ArrayList<TextView> getHeaderTextViews() {
		return headerTextViews;
	}

	public ArrayList<TextView> getColumnTextViews() {
		return columnTextViews;
	}

	public ArrayList<TextView> getAllGridTextViews() {
		return allTextViews;
	}

	public int getRowsHeaderHeight() {
		return rowsHeaderHeight;
	}

	public void setRowsHeaderHeight(int rowsHeaderHeight) {
		this.rowsHeaderHeight = rowsHeaderHeight;
	}

	public int getRowsTextSize() {
		return rowsTextSize;
	}

	public void setRowsTextSize(int rowsTextSize) {
		this.rowsTextSize = rowsTextSize;
	}

	public int getRowsHeaderTextSize() {
		return rowsHeaderTextSize;
	}

	public void setRowsHeaderTextSize(int rowsHeaderTextSize) {
		this.rowsHeaderTextSize = rowsHeaderTextSize;
	}

	/**
	 * Row 0 is the header row and at least one data row must follow, hence the size check.
	 * createAllTextViews runs last because it reads the lists filled by the three earlier steps.
	 */
	public void createGrid() throws Exception {
		// Checkings
		if (this.rows == null || this.rows.size() < 2)
			throw new Exception("Rows are either null or the size is less than 2.");

		// Create First Item in grid
		createFirstElement(this.rows.get(0).getSingleText(0), this.rows.get(0)
				.getLengths()[0]);
		// Create Headers
		createHeaders(this.rows.get(0));
		// Create Column
		createColumn();
		// Create the Main Table
		createMainTable();

		// Horizontal Scrolling to Sync both headers and rows
		mainTableScrolling = (CustomHorizontalScrollView) findViewById(R.id.HeaderHorizontalScrollView);
		// Each scroll view reports to onScrollChanged, which copies its position to the other one.
		headersScrolling = (CustomHorizontalScrollView) findViewById(R.id.TableHorizontalScrollViewForGrid);
		mainTableScrolling.setScrollViewListener(this);
		headersScrolling.setScrollViewListener(this);

		// Get all TextViews of grid
		createAllTextViews();
	}

	/**
	 * Fills the corner cell with row 0, column 0. Width and header height are dp values turned
	 * into pixels by multiplying by density, e.g. 100 at density 1.5 gives 150 px.
	 */
	private void createFirstElement(String text, int width) {
		TableLayout firstTextView = (TableLayout) findViewById(R.id.FirstItemInGrid);
		firstTextView.removeAllViews();

		TableRow row = new TableRow(this.context);
		row.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(this.context);
		tv.setLayoutParams(new TableRow.LayoutParams(
				(int) ((width) * this.context.getResources()
						.getDisplayMetrics().density),
				(int) (this.rowsHeaderHeight * this.context.getResources()
						.getDisplayMetrics().density)));
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setText(text);
		if (this.rowsHeaderTextSize > 0)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.convertToDpsFLOAT(this.rowsHeaderTextSize));
		tv.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
		row.addView(tv);

		firstTextView.addView(row);

		this.firstItemTextView = tv;
	}

	/**
	 * Makes one header cell for each column from 1 on; column 0 is shown by the corner cell.
	 */
	private void createHeaders(GridRow row) {
		TableLayout headersTable = (TableLayout) findViewById(R.id.FixedHeaderForGrid);
		headersTable.removeAllViews();
		this.headerTextViews = new ArrayList<TextView>();

		TableRow tableRow = new TableRow(this.context);
		tableRow.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		for (int columnIndex = 1; columnIndex < row.getColumnCount(); columnIndex++) {
			int colLength = row.getLengths()[columnIndex];
			// Create TextView
			TextView tv = new TextView(this.context);
			tv.setLayoutParams(new TableRow.LayoutParams(
					(int) (colLength * this.context.getResources()
							.getDisplayMetrics().density),
					(int) (this.rowsHeaderHeight * this.context.getResources()
							.getDisplayMetrics().density)));
			tv.setText(row.getText()[columnIndex]);
			if (this.rowsHeaderTextSize > 0)
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.convertToDpsFLOAT(this.rowsHeaderTextSize));
			tv.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			this.headerTextViews.add(tv);

			// Add to TableRow
			tableRow.addView(tv);

		}
		// Add to table
		headersTable.addView(tableRow);

	}

	/**
	 * Every data row gets one cell here from its column 0, all sized to the header row's column 0
	 * width and to rowsHeight.
	 */
	private void createColumn() {
		TableLayout colTable = (TableLayout) findViewById(R.id.FixedColumnForGrid);
		colTable.removeAllViews();
		this.columnTextViews = new ArrayList<TextView>();
		int colWidth = this.rows.get(0).getLengths()[0];
		
		for (int rowIndex = 1; rowIndex < this.rows.size(); rowIndex++) {
			TableRow tableRow = new TableRow(this.context);
			tableRow.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT));

			TextView tv = new TextView(this.context);
			tv.setLayoutParams(new TableRow.LayoutParams(
					(int) (colWidth * this.context.getResources()
							.getDisplayMetrics().density),
					(int) (this.rowsHeight * this.context.getResources()
							.getDisplayMetrics().density)));

			// Get text
			String text = this.rows.get(rowIndex).getSingleText(0);

			tv.setGravity(Gravity.CENTER_VERTICAL);

			tv.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
			tv.setTextColor(Color.BLACK);

			// null, the text "null" in any case and whitespace-only text are all replaced by a
			// non-breaking space: "&nbsp;", which Html.fromHtml turns into one, or the character
			// itself when the text is not HTML.
			if (text == null || text.equalsIgnoreCase("null"))
				text = "";
			if (text.trim().equalsIgnoreCase(""))
				text = this.hasHTML ? "&nbsp;" : "\u00a0";

			if (this.hasHTML)
				tv.setText(Html.fromHtml(text));
			else
				tv.setText(text);

			if (this.rowsTextSize > 0)
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.convertToDpsFLOAT(this.rowsTextSize));

			this.columnTextViews.add(tv);

			tableRow.addView(tv);
			colTable.addView(tableRow);

		}
	}

	/**
	 * Row height and text size are passed only when above 0, so the child keeps its own defaults
	 * otherwise; the text size goes on unscaled and the child applies it as sp.
	 */
	private void createMainTable() throws Exception {
		// Prepare Grid rows for main table
		SimpleGridTableLayout mainTable = (SimpleGridTableLayout) findViewById(R.id.TableLayoutForData);
		mainTable.removeAllViews();

		mainTable.setRows(prepareMainTableGridRows());
		mainTable.setAlignments(prepareMainTableAlignments());

		if (this.rowsHeight > 0)
			mainTable.setRowHeight(this.rowsHeight);
		if (this.rowsTextSize > 0)
			mainTable.setTextSize(this.rowsTextSize);
		mainTable.setHasHtml(this.hasHTML);
		mainTable.createGrid();

		this.textViews = mainTable.getTextViews();
	}

	/**
	 * Copies each data row without its column 0. Array sizes and the loop bound come from the
	 * header row, so every data row needs at least as many texts and lengths as the header; with 4
	 * header columns each copy holds 3.
	 */
	private ArrayList<GridRow> prepareMainTableGridRows() {
		ArrayList<GridRow> rows = new ArrayList<GridRow>();
		int columnCount = this.rows.get(0).getColumnCount();
		for (int rowIndex = 1; rowIndex < this.rows.size(); rowIndex++) {
			String[] rowValues = new String[this.rows.get(0).getText().length - 1];
			int[] lengths = new int[this.rows.get(0).getLengths().length - 1];
			for (int columnIndex = 1; columnIndex < columnCount; columnIndex++) {
				rowValues[columnIndex - 1] = this.rows.get(rowIndex).getText()[columnIndex];
				lengths[columnIndex - 1] = this.rows.get(rowIndex).getLengths()[columnIndex];
			}
			GridRow gridRow = new GridRow(this.rows.get(rowIndex).getObject(), rowValues, lengths, null);
			rows.add(gridRow);
		}
		return rows;
	}

	/**
	 * Drops the first code to match the columns left in the main table, e.g. {1,2,2} becomes
	 * {2,2}.
	 */
	private int[] prepareMainTableAlignments() {
		int[] finalAlign = new int[(this.alignments.length - 1)];
		for (int i = 0; i < finalAlign.length; i++) {
			finalAlign[i] = this.alignments[(i + 1)];
		}
		return finalAlign;
	}

	/**
	 * Walks cell numbers in row-major order: 0 is the corner, 1 to columnCount-1 are headers, then
	 * each multiple of columnCount starts a row with a fixed-column cell and the rest take data
	 * cells in turn. With 3 rows and 3 columns, cell 3 takes column cell 0, cells 4 and 5 data
	 * cells 0 and 1, cell 6 column cell 1, and cells 7 and 8 data cells 2 and 3.
	 */
	private void createAllTextViews() {
		this.allTextViews = new ArrayList<TextView>();

		int rowCount = this.rows.size();
		int columnCount = this.rows.get(0).getColumnCount();

		int totalCells = rowCount * columnCount;
		this.allTextViews.add(this.firstItemTextView);

		int textViewsIndex = 0;
		int columnTextViewsIndex = 0;

		for (int cell = 1; cell < totalCells; cell++) {
			if (cell <= (columnCount - 1))
				this.allTextViews.add(this.headerTextViews
						.get((cell - 1)));
			else {
				int xPoint = cell % columnCount;

				if (xPoint == 0) {
					this.allTextViews.add(this.columnTextViews
							.get(columnTextViewsIndex));

					columnTextViewsIndex++;
				} else if (xPoint != 0) {

					this.allTextViews.add(this.textViews.get(textViewsIndex));

					textViewsIndex++;
				}
			}
		}
	}

	/**
	 * A scroll view that is neither of the two stored ones is ignored.
	 */
	@Override
	public void onScrollChanged(CustomHorizontalScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		
		if (scrollView == headersScrolling) {
			this.mainTableScrolling.scrollTo(x, y);
		} else {
			if (scrollView == this.mainTableScrolling) {
				this.headersScrolling.scrollTo(x, y);
			}
		}

	}
}
