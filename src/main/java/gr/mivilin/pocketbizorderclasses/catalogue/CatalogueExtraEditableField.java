package gr.mivilin.pocketbizorderclasses.catalogue;

import gr.mivilin.pocketbizorderclasses.model.ProductItem;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The value of an editable catalogue column other than the quantities, kept with the product line
 * it was entered for. The datamember names the column. For "alter values" (isAlterValue) the
 * value is written into the line itself (price, discount percents); any other column is stored
 * as is in the detail table column of the same name.
 */
public class CatalogueExtraEditableField implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How the value is entered and shown. */
    public enum ExtraFieldMode {
        TEXT,
        INTEGER,
        FLOAT,
        BOOLEAN
    }

    private String datamember;
    /** The value as stored; null until a value is given. */
    private String storevalue;
    /** The value as shown when there is no stored value. */
    private String displayvalue;
    private ExtraFieldMode mode;

    public String getDatamember() {
        return datamember;
    }

    public void setDatamember(String datamember) {
        this.datamember = datamember;
    }

    public String getStorevalue() {
        return storevalue;
    }

    public void setStorevalue(String storevalue) {
        this.storevalue = storevalue;
    }

    public void setDisplayvalue(String displayvalue) {
        this.displayvalue = displayvalue;
    }

    public ExtraFieldMode getMode() {
        return mode;
    }

    public void setMode(ExtraFieldMode mode) {
        this.mode = mode;
    }

    /**
     * The text to show: the stored value formatted by the mode, so it follows later changes of
     * the stored value. Without a stored value it is the display value given, or "".
     */
    public String getDisplayValueFormattedByMode() {
        if (storevalue == null) {
            return displayvalue == null ? "" : displayvalue;
        }
        return formatDisplayValueByMode(storevalue, mode);
    }

    /**
     * Formats a stored value for display. Null gives "". INTEGER shows the whole number, FLOAT the
     * number with the value decimals, BOOLEAN a check mark for "1" or "true" and nothing
     * otherwise, and TEXT or no mode the value itself. A value that is not a number is shown as
     * it is.
     */
    public static String formatDisplayValueByMode(String value, ExtraFieldMode mode) {
        if (value == null) {
            return "";
        }
        if (mode == null) {
            return value;
        }
        switch (mode) {
            case INTEGER:
                try {
                    return String.valueOf(Math.round(Double.parseDouble(value.trim())));
                } catch (NumberFormatException e) {
                    return value;
                }
            case FLOAT:
                try {
                    return Globals.ValueDecimalFormat.format(Double.parseDouble(value.trim()));
                } catch (NumberFormatException e) {
                    return value;
                }
            case BOOLEAN:
                return (value.trim().equals("1") || value.trim().equalsIgnoreCase("true")) ? "\u2713" : "";
            default:
                return value;
        }
    }

    /**
     * Whether a column stands for a value of the product line itself (price or a discount
     * percent) rather than a column of its own. Names match ignoring case: ssdunitprice,
     * ssdnetunitprice, ssditemdiscpcnt, ssdpricelistdiscpcnt, ssdtraderdiscpcnt,
     * ssdpaymentdiscpcnt, disc1pcnt, disc2pcnt. A null name is not one.
     */
    public static boolean isAlterValue(String datamember) {
        if (datamember == null) {
            return false;
        }
        return datamember.equalsIgnoreCase("ssdunitprice")
                || datamember.equalsIgnoreCase("ssdnetunitprice")
                || datamember.equalsIgnoreCase("ssditemdiscpcnt")
                || datamember.equalsIgnoreCase("ssdpricelistdiscpcnt")
                || datamember.equalsIgnoreCase("ssdtraderdiscpcnt")
                || datamember.equalsIgnoreCase("ssdpaymentdiscpcnt")
                || datamember.equalsIgnoreCase("disc1pcnt")
                || datamember.equalsIgnoreCase("disc2pcnt");
    }

    /**
     * Writes the value of an alter-value column into the line and returns the same line. A name
     * that is not an alter value leaves the line unchanged. A value that is not a number throws
     * NumberFormatException.
     */
    public static ProductItem updateAlterValue(String datamember, String value, ProductItem item) {
        if (!isAlterValue(datamember)) {
            return item;
        }
        float number = Float.parseFloat(value.trim());
        if (datamember.equalsIgnoreCase("ssdunitprice") || datamember.equalsIgnoreCase("ssdnetunitprice"))
            item.setPrice(number);
        else if (datamember.equalsIgnoreCase("ssditemdiscpcnt"))
            item.setItemDiscount(number);
        else if (datamember.equalsIgnoreCase("ssdpricelistdiscpcnt"))
            item.setPricelistDiscount(number);
        else if (datamember.equalsIgnoreCase("ssdtraderdiscpcnt"))
            item.setCustomerDiscount(number);
        else if (datamember.equalsIgnoreCase("ssdpaymentdiscpcnt"))
            item.setPaymentDiscount(number);
        else if (datamember.equalsIgnoreCase("disc1pcnt"))
            item.setDisc1pcnt(number);
        else if (datamember.equalsIgnoreCase("disc2pcnt"))
            item.setDisc2pcnt(number);
        return item;
    }

    /**
     * The first field of the list whose datamember equals the given one ignoring case, or null.
     */
    public static CatalogueExtraEditableField findExtraFieldTypeByDatamember(ArrayList<CatalogueExtraEditableField> fields, String datamember) {
        if (fields == null || datamember == null) {
            return null;
        }
        for (CatalogueExtraEditableField field : fields) {
            if (datamember.equalsIgnoreCase(field.getDatamember())) {
                return field;
            }
        }
        return null;
    }
}
