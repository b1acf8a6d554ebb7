/*
 * Application subclass that holds process-wide state. This covers a static instance published in
 * onCreate, the working XDT and InventoryXDT documents, scanned product codes, load identifiers
 * and the header object, while the SLM and configuration come from BaseApp. CleanXVanApp resets
 * part of this state, unless the user is returning from reports. getGuardProvider lazily builds
 * and caches a GuardProvider that calls "GetExtraPin" at the stored URL, using the sync
 * credentials, the current SLM id and device data as JSON. The SLM must therefore be set before
 * the first call.
 */
package gr.mivilin.xvan.application;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import gr.entersoft.guard.AuthorityConfig;
import gr.entersoft.guard.GuardProvider;
import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.database.DatabaseProperties;
import gr.mivilin.pocketbizorderclasses.managers.SharedPreferencesManager;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.inventory.InventoryXDT;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;
import gr.mivilin.xvan.model.DeviceData;
import gr.mivilin.xvan.model.XDT;
import gr.mivilin.xvan.usageclasses.XVanHeaderData;

import java.util.ArrayList;

public class XVanApp extends BaseApp {
    /**
     * Assigned in onCreate and returned by getInstance; it is null before the application has been
     * created.
     */
    private static XVanApp sInstance;
    /**
     * Built on the first getGuardProvider call and reused afterwards, so later changes to
     * credentials or SLM do not reach an existing provider.
     */
    private GuardProvider mGuardProvider;

    /**
     * When getFromReports is true nothing is cleared. Otherwise BaseApp's CleanAppVariables runs
     * and these four fields are reset, while the XDT documents, scid, lastLoadCode and
     * lastLoadXidid keep their values.
     */
    public void CleanXVanApp() {
        if (getFromReports()) {
            // Do not clean after returning from Reports
        } else {
            this.CleanAppVariables();
            items = null;
            OrderHeaderObj = null;
            xvanAppHolder = null;
            sdtupdqty = 0;
        }
    }

    /**
     * Stays null until addScannedProduct or setScannedProducts is called; codes are kept in
     * insertion order and duplicates are allowed.
     */
    private ArrayList<String> items = null;

    private XVanHeaderData OrderHeaderObj;

    private String lastLoadCode;

    private XDT wrhLoadingDocument;

    private XDT wrhReloadingDocument;

    private XDT wrhUnloadingExpiredDocument;

    private XDT wrhUnloadingDocument;

    private InventoryXDT surplusFreshXDT;

    private InventoryXDT deficitFreshXDT;

    private InventoryXDT surplusExpiredXDT;

    private InventoryXDT defictiExpiredXDT;

    private String scid;
    /**
     * Null means no load id has been recorded.
     */
    private Integer lastLoadXidid = null;

    private XVanAppHolder xvanAppHolder;

    // Reset to 0 in CleanXVanApp
    private int sdtupdqty;

    private boolean selectedWRHHasStock;

    private int start_day_check;
    
    private XDT aggregatedXDT;

    @Override
    public void onCreate() {
        // BaseApp's initialization runs first, before the singleton is published and the guard
        // provider is installed.
        super.onCreate();

        Utils.setFlavoredFolder("PocketBizEnterprise");

        // From this point getInstance returns this object; the XVanApp casts on getApplication()
        // in the tasks depend on this class being the application.
        sInstance = this;

        GuardProvider.install(this);
    }

    @Override
    public ConfigObjectXvan getConfigurationObject() {
        // The object held by BaseApp must be a ConfigObjectXvan, otherwise this cast throws
        // ClassCastException.
        return (ConfigObjectXvan) super.getConfigurationObject();
    }

    public XVanHeaderData getOrderHeaderObj() {
        return OrderHeaderObj;
    }

    public void setOrderHeaderObj(XVanHeaderData orderHeaderObj) {
        OrderHeaderObj = orderHeaderObj;
    }

    public ArrayList<String> getScannedProducts() {
        return items;
    }

    public void setScannedProducts(ArrayList<String> items) {
        this.items = items;
    }

    public void addScannedProduct(String code) {
        // The list is created on first use, so callers can add codes without setting a list first.
        if (this.items == null) {
            items = new ArrayList<String>();
        }
        items.add(code);
    }

    public String getLastLoadCode() {
        return lastLoadCode;
    }

    public void setLastLoadCode(String lastLoad) {
        lastLoadCode = lastLoad;
    }

    public XDT getWRHLoadingDocument() {
        return wrhLoadingDocument;
    }

    public void setWRHLoadingDocument(XDT wrhLoadingDocument) {
        this.wrhLoadingDocument = wrhLoadingDocument;
    }

    public XDT getWRHReloadingDocument() {
        return wrhReloadingDocument;
    }

    public void setWRHReloadingDocument(XDT wrhReloadingDocument) {
        this.wrhReloadingDocument = wrhReloadingDocument;
    }

    public XDT getWRHUnloadingDocument() {
        return wrhUnloadingDocument;
    }

    public void setWRHUnloadingDocument(XDT wrhUnloadingDocument) {
        this.wrhUnloadingDocument = wrhUnloadingDocument;
    }

    public XDT getWRHUnloadingExpiredDocument() {
        return wrhUnloadingExpiredDocument;
    }

    public void setWRHUnloadingExpiredDocument(XDT wrhUnloadingExpiredDocument) {
        this.wrhUnloadingExpiredDocument = wrhUnloadingExpiredDocument;
    }

    public Integer getLastLoadXidid() {
        return lastLoadXidid;
    }

    public void setLastLoadXidid(Integer lastLoadXidid) {
        this.lastLoadXidid = lastLoadXidid;
    }

    public boolean getSelectedWRHHasStock() {
        return selectedWRHHasStock;
    }
    public void setSelectedWRHHasStock(boolean selectedWRHHasStock) {
        this.selectedWRHHasStock = selectedWRHHasStock;
    }

    public String getScid() {
        return scid;
    }
    public void setScid(String scid) {
        this.scid = scid;
    }

    public XVanAppHolder getXvanAppHolder() {
        return xvanAppHolder;
    }
    public void setXvanAppHolder(XVanAppHolder xvanAppHolder) {
        this.xvanAppHolder = xvanAppHolder;
    }

    public int getSDTUpdQty() {
        return sdtupdqty;
    }

    public void setSDTUpdQty(int sdtupdqty) {
        this.sdtupdqty = sdtupdqty;
    }

    public InventoryXDT getSurplusFreshXDT() {
        return surplusFreshXDT;
    }

    public void setSurplusFreshXDT(InventoryXDT surplusFreshXDT) {
        this.surplusFreshXDT = surplusFreshXDT;
    }

    /**
     * This setter pairs with getDeficitFreshXDT.
     */
    public void setDeficitreshXDT(InventoryXDT deficitFreshXDT) {
        this.deficitFreshXDT = deficitFreshXDT;
    }

    public InventoryXDT getDeficitFreshXDT() {
        return deficitFreshXDT;
    }

    public InventoryXDT getSurplusExpiredXDT() {
        return surplusExpiredXDT;
    }

    public void setSurplusExpiredXDT(InventoryXDT surplusExpiredXDT) {
        this.surplusExpiredXDT = surplusExpiredXDT;
    }

    public InventoryXDT getDeficitExpiredXDT() {
        return defictiExpiredXDT;
    }

    public void setDeficitExpiredXDT(InventoryXDT defictiExpiredXDT) {
        this.defictiExpiredXDT = defictiExpiredXDT;
    }

    @Override
    public DatabaseProperties getDatabaseProperties() {
        // A new XVanDatabaseProperties is built on every call; nothing is cached.
        return new XVanDatabaseProperties(this);
    }

    @Override
    public SharedPreferencesManager getSharedPrefsManager() {
        // The preferences manager comes from a freshly built XVanDatabaseProperties on every call.
        return new XVanDatabaseProperties(this).getPreferencesManager();
    }

    public void setStartDayCheck(int start_day_check) {
        this.start_day_check = start_day_check;
    }

    public int getStartDayCheck() {
        return this.start_day_check;
    }

    public void setAggregatedXDT(XDT aggregatedXDT) {
        this.aggregatedXDT = aggregatedXDT;
    }

    public XDT getAggregatedXDT() {
        return aggregatedXDT;
    }

    public static XVanApp getInstance() {
        return sInstance;
    }

    public String getDeviceID() {
        // Reads the ANDROID_ID secure setting, which getGuardProvider sends as part of the device
        // data.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        return deviceId;
    }

    public String getDeviceName() {
        // Settings.Global returns null when DEVICE_NAME is not set, and that null is passed on
        // into the device data.
        String deviceName = Settings.Global.getString(this.getContentResolver(), Settings.Global.DEVICE_NAME);
        return deviceName;
    }


    public GuardProvider getGuardProvider() {
        if(mGuardProvider == null) {
            XVanSharedPreferencesManager sharedPref = XVanSharedPreferencesManager.create(this);

            // Falls back to "0" when the package lookup fails; that exception is swallowed.
            String versionName = "0";
            try {
                versionName = this
                        .getPackageManager()
                        .getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Collects the app version, the Android release, the device id and the device name,
            // then serializes them with Gson for the DeviceData parameter.
            DeviceData deviceData = new DeviceData(
                    versionName,
                    Build.VERSION.RELEASE,
                    this.getInstance().getDeviceID(),
                    this.getInstance().getDeviceName()
            );

            String json = new Gson().toJson(deviceData);


            ArrayMap<String, String> params = new ArrayMap<>();
            // Every request parameter is a string, so the numeric company id is converted first.
            params.put("CompanyID", Integer.toString(sharedPref.getSyncCompanyID()));
            params.put("UserName", sharedPref.getSyncUsername());
            params.put("Password", sharedPref.getSyncPassword());
            // Requires the SLM to have been set, for example by ApplicationInitialization, because
            // getSlm() is dereferenced here.
            params.put("SlmID", this.getInstance().getSlm().getSlmid());
            params.put("DeviceData", json);

            // The authority is the URL stored in shared preferences, and the remote method called
            // is "GetExtraPin" with the parameters above.
            AuthorityConfig eXDTForXmlOrJson = new AuthorityConfig.Builder()
                    .authority(sharedPref.getURL())
                    .method("GetExtraPin")
                    .params(params)
                    .build();

            mGuardProvider = new GuardProvider(eXDTForXmlOrJson);
        }

        return mGuardProvider;
    }



}
