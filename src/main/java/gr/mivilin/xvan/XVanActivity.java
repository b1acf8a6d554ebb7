package gr.mivilin.xvan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import gr.mivilin.checkNumbering.FixDocumentAvailableNumber;
import gr.mivilin.checkNumbering.GetDocumentInvalidNumbering;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.busEvents.PassParametersFromCatalogueEvent;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.CatalogueActivity;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments.DetailFragment;
import gr.mivilin.pocketbizorderclasses.dialogs.DetailsFragmentListener;
import gr.mivilin.pocketbizorderclasses.dialogs.EnterProductDialogFragment;
import gr.mivilin.pocketbizorderclasses.discounts.ProductDiscountsHelper;
import gr.mivilin.pocketbizorderclasses.extras.ErrorMessageFactoryOrder;
import gr.mivilin.pocketbizorderclasses.handlers.EditOrderHelper;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskCallBacks;
import gr.mivilin.pocketbizorderclasses.model.Customer;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.pocketbizorderclasses.model.SetObject;
import gr.mivilin.pocketbizorderclasses.model.UNI;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarTab;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivityWithTabs;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomViewPagerAdapter;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.usageclasses.FormatFunctions;
import gr.mivilin.xvan.application.ApplicationInitialization;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.GetConfiguration;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.calculatevalues.CalculateDetailValues;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.fragments.XVanDetailFragment;
import gr.mivilin.xvan.fragments.XVanHeaderFragment;
import gr.mivilin.xvan.fragments.XVanSetsDetailsFragment;
import gr.mivilin.xvan.fragments.XVanSetsHeaderFragment;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.popupwindow.XVanEditQuantityPopUp;
import gr.mivilin.xvan.scripting.XVanScripting;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;
import gr.mivilin.xvan.usageclasses.ParameterObjectFromEditProductToDetails;
import gr.mivilin.xvan.usageclasses.SENInvalidEntry;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;
import gr.mivilin.xvan.usageclasses.XVanHeaderData;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * The document screen: creates, edits or shows a sales or returns document of the van. Other apps
 * of the suite start it with the extras customerid, slmid, sdtid, sdtupdqty, visitid, taskid,
 * status and theme; an invmasterid extra opens a stored document (status 1 edit, 2 view), without
 * it a new document is created.
 * <p>
 * When the session lacks the salesman, the configuration or the units they are loaded first, as
 * XVanMenuActivity does; then the customer and the document type are read, and the pager shows
 * the header (page 0) and the lines (page 1). The activity keeps the lines handler, the catalogue
 * grid of the document type and the sums shown under the pager.
 */
public class XVanActivity extends CustomFragmentActivityWithTabs implements
        XVanHeaderFragment.HeaderFragmentListener, DetailsFragmentListener,
        DetailFragment.DialogFragmentListener, XVanSetsDetailsFragment.onPassingParametersFromSetsDetailFragment,
        XVanEditQuantityPopUp.EditListener, TaskCallBacks {

    private static final String SAVED_HANDLER = "detailhandler";
    private static final String SAVED_HAS_DELETE = "hasdelete";
    /** Tags the header fragment gives to its numbering task fragments. */
    private static final String TAG_NEXT_SDTIDS_TO_ISSUE = "getNextSdtIdsToIssue";
    private static final String TAG_CHAIN_OF_DOCUMENTS = "getChainOfDocuments";
    /** Tags of the numbering check and fix that follow the chain of document types. */
    private static final String TAG_INVALID_NUMBERING = "getDocumentInvalidNumbering";
    private static final String TAG_FIX_NUMBERING = "fixDocumentAvailableNumber";
    private static final String TAG_SETS_HEADER = "SetsHeaderFragment";
    private static final String TAG_SETS_DETAIL = "SetsDetailFragment";

    private int theme = 0;

    private String customerId;
    /** The document type given by the calling app, or null. */
    private Integer sdtId;

    /** Header (0) and lines (1); null until the session is loaded. */
    private Fragment[] fragments;
    private XVanDetailHandler handler;
    private XVanGridXMLParsing xmlGridObject;
    private XVanScripting scripting;
    private EnterProductDialogFragment enterProductDialogFragment;
    private TextView generalSummary;

    /** True when the edited document may also be deleted. */
    private boolean hasDelete;
    /** True while some line has a group or document discount. */
    private boolean hasGroupOrDocument;

    /** Products waiting to be added to the lines, walked by checkIfItemExistence. */
    private XVanProductItem[] tempProductsArray;
    /** Names of the chosen products that have no price, each followed by ", ". */
    private String nopricestring = "";

    private float netvalue;
    private float vatvalue;

    /** The line being edited in the quantity popup and its position. */
    private XVanProductItem editedItem;
    private int editedPosition;
    /** The set shown in the sets detail dialog. */
    private SetObject selectedSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean recreated = savedInstanceState != null && savedInstanceState.getSerializable(SAVED_HANDLER) != null;
        // Restored fragments read the session in their onCreate, which runs inside super.onCreate,
        // so a session lost with the process is put back from the saved file first.
        if (recreated && ((XVanApp) getApplication()).getConfigurationObject() == null) {
            AppHolderUtilities.initializeNecessaryObjectsFromPreferencesIfNeeded(this);
            AppHolderUtilities.restoreApplicationPreferencesFromFile(this);
        }
        recreated = recreated && ((XVanApp) getApplication()).getCustomerObject() != null;

        // A screen that was still loading (or whose session is gone) starts over, without the
        // fragments of the previous instance.
        super.onCreate(recreated ? savedInstanceState : null);

        addWatermarkIfNeeded(false, "release", 210723113, "9.0.0.210723(1137)-63a5c17");

        // A missing "theme" extra reads as 0, which selects the dark theme. It is applied before
        // setContentView.
        theme = getIntent().getIntExtra("theme", 0);
        if (theme == 0) {
            setTheme(R.style.PocketBizDarkTheme);
        }

        setContentView(R.layout.xvan);
        setTitle(getString(R.string.XVanActionBarTitle));
        generalSummary = (TextView) findViewById(R.id.XVanGeneralSummary);

        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
        if (recreated) {
            // The lines come back from the saved state, so neither the header values nor the lines
            // are read again from the database.
            dbProperties.getPreferencesManager().setEXvanCrashed(true);
            handler = (XVanDetailHandler) savedInstanceState.getSerializable(SAVED_HANDLER);
            hasDelete = savedInstanceState.getBoolean(SAVED_HAS_DELETE);
            customerId = ((XVanApp) getApplication()).getCustomerObject().getCusID();
            setDecimalFormats();
            initializeTabs();
            XVanHeaderData headerData = ((XVanApp) getApplication()).getOrderHeaderObj();
            if (headerData != null) {
                updateSummary(headerData.getSumNetValue(), headerData.getSumVatValue(), headerData.getSumWeight());
            }
            return;
        }

        dbProperties.getPreferencesManager().setEXvanCrashed(false);
        if (readExtras()) {
            startSession();
        }
    }

    /**
     * Puts the values given by the calling app into the application. Returns false (after a fatal
     * message) when no salesman is known.
     */
    private boolean readExtras() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        XVanApp app = (XVanApp) getApplication();

        // Started from inside the module the salesman of the session is kept.
        String slmId = readStringExtra(extras, "slmid");
        if (slmId != null) {
            app.setSlmid(slmId);
        }
        if (app.getSlmid() == null) {
            showFatalMessage(getString(R.string.XVanActivityNoValidSlmID));
            return false;
        }

        customerId = readStringExtra(extras, "customerid");
        sdtId = readIntExtra(extras, "sdtid");
        if (sdtId != null && sdtId == 0) {
            sdtId = null;
        }
        Integer updQty = readIntExtra(extras, "sdtupdqty");
        Integer taskId = readIntExtra(extras, "taskid");

        app.setTaskSdtid(sdtId == null ? 0 : sdtId);
        app.setSDTUpdQty(updQty == null ? 0 : updQty);
        app.setVisitid(readStringExtra(extras, "visitid"));
        app.setTaskid(taskId == null ? 0 : taskId);
        app.setRequestId(readStringExtra(extras, "requestid"));
        app.setScid(readStringExtra(extras, "scid"));
        app.setFromReports(extras.getBoolean("fromreports", false));

        // No invmasterid means a new document; status 2 opens the stored one for viewing and any
        // other status for editing.
        String invmasterid = readStringExtra(extras, "invmasterid");
        if (StringUtils.isBlank(invmasterid)) {
            app.setCode(BaseApp.Status.NEW_MODE);
            app.setInvmasterid(null);
        } else {
            Integer status = readIntExtra(extras, "status");
            app.setCode(status != null && status == 2 ? BaseApp.Status.VIEW_MODE : BaseApp.Status.EDIT_MODE);
            app.setInvmasterid(invmasterid);
        }

        // The previous document's values are dropped; the loads below set the new ones.
        app.setSDT(null);
        app.setCustomerObject(null);
        app.setCPMDiscountPcnt(0f);
        app.setOrderHeaderObj(new XVanHeaderData());

        if (app.getDBFieldsLRUCache() == null) {
            app.initDBFieldsLRUCache();
        }

        XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
        holder.setSlmid(app.getSlmid());
        holder.setOrderHeaderObj(app.getOrderHeaderObj());
        AppHolderUtilities.saveAppHolder(activityContext, holder);
        return true;
    }

    /**
     * The calling apps pass numbers either as numbers or as text (sdtupdqty comes as text).
     */
    private static Integer readIntExtra(Bundle extras, String key) {
        Object value = extras.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && StringUtils.isNotBlank((String) value)) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String readStringExtra(Bundle extras, String key) {
        Object value = extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Loads what the session lacks, in order: salesman, configuration, units, then the document
     * data.
     */
    private void startSession() {
        XVanApp app = (XVanApp) getApplication();
        if (app.initApplication()) {
            new InnerAppInit(activityContext, app.getSlmid(), activitysProgressDialog).execute();
        } else if (app.getConfigurationObject() == null) {
            new LoadingGetConfiguration(activityContext, activitysProgressDialog).execute();
        } else {
            loadUnitsAndDocument();
        }
    }

    private void loadUnitsAndDocument() {
        if (((XVanApp) getApplication()).getUniResults() == null) {
            new GetUNIAsyncTask().execute();
        } else {
            new GetDocumentDataAsyncTask().execute();
        }
    }

    /**
     * Builds the screen once the session and the document data are loaded.
     */
    private void initializeDocument() {
        handler = new XVanDetailHandler(activityContext);
        setDecimalFormats();
        initializeTabs();
        XVanHeaderData headerData = ((XVanApp) getApplication()).getOrderHeaderObj();
        updateSummary(headerData.getSumNetValue(), headerData.getSumVatValue(), headerData.getSumWeight());
        registerForCatalogueResults();
    }

    /**
     * The pager, created in code with its id, shows the header and the lines. After a recreation
     * the fragment manager already holds both pages, under the names the pager adapter gives them.
     */
    private void initializeTabs() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutForPager);

        pager = new ViewPager(activityContext);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setId(R.id.VIEW_PAGER_ID);
        layout.addView(pager);

        FragmentManager fm = getSupportFragmentManager();
        XVanHeaderFragment headerFragment = (XVanHeaderFragment) fm.findFragmentByTag(pageName(0));
        if (headerFragment == null) {
            headerFragment = new XVanHeaderFragment();
        }
        XVanDetailFragment detailFragment = (XVanDetailFragment) fm.findFragmentByTag(pageName(1));
        if (detailFragment == null) {
            detailFragment = new XVanDetailFragment();
        }
        fragments = new Fragment[]{headerFragment, detailFragment};

        ActionBarTab[] tabs = new ActionBarTab[2];
        tabs[0] = new ActionBarTab();
        tabs[0].setFragment(headerFragment);
        tabs[1] = new ActionBarTab();
        tabs[1].setFragment(detailFragment);

        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this, fm, tabs);
        pager.setAdapter(adapter);
    }

    /** The tag CustomViewPagerAdapter adds the page's fragment with. */
    private static String pageName(int position) {
        return "android:switcher:" + R.id.VIEW_PAGER_ID + ":" + position;
    }

    /**
     * The formats follow the decimals the configuration set, so they are rebuilt before any value
     * is shown.
     */
    private void setDecimalFormats() {
        Globals.ValueDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundValueDecimals);
        Globals.QtyDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundQtyDecimals);
        Globals.DiscDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundDiscDecimals);
        Globals.PriceDecimalFormat = FormatFunctions.GetDecimalFormat(Globals.RoundPriceDecimals);
    }

    private XVanHeaderFragment getHeaderFragment() {
        return (XVanHeaderFragment) fragments[0];
    }

    private XVanDetailFragment getDetailFragment() {
        return (XVanDetailFragment) fragments[1];
    }

    // ----------------------------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------------------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (handler != null) {
            outState.putSerializable(SAVED_HANDLER, handler);
            outState.putBoolean(SAVED_HAS_DELETE, hasDelete);
        }
    }

    /**
     * The catalogue hands its rows back as a sticky event, taken when this screen is in front
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerForCatalogueResults();
    }

    @Override
    protected void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    private void registerForCatalogueResults() {
        if (fragments != null && !isFinishing() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    /**
     * Back leaves the document through the header's exit logic; a viewed document just closes.
     */
    @Override
    public void onBackPressed() {
        if (fragments == null || ((XVanApp) getApplication()).getCode() == BaseApp.Status.VIEW_MODE) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        getHeaderFragment().exitLogic();
    }

    // ----------------------------------------------------------------------------------------
    // Members the fragments, popups and scripts use
    // ----------------------------------------------------------------------------------------

    public Fragment[] getFragments() {
        return fragments;
    }

    public XVanDetailHandler getHandler() {
        return handler;
    }

    public void setHandler(XVanDetailHandler handler) {
        this.handler = handler;
    }

    public XVanGridXMLParsing getXMLGridObject() {
        return xmlGridObject;
    }

    public boolean hasDelete() {
        return hasDelete;
    }

    public boolean getHasGroupOrDocument() {
        return hasGroupOrDocument;
    }

    public void setHasGroupOrDocument(boolean hasGroupOrDocument) {
        this.hasGroupOrDocument = hasGroupOrDocument;
    }

    public String getNopricestring() {
        return nopricestring;
    }

    public void setNopricestring(String nopricestring) {
        this.nopricestring = nopricestring;
    }

    public void setTempProductsArray(XVanProductItem[] tempProductsArray) {
        this.tempProductsArray = tempProductsArray;
    }

    /**
     * The before-save script handler of the document. It reads the customer when it is built, so
     * it is built on first use.
     */
    public XVanScripting getScripting() {
        if (scripting == null) {
            scripting = new XVanScripting(activityContext);
        }
        return scripting;
    }

    public float getNetvalue() {
        return netvalue;
    }

    public float getVatvalue() {
        return vatvalue;
    }

    /** Net plus VAT. */
    public float getSumValue() {
        return RoundingFunctions.RoundValue(netvalue + vatvalue);
    }

    /**
     * Shows the document's sums under the pager; CalculateDetailValues calls it after every
     * recalculation of the lines.
     */
    public void updateSummary(float netvalue, float vatvalue, float weight) {
        this.netvalue = netvalue;
        this.vatvalue = vatvalue;
        StringBuilder summary = new StringBuilder(formatSummary(netvalue, vatvalue, getSumValue()));
        if (weight > 0) {
            summary.append(getString(R.string.XVanSummaryWeight, FormatFunctions.FormatDecimal(weight, Globals.QtyDecimalFormat)));
        }
        if (generalSummary != null) {
            generalSummary.setText(summary.toString());
        }
    }

    /**
     * Shows the sums of the set being chosen under the set's title in the sets detail dialog.
     */
    public void updateSetSummary(float netvalue, float vatvalue) {
        Fragment setsDetail = getSupportFragmentManager().findFragmentByTag(TAG_SETS_DETAIL);
        if (setsDetail == null || setsDetail.getView() == null || selectedSet == null) {
            return;
        }
        TextView title = (TextView) setsDetail.getView().findViewById(R.id.SetsDetailFragmentTitle);
        title.setText(getString(R.string.XVanSetsDetailFragmentTitle, selectedSet.getDescr()) + "\n"
                + formatSummary(netvalue, vatvalue, RoundingFunctions.RoundValue(netvalue + vatvalue)));
    }

    /** "Net: … VAT: … Total: …" of the summaries, in the value format. */
    private String formatSummary(float netvalue, float vatvalue, float total) {
        return getString(R.string.XVanSummary, FormatFunctions.FormatDecimal(netvalue, Globals.ValueDecimalFormat),
                FormatFunctions.FormatDecimal(vatvalue, Globals.ValueDecimalFormat),
                FormatFunctions.FormatDecimal(total, Globals.ValueDecimalFormat));
    }

    /**
     * Redraws the lines and the sums after the header changed values of every line.
     */
    public void updateAllValues() {
        refreshHasGroupOrDocument();
        refreshDetailList();
        XVanHeaderData headerData = ((XVanApp) getApplication()).getOrderHeaderObj();
        if (headerData != null) {
            updateSummary(headerData.getSumNetValue(), headerData.getSumVatValue(), headerData.getSumWeight());
        }
    }

    private void refreshHasGroupOrDocument() {
        hasGroupOrDocument = false;
        if (handler == null) {
            return;
        }
        for (XVanProductItem item : handler.getItems()) {
            if (ProductDiscountsHelper.hasGroupOrDocument(item.getSpecialDiscountType())) {
                hasGroupOrDocument = true;
                return;
            }
        }
    }

    private void refreshDetailList() {
        if (fragments != null && getDetailFragment().getListAdapter() != null) {
            ((BaseAdapter) getDetailFragment().getListAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Recalculates the lines (all of them, or those of lineidarray; none with calcGrossSum) and
     * the sums, then redraws the lines.
     */
    public void calculateSums(ArrayList<XVanProductItem> items, boolean withSets, boolean calcGrossSum,
                              ArrayList<Integer> lineidarray) {
        try {
            CalculateDetailValues.CalculateNetAndSumValues(activityContext, items, withSets, calcGrossSum, lineidarray);
        } catch (Exception e) {
            showInformativeMessage(e.getMessage());
        }
        refreshDetailList();
    }

    /**
     * After a change of the line at position (or its removal) the values are calculated again:
     * only that line's, unless a group or document discount ties the lines together or a line was
     * removed, in which case every line's. The sums follow.
     */
    public void calculateSpecialDiscValuesFromPopup(int position, Globals.UpdateUIOrigin origin,
                                                    ArrayList<XVanProductItem> items, boolean itemDeleted) {
        ArrayList<Integer> lines = null;
        if (!itemDeleted && !hasGroupOrDocument && position >= 0 && position < items.size()) {
            lines = new ArrayList<Integer>();
            lines.add(position);
        }
        calculateSums(items, false, false, lines);
    }

    // ----------------------------------------------------------------------------------------
    // Adding products
    // ----------------------------------------------------------------------------------------

    /**
     * Adds the waiting products, from index on, to the lines. With the configuration's
     * CHECKITEMEXISTANCE set to 1 a product already in the document is added only when the user
     * confirms. At the end the values are calculated and products without a price are named.
     */
    public void checkIfItemExistence(int index) {
        if (tempProductsArray == null) {
            return;
        }
        ConfigObjectXvan config = ((XVanApp) getApplication()).getConfigurationObject();
        for (int i = index; i < tempProductsArray.length; i++) {
            final XVanProductItem product = tempProductsArray[i];
            if (product == null) {
                continue;
            }
            if (config.getCheckItemExistance() == 1 && documentHasProduct(product.getStiid())) {
                final int next = i + 1;
                new AlertDialog.Builder(activityContext)
                        .setTitle(R.string.WarningDialogTitle)
                        .setMessage(getString(R.string.XVanProductAlreadyInDocument, product.getProductName()))
                        .setCancelable(false)
                        .setPositiveButton(R.string.XVanDialogYES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                addProductLine(product);
                                checkIfItemExistence(next);
                            }
                        })
                        .setNegativeButton(R.string.XVanDialogNO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkIfItemExistence(next);
                            }
                        })
                        .create().show();
                return;
            }
            addProductLine(product);
        }
        tempProductsArray = null;

        calculateSums(handler.getItems(), false, false, null);
        refreshHasGroupOrDocument();

        // Drops the trailing ", " of the last name.
        if (StringUtils.isNotEmpty(nopricestring) && nopricestring.length() > 2) {
            String names = nopricestring.substring(0, nopricestring.length() - 2);
            nopricestring = "";
            showInformativeMessage(getString(R.string.XVanDetailNoPricesForProducts) + names);
        }
    }

    private boolean documentHasProduct(String stiid) {
        for (XVanProductItem item : handler.getItems()) {
            if (StringUtils.equalsIgnoreCase(item.getStiid(), stiid)) {
                return true;
            }
        }
        return false;
    }

    /** Lines added here are new lines of this document, also when copied from another one. */
    private void addProductLine(XVanProductItem product) {
        product.setProductStatus(XVanProductItem.NEW_ITEM);
        handler.getItems().add(product);
    }

    /**
     * Opens the catalogue of the document type. The rows chosen there come back through
     * onEvent(PassParametersFromCatalogueEvent).
     */
    public void showXVanCatalogue() {
        if (xmlGridObject == null) {
            return;
        }
        if (xmlGridObject.hasErrorOccured()) {
            showInformativeMessage(xmlGridObject.getErrorMessage());
            return;
        }
        if (!xmlGridObject.getOfflineSql().equalsIgnoreCase("")) {
            // A result left over from another screen must not end up in this document.
            EventBus.getDefault().removeStickyEvent(PassParametersFromCatalogueEvent.class);
            Intent catalogue = CatalogueActivity.getStartIntent(this, xmlGridObject, theme, XvanCatalogueActivity.class);
            startActivity(catalogue);
        }
    }

    /**
     * EventBus calls this by its name with the rows chosen in the catalogue.
     */
    public void onEvent(PassParametersFromCatalogueEvent event) {
        if (event == null) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        getDetailFragment().addNewObjectInListView(event.getParameters());
    }

    /**
     * Re-reads the catalogue grid of the document type: its own layout (productsxml) where it has
     * one, else the returns grid for a returns type (updQty 1) and the sales grid otherwise.
     */
    public void parseCatalogueXML(boolean showProgress) {
        new ParseCatalogueXMLAsyncTask(showProgress).execute();
    }

    private XVanGridXMLParsing createCatalogueGrid(SDT sdt) {
        ConfigObjectXvan config = ((XVanApp) getApplication()).getConfigurationObject();
        String xml = sdt != null && sdt.getSdtProductsXml() != null ? sdt.getSdtProductsXml()
                : sdt != null && sdt.getUpdQty() == 1 ? config.getEXvanReturnsXML() : config.getEXvanSalesXML();
        XVanGridXMLParsing grid = new XVanGridXMLParsing();
        grid.parseXml(activityContext, xml);
        return grid;
    }

    public void showSalesOrderSetHeaderFragment() {
        new XVanSetsHeaderFragment().show(getSupportFragmentManager(), TAG_SETS_HEADER);
    }

    public void showSalesOrderSetDetailFragment(SetObject set) {
        selectedSet = set;
        XVanSetsDetailsFragment fragment = new XVanSetsDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("selectedSet", set);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), TAG_SETS_DETAIL);
    }

    /**
     * The set's products, with the quantities of all the chosen sets, become lines.
     */
    @Override
    public void onPassedParameterFromSetsDetail(Object setItems) {
        XVanApp app = (XVanApp) getApplication();
        ArrayList<?> items = (ArrayList<?>) setItems;
        XVanProductItem[] products = new XVanProductItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            XVanProductItem product = (XVanProductItem) items.get(i);
            product.setCustomerDiscount(app.getCustomerObject().getCusDiscount());
            product.setPaymentDiscount(app.getCPMDiscountPcnt());
            if (app.getSDT().getUpdQty() != 0) {
                product.setStock(getDetailFragment().GetStockFromAllRelevantLines(product));
            }
            products[i] = product;
        }
        setTempProductsArray(products);
        checkIfItemExistence(0);
    }

    // ----------------------------------------------------------------------------------------
    // Quantity edit popup
    // ----------------------------------------------------------------------------------------

    /**
     * Opens the quantity popup for a copy of the line; the line changes only when the popup
     * reports the new quantity.
     */
    public void showXVanEditProductAsDialog(XVanProductItem item, int position) throws CloneNotSupportedException {
        editedItem = item.copy();
        editedPosition = position;
        String unitA = unitName(editedItem.getUniida());
        String unitB = unitName(editedItem.getUniidb());
        new XVanEditQuantityPopUp(activityContext, findViewById(R.id.LinearLayoutForPager),
                editedItem.getQuantity(), editedItem.getProductName(), unitA,
                editedItem.getStiratiofrom(), editedItem.getStiratioto(), unitB).showAtCenter();
    }

    private String unitName(String uniid) {
        UNI unit = UNI.getUniObjectByUniid(activityContext, uniid);
        return unit == null ? "" : unit.getUnishortname();
    }

    /**
     * The quantity typed in the popup (in the first unit). A sale cannot take more than the
     * available stock; a return's change goes to its expired quantity, as in the quick actions.
     */
    @Override
    public void onSetttingValue(float newQuantity) {
        if (editedItem == null) {
            return;
        }
        XVanProductItem item = editedItem;
        int position = editedPosition;
        editedItem = null;

        float quantity = RoundingFunctions.RoundQty(newQuantity);
        if (quantity < 0 || quantity == RoundingFunctions.RoundQty(item.getQuantity())) {
            return;
        }
        try {
            int updQty = ((XVanApp) getApplication()).getSDT().getUpdQty();
            if (updQty == -1) {
                // The line's stock is what is left after its own quantity.
                float available = RoundingFunctions.RoundQty(item.getStock() + item.getQuantity());
                if (quantity > available) {
                    quantity = available;
                    showWarning(getString(R.string.XVanStockExceedanceAndQuantityCorrectionDialogMessage,
                            FormatFunctions.FormatDecimal(available, Globals.QtyDecimalFormat)));
                }
                float stock = RoundingFunctions.RoundQty(available - quantity);
                item.setStock(stock);
                for (int i = 0; i < handler.getItems().size(); i++) {
                    if (i != position && StringUtils.equalsIgnoreCase(handler.getItems().get(i).getStiid(), item.getStiid())) {
                        handler.getItems().get(i).setStock(stock);
                    }
                }
            } else if (updQty == 1) {
                if (quantity >= item.getFreshQtyA()) {
                    item.setExpiredQtyA(RoundingFunctions.RoundQty(quantity - item.getFreshQtyA()));
                } else {
                    item.setFreshQtyA(quantity);
                    item.setFreshQtyB(RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(true, quantity, item.getStiratiofrom(), item.getStiratioto())));
                    item.setExpiredQtyA(0f);
                }
                item.setExpiredQtyB(RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(true, item.getExpiredQtyA(), item.getStiratiofrom(), item.getStiratioto())));
            }
            item.setQuantity(quantity);
            item.setQuantityB(RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(true, quantity, item.getStiratiofrom(), item.getStiratioto())));
            EditOrderHelper.updateRowStatus(item);

            getDetailFragment().updateItemFromList(new ParameterObjectFromEditProductToDetails(position, item));
            calculateSpecialDiscValuesFromPopup(position, Globals.UpdateUIOrigin.FromPopup, handler.getItems(), false);
        } catch (Exception e) {
            showInformativeMessage(e.getMessage());
        }
    }

    // ----------------------------------------------------------------------------------------
    // Leaving the document
    // ----------------------------------------------------------------------------------------

    /**
     * True when the edited document has changed: a header value, or a line added, changed or
     * removed.
     */
    public boolean XVanHasChangesForEditMode() {
        if (getHeaderFragment().getListXML() != null && getHeaderFragment().getListXML().hasChanges()) {
            return true;
        }
        if (handler.getDeletedItems() != null && !handler.getDeletedItems().isEmpty()) {
            return true;
        }
        for (XVanProductItem item : handler.getItems()) {
            if (item.getProductStatus() != XVanProductItem.EXISTING_ITEM) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks before leaving a document with lines: Yes saves it (through the before-save script),
     * No leaves without saving, Cancel stays.
     */
    public void WarnUserLeaveDocument() {
        new AlertDialog.Builder(activityContext)
                .setTitle(R.string.WarningDialogTitle)
                .setMessage(R.string.XVanDocumentSave)
                .setCancelable(false)
                .setPositiveButton(R.string.XVanDialogYES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getHeaderFragment().ScriptingPoint();
                    }
                })
                .setNegativeButton(R.string.XVanDialogNO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((XVanApp) getApplication()).CleanXVanApp();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .setNeutralButton(R.string.XVanCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    // ----------------------------------------------------------------------------------------
    // Callbacks of the fragments
    // ----------------------------------------------------------------------------------------

    @Override
    public void onHeaderListPopulated() {
        updateAllValues();
    }

    @Override
    public void SendCommand(DetailsFragmentListener.COMMAND command, Object... parameters) {
        if (command == DetailsFragmentListener.COMMAND.SHOW_ENTER_PRODUCT_DIALOG) {
            if (xmlGridObject == null || xmlGridObject.getFastEntry() == null) {
                return;
            }
            // Not cancelable: it closes through its own buttons. It is kept for the search task
            // and for the progress of the product it adds.
            enterProductDialogFragment = EnterProductDialogFragment.newInstance(xmlGridObject.getFastEntry());
            enterProductDialogFragment.setCancelable(false);
            enterProductDialogFragment.show(getSupportFragmentManager(), "enter_product_fragment");
        } else if (command == DetailsFragmentListener.COMMAND.SEARCH_PRODUCT) {
            // parameters[0] is the product code.
            new SearchProductByCode().execute((String) parameters[0]);
        } else if (command == DetailsFragmentListener.COMMAND.INSERT_PRODUCT_DETAILS) {
            ArrayList<CatalogueObjectRow> rows = new ArrayList<CatalogueObjectRow>();
            rows.add((CatalogueObjectRow) parameters[0]);
            enterProductDialogFragment.clearViews();
            getDetailFragment().addNewObjectInListView(rows);
        } else if (command == DetailsFragmentListener.COMMAND.ADD_ALL_PRODUCTS) {
            new GetAllStockAsyncTask().execute();
        }
    }

    /**
     * Progress of a product added from the enter-product dialog is shown in the dialog.
     */
    @Override
    public void enableProgressBarUpdateTextView(String message, boolean isVisible) {
        if (enterProductDialogFragment != null) {
            enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(isVisible);
            enterProductDialogFragment.updateTextView(message);
        }
    }

    @Override
    public boolean isDialogFragmentVisible() {
        return enterProductDialogFragment != null && enterProductDialogFragment.isAdded();
    }

    // ----------------------------------------------------------------------------------------
    // Numbering task fragments (started by the header)
    // ----------------------------------------------------------------------------------------

    @Override
    public void onPreExecute(FRAGMENT_ID taskId) {
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onProgressUpdate(int percent, FRAGMENT_ID taskId) {
    }

    @Override
    public void onCancelled(FRAGMENT_ID taskId) {
        setProgressBarIndeterminateVisibility(false);
        if (taskId == FRAGMENT_ID.GET_NEXT_SDTIDS_TO_ISSUE_FRAGMENT_ID) {
            removeTaskFragment(TAG_NEXT_SDTIDS_TO_ISSUE);
        } else if (taskId == FRAGMENT_ID.GET_CHAIN_OF_DOCUMENTS) {
            removeTaskFragment(TAG_CHAIN_OF_DOCUMENTS);
        }
    }

    /**
     * The chain of document types to issue goes to the header for the save. Unless the document
     * is only viewed, the numbering of those types is then checked (SEN against the stored
     * documents) and fixed as the configuration's CHECKDOCNUMBER says: a fixed numbering is told,
     * one left wrong ends the document, as FixDocumentAvailableNumber's message says. The chain of
     * stored documents of an edited document goes to the header keyed by document type, which
     * starts the save. The finished task fragment is removed, so that the header can start
     * another.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onPostExecute(IResult result, FRAGMENT_ID taskId) {
        setProgressBarIndeterminateVisibility(false);
        if (taskId == FRAGMENT_ID.GET_NEXT_SDTIDS_TO_ISSUE_FRAGMENT_ID) {
            removeTaskFragment(TAG_NEXT_SDTIDS_TO_ISSUE);
            if (result.getErrorOccured()) {
                showWarning(getString(R.string.XVanErrorDocumentNumbering) + result.getErrorMessage());
            } else if (fragments != null) {
                ArrayList<SDT> sdtsToIssue = (ArrayList<SDT>) result.getResult();
                getHeaderFragment().setSdtsToIssue(sdtsToIssue);
                // A viewed document takes no number.
                if (((XVanApp) getApplication()).getCode() != BaseApp.Status.VIEW_MODE) {
                    addTaskFragment(GetDocumentInvalidNumbering.newInstance(sdtsToIssue), TAG_INVALID_NUMBERING);
                }
            }
        } else if (taskId == FRAGMENT_ID.GET_DOCUMENT_INVALID_NUMBERING) {
            removeTaskFragment(TAG_INVALID_NUMBERING);
            if (result.getErrorOccured()) {
                showWarning(result.getErrorMessage());
            } else {
                addTaskFragment(FixDocumentAvailableNumber.newInstance((SparseArray<SENInvalidEntry>) result.getResult()), TAG_FIX_NUMBERING);
            }
        } else if (taskId == FRAGMENT_ID.FIX_NUMBERING_TASK_FRAGMENT_ID) {
            removeTaskFragment(TAG_FIX_NUMBERING);
            if (result.getErrorOccured()) {
                if ((Boolean) result.getResult()) {
                    showWarning(result.getErrorMessage());
                } else {
                    showFatalMessage(result.getErrorMessage());
                }
            }
        } else if (taskId == FRAGMENT_ID.GET_CHAIN_OF_DOCUMENTS) {
            removeTaskFragment(TAG_CHAIN_OF_DOCUMENTS);
            if (result.getErrorOccured()) {
                showInformativeMessage(getString(R.string.XVanDocumentSaveDocumentNotSaved) + " " + result.getErrorMessage());
            } else if (fragments != null) {
                SparseArray<String> invmasterIds = new SparseArray<String>();
                for (ViewInvoicesGridRowObj document : (ArrayList<ViewInvoicesGridRowObj>) result.getResult()) {
                    invmasterIds.put(document.getSdtid(), document.getInvmasterid());
                }
                getHeaderFragment().setInvmasterIdsToEdit(invmasterIds);
            }
        }
    }

    private void addTaskFragment(Fragment task, String tag) {
        getSupportFragmentManager().beginTransaction().add(task, tag).commitAllowingStateLoss();
    }

    private void removeTaskFragment(String tag) {
        Fragment task = getSupportFragmentManager().findFragmentByTag(tag);
        if (task != null) {
            getSupportFragmentManager().beginTransaction().remove(task).commitAllowingStateLoss();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Session start
    // ----------------------------------------------------------------------------------------

    /**
     * On error shows a fatal message; otherwise loads the configuration of the salesman.
     */
    private class InnerAppInit extends ApplicationInitialization {

        public InnerAppInit(Activity activityContext, String slmid, ProgressDialog dialog) {
            super(activityContext, slmid, dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissActivitysProgressDialog();
            if (this.getError()) {
                showFatalMessage(this.getMessage());
            } else {
                new LoadingGetConfiguration(XVanActivity.this.activityContext, XVanActivity.this.activitysProgressDialog).execute();
            }
        }
    }

    /**
     * Stores the configuration in the application and the holder, as XVanMenuActivity does.
     */
    private class LoadingGetConfiguration extends GetConfiguration {

        public LoadingGetConfiguration(Activity activityContext, ProgressDialog dialog) {
            super(activityContext, dialog);
        }

        @Override
        protected void onPostExecute(IResult result) {
            dismissActivitysProgressDialog();

            if (result.getErrorOccured()) {
                ErrorMessageFactoryOrder errorFactory = new ErrorMessageFactoryOrder(XVanActivity.this);
                errorFactory.setCallingActivity(XVanActivity.class).setCallingMethod(LoadingGetConfiguration.class);
                showFatalMessage(errorFactory.createErrorMessage(result.getErrorMessage()));
                return;
            }
            XVanApp app = (XVanApp) getApplication();
            app.setConfigurationObject((ConfigObjectXvan) result.getResult());
            app.setAlphabetReplacements();

            XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
            holder.setConfigObj((ConfigObjectXvan) result.getResult());
            holder.setAlphabetReplacements(app.getAlphabetReplacenents());
            AppHolderUtilities.saveAppHolder(activityContext, holder);

            loadUnitsAndDocument();
        }
    }

    /**
     * Loads the unit types and caches them in the application and the holder. Every failure is
     * fatal.
     */
    private class GetUNIAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanActivityGetUnitTypes));
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            return DatabaseFunctions.getUniFields(activityContext);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            try {
                JSONArray data = parseResponse(result);
                ArrayList<UNI> uniResults = new ArrayList<UNI>();
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    UNI obj = new UNI();
                    obj.setUniid(jsonObject.optString("uniid"));
                    obj.setUniname(jsonObject.getString("uniname"));
                    obj.setUnishortname(jsonObject.getString("unishortname"));
                    uniResults.add(obj);
                }
                ((XVanApp) getApplication()).setUniResults(uniResults);

                XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
                holder.setUniResults(uniResults);
                AppHolderUtilities.saveAppHolder(activityContext, holder);
            } catch (Exception ex) {
                showFatalMessage(ex.getMessage());
                return;
            }
            new GetDocumentDataAsyncTask().execute();
        }
    }

    /**
     * Reads the customer, the document type, whether an edited document may be deleted, and the
     * catalogue grid of the document type; then builds the screen. Every failure is fatal.
     */
    private class GetDocumentDataAsyncTask extends AsyncTask<Void, Void, Void> {

        private String errorMessage;
        private Customer customer;
        private Integer customerPstid;
        private SDT sdt;
        private boolean deleteAllowed;
        private XVanGridXMLParsing grid;

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueActivityGetCustomer));
        }

        @Override
        protected Void doInBackground(Void... params) {
            XVanApp app = (XVanApp) getApplication();
            boolean sup = DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP;
            try {
                JSONArray customerData = parseResponse(DatabaseFunctions.getCustomerDetailsByID(activityContext, customerId));
                if (customerData.length() == 0) {
                    throw new Exception(getString(R.string.XVanHeaderInfoNoResultsReturned, "customerid " + customerId));
                }
                JSONObject customerRow = customerData.getJSONObject(0);
                customer = Customer.parseCustomer(customerRow);
                if (!customerRow.isNull("pstid") && !customerRow.getString("pstid").equalsIgnoreCase("null")) {
                    customerPstid = customerRow.getInt("pstid");
                }

                // Without a document type the header offers the types to choose from.
                sdt = new SDT();
                if (sdtId != null) {
                    JSONArray sdtData = parseResponse(sup ? new XVanSupDBConnector(activityContext).getSDTDetails(sdtId)
                            : DatabaseFunctions.getSDTDetailsByID(activityContext, sdtId));
                    if (sdtData.length() > 0) {
                        sdt = SDT.parseSDT(sdtData.getJSONObject(0));
                    }
                }

                // A synchronised document cannot be deleted; otherwise the type's allowdelete
                // decides (1 and 2 allow deleting).
                if (app.getCode() == BaseApp.Status.EDIT_MODE && !sup) {
                    JSONArray availability = parseResponse(DatabaseFunctions.getAvailabilityForDocument(activityContext, app.getInvmasterid(), false));
                    if (availability.length() > 0) {
                        JSONObject row = availability.getJSONObject(0);
                        int allowDelete = row.optInt("allowdelete", 0);
                        deleteAllowed = row.optInt("REPLID", 0) == 0 && (allowDelete == 1 || allowDelete == 2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                return null;
            }

            // The lines of a stored document are read with the catalogue grid, so it is ready
            // before the lines page asks for them.
            if (sdt.getSdtid() != null) {
                grid = createCatalogueGrid(sdt);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissActivitysProgressDialog();
            if (errorMessage != null) {
                showFatalMessage(errorMessage);
                return;
            }
            XVanApp app = (XVanApp) getApplication();
            app.setCustomerObject(customer);
            app.setSDT(sdt);
            // The customer's price list, or else the configured one.
            Integer pstid = customerPstid != null ? customerPstid : app.getConfigurationObject().getPstid();
            if (pstid != null) {
                app.setCurrentPSTID(pstid);
            }
            hasDelete = deleteAllowed;
            xmlGridObject = grid;

            XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
            holder.setCusobj(customer);
            holder.setSdtobj(sdt);
            if (pstid != null) {
                holder.setCurrentpstid(pstid);
            }
            holder.setOrderHeaderObj(app.getOrderHeaderObj());
            AppHolderUtilities.saveAppHolder(activityContext, holder);

            initializeDocument();
        }
    }

    /**
     * The data of a response: element 0 carries success, description and data. A missing
     * response or data, or a failure, throws with the message to show.
     */
    private JSONArray parseResponse(JSONArray response) throws Exception {
        if (response == null) {
            throw new Exception(getString(R.string.ErrorRetrievingDataFromDatabase));
        }
        JSONObject status = response.getJSONObject(0);
        if (!status.getBoolean("success")) {
            throw new Exception(status.getString("description"));
        }
        JSONArray data = status.getJSONArray("data");
        if (data == null) {
            throw new Exception(getString(R.string.ErrorRetrievingDataFromDatabase));
        }
        return data;
    }

    // ----------------------------------------------------------------------------------------
    // Tasks of the lines
    // ----------------------------------------------------------------------------------------

    private class ParseCatalogueXMLAsyncTask extends AsyncTask<Void, Void, XVanGridXMLParsing> {

        private final boolean showProgress;

        ParseCatalogueXMLAsyncTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                activitysProgressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueProgressDialogParsingXml));
            }
        }

        @Override
        protected XVanGridXMLParsing doInBackground(Void... params) {
            return createCatalogueGrid(((XVanApp) getApplication()).getSDT());
        }

        @Override
        protected void onPostExecute(XVanGridXMLParsing result) {
            if (showProgress) {
                dismissActivitysProgressDialog();
            }
            xmlGridObject = result;
            if (result.hasErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
            }
        }
    }

    /**
     * Looks a code up for the enter-product dialog; a found product continues in the dialog with
     * its quantity.
     */
    private class SearchProductByCode extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(true);
            enterProductDialogFragment.updateTextView(getString(R.string.XVanActivitySearchinProduct));
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            return DatabaseFunctions.searchProductByCode(activityContext, params[0], xmlGridObject, customerId);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            enterProductDialogFragment.setProgressBarEnabledAndViewsDisabled(false);
            try {
                JSONArray data = parseResponse(result);
                // No match keeps the dialog open with a message.
                if (data.length() == 0) {
                    enterProductDialogFragment.clearViews();
                    enterProductDialogFragment.updateTextView(getString(R.string.XVanProductNotFound));
                    return;
                }
                JSONObject found = data.getJSONObject(0);
                CatalogueObjectRow row = new CatalogueObjectRow();
                row.setId(found.getString("stiid"));
                // A missing or zero ratio counts as 1.
                row.setRatioFrom((float) found.optDouble("stiratiofrom", 1d));
                if (row.getRatioFrom() == 0) {
                    row.setRatioFrom(1f);
                }
                row.setRatioTo((float) found.optDouble("stiratioto", 1d));
                if (row.getRatioTo() == 0) {
                    row.setRatioTo(1f);
                }
                enterProductDialogFragment.setProduct(row);
                enterProductDialogFragment.continueWithEnteringQuantity(found.getString("stiname"));
            } catch (Exception e) {
                showInformativeMessage(e.getMessage());
            }
        }
    }

    /**
     * Adds every product with stock in the van that the document does not have yet, with its
     * whole available quantity (load - sales + fresh).
     */
    private class GetAllStockAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XvanRetrievingProducts));
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            XVanApp app = (XVanApp) getApplication();
            return DatabaseFunctions.getAllStock(activityContext, app.getSlmid(), app.getCurrentWRHID());
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            ArrayList<CatalogueObjectRow> rows = new ArrayList<CatalogueObjectRow>();
            try {
                JSONArray data = parseResponse(result);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject stock = data.getJSONObject(i);
                    String stiid = stock.getString("stiid");
                    float available = RoundingFunctions.RoundQty((float) (stock.optDouble("LoadQty", 0) - stock.optDouble("SalesQty", 0) + stock.optDouble("FreshQty", 0)));
                    if (available <= 0 || documentHasProduct(stiid)) {
                        continue;
                    }
                    CatalogueObjectRow row = new CatalogueObjectRow();
                    row.setId(stiid);
                    float ratioFrom = (float) stock.optDouble("stiratiofrom", 1d);
                    float ratioTo = (float) stock.optDouble("stiratioto", 1d);
                    row.setRatioFrom(ratioFrom == 0 ? 1f : ratioFrom);
                    row.setRatioTo(ratioTo == 0 ? 1f : ratioTo);
                    row.setQtyA(available);
                    rows.add(row);
                }
            } catch (Exception e) {
                showInformativeMessage(e.getMessage());
                return;
            }
            if (rows.isEmpty()) {
                showInformativeMessage(getString(R.string.XvanNoDataFound));
                return;
            }
            getDetailFragment().addNewObjectInListView(rows);
        }
    }
}
