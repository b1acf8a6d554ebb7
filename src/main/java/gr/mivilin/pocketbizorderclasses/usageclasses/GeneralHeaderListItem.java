package gr.mivilin.pocketbizorderclasses.usageclasses;

import java.io.Serializable;

/**
 * One field of a document header: the title shown, the datamember it is stored under, the value
 * shown (displayValue) and the value stored (storeValue), and how it is edited. fieldType tells
 * the editor ("SQL" picks from the options of sql, "DATE", "INT", "FLOAT", "NVARCHAR"...).
 * Options picked from sql are kept in the shown list.
 */
public class GeneralHeaderListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String datamember;
    private String title;
    private boolean visible = true;
    private int titleSize;
    private int subtitleSize;
    private String storeValue;
    private String displayValue;
    private boolean editable;
    private String fieldType;
    private String group;
    /** 1 means the field must have a value before the document is saved. */
    private int mandatory;
    private String sql;
    /** Null until options are added. */
    private ListItemResponceValues shownList;

    public GeneralHeaderListItem() {
    }

    /**
     * Field-by-field copy. The options list, when there is one, is copied into a new list.
     */
    protected GeneralHeaderListItem(GeneralHeaderListItem other) {
        datamember = other.datamember;
        title = other.title;
        visible = other.visible;
        titleSize = other.titleSize;
        subtitleSize = other.subtitleSize;
        storeValue = other.storeValue;
        displayValue = other.displayValue;
        editable = other.editable;
        fieldType = other.fieldType;
        group = other.group;
        mandatory = other.mandatory;
        sql = other.sql;
        shownList = other.shownList == null ? null : new ListItemResponceValues(other.shownList);
    }

    public String getDatamember() {
        return datamember;
    }

    public void setDatamember(String datamember) {
        this.datamember = datamember;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public void setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    public String getStoreValue() {
        return storeValue;
    }

    public void setStoreValue(String storeValue) {
        this.storeValue = storeValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /** True only for mandatory 1. */
    public boolean isMandatory() {
        return mandatory == 1;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /** The options loaded for this field, or null before the first one is added. */
    public ListItemResponceValues getShownList() {
        return shownList;
    }

    /**
     * Adds one option, creating the options list on the first call.
     */
    public void addNewLinkedItem(String displayValue, String storeValue) {
        if (shownList == null) {
            shownList = new ListItemResponceValues();
        }
        shownList.add(displayValue, storeValue);
    }
}
