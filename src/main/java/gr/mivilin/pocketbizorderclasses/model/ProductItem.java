package gr.mivilin.pocketbizorderclasses.model;

import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One product line of a document: the product (stiid, code, name, unit), the quantities in the
 * first (A) and second (B) unit, the price, the discount percents and the discount values
 * calculated from them, set membership, and the line's state against the stored document
 * (productStatus). Setters store what they are given; the values are calculated by
 * CalculateDetailValues. Apps extend it (XVanProductItem). Lines are kept in Serializable holders,
 * so this is Serializable too.
 */
public class ProductItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A line added to the document and not stored yet. This is the state of a new item. */
    public static final int NEW_ITEM = 0;
    /** A stored line loaded for editing, unchanged. */
    public static final int EXISTING_ITEM = 1;
    /** A stored line that was changed. */
    public static final int EDITTED_ITEM = 2;
    /** A stored line removed from the document. */
    public static final int DELETED_ITEM = 3;

    private String stiid;
    private String code;
    private String productName;
    private String uniname;
    private int stiDiscGroupID;

    private float quantity;
    private float quantityB;
    private float price;

    private float itemDiscount;
    private float pricelistDiscount;
    private float customerDiscount;
    private float paymentDiscount;
    private float disc1pcnt;
    private float disc2pcnt;

    private float itemDiscountValue;
    private float pricelistDiscountValue;
    private float customerDiscountValue;
    private float paymentDiscountValue;
    private float totalDiscountValue;

    /**
     * Whether a discount was given as a value instead of a percent, in which case the percent is
     * taken back from the calculation. Nothing sets them in this library, so they stay false.
     */
    private boolean applieditemdiscountvalue = false;
    private boolean appliedpricelistdiscountvalue = false;
    private boolean applieddisc1value = false;
    private boolean applieddisc2value = false;

    /** 0 means no special discount. */
    private int specialDiscountType = 0;
    /** The step of the +/- buttons; 1 unless the product comes in packages or sets. */
    private float incrementQuantity = 1;
    /** Units per package; 0 means the product is not sold in packages. */
    private float packagingQty = 0;

    private String setid;
    private String setDetailId;
    private String setDescription;

    private int invdetailid;
    private int productStatus = NEW_ITEM;

    /** Values of the editable catalogue columns that are not quantities; null when none. */
    private ArrayList<CatalogueExtraEditableField> extraEditableColumns;
    /** Pairs {name, value} of the extra fields of the details layout; null when none. */
    private String[][] additionalProductInfo;

    public ProductItem() {
    }

    /**
     * Field-by-field copy. The extra editable columns and the additional info get new containers
     * holding the same elements.
     */
    protected ProductItem(ProductItem src) {
        stiid = src.stiid;
        code = src.code;
        productName = src.productName;
        uniname = src.uniname;
        stiDiscGroupID = src.stiDiscGroupID;
        quantity = src.quantity;
        quantityB = src.quantityB;
        price = src.price;
        itemDiscount = src.itemDiscount;
        pricelistDiscount = src.pricelistDiscount;
        customerDiscount = src.customerDiscount;
        paymentDiscount = src.paymentDiscount;
        disc1pcnt = src.disc1pcnt;
        disc2pcnt = src.disc2pcnt;
        itemDiscountValue = src.itemDiscountValue;
        pricelistDiscountValue = src.pricelistDiscountValue;
        customerDiscountValue = src.customerDiscountValue;
        paymentDiscountValue = src.paymentDiscountValue;
        totalDiscountValue = src.totalDiscountValue;
        applieditemdiscountvalue = src.applieditemdiscountvalue;
        appliedpricelistdiscountvalue = src.appliedpricelistdiscountvalue;
        applieddisc1value = src.applieddisc1value;
        applieddisc2value = src.applieddisc2value;
        specialDiscountType = src.specialDiscountType;
        incrementQuantity = src.incrementQuantity;
        packagingQty = src.packagingQty;
        setid = src.setid;
        setDetailId = src.setDetailId;
        setDescription = src.setDescription;
        invdetailid = src.invdetailid;
        productStatus = src.productStatus;
        extraEditableColumns = src.extraEditableColumns == null ? null
                : new ArrayList<CatalogueExtraEditableField>(src.extraEditableColumns);
        if (src.additionalProductInfo != null) {
            additionalProductInfo = new String[src.additionalProductInfo.length][];
            for (int i = 0; i < src.additionalProductInfo.length; i++) {
                additionalProductInfo[i] = src.additionalProductInfo[i] == null ? null
                        : src.additionalProductInfo[i].clone();
            }
        }
    }

    /**
     * The text value of a line field by its datamember, ignoring case: stiid, codcode, stiname,
     * setid. Any other name gives an empty string. Apps extend the list.
     */
    public String getOtherItemByMember(String member) {
        if (member.equalsIgnoreCase("stiid"))
            return stiid;
        else if (member.equalsIgnoreCase("codcode"))
            return code;
        else if (member.equalsIgnoreCase("stiname"))
            return productName;
        else if (member.equalsIgnoreCase("setid"))
            return setid;
        return "";
    }

    public String getStiid() {
        return stiid;
    }

    public void setStiid(String stiid) {
        this.stiid = stiid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUniname() {
        return uniname;
    }

    public void setUniname(String uniname) {
        this.uniname = uniname;
    }

    public int getStiDiscGroupID() {
        return stiDiscGroupID;
    }

    public void setStiDiscGroupID(int stiDiscGroupID) {
        this.stiDiscGroupID = stiDiscGroupID;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getQuantityB() {
        return quantityB;
    }

    public void setQuantityB(float quantityB) {
        this.quantityB = quantityB;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(float itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public float getPricelistDiscount() {
        return pricelistDiscount;
    }

    public void setPricelistDiscount(float pricelistDiscount) {
        this.pricelistDiscount = pricelistDiscount;
    }

    public float getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(float customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public float getPaymentDiscount() {
        return paymentDiscount;
    }

    public void setPaymentDiscount(float paymentDiscount) {
        this.paymentDiscount = paymentDiscount;
    }

    public float getDisc1pcnt() {
        return disc1pcnt;
    }

    public void setDisc1pcnt(float disc1pcnt) {
        this.disc1pcnt = disc1pcnt;
    }

    public float getDisc2pcnt() {
        return disc2pcnt;
    }

    public void setDisc2pcnt(float disc2pcnt) {
        this.disc2pcnt = disc2pcnt;
    }

    public float getItemDiscountValue() {
        return itemDiscountValue;
    }

    public void setItemDiscountValue(float itemDiscountValue) {
        this.itemDiscountValue = itemDiscountValue;
    }

    public float getPricelistDiscountValue() {
        return pricelistDiscountValue;
    }

    public void setPricelistDiscountValue(float pricelistDiscountValue) {
        this.pricelistDiscountValue = pricelistDiscountValue;
    }

    public float getCustomerDiscountValue() {
        return customerDiscountValue;
    }

    public void setCustomerDiscountValue(float customerDiscountValue) {
        this.customerDiscountValue = customerDiscountValue;
    }

    public float getPaymentDiscountValue() {
        return paymentDiscountValue;
    }

    public void setPaymentDiscountValue(float paymentDiscountValue) {
        this.paymentDiscountValue = paymentDiscountValue;
    }

    public float getTotalDiscountValue() {
        return totalDiscountValue;
    }

    public void setTotalDiscountValue(float totalDiscountValue) {
        this.totalDiscountValue = totalDiscountValue;
    }

    public boolean isApplieditemdiscountvalue() {
        return applieditemdiscountvalue;
    }

    public boolean isAppliedpricelistdiscountvalue() {
        return appliedpricelistdiscountvalue;
    }

    public boolean isApplieddisc1value() {
        return applieddisc1value;
    }

    public boolean isApplieddisc2value() {
        return applieddisc2value;
    }

    public int getSpecialDiscountType() {
        return specialDiscountType;
    }

    public void setSpecialDiscountType(int specialDiscountType) {
        this.specialDiscountType = specialDiscountType;
    }

    public float getIncrementQuantity() {
        return incrementQuantity;
    }

    public void setIncrementQuantity(float incrementQuantity) {
        this.incrementQuantity = incrementQuantity;
    }

    public float getPackagingQty() {
        return packagingQty;
    }

    public void setPackagingQty(float packagingQty) {
        this.packagingQty = packagingQty;
    }

    public String getSetid() {
        return setid;
    }

    public void setSetid(String setid) {
        this.setid = setid;
    }

    public String getSetDetailId() {
        return setDetailId;
    }

    public void setSetDetailId(String setDetailId) {
        this.setDetailId = setDetailId;
    }

    public String getSetDescription() {
        return setDescription;
    }

    public void setSetDescription(String setDescription) {
        this.setDescription = setDescription;
    }

    public int getInvdetailid() {
        return invdetailid;
    }

    public void setInvdetailid(int invdetailid) {
        this.invdetailid = invdetailid;
    }

    public int getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }

    public ArrayList<CatalogueExtraEditableField> getExtraEditableColumns() {
        return extraEditableColumns;
    }

    public void setExtraEditableColumns(ArrayList<CatalogueExtraEditableField> extraEditableColumns) {
        this.extraEditableColumns = extraEditableColumns;
    }

    /**
     * Adds a column value, creating the list on the first call.
     */
    public void addNewExtraEditableColumn(CatalogueExtraEditableField field) {
        if (extraEditableColumns == null) {
            extraEditableColumns = new ArrayList<CatalogueExtraEditableField>();
        }
        extraEditableColumns.add(field);
    }

    public String[][] getAdditionalProductInfo() {
        return additionalProductInfo;
    }

    public void setAdditionalProductInfo(String[][] additionalProductInfo) {
        this.additionalProductInfo = additionalProductInfo;
    }
}
