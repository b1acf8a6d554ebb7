/*
 * Shows the products of one chosen set, lets the user pick how many sets to add, and hands the
 * scaled products back to the host activity. After the view is built, a background task loads the
 * set's rows from the database and turns them into product items, which are stored on the set and
 * shown in a list. The count text view holds the number of sets. The plus and minus buttons and
 * the quantity dialog change it, and each change recomputes totals on throwaway copies. The tick
 * button runs a second task that scales the stored items in place, closes the header fragment and
 * this dialog, and passes the items to the activity.
 */
package gr.mivilin.xvan.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.model.ProductItem;
import gr.mivilin.pocketbizorderclasses.model.SetObject;
import gr.mivilin.pocketbizorderclasses.superclasses.DialogFragmentCommunicatingWithDatabase;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.adapters.XVanSetDetailsListViewAdapter;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.calculatevalues.CalculateDetailValues;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;

/**
 * Full-screen dialog for one set. It relies on the superclass for activityContext, layoutView and
 * the progress dialog.
 */
public class XVanSetsDetailsFragment extends DialogFragmentCommunicatingWithDatabase {

	/**
	 * Host activity callback. It is set in onCreate by casting the activity, so the host must
	 * implement the interface below or the cast throws.
	 */
	private onPassingParametersFromSetsDetailFragment passingParametersSetsListener;
	/**
	 * Set taken from the arguments. Its items are filled by the parse step and later scaled in
	 * place when the set is passed on.
	 */
	private SetObject selectedSet;
	/**
	 * Kept from onCreateView so that populateList can build the adapter later, after the async
	 * load finishes.
	 */
	private LayoutInflater inflater;
	/**
	 * Shows the chosen number of sets. Every handler reads the count back from this text rather
	 * than from a field.
	 */
	private TextView selectedSetTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		passingParametersSetsListener = (onPassingParametersFromSetsDetailFragment) activityContext;
		setStyle(0, R.style.PocketBizDarkTheme_NoActionBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// showView sets layoutView, which every findViewById below and in setHeader uses, so it
		// must run first.
		showView(R.layout.sets_detail, inflater, container);
		if (getArguments() != null)
			setHeader(getArguments());
		
		this.inflater = inflater;

		selectedSetTextView = (TextView) layoutView.findViewById(R.id.SetQuantityTextView);
		selectedSetTextView.setOnClickListener(setQuantityClickListener);

		ImageView addQuantity = (ImageView) layoutView.findViewById(R.id.setsaddQuantity);
		addQuantity.setOnClickListener(incrementQuantityByOne);
		ImageView minusQuantity = (ImageView) layoutView.findViewById(R.id.setsminusQuantity);
		minusQuantity.setOnClickListener(decrementQuantityByOne);

		ImageView tick = (ImageView) layoutView.findViewById(R.id.SetsDetailTick);
		tick.setOnClickListener(addSetProductsToDetailsImageViewClickListener);
		return layoutView;
	}

	/**
	 * Reads the set from the "selectedSet" argument and puts its description into the title. The
	 * load task and all quantity handlers depend on the set being present.
	 */
	private void setHeader(Bundle arguments) {
		selectedSet = (SetObject) arguments.get("selectedSet");
		
		TextView title = (TextView) layoutView.findViewById(R.id.SetsDetailFragmentTitle);
		title.setText(activityContext.getString(R.string.XVanSetsDetailFragmentTitle, selectedSet.getDescr()));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Posting to a Handler on the current thread delays the load until the current message is
		// handled, so the view is fully created before the progress dialog and the list are
		// touched.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				new getSetItemsBySetIdFromTblSetsDetailAsyncTask().execute();

			}
		});
	}

	View.OnClickListener addSetProductsToDetailsImageViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A set is passed on only when the shown quantity is a whole number other than 0.
			if (getNumberOfSets() != 0)
				new PassParametersInDetailsTask().execute();
			else
				Toast.makeText(activityContext, "You can not add set with zero quantity", Toast.LENGTH_LONG).show();
		}
	};

	View.OnClickListener setQuantityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			insertQuantityDialog();
		}
	};

	View.OnClickListener incrementQuantityByOne = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Text that does not parse counts as 0 here, so the first tap then shows 1. For
			// example, "5" becomes "6" and totals are recomputed for 6 sets.
			int numberOfSets = getNumberOfSets() + 1;
			selectedSetTextView.setText(Integer.toString(numberOfSets));
			updateProductQuantitiesAndCalculateNetAndSumValues(Integer.valueOf(selectedSetTextView.getText().toString()));
		}

	};

	View.OnClickListener decrementQuantityByOne = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int numberOfSets = getNumberOfSets();
			// The count stops at 0, so this button never makes it negative.
			if (numberOfSets != 0) {
				--numberOfSets;
				selectedSetTextView.setText(Integer.toString(numberOfSets));
				updateProductQuantitiesAndCalculateNetAndSumValues(Integer.valueOf(selectedSetTextView.getText().toString()));
			}
		}
	};

	/**
	 * Parses the count text and returns 0 when the text is empty or not an integer. Callers
	 * therefore treat bad input the same as zero sets.
	 */
	private int getNumberOfSets() {
		String numberOfSets = selectedSetTextView.getText().toString();
		int convertedNum = 0;
		try {
			convertedNum = Integer.parseInt(numberOfSets);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertedNum;
	}

	/**
	 * Opens a modal prompt that accepts numeric input only and writes the typed value straight
	 * into the count text.
	 */
	private void insertQuantityDialog() {
		AlertDialog.Builder quantityAlertDialog = new AlertDialog.Builder(activityContext);
		final LayoutInflater alertDialogInflater = LayoutInflater.from(activityContext);

		View insertQuantityView = alertDialogInflater.inflate(R.layout.xvan_header_alert_edit_listitems, null);
		quantityAlertDialog.setView(insertQuantityView);
		quantityAlertDialog.setTitle(R.string.BarcodeScanningSelectQuantity);

		final EditText editText = (EditText) insertQuantityView.findViewById(R.id.XVanHeaderAlertDialogEditText);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		quantityAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The raw text is shown as typed. If it is empty, getNumberOfSets yields 0, so
				// totals are computed for zero sets.
				selectedSetTextView.setText(editText.getText().toString() );
				updateProductQuantitiesAndCalculateNetAndSumValues(getNumberOfSets());
				dialog.dismiss();
			}
		});

		quantityAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// created after the buttons are set so the dialog includes them
		final AlertDialog insertQuantityDialog = quantityAlertDialog.create();
		insertQuantityDialog.show();
		// Called after show, this stops back presses and outside taps from closing the prompt, so
		// only OK or Cancel close it.
		insertQuantityDialog.setCancelable(false);
	}
	
	/**
	 * Turns each database row into an XVanProductItem whose quantity is for one set. It stores the
	 * list on the set and then fills the list view. Optional fields stay at the item's defaults
	 * when the row lacks them.
	 */
	private void parsetblSetsDetailResponce(JSONArray responce) throws Exception {
		ArrayList<ProductItem> setItemsList = new ArrayList<ProductItem>(responce.length());
		for (int i = 0; i < responce.length(); i++) {
			JSONObject tblSetsDetailObj = responce.getJSONObject(i);
			XVanProductItem oSet = new XVanProductItem();

			oSet.setCode(tblSetsDetailObj.optString("codcode"));

			if (!tblSetsDetailObj.isNull("DiscGroupID"))
				oSet.setStiDiscGroupID(tblSetsDetailObj.optInt("DiscGroupID"));

			if (!tblSetsDetailObj.isNull("setdisc1"))
				oSet.setItemDiscount((float) tblSetsDetailObj.optDouble("setdisc1"));
			if (!tblSetsDetailObj.isNull("setdisc2"))
				oSet.setPricelistDiscount((float) tblSetsDetailObj.optDouble("setdisc2"));

			if (!tblSetsDetailObj.isNull("sellprice"))
				oSet.setPrice((float) tblSetsDetailObj.optDouble("sellprice"));

			oSet.setProductName(tblSetsDetailObj.optString("stiname"));
			oSet.setStiid(tblSetsDetailObj.optString("stiid"));

			// The per-set qty seeds three fields at once: initial, current and increment quantity.
			if (!tblSetsDetailObj.isNull("qty")) {
				oSet.setInitialQtya((float) tblSetsDetailObj.optDouble("qty"));
				oSet.setQuantity((float) tblSetsDetailObj.optDouble("qty"));
				oSet.setIncrementQuantity((float) tblSetsDetailObj.optDouble("qty"));
			}

			// Zero ratios are skipped as well as nulls, so the item keeps its default ratio rather
			// than a 0 that the quantity conversion would receive.
			if (!tblSetsDetailObj.isNull("stiratiofrom") && tblSetsDetailObj.getDouble("stiratiofrom") != 0)
				oSet.setStiratiofrom((float) tblSetsDetailObj.optDouble("stiratiofrom"));
			if (!tblSetsDetailObj.isNull("stiratioto") && tblSetsDetailObj.getDouble("stiratioto") != 0)
				oSet.setStiratioto((float) tblSetsDetailObj.optDouble("stiratioto"));

			if (!tblSetsDetailObj.isNull("vatid"))
				oSet.setVatid(tblSetsDetailObj.getInt("vatid"));
			// Some columns may hold the text "null", so that text is treated the same as a missing
			// value.
			if (!tblSetsDetailObj.isNull("vatpcnt") && !tblSetsDetailObj.getString("vatpcnt").equalsIgnoreCase("null"))
				oSet.setVatPcnt((float) tblSetsDetailObj.getDouble("vatpcnt"));
			if (!tblSetsDetailObj.isNull("DiscGroupID") && !tblSetsDetailObj.getString("DiscGroupID").equalsIgnoreCase("null"))
				oSet.setStiDiscGroupID(tblSetsDetailObj.getInt("DiscGroupID"));

			// Missing stock defaults to 0.
			oSet.setStock((float) tblSetsDetailObj.optDouble("AvailableStock", 0));

			oSet.setUniname(tblSetsDetailObj.optString("unishortname"));
			oSet.setUniida(tblSetsDetailObj.optString("uniida", null));
			oSet.setUniidb(tblSetsDetailObj.optString("uniidb", null));
			oSet.setSetid(tblSetsDetailObj.optString("setid", null));
			oSet.setPSTID(((XVanApp) activityContext.getApplication()).getCurrentPSTID());
			oSet.setSetDescription(selectedSet.getDescr());
			oSet.setSetDetailId(tblSetsDetailObj.optString("setdetailid"));
			// The per-item stock breakdown and stock id are read only when the application's
			// getUpdQty() value is non-zero.
			if (((XVanApp) activityContext.getApplication()).getSDT().getUpdQty() != 0) {
				if (!tblSetsDetailObj.isNull("SalesQty") && !tblSetsDetailObj.getString("SalesQty").equalsIgnoreCase("null"))
					oSet.setSalesStock((float) tblSetsDetailObj.getDouble("SalesQty"));
				if (!tblSetsDetailObj.isNull("ReturnQty") && !tblSetsDetailObj.getString("ReturnQty").equalsIgnoreCase("null"))
					oSet.setReturnStock((float) tblSetsDetailObj.getDouble("ReturnQty"));
				if (!tblSetsDetailObj.isNull("LoadQty") && !tblSetsDetailObj.getString("LoadQty").equalsIgnoreCase("null"))
					oSet.setLoadStock((float) tblSetsDetailObj.getDouble("LoadQty"));
				if (!tblSetsDetailObj.isNull("FreshQty") && !tblSetsDetailObj.getString("FreshQty").equalsIgnoreCase("null"))
					oSet.setFreshStock((float) tblSetsDetailObj.getDouble("FreshQty"));
				if (!tblSetsDetailObj.isNull("ExpiredQty") && !tblSetsDetailObj.getString("ExpiredQty").equalsIgnoreCase("null"))
					oSet.setExpiredStock((float) tblSetsDetailObj.getDouble("ExpiredQty"));
				if (!tblSetsDetailObj.isNull("VehicleStockID") && !tblSetsDetailObj.getString("VehicleStockID").equalsIgnoreCase("null"))
					oSet.setItemStockID(tblSetsDetailObj.getString("VehicleStockID"));

			}

			setItemsList.add(oSet);
		}
		selectedSet.setSetItems(setItemsList);
		populateList(setItemsList);
	}

	/**
	 * Loads the set's detail rows off the main thread, showing a progress dialog while the work
	 * runs.
	 */
	private class getSetItemsBySetIdFromTblSetsDetailAsyncTask extends AsyncTask<Void, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.app_name),
					getString(R.string.XVanSetsHeaderFragmentGettingSetDetails));
		}

		@Override
		protected JSONArray doInBackground(Void... arg0) {
			return DatabaseFunctions.getSetItemsBySetIdFromTblSetsDetail(activityContext, selectedSet.getSetid());
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			try {
				// The response is expected to be an array whose first object carries success,
				// description and data. An empty or missing response is reported as a fatal error.
				if (result == null || result.length() == 0){
					showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				JSONObject modifiedResult = result.getJSONObject(0);
				if(!modifiedResult.getBoolean("success")){
					showFatalMessage(modifiedResult.getString("description"));
					return;
				}
				JSONArray jsonArray = modifiedResult.getJSONArray("data");
				if (jsonArray == null){
					showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				else if (jsonArray.length() == 0) {
					showInformativeMessage(getString(R.string.XVanSetsHeaderFragmentNoItemsForTheSelectedSetFound));
					return;
				}
				parsetblSetsDetailResponce(jsonArray);
				// Totals start out computed for a single set.
				updateProductQuantitiesAndCalculateNetAndSumValues(1);
			} catch (Exception e) {
				showFatalMessage(e.getMessage());
				e.printStackTrace();
			}
		}

		
	}

	/**
	 * Scales the stored set items by the chosen count and hands them to the activity, closing this
	 * dialog and the header fragment.
	 */
	class PassParametersInDetailsTask extends AsyncTask<Void, Void, Boolean>{

		XVanSetsHeaderFragment headerFragment;
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name),
					activityContext.getString(R.string.XVanSetsDetailsFragmentPassingInfoToDetails));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			headerFragment = (XVanSetsHeaderFragment) ((XVanActivity) activityContext).getSupportFragmentManager().findFragmentByTag("SetsHeaderFragment");
			// The tick handler only starts this task when getNumberOfSets is non-zero, so the text
			// parses here.
			return passingParametersInDetails(Integer.valueOf(selectedSetTextView.getText().toString()));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissActivitysProgressDialog();
			// The header fragment is found by the tag "SetsHeaderFragment" in doInBackground and
			// is closed together with this dialog before the items are delivered.
			headerFragment.dismiss();
			dialog.dismiss();
			passingParametersSetsListener.onPassedParameterFromSetsDetail(selectedSet.getSetItems());
		}

		/**
		 * Multiplies each stored item's quantity in place and recomputes its second-unit quantity
		 * from the ratios. For example, 2 per set and 3 sets gives 6. Afterwards the items no
		 * longer hold per-set amounts. Any exception makes it return false.
		 */
		private boolean passingParametersInDetails(int selectedSetQty) {
			try {
				for (int i = 0; i < selectedSet.getSetItems().size(); i++) {
					XVanProductItem item = (XVanProductItem) selectedSet.getSetItems().get(i);
					item.setQuantity(item.getQuantity() * selectedSetQty);
					item.setQuantityB(CalculateQtys.CalculateOtherQty(true, item.getQuantity(), item.getStiratiofrom(), item.getStiratioto()));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Recomputes totals on fresh copies, so the stored per-set quantities stay unchanged however
	 * often the count changes. For example, 2.5 per set and 4 sets gives 10. Each copy gets its
	 * position in a parallel index list, 0 to n-1, which is passed on with the copies. Exceptions
	 * are printed and the totals are left as they were.
	 */
	private void updateProductQuantitiesAndCalculateNetAndSumValues(Integer numberOfSets) {
		try{
			ArrayList<XVanProductItem> setProductsList = new ArrayList<XVanProductItem>(selectedSet.getSetItems().size());
			ArrayList<Integer> setProductsListIndexes = new ArrayList<Integer>();
			for (int i = 0; i < selectedSet.getSetItems().size(); i++) {

				XVanProductItem setItem = (XVanProductItem) selectedSet.getSetItems().get(i);
				XVanProductItem setProduct = new XVanProductItem();

				setProduct.setQuantity(setItem.getQuantity()*numberOfSets);
				setProduct.setQuantityB(CalculateQtys.CalculateOtherQty(true, setProduct.getQuantity(),setItem.getStiratiofrom(), setItem.getStiratioto()));
				setProduct.setPrice(setItem.getPrice());
				setProduct.setVatPcnt(setItem.getVatPcnt());

				setProduct.setItemDiscount(setItem.getItemDiscount());
				setProduct.setPricelistDiscount(setItem.getPricelistDiscount());
				
				setProductsList.add(setProduct);
				setProductsListIndexes.add(setProductsList.size()-1);
			}
			CalculateDetailValues.CalculateNetAndSumValues(activityContext, setProductsList, true, false, setProductsListIndexes);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter for each call, using the inflater kept from onCreateView.
	 */
	private void populateList(ArrayList<ProductItem> setItemsList) {
		final ListView listView = (ListView) layoutView.findViewById(R.id.SetDetailListView);
		XVanSetDetailsListViewAdapter adapter = new XVanSetDetailsListViewAdapter(activityContext, inflater, setItemsList);
		listView.setAdapter(adapter);
	}

	/**
	 * Implemented by the host activity. setItems receives the set's list of scaled product items.
	 */
	public interface onPassingParametersFromSetsDetailFragment {
		void onPassedParameterFromSetsDetail(Object setItems);
	}
}
