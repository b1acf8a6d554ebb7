/*
 * Value holder that pairs a VAT category string with a VAT amount and a net amount as floats; the
 * constructor sets all three and setters can change them afterwards.
 */
package gr.mivilin.xvan.usageclasses;

public class VatDetail {

	private String vatcategory;
	private float vatvalue;
	private float netvalue;
	
	public VatDetail(String vatcategory,float vatvalue, float netvalue){
		this.vatcategory = vatcategory;
		this.vatvalue = vatvalue;
		this.netvalue = netvalue;
	}
	public String getVatcategory() {
		return vatcategory;
	}
	public void setVatcategory(String vatcategory) {
		this.vatcategory = vatcategory;
	}
	public float getVatvalue() {
		return vatvalue;
	}
	public void setVatvalue(float vatvalue) {
		this.vatvalue = vatvalue;
	}
	public float getNetvalue() {
		return netvalue;
	}
	public void setNetvalue(float netvalue) {
		this.netvalue = netvalue;
	}
	
	
}
