package gr.mivilin.pocketbizorderclasses.model;

import org.json.JSONException;
import org.json.JSONObject;

import gr.mivilin.pocketbizorderclasses.extras.JSONUtilities;

import java.io.Serializable;

/**
 * A sales document type (SDT) as the current document uses it: its id and code, the document
 * series (dosid), the stock effect (updQty: -1 sale, 1 return, 0 none), printing settings, and the
 * type to issue after it. Kept in the application and in the app holder, and passed in fragment
 * arguments, hence Serializable.
 */
public class SDT implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer sdtid = null;
    private String code;
    private int dosid;
    private int updQty;
    private int allowPrint;
    private int printoutid;
    private int copies;
    /** Sets may be added unless the type says otherwise. */
    private boolean allowSet = true;
    /** 0 when no type follows this one. */
    private int issueNextSdtId;
    private String sdtProductsXml;
    private boolean useDocReason;
    private int lastDocNumber;

    /**
     * Builds an SDT from a row of the SDT table (joined with STS for dosid). Column names are
     * matched ignoring case (the queries select e.g. "SDT.Copies"). Columns that are missing, JSON
     * null or the text "null" leave the defaults: allowset true, every number 0, sdtid null.
     */
    public static SDT parseSDT(JSONObject row) throws JSONException {
        SDT sdt = new SDT();
        String key = JSONUtilities.findKey(row, "sdtid");
        if (key != null)
            sdt.sdtid = row.getInt(key);
        key = JSONUtilities.findKey(row, "sdtcode");
        if (key != null)
            sdt.code = row.getString(key);
        key = JSONUtilities.findKey(row, "dosid");
        if (key != null)
            sdt.dosid = row.getInt(key);
        key = JSONUtilities.findKey(row, "sdtupdqty");
        if (key != null)
            sdt.updQty = row.getInt(key);
        key = JSONUtilities.findKey(row, "allowprint");
        if (key != null)
            sdt.allowPrint = row.getInt(key);
        key = JSONUtilities.findKey(row, "printoutid");
        if (key != null)
            sdt.printoutid = row.getInt(key);
        key = JSONUtilities.findKey(row, "copies");
        if (key != null)
            sdt.copies = row.getInt(key);
        key = JSONUtilities.findKey(row, "allowset");
        if (key != null)
            sdt.allowSet = row.getInt(key) == 1;
        key = JSONUtilities.findKey(row, "issuenextsdtid");
        if (key != null)
            sdt.issueNextSdtId = row.getInt(key);
        key = JSONUtilities.findKey(row, "productsxml");
        if (key != null && !row.isNull(key))
            sdt.sdtProductsXml = row.getString(key);
        key = JSONUtilities.findKey(row, "usedocreason");
        if (key != null)
            sdt.useDocReason = row.getInt(key) == 1;
        return sdt;
    }

    public Integer getSdtid() {
        return sdtid;
    }

    public String getCode() {
        return code;
    }

    public int getDosid() {
        return dosid;
    }

    public void setDosid(int dosid) {
        this.dosid = dosid;
    }

    public int getUpdQty() {
        return updQty;
    }

    public int getAllowPrint() {
        return allowPrint;
    }

    public int getPrintoutid() {
        return printoutid;
    }

    public int getCopies() {
        return copies;
    }

    public boolean hasAllowSet() {
        return allowSet;
    }

    public void setAllowSet(boolean allowSet) {
        this.allowSet = allowSet;
    }

    public int getIssueNextSdtId() {
        return issueNextSdtId;
    }

    /** The type's own catalogue layout, or null to use the configured one. */
    public String getSdtProductsXml() {
        return sdtProductsXml;
    }

    public void setSdtProductsXml(String sdtProductsXml) {
        this.sdtProductsXml = sdtProductsXml;
    }

    /** Whether the document must give a reason (header datamember docreason). */
    public boolean useDocReason() {
        return useDocReason;
    }

    /** Records the last number issued in the type's series, after a numbering fix. */
    public void setLastDocNumber(int lastDocNumber) {
        this.lastDocNumber = lastDocNumber;
    }
}
