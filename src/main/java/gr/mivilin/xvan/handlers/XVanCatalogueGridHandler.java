/*
 * Handles quantity edits typed into the XVan catalogue grid, on top of the shared
 * CatalogueGridHandler. Keyboard input enters through updatePreviousTextFromKeyboard. It sends
 * non-quantity columns to updateOtherEditableValues, may convert qtyA and qtyB input into package
 * quantities, and passes every quantity entry to updateInsertedQuantityForAlertWithQty for
 * validation and a stock check. That method writes the rounded value to the cell and calls
 * updateQuantities, which stores it on the row's CatalogueObjectRow, rewrites the paired cells and
 * refreshes the fragment's table adapter. The SDT updQty setting decides which quantity columns
 * may change, and the texts of row 0 are matched against column names to find target cells.
 */
package gr.mivilin.xvan.handlers;

import android.app.Activity;
import android.view.View;

import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQuantityInPackages;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.handlers.CatalogueGridHandler;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.siebenkeyboardlib.GridKeyboard;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.fragments.XVanCatalogueFragment;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;

import java.util.ArrayList;

public class XVanCatalogueGridHandler extends CatalogueGridHandler {


    /**
     * Cell count of row 0, used to split the flat position into a row (position / columns) and a
     * column (position % columns); with 5 columns, position 12 is row 2, column 2.
     */
    private int columns;


    public XVanCatalogueGridHandler(Activity act, View v, int columnCount,
                                    ArrayList<GridRow> gridRows, GridColumnAttributes selectedColumnAttrs,
                                    XVanGridXMLParsing gridXMLParsing, XVanCatalogueFragment catalogueFragment,
                                    GridKeyboard gridKeyboard, int position, int currRow) {
        super(act, v, columnCount, gridRows, selectedColumnAttrs, gridXMLParsing, catalogueFragment, gridKeyboard, position, currRow);
        // gridRows must hold at least one row here, otherwise get(0) throws
        // IndexOutOfBoundsException.
        this.columns = gridRows.get(0).getColumnCount();
    }

    /**
     * The constructor only accepts an XVanCatalogueFragment, so this narrowing cast relies on the
     * base class returning the fragment it was given.
     */
    @Override
    public XVanCatalogueFragment getCatalogueFragment() {
        return (XVanCatalogueFragment) super.getCatalogueFragment();
    }

    /**
     * Same reasoning as the fragment getter: the constructor takes an XVanGridXMLParsing, and the
     * cast depends on the base class handing that object back.
     */
    @Override
    public XVanGridXMLParsing getGridXMLParsing() {
        return (XVanGridXMLParsing)super.getGridXMLParsing();
    }

    // Returns false if validation of the typed quantity fails
    private boolean updateInsertedQuantityForAlertWithQty(String stringValueA, final State state) {

        // The row object is found by position / columns, while the rounded text further down is
        // written at currentRow and currentColumn.
        CatalogueObjectRow objCatalogueRow = (CatalogueObjectRow) gridRows.get(position / columns).getObject();

        // Empty input or input starting with a non-breaking space clears the cell
        if (stringValueA.equalsIgnoreCase("") || stringValueA.length() > 0 && stringValueA.charAt(0) == '\u00a0') {
            // The clear is skipped when the cell already shows text starting with a non-breaking
            // space; an empty cell is still reset. In both cases the method reports success.
            if (this.textView.getText().length() <= 0 || this.textView.getText().charAt(0) != '\u00a0') {
                this.textView.setText("");
                this.gridRows.get((this.position / this.columns)).setSingleText("", this.position % this.columns);
                getCatalogueFragment().getCatalogueTableAdapter().setGridRows(gridRows);
                getCatalogueFragment().getCatalogueTableAdapter().notifyDataSetChanged();
                // "0" keeps the number parse in updateQuantities valid, while the empty second
                // argument makes it store -1 and blank the paired cells.
                updateQuantities("0", "");
            }
            return true;
        }

        // Non-numeric input is rejected with an alert and leaves the cell and row object
        // unchanged.
        if (!Utils.checkForValidFloatNumber(stringValueA)) {
            createAlertDialogForNonFloatNumber(stringValueA);
            return false;
        }

        try {

            // The stock check runs only when updQty is -1. checkStockAvailability returns true
            // when the amount exceeds available stock, so the edit is refused and the message
            // shows the stock figure.
            if (((XVanApp)context.getApplication()).getSDT().getUpdQty() == -1 && this.checkStockAvailability(Float.valueOf(stringValueA), objCatalogueRow, this.attrs)) {

                getCatalogueFragment().showInformativeMessage(context.getString(R.string.XVanDetailNoStockForAProduct,objCatalogueRow.getAvailableStock()));
           return false;
            }
            // The cell shows the value after RoundQty, so what the user sees is the rounded amount
            // rather than the raw input.
            Float stringValue = Float.valueOf(RoundingFunctions.RoundQty(new Float(stringValueA)).floatValue());
            this.textView.setText(stringValue.toString());
            gridRows.get(this.currentRow).setSingleText(stringValue.toString(), this.currentColumn);

            getCatalogueFragment().getCatalogueTableAdapter().setGridRows(gridRows);
            getCatalogueFragment().getCatalogueTableAdapter().notifyDataSetChanged();

            // The raw input, not the rounded text, is passed on; updateQuantities rounds it again
            // before storing it on the row object.
            updateQuantities(stringValueA, stringValueA);
        } catch (Exception e) {
            // Any failure after validation leaves the unrounded input on screen, and the method
            // still returns true.
            this.textView.setText(stringValueA);
            e.printStackTrace();
        }
        return true;

    }

    /**
     * stringValueA supplies the number to parse and store, and an empty stringValue marks a clear,
     * which stores -1. Each branch follows the same pattern: store the edited quantity, read the
     * partner value back from the row object, find the partner column's name among the column
     * attributes, then find the row-0 cell with that text and write the partner value at the same
     * index in the edited row.
     */
    private void updateQuantities(String stringValueA, String stringValue) {
        // A row index past the end returns before any store and before the adapter refresh at the
        // end.
        if ((position / columns) > gridRows.size() - 1) {
            return;
        }

        // updQty -1 allows only qtyA and qtyB edits, 1 allows only the fresh and expired columns,
        // and 0 allows both. Any other value stores nothing here but still refreshes the adapter.
        int updQty = ((XVanApp)context.getApplication()).getSDT().getUpdQty();
        CatalogueObjectRow objCatalogueRow = (CatalogueObjectRow) gridRows.get(position / columns).getObject();
        boolean isReadOnlyB = !(objCatalogueRow.getRatioTo() > 0.0f) || !(objCatalogueRow.getRatioFrom() > 0.0f);


        if (((updQty == -1) || (updQty == 0)) && attrs.getDataMember().equalsIgnoreCase("qtyA")) {
            float selectedQuantityA = RoundingFunctions.RoundQty(new Float(stringValueA));
            if (stringValue.equalsIgnoreCase("")) {
                objCatalogueRow.setQtyA(-1.0f);
            } else {
                objCatalogueRow.setQtyA(selectedQuantityA);
            }
            // The qtyB cell is rewritten only when the row reports a B quantity. Its value is read
            // after setQtyA, so it reflects the object's state after the store.
            if (objCatalogueRow.hasQuantityB()) {
                float quantityB = objCatalogueRow.getQtyB();

                // Row 0's cell texts serve as the lookup table: the index whose text equals the
                // qtyB attribute's name is the index written in the edited row.
                GridRow row = gridRows.get(0);
                int numColumns = getGridXMLParsing().getColumnAttributes().size();
                // If no attribute has data member qtyB, the label stays empty, so only a row-0
                // cell with empty text would match.
                String qtyBLabel = "";
                for (int i = 0; i < numColumns; ++i) {
                    if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("qtyB")) {
                        qtyBLabel = getGridXMLParsing().getColumnAttributes().get(i).getName();
                        break;
                    }
                }
                numColumns = row.getColumnCount();
                for (int i = 0; i < numColumns; ++i) {
                    if (row.getSingleText(i).equalsIgnoreCase(qtyBLabel)) {
                        if (stringValue.equalsIgnoreCase("")) {
                            this.gridRows.get(this.position / this.columns).setSingleText("", i);
                            break;
                        }
                        this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(quantityB), i);
                        break;
                    }
                }
            }
        } else if (((updQty == -1) || (updQty == 0)) && attrs.getDataMember().equalsIgnoreCase("qtyB")) {
            // Unlike the qtyA branch, editing qtyB rewrites the qtyA cell with no check on whether
            // the row has a B quantity.
            float selectedQuantityB = RoundingFunctions.RoundQty(new Float(stringValueA));
            if (stringValue.equalsIgnoreCase("")) {
                objCatalogueRow.setQtyB(-1.0f);
            } else {
                objCatalogueRow.setQtyB(selectedQuantityB);
            }
            float quantityA = objCatalogueRow.getQtyA();

            GridRow row = gridRows.get(0);
            int numColumns = getGridXMLParsing().getColumnAttributes().size();
            String qtyALabel = "";
            for (int i = 0; i < numColumns; ++i) {
                if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("qtyA")) {
                    qtyALabel = getGridXMLParsing().getColumnAttributes().get(i).getName();
                    break;
                }
            }
            numColumns = row.getColumnCount();
            for (int i = 0; i < numColumns; ++i) {
                if (row.getSingleText(i).equalsIgnoreCase(qtyALabel)) {
                    if (stringValue.equalsIgnoreCase("")) {
                        this.gridRows.get(this.position / this.columns).setSingleText("", i);
                        break;
                    }
                    this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(quantityA), i);
                    break;
                }
            }

        } else if (((updQty == 1) || (updQty == 0)) && attrs.getDataMember().equalsIgnoreCase("freshQtyA")) {
            // Fresh quantity A follows the qtyA pattern, with the freshQtyB cell as its partner.
            float selectedQuantityA = RoundingFunctions.RoundQty(new Float(stringValueA));
            if (stringValue.equalsIgnoreCase("")) {
                objCatalogueRow.setFreshQtyA(-1.0f);
            } else {
                objCatalogueRow.setFreshQtyA(selectedQuantityA);
            }
            float freshQuantityB = objCatalogueRow.getFreshQtyB();

            // The freshQtyB cell is rewritten only when the row reports a fresh B quantity; the
            // value read above is used only inside this block.
            if (objCatalogueRow.hasFreshQuantityB()) {
                GridRow row = gridRows.get(0);
                int numColumns = getGridXMLParsing().getColumnAttributes().size();
                String freshQtyBLabel = "";
                for (int i = 0; i < numColumns; ++i) {
                    if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("freshQtyB")) {
                        freshQtyBLabel = getGridXMLParsing().getColumnAttributes().get(i).getName();
                        break;
                    }
                }

                numColumns = row.getColumnCount();
                for (int i = 0; i < numColumns; ++i) {
                    if (row.getSingleText(i).equalsIgnoreCase(freshQtyBLabel)) {
                        if (stringValue.equalsIgnoreCase("")) {
                            this.gridRows.get(this.position / this.columns).setSingleText("", i);
                            break;
                        }
                        this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(freshQuantityB), i);
                        break;
                    }
                }
            }
        } else if (((updQty == 1) || (updQty == 0)) && attrs.getDataMember().equalsIgnoreCase("freshQtyB")) {

            // Editing freshQtyB always rewrites the freshQtyA cell, read back from the row object
            // after the store.
            float selectedQuantityB = RoundingFunctions.RoundQty(new Float(stringValueA));
            if (stringValue.equalsIgnoreCase("")) {
                objCatalogueRow.setFreshQtyB(-1.0f);
            } else {
                objCatalogueRow.setFreshQtyB(selectedQuantityB);
            }
            float freshQuantityA = objCatalogueRow.getFreshQtyA();

            GridRow row = gridRows.get(0);
            int numColumns = getGridXMLParsing().getColumnAttributes().size();
            String freshQtyALabel = "";
            for (int i = 0; i < numColumns; ++i) {
                if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("freshQtyA")) {
                    freshQtyALabel = getGridXMLParsing().getColumnAttributes().get(i).getName();
                    break;
                }
            }

            numColumns = row.getColumnCount();
            for (int i = 0; i < numColumns; ++i) {
                if (row.getSingleText(i).equalsIgnoreCase(freshQtyALabel)) {
                    if (stringValue.equalsIgnoreCase("")) {
                        this.gridRows.get(this.position / this.columns).setSingleText("", i);
                        break;
                    }
                    this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(freshQuantityA), i);
                    break;
                }
            }


        } else if (((updQty == 1) || (updQty == 0)) && attrs.getDataMember().equalsIgnoreCase("expiredQtyA")) {
            // Expired quantity A mirrors the fresh A branch, with expiredQtyB as the partner
            // column.
            float selectedQuantityA = RoundingFunctions.RoundQty(new Float(stringValueA));
            if (stringValue.equalsIgnoreCase("")) {
                objCatalogueRow.setExpiredQtyA(-1.0f);
            } else {
                objCatalogueRow.setExpiredQtyA(selectedQuantityA);
            }
            float expiredQuantityB = objCatalogueRow.getExpiredQtyB();
            // The expiredQtyB cell is touched only when the row reports an expired B quantity.
            if (objCatalogueRow.hasExpiredQuantityB()) {
                GridRow row = gridRows.get(0);
                int numColumns = getGridXMLParsing().getColumnAttributes().size();
                String expiredQtyBLabel = "";
                for (int i = 0; i < numColumns; ++i) {
                    if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("expiredQtyB")) {
                        expiredQtyBLabel = getGridXMLParsing().getColumnAttributes().get(i).getName();
                        break;
                    }
                }

                numColumns = row.getColumnCount();
                for (int i = 0; i < numColumns; ++i) {
                    if (row.getSingleText(i).equalsIgnoreCase(expiredQtyBLabel)) {
                        if (stringValue.equalsIgnoreCase("")) {
                            this.gridRows.get(this.position / this.columns).setSingleText("", i);
                            break;
                        }
                        this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(expiredQuantityB), i);
                        break;
                    }
                }
            }
        } else if (((updQty == 1) || (updQty == 0)) && attrs.getDataMember().equalsIgnoreCase("expiredQtyB")) {

            // Editing expiredQtyB always rewrites the expiredQtyA cell from the row object.
            float selectedQuantityB = RoundingFunctions.RoundQty(new Float(stringValueA));
            if (stringValue.equalsIgnoreCase("")) {
                objCatalogueRow.setExpiredQtyB(-1.0f);
            } else {
                objCatalogueRow.setExpiredQtyB(selectedQuantityB);
            }
            float expiredQuantityA = objCatalogueRow.getExpiredQtyA();

            GridRow row = gridRows.get(0);
            int numColumns = getGridXMLParsing().getColumnAttributes().size();
            String expiredQtyALabel = "";
            for (int i = 0; i < numColumns; ++i) {
                if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("expiredQtyA")) {
                    expiredQtyALabel = getGridXMLParsing().getColumnAttributes().get(i).getName();
                    break;
                }
            }

            numColumns = row.getColumnCount();
            for (int i = 0; i < numColumns; ++i) {
                if (row.getSingleText(i).equalsIgnoreCase(expiredQtyALabel)) {
                    if (stringValue.equalsIgnoreCase("")) {
                        this.gridRows.get(this.position / this.columns).setSingleText("", i);
                        break;
                    }
                    this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(expiredQuantityA), i);
                    break;
                }
            }
        }
        // After any fresh or expired edit, the totals are rebuilt. For example, expiredQtyA 2 with
        // freshQtyA cleared to -1 gives qtyA 2.
        if (((updQty == 1) || (updQty == 0))
                &&
                (attrs.getDataMember().equalsIgnoreCase("freshQtyA") ||
                        attrs.getDataMember().equalsIgnoreCase("freshQtyB") ||
                        attrs.getDataMember().equalsIgnoreCase("expiredQtyA") ||
                        attrs.getDataMember().equalsIgnoreCase("expiredQtyB")))
        {
            // Total quantity A is the sum of the expired and fresh quantities; a cleared one (-1)
            // counts as 0
            objCatalogueRow.setQtyA(Math.max(objCatalogueRow.getExpiredQtyA(), 0) + Math.max(objCatalogueRow.getFreshQtyA(), 0));

            // The qtyA cell shows the new sum. The qtyB cell shows getQtyB as the row object holds
            // it, since this block sets no B value itself.
            GridRow row = gridRows.get(0);
            int numColumns = getGridXMLParsing().getColumnAttributes().size();
            String qtyALabel = "";
            for (int i = 0; i < numColumns; ++i) {
                if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("qtyA")) {
                    qtyALabel = getGridXMLParsing().getColumnAttributes().get(i).getName();

                    break;
                }
            }
            numColumns = row.getColumnCount();
            for (int i = 0; i < numColumns; ++i) {
                if (row.getSingleText(i).equalsIgnoreCase(qtyALabel)) {
                    if (stringValue.equalsIgnoreCase("")) {
                        this.gridRows.get(this.position / this.columns).setSingleText("", i);
                        break;
                    }
                    this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(objCatalogueRow.getQtyA()), i);
                    break;
                }

            }
            numColumns = getGridXMLParsing().getColumnAttributes().size();
            String qtyBLabel = "";
            for (int i = 0; i < numColumns; ++i) {
                if (getGridXMLParsing().getColumnAttributes().get(i).getDataMember().equalsIgnoreCase("qtyB")) {
                    qtyBLabel = getGridXMLParsing().getColumnAttributes().get(i).getName();
                    break;
                }
            }
            numColumns = row.getColumnCount();
            for (int i = 0; i < numColumns; ++i) {
                if (row.getSingleText(i).equalsIgnoreCase(qtyBLabel)) {
                    if (stringValue.equalsIgnoreCase("")) {
                        this.gridRows.get(this.position / this.columns).setSingleText("", i);
                        break;
                    }
                    this.gridRows.get(this.position / this.columns).setSingleText(String.valueOf(objCatalogueRow.getQtyB()), i);
                    break;
                }
            }
        }

        // Runs after every branch, and also when no branch matched, so the adapter redraws from
        // gridRows and the actions tab is enabled.
        getCatalogueFragment().getCatalogueTableAdapter().setGridRows(gridRows);
        getCatalogueFragment().getCatalogueTableAdapter().notifyDataSetChanged();
        getCatalogueFragment().enableActionsTab();
    }


    /**
     * Entry point for a value confirmed on the grid keyboard. The boolean from
     * updateInsertedQuantityForAlertWithQty is not used, and any exception below is printed, which
     * drops the edit.
     */
    @Override
    public void updatePreviousTextFromKeyboard(String stringValue, State state) {
        try {
            // Each of the six quantity data members takes the quantity path; every other column
            // goes to the base class's updateOtherEditableValues.
            if (!state.attrs.getDataMember().equalsIgnoreCase("qtyA") && !state.attrs.getDataMember().equalsIgnoreCase("qtyB") &&
                    !state.attrs.getDataMember().equalsIgnoreCase("freshQtyA") && !state.attrs.getDataMember().equalsIgnoreCase("freshQtyB") &&
                    !state.attrs.getDataMember().equalsIgnoreCase("expiredQtyA") && !state.attrs.getDataMember().equalsIgnoreCase("expiredQtyB")) {
                updateOtherEditableValues(stringValue, state);
            } else {
                // Only qtyA and qtyB pass through the package conversion; fresh and expired
                // quantities go on as typed.
                if (state.attrs.getDataMember().equalsIgnoreCase("qtyA")) {
                    stringValue = calculatePackagingQuantity(stringValue, true);
                }
                if (state.attrs.getDataMember().equalsIgnoreCase("qtyB")) {
                    stringValue = calculatePackagingQuantity(stringValue, false);
                }
                updateInsertedQuantityForAlertWithQty(stringValue, state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts only when packagingQty is above 1 and something was typed; otherwise the input
     * comes back unchanged, so an emptied cell still reaches the clear path.
     */
    private String calculatePackagingQuantity(String stringValue, boolean isQuantityA) {
        // The row comes from currentRow. The rounding method read from the app configuration is
        // passed unchanged to CalculateQuantityInPackages.
        final CatalogueObjectRow objCatalogueRow = (CatalogueObjectRow) gridRows.get(currentRow).getObject();
        int roundingMethod = ((XVanApp)context.getApplication()).getConfigurationObject().getPackagingRoundQty();
        if (objCatalogueRow.getPackagingQty() > 1 && !stringValue.equalsIgnoreCase("")) {
            if (isQuantityA) {
                // Float.parseFloat throws NumberFormatException on non-numeric text. That
                // exception reaches the caller's catch before the validation alert in
                // updateInsertedQuantityForAlertWithQty can run.
                float qtyToPackages = CalculateQuantityInPackages.convertQtyAToQuantityInPackages(Float.parseFloat(stringValue),
                        objCatalogueRow.getPackagingQty(), roundingMethod);
                stringValue = Float.toString(qtyToPackages);
            }
            else {
                // The B conversion also needs the row's ratioFrom and ratioTo, in that order after
                // the rounding method.
                float qtyToPackages = CalculateQuantityInPackages.convertQtyBToQuantityInPackages(Float.parseFloat(stringValue),
                        objCatalogueRow.getPackagingQty(), roundingMethod, objCatalogueRow.getRatioFrom(),
                        objCatalogueRow.getRatioTo());
                // The converted package quantity replaces the typed text, so later validation and
                // storage work on the converted figure.
                stringValue = Float.toString(qtyToPackages);
            }
        }
        return stringValue;
    }

    /**
     * Returns true when the requested amount exceeds available stock, so true means refuse. qtyA
     * is compared directly, qtyB is converted to A units first, and any other column returns
     * false.
     */
    public boolean checkStockAvailability(float stringValue, CatalogueObjectRow objCatalogueRow, GridColumnAttributes attr) {
        if (attr.getDataMember().equalsIgnoreCase("qtyA")) {
            return objCatalogueRow.getAvailableStock() < stringValue;
        } else if (attr.getDataMember().equalsIgnoreCase("qtyB")) {
            try {
                // Example: qtyB 3 with ratioFrom 12 and ratioTo 1 gives 36 A units, so a stock of
                // 30 returns true. Float division by a zero ratioTo does not throw; it yields an
                // infinite or NaN factor.
                float qtyA = stringValue * (objCatalogueRow.getRatioFrom() / objCatalogueRow.getRatioTo());
                float stringValueA = RoundingFunctions.RoundQty(new Float(qtyA));
                return objCatalogueRow.getAvailableStock() < stringValueA;
            } catch (NumberFormatException e) {
                getCatalogueFragment().showInformativeMessage(e.getMessage());

                return false;
            } catch (Exception e) {
                getCatalogueFragment().showInformativeMessage(e.getMessage());
                return false;
            }

        }
        return false;

    }



    /**
     * Empty body: calls through the base type for boolean extra fields have no effect in this
     * handler.
     */
    @Override
    public void handleBooleanExtraEditableField(int position, final CatalogueObjectRowCommon objCatalogueRow) {

    }


    /**
     * Empty body: no scripting objects are set up or run for this grid.
     */
    @Override
    public void initScriptingObjectsAndExecute() {

    }

}
