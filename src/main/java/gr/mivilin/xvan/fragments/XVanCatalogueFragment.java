/*
 * Shows a product catalogue with a criteria tab and an actions tab held in a ViewFlipper, plus a
 * fixed-header table of results. The search widgets are built from the grid description in
 * gridXml. Submitting the criteria caches and resets widget values, clears the table and runs
 * GetProductsAsyncTask. Its rows replace gridRows and are bound to a new adapter in settingUpGrid.
 * Confirm or add-catalogue copies qualifying rows from gridRows into params, which is handed to
 * listeners when the catalogue closes and is marked for saving with the fragment's state.
 * setGridXML must be called before the view is created, since onViewCreated builds the criteria
 * from gridXml.
 */
package gr.mivilin.xvan.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.OnClickListenerWrapper;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.catalogue.CategoryFilterHelperClass;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.catalogue.GridSearchAttributes;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments.CatalogueFragment;
import gr.mivilin.pocketbizorderclasses.extras.LogUtils;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.widgets.CustomTextDeleteTextView;
import gr.mivilin.pocketbizorderclasses.widgets.floatingwindow.FloatingWindow;
import gr.mivilin.pocketbizorderclasses.widgets.floatingwindow.FloatingWindow.FLOATING_POSITION;
import gr.mivilin.pocketbizorderclasses.widgets.floatingwindow.FloatingWindowObject;
import gr.mivilin.siebenkeyboardlib.GridKeyboard;
import gr.mivilin.siebenkeyboardlib.eventdispatcher.EventDispatcher;
import gr.mivilin.tablefixheaders.TableFixHeaders;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.adapters.CatalogueTableFixHeadersAdapter;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;

import icepick.Icicle;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class XVanCatalogueFragment extends CatalogueFragment {
	
	/**
	 * Bundle key under which onSaveInstanceState stores the text of every grid text view as a
	 * string array.
	 */
	public static final String GRIDVALUES = "values";
	/**
	 * Bundle key under which onSaveInstanceState stores gridRows, serialized into a single string.
	 */
	public static final String GRIDROWS = "gridrows";
	public static final String TAG = LogUtils.makeLogTag(XVanCatalogueFragment.class);
	
	/**
	 * Rows collected for the caller. addParametersToPass appends to it on confirm and on
	 * add-catalogue, so rows gathered over several searches accumulate here until the list is
	 * passed to listeners.
	 */
	@Icicle
    protected ArrayList<CatalogueObjectRowCommon> params = new ArrayList<CatalogueObjectRowCommon>();
    
	/**
	 * Disposed whenever this fragment closes the grid keyboard: in the back handler, in the focus
	 * listeners and in clearGrid.
	 */
	private EventDispatcher textViewChangedDispatcher = new EventDispatcher();
	/**
	 * Index into textViews, set by setTextViewSelectedPosition and read by setUnselectedTextView.
	 */
	private int textViewSelectedPosition;
	/**
	 * When this is null, onSaveInstanceState skips saving grid values and rows.
	 */
	private ArrayList<TextView> textViews;

	/**
	 * @see EventDispatcher
	 * @return
	 * The dispatcher used to notify changes of the grid text views
	 */
	@Override
	public EventDispatcher getTextViewChangedDispatcher() {
		return textViewChangedDispatcher;
	}
    
	/**
	 * @return
	 * The text views of the grid
	 */
	@Override
	public ArrayList<TextView> getGridTextViews() {
		return textViews;
	}
	
	/**
	 * Stores the position of the selected text view
	 * @param position
	 * The selected textView position
	 */
	public void setTextViewSelectedPosition(int position) {
		this.textViewSelectedPosition = position;
	}
	
	/**
	 * Clears the selected state of the text view at the stored position. The size check skips the
	 * call when the position lies past the end of the list, for example position 5 with only 3
	 * text views.
	 */
	public void setUnselectedTextView() {
		if(this.textViewSelectedPosition < this.textViews.size()) {
			this.textViews.get(this.textViewSelectedPosition).setSelected(false);
		}
	}
    
	@Override
	public TableFixHeaders getCatalogueTable() {
		return catalogueTable;
	}
	
	public void setCatalogueTable(TableFixHeaders catalogueTable) {
		this.catalogueTable = catalogueTable;
	}
	
	public XVanGridXMLParsing getGridXml() {
		return gridXml;
	}
	
	/**
	 * Assigned in settingUpGrid after a successful search, so it is null until then; clearGrid
	 * checks for null before resetting it.
	 */
	private TableFixHeaders catalogueTable;
	
    /**
     * Created in onCreate, replaced wholesale by addingRowsInGrid and emptied by clearGrid.
     * settingUpGrid hands this same list to the adapter, so clearing it also empties the adapter's
     * data.
     */
    private ArrayList<GridRow> gridRows;
    
    /**
     * The most recently opened category window, set by CriteriaCategoryOnClickListener so that a
     * configuration change can dismiss it.
     */
    private FloatingWindow<FloatingWindowObject> categorywindow;
    private CatalogueTableFixHeadersAdapter catalogueTableAdapter;
    
    /**
     * Grid description that drives columns, search criteria, auto-fetch and range options. It has
     * to be set through setGridXML before onViewCreated, which reads it without a null check.
     */
    XVanGridXMLParsing gridXml;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// An open category window is dismissed before the parent handles the configuration change.
		if(categorywindow != null) {
			categorywindow.dismiss();
		}
	
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// The list is created here so it exists before any search, clearGrid or state save touches
		// it.
		gridRows = new ArrayList<GridRow>();
	}
	


	@Override
	public View onCreateView(LayoutInflater layoutInflater , ViewGroup container, Bundle savedInstanceState) {
		// The listener setup below looks up its buttons in layoutView, so it has to follow
		// showView.
		super.showView(R.layout.xvan_catalogue, layoutInflater, container);
		
		enableActionsTabListeners();
		enableCriteriaTabListeners(); 
		
		return layoutView; 
		
	}  
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);  
	       
		// If building the criteria widgets fails, for example because no criterion has search
		// order 1, a fatal message is shown. The range checkbox and auto-fetch steps are then
		// skipped.
		try{ 
	        	 // Create and store Native Search Widgets -> Editable or Selectable Items with System Keyboard
	        	createSearchBar(); 
	        } 
        
	        catch (Exception e) {
	     		e.printStackTrace();
	     		showFatalMessage(e.getMessage());
	     		return;
	     	}
	       
	      //FULLRANGE Check Box
	       createRangeCheck();
	       
	        // With auto-fetch set to 1, a click on the submit button is posted to the thread's
	        // message queue, so it runs after view creation finishes and starts the same search
	        // the user would start by hand.
	        if(gridXml.getAutoFetch() == 1) {
	        	new Handler().post(new Runnable(){
	        		@Override
	        		public void run(){
	        			layoutView.findViewById(R.id.XVanCatalogueSubmitCriteriaButton).performClick();
	              }
	        	});
	        }		
	}
    
	/**
	 * Handles back presses in priority order. An open grid keyboard is closed first. Next, the
	 * actions tab asks for confirmation before dismissing. Otherwise the catalogue is dismissed
	 * and params is passed on as it stands, without collecting the current grid rows. The method
	 * returns true in every case, so the event is always consumed.
	 */
	@Override
	public boolean backButtonPressLogic(KeyEvent event) {
		GridKeyboard gridKeyboard = (GridKeyboard)layoutView.findViewById(R.id.GridKeyboardSales);
		ViewFlipper viewFlipper = (ViewFlipper)layoutView.findViewById(R.id.XVanCatalogueViewFlipper);
		
		// Key-up events are consumed without further action, so each press is handled once, on its
		// other event.
		if(event.getAction() == KeyEvent.ACTION_UP)
	         return true;
		
		if(gridKeyboard.getVisibility() == View.VISIBLE) {
			getTextViewChangedDispatcher().dispose();
			gridKeyboard.close();
			// The adapter refresh is posted to the table's queue so it runs after the keyboard has
			// closed.
			catalogueTable.post(new Runnable() {
				
				@Override
				public void run() {
					catalogueTableAdapter.notifyDataSetChanged();					
				}
			});   
			
			return true;
		}
		
		else if (viewFlipper.getDisplayedChild() != 0) {
			// With true, a yes answer dismisses the catalogue directly, without collecting rows
			// into params.
			showWarningAlertForErasingSales(true); 
			return true;
		}
		
		dismissCatalogue();
		
		passParametersToListeners(params);
		
		return true;
	}	
	
	
	
	/**
	 * Hides the full-range checkbox when the configured range flag is 0, or when the current mode
	 * (2 or 1) has no matching offline or online range in gridXml. It is set INVISIBLE, so it
	 * keeps its space. Otherwise rangeCheck 1 checks the box, 0 unchecks it and 2 checks and locks
	 * it; any other value leaves the layout's default. The visibility set here later decides
	 * whether GetProductsAsyncTask can use full range.
	 */
	private void createRangeCheck() {
		
		CheckBox rangeCheckBox = (CheckBox)layoutView.findViewById(R.id.XVanCatalogueRangeCriteriaChk);
		XVanDatabaseProperties xvanDbProperties = new XVanDatabaseProperties(activityContext);
		
		if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getStiRange() == 0 ||
				(xvanDbProperties.getOfflineOnlineMode() == 2 && gridXml.getOfflineRange() == null)
				|| (xvanDbProperties.getOfflineOnlineMode() == 1 && gridXml.getOnlineRange() == null)) {
			rangeCheckBox.setVisibility(View.INVISIBLE);
		}
		
		else if(gridXml.getRangeCheck() == 1) {
			 rangeCheckBox.setChecked(true);
		}
		
		else if(gridXml.getRangeCheck() == 0) {
			rangeCheckBox.setChecked(false);
		}
		
		else if(gridXml.getRangeCheck() == 2) {
			rangeCheckBox.setChecked(true);
			rangeCheckBox.setEnabled(false);
		}

	}
	
	/**
	 * Wires the three action buttons. Each first caches keep-value criteria and then resets the
	 * others, so the criteria tab looks the same whichever button is pressed.
	 */
	private void enableActionsTabListeners() {
		
		((ImageView)layoutView.findViewById(R.id.XVanCatalogueConfirmButton)).setOnClickListener(new OnClickListenerWrapper(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				storeSearchCriteriaValuesIfNeeded(false);
				clearSearchCriteriaIfNeeded(false);
				// Rows are copied into params before dismissCatalogue, while gridRows still holds
				// the search results.
				addParametersToPass();
				passParametersToListeners(params);
				dismissCatalogue(); 
			}
		}));
		
		((ImageView)layoutView.findViewById(R.id.XVanCatalogueCancelButton)).setOnClickListener(new OnClickListenerWrapper(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				storeSearchCriteriaValuesIfNeeded(false);
				clearSearchCriteriaIfNeeded(false);
				// Cancel only asks for confirmation. On yes the grid is cleared and the criteria
				// tab shown again, and params is not touched.
				showWarningAlertForErasingSales(false);
			}
		}));
		
		((ImageView)layoutView.findViewById(R.id.XVanCatalogueAddCatalogueButton)).setOnClickListener(new OnClickListenerWrapper(new OnClickListener() {
			
			@Override
			 public void onClick(View v) {
				storeSearchCriteriaValuesIfNeeded(false);
				clearSearchCriteriaIfNeeded(false);
				// Adds the current rows to params, then clears the grid and returns to the
				// criteria tab, so another search can add more rows to the same params.
				addParametersToPass();
				clearGrid();
				enableCriteriaTab();
			}
		}));
		
	}
	
	/**
	 * Wires the submit button that starts a search; auto-fetch in onViewCreated reaches this same
	 * listener through performClick.
	 */
	private void enableCriteriaTabListeners() {
	
		((ImageView)layoutView.findViewById(R.id.XVanCatalogueSubmitCriteriaButton)).setOnClickListener(new OnClickListenerWrapper(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				storeSearchCriteriaValuesIfNeeded(false);
				// Criteria values are cached before the criteria check runs. The device keyboard
				// is hidden using the clicked view's window token before the old grid is cleared.
				checkAndInformAllCriteria(gridXml);
				hideDeviceKeyboard(v);
				clearGrid();
				
				//FullRange Check
				CheckBox fullRangeChk = (CheckBox)layoutView.findViewById(R.id.XVanCatalogueRangeCriteriaChk);
				// The raw visibility value is passed, not a flag. View.VISIBLE is 0, so a visible,
				// checked box sends (0, 1), while a hidden one sends (4, 0 or 1).
				Integer fullRangeChkVisibility = fullRangeChk.getVisibility();
				Integer isTrueFullRange = fullRangeChk.isChecked()?1:0;
				
				// A new task instance is created for every search, since an AsyncTask can be
				// executed only once.
				new GetProductsAsyncTask().execute(fullRangeChkVisibility, isTrueFullRange);
				
			}
		}));
		
	}
	
	/**
	 * Child 0 of the flipper is the criteria tab; from any other child this steps back one child.
	 */
	private void enableCriteriaTab(){
		ViewFlipper viewFlipper = (ViewFlipper)layoutView.findViewById(R.id.XVanCatalogueViewFlipper);
		//If is actions tab
		if(viewFlipper.getDisplayedChild() != 0){
			viewFlipper.showPrevious();
		}
	}
	
	@Override 
	public void enableActionsTab(){
		// Unchecking the more-criteria box also hides the extra criteria layout, through the
		// listener registered in createSearchBar when one was registered.
		if(((CheckBox)layoutView.findViewById(R.id.XVanCatalogueMoreCriteriaChk)).isChecked()){
			((CheckBox)layoutView.findViewById(R.id.XVanCatalogueMoreCriteriaChk)).toggle(); 
		}
		ViewFlipper viewFlipper = (ViewFlipper)layoutView.findViewById(R.id.XVanCatalogueViewFlipper);
		// Moves forward only from the criteria tab, so repeated calls do not step past the actions
		// tab.
		if(viewFlipper.getDisplayedChild() == 0 )
			viewFlipper.showNext();
		
		 
	}
	
	/**
	 * removeDialog decides what the yes button does: true dismisses the whole catalogue, while
	 * false clears the grid and returns to the criteria tab. No cancels the dialog. Because the
	 * dialog is cancelable, back or an outside touch also closes it with no action.
	 */
	public void showWarningAlertForErasingSales(final boolean removeDialog) {
		
		String message = "";
		
		message = activityContext.getString(R.string.XVanCatalogueDeletingDocument);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(R.string.WarningDialogTitle);  
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(R.string.XVanDetailsRemoveProductYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
				if(removeDialog)
				   dismissCatalogue();
				else{
				   clearGrid();
				   enableCriteriaTab();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.XVanDetailsRemoveProductNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
		
	}
	
    /**
     * Builds the criteria widgets from gridXml. The column whose search order is 1 becomes the
     * main criterion in the criteria layout; all others go into an extra layout shown by the
     * more-criteria checkbox. Field types 1, 2 and 3 become edit texts (text, number and decimal
     * number), 5 a spinner and 4 a category button. Any other type throws, and so does the lack of
     * an order-1 criterion.
     */
    private void createSearchBar() throws Exception {  	
    	SparseArray<GridColumnAttributes> moreSearchCriterias = new SparseArray<GridColumnAttributes>();
		SparseArray<GridColumnAttributes> allCriterias = new SparseArray<GridColumnAttributes>();
    	
    	// Collect the Search Attributes for every Column 
    	for(int i = 0; i < gridXml.getColumnAttributes().size(); i++) {
    		
		    // Keys are column indexes, so allCriterias keeps the original column index of each
		    // searchable column.
		    if(gridXml.getColumnAttributes().get(i).getSearchAttrs() != null)
		    	allCriterias.put(i, gridXml.getColumnAttributes().get(i));
		}
    	
    	boolean atLeastOneFound = false;
    	
    	// Separate Attributes in two sparsearrays, First Search is the Main and the Others are stored in moreSearchCriterias for later create
    	for(int i = 0; i < allCriterias.size(); i++) {
    		
	    	int column = allCriterias.keyAt(i);
			GridSearchAttributes searchCriteria = allCriterias.get(column).getSearchAttrs();
	    	
	    	// If several columns have search order 1, each inserts its widget at index 1, so the
	    	// later column's widget ends up before the earlier one.
	    	if(searchCriteria.getSearchOrder() == 1) {
	    		
	    		//Set the Column Name As Label
	    		TextView firstCriteriaTextView = (TextView)layoutView.findViewById(R.id.XVanCatalogueFirstSearchCriteriaTextView);
	    		String searchName = gridXml.getColumnAttributes().get(column).getName();
	    		searchName = searchName + ":";
	    		firstCriteriaTextView.setText(Html.fromHtml(searchName));
	    		
	    		// Text  edittext, number editText, datetime editText
	    		if(searchCriteria.getFieldType() == 2 || searchCriteria.getFieldType() == 1 || searchCriteria.getFieldType() == 3) {
	    			EditText editText = new EditText(activityContext);
	    			LayoutParams editTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
	    			editTextParams.weight = 0.5f;
	    			editText.setLayoutParams(editTextParams);
	    			// Tag 1 is how storeSearchCriteriaValuesIfNeeded and
	    			// clearSearchCriteriaIfNeeded find the main widget, through findViewWithTag
	    			// with search order 1.
	    			editText.setTag(1);
	    			editText.setHorizontallyScrolling(true);
	    			
	    			if(searchCriteria.getFieldType() == 2)
	    				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	    			else if(searchCriteria.getFieldType() == 1)
	    				editText.setInputType(InputType.TYPE_CLASS_TEXT);
	    			else 
	    				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	    			
	    			// A previous display value is shown only when a store value exists.
	    			if(searchCriteria.getStoreValue() != null)
	    				editText.setText(searchCriteria.getDisplayValue());
	    			
	    			// Gaining focus closes the grid keyboard if it is showing and disposes the
	    			// text view dispatcher, the same steps the back handler takes.
	    			editText.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(v.hasFocus()) {
								GridKeyboard gridKeyboard = (GridKeyboard)layoutView.findViewById(R.id.GridKeyboardSales);
								if(gridKeyboard.getVisibility() == View.VISIBLE) {
									getTextViewChangedDispatcher().dispose();
									gridKeyboard.close();
								}
							}
						}
					});
	    			
	    			((LinearLayout)layoutView.findViewById(R.id.XVanCatalogueCriteriaLayout)).addView(editText, 1);
	    			atLeastOneFound = true;
	    			
	    		}
	    		// Spinner 
	    		else if(searchCriteria.getFieldType() == 5) {
	    			Spinner spinner = new Spinner(activityContext);
	    			LayoutParams spinnerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
	    			spinnerParams.weight = 0.5f;
	    			spinner.setLayoutParams(spinnerParams);
	    			spinner.setTag(1);
	    			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityContext,
						    android.R.layout.simple_spinner_item);
				
	    			// Each row holds the display text at index 0 and the stored value at index 1,
	    			// so adapter positions match the row indexes that CriteriaSpinnerItemSelected
	    			// reads.
	    			String[][] values = searchCriteria.getSQLCategoryHelper().getSelectionValues();
				
	    			for(String[] row : values){
	    				adapter.add(row[0]);
	    			}
				
	    			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    			spinner.setAdapter(adapter);
				
	    			spinner.setOnItemSelectedListener(new CriteriaSpinnerItemSelected(searchCriteria));
				
	    			if(searchCriteria.getStoreValue() != null)
	    				spinner.setSelection(searchCriteria.getItemPosition());
				
	    			((LinearLayout)layoutView.findViewById(R.id.XVanCatalogueCriteriaLayout)).addView(spinner, 1);  
	    			atLeastOneFound = true;
	    			
	    		}
	    		
	    		// Category Search
	    		else if(searchCriteria.getFieldType() == 4) {
	    			
	    			CustomTextDeleteTextView button = new CustomTextDeleteTextView(activityContext,activityContext.getString(R.string.FloatingWindowNavigationText));
	    			
	    			button.setId(R.id.GRID_CATEGORYSEARCH_ID);
	    			button.setInputType(InputType.TYPE_NULL);
	    			
	    			LayoutParams editTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
	    			editTextParams.weight = 0.5f;
	    			button.setLayoutParams(editTextParams);
	    			// The tag holds the outline of the last pick and is "" when nothing is picked;
	    			// CriteriaCategoryOnClickListener passes it to the floating window as its
	    			// filter.
	    			button.setTag("");
	    			button.setText(R.string.FloatingWindowNavigationText);
	    			
	    			// The category store value is reset to null whenever the widget is built, so a
	    			// category pick is not carried over into a newly created view.
	    			gridXml.getColumnAttributes().get(column).getSearchAttrs().setStoreValue(null);
	    			
	    			button.setBackgroundResource(R.drawable.floatingwindow_back_selector);
	    			// A click opens the category window. The touch listener consumes touches on
	    			// the clear icon first, so those touches do not open it.
	    			button.setOnClickListener(new CriteriaCategoryOnClickListener(searchCriteria));
	    			button.setSingleLine();
	    			
	    			button.setOnTouchListener(new CustomTextDeleteTextViewTouchListener(gridXml.getColumnAttributes().get(column).getSearchAttrs()));
	    			
	    			button.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							
							if(v.hasFocus()) {
								
								GridKeyboard gk = (GridKeyboard)layoutView.findViewById(R.id.GridKeyboardSales);
								
								if(gk.getVisibility() == View.VISIBLE) {
									
									getTextViewChangedDispatcher().dispose();
									gk.close();
								}
							}
						}
					});
	    			
	    			((LinearLayout)layoutView.findViewById(R.id.XVanCatalogueCriteriaLayout)).addView(button, 1);    			
	    			atLeastOneFound = true;
	    		}
	    		
	    		else {
	    			throw new Exception("Not a valid Search criteria type");
	    		}
	    		
	    	}
	    	else {
	    		// Other orders are keyed by order minus 2, so order 2 becomes key 0 and order 3
	    		// becomes key 1. SparseArray iterates by ascending key, which places the extra
	    		// rows in search order. A second column with the same order replaces the first.
	    		moreSearchCriterias.put(searchCriteria.getSearchOrder() - 2 , gridXml.getColumnAttributes().get(column) );
	    	}
	    }
	  
    	if(atLeastOneFound == false) {
    		throw new Exception(activityContext.getString(R.string.XVanCatalogueFirstSearchOrderNotExist));
    	}
    		
    	// The checkbox listener is attached only when at least one extra row was built; without
    	// it, checking the box changes nothing.
    	if(createMoreSearchCriterias(moreSearchCriterias)) {
    		((CheckBox)layoutView.findViewById(R.id.XVanCatalogueMoreCriteriaChk)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					  
					LinearLayout moreCriteriaLayout = (LinearLayout)layoutView.findViewById(R.id.XVanCatalogueMoreCriteriaLayout);
					
					if(isChecked) {
						
						moreCriteriaLayout.setVisibility(View.VISIBLE);
						moreCriteriaLayout.bringToFront();
					}
					
					else {
						moreCriteriaLayout.setVisibility(View.GONE);
					}
				}
			});
    	}
    
	}
    
    /**
     * Inflates one row per extra criterion into the more-criteria layout. Each row gets the column
     * name as its label and a widget tagged with its search order, for example tag 3 for order 3,
     * so the store and clear methods can find it. Returns whether any row was added.
     */
    private boolean createMoreSearchCriterias(SparseArray<GridColumnAttributes> moreSearchCriterias) throws Exception {
    	
    	boolean atLeastOneMoreCriteriaFound = false;
    	
    	LinearLayout moreCriteriaLayout = (LinearLayout)layoutView.findViewById(R.id.XVanCatalogueMoreCriteriaLayout);
    	
    	for(int i = 0; i < moreSearchCriterias.size(); i++) {
    		
    		GridSearchAttributes searchAttributes = moreSearchCriterias.get(moreSearchCriterias.keyAt(i)).getSearchAttrs();
    		
    		if(searchAttributes == null)
    			continue;
    		
    		atLeastOneMoreCriteriaFound = true;
    		
    		LayoutInflater layoutInflater = activityContext.getLayoutInflater();
    		
    		View moreSearchCriteriaRow = layoutInflater.inflate(R.layout.xvan_searchcriteria_extras_layout, moreCriteriaLayout, false);
    		
    		LinearLayout extrasLayout = (LinearLayout)moreSearchCriteriaRow.findViewById(R.id.XVanCatalogueExtrasCriteriaLayout);
    		
    		TextView textView = (TextView) extrasLayout.findViewById(R.id.XVanCatalogueExtrasSearchCriteriaTextView);
    		textView.setText(Html.fromHtml(moreSearchCriterias.get(moreSearchCriterias.keyAt(i)).getName()));
    		
    		// Text  edittext, number editText, datetime editText
    		if(searchAttributes.getFieldType()==2 || searchAttributes.getFieldType()==1 || searchAttributes.getFieldType()==3 )   {
    			
    			EditText editText = new EditText(activityContext);
    			LayoutParams editTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    			editTextParams.weight = 0.5f;
    			editText.setLayoutParams(editTextParams);
    			editText.setTag(searchAttributes.getSearchOrder());
    			
    			if(searchAttributes.getFieldType() == 2)
    				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    			if(searchAttributes.getFieldType() == 3)
    				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    			if(searchAttributes.getFieldType() == 1)
    				editText.setInputType(InputType.TYPE_CLASS_TEXT);
    				
    			// The keyboard's action key moves to the next field.
    			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    			
    			if(searchAttributes.getStoreValue() != null)
    				editText.setText(searchAttributes.getDisplayValue());
    			
    			editText.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(v.hasFocus()) {
							GridKeyboard gridKeyboard = (GridKeyboard)layoutView.findViewById(R.id.GridKeyboardSales);
							if(gridKeyboard.getVisibility() == View.VISIBLE) {
								getTextViewChangedDispatcher().dispose();
								gridKeyboard.close();
							}
						}
					}
				});
    			
    			extrasLayout.addView(editText);
    		}
    		// Spinner 
    		else if(searchAttributes.getFieldType() ==5) { 
    			Spinner spinner = new Spinner(activityContext);
				LayoutParams spinnerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				spinnerParams.weight = 0.5f;
				spinner.setLayoutParams(spinnerParams);
				spinner.setTag(searchAttributes.getSearchOrder());
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityContext,
					android.R.layout.simple_spinner_item);
				
				// The loop variable counts selection value rows; index 0 of each row is the
				// display text.
				for(int column = 0; column < searchAttributes.getSQLCategoryHelper().getSelectionValues().length; column++) {
					
					adapter.add(searchAttributes.getSQLCategoryHelper().getSelectionValues()[column][0]);
				}
				
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				
				spinner.setOnItemSelectedListener(new CriteriaSpinnerItemSelected(searchAttributes));
				
				if(searchAttributes.getStoreValue() != null)
					spinner.setSelection(searchAttributes.getItemPosition());
				
				extrasLayout.addView(spinner);
    		}
    		// Category Search
    		else if( searchAttributes.getFieldType()==4){
    			
    			CustomTextDeleteTextView button = new CustomTextDeleteTextView(activityContext);
    			
    			button.setId(R.id.GRID_CATEGORYSEARCH_ID);
    			button.setInputType(InputType.TYPE_NULL);
    			
    			LayoutParams editTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    			editTextParams.weight = 0.5f;
    			button.setLayoutParams(editTextParams);
    			
    			button.setText(R.string.FloatingWindowNavigationText);
    			
    			button.setTag("");
    			searchAttributes.setStoreValue(null);
    			
    			button.setBackgroundResource(R.drawable.floatingwindow_back_selector);
    			button.setOnClickListener(new CriteriaCategoryOnClickListener(searchAttributes));
    			
    			button.setSingleLine();
    			
    			button.setOnTouchListener(new CustomTextDeleteTextViewTouchListener(searchAttributes));
    			
    			extrasLayout.addView(button, 1);
    		}
    		else {
    			throw new Exception("Not a valid Search criteria type");
    		}
    	
    		moreCriteriaLayout.addView(moreSearchCriteriaRow);
    		
    	}
    	
    	return atLeastOneMoreCriteriaFound;
    	
    }
    
    /**
     * Unchecking fires the checkbox listener from createSearchBar, which hides the extra criteria
     * layout.
     */
    @Override
    public void toggleMoreCriteriaCheckBox() {
    	if(((CheckBox)layoutView.findViewById(R.id.XVanCatalogueMoreCriteriaChk)).isChecked()) {
    		((CheckBox)layoutView.findViewById(R.id.XVanCatalogueMoreCriteriaChk)).toggle();
    	}
    }
    
    /**
     * Copies into params each grid row whose object has a non-blank id and a quantity of 0 or
     * more. A row with id "A1" and qtyA 0 is kept, while qtyA -1 or an id made only of spaces is
     * skipped. Each row object is cast to CatalogueObjectRow, and rows are appended without
     * checking for earlier copies.
     */
    private void addParametersToPass() {
    
    	for(int rowPosition = 0 ; rowPosition < gridRows.size(); rowPosition++) {
    		 
    		CatalogueObjectRow row = (CatalogueObjectRow) gridRows.get(rowPosition).getObject();
    		 
    		if(row != null) {
    			if((!StringUtils.isBlank(row.getId())) && row.getQtyA() > -1) {
    				params.add(row);
    			}
    		}
    	}
    }
    
    
    /**
     * Saves grid state only when textViews exists. The text of each text view goes under
     * GRIDVALUES and gridRows goes as a serialized string under GRIDROWS, before the parent saves
     * its own state.
     */
    @Override
    public  void onSaveInstanceState(Bundle outState) {
    	
    	if(textViews != null) {
    	
    		String values[] = new String[textViews.size()]; 
			for(int i = 0 ; i < textViews.size() ; i++){ 
				values[i] = ((TextView)textViews.get(i)).getText().toString();
			}
			
			outState.putStringArray(GRIDVALUES, values);
			
    		String serializedRows = ObjectSerializeDeserialize.ObjectSerialization(gridRows);
        	outState.putString(GRIDROWS, serializedRows);
    	}
    	
    	super.onSaveInstanceState(outState);
    }
   
    /**
     * Any exception from createGridRows reaches the catch in onPostExecute, which shows it as a
     * fatal message.
     */
    private void addingRowsInGrid(JSONArray jsonArray) throws Exception {
    	
    	// Clearing first empties the list object the previous adapter still holds, before gridRows
    	// points to the new list.
    	gridRows.clear();
    	
    	gridRows = gridXml.createGridRows(
    			activityContext, 
    			jsonArray, XVanGridXMLParsing.CATALOGUE_CODE);
    	
    }
    
    private void hideDeviceKeyboard(View v) {
    	((InputMethodManager)activityContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    	
    }
    
    /**
     * For each searchable column, finds its widget by tag. When keepValue is 0 and onlyValueSave
     * is false, the widget is reset: edit texts are emptied, spinners go to position 0 and buttons
     * show the navigation text. With onlyValueSave true nothing changes. Only the widgets are
     * touched here, not the search attributes.
     */
    private void clearSearchCriteriaIfNeeded(boolean onlyValueSave) {
    
    	for(int i = 0; i < gridXml.getColumnAttributes().size(); i++) {
    		// Search is not null
    		if(gridXml.getColumnAttributes().get(i).getSearchAttrs() != null) {
    		
    			GridSearchAttributes searchAttributes = gridXml.getColumnAttributes().get(i).getSearchAttrs();
    			
    			int layoutTag = searchAttributes.getSearchOrder();
    			
		        if(searchAttributes.getSearchOrder() == 1) {
		        	layoutTag = 1;
		        }
		        
		        if(layoutView.findViewWithTag(layoutTag) instanceof EditText) {
    				
    				EditText editText = (EditText) layoutView.findViewWithTag(layoutTag);
    				
    				if((searchAttributes.getKeepValue() == 0) && (!StringUtils.isBlank(editText.getText().toString())) && !onlyValueSave) {
    					editText.getText().clear();
    				}
    				
    			}
    			
    			else if(layoutView.findViewWithTag(layoutTag) instanceof Spinner) {
    				
    				Spinner spinner = (Spinner) layoutView.findViewWithTag(layoutTag);
    				
    				if((searchAttributes.getKeepValue() == 0) && (spinner != null) && !onlyValueSave) {
    					spinner.setSelection(0);
    				}
    			}
    			
    			else if(layoutView.findViewWithTag(layoutTag) instanceof Button) {
    				Button button = (Button) layoutView.findViewWithTag(layoutTag);
    				if((searchAttributes.getKeepValue() == 0) && (button != null) && !onlyValueSave)
    					button.setText(R.string.FloatingWindowNavigationText);
    			}
    			
    			//Categories
    			else if(layoutView.findViewById(R.id.GRID_CATEGORYSEARCH_ID) instanceof CustomTextDeleteTextView) {
    				
    				// This branch is reached only when no view carries the tag as an edit text,
    				// spinner or button, as with category widgets, which are tagged with a string.
    				// The view found by GRID_CATEGORYSEARCH_ID is reset instead.
    				CustomTextDeleteTextView categoryButton = (CustomTextDeleteTextView) layoutView.findViewById(R.id.GRID_CATEGORYSEARCH_ID);
    				if((searchAttributes.getKeepValue() == 0) && (categoryButton != null) && !onlyValueSave) {
    					categoryButton.setText(R.string.FloatingWindowNavigationText);
    				}
    			}
    			
    		}	
    		
    	}
    	
    }
    
    /**
     * Caches the current widget values into each searchable column's attributes. Edit text content
     * is cached when keepValue is 1. Spinner position or button text is cached when keepValue is
     * 1, or when it is 0 and initializeSearchListeners is true. Every call in this class passes
     * false, so only keep-value criteria are cached.
     */
    private void storeSearchCriteriaValuesIfNeeded( boolean initializeSearchListeners) {
    	 for(int i=0; i < gridXml.getColumnAttributes().size(); i++){
 				// search is not null
 		    		if(gridXml.getColumnAttributes().get(i).getSearchAttrs() != null){
 		    			GridSearchAttributes searchAttrs = gridXml.getColumnAttributes().get(i).getSearchAttrs();
 		    			int layoutTag = searchAttrs.getSearchOrder();
 		    			if (searchAttrs.getSearchOrder()==1)
 		    				layoutTag = 1;
		    			
		    			
		    			if(layoutView.findViewWithTag(layoutTag) instanceof EditText){
		    				EditText textValue = (EditText)layoutView.findViewWithTag(layoutTag);
		    				if ((searchAttrs.getKeepValue()==1)){	    					
		    					searchAttrs.setSearchCriteriaCachedValue(textValue.getText().toString());
		    					gridXml.getColumnAttributes().get(i).setSearchAttrs(searchAttrs);
		    				}
		    				
		    			}else if(layoutView.findViewWithTag(layoutTag) instanceof Spinner){
		    				Spinner spinnerValue = (Spinner)layoutView.findViewWithTag(layoutTag);
		    				if ((searchAttrs.getKeepValue()==1) || ((searchAttrs.getKeepValue()==0) && (initializeSearchListeners)) ) {
		    					
		    					// A spinner is cached as its position in text, for example "2" for
		    					// the third entry, not as its display value.
		    					searchAttrs.setSearchCriteriaCachedValue(String.valueOf(spinnerValue.getSelectedItemPosition()));
		    					gridXml.getColumnAttributes().get(i).setSearchAttrs(searchAttrs);
		    				}
		    			}		    				
		    				
		    			else if(layoutView.findViewWithTag(layoutTag) instanceof Button){
		    				
		    			Button	buttonValue =(Button)layoutView.findViewWithTag(layoutTag);
		    			
		    				if ((searchAttrs.getKeepValue()==1) || ((searchAttrs.getKeepValue()==0) && (initializeSearchListeners))){
			    				searchAttrs.setSearchCriteriaCachedValue(String.valueOf(buttonValue.getText()));
			    				gridXml.getColumnAttributes().get(i).setSearchAttrs(searchAttrs);
		    				}
		    			}
		    		
 		    			
    		} // end search attrs null
    	 }
    	 
    }
		     
    /**
     * Runs the same cache-then-reset pair as the action buttons, so the criteria look alike
     * however the catalogue is closed.
     */
    @Override
    public void storeSearchCriteriaOnDismissal(){
    	storeSearchCriteriaValuesIfNeeded(false);
    	clearSearchCriteriaIfNeeded(false);
    }
    
	/**
	 * Editable-column flags are set only when the configured keyboard flag is 0. A new adapter is
	 * then bound to the table over the current gridRows, and touch is re-enabled after clearGrid
	 * disabled it.
	 */
	private void settingUpGrid() {
		
		if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getSiebenKeyboard() == 0) {
			settingListenersForGridRows();
		}
		TableFixHeaders tbl = (TableFixHeaders) layoutView.findViewById(R.id.table);
		catalogueTableAdapter = new CatalogueTableFixHeadersAdapter(getActivity(), gridRows, gridXml, this);
		catalogueTableAdapter.setGridRows(gridRows); 
		tbl.setAdapter(catalogueTableAdapter);
		catalogueTableAdapter.notifyDataSetChanged();
		setCatalogueTable(tbl); 
		setCatalogueTableAdapter(catalogueTableAdapter);
		tbl.setDisableTouchEvent(false);
		
	}
	
	@Override
	public CatalogueTableFixHeadersAdapter getCatalogueTableAdapter() {
		return catalogueTableAdapter;
	}
	
	public void setCatalogueTableAdapter(CatalogueTableFixHeadersAdapter catalogueTableAdapter) {
		this.catalogueTableAdapter = catalogueTableAdapter;
	}
	
	/**
	 * Marks each editable column true in a boolean array sized by the visible column count,
	 * indexing by position among all columns. With three columns, two of them visible and only
	 * index 1 editable, the array is [false, true]. The same array instance is given to every row.
	 */
	private void settingListenersForGridRows() {
		
		ArrayList<GridColumnAttributes> entireColumns = gridXml.getColumnAttributes();
		int visibleColumnCount = 0;
		int allColumncount = entireColumns.size();
		
		for(int i = 0; i < allColumncount; i++) {
			
			if(entireColumns.get(i).isVisible() == true)
				visibleColumnCount++;
		}
		
		boolean isEditableColumns[] = new boolean[visibleColumnCount];
		
		for(int nRow = 0; nRow < gridRows.size(); nRow++) {
			
			for(int i = 0; i < allColumncount; i++) {
				
				if(entireColumns.get(i).isEditable() == true) {
					isEditableColumns[i] = true;
				}
			}
			
			gridRows.get(nRow).setEditableColumns(isEditableColumns);
		}
	}
	
	/**
	 * Closes the grid keyboard if it is open. Once a table exists, it also blocks touches, resets
	 * the table, disposes the dispatcher and empties gridRows. Before the first search the table
	 * is null, so only the keyboard step runs.
	 */
	private void clearGrid() {
		GridKeyboard gk = (GridKeyboard)layoutView.findViewById(R.id.GridKeyboardSales);
		
		if(gk.getVisibility() == View.VISIBLE) {
			gk.close();
		}
		
		if(catalogueTable != null) {
			catalogueTable.setDisableTouchEvent(true);
			catalogueTable.resetTable();
			getTextViewChangedDispatcher().dispose();
		 	gridRows.clear();
		}
	}
	
	/**
	 * Must be called before onViewCreated, which builds the criteria from this object.
	 */
	public void setGridXML(XVanGridXMLParsing xmlGrid) {
		this.gridXml = xmlGrid;
	}
	

	/**
	 * Runs the product query off the main thread. Its arguments are the range checkbox visibility
	 * and 1 or 0 for its checked state. onPreExecute shows a progress dialog, and onPostExecute
	 * dismisses it before checking the response.
	 */
	private class GetProductsAsyncTask extends AsyncTask<Integer, Void, JSONArray> {
		
		@Override
		protected void onPreExecute()  {
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanCatalogueProgressDialogGettingProducts));
		}

		@Override
		protected JSONArray doInBackground(Integer... params) {
			
			// Inside this method, params is the task's argument array and hides the fragment's
			// params field.
			ConfigObjectXvan configObject = ((XVanApp)activityContext.getApplication()).getConfigurationObject();
			Integer sdtid = ((XVanApp)activityContext.getApplication()).getSDT().getSdtid();

			// Full range search only when the range checkbox is visible and checked
			Integer fullRange = params[0];
			Integer fullRangeChecked = params[1];
			// Full range is on only for visibility 0 (View.VISIBLE) with checked 1: (0, 1) gives
			// true, while (4, 1) from a hidden box gives false.
			boolean isFullRangeDialog = 
					(fullRange == 0 && fullRangeChecked == 1) ? true : false;
			
			JSONArray jsonArray = null;
			//from SUP dbc
			if(DatabaseFunctions.getConnectionType(activityContext)== ConnectionTypes.CONNECTION_TYPE_SUP ){		
				XVanSupDBConnector supDb = new XVanSupDBConnector(activityContext);
				Integer pstid = ((XVanApp)activityContext.getApplication()).getCurrentPSTID();
				Integer wrhid = ((XVanApp)activityContext.getApplication()).getCurrentWRHID();
				 
				String[] replaceRules = ((XVanApp)activityContext.getApplication()).getAlphabetReplacenents();
				String[]criteriaForSql =supDb.createSearchCriteriaForCatalogue(gridXml.getColumnAttributes(), replaceRules);
				jsonArray =
								 supDb.getProducts(sdtid,pstid,wrhid,gridXml.getOfflineSql(),criteriaForSql);
			}else{
				// Otherwise products come from DatabaseFunctions, using the configured ids and the
				// full-range flag.
				jsonArray = DatabaseFunctions.getProductsFromSTI(
						activityContext, gridXml, configObject.getPstid(), configObject.getWrhid(), configObject.getCurid(),
						isFullRangeDialog, sdtid);
	
			}
			return jsonArray;
			
		}
		
		/**
		 * The result is expected as an array whose first object has a success flag, a description
		 * used when the flag is false, and a data array of rows. A null result, a false flag,
		 * missing or empty data or a parse error each shows a message and leaves the grid empty.
		 * Only non-empty data reaches settingUpGrid.
		 */
		@Override
		protected void onPostExecute(JSONArray jsonArray) {
			
			dismissActivitysProgressDialog();
			
			if(jsonArray == null) {
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			
			try {
				
				JSONObject response = jsonArray.getJSONObject(0);
				
				if(!response.getBoolean("success")) {
					showFatalMessage(response.getString("description"));
					return;
				}
				
				jsonArray = response.getJSONArray("data");
				
				if(jsonArray == null) {
					showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				else {
					// An empty data array is reported as an informative no-rows message rather
					// than as an error.
					if(jsonArray.length() > 0) {
		    			addingRowsInGrid(jsonArray);
					}
					 else {
						 // No Results 
						 showInformativeMessage(activityContext.getString(R.string.XVanCatalogueNoRows));
						 return;
				    }
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				showFatalMessage(e.getMessage());
				return;
			}
		    // Last Step the final presentation grid
		    settingUpGrid();

		}
		
	}
	
	/**
	 * Copies the chosen spinner entry into its search attributes: index 1 of the selection row
	 * becomes the store value and index 0 the display value. When nothing is selected, the
	 * previous values stay.
	 */
	private class CriteriaSpinnerItemSelected implements OnItemSelectedListener {
		
		private GridSearchAttributes gridSearchItem;
		
		public CriteriaSpinnerItemSelected(GridSearchAttributes gridSearchItem) {
			
			this.gridSearchItem = gridSearchItem;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {

			String storeValue = gridSearchItem.getSQLCategoryHelper().getSelectionValues()[position][1];
			String displayValue = gridSearchItem.getSQLCategoryHelper().getSelectionValues()[position][0];
			gridSearchItem.setStoreValue(storeValue);
			gridSearchItem.setDisplayValue(displayValue);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * Opens a floating category window anchored to the clicked button. When an item is picked, its
	 * display value and outline are written into the search attributes and onto the button.
	 */
	private class CriteriaCategoryOnClickListener implements OnClickListener{

		private GridSearchAttributes gridSearchItem;
		private FloatingWindow<FloatingWindowObject> window;
		private View view; 
		
		public CriteriaCategoryOnClickListener(GridSearchAttributes gridSearch) {
			this.gridSearchItem = gridSearch;
		}
		
		@Override
		public void onClick(View v) {
			view = v;
			createFloatingWindow();
		}
		
		private void createFloatingWindow() {
			
			String filterValue = "";
			if(view != null){
				if(view instanceof CustomTextDeleteTextView ){
					// The button's tag is passed as the window's filter; it holds the outline of
					// the last pick, or "" after clearing.
					filterValue = view.getTag().toString();
				}
				
			}
			this.window = new FloatingWindow<FloatingWindowObject>(activityContext, view);
			// The window is stored on the fragment too, so a configuration change can dismiss it.
			categorywindow = window;
			this.window.setFloatingPosition(FLOATING_POSITION.FROM_VIEW);
		
			this.window.setRootNode(gridSearchItem.getCategoryHelper(), filterValue);
			this.window.setHomeVisible(true);
			
            
            this.window.setOnNavigationListener(new FloatingWindow.NavigationListener() {
				
				@Override
				public void onNavigate(FloatingWindowObject entity) {
					
				}
				
				@Override
				public void onItemClick(FloatingWindowObject entity) {
					
					CategoryFilterHelperClass categoryFilter = (CategoryFilterHelperClass) entity.getObject();
						
					((GridSearchAttributes)gridSearchItem).setDisplayValue(categoryFilter.getDisplayValue());
					((GridSearchAttributes)gridSearchItem).setStoreValue(categoryFilter.getOutline());
					
					((CustomTextDeleteTextView)view).setText(categoryFilter.getDisplayValue());
					view.setTag(categoryFilter.getOutline());
					
					// The clear icon is shown unless the picked text equals the navigation text,
					// compared without case.
					if(((CustomTextDeleteTextView)view).getText().toString().equalsIgnoreCase(
							
							activityContext.getString(R.string.FloatingWindowNavigationText))) {
						((CustomTextDeleteTextView)view).hideClearButton();
					}
					else { ((CustomTextDeleteTextView)view).showClearButton(); }
					
					window.dismiss();
				}
			});
            
            this.window.setNavigationDefaultText(activityContext.getString(R.string.FloatingWindowNavigationText));
            this.window.show();
		}
		
	}
	
	/**
	 * Clears a category button when a touch ends over its clear icon at the right edge. Text, tag
	 * and store value are reset, and the touch is consumed so the click listener does not open the
	 * window. Other touches return false and go on to normal click handling.
	 */
	private class CustomTextDeleteTextViewTouchListener implements OnTouchListener {
		
		GridSearchAttributes tempSearch;
		public CustomTextDeleteTextViewTouchListener(GridSearchAttributes tempSearch ){
			this.tempSearch = tempSearch;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Clears the value when the delete button of the CustomTextDeleteTextView is touched
			CustomTextDeleteTextView buttonRef = (CustomTextDeleteTextView)v; 
			
			if(event.getAction() == MotionEvent.ACTION_UP) {
				
				// Requesting focus runs the button's focus listener, which closes the grid
				// keyboard for the main category button.
				buttonRef.requestFocus();
				
				// Index 2 of the compound drawables is the right-hand drawable; without one, no
				// clearing happens.
				if ((buttonRef.getCompoundDrawables()[2] != null)) {
					
					// The icon area starts at width minus right padding minus icon width. With
					// width 300, padding 10 and a 24 pixel icon, touches past x 266 clear the
					// button.
					if(event.getX() > (buttonRef.getWidth() - buttonRef.getPaddingRight() - 
							buttonRef.imgClearButton.getIntrinsicWidth())) {
						
						buttonRef.setText(activityContext.getString(R.string.FloatingWindowNavigationText));
						buttonRef.setTag("");
						buttonRef.hideClearButton();
						buttonRef.justCleared = true;
						buttonRef.setPressed(false);
						tempSearch.setStoreValue(null);
						
						return true; //consumed
					}
				}
			}
			
			return false;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Only the reference is dropped here; the window itself is not dismissed.
		categorywindow = null;
		super.onDestroyView();
	}

}
