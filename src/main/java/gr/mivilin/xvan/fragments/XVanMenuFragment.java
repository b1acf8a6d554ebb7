/*
 * Loads the van menu from the database in the background, nests the items by their dotted menu
 * level, shows the top-level items in a list and runs the chosen item's action. onViewCreated
 * starts GetMenuItemsAsyncTask, whose onPostExecute unwraps the response envelope and hands the
 * data array to parseResponceFromArray. That method turns each JSON row into an XVanMenuListItem
 * with a description, level, action and icon, then nests the rows through organizeMenuItems and
 * insertInCorrectSpot. Taps go through a guard for protected items and then to
 * setMenuItemsOnClickListeners, which opens activities, other apps or dialogs. The menuItems field
 * feeds both the adapter and the click lookup, so both see the same positions.
 */
package gr.mivilin.xvan.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import gr.entersoft.guard.ActionParams;
import gr.entersoft.guard.GuardProvider;
import gr.entersoft.guard.IGuard;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomListFragment;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.XVanPatternActivity;
import gr.mivilin.xvan.adapters.XVanMenuFragmentAdapter;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.inventory.XvanInventoryActivity;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;
import gr.mivilin.xvan.manualLoading.XvanManualLoadingActivity;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that represents the Xvan menu
 */
public class XVanMenuFragment extends CustomListFragment {
    /**
     * After parsing, holds the top-level menu entries, and deeper entries hang inside their
     * parents' subcategory lists. The adapter and the click listener share this one list instance.
     */
    private ArrayList<XVanMenuListItem> menuItems;
    /**
     * Sent under START_DAY_OR_END_DAY to the external start-day screen when getStartDayCheck()
     * returns 0; END_DAY_CODE is sent when it returns 1.
     */
    public static final int START_DAY_CODE = 1;
    public static final int END_DAY_CODE = 2;
    /**
     * Bundle key for the start/end-day code passed to the external start-day activity in the
     * ADD_KMS case.
     */
    public static final String START_DAY_OR_END_DAY = "startorendday";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation goes through the superclass helper showView, and layoutView is what this
        // method hands back to the framework.
        showView(R.layout.xvanmenu_fragment, inflater, container);
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list must exist before the task starts, because parseResponceFromArray appends to it
        // when the task finishes.
        menuItems = new ArrayList<>();
        new GetMenuItemsAsyncTask().execute();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Parses the menu items response and shows it on the list view
     * @param result JSONArray with menu items
     * @throws Exception
     */
    private void parseResponceFromArray(JSONArray result) throws Exception{
        // Theme 0 selects the standard icons below, and any other theme value selects the _blue
        // variants.
        int theme = ((XVanApp) activityContext.getApplication()).getConfigurationObject().getTheme();
        for(int i=0;i<result.length();i++){
            XVanMenuListItem item;
            JSONObject jsonObject = result.getJSONObject(i);

            // A row without PDAMenuID makes getInt throw, and the exception reaches onPostExecute,
            // which shows it as a fatal message.
            int id = jsonObject.getInt("PDAMenuID");

            item = new XVanMenuListItem();
            if(!jsonObject.isNull("DescrLangNative")){
                String descr = jsonObject.getString("DescrLangNative");
                item.setDescr(descr);
            }else{
                // Any row missing a required field aborts the whole parse, so no adapter is set.
                // The message is built from the field name and the row id.
                throw new Exception(String.format(activityContext.getString(R.string.XVanMenuFragmentNoNeccessaryElementInResponce),"DescrLangNative",String.valueOf(id)));
            }

            // A row without "protect" is unprotected, and only the exact string "1" marks it
            // protected.
            item.setProtected(jsonObject.has("protect") && jsonObject.getString("protect").equals("1"));

            if(!jsonObject.isNull("MenuLevel")){
                item.setId(id);
                item.setMenuLevel(jsonObject.getString("MenuLevel"));
            }else{
                throw new Exception(String.format(activityContext.getString(R.string.XVanMenuFragmentNoNeccessaryElementInResponce),"MenuLevel",String.valueOf(id)));
            }

            // A null or absent MenuAction is not an error here; such a row becomes a subcategory
            // holder.
            if(!jsonObject.isNull("MenuAction")){
                String ma = jsonObject.getString("MenuAction");
                // Actions are matched case-insensitively, so the mixed-case
                // "ExVanPrintWRHInvoices" and "collectionDeposit" match in any case. Each branch
                // sets both the action constant and the icon for the current theme.
                if(ma.equalsIgnoreCase("exvanstartday")){
                    item.setMenuAction(XVanMenuListItem.LOAD_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_start:R.drawable.xvan_menu_start_blue);
                }else if(ma.equalsIgnoreCase("exvanendday")){
                    item.setMenuAction(XVanMenuListItem.UNLOAD_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_finish:R.drawable.xvan_menu_finish_blue);
                }else if(ma.equalsIgnoreCase("exvanchangeplates")){
                    item.setMenuAction(XVanMenuListItem.CHANGE_PLATES_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_default:R.drawable.xvan_menu_default_blue);
                }else if(ma.equalsIgnoreCase("exvanprintinvoices")){
                    item.setMenuAction(XVanMenuListItem.PRINT_INVOICES_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_print:R.drawable.xvan_menu_print_blue);
                }else if(ma.equalsIgnoreCase("exvanisozygio")){
                    item.setMenuAction(XVanMenuListItem.ISOZYGIO_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_balance:R.drawable.xvan_menu_balance_blue);
                }else if(ma.equalsIgnoreCase("ExVanPrintWRHInvoices")){
                    item.setMenuAction(XVanMenuListItem.PRINT_WRH_INVOICES_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_default:R.drawable.xvan_menu_default_blue);
                }else if(ma.equalsIgnoreCase("exvanview")){
                    item.setMenuAction(XVanMenuListItem.VIEW_MENU_ITEM);
                    item.setImageId(theme == 0 ? R.drawable.xvan_menu_view : R.drawable.xvan_menu_view_blue);
                }else if(ma.equalsIgnoreCase("exvanpreviousisozygio")){
                    item.setMenuAction(XVanMenuListItem.PREVIOUS_ISOZYGIO_MENU_ITEM);
                    item.setImageId(theme == 0 ? R.drawable.xvan_menu_default : R.drawable.xvan_menu_default_blue);
                }else if(ma.equalsIgnoreCase("exvancancel")){
                    item.setMenuAction(XVanMenuListItem.CANCEL_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_cancel:R.drawable.xvan_menu_cancel_blue);
                }else if(ma.equalsIgnoreCase("exvanpattern")){
                    item.setMenuAction(XVanMenuListItem.PATTERN_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_default:R.drawable.xvan_menu_default_blue);
                }else if(ma.equalsIgnoreCase("exvanmanualloading")){
                    item.setMenuAction(XVanMenuListItem.MANUAL_LOADING_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_default:R.drawable.xvan_menu_default_blue);
                }else if(ma.equalsIgnoreCase("exvaninventory")){
                    item.setMenuAction(XVanMenuListItem.INVENTORY_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_default:R.drawable.xvan_menu_default_blue);
                }else if(ma.equalsIgnoreCase("addkms")){
                    item.setMenuAction(XVanMenuListItem.ADD_KMS_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_start:R.drawable.xvan_menu_start_blue);
                }else if(ma.equalsIgnoreCase("collectionDeposit")){
                    item.setMenuAction(XVanMenuListItem.COLLECTION_DEPOSIT_MENU_ITEM);
                    item.setImageId(theme==0?R.drawable.xvan_menu_start:R.drawable.xvan_menu_start_blue);
                }else{
                    // An action text that matches none of the branches aborts the parse like a
                    // missing field does, with "MenuAction" and the row id in the message.
                    throw new Exception(String.format(activityContext.getString(R.string.XVanMenuFragmentNoNeccessaryElementInResponce),"MenuAction",String.valueOf(id)));
                }
            }else{
                // items without an action open a list of their subcategories
                item.setMenuAction(XVanMenuListItem.SUBCATEGORY_MENU_ITEM);
                item.setImageId(theme==0?R.drawable.xvan_menu_more:R.drawable.xvan_menu_more_blue);
            }
            // Rows are appended in response order. Nesting only happens afterwards, so a parent
            // may come after its children in the response.
            menuItems.add(item);
        }
        //nests the items according to their menu level
        menuItems = organizeMenuItems(menuItems);
        ListView listView = getListView();
        // The adapter receives the same list the click listener reads, so a list position maps
        // directly to menuItems.get(position).
        listView.setAdapter(new XVanMenuFragmentAdapter(activityContext,R.layout.xvan_menu_list_item,menuItems));
        // The guard provider is fetched once and captured by the listener for every later tap.
        GuardProvider guardProvider = XVanApp.getInstance().getGuardProvider();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions only reach top-level entries. Deeper entries are reached through the
                // subcategory dialog.
                final XVanMenuListItem item = menuItems.get(position);
                if(item.isProtected()){
                    ActionParams params = new ActionParams();
                    // For example, an item described as "Start" produces the reason "Xvan Menu -
                    // Start". The reason is used both as the guard's key and as a parameter,
                    // alongside the menu id.
                    String reason = "Xvan Menu - "+item.getDescr();
                    params.put("PDAMenuID",item.getId());
                    params.put("Reason",reason);
                    final IGuard guard = guardProvider.of(reason,params);
                    // Only onPermit is overridden, so the action runs only when the guard permits
                    // it. The callback is set before protect() so it is in place when the guard
                    // answers.
                    guard.setCallback(new IGuard.ProtectionCallback() {
                        @Override
                        public void onPermit(String message, ActionParams params) {
                            setMenuItemsOnClickListeners(item);
                        }
                    });
                    guard.protect();
                }else{
                    // Unprotected items run their action immediately.
                    setMenuItemsOnClickListeners(item);
                }
            }
        });
        organizeMenuItems(menuItems);
    }

    /**
     * Organizes the menu items, based on their level
     * @param items ArrayList<XVanMenuListItem>, with the menu items in any order
     * @return ArrayList<XVanMenuListItem>, with the organized menu items
     */
    private ArrayList<XVanMenuListItem> organizeMenuItems(ArrayList<XVanMenuListItem> items){
        // The bound is cached and decremented by hand because entries are removed, and possibly
        // re-appended, during the walk.
        int size = items.size();
        for(int i = 0;i<size;i++){
            String[] arr = (items.get(i).getMenuLevel()).split("\\.");
            // Single-part levels such as "3" stay at the top. Dotted ones such as "3.1" are taken
            // out and placed under their parent. For example, ["1","2","1.1","2.1"] ends as
            // ["1","2"], with "1.1" under "1" and "2.1" under "2".
            if(arr.length != 1){
                XVanMenuListItem item = items.get(i);
                items.remove(i);
                insertInCorrectSpot(items,item,arr.length);
                // After the removal, the next entry has moved into slot i, so the index steps back
                // to examine that slot again.
                i--;
                // Shrinking the bound keeps the walk from revisiting an item that
                // insertInCorrectSpot appended to the end of this same list, and keeps it from
                // running past the shortened list.
                size--;
            }
        }
        return items;
    }

    /**
     * Inserts a subcategory item to its correct spot
     * @param items ArrayList of type XVanMenuListItem, with the menu items
     * @param item XVanMenuListItem that is to be inserted in the correct spot
     * @param menuLevel Represents the menuLevel
     */
    private void insertInCorrectSpot(ArrayList<XVanMenuListItem> items,XVanMenuListItem item,int menuLevel){
        // An empty list takes the item whatever its depth. For example, "1.1.1" lands directly
        // under "1" when "1" has no children yet.
        if(items.size() == 0){
            items.add(item);
            return;
        }
        // String.split takes a regular expression, so the dot is escaped; an unescaped "." would
        // match every character and leave no parts.
        String[] topLvl = item.getMenuLevel().split("\\.");
        for(int i=0;i<items.size();i++){
            String[] tmpTopLevel = items.get(i).getMenuLevel().split("\\.");
            boolean isParent;
            // Only an entry with fewer level parts than the item can be its parent.
            isParent = tmpTopLevel.length < topLvl.length;
            // Worked example: item "2.1.3" against entry "2.1" gives 2 < 3 parts, with "2" = "2"
            // and "1" = "1", so the entry is its parent. Against "2.10" the second parts differ,
            // so it is not. Parts are compared case-insensitively.
            for (int j = 0; isParent && j < tmpTopLevel.length; j++) {
                if (!tmpTopLevel[j].equalsIgnoreCase(topLvl[j])) {
                    isParent = false;
                    break;
                }
            }
            if(isParent){
                // Recursing into the parent's own subcategories moves the item down one level per
                // call, until it reaches a list with no deeper matching parent.
                insertInCorrectSpot(items.get(i).getMenuSubcategories(),item,menuLevel);
                // The first matching parent wins, so later entries in this list are never
                // considered.
                return;
            }
        }
        // When no entry here is its parent, an item as deep as the first entry of this list is a
        // sibling of that entry, so it is appended here rather than nested further.
        if(menuLevel == items.get(0).getMenuLevel().split("\\.").length){
            // When neither a parent nor a same-depth first entry is found, the item is not added
            // to any list.
            items.add(item);
        }
    }

    /**
     * Sets the items on their respective onclick listeners
     * @param item Represents the clicked XVanMenuListItem
     */
    private void setMenuItemsOnClickListeners(final XVanMenuListItem item){
        //make this false before handling the selected menu action.
        XVanSharedPreferencesManager preferencesManager = new XVanDatabaseProperties(activityContext).getPreferencesManager();
        // The crash flag is cleared before every action, including actions that match no case
        // below and so do nothing more.
        preferencesManager.setEXvanCrashed(false);

        switch(item.getMenuAction()){
            // The load, unload, balance, view and print cases all open XVanMenuActionActivity and
            // differ only in the menuaction extra. The item description goes as buttonTitle and
            // the app theme as theme.
            case XVanMenuListItem.LOAD_MENU_ITEM:
                Intent iStartDay = new Intent(activityContext,XVanMenuActionActivity.class);
                iStartDay.putExtra("menuaction", XVanMenuListItem.LOAD_MENU_ITEM);
                iStartDay.putExtra("buttonTitle", item.getDescr());
                iStartDay.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iStartDay);
                break;
            case XVanMenuListItem.UNLOAD_MENU_ITEM:
                Intent iEndDay = new Intent(activityContext,XVanMenuActionActivity.class);
                iEndDay.putExtra("menuaction", XVanMenuListItem.UNLOAD_MENU_ITEM);
                iEndDay.putExtra("buttonTitle",item.getDescr());
                iEndDay.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iEndDay);
                break;
            case XVanMenuListItem.CHANGE_PLATES_MENU_ITEM:
                createAlertDialogToChangePlates();
                break;
            case XVanMenuListItem.ISOZYGIO_MENU_ITEM:
                Intent iIsozygio = new Intent(activityContext,XVanMenuActionActivity.class);
                iIsozygio.putExtra("menuaction", XVanMenuListItem.ISOZYGIO_MENU_ITEM);
                iIsozygio.putExtra("buttonTitle",item.getDescr());
                iIsozygio.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iIsozygio);
                break;
            case XVanMenuListItem.VIEW_MENU_ITEM:
                Intent iView = new Intent(activityContext,XVanMenuActionActivity.class);
                iView.putExtra("menuaction", XVanMenuListItem.VIEW_MENU_ITEM);
                // Only the view action adds comesFromOtherApp, set to false when started from this
                // menu.
                iView.putExtra("comesFromOtherApp", false);
                iView.putExtra("buttonTitle",item.getDescr());
                iView.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iView);
                break;
            case XVanMenuListItem.PRINT_INVOICES_MENU_ITEM:
                Intent iPrintInvoices = new Intent(activityContext,XVanMenuActionActivity.class);
                iPrintInvoices.putExtra("menuaction", XVanMenuListItem.PRINT_INVOICES_MENU_ITEM);
                iPrintInvoices.putExtra("buttonTitle",item.getDescr());
                iPrintInvoices.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iPrintInvoices);
                break;
            case XVanMenuListItem.SUBCATEGORY_MENU_ITEM:
                // A holder with no nested items does nothing on tap.
                if(item.getMenuSubcategories().size() == 0){
                    return;
                }
                final ArrayList<XVanMenuListItem> subcategories = item.getMenuSubcategories();
                int subcategoriesSize = subcategories.size();
                // The titles array is index-aligned with subcategories, so the dialog's which
                // argument addresses both arrays.
                final String[] items = new String[subcategoriesSize];
                for(int i=0;i<subcategoriesSize;i++){
                    items[i] = subcategories.get(i).getDescr();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setTitle(activityContext.getString(R.string.XVanMenuFragmentSubcategoryElements));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only these two subcategory actions are handled; picking any other entry
                        // just closes the dialog.
                        if(subcategories.get(which).getMenuAction() == XVanMenuListItem.PRINT_WRH_INVOICES_MENU_ITEM){
                            Intent iPrintWrhInvoices = new Intent(activityContext,XVanMenuActionActivity.class);
                            iPrintWrhInvoices.putExtra("menuaction", XVanMenuListItem.PRINT_WRH_INVOICES_MENU_ITEM);
                            // The title comes from the dialog's own titles array, which holds the
                            // same text as the chosen subcategory's description.
                            iPrintWrhInvoices.putExtra("buttonTitle",items[which]);
                            iPrintWrhInvoices.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                            startActivity(iPrintWrhInvoices);
                        }else if(subcategories.get(which).getMenuAction() == XVanMenuListItem.CHANGE_PLATES_MENU_ITEM){
                            createAlertDialogToChangePlates();
                        }
                        // The dialog is closed after the activity or the plates dialog has been
                        // started.
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case XVanMenuListItem.ADD_KMS_MENU_ITEM:
                //opens the start/end day screen of the merchandize app and closes this app
                Intent iAddKms = new Intent();
                // The %1s specifier only sets a minimum width of 1, so this yields
                // "gr.mivilin.merchandize" unchanged.
                iAddKms.setComponent(new ComponentName(String.format("%1s.merchandize", "gr.mivilin"),
                        "gr.mivilin.merchandize.StartDayActivity"));
                Bundle bundle = new Bundle();
                // A start-day check of 0 requests the start screen and 1 requests the end screen.
                // Any other value leaves the key out of the bundle.
                if(((XVanApp)activityContext.getApplication()).getStartDayCheck() == 0){
                    bundle.putInt(START_DAY_OR_END_DAY, START_DAY_CODE);
                }else if(((XVanApp)activityContext.getApplication()).getStartDayCheck() == 1){
                    bundle.putInt(START_DAY_OR_END_DAY, END_DAY_CODE);
                }
                bundle.putInt("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                // startFromXvan tells the receiving app it was opened from this one; theme carries
                // the current theme value across.
                bundle.putBoolean("startFromXvan", true);
                iAddKms.putExtras(bundle);
                try {
                    // If the other app is missing, startActivity throws before the cleanup, so
                    // this app's state and activity stay intact and only a toast appears.
                    startActivity(iAddKms);
                    ((XVanApp)activityContext.getApplication()).CleanXVanApp();
                    // On success this app's state is cleared and the host activity finished, so
                    // the user continues in the other app.
                    activityContext.finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Merchandize app not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case XVanMenuListItem.PATTERN_MENU_ITEM:
                Intent iPatternActivity = new Intent(activityContext,XVanPatternActivity.class);
                iPatternActivity.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iPatternActivity);
                break;
            case XVanMenuListItem.MANUAL_LOADING_MENU_ITEM:
                Intent iXvanManualLoading = new Intent(activityContext,XvanManualLoadingActivity.class);
                iXvanManualLoading.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iXvanManualLoading);
                break;
            case XVanMenuListItem.INVENTORY_MENU_ITEM:
                Intent iXvanInventory = new Intent(activityContext,XvanInventoryActivity.class);
                iXvanInventory.putExtra("theme",((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                startActivity(iXvanInventory);
                break;
            case XVanMenuListItem.COLLECTION_DEPOSIT_MENU_ITEM:
                Intent myintent = new Intent();
                // With "%1s" the prefix is substituted unchanged, giving the package
                // "gr.mivilin.pocketbiz.sales". This case launches that package's
                // collection-deposit screen explicitly.
                myintent.setComponent(new ComponentName(String.format("%1s.pocketbiz.sales", "gr.mivilin"),
                        "gr.mivilin.salesorder.collectionDeposit.CollectionDepositActivity"));
                // The id from getSlmid() is the only data passed to the deposit screen.
                myintent.putExtra("slmid", ((XVanApp)activityContext.getApplication()).getSlmid());
                try {
                    startActivity(myintent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Xvan version 7 not found", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Creates a builder to change plates
     */
    private void createAlertDialogToChangePlates(){
        AlertDialog.Builder builder;
        final EditText editTxt = new EditText(activityContext);
        // One line keeps the plates entry to a single row in the dialog.
        editTxt.setMaxLines(1);
        builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(getString(R.string.app_name));
        builder.setView(editTxt);
        builder.setMessage(getString(R.string.XVanCurrentPlates));
        XVanSharedPreferencesManager preferencesManager = new XVanDatabaseProperties(activityContext).getPreferencesManager();
        // isBlank treats null, empty and whitespace-only text alike, so in each of those cases the
        // field starts from getSlm().getSLMPlates().
        if(StringUtils.isBlank(preferencesManager.getTemporaryPlates())){
            editTxt.setText(((XVanApp)activityContext.getApplication()).getSlm().getSLMPlates());
        }else{
            editTxt.setText(preferencesManager.getTemporaryPlates());
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Mode 0 is Context.MODE_PRIVATE. The edited text is stored under
                // "temporary_plates" in the "PREFERENCES" file exactly as typed, blank included.
                SharedPreferences mSharedPreferences = activityContext.getSharedPreferences("PREFERENCES", 0);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putString("temporary_plates", editTxt.getText().toString());
                // apply writes the change asynchronously, so the click handler returns without
                // waiting for storage.
                mEditor.apply();
            }
        });
        builder.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editTxt.setText(((XVanApp)activityContext.getApplication()).getSlm().getSLMPlates());
                SharedPreferences mSharedPreferences = activityContext.getSharedPreferences("PREFERENCES", 0);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                // An empty string is stored rather than removing the key; the empty value counts
                // as blank in the check above.
                mEditor.putString("temporary_plates", "");
                mEditor.apply();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes the dialog without writing anything to preferences.
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Async task to fetch for menu items
     */
    private class GetMenuItemsAsyncTask extends AsyncTask<Void,Void,JSONArray>{
        @Override
        protected void onPreExecute() {
            // The progress dialog stays up for the duration of the query and is dismissed first
            // thing in onPostExecute, on every outcome.
            progressDialog = ProgressDialog.show(activityContext,getString(R.string.XVanProgressDialogTitle),
                    getString(R.string.XVanGetMenuItems));
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // This runs off the main thread. A null return means the query failed and is handled
            // in onPostExecute.
            return DatabaseFunctions.getMenuItems(activityContext);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            // Errors are reported through showFatalMessage and the list is left without an
            // adapter.
            if(result == null){
                showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }
            try{
                // The response is an envelope: element 0 holds a boolean "success", plus
                // "description" on failure or a "data" array on success. An empty response makes
                // this call throw, and the catch below reports it.
                JSONObject jsonObject = result.getJSONObject(0);
                if(!jsonObject.getBoolean("success")){
                    showFatalMessage(jsonObject.getString("description"));
                    return;
                }
                result = jsonObject.getJSONArray("data");
                // A null data array gets the same generic database error as a null result.
                if(result == null){
                    showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    return;
                }
                parseResponceFromArray(result);
            }catch(Exception e){
                // Every failure in unwrapping or parsing, including the missing-field exceptions
                // built in parseResponceFromArray, ends here with its message shown as fatal.
                showFatalMessage(e.getMessage());
            }
        }
    }
}
