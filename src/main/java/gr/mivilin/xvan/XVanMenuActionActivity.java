/*
 * Opens one screen chosen by a menu action code from the intent. It initializes the application
 * when needed, loads the configuration, and only then inflates the matching layout. It also serves
 * the fragments on that layout: it checks whether a document may be edited or deleted, and it runs
 * the delete and cancel flows behind confirmation dialogs. After a cancel it can offer printing
 * through an external printing activity. It restarts itself through refreshLayout to reload the
 * invoices view. The fields cusid, currentWrhid, layout and slmid are mirrored into XVanAppHolder,
 * so a restart without those extras can restore them.
 */
package gr.mivilin.xvan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import gr.mivilin.checkNumbering.CheckDocumentAvailableActions;
import gr.mivilin.checkNumbering.GetChainOfDocuments;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.extras.ErrorMessageFactoryOrder;
import gr.mivilin.pocketbizorderclasses.headlessfragments.TaskCallBacks;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.application.ApplicationInitialization;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.GetConfiguration;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.fragments.XVanInvoiceViewMenuActionFragment;
import gr.mivilin.xvan.fragments.XVanWrhInvoicesPrintingFragment;
import gr.mivilin.xvan.listxml.ListViewXMLParsing;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.supConnectors.setDocumentNumber;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;
import gr.mivilin.xvan.xvansave.CancelProcess;
import gr.mivilin.xvan.xvansave.DeleteProcessForView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements TaskCallBacks so headless task fragments report here with a FRAGMENT_ID, which
 * selects how a finished result is dispatched.
 */
public class XVanMenuActionActivity extends CustomFragmentActivity implements TaskCallBacks{
	
	/**
	 * Read from the "comesFromOtherApp" extra. When true, a missing cusid is restored from the
	 * holder, and pressing back also calls CleanXVanApp.
	 */
	private boolean comesFromOtherApp;
	private String cusid=null;
	/**
	 * Set to -1 first in onCreate, then from the "id" extra or the holder. It is handed to
	 * refreshLayout and to both fragment reloads in onActivityResult.
	 */
	private Integer currentWrhid=null;
    /**
     * The three request codes are matched in onActivityResult. theme comes from the "theme" extra,
     * where 0, also the default, selects the dark theme, and refreshLayout passes it on unchanged.
     */
    public static final int DOCUMENT_PRINTING_REQUEST_CODE = 1;public static final int WRH_DOCUMENT_PRINTING_REQUEST_CODE = 2;public static final int DOCUMENT_EDIT_REQUEST_CODE = 3;private ListViewXMLParsing exvanWrhDocumentsListXml;private int theme=0;
    private String menuButtonTitle;
    /**
     * Static, so it is shared by every instance. onCreate writes it only when theme is 0;
     * otherwise it keeps whatever value it already had.
     */
    public static String mainTheme = "PocketBizLightTheme";
    
    public static final String REFRESH_LAYOUT="gr.mivilin.action.REFRESH_LAYOUT";
    /**
	 * Layout resource chosen from the menu action intent code.
	 */
    public int layout;
    
	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addWatermarkIfNeeded(false,"release",210723113,"9.0.0.210723(1137)-63a5c17");
		// setTheme runs here, before any setContentView. Content is only set later, in
		// MenuActionGetConfiguration.onPostExecute, so the theme applies to the inflated layout.
		theme=getIntent().getIntExtra("theme", 0);
        if(theme == 0){
        	mainTheme="PocketBizDarkTheme";
			setTheme(R.style.PocketBizDarkTheme);
        }
		XVanAppHolder xvanAppHolder =AppHolderUtilities.checkApplicationHolder(activityContext);
		// A missing extra gives -1. If casesFromIntentCode matches no case, the layout stays -1
		// and onCreate stops with a fatal message.
		int menuAction=getIntent().getIntExtra("menuaction", -1);
		// Stays -1 only when the intent carries no extras at all; otherwise the block below
		// overwrites it.
		currentWrhid=-1;
		if (getIntent().getExtras()!=null){
			Bundle extras = getIntent().getExtras();
			comesFromOtherApp = extras.getBoolean("comesFromOtherApp", false);
			// An explicit cusid is stored in the holder. When it is absent and the call comes from
			// another app, the stored value is restored. This matters because refreshLayout
			// restarts without a cusid but with comesFromOtherApp.
			if (extras.containsKey("cusid")){
				cusid = extras.getString("cusid");
				xvanAppHolder.setXVanMenuActionActivityCusid(cusid);
			}
			else{
				if (comesFromOtherApp){
					cusid=xvanAppHolder.getXVanMenuActionActivityCusid();
				}
			}
			
			// refreshLayout always puts "id", so restarts take this branch. Without it, the value
			// last saved in the holder is reused.
			if (extras.containsKey("id")){
				currentWrhid  = extras.getInt("id",-1);
				xvanAppHolder.setXVanMenuActionActivitycurrentWrhid(currentWrhid);
			}
			else{
				currentWrhid = xvanAppHolder.getXVanMenuActionActivitycurrentWrhid();
			}
			
		}
		// The holder receives the raw title, which may be null. Only the field is replaced by "",
		// so setTitle never shows "null". Restarts through refreshLayout carry no title, so they
		// end up with "".
		menuButtonTitle = getIntent().getExtras().getString("buttonTitle");
		xvanAppHolder.setXVanMenuActionActivityMenuButtonTitle(menuButtonTitle);
		if (menuButtonTitle == null){
			menuButtonTitle = "";
		}
        //Get slmid from the application object, or from the Intent and put it into the application object
		String slmid = "";
		// A non-empty slmid already held by the application wins. Otherwise the intent's slmid is
		// copied into the application, and either way it also goes into the holder.
		if (((XVanApp) activityContext.getApplication()).getSlmid()!=null && !((XVanApp) activityContext.getApplication()).getSlmid().equalsIgnoreCase("")){//application initialized
			slmid = ((XVanApp) activityContext.getApplication()).getSlmid();
		}
		else{
			/*
			 * Application is not initialized.
			 * I have to initialize
			 */
			slmid = getIntent().getStringExtra("slmid");
			((XVanApp) activityContext.getApplication()).setSlmid(slmid);
		}
		xvanAppHolder.setSlmid(slmid);
        // The layout is stored and the holder saved before the validity check, so even an invalid
        // code is recorded.
        layout = casesFromIntentCode(menuAction);
        xvanAppHolder.setLayout(layout);
        AppHolderUtilities.saveAppHolder(activityContext, xvanAppHolder);
        // -1 is the marker for an unknown code. Returning here skips both initialization and
        // configuration loading, so no layout is ever set.
        if (layout==-1){
        	//This application is intended to handle specific values coming from the caller app(intent codes)
        	showFatalMessage(String.format(activityContext.getString(R.string.XVanMenuActionNoValidIntentCode), menuAction));
        	return;
        }
        // Either branch ends in MenuActionGetConfiguration. When initApplication reports true,
        // InnerAppInit runs first and chains to it only on success.
        if (((XVanApp) activityContext.getApplication()).initApplication()){
    		new InnerAppInit(this.activityContext,slmid, activitysProgressDialog,layout).execute();
        }
        else{
        	new MenuActionGetConfiguration(this.activityContext,activitysProgressDialog,layout).execute();
        }	        	
	}
	
	/**
	 * Initialization step whose onPostExecute decides whether configuration loading may follow. It
	 * keeps the layout so it can hand it to the next task.
	 */
	private class InnerAppInit extends ApplicationInitialization{
		private int layout;
		public InnerAppInit(Activity context, String slmid,ProgressDialog progressDialog,int layout) {
			super(context, slmid, progressDialog);
			this.layout=layout;
		}

		@Override
		protected void onPostExecute(Void args) {
			// The shared progress dialog is dismissed before the next task starts, because the
			// next task receives that same dialog.
			dismissActivitysProgressDialog();
			// On failure the chain stops with a fatal message, so configuration is never read and
			// no layout is inflated.
			if (getError()){
				showFatalMessage(getMessage());
			}
			else{
				new MenuActionGetConfiguration(XVanMenuActionActivity.this.activityContext, XVanMenuActionActivity.this.activitysProgressDialog,layout).execute();
			}
		}
	}
	
	/**
	 * used for configuration reading without initialization of an application
	 */

	private class MenuActionGetConfiguration extends GetConfiguration{
		private int layout;
		public MenuActionGetConfiguration(Activity activityContext,ProgressDialog progressModalDialog,int layout){
			super(activityContext,progressModalDialog);
			this.layout=layout;
		}
		
		/**
		 * On error, the message is built by ErrorMessageFactoryOrder tagged with this activity and
		 * this task class. On success, the configuration object and alphabet replacements are
		 * stored on the application before setContentView. Fragments in the layout are therefore
		 * created only once the configuration exists.
		 */
		protected void onPostExecute(final IResult result) {
			XVanMenuActionActivity.this.dismissActivitysProgressDialog();
			if (result.getErrorOccured()) {
				ErrorMessageFactoryOrder errorMessageFactory = new ErrorMessageFactoryOrder(XVanMenuActionActivity.this);
				errorMessageFactory.setCallingActivity(XVanMenuActionActivity.class).setCallingMethod(MenuActionGetConfiguration.class);
				String messageToShow= errorMessageFactory.createErrorMessage(result.getErrorMessage());
				showFatalMessage(messageToShow);
			} else {
				((XVanApp) activityContext.getApplication()).setConfigurationObject((ConfigObjectXvan) result.getResult());
				((XVanApp) getApplication()).setAlphabetReplacements();
				setContentView(layout);
				// With an app name "X" and an empty button title this yields "X -> ".
				setTitle(activityContext.getString(R.string.app_name) + " -> " + menuButtonTitle);
				// The holder is re-read and saved again so it also carries the configuration
				// object and alphabet replacements, in addition to the values written in onCreate.
				XVanAppHolder xvanAppHolder =AppHolderUtilities.checkApplicationHolder(XVanMenuActionActivity.this.activityContext);
				xvanAppHolder.setConfigObj((ConfigObjectXvan) result.getResult());
				xvanAppHolder.setAlphabetReplacements(((XVanApp) getApplication()).getAlphabetReplacenents());
				AppHolderUtilities.saveAppHolder(XVanMenuActionActivity.this.activityContext, xvanAppHolder);
			}
		}
	}
	
	public boolean isComesFromOtherApp() {
		return comesFromOtherApp;
	}


	public void setComesFromOtherApp(boolean comesFromOtherApp) {
		this.comesFromOtherApp = comesFromOtherApp;
	}



	public String getCusid() {
		return cusid;
	}



	public void setCusid(String cusid) {
		this.cusid = cusid;
	}



	public Integer getCurrentWrhid() {
		return currentWrhid;
	}



	public void setCurrentWrhid(Integer currentWrhid) {
		this.currentWrhid = currentWrhid;
	}



	/**
	 * Checks if a document is ready to be edited. That means it
	 * never left the PDA.
	 * @return True if a document is unprinted and never communicated, false otherwise.
	 */	

	public boolean CheckDocumentForEdit(ViewInvoicesGridRowObj clickedData) {
		//If it has been proccessed(by the server), we cannot handle it.
		//If it has been communicated(has replID), we cannot handle it.
		if (clickedData.getReplID() > 0){			
			return false;
		}
		//If we want to delete only unprinted documents
		if (clickedData.getIsPrinted() > 0){			
			return false;
		}

        // Both ids are boxed, so null counts as unlinked. Any positive value in either field
        // refuses the edit, just as a replicated or printed document is refused above.
        if (clickedData.getDocIDAkiromeno()!=null && (clickedData.getDocIDAkiromeno() > 0)){
            return false;
        }

        if (clickedData.getDocIDAkirotiko()!=null && (clickedData.getDocIDAkirotiko() > 0)){
            return false;
        }

        // Last gate. For example, an unprinted, never replicated document with allowDelete 1
        // passes every check above but still cannot be edited, because only 2 or 3 allow editing.
        return CheckAllowDeleteEdit(clickedData.getAllowDelete());
	}
	
	/**
	 * Checks if a document is ready to be deleted. That means it
	 * never left the PDA.
	 * @return True if a document is unprinted and never communicated, false otherwise.
	 */	

	public boolean CheckDocumentForDelete(ViewInvoicesGridRowObj clickedData) {
		//If it has been proccessed(by the server), we cannot handle it.
        //If it has been communicated(has replID), we cannot handle it.
		if (clickedData.getReplID() > 0){			
			return false;
		}
		//If we want to delete only unprinted documents
		if (clickedData.getIsPrinted() > 0){			
			return false;
		}
		//If we want to delete only unprinted documents
		if (clickedData.getDocnumber() > 0 && clickedData.getAllowPrint() > 0){
            return false;
        }

        if (clickedData.getDocIDAkiromeno()!=null && (clickedData.getDocIDAkiromeno() > 0)){
            return false;
        }

        if (clickedData.getDocIDAkirotiko()!=null && (clickedData.getDocIDAkirotiko() > 0)){
            return false;
        }

        // Only allowDelete 1 or 2 permit deletion, so a value of 3 blocks deleting even though it
        // permits editing.
        return CheckAllowDeleteDelete(clickedData.getAllowDelete());
	}
	
	/**
	 * Expects at least one row. Only rowObjects.get(0) goes through the date rule, but the whole
	 * list is handed to the cancel process.
	 */
	public void RunCancelDocument(final ArrayList<ViewInvoicesGridRowObj> rowObjects){
		//This is a common check for all layouts.
		if(!checkBeforeCancel(rowObjects.get(0))){
            return;
        }

		// The dialog cannot be dismissed by back or an outside touch. Only Yes starts the cancel
		// process; No just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.XVanInvoiceCancelConfirmationDialogMessage);
		builder.setPositiveButton(R.string.YesAlertBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				issueCancelDocument(rowObjects);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.NoAlertBtn,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog cancelAlert = builder.create();
		cancelAlert.setCancelable(false);
		cancelAlert.show();
		
	}

	/**
	* If the cancelling parameter is 1 then checks if the invoice selected was registered
	* on the current date.
	* Otherwise checks if the invoice selected has been created within the last 24 hours.
	* @param dataObj
	* @return true if could annull the document
	*/
	
	private boolean checkBeforeCancel(ViewInvoicesGridRowObj dataObj) {
		
		// The cancelling parameter from the loaded configuration selects the rule: 1 means same
		// calendar day, any other value means within 24 hours.
		int altHmerChecksParam = ((XVanApp) activityContext.getApplication()).getConfigurationObject().getCancellingParam();
		try{

			SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Compares day, month and year in the device's default calendar. A document registered
			// at 23:50 and checked at 00:10 the next day fails this rule after 20 minutes, yet
			// passes the 24-hour rule.
			if(altHmerChecksParam == 1){
				Date katahorisiDateTime = dateformatter.parse(dataObj.getDocKatahorisiDate());
				
				Calendar today = Calendar.getInstance();
				Calendar katahorisiDate = Calendar.getInstance();
				katahorisiDate.setTime(katahorisiDateTime);

				if(!(today.get(Calendar.DAY_OF_MONTH) == katahorisiDate.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == katahorisiDate.get(Calendar.MONTH) && today.get(Calendar.YEAR) == katahorisiDate.get(Calendar.YEAR))){
					showInformativeMessage(activityContext.getString(R.string.XvanAnnulNotToday));
					return false;
				}
			}else{
				// The registration time is parsed with the same pattern used to re-parse the
				// current time from DateFormatter, so both sides are read in one format.
				Date katahorisiDateTime = dateformatter.parse(dataObj.getDocKatahorisiDate());
				
				DateFormatter dF = new DateFormatter();
				String currentDate = dF.formatCurrentDateTimeToDefaultTimeZone();
				Date today = dF.parseDateFromString(currentDate, "yyyy-MM-dd HH:mm:ss");
				long milliseconds = today.getTime()-katahorisiDateTime.getTime();
				// Divides by 3,600,000 as a float. For example, 90,000,000 ms gives 25.0 hours and
				// is refused, while exactly 24.0 passes because the test is strictly greater.
				float hours = milliseconds/(1000*60*60f);
				
				if( hours > 24){				
					showInformativeMessage(activityContext.getString(R.string.XvanAnnulNot24Ago));
					return false;
				}	
				
			}
	
		}catch(ParseException ex){
			ex.printStackTrace();
		} 
		
		return true;
	}
	
public void deleteGeneralDocument(final ArrayList<ViewInvoicesGridRowObj> documentsToDelete){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.XVanInvoiceDeleteConfirmationDialogMessage);
		builder.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Over a SUP connection only the first document's invmasterid is sent. Other
				// connection types pass the whole list to DeleteGeneralDocument.
				if (DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
					new deleteUnprintedDoc(documentsToDelete.get(0).getInvmasterid()).execute();
				} else {
					new DeleteGeneralDocument(activityContext,activitysProgressDialog,documentsToDelete).execute();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.CancelAlertBtn,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog deleteAlert = builder.create();
		deleteAlert.setCancelable(false);
		deleteAlert.show();
	}
	
	/**
	 * Deletes one document by invmasterid through DatabaseFunctions.deleteDocument. Only the first
	 * element of the returned array is read for its success flag.
	 */
	private class deleteUnprintedDoc extends AsyncTask<Void,Void, JSONArray> {
		private String invmasterid;
		private ProgressDialog progressDialog;
		
		public deleteUnprintedDoc(String invmasterid){
			this.invmasterid=invmasterid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Uses its own progress dialog rather than the activity's, and onPostExecute dismisses
			// it before reading the result.
			progressDialog=ProgressDialog.show(activityContext, activityContext.getString(R.string.XVanProgressDialogTitle), activityContext.getString(R.string.XVanActivityDeletingDocument));
			
		}

		@Override
		protected JSONArray doInBackground(Void... arg0) {
			return DatabaseFunctions.deleteDocument(activityContext, invmasterid);
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			//Check result
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = result.getJSONObject(0);
					if (!jsonObject.getBoolean("success")) {
						showInformativeMessage(jsonObject.getString("description"));
					} else {
							// On success the activity restarts on the invoices view, which reloads
							// the list. No refresh happens on failure, on an exception or on a
							// null result.
							refreshLayout(currentWrhid);
					}

			    } catch (Exception e) {
			    	e.printStackTrace();
			    	showInformativeMessage(e.getMessage());
			    }	
            } else {
            	showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }			
		}		
	}
	
    /**
     * Bulk deletion built on DeleteProcessForView. Unlike deleteUnprintedDoc, it refreshes after
     * every non-null result.
     */
    public class DeleteGeneralDocument extends DeleteProcessForView{
    	private ProgressDialog progressDialog;

		public DeleteGeneralDocument(Activity context,ProgressDialog progressModalDialog,ArrayList<ViewInvoicesGridRowObj> documentsToDelete) {
			super(context,progressModalDialog,documentsToDelete);			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog=ProgressDialog.show(activityContext, activityContext.getString(R.string.XVanProgressDialogTitle), activityContext.getString(R.string.XVanActivityDeletingDocument));
			
		}
		@Override
        protected void onPostExecute(JSONArray result) {
			// Dismisses the dialog created in this class's onPreExecute, not the one handed to the
			// constructor.
			progressDialog.dismiss();
			//Check result
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = result.getJSONObject(0);
					if (!jsonObject.getBoolean("success")) {			
						showInformativeMessage(activityContext.getString(R.string.XVanPopupDeleteFailedMessage) + jsonObject.getString("description"));
					}
			    } catch (Exception e) {
			    	
			    	showInformativeMessage(activityContext.getString(R.string.XVanPopupDeleteFailedMessage) + e.getMessage());
			    }finally{
			    	// Because of finally, the restart happens after success, a reported failure or
			    	// a parsing exception, whenever the result is non-null.
			    	refreshLayout(currentWrhid);
			    }			
            } else {
            	// A null result carries no description. The inherited errorMessage is used when
            	// non-empty; otherwise a generic database message is shown.
            	if (errorOccured && errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
    				showInformativeMessage(activityContext.getString(R.string.XVanPopupDeleteFailedMessage) + errorMessage);
    			} else {
    				
    				showInformativeMessage(activityContext.getString(R.string.XVanPopupDeleteFailedMessage) + activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
    			}					
            }
		}
    }
    
    protected void issueCancelDocument(ArrayList<ViewInvoicesGridRowObj> rowObjects) {
		// The activity's progress dialog is passed in, but CancelDocumentProcess.onPreExecute
		// replaces it with a new one.
		new CancelDocumentProcess(activityContext,activitysProgressDialog,rowObjects).execute();
	}
    
	private class CancelDocumentProcess extends CancelProcess {
		
		public CancelDocumentProcess(Activity context,ProgressDialog progressModalDialog,ArrayList<ViewInvoicesGridRowObj> dataObjects) {
			super(context,progressModalDialog,dataObjects);
		}

		@Override
		protected void onPreExecute() {
			// super.onPreExecute is not called, and the inherited activityProgressDialog field is
			// pointed at this new dialog so onPostExecute can dismiss it.
			activityProgressDialog=ProgressDialog.show(activityContext, activityContext.getString(R.string.XVanProgressDialogTitle), activityContext.getString(R.string.XVanActivitySavingDocument));
			
		}

		@Override
		protected void onPostExecute(JSONArray result){
			try{
				// Any failure to dismiss is only printed, so result handling still goes ahead.
				activityProgressDialog.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// Both a non-null result and a clear inherited error flag are needed. Otherwise
			// errorMessage is appended to the not-saved text.
			if (result != null && !errorOccured) {
				
				try {
					JSONObject  jsonObject = result.getJSONObject(0);
					if (!jsonObject.getBoolean("success")) {//If not a positive result, do not exit
						//Remove unnecessary substring from "Server Error" datatable column.
						String serverErrorSubString = "There was a problem creating the Datatable \"DataTable\".\r\n";						
						// Strips that exact prefix, including its trailing CRLF, from the server
						// description before it is shown. The return then skips printing and
						// refresh.
						String modifiedServerError = jsonObject.getString("description").replace(serverErrorSubString, "");
						showInformativeMessage(activityContext.getString(R.string.XVanDocumentSaveDocumentNotSaved) + " "+ modifiedServerError);						
						return;
					}
					// The three lists are inherited from CancelProcess. They are turned into
					// arrays because the printing intent and setDocumentNumber take arrays.
					if (masterIdsToPrint.size() > 0){
						String[] ids = new String[masterIdsToPrint.size()]; 
						masterIdsToPrint.toArray(ids);
						
						String[] printoutIDs = new String[printoutIds.size()]; 
						printoutIds.toArray(printoutIDs);
						
						int[] copies_array=new int[copies.size()];
						//Convert integers from List<Integer> to int[]
						int s = copies.size();
						// Unboxes each Integer into the primitive array; copies_array has the same
						// length as copies.
						for (int i = 0; i < s; i++) {
							copies_array[i]=copies.get(i);
						}
						// Over SUP, the print targets one id, the annulling document looked up
						// from invmasterid, while the printout ids and copies stay whole. A failed
						// lookup throws and ends in the catch below.
						if ( DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
							String[] annullingMasterid=new String[1];
							annullingMasterid[0]=getAnnullingMasteridForSUP(invmasterid);
							createAndShowPrintDialog(annullingMasterid,printoutIDs,copies_array);
							
						} else {			
							createAndShowPrintDialog(ids,printoutIDs,copies_array);
						}
					}else{//If we don't have to print next document, reload corresponding fragment.
						// With nothing to print, a success dialog is shown. Only its OK button
						// restarts the view; since the dialog is cancelable, dismissing it with
						// back leaves the list unrefreshed.
						AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
						builder.setTitle(getString(R.string.XVanProgressDialogTitle));
						builder.setMessage(getString(R.string.XVanAnnulDocumentSuccessful))
							   .setCancelable(true).setNeutralButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					               refreshLayout(currentWrhid);
					        	   
					           }
					       });
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				} catch (Exception e) {
					// Covers JSON errors as well as the exceptions thrown by
					// getAnnullingMasteridForSUP.
					showInformativeMessage(activityContext.getString(R.string.XVanDocumentSaveDocumentNotSaved) + " "+ e.getMessage());
				}
				
			} else {
				//Add the error description
				showInformativeMessage(activityContext.getString(R.string.XVanDocumentSaveDocumentNotSaved) + " "+ errorMessage);
				
			}
		}
		
		/**
		 * Asks whether to print the cancelled documents. Confirming either numbers them through
		 * setDocumentNumber or opens the printing activity directly; declining only restarts the
		 * invoices view.
		 */
		private void createAndShowPrintDialog(final String[] masterids, final String[] printoutids, final int[] copies) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.XVanAnnulingPrintingDialogMessage);
			builder.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// A setting of 1 hands printing to setDocumentNumber with the same arrays.
						// Any other value launches the printing activity directly.
						int setDocnumOnPrint = ((XVanApp) activityContext.getApplication()).getConfigurationObject().getSetDocnumOnPrint();
						if (setDocnumOnPrint == 1) {
							new setDocumentNumber(activityContext, masterids, printoutids,copies, true, false, false).execute();
						} else {
							Intent bluetoothPrintingActivityIntent = new Intent();
							// The package is built with "%1s", a minimum width of one, so
							// "gr.mivilin" passes through unpadded and the result is
							// "gr.mivilin.pocketbizprinting". An ActivityNotFoundException from
							// this launch is caught below and shown as a toast.
							bluetoothPrintingActivityIntent.setComponent(new ComponentName(""+String.format("%1s.pocketbizprinting", "gr.mivilin"),
									"gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
							bluetoothPrintingActivityIntent.putExtra("documentIDs", masterids);
							bluetoothPrintingActivityIntent.putExtra("printoutIDs", printoutids);
							// slmid is taken here from the application's slm object, and the theme
							// from the configuration object rather than this activity's theme
							// extra.
							bluetoothPrintingActivityIntent.putExtra("slmid", ((XVanApp) getApplication()).getSlm().getSlmid());
							bluetoothPrintingActivityIntent.putExtra("Copies", copies);
							bluetoothPrintingActivityIntent.putExtra("PrintingType", "Invoice");
							bluetoothPrintingActivityIntent.putExtra("UpdateDatabase", true);
							bluetoothPrintingActivityIntent.putExtra("theme", ((XVanApp) getApplication()).getConfigurationObject().getTheme());
							// Started for result, so onActivityResult reloads the invoices
							// fragment when printing returns RESULT_OK.
							startActivityForResult(bluetoothPrintingActivityIntent, DOCUMENT_PRINTING_REQUEST_CODE);
						}
					} catch (ActivityNotFoundException anfe) {
						anfe.printStackTrace();
						Toast.makeText(activityContext, activityContext.getString(R.string.XVanNoPrinting),Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Declining to print still restarts the activity, so the cancelled document
					// shows up in the list.
					refreshLayout(currentWrhid);
				}

			});

			AlertDialog printDialog = builder.create();
			printDialog.setCancelable(false);
			printDialog.show();
		}
		
		/**
		 * Returns annullingmasterid from the single data row for invmasterid and slmid. A null
		 * array, success false, or a data array that is missing or does not have exactly one row,
		 * for example two rows, each throw with a message.
		 */
		private String getAnnullingMasteridForSUP(String invmasterid) throws Exception {
			XVanSupDBConnector xVanSupDBConnector = new XVanSupDBConnector(activityContext);
			JSONArray resultArray = xVanSupDBConnector.getAnnullingDoc(invmasterid, ((XVanApp) activityContext.getApplication()).getSlmid());
			
			if (resultArray == null) {
				throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }
            JSONObject jsonObject = resultArray.getJSONObject(0);
            if (!jsonObject.getBoolean("success")) {
            	throw new Exception(jsonObject.getString("description"));
            }
            
            JSONArray array = jsonObject.getJSONArray("data");
            if (array == null || array.length() != 1) {
            	throw new Exception(getString(R.string.XVanGettingAnnullingMasterIDError));
            }
            
            JSONObject masterline = array.getJSONObject(0);
            String annullingmasterid = masterline.getString("annullingmasterid");
            
            return annullingmasterid;
		}
	}
	
	
	@Override
	public void onPreExecute(FRAGMENT_ID taskId) {
		// Shows the title-bar indeterminate spinner while a headless task runs.
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onPostExecute(IResult result,FRAGMENT_ID taskId) {
			setProgressBarIndeterminateVisibility(false);
			// On error a warning is shown and neither handler runs. On success only the two listed
			// task ids are dispatched; any other id is ignored.
			if(result.getErrorOccured()){//Error shouldnt affect the caller
				showWarning(result.getErrorMessage());
			}else{
				if (taskId == FRAGMENT_ID.GET_CHAIN_OF_DOCUMENTS) {
					setChainOfDocuments(result);
				} else if (taskId == FRAGMENT_ID.CHECK_DOCUMENT_AVAILABLE_ACTIONS) {
					openPopUp(result);
				}
			}
	}
	
	@Override
	public void onCancelled(FRAGMENT_ID taskId) {
		
	}

	private void setChainOfDocuments(IResult result){
		// The headless task fragment is looked up by tag and removed before its result goes to the
		// invoices fragment. This assumes the view-invoices layout with XvanInvoiceFragmentId is
		// showing.
		GetChainOfDocuments mGetChainOfDocuments = ((GetChainOfDocuments) getSupportFragmentManager().findFragmentByTag("mGetChainOfDocuments"));
		getSupportFragmentManager().beginTransaction().remove(mGetChainOfDocuments).commit();
		XVanInvoiceViewMenuActionFragment xVanInvoiceViewMenuActionFragment=(XVanInvoiceViewMenuActionFragment) getSupportFragmentManager().findFragmentById(R.id.XvanInvoiceFragmentId);
    	xVanInvoiceViewMenuActionFragment.setChainOfDocuments((ArrayList) result.getResult());
	}

	private void openPopUp(IResult result) {
		// As in setChainOfDocuments, the task fragment is removed first. The four flags are then
		// passed in the order deletable, printable, cancelable, editable.
		CheckDocumentAvailableActions mCheckDocumentAvailableActions = ((CheckDocumentAvailableActions) getSupportFragmentManager().findFragmentByTag("mCheckDocumentAvailableActions"));
		getSupportFragmentManager().beginTransaction().remove(mCheckDocumentAvailableActions).commit();
		
		XVanInvoiceViewMenuActionFragment xVanInvoiceViewMenuActionFragment=(XVanInvoiceViewMenuActionFragment) getSupportFragmentManager().findFragmentById(R.id.XvanInvoiceFragmentId);
		HashMap<String, Boolean> availableActions=(HashMap<String, Boolean>)result.getResult();
		xVanInvoiceViewMenuActionFragment.openPopUp(availableActions.get(CheckDocumentAvailableActions.IS_DELETABLE),availableActions.get(CheckDocumentAvailableActions.IS_PRINTABLE),availableActions.get(CheckDocumentAvailableActions.IS_CANCELABLE),availableActions.get(CheckDocumentAvailableActions.IS_EDITABLE));
	}

	@Override
	public void onProgressUpdate(int percent,FRAGMENT_ID taskId){
	}
	
	 /**
	  * Checks whether the allowDelete value permits deletion.
	  * @param allowDelete
	  * @return true if allowDelete is 1 or 2
	  */
	 private boolean CheckAllowDeleteDelete(int allowDelete){
	        // Read together with CheckAllowDeleteEdit: 2 permits delete and edit, 1 permits delete
	        // only, 3 permits edit only, and any other value permits neither.
	        return(allowDelete == 1 || allowDelete == 2);
	    }

    /**
     * Checks whether the allowDelete value permits editing.
     * @param allowDelete
     * @return true if allowDelete is 2 or 3
     */
    private boolean CheckAllowDeleteEdit(int allowDelete){
        return(allowDelete == 2 || allowDelete == 3);
    }


    /**
	 * Method that makes the switch case referring to the current action, used to handle the layout defined by it
	 * @param menuAction intent extra
	 * @return R.layout.name for the layout defined in switch case, -1 for an invalid code
	 */
	private int casesFromIntentCode(int menuAction) {
		// Starts at -1 and keeps it for any code without a case. onCreate treats -1 as fatal.
		int layout = -1;
		switch (menuAction) {
		case XVanMenuListItem.LOAD_MENU_ITEM://Loading
			layout = R.layout.menuaction_loading; 
			break; 
		case XVanMenuListItem.VIEW_MENU_ITEM://Invoices
			layout = R.layout.menu_action_view_invoices; 
			break; 
		case XVanMenuListItem.ISOZYGIO_MENU_ITEM://Balance
			layout = R.layout.menu_action_balance; 
			break;
		case XVanMenuListItem.PRINT_INVOICES_MENU_ITEM://Mass print documents
			layout = R.layout.menu_action_mass_print_documents;
			break;
        case XVanMenuListItem.UNLOAD_MENU_ITEM://unloading
            layout = R.layout.menuaction_unloading;
            break;
        case XVanMenuListItem.PRINT_WRH_INVOICES_MENU_ITEM://WRH Invoices
            layout = R.layout.menu_action_wrh_invoices_printing;
            break;
		default://invalid values
			break; 
		}
		return layout;
	}
	
	/**
	 * Restarts this activity on the invoices view
	 * @param id warehouse id passed to the restarted activity
	 */
	public void refreshLayout(int id) {
		// Always restarts on VIEW_MENU_ITEM, whatever layout is showing. FLAG_ACTIVITY_CLEAR_TOP
		// plus finish replace this instance. cusid and buttonTitle are not carried, so onCreate
		// restores cusid from the holder only when comesFromOtherApp is true.
		Intent i = new Intent(XVanMenuActionActivity.this, XVanMenuActionActivity.class);
		i.putExtra("menuaction", XVanMenuListItem.VIEW_MENU_ITEM);//Invoice
		i.putExtra("id", id);
		i.putExtra("refresh", true);
		i.putExtra("theme", theme);
		i.putExtra("comesFromOtherApp", comesFromOtherApp);
		i.putExtra("slmid", ((XVanApp) activityContext.getApplication()).getSlmid());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Printing reloads the invoices fragment only on RESULT_OK. An edit result reloads it
		// whatever the result code.
		if (requestCode == DOCUMENT_PRINTING_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				updateViewInvoicesFragment();
			}
		} else if (requestCode == DOCUMENT_EDIT_REQUEST_CODE) {
			updateViewInvoicesFragment();
		} else  if (requestCode == WRH_DOCUMENT_PRINTING_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Reloads the warehouse printing fragment after a successful WRH print.
				updateWRHViewInvoicesFragment();
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateWRHViewInvoicesFragment() {
		XVanWrhInvoicesPrintingFragment wrhInvoicesPrintingFragment = (XVanWrhInvoicesPrintingFragment) getSupportFragmentManager().findFragmentById(R.id.XVanWrhInvoicesPrintingFragmentId);
		// Passes currentWrhid as a string, so an unset value of -1 becomes "-1". The list XML is
		// whatever was last given to setExvanWrhDocumentsListXml, or null if it was never set.
		wrhInvoicesPrintingFragment.executeRetrieveWrhDocumentsAsyncTask(String.valueOf(getCurrentWrhid()),getExvanWrhDocumentsListXml());
	}

	private void updateViewInvoicesFragment() {
		XVanInvoiceViewMenuActionFragment xVanInvoiceViewMenuActionFragment = (XVanInvoiceViewMenuActionFragment) getSupportFragmentManager().findFragmentById(R.id.XvanInvoiceFragmentId);
		// Reloads the invoices fragment for the current wrhid without restarting the activity,
		// unlike refreshLayout.
		xVanInvoiceViewMenuActionFragment.executeRetrieveLoadDate(getCurrentWrhid());
	}

	public ListViewXMLParsing getExvanWrhDocumentsListXml() {
		return exvanWrhDocumentsListXml;
	}

	public void setExvanWrhDocumentsListXml(ListViewXMLParsing exvanWrhDocumentsListXml) {
		this.exvanWrhDocumentsListXml = exvanWrhDocumentsListXml;
	}

	public String getMenuButtonTitle() {
		return menuButtonTitle;
	}

	public void setMenuButtonTitle(String menuButtonTitle) {
		this.menuButtonTitle = menuButtonTitle;
	}

    @Override
    public void onBackPressed() {
            // The default back handling runs first. CleanXVanApp is called only when this screen
            // was opened from another app.
            super.onBackPressed();
            if (comesFromOtherApp) {
                ((XVanApp) activityContext.getApplication()).CleanXVanApp();
            }
    }

}
