/*
 * Extends GeneralHeaderListItem with a copy method that can clear copied values and with
 * isAlterValue, a fixed case-insensitive list of field names that answer true. The copy goes
 * through the superclass copy constructor, so what gets copied depends on that class. The name
 * list is hard-coded, so a new field only answers true after a branch is added for it.
 */
package gr.mivilin.xvan.usageclasses;

import gr.mivilin.pocketbizorderclasses.usageclasses.GeneralHeaderListItem;

public class XVanHeaderListItem extends  GeneralHeaderListItem {

	/**
	 * Protected so that copies are made through clone(boolean) rather than by outside callers.
	 */
	protected XVanHeaderListItem(GeneralHeaderListItem other) {
		super(other);
	}
	
	public XVanHeaderListItem(){
		super();
	}

	/**
	 * Takes a boolean, so it does not override Object.clone(). With destroyValue false the copy
	 * gets null display and store values; with true it keeps whatever super(other) copied.
	 */
	public XVanHeaderListItem clone(boolean destroyValue) {
		XVanHeaderListItem res = new XVanHeaderListItem(this);
		if(destroyValue==false){
			res.setDisplayValue(null);
			res.setStoreValue(null);
		}
		return res;
	}

	/**
	 * Matches case-insensitively against 21 fixed names: 16 quantity, price, discount and value
	 * names, then 5 stock names. For example "SSDNetValue" gives true and "ssdnet" gives false; a
	 * null fieldName throws NullPointerException on the first comparison.
	 */
	public boolean isAlterValue(String fieldName) {
		if(fieldName.equalsIgnoreCase("stdqtya")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("stdqtyb")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdunitprice")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdnetunitprice")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssditemdiscpcnt")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdpricelistdiscpcnt")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdtraderdiscpcnt")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdpaymentdiscpcnt")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdnetvalue")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdvatvalue")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdsumvalue")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssditemdisc")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdpricelistdisc")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdtraderdisc")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdpaymentdisc")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("ssdgrossvalue")) {
			return true;
		}
		
		else if(fieldName.equalsIgnoreCase("stock")) {
			// The stock, fresh and expired names follow the ssd names and are matched the same
			// case-insensitive way.
			return true;
		}
		else if(fieldName.equalsIgnoreCase("freshqty")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("freshqtyb")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("expiredqty")) {
			return true;
		}
		else if(fieldName.equalsIgnoreCase("expiredqtyb")) {
			return true;
		}
		else{
			return false;
		}
		
	}

}
