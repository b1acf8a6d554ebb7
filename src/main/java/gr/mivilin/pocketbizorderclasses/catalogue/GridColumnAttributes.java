package gr.mivilin.pocketbizorderclasses.catalogue;

import java.io.Serializable;

/**
 * A column of a grid layout as described by a column tag: caption (name), width, alignment
 * (1 left, 2 right, 3 center), 1-based position among the visible columns, the datamember of the
 * query it shows, whether it is visible and editable, the type of an editable value, and the
 * search criterion it offers (null when it is not searched on). Hidden columns have position,
 * width and alignment -1.
 */
public class GridColumnAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int width;
    private final int alignment;
    private final int position;
    private final String dataMember;
    private final boolean visible;
    private final boolean editable;
    private GridSearchAttributes searchAttrs;
    /** Null when the column is not editable or gives no type. */
    private CatalogueExtraEditableField.ExtraFieldMode type;

    public GridColumnAttributes(String name, int width, int alignment, int position, String dataMember,
                                boolean visible, boolean editable, GridSearchAttributes searchAttrs) {
        this.name = name;
        this.width = width;
        this.alignment = alignment;
        this.position = position;
        this.dataMember = dataMember;
        this.visible = visible;
        this.editable = editable;
        this.searchAttrs = searchAttrs;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getPosition() {
        return position;
    }

    public String getDataMember() {
        return dataMember;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEditable() {
        return editable;
    }

    public GridSearchAttributes getSearchAttrs() {
        return searchAttrs;
    }

    public void setSearchAttrs(GridSearchAttributes searchAttrs) {
        this.searchAttrs = searchAttrs;
    }

    public CatalogueExtraEditableField.ExtraFieldMode getType() {
        return type;
    }

    public void setType(CatalogueExtraEditableField.ExtraFieldMode type) {
        this.type = type;
    }
}
