/*
 * Holds the product lines of one inventory document and two flags that decide which warehouses it
 * moves stock between: whether stock goes into the return warehouse, and whether it is expired
 * stock. InventoryXDTHandler sets both flags and later reads them in addWrhids.
 */
package gr.mivilin.xvan.inventory;

import gr.mivilin.xvan.model.XDT;

import java.util.ArrayList;

public class InventoryXDT extends XDT {
	private static final long serialVersionUID = 4118699736563804611L;

	private ArrayList<ProductToInventory> products;
	private boolean isPublishedToReturnProducts = false;
	private boolean isPublishedForExpiredProducts = false;

	public InventoryXDT() {}

	/**
	 * When no list has been set, a new empty list is returned each call, so anything added to that
	 * returned list is not kept in the document.
	 */
	public ArrayList<ProductToInventory> getProducts() {
		if (products == null) {
			return new ArrayList<ProductToInventory>();
		} else {
			return products;
		}
	}

	public void setProducts(ArrayList<ProductToInventory> products) {
		this.products = products;
	}

	public boolean isPublishedToReturnProducts() {
		return isPublishedToReturnProducts;
	}

	public void hasPublishedToReturnProducts(boolean isPublishedToReturnProducts) {
		this.isPublishedToReturnProducts = isPublishedToReturnProducts;
	}

	public boolean isPublishedForExpiredProducts() {
		return isPublishedForExpiredProducts;
	}

	public void hasPublishedForExpiredProducts(boolean isPublishedForExpiredProducts) {
		this.isPublishedForExpiredProducts = isPublishedForExpiredProducts;
	}

}
