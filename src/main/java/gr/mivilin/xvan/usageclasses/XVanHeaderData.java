/*
 * Serializable holder for document totals: sums of quantities A and B, four kinds of discount
 * value, net, VAT and gross values, weight and efk value, all as floats. Every sum starts at 0 and
 * changes only through its setter; no method here adds anything up, so callers must compute and
 * store the totals. The fixed serialVersionUID lets stored or transferred instances be read back
 * as long as the field set stays compatible.
 */
package gr.mivilin.xvan.usageclasses;

import java.io.Serializable;

public class XVanHeaderData implements Serializable{
  
	/**
	 * Java serialization compares this id on read; with it fixed, a renamed field is treated as a
	 * new one, so its old value is dropped and it reads back as 0, and a removed field is ignored.
	 */
	private static final long serialVersionUID = -4462286426788654328L;
	private float sumqtyA = 0.0f;
	private float sumqtyB = 0.0f;
	private float sumitemdiscvalue = 0.0f;
	private float sumpricelistdiscvalue = 0F;
	private float sumcustomerdiscvalue = 0F;
	private float sumpaymentdiscvalue = 0F;
	private float sumnetvalue = 0F;
	private float sumvatvalue = 0F;
	private float sumgrossvalue = 0F;
	private float sumweight = 0F;
	private float sumefkvalue = 0F;
	
	/**
	 * Leaves every sum at its 0 initialiser.
	 */
	public XVanHeaderData(){
		
	}
	
	public float getSumQtyA() {
		return sumqtyA;
	}
	public void setSumQtyA(float sumQtyA) {
		this.sumqtyA = sumQtyA;
	}
	
	
	public float getSumQtyB() {
		return sumqtyB;
	}
	public void setSumQtyB(float sumQtyB) {
		this.sumqtyB = sumQtyB;
	}
	public float getSumItemDiscValue() {
		return sumitemdiscvalue;
	}
	public void setSumItemDiscValue(float sumItemDiscValue){
		this.sumitemdiscvalue = sumItemDiscValue;
	}
	
	
	public float getSumPricelistDiscValue() {
		return sumpricelistdiscvalue;
	}
	public void setSumPricelistDiscValue(float sumPricelistDiscValue) {
		this.sumpricelistdiscvalue = sumPricelistDiscValue;
	}
	public float getSumCustomerDiscValue() {
		return sumcustomerdiscvalue;
	}
	public void setSumCustomerDiscValue(float sumCustomerDiscValue) {
		this.sumcustomerdiscvalue = sumCustomerDiscValue;
	}
	public float getSumPaymentDiscValue() {
		return sumpaymentdiscvalue;
	}
	public void setSumPaymentDiscValue(float sumPaymentDiscValue) {
		this.sumpaymentdiscvalue = sumPaymentDiscValue;
	}
	public float getSumNetValue() {
		return sumnetvalue;
	}
	public void setSumNetValue(float sumNetValue) {
		this.sumnetvalue = sumNetValue;
	}
	public float getSumVatValue() {
		return sumvatvalue;
	}
	public void setSumVatValue(float sumVatValue) {
		this.sumvatvalue = sumVatValue;
	}
	public float getSumGrossValue() {
		return sumgrossvalue;
	}
	public void setSumGrossValue(float sumGrossValue){
		this.sumgrossvalue = sumGrossValue;
	}
	public float getSumWeight(){		
		return sumweight;		
	}
	
	public void setSumWeight(float sumweight){
		this.sumweight = sumweight;
	}
	
	/**
	 * Accessor spelled Sumefkvalue in lower case, unlike the other Sum accessors; callers must use
	 * this exact spelling.
	 */
	public float getSumefkvalue(){		
		return sumefkvalue;		
	}
	
	public void setSumefkvalue(float sumefkvalue){
		this.sumefkvalue = sumefkvalue;
	}
	
	

}
