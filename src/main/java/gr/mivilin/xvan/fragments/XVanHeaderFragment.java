/*
 * Builds, edits and saves the header of a sales document in a list of grouped rows: customer,
 * address, document type (sdtid), date, discounts, comments, payment fields and warehouse. On
 * first creation GetXVanHeaderListAyncTask builds the basic rows from the database in the
 * background, wraps them in listXML, merges in the rows returned by a configured SQL query and
 * then calls populateList to group them into a merge adapter. Tapping a row opens a text,
 * pick-list or date dialog. A committed edit updates the row, the XVanApp object and the persisted
 * XVanAppHolder, and may start a lookup task. Saving passes through stock and mandatory-field
 * checks, then SaveDocumentProcess and an optional print step.
 */
package gr.mivilin.xvan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import gr.mivilin.checkNumbering.GetChainOfDocuments;
import gr.mivilin.checkNumbering.GetNextSdtIdsToIssue;
import gr.mivilin.databasecommunication.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.extras.CalendarUtils;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments.HeaderFragment;
import gr.mivilin.pocketbizorderclasses.model.Customer;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.ListItemResponceValues;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.usageclasses.FormatFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.adapters.XVanHeaderListViewAdapter;
import gr.mivilin.xvan.adapters.XVanHeaderMergeAdapter;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.calculatevalues.CalculateDetailValues;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.listxml.XVanCreateListWithXML;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.scripting.XVanScripting;
import gr.mivilin.xvan.scripting.XvanHeaderScripting;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.supConnectors.setDocumentNumber;
import gr.mivilin.xvan.usageclasses.SENInvalidEntry;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;
import gr.mivilin.xvan.xvansave.DeleteProcess;
import gr.mivilin.xvan.xvansave.SaveProcess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class XVanHeaderFragment extends HeaderFragment {
	
	/**
	 * Bundle key used by onSaveInstanceState for the serialized headerListItems; onViewCreated
	 * restores from the app holder, not from this key.
	 */
	private static final String HEADER_INFO = "headerinfo";
	private LayoutInflater inflater;
	/**
	 * Basic rows built by createBasicHeaderListItems. parseResponceFromCPM scans this list for the
	 * payment-discount row while the list is still being built, so that row must be added before
	 * the CPM row for the CPM discount to reach it.
	 */
	private ArrayList<XVanHeaderListItem> headerListItems;
	/**
	 * Wraps the rows shown on screen; CheckBeforeSave, parseHeaderInfo and the save all read its
	 * item list. It stays null until the background task or the restore path in onViewCreated
	 * assigns it.
	 */
	private XVanCreateListWithXML listXML;

    /**
     * Document ids of the chain being edited, set through setInvmasterIdsToEdit, which starts the
     * save straight away; null unless that setter has run.
     */
    private SparseArray<String> invmasterIdsToEdit;
    /**
     * Starts as an empty list and is replaced through setSdtsToIssue; whatever list it holds when
     * startSaveProcess runs goes to SaveDocumentProcess.
     */
    private ArrayList<SDT> sdtsToIssue=new ArrayList<>();
    /**
     * Headless fragment looked up by the tag "getChainOfDocuments" so an instance already in the
     * FragmentManager is reused instead of a second one being added.
     */
    private GetChainOfDocuments getChainOfDocuments;
    /**
     * Headless fragment looked up by the tag "getNextSdtIdsToIssue"; checkDocumentNumbering only
     * adds a new one when this lookup returns null.
     */
    private GetNextSdtIdsToIssue getNextSdtIdsToIssue;
	
    /**
     * Assigned in onAttach, which throws ClassCastException when the host activity does not
     * implement HeaderFragmentListener.
     */
    HeaderFragmentListener mCallback;

    //Container Activity must implement this interface
    public interface HeaderFragmentListener {
    	public void onHeaderListPopulated();
    }
	
	/**
	 * Returns true when at least one activity matches the intent with MATCH_DEFAULT_ONLY;
	 * onListItemClick uses it to choose which customer screen to launch.
	 */
	public static boolean isAvailable(Context context, Intent intent) {
	     final PackageManager packageManager = context.getPackageManager();
	     List<ResolveInfo> list =
	             packageManager.queryIntentActivities(intent,
	                     PackageManager.MATCH_DEFAULT_ONLY);
	     return list.size() > 0;
	}
	
	/**
	 * In new and edit mode both action-bar buttons are set. In view mode only the More button is
	 * set, and only when copy invoice is enabled (greater than 0); with it disabled no action-bar
	 * items are set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((XVanApp)activityContext.getApplication()).getCode()!= BaseApp.Status.VIEW_MODE)
			setActionBarItems(createActionBarItems());
		else{
			if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getCopyInvoice()>0){
				setActionBarItems(createActionBarItemsForViewMode());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// showView receives the layout and the inflater, and layoutView, returned below, is
		// inherited state. The inflater is kept because addListAdapter needs it later to build
		// each group's adapter.
		showView(R.layout.xvan_header, inflater, container);
		this.inflater = inflater;
		
		return layoutView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        //If there is no savedInstanceState get Default Search Data
        if ( savedInstanceState == null ) {
    		new GetXVanHeaderListAyncTask().execute();
        }
        else{
        	//when orientation changes retrieve elements from the application holder
			try {
				// The restore path reads the header rows persisted in the app holder; any
				// exception during the rebuild is only printed, which leaves the list without an
				// adapter.
				XVanAppHolder applicationHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
				listXML = new XVanCreateListWithXML(activityContext, applicationHolder.getHeaderListItems());
	        	populateList();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        
        super.onViewCreated(view, savedInstanceState);
	}
	
    /**
     * Two buttons, both with the ALWAYS flag. Save-and-next goes through ScriptingPoint, the same
     * entry point as Submit in the More dialog and the savenext menu item, so every save starts
     * with the BEFORE_SAVE script.
     */
    private ActionBarItems[] createActionBarItems(){
        ActionBarItems[] actionbarItems = new ActionBarItems[2];
        actionbarItems[0] = new ActionBarItems();
        actionbarItems[0].setFlags(ActionBarItems.ALWAYS);
        actionbarItems[0].setTitle(getString(R.string.SaveAndNextText));
        
        actionbarItems[0].setIcon(getResources().getDrawable(R.drawable.save_selector));
        actionbarItems[0].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ScriptingPoint();
			}

        });
        
        actionbarItems[1] = new ActionBarItems();
        actionbarItems[1].setFlags(ActionBarItems.ALWAYS);
        actionbarItems[1].setTitle(getString(R.string.MoreText));
        
        actionbarItems[1].setIcon(getResources().getDrawable(R.drawable.more_selector));
        actionbarItems[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreItemClickLogic();
			}
        	
        });
        
        return actionbarItems;
    }
    
    /**
     * View-mode variant with only the More button, whose dialog then offers Copy alone (see
     * moreItemClickLogic).
     */
    private ActionBarItems[] createActionBarItemsForViewMode(){
        ActionBarItems[] actionbarItems = new ActionBarItems[1];
        actionbarItems[0] = new ActionBarItems();
        actionbarItems[0].setFlags(ActionBarItems.ALWAYS);
        actionbarItems[0].setTitle(getString(R.string.MoreText));
        
        actionbarItems[0].setIcon(getResources().getDrawable(R.drawable.more_selector));
        actionbarItems[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreItemClickLogic();
			}
        	
        });
        
        return actionbarItems;
    }
    
    /**
     * In view mode the savenext entry is removed when copying is enabled, and the whole menu is
     * cleared when it is not. New and edit modes keep the inflated menu unchanged.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	if (((XVanApp)activityContext.getApplication()).getCode()== BaseApp.Status.VIEW_MODE){
    		if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getCopyInvoice()>0){
    			menu.removeItem(R.id.savenext);
    		}
    		else{
    			menu.clear();
    		}
    	}
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated from xvan_header_menu and then extended by the inherited
		// createMoreOptions; handleOtherMenuOptions receives the selections.
		inflater.inflate(R.menu.xvan_header_menu, menu);
		createMoreOptions(menu);
    }
    

	@Override
	public boolean orderHasDelete() {
		return ((XVanActivity)activityContext).hasDelete();
	}

	/**
	 * Hands this fragment to the activity's scripting object with BEFORE_SAVE, so any save action
	 * first passes through the configured script.
	 */
	@Override
	public void ScriptingPoint() {
		((XVanActivity)activityContext).getScripting().executeScript(XVanScripting.ScriptingEnum.BEFORE_SAVE, this);
	}

    /**
     * A missing SDT blocks saving with a warning. Document types whose getUpdQty is -1 are checked
     * first against the van stock by checkWhetherSaveIsAllowed, and every other type goes straight
     * to the line-count check.
     */
    public void SaveDocument() {
        if (((XVanApp) activityContext.getApplication()).getSDT() == null) {
            showWarningMessage("No sdt is set");
        } else if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty() == -1) {
            checkWhetherSaveIsAllowed();
        } else {
            SaveDocumentChecksAndRun();
        }
	}
	
	/**
	 * Builds the option labels for the current mode. In view mode with copying enabled the only
	 * option is Copy. Otherwise the options are Submit and Exit, plus Delete in edit mode when the
	 * activity allows deletes, plus Copy outside new mode or Paste in new mode when a copied
	 * document id is stored and copying is enabled.
	 */
	private void moreItemClickLogic(){
		final ArrayList<String> items = new ArrayList<String>();
		if ((((XVanApp)activityContext.getApplication()).getCode()== BaseApp.Status.VIEW_MODE) &&
					(((XVanApp)activityContext.getApplication()).getConfigurationObject().getCopyInvoice()>0)){
			items.add(activityContext.getString(R.string.CopyOrderBtnText));
		}
		else{
			
			items.add(activityContext.getString(R.string.SubmitBtnText));
			items.add(activityContext.getString(R.string.MenuExit));
			if (((XVanActivity)activityContext).hasDelete()){	
                if(((XVanApp) activityContext.getApplication()).getCode() == BaseApp.Status.EDIT_MODE){
					items.add(activityContext.getString(R.string.DeleteBtnText));
				}
			}
			if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getCopyInvoice()>0){
				if(((XVanApp)activityContext.getApplication()).getCode() != BaseApp.Status.NEW_MODE)
					items.add(activityContext.getString(R.string.CopyOrderBtnText));
				else{
					XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
					if (StringUtils.isNotEmpty(dbProperties.getCopiedInvoiceID()))
						items.add(activityContext.getString(R.string.PasteOrderBtnText));
				}
			}
		}
		// itemNames keeps the order of items, so the index the dialog reports maps back to the
		// label in items.
		final  String[] itemNames=items.toArray(new String[items.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(activityContext.getString(R.string.XVanMenuPick));
		builder.setItems(itemNames, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	dialog.dismiss();
		    	// The choice is resolved by comparing the label text case-insensitively with the
		    	// string resources, so two resources with the same text would both route to the
		    	// first matching branch.
		    	String selectedItem=items.get(item);
		    	if (StringUtils.equalsIgnoreCase(selectedItem, activityContext.getString(R.string.SubmitBtnText))){
		    		ScriptingPoint();
		    	}
		    	else if(StringUtils.equalsIgnoreCase(selectedItem, activityContext.getString(R.string.MenuExit))){
		    		exitLogic();
		    	}
		    	else if(StringUtils.equalsIgnoreCase(selectedItem, activityContext.getString(R.string.DeleteBtnText))){
		    		warnXVanDelete();
		    	}
		    	else if(StringUtils.equalsIgnoreCase(selectedItem, activityContext.getString(R.string.CopyOrderBtnText))){
		    		initXVanforCopyLogic();
		    	}
		    	else if(StringUtils.equalsIgnoreCase(selectedItem, activityContext.getString(R.string.PasteOrderBtnText))){
		    		initXVanforPasteLogic();
		    	}
		    }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Asks whether to save. Yes re-checks mandatory rows and saves only when none is empty;
	 * otherwise it lists the empty titles and keeps the document open. Cancel just closes the
	 * dialog.
	 */
	private void createDialogForExitingWithoutSaving(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setMessage(activityContext.getString(R.string.XVanDocumentSave))
		       .setCancelable(true)
		       .setPositiveButton(activityContext.getString(R.string.XVanDetailsRemoveProductYes),
		    		   new DialogInterface.OnClickListener() {
		           
		    	   public void onClick(DialogInterface dialog, int id) {
                       String notCompletedMandatory = CheckBeforeSave();
                       if (notCompletedMandatory != null && !notCompletedMandatory.equals("")) {
                           showInformativeMessage(activityContext.getString(R.string.XVanHeaderNotCompletedMandatory) + notCompletedMandatory);
                       } else {
                           saveProcessLogic();
                       }
		           }
		       }).setNegativeButton(activityContext.getString(R.string.XVanCancel),
		    		   new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Collects the title of every mandatory row whose store value is null or empty, each followed
	 * by ", ". The last separator is then cut off, so "Customer, Date, " becomes "Customer, Date".
	 * An empty result means every mandatory row is filled.
	 */
	private String CheckBeforeSave(){
		ArrayList<XVanHeaderListItem> listItems=listXML.getListItems();
		String field="";
		for (int i=0;i<listItems.size();i++){
			if (listItems.get(i).isMandatory()){
				if (listItems.get(i).getStoreValue()==null || 
						listItems.get(i).getStoreValue().equalsIgnoreCase("")){
					field=field+listItems.get(i).getTitle()+", ";
				}
			}
		}
		// A non-empty result is always at least one title plus ", ", so the length test only skips
		// the empty string; a one-letter title "A, " (length 3) becomes "A".
		if (field.length()>2)
			return field.substring(0, field.length()-2);
		else
			return field;
	}
	
	/**
	 * Saving needs a positive getSumQtyA on the order header; zero, with no lines picked, only
	 * shows a message and nothing is saved.
	 */
	private void SaveDocumentChecksAndRun(){
		//Check if there are selected items
        if (((XVanApp) activityContext.getApplication()).getOrderHeaderObj().getSumQtyA() > 0) {

            createDialogForExitingWithoutSaving();
        } else {
            //If no items are selected show message for not saving the document
            showInformativeMessage(activityContext.getString(R.string.XVanDocumentSaveNoLinesToSave));
		}
	}
	
	/**
	 * Offered after a save when the document type allows printing. OK either runs
	 * setDocumentNumber on the ids (when setDocnumOnPrint is 1) or launches an external printing
	 * activity with the ids, copies and theme, then cleans the app state and finishes. Cancel
	 * finishes without printing. The dialog cannot be dismissed by back or outside taps.
	 */
	private void createAndShowPrintDialog(final String[] masterIDs, final String[] printoutIDs,
                                          final int[] copies, final String salesOrderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.XVanInvoicesPrintingDialogMessage);
		builder.setPositiveButton(R.string.OKAlertBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						try{
							if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getSetDocnumOnPrint()==1){
                                new setDocumentNumber(activityContext, masterIDs, printoutIDs, copies, true, true, false).execute();
							}
							else{
								// The printing screen lives in another package, so it is started
								// by an explicit ComponentName; the extras carry the document and
								// printout ids, the salesman id, the copy counts and the theme.
								Intent intent = new Intent();
								intent.setComponent(new ComponentName("" + String.format("%1s.pocketbizprinting", "gr.mivilin"), "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
		
								intent.putExtra("documentIDs", masterIDs);
								intent.putExtra("printoutIDs", printoutIDs);
								intent.putExtra("slmid", ((XVanApp)activityContext.getApplication()).getSlm().getSlmid());
								intent.putExtra("Copies", copies);
								intent.putExtra("PrintingType","Invoice");
								intent.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
								intent.putExtra("UpdateDatabase",true);
								// The app state is cleaned and the activity finished right after
								// the print screen is started, so control does not return to this
								// document.
								startActivity(intent);
								((XVanApp)activityContext.getApplication()).CleanXVanApp();
								activityContext.setResult(Activity.RESULT_OK);
								activityContext.finish();
							}
						}
						catch(ActivityNotFoundException anf){
							((XVanApp)activityContext.getApplication()).CleanXVanApp();
							activityContext.setResult(Activity.RESULT_OK);
							activityContext.finish();
							anf.printStackTrace();
						}
					}
		});
		builder.setNegativeButton(R.string.CancelAlertBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						activityContext.setResult(Activity.RESULT_OK);
						activityContext.finish();
						((XVanApp)activityContext.getApplication()).CleanXVanApp();
					}
		});
		builder.create();
		builder.setCancelable(false).show();
    }
	
	/**
	 * Shown after a successful save when the document type does not allow printing; OK finishes
	 * the activity with RESULT_OK, and the dialog cannot be cancelled.
	 */
	private void showSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.XVanSaveDocumentSuccessful);
		builder.setPositiveButton(R.string.OKAlertBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activityContext.setResult(Activity.RESULT_OK);
						activityContext.finish();
						dialog.dismiss();
					}
		});
		builder.create();
		builder.setCancelable(false).show();
    }
	
	/**
	 * Any result for request code 1 finishes this activity with RESULT_OK, whatever resultCode the
	 * child returned; other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1){
			activityContext.setResult(Activity.RESULT_OK);
			activityContext.finish();
		}
	}

    /**
     * The customer row opens the customer details screen in every mode, before the view-mode early
     * return. The intro screen is used when an activity resolves for it, otherwise the older
     * details screen is used, and a toast is shown when neither is installed.
     */
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	if (((XVanHeaderListItem)getListAdapter().getItem(position)).getDatamember().equalsIgnoreCase("cusid")){
    		XVanHeaderListItem item = (XVanHeaderListItem)getListAdapter().getItem(position);
    		Intent intent = new Intent();
    		intent.setComponent(new ComponentName(""+String.format("%1s.merchandize", "gr.mivilin"), "gr.mivilin.merchandize.CustomerIntroDetailsActivity"));
			Bundle bundle = new Bundle(); 
			bundle.putString("cusname", item.getDisplayValue());
			bundle.putString("cusid", ((XVanApp)activityContext.getApplication()).getCustomerObject().getCusID());
			// This flag is put directly on the intent and the rest in a bundle; putExtras merges
			// the bundle in, so the receiver sees all of them as extras.
			intent.putExtra("HasLoadedVisit", true);
			bundle.putBoolean("withvisits", true);
			bundle.putBoolean("viewMode", true);
			bundle.putString("requestid", ((XVanApp) activityContext.getApplication()).getRequestId());
			bundle.putBoolean("fromSales", true);
			intent.putExtras(bundle); 
			try{
				if (isAvailable(activityContext, intent)){
					startActivity(intent);
				}
				else{
					intent.setComponent(new ComponentName(""+String.format("%1s.merchandize", "gr.mivilin"), "gr.mivilin.merchandize.CustomerDetailsFragmentActivity"));
					startActivity(intent);
				}
			}
			catch(ActivityNotFoundException anf){
				Toast.makeText(activityContext.getApplicationContext(), "Please install the latest version of the core", Toast.LENGTH_SHORT).show();
			}
    	}
    	// Past this point rows are edited, so view mode stops here; the customer row is not
    	// editable and also falls through to the super call.
    	if (((XVanApp)activityContext.getApplication()).getCode()== BaseApp.Status.VIEW_MODE){
    		return;
    	}
    	if (((XVanHeaderListItem)getListAdapter().getItem(position)).isEditable()){
    		XVanHeaderListItem item = (XVanHeaderListItem)getListAdapter().getItem(position);
    		// Once the document has lines its type is locked, because the lines were priced and
    		// checked for the current type.
    		if (item.getDatamember().equalsIgnoreCase("sdtid") && 
					((XVanActivity)activityContext).getHandler().getItems().size()>0){
    			showWarningMessage(activityContext.getString(R.string.XVanNotChangeSDT));
    			return;
    		}
    		// SQL rows whose option list is null first load their options in the background;
    		// GetOptionsForListItemAsyncTask then opens the same dialog. The warehouse is locked
    		// as soon as lines exist.
    		if (item.getFieldType().equalsIgnoreCase("SQL") && item.getShownList()==null){
    			if (item.getDatamember().equalsIgnoreCase("wrhid") && 
    					((XVanActivity)activityContext).getHandler().getItems().size()>0){
                    showWarningMessage(activityContext.getString(R.string.XVanNotChangeWRH));
				return;
    			}
    			else if (item.getDatamember().equalsIgnoreCase("sdtid") &&
    					((XVanActivity)activityContext).getHandler().getItems().size()>0){
                    showWarningMessage(activityContext.getString(R.string.XVanNotChangeSDT));
    				return;
    			}
    			new GetOptionsForListItemAsyncTask(item).execute();
    		}
    		else{
    			createDialogForList(item);
    		}
    	}
        super.onListItemClick(l, v, position, id);
    }
    
	/**
	 * Picks the editor by field type: FLOAT, INT and NVARCHAR get a text dialog, SQL a pick list
	 * built from the loaded options, and DATE a date picker. Any other type opens nothing.
	 */
	private void createDialogForList(final XVanHeaderListItem listItem){
		//with plain text
		if (listItem.getFieldType().equalsIgnoreCase("FLOAT") || listItem.getFieldType().equalsIgnoreCase("INT") 
				|| listItem.getFieldType().equalsIgnoreCase("NVARCHAR")){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = getActivity().getLayoutInflater().inflate(R.layout.xvan_header_alert_edit_listitems, null);
			builder.setView(view);
			builder.setCancelable(true);
			final EditText ed = (EditText) view.findViewById(R.id.XVanHeaderAlertDialogEditText);
			builder.setTitle(listItem.getTitle());

			// Numeric rows are prefilled with the store value and select all text on tap, so a tap
			// and a new number replace the old value.
			if (listItem.getFieldType().equalsIgnoreCase("FLOAT")){
				ed.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ed.selectAll();
					}
					
				});
				ed.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				ed.setText(listItem.getStoreValue());
			}
			else if (listItem.getFieldType().equalsIgnoreCase("INT")){
				ed.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ed.selectAll();
					}
					
				});
				ed.setInputType(InputType.TYPE_CLASS_NUMBER);
				ed.setText(listItem.getStoreValue());
			}
			else{
				ed.setLines(5);
				ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus){
							try{
								ed.setSelection(ed.getText().length(), ed.getText().length());
							}
							catch(Exception ex){
                                showInformativeMessage(ex.getMessage());
							}
						}
					}
					
				});
				
				ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200)});
				ed.setText(listItem.getDisplayValue());
			}
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// For every row other than the two discounts the typed text is stored as is,
			    	// including an empty string.
			    	String value=ed.getText().toString();
			    	// Discount text is normalised before it is stored. Empty or "." becomes "0",
			    	// "12." becomes "12", and ".5" becomes "0.5". The resulting value is then
			    	// parsed and checked against 100; above 100 the edit is dropped with
			    	// a message.
			    	if (listItem.getDatamember().equalsIgnoreCase("tdotraderdiscpcnt") ||
				    		listItem.getDatamember().equalsIgnoreCase("tdopaymentdiscpcnt")){
				    	if (value.equalsIgnoreCase("") || value.equalsIgnoreCase(".")){
				    		value="0";
				    	}
				    	else if (value.endsWith(".")){
				    		value=value.substring(0, value.length()-1);
				    	}
				    	else if (value.startsWith(".")){
				    		value="0"+value;
				    	}
				    	if (Float.parseFloat(value)>100f){
				    		showInformativeMessage(getString(R.string.XVanNoValidPercent));
				    		return;
				    	}
						
			    	}
			    	// Display and store values become the same text, so a numeric row shows
			    	// exactly what will be saved.
			    	listItem.setDisplayValue(value);
			    	listItem.setStoreValue(value);
			    	((XVanHeaderMergeAdapter)getListAdapter()).notifyDataSetChanged();
			    	if (listItem.getDatamember().equalsIgnoreCase("tdotraderdiscpcnt") ||
				    		listItem.getDatamember().equalsIgnoreCase("tdopaymentdiscpcnt")){
			    		// A discount change is pushed into the customer or payment discount, onto
			    		// every line, and into the recalculated totals.
			    		updateAppDiscountValues(listItem.getDatamember(), listItem.getStoreValue());
			    	}
			    	dialog.dismiss();
			    	// hasChanges is set only after a confirmed edit; updateExtraFields then starts
			    	// lookups for sdtid, cpmid and wrhid rows, and the CALCULATE_VALUES script
			    	// runs for this one datamember.
			    	listXML.setHasChanges(true);
			    	updateExtraFields(listItem);
			    	executeJavascriptCalculations(listItem.getDatamember());
			    }

			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			    }

			});

			builder.show();
		}
		else if(listItem.getFieldType().equalsIgnoreCase("SQL")){
			// Same lock as in onListItemClick, checked again because this dialog is also opened
			// after the options load in the background.
			if (listItem.getDatamember().equalsIgnoreCase("wrhid") && 
					((XVanActivity)activityContext).getHandler().getItems().size()>0){
                showGeneralMessage(activityContext.getString(R.string.XVanNotChangeWRH));
				return;
			}
			else if (listItem.getDatamember().equalsIgnoreCase("sdtid") && 
					((XVanActivity)activityContext).getHandler().getItems().size()>0){
                showGeneralMessage(activityContext.getString(R.string.XVanNotChangeSDT));
				return;
			}
			// The dialog index is used for both the shown and the stored value, so the two lists
			// in the options object must stay aligned.
			ListItemResponceValues responceValues=listItem.getShownList();
			
			int itemCount=responceValues.size();
            final String[] items = new String[itemCount];
			for (int i=0;i<itemCount;i++){
				items[i]=responceValues.getShownValue(i);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle(String.format(getString(R.string.XVanHeaderSelectOptionFromList), listItem.getTitle()));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	listItem.setDisplayValue(listItem.getShownList().getShownValue(item));
			    	listItem.setStoreValue(listItem.getShownList().getStoredValue(item));
			    	((XVanHeaderMergeAdapter)getListAdapter()).notifyDataSetChanged();
			    	
			    	dialog.dismiss();
			    	// Pick-list changes run updateExtraFields but not the calculation script,
			    	// unlike text edits.
			    	listXML.setHasChanges(true);
			    	updateExtraFields(listItem);
			    }
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(listItem.getFieldType().equalsIgnoreCase("DATE")){
			XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
	    	SimpleDateFormat df=new SimpleDateFormat(dbProperties.getDateFormat());
	    	Date date=null;
			try {
				date = df.parse(listItem.getDisplayValue());
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}
    	    Calendar calendar = Calendar.getInstance();
    	    calendar.setTime(date);
    	    DatePickerDialog datepicker = new DatePickerDialog(activityContext, new DatePickerDialog.OnDateSetListener() {
    	    	@Override
    	    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    	    		// DatePicker months are zero-based like GregorianCalendar's constructor, so
    	    		// the values are passed through unchanged.
    	    		GregorianCalendar g = new GregorianCalendar(year, monthOfYear, dayOfMonth);

                    XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(dbProperties.getDateFormat());
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String shownValue = dateFormat.format(g.getTime());
    	    		
    	    		XVanHeaderMergeAdapter adapter=(XVanHeaderMergeAdapter)getListAdapter();
    	    		
			    	listItem.setDisplayValue(shownValue);

                    // The store value always uses yyyy-MM-dd whatever the display format, so the
                    // saved value does not depend on the configured format.
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat2.setTimeZone(TimeZone.getDefault());
                    String storeValue = dateFormat2.format(g.getTime());

			    	listItem.setStoreValue(storeValue);
			    	adapter.notifyDataSetChanged();
			    	listXML.setHasChanges(true);
			    	// A date that is not a working day is kept and only triggers a warning; the
			    	// user may still pick another date.
			    	if (!CalendarUtils.isAvailableWorkingDate(g)){
                        showWarningMessage(activityContext.getString(R.string.XVanHeaderDateNotAWorkingDate));
    	    		}
    	    	}
    	    } 
    	    ,calendar.get(Calendar.YEAR)
    	    ,calendar.get(Calendar.MONTH)
    	    ,calendar.get(Calendar.DAY_OF_MONTH));
    	    datepicker.show();
		}
	}
	
	/**
	 * Applies a discount change. The trader discount goes to the customer object and holder, the
	 * payment discount to the app value and holder, and in both cases every line is updated.
	 * Totals are then recalculated and redrawn. A store value Float.valueOf cannot parse throws
	 * and the message is shown; the state changed before that point stays.
	 */
	public void updateAppDiscountValues(String datamember, String storevalue){
		try{
			if (datamember.equalsIgnoreCase("tdotraderdiscpcnt")){
				((XVanApp)activityContext.getApplication()).getCustomerObject().setCusDiscount(Float.valueOf(storevalue));
				XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
				xvanAppHolder.getCusobj().setCusDiscount(Float.valueOf(storevalue));
				AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
				// Example: a trader discount of "12" sets 12.0 as the customer discount on every
				// line before CalculateNetAndSumValues recomputes the net values.
				UpdateLinesWithHeaderDiscount("tdotraderdiscpcnt", Float.valueOf(storevalue));
			}
			if (datamember.equalsIgnoreCase("tdopaymentdiscpcnt")){
				((XVanApp)activityContext.getApplication()).setCPMDiscountPcnt(Float.valueOf(storevalue));
				XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
				xvanAppHolder.setCmpdiscountpcnt(Float.valueOf(storevalue));
				AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
				UpdateLinesWithHeaderDiscount("tdopaymentdiscpcnt", Float.valueOf(storevalue));
			}
			CalculateDetailValues.CalculateNetAndSumValues(activityContext, ((XVanActivity)activityContext).getHandler().getItems(), false, false, null);
			((XVanActivity)activityContext).updateAllValues();
		}catch (Exception e) {
            showInformativeMessage(e.getMessage());
		} 
	}

	/**
	 * Overwrites the matching discount on every line with the header value, so per-line discounts
	 * of that kind are replaced; any other datamember leaves the lines untouched.
	 */
	public void UpdateLinesWithHeaderDiscount(String datamember, float discount){
		XVanDetailHandler detailhandler=((XVanActivity)activityContext).getHandler();
		ArrayList<XVanProductItem> detailItems=detailhandler.getItems();
		for (int i=0;i<detailItems.size();i++){
			if (datamember.equalsIgnoreCase("tdotraderdiscpcnt")){
				detailItems.get(i).setCustomerDiscount(discount);
			}
			if (datamember.equalsIgnoreCase("tdopaymentdiscpcnt")){
				detailItems.get(i).setPaymentDiscount(discount);
				
			}
		}			
	}
	
	/**
	 * Only the sdtid, cpmid and wrhid rows need follow-up work: the document type reloads its SDT
	 * data for the salesman's vehicle, the payment method reloads its discount, and the warehouse
	 * becomes current and reloads its load data. Each store value must parse as an integer, or
	 * Integer.parseInt throws to the caller.
	 */
	private void updateExtraFields(XVanHeaderListItem listItem){
		if (listItem.getDatamember().equalsIgnoreCase("sdtid")){
			Integer slmVehicleid=((XVanApp)activityContext.getApplication()).getSlm().getSLMVehicleid();
			Integer sdtid= Integer.parseInt(listItem.getStoreValue());
			new SDTUpdateSDTDataAsyncTask(listItem).execute(sdtid,slmVehicleid);
		}
		else if(listItem.getDatamember().equalsIgnoreCase("cpmid")){
			Integer cpmid= Integer.parseInt(listItem.getStoreValue());
			new CPMUpdateCPMDiscountAsyncTask().execute(cpmid);
		}
		else if(listItem.getDatamember().equalsIgnoreCase("wrhid")){
			((XVanApp)activityContext.getApplication()).setCurrentWRHID(Integer.parseInt(listItem.getStoreValue()));
			XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
			xvanAppHolder.setCurrentwrhid(Integer.parseInt(listItem.getStoreValue()));
			AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
			new LastLoadDateAsyncTask().execute(listItem.getStoreValue());
		}
	}
	
	/**
	 * Builds the user message for a numbering mismatch. Logged and NotFixed include the series
	 * code and both numbers, NotFixed adds the support request, and Fixed is generic. Any other
	 * type gives an empty string.
	 */
	public String WrongDocumentNumberingString(SENInvalidEntry entry, Globals.SENInvalidRowMessageType type){
		StringBuilder message=new StringBuilder();
		if (type==Globals.SENInvalidRowMessageType.Logged){
			// Example: code "A", local number 10 and highest existing number 12 give "Problem in
			// creating document with series code A. Local numbering is 10 but a document with
			// numbering 12 exists. ".
			message.append("Problem in creating document with series code ");
			message.append(entry.getDosCode());
			message.append(". ");
			message.append("Local numbering is ");
			message.append(entry.getSenNumber());
			message.append(" but a document with numbering ");
			message.append(entry.getMaxInvNumber());
			message.append(" exists. ");
		}
		else if (type==Globals.SENInvalidRowMessageType.Fixed){
			message.append("A problem occurred with document numbering. The number will be taken from orders history ");
			message.append("and the document will be continued. Please inform technical support about the problem");
		}
		else if (type==Globals.SENInvalidRowMessageType.NotFixed){
			message.append("A problem occurred in creating document with series code ");
			message.append(entry.getDosCode());
			message.append(". ");
			message.append("Local numbering is ");
			message.append(entry.getSenNumber());
			message.append(" but a document with numbering ");
			message.append(entry.getMaxInvNumber());
			message.append(" exists. ");
			message.append("Please inform technical support about the problem");
		}
		return message.toString();
	}
	
	/**
	 * Parses the SDT row and stores it in the app object and the persisted holder. Types with
	 * getUpdQty equal to 1 on a non-SUP connection first check that the local database has the
	 * column they need.
	 */
	private void setSDTObject(JSONObject jObj) throws Exception{
		SDT sdtobj=SDT.parseSDT(jObj);	
		if (sdtobj.getUpdQty()==1 && DatabaseFunctions.getConnectionType(activityContext)!=ConnectionTypes.CONNECTION_TYPE_SUP)
			CheckReturnsNecessaryFields();
		((XVanApp)activityContext.getApplication()).setSDT(sdtobj);
		XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
		xvanAppHolder.setSdtobj(sdtobj);

		AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
	}
	
	/**
	 * Lists each missing column followed by a comma. Any entry makes the length greater than 1,
	 * and the trailing comma is cut off before the fatal message.
	 */
	private void CheckReturnsNecessaryFields(){
		StringBuilder fieldsNotExistent=new StringBuilder();
		DbHelper dbHelper = new LocalDbManager(activityContext,
    					((XVanApp) activityContext.getApplicationContext()).getSlmid(), new XVanDatabaseProperties(activityContext)).getDbHelper();
		
    	DBFieldsLRUCache dbFieldsCache = ((XVanApp)activityContext.getApplicationContext()).getDBFieldsLRUCache();
		if (!SqlUtilities.FieldExists(activityContext, dbHelper, "tblVehicleStock", "ExpiredQty", "0", "0", "0", "0", dbFieldsCache))
			fieldsNotExistent.append("tblVehicleStock.ExpiredQty,");
		
		if (fieldsNotExistent.length() > 1){
			showFatalMessage("Missing fields in the database. Fields: "+
						fieldsNotExistent.substring(0, fieldsNotExistent.length()-1)+
						". Please correct the problem");
		}
	}
	
	/**
	 * Builds the on-screen list. Unless this is edit mode after a crash, listXML first merges the
	 * stored document data for the current mode and document id. The rows are then grouped, and
	 * each group gets a title view and its own adapter inside one merge adapter.
	 */
	private void populateList() throws Exception{
		ArrayList<ArrayList<XVanHeaderListItem>> listItemsByGroups=new ArrayList<ArrayList<XVanHeaderListItem>>();
		// In edit mode after a crash the stored document data is not merged again, so the rows
		// already in listXML are shown as they are.
		if(((XVanApp)activityContext.getApplication()).getCode()!= BaseApp.Status.EDIT_MODE || 
				!(new XVanDatabaseProperties(activityContext).getPreferencesManager().getEXvanCrashed())){
			listXML.manageXVanHeaderInfoForStatus(((XVanApp)activityContext.getApplication()).getCode(), ((XVanApp)activityContext.getApplication()).getInvmasterid(), progressDialog);
		}
		ArrayList<XVanHeaderListItem> listItemsName=listXML.getListItems();

		for (int i=0;i<listItemsName.size();i++){
			XVanHeaderListItem singleItem=listItemsName.get(i);
			boolean groupFound=false;
			// Groups keep the order in which they first appear and are matched case-insensitively
			// against each group's first row. Example: rows in groups Main, Extra, main give two
			// groups, Main with rows 1 and 3 and Extra with row 2.
			for (int j=0;j<listItemsByGroups.size();j++){
				if (singleItem.getGroup().equalsIgnoreCase(listItemsByGroups.get(j).get(0).getGroup())){
					groupFound=true;
					listItemsByGroups.get(j).add(singleItem);
					break;
				}
			}
			if (!groupFound){
				ArrayList<XVanHeaderListItem> newGroup=new ArrayList<XVanHeaderListItem>();
				newGroup.add(singleItem);
				listItemsByGroups.add(newGroup);
			}
			
			// Re-queries the SDT for its side effects: the SDT object is stored again and the
			// numbering check starts. The returned item is discarded. An empty store value skips
			// this; a non-numeric one throws and aborts populateList.
			if (singleItem.getDatamember().equalsIgnoreCase("sdtid") && StringUtils.isNotEmpty(singleItem.getStoreValue())){
				Integer sdtid= Integer.parseInt(singleItem.getStoreValue());
				getSDTListItem(sdtid);
			}
		}
		
		final XVanHeaderMergeAdapter mergeAdapter= new XVanHeaderMergeAdapter();
		// An exception while building a group is only printed; the adapter is still set with the
		// groups added so far.
		try{
			for (int i=0;i<listItemsByGroups.size();i++){
				View view = addTitleTextView(listItemsByGroups.get(i).get(0).getGroup());
				mergeAdapter.addView(view);
				mergeAdapter.addAdapter(addListAdapter(listItemsByGroups.get(i), mergeAdapter));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		setListAdapter(mergeAdapter);
		
		((XVanActivity)activityContext).parseCatalogueXML(true);
	}

	/**
	 * Each group gets its own adapter built with the saved inflater and given the merge adapter as
	 * well.
	 */
	private ListAdapter addListAdapter(ArrayList<XVanHeaderListItem> xvanActivityListItems, XVanHeaderMergeAdapter mergeAdapter){
		XVanHeaderListViewAdapter adapter = new XVanHeaderListViewAdapter(inflater);
		adapter.setXVanHeaderData(xvanActivityListItems);
		
		adapter.setAdapter(mergeAdapter);
		adapter.notifyDataSetChanged();
		
		return adapter;
	}
	
	/**
	 * Group header view: text size 18, black text on a grey (150,150,150) background with small
	 * padding.
	 */
	private TextView addTitleTextView(String title){
		TextView groupTitleTv = new TextView(activityContext);
		groupTitleTv.setText(title);
		groupTitleTv.setTextSize(18);
		groupTitleTv.setTextColor(Color.BLACK);
		groupTitleTv.setBackgroundColor(Color.rgb(150, 150, 150));
		groupTitleTv.setPadding(7, 4, 7, 4);
		
		return groupTitleTv;
	}
	
	/**
	 * Serializes only the basic rows in headerListItems into the bundle; listXML and its merged
	 * rows are not part of it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		String sArr = ObjectSerializeDeserialize.ObjectSerialization(headerListItems);
		outState.putString(HEADER_INFO, sArr);
	}
	
	/**
	 * The SUP connection builds five rows: customer, address, document type, comments and
	 * warehouse. Other connections build ten, and when the SDT has no id they use an empty
	 * document-type row. The app's SDT object must be set before this runs.
	 */
	private void createBasicHeaderListItems() throws Exception{
		headerListItems=new ArrayList<XVanHeaderListItem>();
    	
    	//Create the HeaderItems
		Integer sdtid=((XVanApp)activityContext.getApplication()).getSDT().getSdtid();
    	if (DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
    		headerListItems.add(getCusNameForCus());
    		headerListItems.add(getADRForCus());
    		headerListItems.add(getSDTListItem(sdtid));
    		headerListItems.add(getCommentsListItem());
    		headerListItems.add(getWRHListItem());
    	}
    	else{
    		headerListItems.add(getCusNameForCus());
        	headerListItems.add(getADRForCus());
        	if (((XVanApp)activityContext.getApplication()).getSDT().getSdtid()==null)
        		headerListItems.add(getEmptySDTListItem());
        	else{
        		XVanHeaderListItem sdtListItem = getSDTListItem(sdtid);
        		if (sdtListItem!=null)
        			headerListItems.add(sdtListItem);
        		else 
        			headerListItems.add(getEmptySDTListItem());
        	}
        	headerListItems.add(getDateListItem());
        	// The payment-discount row is added before the CPM row because parseResponceFromCPM
        	// writes the payment method's discount into it.
        	headerListItems.add(getCusDiscountListItem());
        	headerListItems.add(getPaymentDiscountListItem());
        	headerListItems.add(getCommentsListItem());
        	headerListItems.add(getCPMListItem());
        	headerListItems.add(getTPMType());
        	headerListItems.add(getWRHListItem());    		
    	}
	}
	
	/**
	 * The customer is fixed for the document: the row is mandatory but not editable, and stores
	 * the customer id.
	 */
	private XVanHeaderListItem getCusNameForCus() throws Exception{
		XVanHeaderListItem cusItem = new XVanHeaderListItem();

		Customer cus=((XVanApp)activityContext.getApplication()).getCustomerObject();
		cusItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewCustomer));
		cusItem.setDisplayValue(cus.getCustomerName());
		cusItem.setDatamember("cusid");
		cusItem.setMandatory(1);
		cusItem.setStoreValue(cus.getCusID());
		cusItem.setEditable(false);
        cusItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
		return cusItem;
	}
	
	/**
	 * Runs on the background thread, so the progress message is changed through runOnUiThread. SUP
	 * connections get an empty address result; others look up the customer's destination address
	 * id.
	 */
	private XVanHeaderListItem getADRForCus() throws Exception{
		//set Progress Dialog
		XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
		activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext,
				progressDialog, activityContext.getString(R.string.XVanGettingDefaultAddressForCustomer), dbProperties));
		Integer cusAdrID = ((XVanApp)activityContext.getApplication()).getCustomerObject().getCusAdrIDDest();

    	JSONArray response;
    	if (DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
    		response = new XVanSupDBConnector(activityContext).createEmptyAddress();
    	}
    	else
    		response=DatabaseFunctions.getADRForCus(activityContext, cusAdrID);

	    	return parseResponceFromAdr(response);
	}
	
	/**
	 * Every response here has the shape [ {success, description, data} ]. A null response, a false
	 * success or a null data array throws; unlike the document-type and payment lookups, an empty
	 * data array also throws because the address is required.
	 */
	private XVanHeaderListItem parseResponceFromAdr(JSONArray response) throws Exception{
		XVanHeaderListItem adrItem = new XVanHeaderListItem();

		JSONObject jObj;
		if (response==null){
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		jObj=response.getJSONObject(0);
		if (!jObj.getBoolean("success"))
			throw new Exception(jObj.getString("description"));

		JSONArray jr=jObj.getJSONArray("data");
		if (jr == null)
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		if (jr.length()==0)
            throw new Exception(activityContext.getString(R.string.XVanHeaderNoValidAddressesForTheCustomer));

        JSONObject jcus = jr.getJSONObject(0);
        
        //Get Shown Value
        adrItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewCustomerAddress));
        // Each present part is followed by a space and null parts are skipped, so street "Main",
        // no number and district "North" give "Main North ".
        String shownValue="";
        if (!jcus.isNull("adrstreet"))
        	shownValue=jcus.getString("adrstreet")+" ";
        if (!jcus.isNull("adrnumber"))
        	shownValue=shownValue+jcus.getString("adrnumber")+" ";
        if (!jcus.isNull("adrdistrict"))
        	shownValue=shownValue+jcus.getString("adrdistrict")+" ";
        
		adrItem.setDisplayValue(shownValue);
        adrItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
        adrItem.setStoreValue(jcus.getString("adrid"));
        adrItem.setEditable(true);
        adrItem.setDatamember("adridproorismou");
        adrItem.setMandatory(1);
        
        adrItem.setFieldType("SQL");
        
        // The two option queries differ only in the concatenation operator, + for mode 1 and ||
        // otherwise; $CUSID$ is replaced by the customer id when the options are loaded.
        if (new XVanDatabaseProperties(activityContext).getOfflineOnlineMode()==1){
        	adrItem.setSql("SELECT adrid AS storevalue, " +
					"CASE WHEN adrstreet IS NULL THEN '' ELSE adrstreet END + ' ' +  " +
					"CASE WHEN adrnumber IS NULL THEN '' ELSE adrnumber END + ' ' +  " +
					"CASE WHEN adrdistrict IS NULL THEN '' ELSE adrdistrict END AS displayvalue " +
					"from adr inner join lee on lee.leeid=adr.leeid " +
					"inner join cus on cus.leeid=lee.leeid where cus.cusid=$CUSID$");
        }
        else{
	        adrItem.setSql("SELECT adrid AS storevalue, " +
	        				"CASE WHEN adrstreet IS NULL THEN '' ELSE adrstreet END || ' ' ||  " +
	        				"CASE WHEN adrnumber IS NULL THEN '' ELSE adrnumber END || ' ' ||  " +
	        				"CASE WHEN adrdistrict IS NULL THEN '' ELSE adrdistrict END AS displayvalue " +
	        				"from adr inner join lee on lee.leeid=adr.leeid " +
	        				"inner join cus on cus.leeid=lee.leeid where cus.cusid=$CUSID$");
        }
        
		return adrItem;
	}
	
	/**
	 * Loads the document type row through the SUP connector or the local database;
	 * parseResponceFromSDT also stores the SDT and starts the numbering check.
	 */
	private XVanHeaderListItem getSDTListItem (Integer sdtid) throws Exception{
		JSONArray response;
    	if (DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP)
    		response = new XVanSupDBConnector(activityContext).getSDTDetails(sdtid);
    	else
    		response=DatabaseFunctions.getSDTDetailsByID(activityContext, sdtid);

    	return parseResponceFromSDT(response);
	}
	
	/**
	 * Starts from the empty document-type row so title and options are always set. A data row
	 * fills "description - code " and the id, then stores the SDT object and starts the numbering
	 * check. An empty data array returns the empty row with neither side effect.
	 */
	private XVanHeaderListItem parseResponceFromSDT(JSONArray response) throws Exception{
		XVanHeaderListItem sdtItem = getEmptySDTListItem();

		JSONObject jObj;
		if (response==null){
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		jObj=response.getJSONObject(0);
		if (!jObj.getBoolean("success"))
			throw new Exception(jObj.getString("description"));

		JSONArray jr=jObj.getJSONArray("data");
		if (jr == null)
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		
		if (jr.length()>0){
			JSONObject jsdt = jr.getJSONObject(0);
			String shownValue="";
	        if (!jsdt.isNull("sdtdescription"))
	        	shownValue=jsdt.getString("sdtdescription")+" - ";
	        if (!jsdt.isNull("sdtcode"))
	        	shownValue=shownValue+jsdt.getString("sdtcode")+" ";
	        
			sdtItem.setDisplayValue(shownValue);
			sdtItem.setStoreValue(jsdt.getString("sdtid"));
				
			setSDTObject(jsdt);
			checkDocumentNumbering(jsdt.getInt("sdtid"));
		}
		return sdtItem;
	}
	
	/**
	 * Empty document-type row, used when no type is chosen and as the base for a loaded one. On
	 * SUP connections no options query is set. Otherwise the query lists types whose sdtupdqty is
	 * not 0 and that are linked to the salesman's vehicle.
	 */
	private XVanHeaderListItem getEmptySDTListItem (){
		XVanHeaderListItem sdtItem = new XVanHeaderListItem();
		
		sdtItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewSDTType));
        sdtItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
        sdtItem.setEditable(true);
        sdtItem.setDatamember("sdtid");
        sdtItem.setMandatory(1);
        
        sdtItem.setFieldType("SQL");
        
        if (DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP)
        	return sdtItem;
        
        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
    	DbHelper dbHelper = new LocalDbManager(activityContext,
    					((XVanApp) activityContext.getApplicationContext()).getSlmid(), dbProperties).getDbHelper();
    	DBFieldsLRUCache dbFieldsCache = ((XVanApp)activityContext.getApplicationContext()).getDBFieldsLRUCache();
		
        StringBuilder stringbuilder=new StringBuilder();
        
    	if (dbProperties.getOfflineOnlineMode()==1){
			stringbuilder.append("SELECT SDT.sdtid AS storevalue, sdtdescription + ' - ' + sdtcode AS displayvalue ");
		    stringbuilder.append("FROM SDT INNER JOIN STS ON SDT.sdtid = STS.sdtid ");
		    stringbuilder.append("INNER JOIN DOS ON STS.dosid = DOS.dosid ");
		    stringbuilder.append("WHERE sdtupdqty<>0 AND STS.vehicleid =");
		    // A null vehicle id is written as the word null; a comparison with NULL is never true
		    // in SQL, so the option list is then empty.
		    stringbuilder.append((((XVanApp)getActivity().getApplication()).getSlm().getSLMVehicleid()!=null?
		    		((XVanApp)getActivity().getApplication()).getSlm().getSLMVehicleid():"null"));
		    stringbuilder.append(" ");
		    // Types listed in tblAkirotika.cancelID are excluded only when that column exists; the
		    // check goes through the cached field lookup.
		    if (SqlUtilities.FieldExists(activityContext, dbHelper, "tblAkirotika", "cancelID", "0", "0", "0", "0", dbFieldsCache)){
		    	stringbuilder.append(" AND SDT.sdtid NOT IN (SELECT cancelID FROM tblAkirotika) ");
		    }

	        sdtItem.setSql(stringbuilder.toString());
		}
		else{
			stringbuilder.append("SELECT SDT.sdtid AS storevalue, sdtdescription || ' - ' || sdtcode AS displayvalue ");
		    stringbuilder.append("FROM SDT INNER JOIN STS ON SDT.sdtid = STS.sdtid ");
		    stringbuilder.append("INNER JOIN DOS ON STS.dosid = DOS.dosid ");
		    stringbuilder.append("WHERE sdtupdqty<>0 AND STS.vehicleid =");
		    stringbuilder.append((((XVanApp)getActivity().getApplication()).getSlm().getSLMVehicleid()!=null?
		    		((XVanApp)getActivity().getApplication()).getSlm().getSLMVehicleid():"null"));
		    stringbuilder.append(" ");
		    if (SqlUtilities.FieldExists(activityContext, dbHelper, "tblAkirotika", "cancelID", "0", "0", "0", "0", dbFieldsCache)){
		    	stringbuilder.append(" AND SDT.sdtid NOT IN (SELECT cancelID FROM tblAkirotika) ");
		    }
		    
	        sdtItem.setSql(stringbuilder.toString());
		}
        
		return sdtItem;
	}
	
	/**
	 * The default date is the next working date after getDaysForDelivery days from now. It is
	 * shown in the configured format and stored as yyyy-MM-dd, both in the default time zone.
	 */
	private XVanHeaderListItem getDateListItem () throws Exception{
		XVanHeaderListItem dateItem = new XVanHeaderListItem();
		
		dateItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewDate));
		XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
    	SimpleDateFormat df=new SimpleDateFormat(dbProperties.getDateFormat());
    	df.setTimeZone(TimeZone.getDefault());
    	
    	int daysForDelivery=((XVanApp)activityContext.getApplication()).getConfigurationObject().getDaysForDelivery();
    	Calendar now = Calendar.getInstance();
    	Date date = CalendarUtils.getNextAvailableWorkingDate(now, daysForDelivery);
    	
    	dateItem.setDisplayValue(df.format(date));
        
    	dateItem.setFieldType("DATE");
    	dateItem.setEditable(true);
    	dateItem.setDatamember("docrequestdate");

        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        df2.setTimeZone(TimeZone.getDefault());
        dateItem.setStoreValue(df2.format(date));
        dateItem.setMandatory(1);
        dateItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
		return dateItem;
	}
	
	/**
	 * The customer's discount is formatted with the discount decimal format and its decimal
	 * separator fixed, and the same string is both shown and stored; the row is mandatory and
	 * typed FLOAT so it opens the numeric dialog.
	 */
	private XVanHeaderListItem getCusDiscountListItem () throws Exception{
		XVanHeaderListItem cusDiscountItem = new XVanHeaderListItem();
		
		cusDiscountItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewCusDiscount)+"%");
		cusDiscountItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
		
		Float discount=((XVanApp)activityContext.getApplication()).getCustomerObject().getCusDiscount();
		String formattedcusDiscount=FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(discount, Globals.DiscDecimalFormat)).toString();
		cusDiscountItem.setDisplayValue(formattedcusDiscount);
		
		cusDiscountItem.setDatamember("tdotraderdiscpcnt");
		cusDiscountItem.setEditable(true);
		cusDiscountItem.setMandatory(1);
		cusDiscountItem.setFieldType("FLOAT");
		cusDiscountItem.setStoreValue(formattedcusDiscount);

		return cusDiscountItem;
	}

	/**
	 * Not marked mandatory, unlike the customer discount. It starts from the app's payment
	 * discount, and parseResponceFromCPM may overwrite it with the payment method's discount.
	 */
	private XVanHeaderListItem getPaymentDiscountListItem () throws Exception	{
    	XVanHeaderListItem paymentDiscountItem = new XVanHeaderListItem();
		
    	paymentDiscountItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewPaymentDiscount)+"%");
    	paymentDiscountItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
		Float discount = ((XVanApp)activityContext.getApplication()).getCPMDiscountPcnt();
		String formattedcmpDiscount=FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(discount, Globals.DiscDecimalFormat)).toString();
		
		paymentDiscountItem.setDisplayValue(formattedcmpDiscount);
		paymentDiscountItem.setDatamember("tdopaymentdiscpcnt");
		paymentDiscountItem.setEditable(true);
		paymentDiscountItem.setFieldType("FLOAT");
		paymentDiscountItem.setStoreValue(formattedcmpDiscount);
		
		return paymentDiscountItem;
	}
    
	/**
	 * The store value starts null and the row is not mandatory, so an untouched comment is saved
	 * as null rather than an empty string.
	 */
	private XVanHeaderListItem getCommentsListItem () throws Exception{
		XVanHeaderListItem commentsItem = new XVanHeaderListItem();
		
		commentsItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewComments));
    	commentsItem.setDisplayValue("");
    	commentsItem.setEditable(true);
    	commentsItem.setFieldType("NVARCHAR");
    	commentsItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
    	
    	commentsItem.setStoreValue(null);
    	commentsItem.setDatamember("doccomment");

		return commentsItem;
	}
	
	/**
	 * Loads the customer's default payment method; SUP connections get an empty result, which
	 * leaves the row without a value.
	 */
	private XVanHeaderListItem getCPMListItem () throws Exception{
		XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
		activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext,
				progressDialog, activityContext.getString(R.string.XVanGettingDefaultCPM), dbProperties));
		Integer cpmid = ((XVanApp)activityContext.getApplication()).getCustomerObject().getCPMID();

		JSONArray response;
    	if (DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
    		response = new XVanSupDBConnector(activityContext).createEmptyResult();
    	}
    	else
    		response=DatabaseFunctions.getCPMDetailsByID(activityContext, cpmid);
	    	return parseResponceFromCPM(response);
	}
	
	/**
	 * With a data row, fills "title - code ", stores the discount in the app object and the
	 * holder, and copies the raw discount text into the payment-discount row in headerListItems,
	 * so there it is not reformatted. A discount text that is not a number makes Float.parseFloat
	 * throw.
	 */
	private XVanHeaderListItem parseResponceFromCPM(JSONArray response) throws Exception{
		XVanHeaderListItem cpmItem = getEmptyCPMListItem();
		
		JSONObject jObj;
		if (response==null){
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		jObj=response.getJSONObject(0);
		if (!jObj.getBoolean("success"))
			throw new Exception(jObj.getString("description"));

		JSONArray jr=jObj.getJSONArray("data");
		if (jr == null)
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		
		if (jr.length()>0){
			JSONObject jcpm = jr.getJSONObject(0);
			String shownValue="";
	        if (!jcpm.isNull("cpmtitle"))
	        	shownValue=jcpm.getString("cpmtitle")+" - ";
	        if (!jcpm.isNull("cpmcode"))
	        	shownValue=shownValue+jcpm.getString("cpmcode")+" ";

			cpmItem.setDisplayValue(shownValue);
			cpmItem.setStoreValue(jcpm.getString("cpmid"));
			
			((XVanApp)activityContext.getApplication()).setCPMDiscountPcnt(Float.parseFloat(jcpm.getString("cpmdiscountpcnt")));
			XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
			xvanAppHolder.setCmpdiscountpcnt(Float.parseFloat(jcpm.getString("cpmdiscountpcnt")));
			AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
			
			
			for (int i=0;i<headerListItems.size();i++){
				if (headerListItems.get(i).getDatamember()!=null && !headerListItems.get(i).getDatamember().equals("") &&
						headerListItems.get(i).getDatamember().equalsIgnoreCase("tdopaymentdiscpcnt")){
					headerListItems.get(i).setDisplayValue(jcpm.getString("cpmdiscountpcnt"));
					headerListItems.get(i).setStoreValue(jcpm.getString("cpmdiscountpcnt"));
					break;
				}
			}
		}
		return cpmItem;
	}
	
	private XVanHeaderListItem getEmptyCPMListItem () throws Exception{
		XVanHeaderListItem cpmItem = new XVanHeaderListItem();

		cpmItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewPaymentType));
        cpmItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
        cpmItem.setEditable(true);
        cpmItem.setDatamember("cpmid");
        cpmItem.setMandatory(1);
        
        cpmItem.setFieldType("SQL");
        
        XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
        if (dbProperties.getOfflineOnlineMode()==1){
        	cpmItem.setSql("SELECT cpmid as storevalue, cpmtitle+' - '+cpmcode as displayvalue FROM CPM");
        }
        else{
        	cpmItem.setSql("SELECT cpmid as storevalue, cpmtitle||' - '||cpmcode as displayvalue FROM CPM");
        }
        
        return cpmItem;
	}
	
	/**
	 * Always queries the local database by customer id, whatever the connection type.
	 */
	private XVanHeaderListItem getTPMType () throws Exception{
		XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
		activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext,
				progressDialog, activityContext.getString(R.string.XVanGettingDefaultTPM2), dbProperties));
		String cusid = ((XVanApp)activityContext.getApplication()).getCustomerObject().getCusID();

    	JSONArray response;
    	response=DatabaseFunctions.getTPMFromCus(activityContext, cusid);
	    	return parseResponceFromTPM(response);
	}
	
	/**
	 * With a data row the first row's description and id are used; an empty data array leaves the
	 * blank, non-mandatory row.
	 */
	private XVanHeaderListItem parseResponceFromTPM(JSONArray response) throws Exception{
		XVanHeaderListItem tpmItem = getEmptyTPMListItem();
		
		JSONObject jObj;
		if (response==null){
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		jObj=response.getJSONObject(0);
		if (!jObj.getBoolean("success"))
			throw new Exception(jObj.getString("description"));

		JSONArray jr=jObj.getJSONArray("data");
		if (jr == null)
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		
		if (jr.length()!=0){
			JSONObject jcpm = jr.getJSONObject(0);

			tpmItem.setDisplayValue(jcpm.getString("tpmdescr"));
			tpmItem.setStoreValue(jcpm.getString("tpmid"));
		}
		return tpmItem;
	}
	
	/**
	 * The display value is a single space and the store value null; the row is optional, so it
	 * never blocks CheckBeforeSave.
	 */
	private XVanHeaderListItem getEmptyTPMListItem () throws Exception{
		XVanHeaderListItem tpmItem = new XVanHeaderListItem();
		
		tpmItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewPaymentMethods));
		tpmItem.setDisplayValue(" ");
		tpmItem.setStoreValue(null);
		tpmItem.setFieldType("SQL");
		tpmItem.setMandatory(0);
		tpmItem.setDatamember("tpmid");
		tpmItem.setEditable(true);
		tpmItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
		tpmItem.setSql("select tpmid as storevalue, tpmdescr as displayvalue from tpm");
		
		return tpmItem;
	}
	
	/**
	 * Looks up the current warehouse for the salesman; parseResponceFromWRH also updates the load
	 * and stock state.
	 */
	private XVanHeaderListItem getWRHListItem() throws Exception{
		XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
		activityContext.runOnUiThread(new ChangeProgressDialogMessageInUIThread(activityContext,
				progressDialog, activityContext.getString(R.string.XVanGettingDefaultWRH), dbProperties));
		Integer wrhid = ((XVanApp)activityContext.getApplication()).getCurrentWRHID();
		
		JSONArray response;
		response= DatabaseFunctions.getWRHDetailsByID(activityContext, wrhid, ((XVanApp)activityContext.getApplication()).getSlm().getSlmid());
		
		return parseResponceFromWRH(response);
	}
	
	/**
	 * Reads the warehouse row into the item and into app and holder state, including load code and
	 * stock flag. An empty data array leaves the item without values and sets the vehicle's
	 * primary warehouse as the current one.
	 */
	private XVanHeaderListItem parseResponceFromWRH(JSONArray response) throws Exception{
		XVanHeaderListItem wrhItem = new XVanHeaderListItem();
		XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
		
		JSONObject jObj;
		if (response==null){
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		}
		jObj=response.getJSONObject(0);
		if (!jObj.getBoolean("success"))
			throw new Exception(jObj.getString("description"));

		JSONArray jr=jObj.getJSONArray("data");
		if (jr == null)
            throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		
		if (jr.length()>0){
			JSONObject jwrh = jr.getJSONObject(0);
			
			String shownValue="";
	        if (!jwrh.isNull("wrhname"))
	        	shownValue=jwrh.getString("wrhname")+" - ";
	        if (!jwrh.isNull("wrhcode"))
	        	shownValue=shownValue+jwrh.getString("wrhcode")+" ";
       
			wrhItem.setDisplayValue(shownValue);
			wrhItem.setStoreValue(jwrh.getString("wrhid"));
			((XVanApp)activityContext.getApplication()).setCurrentWRHID(Integer.parseInt(jwrh.getString("wrhid")));
			xvanAppHolder.setCurrentwrhid(Integer.parseInt(jwrh.getString("wrhid")));
			// A LoadCode holding the text "null" is treated like a missing one; xidid is read only
			// when warehouse invoices are issued with a positive loading type id.
			if (!jwrh.isNull("LoadCode") && !jwrh.getString("LoadCode").equalsIgnoreCase("null")){
				((XVanApp)activityContext.getApplication()).setLastLoadCode(jwrh.getString("LoadCode"));
				xvanAppHolder.setLastLoadCode(jwrh.getString("LoadCode"));
				if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getIssueWRHInvoices()
						&& ((XVanApp)activityContext.getApplication()).getConfigurationObject().getLoadingXDTID()>0){
					((XVanApp)activityContext.getApplication()).setLastLoadXidid(jwrh.getInt("xidid"));
					xvanAppHolder.setLastLoadXidid(jwrh.getInt("xidid"));
				}
			}
			
			if (!jwrh.isNull("StockExists") && !jwrh.getString("StockExists").equalsIgnoreCase("null")){
				((XVanApp)activityContext.getApplication()).setSelectedWRHHasStock(true);
				xvanAppHolder.setSelectedWRHHasStock(true);
			}
			else{
				((XVanApp)activityContext.getApplication()).setSelectedWRHHasStock(false);
				xvanAppHolder.setSelectedWRHHasStock(false);
				// The no-stock warning is shown only for document types with getUpdQty -1, outside
				// view mode.
				if (((XVanApp)activityContext.getApplication()).getSDT() != null &&
                        ((XVanApp) activityContext.getApplication()).getSDT().getUpdQty() ==
                                -1 && ((XVanApp) activityContext.getApplication()).getCode() != BaseApp.Status.VIEW_MODE) {
                    showGeneralMessage(activityContext.getString(R.string.XVanWarehouseNoStock));
				}
			}
			
		}
		
		wrhItem.setTitle(activityContext.getString(R.string.XVanHeaderListViewWRH));
		wrhItem.setGroup(activityContext.getString(R.string.XVanHeaderMainDataGrouping));
		wrhItem.setEditable(true);
		wrhItem.setDatamember("wrhid");
		wrhItem.setMandatory(1);
		
		wrhItem.setFieldType("SQL");
		
		// Options are the vehicle's primary and secondary warehouses joined with UNION, so when
		// both ids are equal the warehouse appears once.
		if (new XVanDatabaseProperties(activityContext).getOfflineOnlineMode()==1){
			wrhItem.setSql("SELECT wrhid AS storevalue, wrhname + ' - ' + wrhcode AS displayvalue FROM WRH WHERE wrhid="+
							((XVanApp)activityContext.getApplication()).getSlm().getVehicleWRHID() +" "+
							"UNION SELECT wrhid AS storevalue, wrhname + ' - ' + wrhcode AS displayvalue FROM WRH WHERE wrhid="+
									((XVanApp)activityContext.getApplication()).getSlm().getVehicleSecondaryWRHID());
		}
		else{
			wrhItem.setSql("SELECT wrhid AS storevalue, wrhname || ' - ' || wrhcode AS displayvalue FROM WRH WHERE wrhid="+
							((XVanApp)activityContext.getApplication()).getSlm().getVehicleWRHID() +" "+
									"UNION SELECT wrhid AS storevalue, wrhname || ' - ' || wrhcode AS displayvalue FROM WRH WHERE wrhid="+
											((XVanApp)activityContext.getApplication()).getSlm().getVehicleSecondaryWRHID());
		}
		// With no warehouse row the vehicle's primary warehouse becomes current, so stock checks
		// still have a warehouse.
		if (jr.length()==0){
			((XVanApp)activityContext.getApplication()).setCurrentWRHID(((XVanApp)activityContext.getApplication()).getSlm().getVehicleWRHID());
			xvanAppHolder.setCurrentwrhid(((XVanApp)activityContext.getApplication()).getSlm().getVehicleWRHID());
		}
		
		AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
		
		return wrhItem;
	}
	
	/**
	 * Merges configured header rows into listXML. Every row needs a datamember or the whole merge
	 * throws. The listed standard datamembers replace the first existing row with that datamember,
	 * and a standard one with no existing row is dropped. Any other datamember is added as a new
	 * row.
	 */
	private void parseHeaderInfo(JSONArray jArr) throws Exception{
		int jsize=jArr.length();
		for (int i=0;i<jsize;i++){
			JSONObject jheaderItem=jArr.getJSONObject(i);
			
			if ( jheaderItem.isNull("datamember") )
                throw new Exception(activityContext.getString(R.string.XVanHeaderNecessaryDatamemberNotFound));
			String datamember=jheaderItem.getString("datamember");
		
			if (datamember.equalsIgnoreCase("adridlogistiriou") ||
					datamember.equalsIgnoreCase("sdtid") ||
					datamember.equalsIgnoreCase("cpmid") ||
					datamember.equalsIgnoreCase("docrequestdate") ||
					datamember.equalsIgnoreCase("tdotraderdiscpcnt") ||
					datamember.equalsIgnoreCase("tdopaymentdiscpcnt") ||
					datamember.equalsIgnoreCase("doccomment") ||
					datamember.equalsIgnoreCase("wrhid") ||
					datamember.equalsIgnoreCase("tpmid") ||
					datamember.equalsIgnoreCase("cusid") ||
					datamember.equalsIgnoreCase("adridproorismou")
			){
				for (int j=0;j<listXML.getListItems().size();j++){
					if (listXML.getListItems().get(j).getDatamember().equalsIgnoreCase(datamember)){
						listXML.replaceExisitingHeaderListItem(j, jheaderItem);
						break;
					}
				}
			}
			else{
				listXML.addNewItem(datamember, jheaderItem);
			}
		}

	}
	
	public XVanCreateListWithXML getListXML() {
		return listXML;
	}

	/**
	 * For each line that is not an EXISTING_ITEM, the net quantity requested for that product is
	 * compared with loaded minus sold plus fresh stock. One product over its stock blocks the save
	 * with a dialog. Example: load 10, sales 4, fresh 1 gives 7; two new lines of 5 and 3 for the
	 * same product make 8, so saving is refused.
	 */
	private void checkWhetherSaveIsAllowed() {
		XVanDetailHandler handler = ((XVanActivity) activityContext).getHandler();
        ArrayList<String> itemsNotCompliantWithAvailableStock = new ArrayList<String>();

		for (int i = 0; i < handler.getItems().size(); i++) {
            if (handler.getItems().get(i).getProductStatus() != XVanProductItem.EXISTING_ITEM) {
                float newQuantity = checkSameProductExistenceAndCalculateTheirQuantity(handler.getItems(), handler.getDeletedItems(), i);
                float loadQuantity = RoundingFunctions.RoundQty(handler.getItems().get(i).getLoadStock() - handler.getItems().get(i).getSalesStock()
                        + handler.getItems().get(i).getFreshStock());
                if (newQuantity > loadQuantity) {
	                itemsNotCompliantWithAvailableStock.add(handler.getItems().get(i).getStiid());
                }
            }
		}

		if (itemsNotCompliantWithAvailableStock.size()>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
	    	builder.setTitle(R.string.XVanStockExceedanceSaveNotAllowedDialogTitle);
	    	builder.setMessage(R.string.XVanStockExceedanceSaveNotAllowedDialogMessage);
	    	builder.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {

            	public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            	}
            });
	    	builder.setCancelable(false).create().show();
		}
		else{
			SaveDocumentChecksAndRun();
		}
		
	}
	
	/**
	 * Starts with the line's quantity, keeping only the change over the initial quantity for an
	 * edited line in edit mode. It then adds the other non-existing lines of the same product,
	 * each less its initial quantity when edited, and subtracts the initial quantity of that
	 * product's deleted lines. Example: edited from 4 to 6 gives 2, and a deleted line with
	 * initial 3 gives -1.
	 */
	private float checkSameProductExistenceAndCalculateTheirQuantity(ArrayList<XVanProductItem> items,
                                                                     ArrayList<XVanProductItem> deletedItems, int index) {
		float quantity = RoundingFunctions.RoundQty(items.get(index).getQuantity());
		// A null mode is restored from the app holder together with the document id, because the
		// edit-mode test below depends on it.
		if (((XVanApp)activityContext.getApplication()).getCode()==null){
            XVanAppHolder appHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
            ((XVanApp)activityContext.getApplication()).setCode(appHolder.getCode());
            ((XVanApp)activityContext.getApplication()).setInvmasterid(appHolder.getInvmasterid());
		}
		if (((XVanApp)activityContext.getApplication()).getCode()== BaseApp.Status.EDIT_MODE &&
				items.get(index).getProductStatus() == XVanProductItem.EDITTED_ITEM){
			quantity=RoundingFunctions.RoundQty(quantity-items.get(index).getInitialQtya());
		}
		for (int i = 0; i < items.size(); i++) {
			if (StringUtils.equalsIgnoreCase(items.get(i).getStiid(), items.get(index).getStiid()) && i != index 
					&& items.get(i).getProductStatus() != XVanProductItem.EXISTING_ITEM) {
				quantity = RoundingFunctions.RoundQty(quantity + items.get(i).getQuantity());
				if (items.get(i).getProductStatus() == XVanProductItem.EDITTED_ITEM){
					quantity=RoundingFunctions.RoundQty(quantity-items.get(i).getInitialQtya());
				}
			}
		}
		if (deletedItems!=null){
			for (int i = 0; i < deletedItems.size(); i++) {
				if (StringUtils.equalsIgnoreCase(items.get(index).getStiid(), deletedItems.get(i).getStiid())) {
					quantity = RoundingFunctions.RoundQty(quantity - deletedItems.get(i).getInitialQtya());
				}
			}
		}
		return quantity;
		
	}
	
	/**
	 * After confirmation the current document id goes to DeleteDocumentProcess; its result decides
	 * whether the activity closes.
	 */
	private void warnXVanDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(R.string.WarningDialogTitle);
		builder.setMessage(R.string.XVanDeleteMessage);
		builder.setPositiveButton(getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//Delete Document Process
    			new DeleteDocumentProcess(activityContext, progressDialog).execute(((XVanApp)activityContext.getApplication()).getInvmasterid());
			}
		});
		builder.setNegativeButton(getString(R.string.XVanCancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * The copied id is already stored when this shows. Yes keeps the activity open, and No
	 * finishes it without setting a result.
	 */
	private void showCopiedInvoiceDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(R.string.XVanCopyOrderDialogTitle);
		builder.setMessage(R.string.XVanCopyOrderDialogMessage);
		builder.setPositiveButton(getString(R.string.XVanDialogYES), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.XVanDialogNO), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activityContext.finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Stores the current document id in preferences; in new mode the More dialog then offers
	 * Paste, and initXVanforPasteLogic uses and clears the id.
	 */
	private void initXVanforCopyLogic(){ 
		new XVanDatabaseProperties(activityContext).getPreferencesManager().setCopiedInvoiceID(((XVanApp)activityContext.getApplication()).getInvmasterid());
		showCopiedInvoiceDialog();
	}
	
	/**
	 * Edit mode without changes closes with result code 101. A document with lines asks the
	 * activity to warn the user. Otherwise the state is cleaned and the activity closes as
	 * cancelled.
	 */
	@Override
	public void exitLogic(){
		if (((XVanApp)activityContext.getApplication()).getCode()== BaseApp.Status.EDIT_MODE && 
	    			!((XVanActivity) activityContext).XVanHasChangesForEditMode()){
			activityContext.setResult(101);
			activityContext.finish();
		}
		else if ( ((XVanActivity)activityContext).getHandler().getItems().size()>0){
			((XVanActivity)activityContext).WarnUserLeaveDocument();
		}
		else{
			((XVanApp)activityContext.getApplication()).CleanXVanApp();
			activityContext.setResult(Activity.RESULT_CANCELED);
			activityContext.finish();
		}
	}

	@Override
	public void initCopyLogic() {
		initXVanforCopyLogic();
	}
	
	@Override
	public void initPasteLogic() {
		initXVanforPasteLogic();
	}
	
	@Override
	public void warnForDelete() {
		warnXVanDelete();
	}
	
	@Override
	public void handleOtherMenuOptions(MenuItem item) {
		if (item.getItemId() == R.id.savenext){
			ScriptingPoint();
		}
	}

	/**
	 * Reads the stored source document id and looks up its document type. A failed lookup warns
	 * and clears the stored id. When copyInvoice is 1 the current type must match the source type,
	 * and a mismatch warns but keeps the id so the user can change type and retry. Otherwise the
	 * detail fragment at index 1 loads the source lines and the id is cleared.
	 */
	private void initXVanforPasteLogic(){
		XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
		String callingInvmasterID=dbProperties.getCopiedInvoiceID();
		
		Integer sdtid=null;
		try{
        	JSONArray jr=DatabaseFunctions.getSdtidFromInvMasterSDT(activityContext, callingInvmasterID);
        	jr=listXML.parseJSONArrayResults(jr);
    		JSONObject jObj=jr.getJSONObject(0);
    		if (!jObj.isNull("sdtid")){
    			sdtid=jObj.getInt("sdtid");
    		}
        } catch (Exception e) {
        	showWarningMessage(getString(R.string.XVanCopyOrderError)+e.getMessage());
           	dbProperties.getPreferencesManager().setCopiedInvoiceID("");
           	return;
        }
		
		if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getCopyInvoice()==1 && 
				(((XVanApp)activityContext.getApplication()).getSDT().getSdtid()==null 
				|| !((XVanApp)activityContext.getApplication()).getSDT().getSdtid().equals(sdtid))){
            showWarningMessage(getString(R.string.XVanCopyOrderWrongOrderType));
			return;
		}
		((XVanDetailFragment)((XVanActivity)activityContext).getFragments()[1]).initItemsForCopyOrder(callingInvmasterID);
		
		dbProperties.getPreferencesManager().setCopiedInvoiceID("");
	}

	public ArrayList<XVanHeaderListItem> getHeaderListItems() {
		return headerListItems;
	}

	public void setHeaderListItems(ArrayList<XVanHeaderListItem> headerListItems) {
		this.headerListItems = headerListItems;
	}

    /**
     * Uses the Activity overload of onAttach; a host that does not implement
     * HeaderFragmentListener makes the attach throw with a descriptive message.
     */
    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        //Make sure activity has implemented the callback interface
        try {
			mCallback = (HeaderFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderFragmentListener");
        }
    }
    
	/**
	 * Runs the CALCULATE_VALUES header script for just the one changed datamember.
	 */
	private void executeJavascriptCalculations(String datamember){
		XvanHeaderScripting xvanHeaderScripting=new XvanHeaderScripting(activityContext);
		String[] datamembers={datamember};
		xvanHeaderScripting.executeScript(XvanHeaderScripting.ScriptingEnum.CALCULATE_VALUES, this, datamembers);
	}

	/**
	 * Applies the same follow-up as a dialog edit, discount propagation and extra-field lookups,
	 * without marking hasChanges or running the calculation script.
	 */
	public void updateValuesFromChangesInHeader(XVanHeaderListItem listItem){
		if (listItem.getDatamember().equalsIgnoreCase("tdotraderdiscpcnt") ||
	    		listItem.getDatamember().equalsIgnoreCase("tdopaymentdiscpcnt")){
	    	updateAppDiscountValues(listItem.getDatamember(), listItem.getStoreValue());
	    }
    	updateExtraFields(listItem);
	}
	
	//Asynchronous calls for list items manipulation
	private class GetXVanHeaderListAyncTask extends AsyncTask<Void, Void, JSONArray>{
		/**
		 * Records a failure in the background step so onPostExecute, on the UI thread, can show it
		 * as fatal.
		 */
		private String errorMessage;
		private boolean errorInBasicHeaderData;
		/**
		 * True when no configured header SQL exists for the mode; the list is then shown with the
		 * basic rows only.
		 */
		private boolean noParameter;
		
		@Override
		protected void onPreExecute() {
			// The progress dialog goes into the shared progressDialog field, which the basic-row
			// builders also use for their progress messages.
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanActionBarTitle), getString(R.string.XVanGetHeaderListItems));

			noParameter=false;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			errorInBasicHeaderData=false;
			try {
				createBasicHeaderListItems();	    	
		    	listXML = new XVanCreateListWithXML(activityContext, headerListItems);
			} catch (Exception e) {
				errorInBasicHeaderData=true;
                errorMessage = e.getMessage();

				e.printStackTrace();
				return null;
			}
			
			XVanDatabaseProperties dbProperties = new XVanDatabaseProperties(activityContext);
			String sql = "";
			// Mode 2 uses the offline header query and any other mode the online one. $CUSID$ is
			// replaced only in a non-empty query, so an empty string is passed on unchanged.
			if (dbProperties.getOfflineOnlineMode()==2){
				sql= ((XVanApp)activityContext.getApplication()).getConfigurationObject().getSqlOffGetXVanHeaderInfo();
			}
			else{
				sql= ((XVanApp)activityContext.getApplication()).getConfigurationObject().getSqlOnGetXVanHeaderInfo();
			}
			
			if (sql != null && !sql.equalsIgnoreCase("")) {
				String[][] params1=new String[1][2];
				
				params1[0][0]="$CUSID$";
				params1[0][1]= String.valueOf((((XVanApp)activityContext.getApplication()).getCustomerObject().getCusID()));
				
				sql = SqlUtilities.replaceParameters(sql, params1, dbProperties);
			}
			if (sql == null){
				noParameter=true;
				return null;
			}
			
		    return DatabaseFunctions.getHeaderListItems(activityContext, sql,
		    		((XVanApp)activityContext.getApplication()).getCustomerObject().getCusID(),
                    ((XVanApp) (activityContext.getApplication())).getTaskSdtid(),
                    ((XVanApp) (activityContext.getApplication())).getSlm().getVehicleWRHID(),
                    ((XVanApp) (activityContext.getApplication())).getSlm().getVehicleSecondaryWRHID(),
                    ((XVanApp) (activityContext.getApplication())).getScid());
		}

		/**
		 * Runs on the UI thread. Basic-row and query errors are fatal and the list is not shown;
		 * after a successful merge, populateList builds the screen.
		 */
		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			try {
				if (errorInBasicHeaderData){
					showFatalMessage(errorMessage);
					return;
				}
				if (noParameter){
					populateList();
					return;
				}
				
				if(result==null){
                    showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				JSONObject jObj=result.getJSONObject(0);
				if (!jObj.getBoolean("success")){
                    showFatalMessage(jObj.getString("description"));
					return;
				}
				
				JSONArray jArr=jObj.getJSONArray("data");
				if (jArr==null){
                    showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
					
				parseHeaderInfo(jArr);
				
				populateList();
			} catch (Exception e) {
                showFatalMessage(e.getMessage());
			}
		}
	}
	
	/**
	 * Loads the pick options for an SQL row: replaces $CUSID$, runs the query through the SUP
	 * connector or locally, adds each row to the item, then opens the pick dialog.
	 */
	private class GetOptionsForListItemAsyncTask extends AsyncTask<Void, Void, JSONArray>{
		
		XVanHeaderListItem tempItem;

		public GetOptionsForListItemAsyncTask(XVanHeaderListItem item) {
			tempItem=item;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle),
                    String.format(getString(R.string.XVanHeaderInfoGetOptionsForSelectedListItem), tempItem.getTitle()));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			String[][] params1=new String[1][2];
			
			params1[0][0]="$CUSID$";
			params1[0][1]= String.valueOf((((XVanApp)activityContext.getApplication()).getCustomerObject().getCusID()));
			
			String sql=SqlUtilities.replaceParameters(tempItem.getSql(), params1, new XVanDatabaseProperties((activityContext)));
			
		    if (DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP)
		    	return new XVanSupDBConnector(activityContext).GetOptionsForListItem(sql);
		    else
		    	return InteractingWithDatabaseManager.executeQueryOffline(activityContext, sql, new XVanDatabaseProperties(activityContext));
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			try {
				if(result==null){
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				
				JSONObject jObj=result.getJSONObject(0);
				if (!jObj.getBoolean("success")){
                    showInformativeMessage(jObj.getString("description"));
					return;
				}
				
				JSONArray jArr=jObj.getJSONArray("data");
				if (jArr==null){
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				
				// An empty result only shows a message; no dialog opens and the row keeps its
				// value.
				if (jArr.length()==0){
                    showInformativeMessage(String.format(activityContext.getString(R.string.XVanHeaderInfoNoResultsReturned), tempItem.getTitle()));
					return;
				}
				
					parseResponce(jArr);
				} catch (Exception e) {
					e.printStackTrace();
                showInformativeMessage(e.getMessage());
					return;
				}
				
				createDialogForList(tempItem);
		}
		
		/**
		 * Each row needs both storevalue and displayvalue; a missing one stops parsing, but rows
		 * already added stay on the item.
		 */
		private void parseResponce(JSONArray jArr) throws Exception{
			int size=jArr.length();
			for (int i=0;i<size;i++){
				JSONObject jObj=jArr.getJSONObject(i);
				
				if (jObj.isNull("storevalue"))
                    throw new Exception(getString(R.string.XVanHeaderInfoNoStoreValue, tempItem.getTitle()));
				String storevalue=jObj.getString("storevalue");
				
				if (jObj.isNull("displayvalue"))
                    throw new Exception(getString(R.string.XVanHeaderInfoNoShownValue, tempItem.getTitle()));
				String displayvalue=jObj.getString("displayvalue");
			
				tempItem.addNewLinkedItem(displayvalue, storevalue);
			}
		}
		
	}
	
    /**
     * Reloads document-type data. The first parameter is the sdtid and the second the vehicle id,
     * and sdtid is kept for the empty-result message. On success the SDT is stored, the numbering
     * check starts and the catalogue is parsed again for the new type.
     */
    private class SDTUpdateSDTDataAsyncTask extends AsyncTask<Integer, Void, JSONArray> {

		Integer sdtid;
    	XVanHeaderListItem curritem;
    	public SDTUpdateSDTDataAsyncTask(XVanHeaderListItem item) {
    		curritem=item;
		}

    	@Override
    	protected void onPreExecute() {
    		progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanActionBarTitle), getString(R.string.XVanGetSDTData));
		}
		
		@Override
		protected JSONArray doInBackground(Integer... params) {
			sdtid= params[0];
			
		    return DatabaseFunctions.getSDTDataBySDTid(activityContext, sdtid, params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			
			if(result==null){
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			try {
				JSONObject jObj=result.getJSONObject(0);
				
				if (!jObj.getBoolean("success")){
                    showInformativeMessage(jObj.getString("description"));
					return;
				}
				
				JSONArray jr=jObj.getJSONArray("data");
				if (jr == null){
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				
				if (jr.length()==0){
                    showInformativeMessage(String.format(activityContext.getString(R.string.XVanHeaderInfoNoResultsReturned), sdtid));
					return;
				}
				
				JSONObject jsdt = jr.getJSONObject(0);
				
				setSDTObject(jsdt);

				checkDocumentNumbering(jsdt.getInt("sdtid"));
				
				((XVanActivity)activityContext).parseCatalogueXML(true);
			} catch (Exception e) {
                showInformativeMessage(e.getMessage());
				return;
			}
		}

	}
    
    /**
     * Reloads the chosen payment method's discount. It stores discount and method id in the app
     * and holder, pushes the discount onto every line, recalculates totals and writes it into the
     * payment-discount row.
     */
    private class CPMUpdateCPMDiscountAsyncTask extends AsyncTask<Integer, Void, JSONArray> {

		Integer cpmid;
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanActionBarTitle), getString(R.string.XVanGetCPMdscnt));
		}
		
		@Override
		protected JSONArray doInBackground(Integer... params) {
			cpmid= params[0];
			
		    return DatabaseFunctions.getCPMDiscountPcntByCPMid(activityContext, cpmid);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			
			if(result==null){
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			try {
				JSONObject jObj=result.getJSONObject(0);
				
				if (!jObj.getBoolean("success")){
                    showInformativeMessage(jObj.getString("description"));
					return;
				}
				
				JSONArray jr=jObj.getJSONArray("data");
				if (jr == null){
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				
				if (jr.length()==0){
                    showInformativeMessage(String.format(activityContext.getString(R.string.XVanHeaderInfoNoResultsReturned), "cpmdiscountpcnt. (cpmid="+cpmid+")"));
					return;
				}
				
				JSONObject jcpm = jr.getJSONObject(0);
				
				float cpmdiscount=Float.parseFloat(jcpm.getString("cpmdiscountpcnt"));
				((XVanApp)activityContext.getApplication()).setCPMDiscountPcnt(cpmdiscount);
				((XVanApp)activityContext.getApplication()).setCurrentCPMID(cpmid);
				XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
				xvanAppHolder.setCmpdiscountpcnt(cpmdiscount);
				xvanAppHolder.setCPMID(cpmid);
				AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
				
				UpdateLinesWithHeaderDiscount("tdopaymentdiscpcnt", cpmdiscount);
				CalculateDetailValues.CalculateNetAndSumValues(activityContext, ((XVanActivity)activityContext).getHandler().getItems(), false, false, null);
				((XVanActivity)activityContext).updateAllValues();
				ArrayList<XVanHeaderListItem> listItems=listXML.getListItems();
				for (int i=0;i<listItems.size();i++){
					if (listItems.get(i).getDatamember().equalsIgnoreCase("tdopaymentdiscpcnt")){
						// String.valueOf on the float gives text such as "5.0" for 5, which can
						// differ from the formatted value the row started with.
						listItems.get(i).setDisplayValue(String.valueOf(cpmdiscount));
						listItems.get(i).setStoreValue(String.valueOf(cpmdiscount));
						((XVanHeaderMergeAdapter)getListAdapter()).notifyDataSetChanged();
						return;
					}
				}
				
			} catch (Exception e) {
                showInformativeMessage(e.getMessage());
			}
		}

	}
    
    /**
     * Reloads the load code and stock flag after a warehouse change, keyed by the salesman id.
     * Null, failed or malformed results return silently and leave the earlier state.
     */
    private class LastLoadDateAsyncTask extends AsyncTask<String, Void, JSONArray>{

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanActionBarTitle), getString(R.string.XVanLoadDateRetrievalProgressDialogMessage));
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			return DatabaseFunctions.getLastLoadCode(activityContext, ((XVanApp) (activityContext.getApplication())).getSlmid());
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			
			try {
				XVanAppHolder xvanAppHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
				if (result==null)
					return;

				JSONObject jObj=result.getJSONObject(0);

				if (!jObj.getBoolean("success"))
					return;

				JSONArray jArr=jObj.getJSONArray("data");
				if (jArr==null)
					return;
				
				// No rows means the selected warehouse has no stock; the flag is saved and
				// document types with getUpdQty -1 get a warning outside view mode.
				if (jArr.length()==0){
					((XVanApp)activityContext.getApplication()).setSelectedWRHHasStock(false);
					xvanAppHolder.setSelectedWRHHasStock(false);
					AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
					if (((XVanApp)activityContext.getApplication()).getSDT().getUpdQty()==-1 && ((XVanApp)activityContext.getApplication()).getCode()!= BaseApp.Status.VIEW_MODE){
                        showGeneralMessage(activityContext.getString(R.string.XVanWarehouseNoStock));
					}
					return;
				}
				
				if (!jArr.getJSONObject(0).isNull("LoadCode")){
					((XVanApp)activityContext.getApplication()).setLastLoadCode(jArr.getJSONObject(0).getString("LoadCode"));
					xvanAppHolder.setLastLoadCode(jArr.getJSONObject(0).getString("LoadCode"));
					if (((XVanApp)activityContext.getApplication()).getConfigurationObject().getIssueWRHInvoices()
							&& ((XVanApp)activityContext.getApplication()).getConfigurationObject().getLoadingXDTID()>0){
						((XVanApp)activityContext.getApplication()).setLastLoadXidid(jArr.getJSONObject(0).getInt("xidid"));
						xvanAppHolder.setLastLoadXidid(jArr.getJSONObject(0).getInt("xidid"));
					}
				}
				// A null StockExists means no stock and a non-null one means stock, matching the
				// rule in parseResponceFromWRH.
				if (jArr.getJSONObject(0).isNull("StockExists")){
					((XVanApp)activityContext.getApplication()).setSelectedWRHHasStock(false);
					xvanAppHolder.setSelectedWRHHasStock(false);
					if (((XVanApp)activityContext.getApplication()).getSDT().getUpdQty()==-1 && ((XVanApp)activityContext.getApplication()).getCode()!= BaseApp.Status.VIEW_MODE){
                        showGeneralMessage(activityContext.getString(R.string.XVanWarehouseNoStock));
					}
				}
				else{
					((XVanApp)activityContext.getApplication()).setSelectedWRHHasStock(true);
					xvanAppHolder.setSelectedWRHHasStock(true);
				}
				AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
			} catch (JSONException e) {
			}
		}
    	
    }
    
    /**
     * Deletes the current document through DeleteProcess with the activity's line handler; on
     * success the state is cleaned and the activity finishes as cancelled.
     */
    private class DeleteDocumentProcess extends DeleteProcess{

		public DeleteDocumentProcess(Activity activity,
                                     ProgressDialog progressDialog) {
			super(activity, progressDialog, ((XVanActivity) activity).getHandler());
		}
		
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		XVanHeaderFragment.this.progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanActivityDeletingDocument));
    	}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			XVanHeaderFragment.this.dismissActivitysProgressDialog();
			
			// errorOccured and errorMessage come from DeleteProcess; any failure only shows a
			// message and keeps the document open.
			if (result==null || errorOccured)
			{
                showInformativeMessage(activityContext.getString(R.string.XVanDocumentDeleteDocumentError) + " " + errorMessage);
				return;
			}
			
			try{
				JSONObject jObj=result.getJSONObject(0);
				
				if (!jObj.getBoolean("success"))
				{
                    showInformativeMessage(activityContext.getString(R.string.XVanDocumentDeleteDocumentError) + ": " + jObj.getString("description"));
					return;
				}
				
				((XVanApp)activityContext.getApplication()).CleanXVanApp();
				activityContext.setResult(Activity.RESULT_CANCELED);
				activityContext.finish();
			}catch(JSONException ex){
                showInformativeMessage(activityContext.getString(R.string.XVanDocumentDeleteDocumentError) + ": " + ex.getMessage());
			}
		
		}

	}
    
    /**
     * Runs the save with the rows, lines, SDTs to issue and chain ids. On success it shows the
     * print dialog when the type allows printing, otherwise the success dialog.
     */
    private class SaveDocumentProcess extends SaveProcess{

    	public SaveDocumentProcess(Activity activity, ProgressDialog progressDialog, ArrayList<XVanHeaderListItem> listItems, 
    			XVanDetailHandler detailHandler, ArrayList<SDT> sdtObjects, SparseArray<String> invmasterids) {
			super(activity, progressDialog, listItems, detailHandler, sdtObjects, invmasterids);
		}

		@Override
    	protected void onPreExecute() {
    		activityProgressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanActivitySavingDocument));
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			try{
				activityProgressDialog.dismiss();
			} catch(Exception e){
				e.printStackTrace();
			}
			
			// errorOccured, errorMessage, masterIdsToPrint, printoutIds and copies all come from
			// SaveProcess.
			if (result==null || errorOccured)
			{
                showInformativeMessage(activityContext.getString(R.string.XVanDocumentSaveDocumentNotSaved) + " " +errorMessage );
				return;
			}
			
			try{
				JSONObject jObj=result.getJSONObject(0);
				
				if (!jObj.getBoolean("success"))
				{
					// A fixed prefix about the DataTable is removed from the description, so only
					// the rest of the error reaches the user.
					String error=jObj.getString("description").replace("There was a problem creating the Datatable \"DataTable\".\r\n", "");
                    showInformativeMessage(activityContext.getString(R.string.XVanDocumentSaveDocumentNotSaved) + " " + error);
					return;
				}
				
				if (((XVanApp)activityContext.getApplication()).getSDT().getAllowPrint()==1){
					// SUP saves print by printout ids and the returned salesorder_id with no
					// master ids; local saves pass the master ids to print.
					if (DatabaseFunctions.getConnectionType(activityContext)==ConnectionTypes.CONNECTION_TYPE_SUP){
						createAndShowPrintDialog(null, convertToStringArray(printoutIds), convertToIntArray(copies),jObj.getString("salesorder_id"));
					}
					else
						createAndShowPrintDialog(convertToStringArray(masterIdsToPrint), convertToStringArray(printoutIds), convertToIntArray(copies), null);
				}
				else
					showSaveDialog();
			}
			catch(JSONException ex){
                showInformativeMessage(activityContext.getString(R.string.XVanDocumentSaveDocumentNotSaved) + " " +ex.getMessage());
			}
		}

	}

    /**
     * toArray fills the presized array in list order.
     */
    private String[] convertToStringArray(ArrayList<String> values){
    	String[] array=new String[values.size()];
    	array=values.toArray(array);
    	return array;
    }
    
    /**
     * Unboxes each Integer in order; a null element throws NullPointerException.
     */
    private int[] convertToIntArray(ArrayList<Integer> values){
    	int[] array=new int[values.size()];
    	int i=0;
    	for (Integer val:values){
    		array[i]=val;
    		i++;
    	}
    	return array;
    }
    
    /**
     * Clears the document type on screen, in the app and in the holder. The last row with sdtid is
     * used, and every basic list built here has one; without one the call would throw.
     */
    public void clearSdtListItem(){
    	XVanHeaderListItem sdtItem = null;
    	for (int i=0;i<headerListItems.size();i++){
    		if (headerListItems.get(i).getDatamember().equalsIgnoreCase("sdtid"))
    			sdtItem=headerListItems.get(i);
    	}
    	sdtItem.setDisplayValue(null);
    	sdtItem.setStoreValue(null);
    	((XVanHeaderMergeAdapter)getListAdapter()).notifyDataSetChanged();
    	XVanAppHolder appHolder=AppHolderUtilities.checkApplicationHolder(activityContext);
		((XVanApp)activityContext.getApplication()).setSDT(null);
		appHolder.setSdtobj(null);
		AppHolderUtilities.saveAppHolder(activityContext, appHolder);
    }

    /**
     * Adds the numbering fragment by tag only when none exists, so if one is already attached the
     * new sdtid is not passed on. commitAllowingStateLoss lets this run from task callbacks after
     * the state has been saved.
     */
    private void checkDocumentNumbering(Integer sdtid) {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        getNextSdtIdsToIssue = (GetNextSdtIdsToIssue) fm.findFragmentByTag("getNextSdtIdsToIssue");
        if (getNextSdtIdsToIssue == null) {
            getNextSdtIdsToIssue = GetNextSdtIdsToIssue.newInstance(sdtid);
            fm.beginTransaction().add(getNextSdtIdsToIssue, "getNextSdtIdsToIssue").commitAllowingStateLoss();
		}
    }

    public void setSdtsToIssue(ArrayList<SDT> sdtsToIssue) {
        this.sdtsToIssue = sdtsToIssue;
	}

    /**
     * Same add-once pattern for the fragment that gets the document chain of the current document
     * id; the save continues when setInvmasterIdsToEdit is called.
     */
    private void getInvmasterIdsToEdit() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        getChainOfDocuments = (GetChainOfDocuments) fm.findFragmentByTag("getChainOfDocuments");
        if (getChainOfDocuments == null) {
            getChainOfDocuments = GetChainOfDocuments.newInstance(
                    ((XVanApp) (activityContext.getApplication())).getInvmasterid());
            fm.beginTransaction().add(getChainOfDocuments, "getChainOfDocuments").commitAllowingStateLoss();
		}
    }

    public void setInvmasterIdsToEdit(SparseArray<String> invmasterIdsToEdit) {
        this.invmasterIdsToEdit = invmasterIdsToEdit;
        startSaveProcess();
	}

    /**
     * Passes the current rows, line handler, sdtsToIssue and invmasterIdsToEdit; outside edit mode
     * the chain ids are normally still null.
     */
    public void startSaveProcess() {

        new SaveDocumentProcess(activityContext, progressDialog,
                listXML.getListItems(),((XVanActivity)activityContext).getHandler(), sdtsToIssue, invmasterIdsToEdit)
                .execute();
	}

    /**
     * Edit mode must first get the document chain, so the save starts from setInvmasterIdsToEdit;
     * other modes save at once.
     */
    public void saveProcessLogic() {
        if (((XVanApp) (activityContext.getApplication())).getCode() == BaseApp.Status.EDIT_MODE) {
            getInvmasterIdsToEdit();
        } else {
            startSaveProcess();
		}
    }
}
