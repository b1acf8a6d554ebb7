/*
 * Holds one catalogue row with the XVan fresh and expired quantities, each kept as an A/B pair
 * linked by the inherited ratioFrom and ratioTo. Setting either side of a pair works out the other
 * side, rounds it, copies both into the inherited qtyA and qtyB, and notifies observers with the
 * name of the field that was recalculated. setProperties fills the row from a JSON row, and
 * setQuantity and getQuantity choose a setter or getter by quantity name for the manageQuantity
 * interface. setUpdQty must be called before setProperties if available stock should be loaded.
 */
package gr.mivilin.xvan.usageclasses;

import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;

import java.util.Observer;

import org.json.JSONObject;

/**
 * 
 * This class extends CatalogueObjectRowCommon with the XVan specific quantities
 * (fresh and expired quantities, available stock, packaging quantity).
 * 
 */
public class CatalogueObjectRow extends CatalogueObjectRowCommon implements CatalogueObjectRowCommon.manageQuantity {

	
	// Specific XVan attributes
	private float 	freshQtyA	 	= 0;
	private float 	freshQtyB 			= 0;
	private float 	expiredQtyA 		= 0;
	private float 	expiredQtyB 		= 0;
	private boolean hasFreshQuantityB	= false;
	private boolean hasExpiredQuantityB= false;
	private float 	availableStock		= 0;
	/**
	 * A value of -1 makes setProperties require and read AvailableStock; any other value leaves
	 * availableStock at 0 or at the value set earlier.
	 */
	private int 	updQty				= 0;
	/**
	 * Defaults to 1 and changes only when the JSON row has packagingqty or the setter is called.
	 */
	private float   packagingQty 		= 1;
	private String  cusstockuniid 		= "";
	
	public float getAvailableStock() {
		return availableStock;
	}

	public void setAvailableStock(float availableStock) {
		this.availableStock = availableStock;
	}	
	
	public float getFreshQtyA() {
		return freshQtyA;
	}

	/**
	 * The B side is computed from the new A value through the current ratios, for example with
	 * ratios 1 to 12 an A of 2 gives a B of 24 if CalculateOtherQty scales by those ratios.
	 * Observers are notified before freshQtyA is assigned, so during the notification getFreshQtyA
	 * still returns the old value. If the calculation throws, B stays unchanged and no
	 * notification is sent, but A is still set.
	 */
	public void setFreshQtyA(float freshQtyA) {
		try{
			this.freshQtyB = RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(true, freshQtyA, ratioFrom, ratioTo));
			qtyB = freshQtyB;
			setChanged();
			notifyObservers("freshQtyB");
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.freshQtyA = freshQtyA;
		qtyA = freshQtyA;
	}

	public float getFreshQtyB() {
		return freshQtyB;
	}

	/**
	 * Mirrors setFreshQtyA with the direction flag false, so A is derived from the given B.
	 */
	public void setFreshQtyB(float freshQtyB) {
		try{
			this.freshQtyA =  RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(false, freshQtyB, ratioFrom, ratioTo));
			qtyA = freshQtyA;
			setChanged();
			notifyObservers("freshQtyA");
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.freshQtyB = freshQtyB;
		qtyB = freshQtyB;
	}

	public float getExpiredQtyA() {
		return expiredQtyA;
	}

	/**
	 * This writes the same inherited qtyA and qtyB as the fresh setters, so those always hold
	 * whichever pair was set last.
	 */
	public void setExpiredQtyA(float expiredQtyA) {
		try{
			this.expiredQtyB =  RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(true, expiredQtyA, ratioFrom, ratioTo));
			qtyB = expiredQtyB;
			setChanged();
			notifyObservers("expiredQtyB");
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.expiredQtyA = expiredQtyA;
		qtyA = expiredQtyA;
	}

	public float getExpiredQtyB() {
		return expiredQtyB;
	}

	public void setExpiredQtyB(float expiredQtyB) {
		try{
			this.expiredQtyA =  RoundingFunctions.RoundQty(CalculateQtys.CalculateOtherQty(false, expiredQtyB, ratioFrom, ratioTo));
			qtyA = expiredQtyA;
			setChanged();
			notifyObservers("expiredQtyA");
		}catch (Exception e) {
			e.printStackTrace();
		}
		this.expiredQtyB = expiredQtyB;
		qtyB = expiredQtyB;
	}
	
	public void setHasFreshQuantityB(boolean hasFreshQuantityB){
		this.hasFreshQuantityB = hasFreshQuantityB;
	}
	
	public boolean hasFreshQuantityB(){
		return hasFreshQuantityB;
	}
	
	public void setHasExpiredQuantityB(boolean hasExpiredQuantityB){
		this.hasExpiredQuantityB = hasExpiredQuantityB;
	}
	
	public boolean hasExpiredQuantityB(){
		return hasExpiredQuantityB;
	}
	
	/**
	 * stiid and qtyA must be present, and a missing one throws messageFormat filled with the key
	 * name; for "Missing %s" that gives "Missing stiid". A blank qtyA keeps the current value. For
	 * qtyB, freshQtyB and expiredQtyB only their presence is recorded, and their values are not
	 * read.
	 */
	public void setProperties(JSONObject row, String messageFormat) throws Exception{
		if(row.isNull("stiid")){
			throw new Exception(String.format(messageFormat, "stiid"));
		}
		id = row.getString("stiid");
		if(row.isNull("qtyA")){
			throw new Exception(String.format(messageFormat, "qtyA"));
		}else{
			if(!row.getString("qtyA").trim().equalsIgnoreCase("")){
				qtyA = Float.parseFloat(row.getString("qtyA"));
			}
		}
		if(!row.isNull("qtyB")){
			this.setHasQuantityB(true);
		}
		if(row.isNull("freshQtyA") == false){
			if(!row.getString("freshQtyA").trim().equalsIgnoreCase("")){
				freshQtyA = Float.parseFloat(row.getString("freshQtyA"));
			}
		}
		if(!row.isNull("freshQtyB")){
			this.setHasFreshQuantityB(true);
		}
		if(!row.isNull("expiredQtyB")){
			this.setHasExpiredQuantityB(true);
		}
		// The ratios are required as soon as any B quantity is present, because the setters derive
		// B values from them; blank or null ratios throw.
		if(hasQuantityB || hasFreshQuantityB || hasExpiredQuantityB){
			if(row.isNull("stiratiofrom") || row.getString("stiratiofrom").trim().equalsIgnoreCase("")){
				throw new Exception(String.format(messageFormat, "stiratiofrom"));
			}
			setRatioFrom(Float.parseFloat(row.getString("stiratiofrom").trim()));
			if(row.isNull("stiratioto") || row.getString("stiratioto").trim().equalsIgnoreCase("")){
				throw new Exception(String.format(messageFormat, "stiratioto"));
			}
			setRatioTo(Float.parseFloat(row.getString("stiratioto").trim()));
		}
		if(updQty == -1){
			if(row.isNull("AvailableStock")){
				throw new Exception(String.format(messageFormat, "AvailableStock"));
			}
			// AvailableStock is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException.
			availableStock = Float.parseFloat(row.getString("AvailableStock"));
		}
		if(!row.isNull("packagingqty")){
			this.setPackagingQty(Float.parseFloat(row.getString("packagingqty")));
		}
	}
	
	public void setUpdQty(int value){
		this.updQty = value;
	}

	@Override
	public float getPackagingQty() {
		return packagingQty;
	}

	public void setPackagingQty(float packagingQty) {
		this.packagingQty = packagingQty;
	}
	
	@Override
	public void setQuantity(String qtyName, float value) {
		// Names match without regard to case, and an unknown name is ignored.
		if(qtyName.equalsIgnoreCase("qtyA")){
			this.setQtyA(value);
		}else if(qtyName.equalsIgnoreCase("qtyB")){
			this.setQtyB(value);
		}else if(qtyName.equalsIgnoreCase("freshQtyA")){
			this.setFreshQtyA(value);
		}else if(qtyName.equalsIgnoreCase("freshQtyB")){
			this.setFreshQtyB(value);
		}else if(qtyName.equalsIgnoreCase("expiredQtyA")){
			this.setExpiredQtyA(value);
		}else if(qtyName.equalsIgnoreCase("expiredQtyB")){
			this.setExpiredQtyB(value);
		} 
	}

	@Override
	public float getQuantity(String qtyName) {
		if(qtyName.equalsIgnoreCase("qtyA")){
			return this.getQtyA();
		}else if(qtyName.equalsIgnoreCase("qtyB")){
			return this.getQtyB();
		}else if(qtyName.equalsIgnoreCase("freshQtyA")){
			return this.getFreshQtyA();
		}else if(qtyName.equalsIgnoreCase("freshQtyB")){
			return this.getFreshQtyB();
		}else if(qtyName.equalsIgnoreCase("expiredQtyA")){
			return this.getExpiredQtyA();
		}else if(qtyName.equalsIgnoreCase("expiredQtyB")){
			return this.getExpiredQtyB();
		}
		// Unknown names return -1.
		return -1;
	}

	@Override
	public void addObserverForQuatities(Observer o) {
		// Registers with the inherited observable; these observers receive the field-name strings
		// passed to notifyObservers by the quantity setters.
		super.addObserver(o);
	}

	@Override
	public void deleteObserverForQuatities(Observer o) {
		super.deleteObserver(o);
	}

	public String getCusStockUniid() {
		return cusstockuniid;
	}

	public void setCusStockUniid(String cusstockuniid) {
		this.cusstockuniid = cusstockuniid;
	}
}
