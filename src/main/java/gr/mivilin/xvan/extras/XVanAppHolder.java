package gr.mivilin.xvan.extras;

import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.model.Customer;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.pocketbizorderclasses.model.SLM;
import gr.mivilin.pocketbizorderclasses.model.UNI;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.inventory.InventoryXDT;
import gr.mivilin.xvan.usageclasses.XVanHeaderData;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The saved copy of the XVan session: what the application holds (salesman, configuration, units,
 * the document being edited, warehouse and payment choices, ...) and a few screen values, so that
 * the session can be rebuilt when the process is restarted. AppHolderUtilities reads and saves it.
 * Serializable, so field names and types are part of the stored form.
 */
public class XVanAppHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private SLM slm;
    private String slmid;
    private ConfigObjectXvan configObj;
    private String[] alphabetReplacements;
    private ArrayList<UNI> uniResults;

    private SDT sdtobj;
    private Customer cusobj;
    private ArrayList<XVanHeaderListItem> headerListItems;
    private XVanHeaderData orderHeaderObj;
    private BaseApp.Status code;
    private String invmasterid;
    private float cmpdiscountpcnt;
    private Integer CPMID;
    private Integer currentwrhid;
    private Integer currentpstid;
    private boolean selectedWRHHasStock;

    private InventoryXDT wrhLoadingDocument;
    private InventoryXDT wrhUnloadingDocument;
    private String lastLoadCode;
    private Integer lastLoadXidid;

    private String xVanMenuActionActivityCusid;
    private Integer xVanMenuActionActivitycurrentWrhid;
    private String xVanMenuActionActivityMenuButtonTitle;
    private int layout;

    public SLM getSlm() {
        return slm;
    }

    public void setSlm(SLM slm) {
        this.slm = slm;
    }

    public String getSlmid() {
        return slmid;
    }

    public void setSlmid(String slmid) {
        this.slmid = slmid;
    }

    public ConfigObjectXvan getConfigObj() {
        return configObj;
    }

    public void setConfigObj(ConfigObjectXvan configObj) {
        this.configObj = configObj;
    }

    public void setAlphabetReplacements(String[] alphabetReplacements) {
        this.alphabetReplacements = alphabetReplacements;
    }

    public ArrayList<UNI> getUniResults() {
        return uniResults;
    }

    public void setUniResults(ArrayList<UNI> uniResults) {
        this.uniResults = uniResults;
    }

    public SDT getSdtobj() {
        return sdtobj;
    }

    public void setSdtobj(SDT sdtobj) {
        this.sdtobj = sdtobj;
    }

    /**
     * @return the customer of the document; AppHolderUtilities keeps it the application's own
     *         whenever the application has one.
     */
    public Customer getCusobj() {
        return cusobj;
    }

    public void setCusobj(Customer cusobj) {
        this.cusobj = cusobj;
    }

    public ArrayList<XVanHeaderListItem> getHeaderListItems() {
        return headerListItems;
    }

    public void setHeaderListItems(ArrayList<XVanHeaderListItem> headerListItems) {
        this.headerListItems = headerListItems;
    }

    public XVanHeaderData getOrderHeaderObj() {
        return orderHeaderObj;
    }

    public void setOrderHeaderObj(XVanHeaderData orderHeaderObj) {
        this.orderHeaderObj = orderHeaderObj;
    }

    /**
     * @return the document mode (new, edit, view) of the session when it was last saved.
     */
    public BaseApp.Status getCode() {
        return code;
    }

    public void setCode(BaseApp.Status code) {
        this.code = code;
    }

    /**
     * @return the id of the document edited or viewed when the session was last saved.
     */
    public String getInvmasterid() {
        return invmasterid;
    }

    public void setInvmasterid(String invmasterid) {
        this.invmasterid = invmasterid;
    }

    public float getCmpdiscountpcnt() {
        return cmpdiscountpcnt;
    }

    public void setCmpdiscountpcnt(float cmpdiscountpcnt) {
        this.cmpdiscountpcnt = cmpdiscountpcnt;
    }

    public Integer getCPMID() {
        return CPMID;
    }

    public void setCPMID(Integer CPMID) {
        this.CPMID = CPMID;
    }

    public Integer getCurrentwrhid() {
        return currentwrhid;
    }

    public void setCurrentwrhid(Integer currentwrhid) {
        this.currentwrhid = currentwrhid;
    }

    /**
     * @return the price list id set by the configuration, null when none was.
     */
    public Integer getCurrentpstid() {
        return currentpstid;
    }

    public void setCurrentpstid(int currentpstid) {
        this.currentpstid = currentpstid;
    }

    public boolean getSelectedWRHHasStock() {
        return selectedWRHHasStock;
    }

    public void setSelectedWRHHasStock(boolean selectedWRHHasStock) {
        this.selectedWRHHasStock = selectedWRHHasStock;
    }

    public InventoryXDT getWrhLoadingDocument() {
        return wrhLoadingDocument;
    }

    public void setWrhLoadingDocument(InventoryXDT wrhLoadingDocument) {
        this.wrhLoadingDocument = wrhLoadingDocument;
    }

    public InventoryXDT getWrhUnloadingDocument() {
        return wrhUnloadingDocument;
    }

    public void setWrhUnloadingDocument(InventoryXDT wrhUnloadingDocument) {
        this.wrhUnloadingDocument = wrhUnloadingDocument;
    }

    public String getLastLoadCode() {
        return lastLoadCode;
    }

    public void setLastLoadCode(String lastLoadCode) {
        this.lastLoadCode = lastLoadCode;
    }

    /**
     * @return the last loading's document id, null when none was set.
     */
    public Integer getLastLoadXidid() {
        return lastLoadXidid;
    }

    public void setLastLoadXidid(int lastLoadXidid) {
        this.lastLoadXidid = lastLoadXidid;
    }

    public String getXVanMenuActionActivityCusid() {
        return xVanMenuActionActivityCusid;
    }

    public void setXVanMenuActionActivityCusid(String cusid) {
        this.xVanMenuActionActivityCusid = cusid;
    }

    /**
     * @return the warehouse last passed to the menu action screen, -1 when none was.
     */
    public int getXVanMenuActionActivitycurrentWrhid() {
        return xVanMenuActionActivitycurrentWrhid == null ? -1 : xVanMenuActionActivitycurrentWrhid;
    }

    public void setXVanMenuActionActivitycurrentWrhid(Integer currentWrhid) {
        this.xVanMenuActionActivitycurrentWrhid = currentWrhid;
    }

    public void setXVanMenuActionActivityMenuButtonTitle(String menuButtonTitle) {
        this.xVanMenuActionActivityMenuButtonTitle = menuButtonTitle;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }
}
