package gr.mivilin.pocketbizorderclasses.commonbaseclasses;

import android.app.Application;
import android.content.Context;

import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.pocketbizorderclasses.database.DatabaseProperties;
import gr.mivilin.pocketbizorderclasses.managers.SharedPreferencesManager;
import gr.mivilin.pocketbizorderclasses.model.ConfigurationObject;
import gr.mivilin.pocketbizorderclasses.model.Customer;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.pocketbizorderclasses.model.SLM;
import gr.mivilin.pocketbizorderclasses.model.UNI;

import java.util.ArrayList;

/**
 * Base application of the suite's modules. It holds the session state that the screens share:
 * the salesman, the configuration, the unit types, and the document being worked on (document
 * type, customer, status, warehouse, price list, payment discount).
 */
public abstract class BaseApp extends Application {

    /**
     * The mode a document is opened in.
     */
    public enum Status {
        NEW_MODE, EDIT_MODE, VIEW_MODE
    }

    /** Number of table/column lookups kept by the DB fields cache. */
    private static final int DB_FIELDS_CACHE_SIZE = 200;

    private static Context appContext;

    // Session
    private String slmid;
    private SLM slm;
    private ConfigurationObject configurationObject;
    private ArrayList<UNI> uniResults;
    private String[] alphabetReplacements;
    private DBFieldsLRUCache dbFieldsLRUCache;

    // Values given by the calling application
    private String visitid;
    private int taskid;
    private int taskSdtid;
    private String requestId;
    private boolean fromReports;

    // Current document
    private Status code = Status.NEW_MODE;
    private String invmasterid;
    private SDT sdt;
    private Customer customerObject;
    private int currentWRHID;
    private Integer currentCPMID;
    private Integer currentPSTID;
    private float cpmDiscountPcnt;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        initDBFieldsLRUCache();
    }

    /**
     * @return the running application object (set in onCreate)
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static String getStringFromResources(int resId) {
        return appContext.getString(resId);
    }

    public static String getStringFromResources(int resId, String arg) {
        return appContext.getString(resId, arg);
    }

    public static String getStringFromResources(int resId, String arg1, String arg2) {
        return appContext.getString(resId, arg1, arg2);
    }

    /**
     * @return the database properties of the module
     */
    public abstract DatabaseProperties getDatabaseProperties();

    /**
     * @return the preferences of the module
     */
    public abstract SharedPreferencesManager getSharedPrefsManager();

    /**
     * Tells whether the session must be initialised, that is whether the salesman record is not
     * loaded yet or belongs to another salesman than the current slmid.
     *
     * @return true when the salesman has to be read (ApplicationInitialization), false otherwise
     */
    public boolean initApplication() {
        if (slm == null || slm.getSlmid() == null) {
            return true;
        }
        return slmid != null && !slmid.equalsIgnoreCase(slm.getSlmid());
    }

    /**
     * Clears the session and document state. The DB fields cache is kept.
     */
    public void CleanAppVariables() {
        slmid = null;
        slm = null;
        configurationObject = null;
        uniResults = null;
        alphabetReplacements = null;

        visitid = null;
        taskid = 0;
        taskSdtid = 0;
        requestId = null;
        fromReports = false;

        code = Status.NEW_MODE;
        invmasterid = null;
        sdt = null;
        customerObject = null;
        currentWRHID = 0;
        currentCPMID = null;
        currentPSTID = null;
        cpmDiscountPcnt = 0;
    }

    /**
     * Starts a new, empty cache of the table/column existence checks.
     */
    public void initDBFieldsLRUCache() {
        dbFieldsLRUCache = new DBFieldsLRUCache(DB_FIELDS_CACHE_SIZE);
    }

    public DBFieldsLRUCache getDBFieldsLRUCache() {
        return dbFieldsLRUCache;
    }

    /**
     * Reads the alphabet replacement rules from the configuration's AlphabetReplace value: a
     * comma separated list, one rule per element. An empty or missing value gives null.
     */
    public void setAlphabetReplacements() {
        String value = configurationObject == null ? null : configurationObject.getAlphabetReplace();
        if (value == null || value.trim().length() == 0) {
            alphabetReplacements = null;
        } else {
            alphabetReplacements = value.split(",");
        }
    }

    public String[] getAlphabetReplacenents() {
        return alphabetReplacements;
    }

    public String getSlmid() {
        return slmid;
    }

    public void setSlmid(String slmid) {
        this.slmid = slmid;
    }

    public SLM getSlm() {
        return slm;
    }

    public void setSlm(SLM slm) {
        this.slm = slm;
    }

    public ConfigurationObject getConfigurationObject() {
        return configurationObject;
    }

    public void setConfigurationObject(ConfigurationObject configurationObject) {
        this.configurationObject = configurationObject;
    }

    public ArrayList<UNI> getUniResults() {
        return uniResults;
    }

    public void setUniResults(ArrayList<UNI> uniResults) {
        this.uniResults = uniResults;
    }

    public String getVisitid() {
        return visitid;
    }

    public void setVisitid(String visitid) {
        this.visitid = visitid;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    /**
     * @return the document type given by the calling task (0 when none)
     */
    public int getTaskSdtid() {
        return taskSdtid;
    }

    public void setTaskSdtid(int taskSdtid) {
        this.taskSdtid = taskSdtid;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * @return true when the module was opened again on return from the reports
     */
    public boolean getFromReports() {
        return fromReports;
    }

    public void setFromReports(boolean fromReports) {
        this.fromReports = fromReports;
    }

    public Status getCode() {
        return code;
    }

    public void setCode(Status code) {
        this.code = code;
    }

    public String getInvmasterid() {
        return invmasterid;
    }

    public void setInvmasterid(String invmasterid) {
        this.invmasterid = invmasterid;
    }

    public SDT getSDT() {
        return sdt;
    }

    public void setSDT(SDT sdt) {
        this.sdt = sdt;
    }

    public Customer getCustomerObject() {
        return customerObject;
    }

    public void setCustomerObject(Customer customerObject) {
        this.customerObject = customerObject;
    }

    public int getCurrentWRHID() {
        return currentWRHID;
    }

    /**
     * @param currentWRHID the warehouse of the document; null is kept as 0 (no warehouse)
     */
    public void setCurrentWRHID(Integer currentWRHID) {
        this.currentWRHID = currentWRHID == null ? 0 : currentWRHID;
    }

    public void setCurrentCPMID(Integer currentCPMID) {
        this.currentCPMID = currentCPMID;
    }

    public Integer getCurrentPSTID() {
        return currentPSTID;
    }

    public void setCurrentPSTID(int currentPSTID) {
        this.currentPSTID = currentPSTID;
    }

    public float getCPMDiscountPcnt() {
        return cpmDiscountPcnt;
    }

    public void setCPMDiscountPcnt(float cpmDiscountPcnt) {
        this.cpmDiscountPcnt = cpmDiscountPcnt;
    }
}
