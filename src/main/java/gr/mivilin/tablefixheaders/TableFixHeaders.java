package gr.mivilin.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import gr.mivilin.tablefixheaders.adapters.TableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Table whose header row and first column stay in place while the body scrolls both ways under
 * them; the header row scrolls sideways with the body, the first column up and down with it.
 * The cells come from a {@link TableAdapter}. Only the cells in sight have views; views of cells
 * scrolled away are reused for cells of the same view type. A data change binds the cells in
 * sight again, reusing their views in place.
 */
public class TableFixHeaders extends ViewGroup {

    /** A cell in sight: its position, view type and view. */
    private static class Cell {
        final int row;
        final int column;
        final int type;
        final View view;

        Cell(int row, int column, int type, View view) {
            this.row = row;
            this.column = column;
            this.type = type;
            this.view = view;
        }
    }

    private TableAdapter adapter;
    private int rowCount;
    private int columnCount;
    /** widths[0] is the first column, widths[c + 1] body column c. */
    private int[] widths = new int[0];
    /** heights[0] is the header row, heights[r + 1] body row r. */
    private int[] heights = new int[0];
    /** Left edge of body column c, counted from the body's left edge. */
    private int[] columnStarts = new int[0];
    /** Top edge of body row r, counted from the body's top edge. */
    private int[] rowStarts = new int[0];
    private int bodyWidth;
    private int bodyHeight;

    /** How far the body is scrolled. */
    private int offsetX;
    private int offsetY;

    private final HashMap<Long, Cell> cells = new HashMap<Long, Cell>();
    private final IdentityHashMap<View, Cell> cellsByView = new IdentityHashMap<View, Cell>();
    private ArrayList<ArrayList<View>> recycled = new ArrayList<ArrayList<View>>();
    private boolean dataChanged;

    private boolean touchDisabled;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            readSizes();
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
        setWillNotDraw(false);
    }

    /**
     * Shows the adapter's cells, scrolled to the top left.
     */
    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        removeAllCells();
        this.adapter = adapter;
        scroller.forceFinished(true);
        offsetX = 0;
        offsetY = 0;
        recycled = new ArrayList<ArrayList<View>>();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycled.add(new ArrayList<View>());
            }
        }
        readSizes();
        dataChanged = false;
        requestLayout();
        invalidate();
    }

    /**
     * Empties the table: the adapter is let go, all cells are removed and the scroll position
     * goes back to the top left. The table stays empty until an adapter is set again.
     */
    public void resetTable() {
        setAdapter(null);
    }

    /**
     * @param disable true to ignore all touches on the table and its cells
     */
    public void setDisableTouchEvent(boolean disable) {
        this.touchDisabled = disable;
        if (disable) {
            scroller.forceFinished(true);
        }
    }

    private void readSizes() {
        bodyWidth = 0;
        bodyHeight = 0;
        if (adapter == null) {
            rowCount = 0;
            columnCount = 0;
            widths = new int[0];
            heights = new int[0];
            columnStarts = new int[0];
            rowStarts = new int[0];
            return;
        }
        rowCount = adapter.getRowCount();
        columnCount = adapter.getColumnCount();
        widths = new int[columnCount + 1];
        columnStarts = new int[columnCount];
        widths[0] = adapter.getWidth(-1);
        for (int c = 0; c < columnCount; c++) {
            widths[c + 1] = adapter.getWidth(c);
            columnStarts[c] = bodyWidth;
            bodyWidth += widths[c + 1];
        }
        heights = new int[rowCount + 1];
        rowStarts = new int[rowCount];
        heights[0] = adapter.getHeight(-1);
        for (int r = 0; r < rowCount; r++) {
            heights[r + 1] = adapter.getHeight(r);
            rowStarts[r] = bodyHeight;
            bodyHeight += heights[r + 1];
        }
    }

    private int headerWidth() {
        return widths.length == 0 ? 0 : widths[0];
    }

    private int headerHeight() {
        return heights.length == 0 ? 0 : heights[0];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(headerWidth() + bodyWidth, widthMeasureSpec);
        int height = resolveSize(headerHeight() + bodyHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCells(dataChanged);
        dataChanged = false;
    }

    /**
     * Makes the cells in sight match the scroll position: cells that left the view are removed
     * (their views kept for reuse), cells that came into view are created, and all are placed.
     *
     * @param rebind whether the cells already shown are to be bound to the adapter again
     */
    private void layoutCells(boolean rebind) {
        if (adapter == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int headerWidth = headerWidth();
        int headerHeight = headerHeight();
        offsetX = Math.max(0, Math.min(offsetX, headerWidth + bodyWidth - width));
        offsetY = Math.max(0, Math.min(offsetY, headerHeight + bodyHeight - height));

        Iterator<Cell> shown = cells.values().iterator();
        while (shown.hasNext()) {
            Cell cell = shown.next();
            if (!isColumnInSight(cell.column, width) || !isRowInSight(cell.row, height)) {
                shown.remove();
                dropCell(cell);
            }
        }

        for (int row = -1; row < rowCount; row++) {
            if (!isRowInSight(row, height)) {
                continue;
            }
            int top = row == -1 ? 0 : headerHeight + rowStarts[row] - offsetY;
            for (int column = -1; column < columnCount; column++) {
                if (!isColumnInSight(column, width)) {
                    continue;
                }
                int left = column == -1 ? 0 : headerWidth + columnStarts[column] - offsetX;
                placeCell(row, column, left, top, rebind);
            }
        }
    }

    private boolean isColumnInSight(int column, int width) {
        if (column >= columnCount || widths[column + 1] <= 0) {
            return false;
        }
        if (column == -1) {
            return true;
        }
        int left = headerWidth() + columnStarts[column] - offsetX;
        return left + widths[column + 1] > headerWidth() && left < width;
    }

    private boolean isRowInSight(int row, int height) {
        if (row >= rowCount || heights[row + 1] <= 0) {
            return false;
        }
        if (row == -1) {
            return true;
        }
        int top = headerHeight() + rowStarts[row] - offsetY;
        return top + heights[row + 1] > headerHeight() && top < height;
    }

    private void placeCell(int row, int column, int left, int top, boolean rebind) {
        long key = key(row, column);
        Cell cell = cells.get(key);
        boolean created = false;
        if (cell == null || rebind) {
            int type = adapter.getItemViewType(row, column);
            View convertView;
            if (cell != null && cell.type == type) {
                convertView = cell.view;
            } else {
                if (cell != null) {
                    cells.remove(key);
                    dropCell(cell);
                    cell = null;
                }
                convertView = takeRecycled(type);
            }
            View view = adapter.getView(row, column, convertView, this);
            if (cell != null && view != cell.view) {
                cells.remove(key);
                dropCell(cell);
                cell = null;
            }
            if (cell == null) {
                cell = new Cell(row, column, type, view);
                cells.put(key, cell);
                cellsByView.put(view, cell);
                LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                // Body cells go first and the corner last, so that the headers are drawn over the
                // body and the corner over the headers, and each gets touches before what lies
                // under it.
                Cell corner = cells.get(key(-1, -1));
                addViewInLayout(view, row == -1 || column == -1
                        ? (corner == null || corner == cell ? -1 : indexOfChild(corner.view)) : 0,
                        params, true);
                created = true;
            }
        }
        int w = widths[column + 1];
        int h = heights[row + 1];
        View view = cell.view;
        if (created || rebind || view.isLayoutRequested()) {
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        view.layout(left, top, left + w, top + h);
    }

    private static long key(int row, int column) {
        return ((long) (row + 1) << 32) | (column + 1);
    }

    private View takeRecycled(int type) {
        if (type < 0 || type >= recycled.size()) {
            return null;
        }
        ArrayList<View> views = recycled.get(type);
        return views.isEmpty() ? null : views.remove(views.size() - 1);
    }

    /**
     * Removes the cell's view from the table and keeps it for reuse.
     */
    private void dropCell(Cell cell) {
        cellsByView.remove(cell.view);
        removeViewInLayout(cell.view);
        if (cell.type >= 0 && cell.type < recycled.size()) {
            recycled.get(cell.type).add(cell.view);
        }
    }

    private void removeAllCells() {
        cells.clear();
        cellsByView.clear();
        removeAllViewsInLayout();
    }

    /**
     * Clips each cell to its part of the table, so body cells never show over the headers and
     * header cells never over the corner.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Cell cell = cellsByView.get(child);
        if (cell == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipRect(cell.column == -1 ? 0 : headerWidth(), cell.row == -1 ? 0 : headerHeight(),
                getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    private void scrollCellsTo(int x, int y) {
        offsetX = x;
        offsetY = y;
        layoutCells(false);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollCellsTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchDisabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - ev.getX());
                int dy = (int) (lastY - ev.getY());
                if (dx != 0 || dy != 0) {
                    lastX -= dx;
                    lastY -= dy;
                    scrollCellsTo(offsetX + dx, offsetY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
                    int maxX = Math.max(0, headerWidth() + bodyWidth - getWidth());
                    int maxY = Math.max(0, headerHeight() + bodyHeight - getHeight());
                    scroller.fling(offsetX, offsetY, -velocityX, -velocityY, 0, maxX, 0, maxY);
                    postInvalidateOnAnimation();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
