package gr.mivilin.pocketbizorderclasses.catalogue;

import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The product behind a catalogue row and the quantities entered for it: id (stiid), quantity in
 * the first unit (qtyA) and in the second (qtyB), the unit ratios that convert between them, the
 * values of the extra editable columns, and additional quantities. Setting one quantity derives
 * the other from the ratios and tells the observers which one changed (the argument is its name,
 * "qtyA" or "qtyB"). -1 marks a quantity as cleared, and clearing one clears the other. Apps
 * extend it with their own quantities (CatalogueObjectRow).
 */
public class CatalogueObjectRowCommon extends Observable implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The quantities of a row by name, for the keyboard and dialogs that edit them. */
    public interface manageQuantity {

        void setQuantity(String qtyName, float value);

        /** -1 for an unknown name. */
        float getQuantity(String qtyName);

        float getPackagingQty();

        void addObserverForQuatities(Observer o);

        void deleteObserverForQuatities(Observer o);
    }

    protected String id;
    /** -1 until a quantity is entered, so the catalogue hands back only the rows given one. */
    protected float qtyA = -1;
    protected float qtyB = -1;
    /** Units of A per ratioTo units of B: qtyB = qtyA * ratioTo / ratioFrom. */
    protected float ratioFrom = 1;
    protected float ratioTo = 1;
    /** Whether the row's data has a second-unit quantity. */
    protected boolean hasQuantityB = false;
    private ArrayList<CatalogueExtraEditableField> extraEditableColumns;
    private CatalogueAdditionalQtys additionalQtysObj;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getQtyA() {
        return qtyA;
    }

    /**
     * Sets qtyA and derives qtyB from the ratios, rounded, then notifies "qtyB". -1 clears both.
     * If the conversion fails, qtyB keeps its value and no notification is sent.
     */
    public void setQtyA(float qtyA) {
        try {
            if (qtyA == -1) {
                this.qtyB = -1;
            } else {
                this.qtyB = RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(true, qtyA, ratioFrom, ratioTo));
            }
            setChanged();
            notifyObservers("qtyB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.qtyA = qtyA;
    }

    public float getQtyB() {
        return qtyB;
    }

    /**
     * Mirror of setQtyA: sets qtyB, derives qtyA and notifies "qtyA".
     */
    public void setQtyB(float qtyB) {
        try {
            if (qtyB == -1) {
                this.qtyA = -1;
            } else {
                this.qtyA = RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(false, qtyB, ratioFrom, ratioTo));
            }
            setChanged();
            notifyObservers("qtyA");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.qtyB = qtyB;
    }

    public float getRatioFrom() {
        return ratioFrom;
    }

    public void setRatioFrom(float ratioFrom) {
        this.ratioFrom = ratioFrom;
    }

    public float getRatioTo() {
        return ratioTo;
    }

    public void setRatioTo(float ratioTo) {
        this.ratioTo = ratioTo;
    }

    public boolean hasQuantityB() {
        return hasQuantityB;
    }

    public void setHasQuantityB(boolean hasQuantityB) {
        this.hasQuantityB = hasQuantityB;
    }

    /** Null when the row has no extra editable columns. */
    public ArrayList<CatalogueExtraEditableField> getExtraEditableColumns() {
        return extraEditableColumns;
    }

    /**
     * Adds a column value, creating the list on the first call.
     */
    public void addNewExtraEditableColumn(CatalogueExtraEditableField field) {
        if (extraEditableColumns == null) {
            extraEditableColumns = new ArrayList<CatalogueExtraEditableField>();
        }
        extraEditableColumns.add(field);
    }

    /** Null when no additional quantities were entered. */
    public CatalogueAdditionalQtys getAdditionalQtysObj() {
        return additionalQtysObj;
    }
}
