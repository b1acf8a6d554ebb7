package gr.mivilin.pocketbizorderclasses.model;

import org.json.JSONException;
import org.json.JSONObject;

import gr.mivilin.pocketbizorderclasses.extras.JSONUtilities;

import java.io.Serializable;

/**
 * The customer of the current document: ids, name, discount, how VAT (cusvatstatus 1 normal,
 * 2 reduced, 3 exempt) and prices (cuspricebase 1 wholesale) apply, the main and delivery
 * addresses, the debit customer and the payment way. Saved in the app holder, hence Serializable.
 */
public class Customer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusID;
    private String customerName;
    private float cusDiscount;
    private int cusVatStatus;
    private int cusPriceBase;
    private int cusAdrIDMain;
    private int cusAdrIDDest;
    private String cusIDDebit;
    private int CPMID;

    /**
     * Builds a customer from a row of the customer query (DatabaseFunctions.getCustomerDetailsByID
     * or the SUP function getXVanCusDetails): cusid, leename, cusdiscount, cusvatstatus,
     * cuspricebase, adridmain, adriddest, cusiddebit, cpmid. Names are matched ignoring case;
     * missing, JSON null or "null" columns leave null or 0.
     */
    public static Customer parseCustomer(JSONObject row) throws JSONException {
        Customer customer = new Customer();
        String key = JSONUtilities.findKey(row, "cusid");
        if (key != null)
            customer.cusID = row.getString(key);
        key = JSONUtilities.findKey(row, "leename");
        if (key != null)
            customer.customerName = row.getString(key);
        key = JSONUtilities.findKey(row, "cusdiscount");
        if (key != null)
            customer.cusDiscount = (float) row.getDouble(key);
        key = JSONUtilities.findKey(row, "cusvatstatus");
        if (key != null)
            customer.cusVatStatus = row.getInt(key);
        key = JSONUtilities.findKey(row, "cuspricebase");
        if (key != null)
            customer.cusPriceBase = row.getInt(key);
        key = JSONUtilities.findKey(row, "adridmain");
        if (key != null)
            customer.cusAdrIDMain = row.getInt(key);
        key = JSONUtilities.findKey(row, "adriddest");
        if (key != null)
            customer.cusAdrIDDest = row.getInt(key);
        key = JSONUtilities.findKey(row, "cusiddebit");
        if (key != null)
            customer.cusIDDebit = row.getString(key);
        key = JSONUtilities.findKey(row, "cpmid");
        if (key != null)
            customer.CPMID = row.getInt(key);
        return customer;
    }

    public String getCusID() {
        return cusID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public float getCusDiscount() {
        return cusDiscount;
    }

    public void setCusDiscount(float cusDiscount) {
        this.cusDiscount = cusDiscount;
    }

    public int getCusVatStatus() {
        return cusVatStatus;
    }

    public int getCusPriceBase() {
        return cusPriceBase;
    }

    public int getCusAdrIDMain() {
        return cusAdrIDMain;
    }

    public int getCusAdrIDDest() {
        return cusAdrIDDest;
    }

    public String getCusIDDebit() {
        return cusIDDebit;
    }

    public int getCPMID() {
        return CPMID;
    }
}
