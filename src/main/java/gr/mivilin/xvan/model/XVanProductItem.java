/*
 * Extends the base ProductItem with sales-line data for a van: VAT and discount amounts, several
 * stock counters, fresh and expired quantities, free quantities, unit ids and user-defined fields.
 * The overridden setQuantity stores the outgoing quantity in previousqtya before replacing it, and
 * calculateQuantityInStock writes through that same path. copy() builds a field-by-field duplicate
 * in which only productListFields gets new element objects. getValueItemByMember and
 * getOtherItemByMember turn a case-insensitive member name into a rounded number or a string, and
 * unknown names fall back to 0 or "".
 */
package gr.mivilin.xvan.model;

import gr.mivilin.pocketbizorderclasses.model.ProductItem;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.util.ArrayList;

public class XVanProductItem extends ProductItem
{

	/**
	 * Boxed Float and Integer fields start as null rather than 0, so callers can tell "never set"
	 * apart from a real zero.
	 */
	private float updatedQuantity = 0;
	private Float stiratiofrom = null;
	private Float stiratioto = null;
	private Integer vatid = null;
	private float vatpcnt = 0f;
	private float vatvalue = 0f;
	private float netvalue = 0f;
	private float stock = 0;
	private float salesstock = 0;
	private float returnstock = 0;
	private String ItemStockID = "";
	private float loadstock = 0;
	private int linebehaviour = 0;
	/**
	 * A value of -1 is the default until setPositionExisting stores a position.
	 */
	private int positionexisting = -1;
	/**
	 * Stays null until set; copies give it new element objects through copyProductListFields.
	 */
	private ArrayList<XVanHeaderListItem> productListFields = null;
	private Integer pstid = null;
	private float freshQtyA = 0f;
	private float freshQtyB = 0f;
	private float expiredQtyA = 0f;
	private float expiredQtyB = 0f;
	private float freshStock = 0f;
	private float expiredStock = 0f;
	
	/**
	 * The initial quantity snapshots sit apart from the live quantities, so the starting values
	 * stay readable after later edits.
	 */
	private float initialqtya = 0f;
	private float initialfreshqtya = 0f;
	private float initialexpiredqtya = 0f;
	
	/**
	 * Fields from here on have no initializer and take the Java defaults, so the String ones (unit
	 * ids, udf and sti udf fields) read as null until they are set.
	 */
	private float disc1value;
	private float disc2value;
	private String uniida;
	private String uniidb;
	private float linegrossvalue;
	private String udfchar1;
	private String udfchar2;
	private String udfchar3;
	private float udffloat1;
	private float udffloat2;
	private String stiudfchar1;
	private String stiudfchar2;
	private String stiudfchar3;
	private String stiudfchar4;
	private String stiudfchar5;
	private String stiudffloat1;
	private String stiudfint1;
	private String stiudfmon1;
	private boolean productStockExceedance;
	private float productStock;
	/**
	 * Holds the quantity that was in place before the most recent setQuantity call, not the
	 * original load value.
	 */
	private float previousqtya;
	private float stockExceedanceAvailableStock;
	private float efk;
	private float efkvalue;
	private boolean allowfree;
	private float freeQty;
	private float freeqtyb;
	private float freeqtya;
	private float lineweight;
	private float freshQty;
	private float otherQty;
	private String freshUniid;
	private String otherUniid;
	private String freeUniid;
	private String defaultuniid;
	private String cusstockuniid;
			
	public XVanProductItem()
	{
	}

	/**
	 * Records the current base quantity as the previous one and only then overwrites it; reversing
	 * the two steps would store the new value as the previous one.
	 */
	@Override
	public void setQuantity(float quantityA)
	{
		setPreviousQtya(super.getQuantity());
		super.setQuantity(quantityA);
	}

	/**
	 * Replaces the quantity while leaving previousqtya as it was, for cases where the change must
	 * not count as the prior edit.
	 */
	public void setQuantityNoPrevious(float quantityA)
	{
		super.setQuantity(quantityA);
	}
	
	public float getUpdatedQuantity()
	{
		return updatedQuantity;
	}

	public void setUpdatedQuantity(float updatedQuantity)
	{
		this.updatedQuantity = updatedQuantity;
	}

	public Float getStiratiofrom()
	{
		return stiratiofrom;
	}

	public void setStiratiofrom(Float stiratiofrom)
	{
		this.stiratiofrom = stiratiofrom;
	}

	public Float getStiratioto()
	{
		return stiratioto;
	}

	public void setStiratioto(Float stiratioto)
	{
		this.stiratioto = stiratioto;
	}

	public Integer getVatid()
	{
		return vatid;
	}

	public void setVatid(Integer vatid)
	{
		this.vatid = vatid;
	}

	public float getVatPcnt()
	{
		return vatpcnt;
	}

	public void setVatPcnt(float vatpcnt)
	{
		this.vatpcnt = vatpcnt;
	}

	public float getVatValue()
	{
		return vatvalue;
	}

	public void setVatValue(float vatvalue)
	{
		this.vatvalue = vatvalue;
	}
	
	public float getDisc1Value()
	{
		return disc1value;
	}

	public void setDisc1Value(float disc1value)
	{
		this.disc1value = disc1value;
	}

	public float getDisc2Value()
	{
		return disc2value;
	}

	public void setDisc2Value(float disc2value)
	{
		this.disc2value = disc2value;
	}


	public float getNetValue()
	{
		return netvalue;
	}

	public void setNetValue(float netvalue)
	{
		this.netvalue = netvalue;
	}

	public float getStock()
	{
		return stock;
	}

	public void setStock(float stock)
	{
		this.stock = stock;
	}

	public int getLineBehaviour()
	{
		return linebehaviour;
	}

	public void setLineBehaviour(int linebehaviour)
	{
		this.linebehaviour = linebehaviour;
	}

	public int getPositionExisting()
	{
		return positionexisting;
	}

	public void setPositionExisting(int positionexisting)
	{
		this.positionexisting = positionexisting;
	}

	public float getSalesStock()
	{
		return salesstock;
	}

	public void setSalesStock(float salesstock)
	{
		this.salesstock = salesstock;
	}
	
	public float getReturnStock()
	{
		return returnstock;
	}

	public void setReturnStock(float returnstock)
	{
		this.returnstock = returnstock;
	}
	
	public float getLoadStock()
	{
		return loadstock;
	}

	public void setLoadStock(float loadstock)
	{
		this.loadstock = loadstock;
	}

	public String getItemStockID()
	{
		return ItemStockID;
	}

	public void setItemStockID(String ItemStockID)
	{
		this.ItemStockID = ItemStockID;
	}
	
	public ArrayList<XVanHeaderListItem> getProductListFields()
	{
		return productListFields;
	}

	public void setProductListFields(ArrayList<XVanHeaderListItem> productListFields)
	{
		this.productListFields = productListFields;
	}

	/**
	 * Copies every field declared in this class after the base copy. A field added later has to be
	 * listed here too, or copies silently reset it to its default. Strings and boxed numbers are
	 * shared by reference, which is harmless because they are immutable. productListFields alone
	 * is rebuilt, so edits to list entries in the copy do not reach the source.
	 */
	protected XVanProductItem(XVanProductItem src)
	{
		super(src);
		updatedQuantity = src.updatedQuantity;
		stiratiofrom = src.stiratiofrom;
		stiratioto = src.stiratioto;
		vatid = src.vatid;
		vatpcnt = src.vatpcnt;
		vatvalue = src.vatvalue;
		netvalue = src.netvalue;
		disc1value = src.disc1value;
		disc2value = src.disc2value;
		stock = src.stock;
		salesstock = src.salesstock;
		returnstock = src.returnstock;
		ItemStockID = src.ItemStockID;
		loadstock = src.loadstock;
		uniida = src.uniida;
		uniidb = src.uniidb;
		linegrossvalue = src.linegrossvalue;
		udfchar1 = src.udfchar1;
		udfchar2 = src.udfchar2;
		udfchar3 = src.udfchar3;
		udffloat1 = src.udffloat1;
		udffloat2 = src.udffloat2;
		stiudfchar1 = src.stiudfchar1;
		stiudfchar2 = src.stiudfchar2;
		stiudfchar3 = src.stiudfchar3;
		stiudfchar4 = src.stiudfchar4;
		stiudfchar5 = src.stiudfchar5;
		stiudffloat1 = src.stiudffloat1;
		stiudfint1 = src.stiudfint1;
		stiudfmon1 = src.stiudfmon1;
		linebehaviour = src.linebehaviour;
		positionexisting = src.positionexisting;
		// Goes through copyProductListFields instead of sharing the list, so the copy owns
		// separate entry objects.
		productListFields = src.copyProductListFields();
		productStockExceedance = src.productStockExceedance;
		pstid = src.pstid;
		productStock = src.productStock;
		freshQtyA = src.freshQtyA;
		freshQtyB = src.freshQtyB;
		expiredQtyA = src.expiredQtyA;
		expiredQtyB = src.expiredQtyB;
		freshStock = src.freshStock;
		expiredStock = src.expiredStock;
		initialqtya = src.initialqtya;
		initialfreshqtya = src.initialfreshqtya;
		initialexpiredqtya = src.initialexpiredqtya;
		previousqtya = src.previousqtya;
		stockExceedanceAvailableStock = src.stockExceedanceAvailableStock;
		efk = src.efk;
		efkvalue = src.efkvalue;
		allowfree = src.allowfree;
		freeQty = src.freeQty;
		freeqtyb = src.freeqtyb;
		freeqtya = src.freeqtya;
		lineweight = src.lineweight;
		freshQty = src.freshQty;
		otherQty = src.otherQty;
		freshUniid = src.freshUniid;
		otherUniid = src.otherUniid;
		freeUniid = src.freeUniid;
		defaultuniid = src.defaultuniid;
		cusstockuniid = src.cusstockuniid;
	}
	
	public boolean isProductStockExceedance()
	{
		return productStockExceedance;
	}

	public void setProductStockExceedance(boolean productStockExceedance)
	{
		this.productStockExceedance = productStockExceedance;
	}
	
	public float getStockExceedanceAvailableStock()
	{
		return stockExceedanceAvailableStock;
	}

	public void setStockExceedanceAvailableStock(float stockExceedanceAvailableStock)
	{
		this.stockExceedanceAvailableStock = stockExceedanceAvailableStock;
	}

	public Integer getPSTID()
	{
		return pstid;
	}

	public void setPSTID(Integer pstid)
	{
		this.pstid = pstid;
	}

	public float getFreshQtyA()
	{
		return freshQtyA;
	}

	public void setFreshQtyA(float freshQtyA)
	{
		this.freshQtyA = freshQtyA;
	}

	public float getFreshQtyB()
	{
		return freshQtyB;
	}

	public void setFreshQtyB(float freshQtyB)
	{
		this.freshQtyB = freshQtyB;
	}
	
	public float getExpiredQtyA()
	{
		return expiredQtyA;
	}

	public void setExpiredQtyA(float expiredQtyA)
	{
		this.expiredQtyA = expiredQtyA;
	}

	public float getExpiredQtyB()
	{
		return expiredQtyB;
	}

	public void setExpiredQtyB(float expiredQtyB)
	{
		this.expiredQtyB = expiredQtyB;
	}
	
	public float getFreshStock()
	{
		return freshStock;
	}

	public void setFreshStock(float freshStock)
	{
		this.freshStock = freshStock;
	}
	
	public float getExpiredStock()
	{
		return expiredStock;
	}

	public void setExpiredStock(float expiredStock)
	{
		this.expiredStock = expiredStock;
	}
	
	public float getInitialQtya()
	{
		return initialqtya;
	}

	public void setInitialQtya(float initialqtya)
	{
		this.initialqtya = initialqtya;
	}	
	
	public float getInitialFreshQtyA()
	{
		return initialfreshqtya;
	}

	public void setInitialFreshQtyA(float initialfreshqtya)
	{
		this.initialfreshqtya = initialfreshqtya;
	}
	
	public float getInitialExpiredQtya()
	{
		return initialexpiredqtya;
	}

	public void setInitialExpiredQtya(float initialexpiredqtya)
	{
		this.initialexpiredqtya = initialexpiredqtya;
	}

	public String getUdfchar1()
	{
		return udfchar1;
	}

	public void setUdfchar1(String udfchar1)
	{
		this.udfchar1 = udfchar1;
	}
	
	public String getUdfchar2()
	{
		return udfchar2;
	}

	public void setUdfchar2(String udfchar2)
	{
		this.udfchar2 = udfchar2;
	}
	
	public String getUdfchar3()
	{
		return udfchar3;
	}

	public void setUdfchar3(String udfchar3)
	{
		this.udfchar3 = udfchar3;
	}
	
	public float getUdffloat1()
	{
		return udffloat1;
	}

	public void setUdffloat1(float udffloat1)
	{
		this.udffloat1 = udffloat1;
	}
	
	public float getUdffloat2()
	{
		return udffloat2;
	}

	public void setUdffloat2(float udffloat2)
	{
		this.udffloat2 = udffloat2;
	}
	
	public String getSTIUdfchar1()
	{
		return stiudfchar1;
	}

	public void setSTIUdfchar1(String stiudfchar1)
	{
		this.stiudfchar1 = stiudfchar1;
	}
	
	public String getSTIUdfchar2()
	{
		return stiudfchar2;
	}

	public void setSTIUdfchar2(String stiudfchar2)
	{
		this.stiudfchar2 = stiudfchar2;
	}
	
	public String getSTIUdfchar3()
	{
		return stiudfchar3;
	}

	public void setSTIUdfchar3(String stiudfchar3)
	{
		this.stiudfchar3 = stiudfchar3;
	}
	
	public String getSTIUdfchar4()
	{
		return stiudfchar4;
	}

	public void setSTIUdfchar4(String stiudfchar4)
	{
		this.stiudfchar4 = stiudfchar4;
	}
	
	public String getSTIUdfchar5()
	{
		return stiudfchar5;
	}

	public void setSTIUdfchar5(String stiudfchar5)
	{
		this.stiudfchar5 = stiudfchar5;
	}
	
	public String getSTIUdfFloat1()
	{
		return stiudffloat1;
	}

	public void setSTIUdfFloat1(String stiudffloat1)
	{
		this.stiudffloat1 = stiudffloat1;
	}
	
	public String getSTIUdfInt1()
	{
		return stiudfint1;
	}

	public void setSTIUdfInt1(String stiudfint1)
	{
		this.stiudfint1 = stiudfint1;
	}
	
	public String getSTIUdfMon1()
	{
		return stiudfmon1;
	}

	public void setSTIUdfMon1(String stiudfmon1)
	{
		this.stiudfmon1 = stiudfmon1;
	}

	public float getPreviousQtya()
	{
		return previousqtya;
	}

	public void setPreviousQtya(float previousqtya)
	{
		this.previousqtya = previousqtya;
	}	
	
	/**
	 * Callers have to handle the declared checked exception even though the copy constructor
	 * contains no code that raises it.
	 */
	public XVanProductItem copy() throws CloneNotSupportedException
	{
		return new XVanProductItem(this);
	}
	
	/**
	 * Matches member with equalsIgnoreCase, so "STDQTYA" and "stdqtya" give the same result, and a
	 * null member throws NullPointerException on the first comparison. Each branch rounds by kind:
	 * quantities with RoundQty, prices with RoundPrice, percentages with RoundDisc and amounts
	 * with RoundValue. An unrecognised name returns 0, which callers cannot tell apart from a real
	 * zero value.
	 */
	public float getValueItemByMember(String member)
	{
		if (member.equalsIgnoreCase("stdqtya"))
		{
			return RoundingFunctions.RoundQty(this.getQuantity());
		}
		else if (member.equalsIgnoreCase("stdqtyb"))
		{
			return RoundingFunctions.RoundQty(this.getQuantityB());
		}
		else if (member.equalsIgnoreCase("ssdunitprice") || member.equalsIgnoreCase("ssdnetunitprice"))
		{
			return RoundingFunctions.RoundPrice(this.getPrice());
		}
		else if (member.equalsIgnoreCase("ssditemdiscpcnt"))
		{
			return RoundingFunctions.RoundDisc(this.getItemDiscount());
		}
		else if (member.equalsIgnoreCase("ssdpricelistdiscpcnt"))
		{
			return RoundingFunctions.RoundDisc(this.getPricelistDiscount());
		}
		else if (member.equalsIgnoreCase("ssdtraderdiscpcnt"))
		{
			return RoundingFunctions.RoundDisc(this.getCustomerDiscount());
		}
		else if (member.equalsIgnoreCase("ssdpaymentdiscpcnt"))
		{
			return RoundingFunctions.RoundDisc(this.getPaymentDiscount());
		}
		else if (member.equalsIgnoreCase("ssdnetvalue"))
		{
			return RoundingFunctions.RoundValue(this.getNetValue());
		}
		else if (member.equalsIgnoreCase("ssdvatvalue"))
		{
			return RoundingFunctions.RoundValue(this.getVatValue());
		}
		else if (member.equalsIgnoreCase("ssdsumvalue"))
		{
			return RoundingFunctions.RoundValue(this.getNetValue() + this.getVatValue());
		}
		else if (member.equalsIgnoreCase("ssditemdisc"))
		{
			return RoundingFunctions.RoundValue(this.getItemDiscountValue());
		}
		else if (member.equalsIgnoreCase("ssdpricelistdisc"))
		{
			return RoundingFunctions.RoundValue(this.getPricelistDiscountValue());
		}
		else if (member.equalsIgnoreCase("ssdtraderdisc"))
		{
			return RoundingFunctions.RoundValue(this.getCustomerDiscountValue());
		}
		else if (member.equalsIgnoreCase("ssdpaymentdisc"))
		{
			return RoundingFunctions.RoundValue(this.getPaymentDiscountValue());
		}
		else if (member.equalsIgnoreCase("stock"))
		{
			return RoundingFunctions.RoundQty(this.getStock());
		}
		else if (member.equalsIgnoreCase("ssdgrossvalue"))
		{
			return RoundingFunctions.RoundValue(this.getLineGrossValue());
		}
		else if (member.equalsIgnoreCase("disc1pcnt"))
		{
			return RoundingFunctions.RoundDisc(this.getDisc1pcnt());
		}
		else if (member.equalsIgnoreCase("disc2pcnt"))
		{
			return RoundingFunctions.RoundDisc(this.getDisc2pcnt());
		}
		else if (member.equalsIgnoreCase("disc1"))
		{
			return RoundingFunctions.RoundValue(this.getDisc1Value());
		}
		else if (member.equalsIgnoreCase("disc2"))
		{
			return RoundingFunctions.RoundValue(this.getDisc2Value());
		}
		else if (member.equalsIgnoreCase("freshQty"))
		{
			return RoundingFunctions.RoundQty(this.getFreshQtyA());
		}
		else if (member.equalsIgnoreCase("freshQtyB"))
		{
			return RoundingFunctions.RoundQty(this.getFreshQtyB());
		}
		else if (member.equalsIgnoreCase("expiredQty"))
		{
			return RoundingFunctions.RoundQty(this.getExpiredQtyA());
		}
		else if (member.equalsIgnoreCase("expiredQtyB"))
		{
			return RoundingFunctions.RoundQty(this.getExpiredQtyB());
		}
		else if (member.equalsIgnoreCase("freshstock"))
		{
			return RoundingFunctions.RoundQty(this.getFreshStock());
		}
		else if (member.equalsIgnoreCase("expiredstock"))
		{
			return RoundingFunctions.RoundQty(this.getExpiredStock());
		}
		else if (member.equalsIgnoreCase("loadstock"))
		{
			return RoundingFunctions.RoundQty(this.getLoadStock());
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Compares names case-insensitively, as the numeric lookup does. Numeric ids go through
	 * String.valueOf, so a null pstid comes back as the text "null" rather than null. The udf and
	 * sti udf getters return their fields directly and can yield null when unset. "codcode"
	 * returns the base-class code, and any other name gives "".
	 */
	@Override
	public String getOtherItemByMember(String member)
	{
		if (member.equalsIgnoreCase("stiid"))
		{
			return String.valueOf(this.getStiid());
		}
		else if (member.equalsIgnoreCase("stidiscgroupid"))
		{
			return String.valueOf(this.getStiDiscGroupID());
		}
		else if (member.equalsIgnoreCase("pstid"))
		{
			return String.valueOf(this.getPSTID());
		}
		else if (member.equalsIgnoreCase("udfchar1"))
		{
			return this.getUdfchar1();
		}
		else if (member.equalsIgnoreCase("udfchar2"))
		{
			return this.getUdfchar2();
		}
		else if (member.equalsIgnoreCase("udfchar3"))
		{
			return this.getUdfchar3();
		}
		else if (member.equalsIgnoreCase("udffloat1"))
		{
			return String.valueOf(this.getUdffloat1());
		}
		else if (member.equalsIgnoreCase("udffloat2"))
		{
			return String.valueOf(this.getUdffloat2());
		}
		else if (member.equalsIgnoreCase("stiudfchar1"))
		{
			return this.getSTIUdfchar1();
		}		
		else if (member.equalsIgnoreCase("stiudfchar2"))
		{
			return this.getSTIUdfchar2();
		}		
		else if (member.equalsIgnoreCase("stiudfchar3"))
		{
			return this.getSTIUdfchar3();
		}		
		else if (member.equalsIgnoreCase("stiudfchar4"))
		{
			return this.getSTIUdfchar4();
		}		
		else if (member.equalsIgnoreCase("stiudfchar5"))
		{
			return this.getSTIUdfchar5();
		}		
		else if (member.equalsIgnoreCase("stiudffloat1"))
		{
			return this.getSTIUdfFloat1();
		}
		else if (member.equalsIgnoreCase("stiudfint1"))
		{
			return this.getSTIUdfInt1();
		}
		else if (member.equalsIgnoreCase("stiudfmon1"))
		{
			return this.getSTIUdfMon1();
		}
		else if (member.equalsIgnoreCase("codcode"))
		{
			return this.getCode();
		}
		else
		{
			return "";
		}
	}
	
	
	/**
	 * Returns null when the list is null, so an absent list stays distinct from an empty one.
	 * Otherwise it builds a new list in the same order, holding clone(true) of each entry; a null
	 * entry would throw NullPointerException on the clone call.
	 */
	public ArrayList<XVanHeaderListItem> copyProductListFields()
	{
		ArrayList<XVanHeaderListItem> ret = null;
		if (this.productListFields == null)
		{
			return null;
		}
		
		ret = new ArrayList<>();
		for (int i=0; i<this.productListFields.size(); i++)
		{
			XVanHeaderListItem t = this.productListFields.get(i);
			XVanHeaderListItem newItem = t.clone(true);

			ret.add(newItem);
		}
		return ret;
	}
	
	public String getUniida()
	{
		return uniida;
	}

	public void setUniida(String uniida)
	{
		this.uniida = uniida;
	}

	public String getUniidb()
	{
		return uniidb;
	}

	public void setUniidb(String uniidb)
	{
		this.uniidb = uniidb;
	}
	
	public float getLineGrossValue()
	{
		return linegrossvalue;
	}

	public void setLineGrossValue(float linegrossvalue)
	{
		this.linegrossvalue = linegrossvalue;
	}
	
	public float getProductStock()
	{
		return productStock;
	}

	public void setProductStock(float productStock)
	{
		this.productStock = productStock;
	}
	
	public float getEfk()
	{
		return efk;
	}

	public void setEfk(float efk)
	{
		this.efk = efk;
	}
	
	public float getEfkvalue()
	{
		return efkvalue;
	}

	public void setEfkvalue(float efkvalue)
	{
		this.efkvalue = efkvalue;
	}

	/**
	 * Sets the quantity to load stock minus sales stock plus fresh stock, e.g. 50 - 12 + 3 = 41;
	 * return stock and expired stock play no part. It calls the overriding setQuantity, so
	 * previousqtya takes the quantity held before the recalculation.
	 */
	public void calculateQuantityInStock()
	{
		this.setQuantity(this.getLoadStock() - this.getSalesStock() + this.getFreshStock());//calculate new quantity in stock
	}

	public boolean getAllowFree()
	{
		return allowfree;
	}

	public void setAllowFree(boolean allowfree)
	{
		this.allowfree = allowfree;
	}
	
	/**
	 * freeQty is a separate field from the A and B free quantities below, and no shown code keeps
	 * the three in step.
	 */
	public float getFreeQty()
	{
		return freeQty;
	}

	public void setFreeQty(float freeQty)
	{
		this.freeQty = freeQty;
	}

	public float getFreeQtyB()
	{
		return freeqtyb;
	}

	public void setFreeQtyB(float freeqtyb)
	{
		this.freeqtyb = freeqtyb;
	}
	
	public float getFreeQtyA()
	{
		return freeqtya;
	}

	public void setFreeQtyA(float freeqtya)
	{
		this.freeqtya = freeqtya;
	}

	public float getLineWeight()
	{
		return lineweight;
	}

	public void setLineWeight(float lineweight)
	{
		this.lineweight = lineweight;
	}
	
	/**
	 * freshQty and otherQty are separate from freshQtyA and freshQtyB; the copy constructor and
	 * the setters below are the only code here that touches them.
	 */
	public float getFreshQty()
	{
		return freshQty;
	}

	public void setFreshQty(float freshQty)
	{
		this.freshQty = freshQty;
	}
	
	public float getOtherQty()
	{
		return otherQty;
	}

	public void setOtherQty(float otherQty)
	{
		this.otherQty = otherQty;
	}
	
	public String getFreshUniid()
	{
		return freshUniid;
	}

	public void setFreshUniid(String freshUniid)
	{
		this.freshUniid = freshUniid;
	}

	public String getOtherUniid()
	{
		return otherUniid;
	}

	public void setOtherUniid(String otherUniid)
	{
		this.otherUniid = otherUniid;
	}

	public String getFreeUniid()
	{
		return freeUniid;
	}

	public void setFreeUniid(String freeUniid)
	{
		this.freeUniid = freeUniid;
	}

	/**
	 * Unit id fields start as null and are copied by reference in the copy constructor.
	 */
	public String getDefaultUniid()
	{
		return defaultuniid;
	}

	public void setDefaultUniid(String defaultUniid)
	{
		this.defaultuniid = defaultUniid;
	}

	public String getCusStockUniid()
	{
		return cusstockuniid;
	}

	public void setCusStockUniid(String cusStockUniid)
	{
		this.cusstockuniid = cusStockUniid;
	}
}
