/*
 * Mutable holder for one document's printing data: string identifiers and codes, float totals of
 * value and quantity, and two preformatted text blocks, titleRow and restRows. The eight-argument
 * constructor fills everything except the two text blocks, which stay "" until their setters run.
 * The no-argument constructor leaves all other strings null and both totals at 0. No method
 * derives one value from another; all content comes from the caller.
 */
package gr.mivilin.xvan.usageclasses;

//Object klairs poy xreiazete h ektipwsh ths apostoloy paradoshs
public class WrhDocumentPrintingItem {
	private String documentType;
	private String code;
	private String xdtid;
	private float totalValue;
	private float totalQty;
	private String printoutid;
	private String xidid;
	private String docekdosidate;
	/**
	 * Starting at "" means these getters return null only if a caller passes null to the setter.
	 */
	private String titleRow = "";
	private String restRows = "";
	public WrhDocumentPrintingItem(){
		
	}
	
	/**
	 * Argument order is documentType, code, xdtid, totalValue, totalQty, printoutid, xidid,
	 * docekdosidate; the two floats sit side by side, so swapping value and quantity still
	 * compiles without complaint.
	 */
	public WrhDocumentPrintingItem(String documentType,String code,String xdtid,float totalValue,float totalQty,
			String printoutid,String xidid,String docekdosidate){
		this.documentType = documentType;
		this.code = code;
		this.xdtid =  xdtid;
		this.totalValue = totalValue;
		this.totalQty = totalQty;
		this.printoutid = printoutid;
		this.xidid = xidid;
		this.docekdosidate = docekdosidate;
	}
		
	public String getDocumentType() {
		return documentType;
	}
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getXdtid() {
		return xdtid;
	}
	public void setXdtid(String xdtid) {
		this.xdtid = xdtid;
	}
	public float getTotalValue() {
		return totalValue;
	}
	public void setTotalValue(float totalValue) {
		this.totalValue = totalValue;
	}
	public float getTotalQty() {
		return totalQty;
	}
	public void setTotalQty(float totalQty) {
		this.totalQty = totalQty;
	}
	public String getPrintoutid() {
		return printoutid;
	}
	public void setPrintoutid(String printoutid) {
		this.printoutid = printoutid;
	}
	public String getXidid() {
		return xidid;
	}
	public void setXidid(String xidid) {
		this.xidid = xidid;
	}
	public String getDocekdosidate() {
		return docekdosidate;
	}
	public void setDocekdosidate(String docekdosidate) {
		this.docekdosidate = docekdosidate;
	}

	public String getTitleRow() {
		return titleRow;
	}

	public void setTitleRow(String titleRow) {
		this.titleRow = titleRow;
	}

	public String getRestRows() {
		return restRows;
	}

	public void setRestRows(String restRows) {
		this.restRows = restRows;
	}
	
}
