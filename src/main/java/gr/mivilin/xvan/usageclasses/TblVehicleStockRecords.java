/*
 * Mutable record for one stock line, holding string and Integer identifiers, a line number, a
 * processed flag and six float quantities named load, sales, return, fresh, expired and reserved.
 * It has only accessors and does no arithmetic between the quantities, so any total or balance is
 * up to the caller.
 */
package gr.mivilin.xvan.usageclasses;

public class TblVehicleStockRecords {
	private String vehicleStockID;
	private String stiid;
	private Integer wrhid;
	private float LoadQty;
	private float SalesQty;
	private int LineNumber;
	private float ReturnQty;
	private float FreshQty;
	private float ExpiredQty;
	private boolean isProccessed;
	private float ReservedQty;
	
	public TblVehicleStockRecords(){
		this.vehicleStockID = null;
		this.stiid = null;
		this.wrhid = null;
		this.LineNumber = -1;
	}
	
	
	public String getVehicleStockID() {
		return vehicleStockID;
	}
	public void setVehicleStockID(String vehicleStockID) {
		this.vehicleStockID = vehicleStockID;
	}
	public String getStiid() {
		return stiid;
	}
	public void setStiid(String stiid) {
		this.stiid = stiid;
	}
	public Integer getWrhid() {
		return wrhid;
	}
	public void setWrhid(Integer wrhid) {
		this.wrhid = wrhid;
	}
	public float getLoadQty() {
		return LoadQty;
	}
	public void setLoadQty(float loadQty) {
		LoadQty = loadQty;
	}
	public float getSalesQty() {
		return SalesQty;
	}
	public void setSalesQty(float salesQty) {
		SalesQty = salesQty;
	}
	public int getLineNumber() {
		return LineNumber;
	}
	public void setLineNumber(int lineNumber) {
		LineNumber = lineNumber;
	}

	public float getReturnQty() {
		return ReturnQty;
	}

	public void setReturnQty(float returnQty) {
		ReturnQty = returnQty;
	}

	public float getFreshQty() {
		return FreshQty;
	}

	public void setFreshQty(float freshQty) {
		FreshQty = freshQty;
	}


	public float getReservedQty() {
		return ReservedQty;
	}


	public void setReservedQty(float reservedQty) {
		ReservedQty = reservedQty;
	}


	/**
	 * The accessors are spelled IsProcessed while the field is isProccessed; callers only ever see
	 * the accessor spelling.
	 */
	public boolean getIsProcessed() {
		return isProccessed;
	}


	public void setIsProcessed(boolean isProccessed) {
		this.isProccessed = isProccessed;
	}


	public float getExpiredQty() {
		return ExpiredQty;
	}


	public void setExpiredQty(float expiredQty) {
		ExpiredQty = expiredQty;
	}

	
	
}
