package gr.mivilin.pocketbizorderclasses.model;

import java.io.Serializable;

/**
 * The settings every app of the suite reads from the configuration rows: default warehouse,
 * currency and price list, rounding decimals, keyboard and theme. Apps extend it with their own
 * settings (ConfigObjectXvan). It is kept in the application and saved in the app holder, hence
 * Serializable. Setters store what they are given.
 */
public class ConfigurationObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Null until a wrhid row is read. */
    private Integer wrhid = null;
    private int curid = 0;
    /** Null until a pstid row is read. */
    private Integer pstid = null;
    /** 1 uses the grid keyboard and the extra editable catalogue columns, 0 the system keyboard. */
    private int siebenKeyboard = 0;
    /** 0 is the dark theme, any other value the light one. */
    private int theme = 0;
    /** Whether the quick popup of a line shows the +/- quantity buttons. */
    private boolean enableQtyInDetails = true;
    /** How quantities are rounded to whole packages: 0 not at all, 1 to 3 by package. */
    private int packagingRoundQty = 0;
    /** Above 0, a viewed document can be copied into a new one. */
    private int copyInvoice = 0;
    /** Comma separated groups of letters searched as one, e.g. "Ααά,Ββ". Null until set. */
    private String alphabetReplace = null;
    private int roundValue = 2;
    private int roundQty = 2;
    private int roundPrice = 2;
    private int roundDisc = 2;

    public Integer getWrhid() {
        return wrhid;
    }

    public void setWrhid(int wrhid) {
        this.wrhid = wrhid;
    }

    public int getCurid() {
        return curid;
    }

    public void setCurid(int curid) {
        this.curid = curid;
    }

    public Integer getPstid() {
        return pstid;
    }

    public void setPstid(int pstid) {
        this.pstid = pstid;
    }

    public int getSiebenKeyboard() {
        return siebenKeyboard;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public boolean getEnableQtyInDetails() {
        return enableQtyInDetails;
    }

    public int getPackagingRoundQty() {
        return packagingRoundQty;
    }

    public int getCopyInvoice() {
        return copyInvoice;
    }

    public void setCopyInvoice(int copyInvoice) {
        this.copyInvoice = copyInvoice;
    }

    public String getAlphabetReplace() {
        return alphabetReplace;
    }

    public void setAlphabetReplace(String alphabetReplace) {
        this.alphabetReplace = alphabetReplace;
    }

    public void setRoundValue(int roundValue) {
        this.roundValue = roundValue;
    }

    public void setRoundQty(int roundQty) {
        this.roundQty = roundQty;
    }

    public void setRoundPrice(int roundPrice) {
        this.roundPrice = roundPrice;
    }

    public void setRoundDisc(int roundDisc) {
        this.roundDisc = roundDisc;
    }
}
