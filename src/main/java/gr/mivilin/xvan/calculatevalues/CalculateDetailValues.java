package gr.mivilin.xvan.calculatevalues;

import android.app.Activity;
import android.content.Context;

import gr.mivilin.pocketbizorderclasses.discounts.DiscountCalcObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.Parameters;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.usageclasses.VatDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CalculateDetailValues {

	/**
	 * Calculation of net value for each detail line
	 */
	public static Parameters CalculateNetValue(Context Ctx, XVanProductItem pxo) throws Exception {
		// Gross is rounded before any discount, so every discount mode starts from the rounded
		// line value.
		float grossvalue = RoundingFunctions.RoundValue(pxo.getPrice() * pxo.getQuantity());
		
		ConfigObjectXvan conf = ((XVanApp) Ctx.getApplicationContext()).getConfigurationObject();
		
		//Initialize the array of the available discount levels for further calculations
		ArrayList<DiscountCalcObject> dcoArray = SetDiscountPercents(SetDiscountLevels(Ctx), pxo);
		ArrayList<DiscountCalcObject> dcoArraySum = null;
		// Built from new objects, so the value calculation below does not change the summed
		// percents.
		if (conf.getRoundTypeLineValues() == 1 || conf.getRoundTypeLineValues() == 2) {
			//Sum discount levels if there are same levels for net value calculation from percent
			dcoArraySum = SetSumDiscountLevels(dcoArray);
		}
		
		if (conf.getRoundTypeLineValues() == 3){
			//Calculation of discount levels values on gross value
			dcoArray = SetDiscountValues(grossvalue, dcoArray);
		}
		else {
			//Calculation of discount levels values on remaining net value (discount to discount is included)
			dcoArray = SetValuesForAffectingNet(conf.getRoundTypeLineValues(), grossvalue, dcoArray);
		}
		
		//Calculation of the total value of the additional costs (EFK)
		float generalefkValue = SetGeneralEFK(pxo);
		float netvalue = 0;
		//set and calculate net value
		if (conf.getRoundTypeLineValues() == 0 || //standard way of discount subtracting from gross value
			conf.getRoundTypeLineValues() == 5){ //standard way of discount subtracting from gross value
			// Types 0 and 5 subtract each level's amount from gross, then add EFK, which no
			// discount reduces.
			netvalue = SetStandardNetValue(grossvalue, dcoArray);
			//net value with the EFK value included
			netvalue = netvalue + generalefkValue;
		}
		else if (conf.getRoundTypeLineValues() == 3){//subtraction on gross value and EFK
			float efkandnet = SetEFKAndNetValue(pxo);
			// Discounts here are taken from price * quantity alone but subtracted from (price +
			// EFK) * quantity. EFK is therefore already inside the net and is not added again.
			netvalue = SetNetValueForEFKAndNetValue(efkandnet, dcoArray);
		}
		else if (conf.getRoundTypeLineValues() == 1 || //subtraction on gross value without the EFK counted (discount to discount is included)
				 conf.getRoundTypeLineValues() == 2){ //subtraction on gross value without the EFK counted (discount to discount is included)
			netvalue = SetNetValueFromPercent(conf.getRoundTypeLineValues(), grossvalue, dcoArraySum);
			//net value with the EFK value included
			netvalue = netvalue + generalefkValue;
		}
		else {
			// Any other round type leaves net equal to gross without EFK, while the discount
			// values computed above are still reported for the line.
			netvalue = grossvalue;
		}
		// A negative net aborts with the localized message. In a bulk recalculation the lines
		// already processed keep their new values, and the sums are not updated.
		if (netvalue < 0f){
			throw new Exception(Ctx.getString(R.string.WrondValueProbablyDiscount));
		}
		// Only type 0 rounds here. Types 1, 2 and 3 were rounded inside their helpers, and type 5
		// stays raw until CalculateNetAndSumValues rerounds it.
		if (conf.getRoundTypeLineValues() == 0) {
			netvalue = RoundingFunctions.RoundValue(netvalue);
		}
		//Calculation of VAT value
		float vatValue = 0f;
		// Per-line VAT is computed only when calcvatsum is 0. Otherwise it stays 0, and when
		// calcvatsum is 1, CalculateSumValue derives VAT per VAT category. Example: 24% on 76.5
		// gives 18.36.
		if (conf.getCalcvatsum() == 0){
			vatValue = RoundingFunctions.RoundValue(pxo.getVatPcnt()/100 * netvalue); //Standard VAT value calculation used through all functionalities				
		}
		//Set the output
		return SetParametersFromDiscountsAndValues(dcoArray, grossvalue, netvalue, vatValue, generalefkValue);
	}
	
	/**
	 * Function that calculates the Sum values of the order
	 */
	public static Parameters CalculateSumValue(Context Ctx, ArrayList<XVanProductItem> xvitemArray) {
		Parameters par = new Parameters(9, "float");
		//Initializations
		HashMap<String, VatDetail> vatMap = new HashMap<String, VatDetail>();
		float sumgrossvalue = 0f;
		float sumnetvalue = 0f;
		float sumvatvalue = 0f;
		float sumqtyA = 0f;
		float sumqtyB = 0f;
		float sumitemdiscountvalue = 0f;
		float sumpricelistdiscountvalue = 0f;
		float sumcustomerdiscountvalue = 0f;
		float sumpaymentdiscountvalue = 0f;
		float sumefkvalue = 0f;
		ConfigObjectXvan conf = ((XVanApp) Ctx.getApplicationContext()).getConfigurationObject();
		for (int i = 0; i < xvitemArray.size(); i++) {
			// With calcvatsum 1 the per-line VAT is ignored. Nets are grouped by VAT percent and
			// VAT is rounded once per group, which can differ from a sum of per-line rounded VAT.
			if (conf.getCalcvatsum() == 1){
				//Set if needed the vat value categories for each detail
				if (vatMap.containsKey(Float.toString(xvitemArray.get(i).getVatPcnt()))) {
					VatDetail detail = vatMap.get(Float.toString(xvitemArray.get(i).getVatPcnt()));
					detail.setNetvalue(detail.getNetvalue() + xvitemArray.get(i).getNetValue());
				} else {
					VatDetail detail = new VatDetail(Float.toString(xvitemArray.get(i).getVatPcnt()), 0, xvitemArray.get(i).getNetValue());
					vatMap.put(Float.toString(xvitemArray.get(i).getVatPcnt()), detail);
				}
			}
			else {
				sumnetvalue += xvitemArray.get(i).getNetValue();
				sumvatvalue += xvitemArray.get(i).getVatValue();
			}
			// With a packaging quantity, the price is treated as a price per package. Quantity 24,
			// packaging 12 and price 6 add 12, so this sum can differ from the sum of line gross
			// values.
			if (xvitemArray.get(i).getPackagingQty() > 0) {
				sumgrossvalue += (xvitemArray.get(i).getQuantity() / xvitemArray.get(i).getPackagingQty()) * xvitemArray.get(i).getPrice();
			}
			else sumgrossvalue += xvitemArray.get(i).getPrice() * xvitemArray.get(i).getQuantity();
			sumqtyA += xvitemArray.get(i).getQuantity();
			sumqtyB += xvitemArray.get(i).getQuantityB();
			sumitemdiscountvalue += xvitemArray.get(i).getItemDiscountValue();
			sumpricelistdiscountvalue += xvitemArray.get(i).getPricelistDiscountValue();
			sumcustomerdiscountvalue += xvitemArray.get(i).getCustomerDiscountValue();
			sumpaymentdiscountvalue += xvitemArray.get(i).getPaymentDiscountValue();
			sumefkvalue += xvitemArray.get(i).getEfkvalue();
		}
		//Calculate the sum value of VAT if not included in each detail
		for (String key : vatMap.keySet()) {
			// Example: a category net of 200 at 24 adds 48.
			sumvatvalue += RoundingFunctions.RoundValue(vatMap.get(key).getNetvalue() * (Float.parseFloat(vatMap.get(key).getVatcategory()) / 100));
			sumnetvalue += vatMap.get(key).getNetvalue();
		}
		//Set the output
		par.AddItem("sumgrossvalue", RoundingFunctions.RoundValue(sumgrossvalue));
		par.AddItem("sumnetvalue", RoundingFunctions.RoundValue(sumnetvalue));
		par.AddItem("sumvatvalue", RoundingFunctions.RoundValue(sumvatvalue));
		par.AddItem("sumqtya", RoundingFunctions.RoundQty(sumqtyA));
		par.AddItem("sumqtyb", RoundingFunctions.RoundQty(sumqtyB));
		par.AddItem("sumitemdiscountvalue", RoundingFunctions.RoundValue(sumitemdiscountvalue));
		par.AddItem("sumpricelistdiscountvalue", RoundingFunctions.RoundValue(sumpricelistdiscountvalue));
		par.AddItem("sumcustomerdiscountvalue", RoundingFunctions.RoundValue(sumcustomerdiscountvalue));
		par.AddItem("sumpaymentdiscountvalue", RoundingFunctions.RoundValue(sumpaymentdiscountvalue));
		par.AddItem("sumefkvalue", RoundingFunctions.RoundValue(sumefkvalue));
		return par;
	} 
	
	/**
	 * This function is based to the abstract implementation of XVanActivity.
	 * As there are differences in the values calculation between at item and at SetItem level, we handle each case respectively
	 * (this function has to do with the main order)
	 * The whole functionality can also be used for other XVanActivities because of this abstraction
	 * @param withSets true to update the set summary instead of the order header
	 * @param calcGrossSum true to skip the recalculation of the detail values
	 * @param lineidarray indexes of the details to recalculate, or null/empty for all of them
	 */
	public static void CalculateNetAndSumValues(Activity act, ArrayList<XVanProductItem> xvitemArray, boolean withSets, boolean calcGrossSum, ArrayList<Integer> lineidarray) throws Exception {
		//Calculate net values and populate each detail from the parameters
		Parameters par;
		ConfigObjectXvan conf = ((XVanApp) act.getApplicationContext()).getConfigurationObject();
		// calcGrossSum true skips every detail recalculation and only rebuilds the sums from the
		// values already stored on the lines.
		if (!calcGrossSum) {
			if (lineidarray != null && lineidarray.size() > 0){
				for (int i = 0; i < lineidarray.size(); i++){
					// Indexes at or beyond the list size are skipped silently.
					if (xvitemArray.size() > lineidarray.get(i)){
						par = CalculateDetailValues.CalculateNetValue(act, xvitemArray.get(lineidarray.get(i)));
						if (par != null) {
							xvitemArray.get(lineidarray.get(i)).setLineGrossValue(par.GetItem("grossvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setNetValue(par.GetItem("netvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setVatValue(par.GetItem("vatvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setItemDiscountValue(par.GetItem("itemdiscountvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setPricelistDiscountValue(par.GetItem("pricelistdiscountvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setCustomerDiscountValue(par.GetItem("customerdiscountvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setPaymentDiscountValue(par.GetItem("paymentdiscountvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setDisc1Value(par.GetItem("disc1value", 0f));
							xvitemArray.get(lineidarray.get(i)).setDisc2Value(par.GetItem("disc2value", 0f));
							if (xvitemArray.get(lineidarray.get(i)).isApplieditemdiscountvalue()) xvitemArray.get(lineidarray.get(i)).setItemDiscount(par.GetItem("itemdiscountpcnt", 0f));
							if (xvitemArray.get(lineidarray.get(i)).isAppliedpricelistdiscountvalue()) xvitemArray.get(lineidarray.get(i)).setPricelistDiscount(par.GetItem("pricelistdiscountpcnt", 0f));
							if (xvitemArray.get(lineidarray.get(i)).isApplieddisc1value()) xvitemArray.get(lineidarray.get(i)).setDisc1pcnt(par.GetItem("disc1pcnt", 0f));
							if (xvitemArray.get(lineidarray.get(i)).isApplieddisc2value()) xvitemArray.get(lineidarray.get(i)).setDisc2pcnt(par.GetItem("disc2pcnt", 0f));
							xvitemArray.get(lineidarray.get(i)).setEfkvalue(par.GetItem("efkvalue", 0f));
							// Net already includes EFK, so adding EFK back leaves only the
							// discounts. Gross 100, EFK 2 and discounts 23.5 give net 78.5, and
							// the total is 100 - 78.5 + 2 = 23.5.
							float totaldiscount = RoundingFunctions.RoundValue((par.GetItem("grossvalue", 0f) - par.GetItem("netvalue", 0f)) + par.GetItem("efkvalue", 0f));
							xvitemArray.get(lineidarray.get(i)).setTotalDiscountValue(totaldiscount);
							xvitemArray.get(lineidarray.get(i)).setLineWeight(par.GetItem("lineweight", 0f));
						}
					}
				}
				//Possible reround of the values on detail level
				if (conf.getRoundTypeLineValues() == 5) {
					// Round type 5 left discount and net values unrounded. They are rounded once
					// here, and the total discount is recomputed from the rounded values so it
					// matches them.
					for (int i : lineidarray) {
						if (xvitemArray.size() <= i) continue;
						xvitemArray.get(i).setLineGrossValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getLineGrossValue()));
						xvitemArray.get(i).setNetValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getNetValue()));
						xvitemArray.get(i).setVatValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getVatValue()));
						xvitemArray.get(i).setItemDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getItemDiscountValue()));
						xvitemArray.get(i).setPricelistDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getPricelistDiscountValue()));
						xvitemArray.get(i).setCustomerDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getCustomerDiscountValue()));
						xvitemArray.get(i).setPaymentDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getPaymentDiscountValue()));
						xvitemArray.get(i).setEfkvalue(RoundingFunctions.RoundValue(xvitemArray.get(i).getEfkvalue()));
						float totaldiscount1 = RoundingFunctions.RoundValue((xvitemArray.get(i).getLineGrossValue() - xvitemArray.get(i).getNetValue()) + xvitemArray.get(i).getEfkvalue());
						xvitemArray.get(i).setTotalDiscountValue(totaldiscount1);
					}
				}
			}
			else {
				for (int i = 0; i < xvitemArray.size(); i++) {
					par = CalculateDetailValues.CalculateNetValue(act, xvitemArray.get(i));
					if (par != null) {
						xvitemArray.get(i).setLineGrossValue(par.GetItem("grossvalue", 0f));
						xvitemArray.get(i).setNetValue(par.GetItem("netvalue", 0f));
						xvitemArray.get(i).setVatValue(par.GetItem("vatvalue", 0f));
						xvitemArray.get(i).setItemDiscountValue(par.GetItem("itemdiscountvalue", 0f));
						xvitemArray.get(i).setPricelistDiscountValue(par.GetItem("pricelistdiscountvalue", 0f));
						xvitemArray.get(i).setCustomerDiscountValue(par.GetItem("customerdiscountvalue", 0f));
						xvitemArray.get(i).setPaymentDiscountValue(par.GetItem("paymentdiscountvalue", 0f));
						xvitemArray.get(i).setDisc1Value(par.GetItem("disc1value", 0f));
						xvitemArray.get(i).setDisc2Value(par.GetItem("disc2value", 0f));
						if (xvitemArray.get(i).isApplieditemdiscountvalue()) xvitemArray.get(i).setItemDiscount(par.GetItem("itemdiscountpcnt", 0f));
						if (xvitemArray.get(i).isAppliedpricelistdiscountvalue()) xvitemArray.get(i).setPricelistDiscount(par.GetItem("pricelistdiscountpcnt", 0f));
						if (xvitemArray.get(i).isApplieddisc1value()) xvitemArray.get(i).setDisc1pcnt(par.GetItem("disc1pcnt", 0f));
						if (xvitemArray.get(i).isApplieddisc2value()) xvitemArray.get(i).setDisc2pcnt(par.GetItem("disc2pcnt", 0f));
						xvitemArray.get(i).setEfkvalue(par.GetItem("efkvalue", 0f));
						float totaldiscount = RoundingFunctions.RoundValue((par.GetItem("grossvalue", 0f) - par.GetItem("netvalue", 0f)) + par.GetItem("efkvalue", 0f));
						xvitemArray.get(i).setTotalDiscountValue(totaldiscount);
						xvitemArray.get(i).setLineWeight(par.GetItem("lineweight", 0f));
					}
				}
				//Possible reround of the values on detail level
				if (conf.getRoundTypeLineValues() == 5) {
					for (int i = 0; i < xvitemArray.size(); i++) {
						xvitemArray.get(i).setLineGrossValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getLineGrossValue()));
						xvitemArray.get(i).setNetValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getNetValue()));
						xvitemArray.get(i).setVatValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getVatValue()));
						xvitemArray.get(i).setItemDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getItemDiscountValue()));
						xvitemArray.get(i).setPricelistDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getPricelistDiscountValue()));
						xvitemArray.get(i).setCustomerDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getCustomerDiscountValue()));
						xvitemArray.get(i).setPaymentDiscountValue(RoundingFunctions.RoundValue(xvitemArray.get(i).getPaymentDiscountValue()));
						xvitemArray.get(i).setEfkvalue(RoundingFunctions.RoundValue(xvitemArray.get(i).getEfkvalue()));
						float totaldiscount1 = RoundingFunctions.RoundValue((xvitemArray.get(i).getLineGrossValue() - xvitemArray.get(i).getNetValue()) + xvitemArray.get(i).getEfkvalue());
						xvitemArray.get(i).setTotalDiscountValue(totaldiscount1);
					}
				}
			}
		}
		//Calculate sum values
		par = CalculateDetailValues.CalculateSumValue(act, xvitemArray);
		// withSets sends the sums to the set summary and leaves the order header untouched. The
		// header is still written to the application holder below in both cases.
		if (!withSets) {//and populate each the header object
			if (par != null) {
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumQtyA(par.GetItem("sumqtya", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumQtyB(par.GetItem("sumqtyb", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumItemDiscValue(par.GetItem("sumitemdiscountvalue", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumPricelistDiscValue(par.GetItem("sumpricelistdiscountvalue", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumCustomerDiscValue(par.GetItem("sumcustomerdiscountvalue", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumPaymentDiscValue(par.GetItem("sumpaymentdiscountvalue", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumNetValue(par.GetItem("sumnetvalue", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumVatValue(par.GetItem("sumvatvalue", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumGrossValue(par.GetItem("sumgrossvalue", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumWeight(par.GetItem("sumweight", 0f));
				((XVanApp) act.getApplicationContext()).getOrderHeaderObj().setSumefkvalue(par.GetItem("sumefkvalue", 0f));
				((XVanActivity) act).updateSummary(par.GetItem("sumnetvalue", 0f), par.GetItem("sumvatvalue", 0f), par.GetItem("sumweight", 0f));
			}
		}
		else ((XVanActivity) act).updateSetSummary(par.GetItem("sumnetvalue", 0f), par.GetItem("sumvatvalue", 0f));
		//Populate application holder for each case
		XVanAppHolder xAppHolder = AppHolderUtilities.checkApplicationHolder(act);
		// Stores the current order header after every recalculation, so the saved holder follows
		// the latest sums.
		xAppHolder.setOrderHeaderObj(((XVanApp) act.getApplicationContext()).getOrderHeaderObj());
		AppHolderUtilities.saveAppHolder(act, xAppHolder);
	}

	/**
	 * Set net values in each detail object
	 */
	public static XVanProductItem CalculateNetValuesInObject(Context Ctx, XVanProductItem pxo) throws Exception{
		Parameters par;
		par = CalculateDetailValues.CalculateNetValue(Ctx, pxo);
		if (par != null) {
			pxo.setLineGrossValue(par.GetItem("grossvalue", 0f));
			pxo.setNetValue(par.GetItem("netvalue", 0f));
			pxo.setVatValue(par.GetItem("vatvalue", 0f));
			pxo.setItemDiscountValue(par.GetItem("itemdiscountvalue", 0f));
			pxo.setPricelistDiscountValue(par.GetItem("pricelistdiscountvalue", 0f));
			pxo.setCustomerDiscountValue(par.GetItem("customerdiscountvalue", 0f));
			pxo.setPaymentDiscountValue(par.GetItem("paymentdiscountvalue", 0f));
			pxo.setDisc1Value(par.GetItem("disc1value", 0f));
			pxo.setDisc2Value(par.GetItem("disc2value", 0f));
			if (pxo.isApplieditemdiscountvalue()) pxo.setItemDiscount(par.GetItem("itemdiscountpcnt", 0f));
			if (pxo.isAppliedpricelistdiscountvalue()) pxo.setPricelistDiscount(par.GetItem("pricelistdiscountpcnt", 0f));
			if (pxo.isApplieddisc1value()) pxo.setDisc1pcnt(par.GetItem("disc1pcnt", 0f));
			if (pxo.isApplieddisc2value()) pxo.setDisc2pcnt(par.GetItem("disc2pcnt", 0f));
			pxo.setEfkvalue(par.GetItem("efkvalue", 0f));
			float totaldiscount = RoundingFunctions.RoundValue((par.GetItem("grossvalue", 0f) - par.GetItem("netvalue", 0f)) + par.GetItem("efkvalue", 0f));
			pxo.setTotalDiscountValue(totaldiscount);
			pxo.setLineWeight(par.GetItem("lineweight", 0f));
		}
		// Returns the same object it was given, updated in place.
		return pxo;
	}

	//////////////////////////
	//
	// BASE FUNCTIONS
	//
	//////////////////////////
	
	/**
	 * Function that initializes the available discount levels with the values of them as in the configuration object
	 */
	private static ArrayList<DiscountCalcObject> SetDiscountLevels(Context Ctx) {
		ArrayList<DiscountCalcObject> dcoArray = new ArrayList<DiscountCalcObject>();
		ConfigObjectXvan conf = ((XVanApp) Ctx.getApplicationContext()).getConfigurationObject();
		// Type ids 1 to 6 must match GetSpecificPercent and SetParametersFromDiscountsAndValues.
		// The level of each type comes from the configuration.
		dcoArray.add(new DiscountCalcObject(1, conf.getItemDiscountLevel()));
		dcoArray.add(new DiscountCalcObject(2, conf.getPricelistDiscountLevel()));
		dcoArray.add(new DiscountCalcObject(3, conf.getCustomerDiscountLevel()));
		dcoArray.add(new DiscountCalcObject(4, conf.getPaymentDiscountLevel()));
		dcoArray.add(new DiscountCalcObject(5, conf.getDisc1DiscountLevel()));
		dcoArray.add(new DiscountCalcObject(6, conf.getDisc2DiscountLevel()));
		// The order from this sort decides which discounts cascade on which. It also lets
		// SetSumDiscountLevels and SetValuesForAffectingNet detect level changes between
		// neighbours.
		Collections.sort(dcoArray, new DiscountCalcObject.CompDiscLevels());
		return dcoArray;
	}
	
	/**
	 * If there are discount levels with same priority, then sum them
	 */
	private static ArrayList<DiscountCalcObject> SetSumDiscountLevels(ArrayList<DiscountCalcObject> dcoOldArray) {
		int previousLevel = 0;
		ArrayList<DiscountCalcObject> dcoArray = new ArrayList<DiscountCalcObject>();
		DiscountCalcObject dcoSum = null;
		for (DiscountCalcObject dco : dcoOldArray) {
			// Only adjacent entries merge, so this depends on the sort in SetDiscountLevels
			// keeping equal levels together. A level of 0 is never merged with its neighbour,
			// because previousLevel == 0 always starts a new group. Example: 10% at level 1 plus 10% and
			// 5% at level 2 give [10, 15].
			if (previousLevel == 0 || dco.getDiscountLevel() != previousLevel) {
				if (dcoSum != null) {
					dcoArray.add(dcoSum);
				}
				// The new object gets its running position as its type, not one of the type ids 1
				// to 6. The summed list is read only by SetNetValueFromPercent.
				dcoSum = new DiscountCalcObject(dcoArray.size() + 1, dco.getDiscountLevel());
				dcoSum.setDiscountpercent(dco.getDiscountpercent());
			} else {
				dcoSum.setDiscountpercent(dcoSum.getDiscountpercent() + dco.getDiscountpercent());
			}
			previousLevel = dco.getDiscountLevel();
		}
		if (dcoSum != null) {
			dcoArray.add(dcoSum);
		}
		return dcoArray;
	}
	
	/**
	 * Abstract function that returns the percent of each object based to the discount type (level)
	 */
	private static float GetSpecificPercent(int discountType, XVanProductItem xvi) {
		float discountpercent = 0f;
		// Types outside 1 to 6 give 0%.
		switch (discountType) {
			case 1: discountpercent = xvi.getItemDiscount(); break;
			case 2: discountpercent = xvi.getPricelistDiscount(); break;
			case 3: discountpercent = xvi.getCustomerDiscount(); break;
			case 4: discountpercent = xvi.getPaymentDiscount(); break;
			case 5: discountpercent = xvi.getDisc1pcnt(); break;
			case 6: discountpercent = xvi.getDisc2pcnt(); break;
		}
		return discountpercent;
	}
	
	/**
	 * Calculation of the percent included on each level - an abstraction of the main business logic is required because of the 
	 * calculations after implementation of the additional discounts, that have to counted as absolute values on net value.
	 */
	private static float SetLevelDiscountPercent(int discountLevel, XVanProductItem richItem) {
		float percentSum = GetSpecificPercent(discountLevel, richItem);
		// Negative or zero percents count as no discount.
		if (percentSum > 0f) {
			return percentSum;
		} else {
			return 0f;
		}
	}
	
	/**
	 * Calculation of the value of each discount level values (amounts) on net values
	 * The calculation of each level value is based to the remaining net value after the previous discount value subtraction (discount to discount included)
	 */
	private static ArrayList<DiscountCalcObject> SetValuesForAffectingNet(int roundOrdLineValues, float grossvalue, ArrayList<DiscountCalcObject> arrayDiscLevels) {
		// Holds the base for the current level. grossvalue itself is reduced after every discount
		// and becomes the base of the next level.
		float percenttosubtract = grossvalue;
		int previousLevel = 0;
		for (int i = 0; i < arrayDiscLevels.size(); i++) { //set discount values
			// The base is reset only when the level changes, so discounts sharing a level are all
			// taken from the same remaining value, while each new level starts from what the
			// earlier levels left. Example: gross 100, level 1 at 10%, level 2 at 10% and 5% gives
			// 10, then 9 and 4.5, leaving 76.5.
			if (previousLevel != 0 && previousLevel != arrayDiscLevels.get(i).getDiscountLevel()) {
				percenttosubtract = grossvalue;
			}
			float discvalue = arrayDiscLevels.get(i).getDiscountpercent() / 100 * percenttosubtract;
			// Round type 5 keeps unrounded amounts here. CalculateNetAndSumValues rounds them
			// after all lines are set.
			if (roundOrdLineValues != 5) discvalue = RoundingFunctions.RoundValue(discvalue);
			grossvalue -= discvalue;
			arrayDiscLevels.get(i).setDiscountvalue(discvalue);
			previousLevel = arrayDiscLevels.get(i).getDiscountLevel();
		}
		return arrayDiscLevels;
	}
	
	/**
	 * Set the discount values based to the gross value of line total
	 */
	private static ArrayList<DiscountCalcObject> SetDiscountValues(float grossvalue, ArrayList<DiscountCalcObject> values) {
		for (int i = 0; i < values.size(); i++) {
			// Every level is taken from the full gross value, so round type 3 has no discount on
			// discount. 10% and 5% on 100 give 10 and 5.
			values.get(i).setDiscountvalue(RoundingFunctions.RoundValue((values.get(i).getDiscountpercent() / 100) * grossvalue));
		}
		return values;
	}

	/**
	 * Standard business logic for net value calculation
	 */
	private static float SetStandardNetValue(float grossvalue, ArrayList<DiscountCalcObject> dcoArray) {
		for (int j = 0; j < dcoArray.size(); j++){
			grossvalue = grossvalue - dcoArray.get(j).getDiscountvalue();
		}
		return grossvalue;
	}
	
	/**
	 * Calculation of remaining net value from the summed discount percents (discount to discount is included)
	 */
	private static float SetNetValueFromPercent(int roundOrdLineValues, float grossvalue, ArrayList<DiscountCalcObject> dcoArraySum) {
		for (int i = 0; i < dcoArraySum.size(); i++) {
			// Levels compound, each summed percent applying to the result of the previous one.
			// With [10, 15] on 100: 100 * 0.90 = 90, then 90 * 0.85 = 76.5, the same as the
			// cascading discount values.
			grossvalue = grossvalue * (1 - (dcoArraySum.get(i).getDiscountpercent() / 100));
			// Type 1 rounds after every level and type 2 only once at the end, so the two can
			// differ slightly.
			if (roundOrdLineValues == 1) grossvalue = RoundingFunctions.RoundValue(grossvalue);
		}
		if (roundOrdLineValues == 2) {
			grossvalue = RoundingFunctions.RoundValue(grossvalue);
		}
		return grossvalue;
	}
	
	/**
	 * Calculation of the additional cost (EFK) value for the current detail line
	 */
	private static float SetGeneralEFK(XVanProductItem detail) {
		// EFK is taken per unit and multiplied by quantity, then rounded. Example: 0.5 * 4 = 2.
		float generalefkValue = RoundingFunctions.RoundValue(detail.getEfk() * detail.getQuantity());
		return generalefkValue;
	}
	
	/**
	 * Set the value of net value with the addition of EFK based to the gross value of line total (price + efk)
	 */
	private static float SetEFKAndNetValue(XVanProductItem pxo) {
		// Rounded once on the combined amount, which can differ from rounding the price and EFK
		// parts separately.
		float efkandnet = RoundingFunctions.RoundValue((pxo.getPrice() + pxo.getEfk()) * pxo.getQuantity());
		return efkandnet;
	}
	
	/**
	 * Discounts subtraction for the case that subtractions have been applied both in gross value and efk and the additional discount values as the percent changes
	 * and are based on both gross value and efk
	 */
	private static float SetNetValueForEFKAndNetValue(float efkandnet, ArrayList<DiscountCalcObject> dcoArray) {
		for (DiscountCalcObject dco : dcoArray) {
			efkandnet = efkandnet - dco.getDiscountvalue();
		}
		// For type 3, net is rounded only here, after all discounts.
		efkandnet = RoundingFunctions.RoundValue(efkandnet);
		return efkandnet;
	}
	
	/**
	 * Values set on Parameters object
	 */
	private static Parameters SetParametersFromDiscountsAndValues(ArrayList<DiscountCalcObject> dcoArray, float grossvalue, float netvalue, float vatValue, float generalefkValue){
		//To include the appropriate units inside the Parameters object
		Parameters par = new Parameters(14, "float");
		par.AddItem("grossvalue", grossvalue);
		par.AddItem("netvalue", netvalue);
		par.AddItem("vatvalue", vatValue);
		par.AddItem("efkvalue", generalefkValue);
		// Item, pricelist, disc1 and disc2 carry their percents back. The other types report values only.
		for (DiscountCalcObject dco : dcoArray) {
			switch (dco.getDiscountType()) {
			case 1:
				par.AddItem("itemdiscountpcnt", dco.getDiscountpercent());
				par.AddItem("itemdiscountvalue", dco.getDiscountvalue());
				break;
			case 2:
				par.AddItem("pricelistdiscountpcnt", dco.getDiscountpercent());
				par.AddItem("pricelistdiscountvalue", dco.getDiscountvalue());
				break;
			case 3:
				par.AddItem("customerdiscountvalue", dco.getDiscountvalue());
				break;
			case 4:
				par.AddItem("paymentdiscountvalue", dco.getDiscountvalue());
				break;
			case 5:
				par.AddItem("disc1pcnt", dco.getDiscountpercent());
				par.AddItem("disc1value", dco.getDiscountvalue());
				break;
			case 6:
				par.AddItem("disc2pcnt", dco.getDiscountpercent());
				par.AddItem("disc2value", dco.getDiscountvalue());
				break;
			}
		}
		return par;
	}
	
	/**
	 * Function that sets the discount percents for each level
	 */
	private static ArrayList<DiscountCalcObject> SetDiscountPercents(ArrayList<DiscountCalcObject> dcoArray, XVanProductItem pxo) {
		for (int i = 0; i < dcoArray.size(); i++) {
			dcoArray.get(i).setDiscountpercent(SetLevelDiscountPercent(dcoArray.get(i).getDiscountType(), pxo));
		}
		return dcoArray;
	}
	
}
