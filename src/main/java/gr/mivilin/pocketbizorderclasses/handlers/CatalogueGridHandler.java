package gr.mivilin.pocketbizorderclasses.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.adapters.CatalogueGridAdapter;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField.ExtraFieldMode;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments.CatalogueFragment;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.siebenkeyboardlib.GridKeyboard;
import gr.mivilin.siebenkeyboardlib.eventdispatcher.EventDispatcher;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

/**
 * Click handler of one catalogue grid cell. A tap on a cell of an editable number column opens
 * the grid keyboard on the cell, and the value typed there reaches
 * {@link #updatePreviousTextFromKeyboard(String, State)}; a text column (or a screen without a
 * grid keyboard) asks for the value in a dialog instead, and a boolean column is toggled
 * ({@link #handleBooleanExtraEditableField}). Cells of other columns do nothing.
 * <p>
 * Cells are addressed as in {@code gridRows}: row 0 is the header, so data rows start at 1, and
 * {@code position} is {@code row * cellsPerRow + cell}.
 */
public class CatalogueGridHandler implements View.OnClickListener {

    /**
     * The cell whose value is being entered: its column attributes, its row in
     * {@code gridRows}, its cell index and its text view.
     */
    public static class State {
        public final GridColumnAttributes attrs;
        public final int row;
        public final int column;
        public final TextView textView;

        public State(GridColumnAttributes attrs, int row, int column, TextView textView) {
            this.attrs = attrs;
            this.row = row;
            this.column = column;
            this.textView = textView;
        }
    }

    /** First character of the text of a blank cell. */
    private static final char BLANK_CELL = '\u00a0';

    protected Activity context;
    protected TextView textView;
    /** Flat index of the cell: row * cellsPerRow + cell. */
    protected int position;
    protected ArrayList<GridRow> gridRows;
    /** Attributes of the cell's column. */
    protected GridColumnAttributes attrs;
    protected GridKeyboard keyboard;
    /** Cell index of the cell in its row. */
    protected int currentColumn;
    /** Index of the cell's row in {@code gridRows}. */
    protected int currentRow;

    private final GeneralGridXMLParsing gridXMLParsing;
    private final CatalogueFragment catalogueFragment;

    public CatalogueGridHandler(Activity context, View v, int position, ArrayList<GridRow> gridRows,
                                GridColumnAttributes attrs, GeneralGridXMLParsing gridXMLParsing,
                                CatalogueFragment catalogueFragment, GridKeyboard keyboard,
                                int currentColumn, int currentRow) {
        this.context = context;
        this.textView = (TextView) v;
        this.position = position;
        this.gridRows = gridRows;
        this.attrs = attrs;
        this.gridXMLParsing = gridXMLParsing;
        this.catalogueFragment = catalogueFragment;
        this.keyboard = keyboard;
        this.currentColumn = currentColumn;
        this.currentRow = currentRow;
    }

    public CatalogueFragment getCatalogueFragment() {
        return catalogueFragment;
    }

    public GeneralGridXMLParsing getGridXMLParsing() {
        return gridXMLParsing;
    }

    @Override
    public void onClick(View v) {
        if (!attrs.isEditable()) {
            return;
        }
        final State state = new State(attrs, currentRow, currentColumn, textView);
        if (keyboard != null && attrs.getType() != ExtraFieldMode.TEXT
                && attrs.getType() != ExtraFieldMode.BOOLEAN) {
            // Opening hands the previous cell's value to its listener, which is then replaced.
            EventDispatcher dispatcher = catalogueFragment.getTextViewChangedDispatcher();
            keyboard.open(textView, dispatcher);
            dispatcher.dispose();
            dispatcher.addEventListener(new EventDispatcher.EventListener() {
                @Override
                public void onEvent(EventDispatcher.Event event) {
                    updatePreviousTextFromKeyboard(event.getText(), state);
                    initScriptingObjectsAndExecute();
                }
            });
            return;
        }
        // Input goes to one place at a time, so an open grid keyboard is closed first.
        if (keyboard != null && keyboard.getVisibility() == View.VISIBLE) {
            catalogueFragment.getTextViewChangedDispatcher().dispose();
            keyboard.close();
        }
        if (attrs.getType() == ExtraFieldMode.BOOLEAN) {
            handleBooleanExtraEditableField(position,
                    (CatalogueObjectRowCommon) gridRows.get(currentRow).getObject());
            initScriptingObjectsAndExecute();
            return;
        }
        askForValue(state);
    }

    /**
     * Asks for the cell's new value, starting from the current one (empty for a blank cell).
     * OK passes the text to {@link #updatePreviousTextFromKeyboard(String, State)}.
     */
    private void askForValue(final State state) {
        final EditText input = new EditText(context);
        if (state.attrs.getType() == ExtraFieldMode.TEXT) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (state.attrs.getType() == ExtraFieldMode.INTEGER) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        String current = state.textView.getText().toString();
        if (current.length() > 0 && current.charAt(0) == BLANK_CELL) {
            current = "";
        }
        input.setText(current);
        input.setSelectAllOnFocus(true);

        new AlertDialog.Builder(context)
                .setTitle(Html.fromHtml(state.attrs.getName()))
                .setView(input)
                .setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updatePreviousTextFromKeyboard(input.getText().toString(), state);
                        initScriptingObjectsAndExecute();
                    }
                })
                .setNegativeButton(R.string.CancelAlertBtn, null)
                .show();
    }

    /**
     * Takes the value entered for the cell of {@code state}. Here every column is kept as an
     * extra editable field of the row; subclasses handle their quantity columns themselves.
     */
    public void updatePreviousTextFromKeyboard(String stringValue, State state) {
        updateOtherEditableValues(stringValue, state);
    }

    /**
     * Stores the value of a column other than the quantities in the row's extra editable field
     * for that column, and shows it formatted by the field's mode. An empty value (or the blank
     * cell text) clears the field. A number column refuses text that is not a number.
     */
    public void updateOtherEditableValues(String stringValue, State state) {
        CatalogueObjectRowCommon row = (CatalogueObjectRowCommon) gridRows.get(state.row).getObject();
        ExtraFieldMode mode = state.attrs.getType();
        boolean empty = stringValue.length() == 0 || stringValue.charAt(0) == BLANK_CELL;

        if (!empty && (mode == ExtraFieldMode.FLOAT || mode == ExtraFieldMode.INTEGER)
                && !Utils.checkForValidFloatNumber(stringValue)) {
            createAlertDialogForNonFloatNumber(stringValue);
            return;
        }

        CatalogueExtraEditableField field = extraFieldOf(row, state.attrs);
        String displayValue;
        if (empty) {
            field.setStorevalue(null);
            displayValue = "";
        } else {
            field.setStorevalue(stringValue);
            displayValue = CatalogueExtraEditableField.formatDisplayValueByMode(stringValue, mode);
        }
        field.setDisplayvalue(displayValue);
        showCellValue(state, displayValue);
    }

    /**
     * Toggles a yes/no column of the row between "1" and "0".
     *
     * @param position flat index of the cell
     */
    public void handleBooleanExtraEditableField(int position, CatalogueObjectRowCommon objCatalogueRow) {
        CatalogueExtraEditableField field = extraFieldOf(objCatalogueRow, attrs);
        String storeValue = "1".equals(field.getStorevalue()) ? "0" : "1";
        String displayValue = CatalogueExtraEditableField.formatDisplayValueByMode(storeValue, ExtraFieldMode.BOOLEAN);
        field.setStorevalue(storeValue);
        field.setDisplayvalue(displayValue);

        int cellsPerRow = gridRows.get(0).getColumnCount();
        showCellValue(new State(attrs, position / cellsPerRow, position % cellsPerRow, textView), displayValue);
    }

    /**
     * Runs after a value was entered; a place for the scripts of an application. Nothing here.
     */
    public void initScriptingObjectsAndExecute() {
    }

    /**
     * Tells the user that the value typed into a number column is not a number.
     */
    public void createAlertDialogForNonFloatNumber(String value) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(String.format(context.getString(R.string.XMLValueNotValid), "'" + value + "'"))
                .setNeutralButton(R.string.OKAlertBtn, null)
                .show();
    }

    /**
     * The row's extra editable field for the column, added to the row when it has none yet.
     */
    private CatalogueExtraEditableField extraFieldOf(CatalogueObjectRowCommon row, GridColumnAttributes column) {
        CatalogueExtraEditableField field = CatalogueExtraEditableField.findExtraFieldTypeByDatamember(
                row.getExtraEditableColumns(), column.getDataMember());
        if (field == null) {
            field = new CatalogueExtraEditableField();
            field.setDatamember(column.getDataMember());
            field.setMode(column.getType());
            row.addNewExtraEditableColumn(field);
        }
        return field;
    }

    /**
     * Shows the value in the cell and in its grid row, redraws the table and switches the
     * catalogue to its actions tab.
     */
    private void showCellValue(State state, String displayValue) {
        state.textView.setText(displayValue);
        gridRows.get(state.row).setSingleText(displayValue, state.column);
        CatalogueGridAdapter adapter = catalogueFragment.getCatalogueTableAdapter();
        adapter.setGridRows(gridRows);
        adapter.notifyDataSetChanged();
        catalogueFragment.enableActionsTab();
    }
}
