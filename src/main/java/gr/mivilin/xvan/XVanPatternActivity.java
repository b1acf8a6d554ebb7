/*
 * Pattern screen that shows a single XVanPatternFragment inside a ViewPager created in code, with
 * a summary line of total quantities below it. On creation it loads unit types if XVanApp has none
 * and runs application initialization if XVanApp asks for it, using the salesman id already stored
 * on the application object. The fragment calls back into the activity to show messages, open the
 * quantity-edit popup and report totals. The popup's result is passed back to the same fragment
 * through the patternFragment field.
 */
package gr.mivilin.xvan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.model.UNI;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarTab;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivityWithTabs;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomViewPagerAdapter;
import gr.mivilin.xvan.application.ApplicationInitialization;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.fragments.XVanPatternFragment;
import gr.mivilin.xvan.popupwindow.XVanEditQuantityPopUp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class XVanPatternActivity extends CustomFragmentActivityWithTabs implements XVanPatternFragment.PatternCallbacks, XVanEditQuantityPopUp.EditListener
{

	/**
	 * A separate static from the menu activity's field with the same name; here too it is only
	 * ever switched to the dark theme name.
	 */
	public static String mainTheme = "PocketBizLightTheme";
	/**
	 * Kept so the popup's edited value can be forwarded to this fragment in onSetttingValue.
	 */
	private XVanPatternFragment patternFragment;

	private TextView generalSummary;

	private int theme = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		theme = getIntent().getIntExtra("theme", 0);

		this.addWatermarkIfNeeded(false, "release", 210723113, "9.0.0.210723(1137)-63a5c17");


		theme = getIntent().getIntExtra("theme", 0);

		// An extra of 0, or no extra at all, selects the dark theme.
		if(theme == 0){
			mainTheme = "PocketBizDarkTheme";
			this.setTheme(R.style.PocketBizDarkTheme);
		}	

		this.setContentView(R.layout.xvan);

		initializeConfigurationValues();

		initializeWidgets();
	}

	/**
	 * The two tasks can run at once and both use activitysProgressDialog.
	 */
	private void initializeConfigurationValues()
	{
		if(((XVanApp) activityContext.getApplication()).getUniResults() == null)
			new GetUNIAsyncTask().execute();

		if(((XVanApp) activityContext.getApplication()).initApplication())
		{
			// This id is read from XVanApp rather than from the intent, so it must already have
			// been stored on the application object.
			String slmid = ((XVanApp) getApplication()).getSlmid();
			new InnerAppInit(this, slmid, activitysProgressDialog).execute(); 
		}
	}
	
	private void initializeWidgets()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayoutForPager);
		
		// The pager is built in code, given full-size layout parameters and a resource id, then
		// placed into the layout's container.
		pager = new ViewPager(activityContext);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        pager.setId(R.id.VIEW_PAGER_ID);
        layout.addView(pager);
        
        generalSummary = (TextView) findViewById(R.id.XVanGeneralSummary);
        
        initializeTabs();
	}


	private void initializeTabs()
	{
		
		// One tab only, holding the pattern fragment that the callbacks below talk to.
		ActionBarTab[] tabs = new ActionBarTab[1];
		
		ActionBarTab tab1 = new ActionBarTab();
		patternFragment = new XVanPatternFragment();
		tab1.setFragment(patternFragment);
		tabs[0] = tab1;
				
		CustomViewPagerAdapter adapter = new CustomViewPagerAdapter((CustomFragmentActivityWithTabs)activityContext, getSupportFragmentManager(), tabs);
				
		pager.setAdapter(adapter);
        
	}

	@Override
	public void showMessage(String message)
	{
		showAlertDialog(message);
	}


	@Override
	public void createPopUpToEditQuantity(int position, String valueName,
			String sign, View clickedview) {
		// Opens the editor centered on screen; its result returns through onSetttingValue.
		new XVanEditQuantityPopUp(activityContext, clickedview, position, valueName, sign).showAtCenter();

	}

	private class InnerAppInit extends ApplicationInitialization
	{

		public InnerAppInit(Activity activityContext, String slmid, ProgressDialog dialog) {
			super(activityContext, slmid, dialog);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Unlike the menu version, success starts no configuration loading; only failures are
			// reported.
			dismissActivitysProgressDialog();

			if(this.getError())
			{	
				showFatalMessage(this.getMessage());
			}
		}

	}
	

	/**
	 * Builds the label followed by "quantity unit" pairs separated by commas, in the HashMap's key
	 * order, which is unspecified. For example, {kg=2.5, pcs=3.0} gives "...2.5 kg, 3.0 pcs" in
	 * either order, and an empty map leaves only the label.
	 */
	@Override
	public void getTotalQuantities(HashMap<String, Float> units) 
	{
		StringBuilder result = new StringBuilder();
		
		Iterator<String> iterator = units.keySet().iterator();

		result.append("Σύνολο: ");
		
		while(iterator.hasNext())
		{
			String key = iterator.next();
			result.append(units.get(key));
			result.append(" ");
			result.append(key);
			
			if(iterator.hasNext())
				result.append(", ");
		}
		
		setGeneralSummary(result.toString());
	}
	

	/**
	 * The float is cast to int, which truncates toward zero, so 2.7 becomes 2.
	 */
	@Override
	public void onSetttingValue(float value) 
	{
		patternFragment.editQuantity((int)value);
	}


	private void setGeneralSummary(String result)
	{
		generalSummary.setText(result);
	}

	
	/**
	 * Simple message box titled "XVan" whose single OK button only closes it.
	 */
	private void showAlertDialog(String message)
	{

		// CREATE A BUILDER.
		AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);


		// SET THE MESSAGE.
		builder.setMessage(message);

		// SET THE TITLE AND NEUTRAL BUTTON // CLICK LISTENER.
		builder.setTitle("XVan");
		builder.setNeutralButton("OK",new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});

		// SHOW THE CONTENTS OF THE DIALOG.
		builder.show(); 

	}
	
	private class GetUNIAsyncTask extends AsyncTask<Void, Void, JSONArray> 
	{
		@Override
		protected void onPreExecute() 
		{
			// Opens a new dialog and stores it in the shared field, so
			// dismissActivitysProgressDialog in onPostExecute closes it.
			activitysProgressDialog = ProgressDialog.show(activityContext, getString(R.string.XVanProgressDialogTitle), getString(R.string.XVanActivityGetUnitTypes));
		}

		@Override
		protected JSONArray doInBackground(Void... params)
		{
			return DatabaseFunctions.getUniFields(activityContext);
		} 

		@Override
		protected void onPostExecute(JSONArray result)
		{
			super.onPostExecute(result);

			dismissActivitysProgressDialog();

			// Every failure here, including a null result, an unsuccessful status or missing data,
			// is shown as a fatal message.
			if(result == null)
			{
				showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}

			try 
			{
				final JSONObject status = result.getJSONObject(0);

				boolean successful = status.getBoolean("success");

				if(!successful)
				{
					showFatalMessage(status.getString("description"));
					return;
				}

				JSONArray data = status.getJSONArray("data");

				if(data == null)
				{
					showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}

				parseResultsAndCache(data);

			}
			catch(Exception ex)
			{
				showFatalMessage(ex.getMessage());
			}

		}



		/**
		 * The list is built in the returned order. If any read throws, nothing is cached and the
		 * caller shows the exception as fatal.
		 */
		private void parseResultsAndCache( JSONArray array) throws Exception
		{

			ArrayList<UNI> uniResults = new ArrayList<UNI>(); 

			for(int i = 0; i < array.length(); ++i) 
			{
				UNI obj = new UNI();

				JSONObject jsonObject = array.getJSONObject(i);

				obj.setUniid(jsonObject.optString("uniid"));
				obj.setUniname(jsonObject.getString("uniname"));
				obj.setUnishortname(jsonObject.getString("unishortname"));

				uniResults.add(obj);
			}
			((XVanApp) getApplication()).setUniResults(uniResults);

			// The same list is given to XVanApp and to the persisted holder, following the load,
			// modify, save pattern.
			XVanAppHolder holder = AppHolderUtilities.checkApplicationHolder(activityContext);
			holder.setUniResults(uniResults);
			AppHolderUtilities.saveAppHolder(activityContext, holder);
		}

	}
    
}
