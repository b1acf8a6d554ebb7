/*
 * Builds up to four inventory documents (surplus and deficit, for fresh and for expired stock)
 * from the XDTs held by XVanApp, and gives each one its product list and direction flags.
 * addWrhids must be called after construction to fill in the source and destination warehouses. A
 * document is kept only when both the app's XDT and the given product list are non-null, so
 * getNumberOfDocuments returns a value from 0 to 4.
 */
package gr.mivilin.xvan.inventory;

import android.content.Context;

import gr.mivilin.xvan.application.XVanApp;

import java.util.ArrayList;

public class InventoryXDTHandler {
	private ArrayList<InventoryXDT> mInventoryXDTs = new ArrayList<InventoryXDT>();
	private Integer expiredWrh;

	public InventoryXDTHandler(Context context, ArrayList<ProductToInventory> surplusFreshProducts,
																	ArrayList<ProductToInventory> deficitFreshProducts,
																	ArrayList<ProductToInventory> surplusExpiredProducts,
																	ArrayList<ProductToInventory> deficitExpiredProducts) {

		XVanApp xVanApp = (XVanApp)context.getApplicationContext();
		// Read once here and applied in addWrhids to every document flagged as expired.
		expiredWrh = xVanApp.getConfigurationObject().getExpiredWRH();

		InventoryXDT surplusFreshProductsXDT = xVanApp.getSurplusFreshXDT();
		if (surplusFreshProductsXDT != null) {
			// Surplus documents are flagged true, so addWrhids moves their stock out of the stock
			// segment into the return warehouse. Deficit documents below are flagged false and
			// move stock the other way.
			surplusFreshProductsXDT.hasPublishedToReturnProducts(true);
			addXDT(surplusFreshProductsXDT, surplusFreshProducts);
		}

		InventoryXDT deficitFreshProductsXDT = xVanApp.getDeficitFreshXDT();
		if (deficitFreshProductsXDT != null) {
			deficitFreshProductsXDT.hasPublishedToReturnProducts(false);
			addXDT(deficitFreshProductsXDT, deficitFreshProducts);
		}

		InventoryXDT surplusExpiredProductsXDT = xVanApp.getSurplusExpiredXDT();
		if (surplusExpiredProductsXDT != null) {
			surplusExpiredProductsXDT.hasPublishedToReturnProducts(true);
			surplusExpiredProductsXDT.hasPublishedForExpiredProducts(true);
			addXDT(surplusExpiredProductsXDT, surplusExpiredProducts);
		}

		InventoryXDT deficitExpiredProductsXDT = xVanApp.getDeficitExpiredXDT();
		if (deficitExpiredProductsXDT != null) {
			deficitExpiredProductsXDT.hasPublishedToReturnProducts(false);
			deficitExpiredProductsXDT.hasPublishedForExpiredProducts(true);
			addXDT(deficitExpiredProductsXDT, deficitExpiredProducts);
		}
	}

	private void addXDT(InventoryXDT inventoryXDT, ArrayList<ProductToInventory> products) {
		if (inventoryXDT != null && products != null) {
			inventoryXDT.setProducts(products);
			mInventoryXDTs.add(inventoryXDT);
		}
	}

	public ArrayList<InventoryXDT> getInventoryXDTs() {
		return mInventoryXDTs;
	}

	/**
	 * For example, with freshWrhID 1, returnedWrhID 9 and expiredWrh 5, the surplus expired
	 * document gets From 5 To 9 and the deficit fresh document gets From 9 To 1.
	 */
	public void addWrhids(Integer freshWrhID, Integer returnedWrhID) {
		int mInventoryXDTsSize = mInventoryXDTs.size();
		for (int i = 0; i < mInventoryXDTsSize; i++) {
			InventoryXDT inventoryXDT = mInventoryXDTs.get(i);

			Integer stockSegmentID;
			// The expired flag chooses which segment is the stock side. The return flag then
			// decides whether that side is the source or the destination.
			if (inventoryXDT.isPublishedForExpiredProducts()) {
				stockSegmentID = expiredWrh;
			} else {
				stockSegmentID = freshWrhID;
			}

			if (inventoryXDT.isPublishedToReturnProducts()) {
				inventoryXDT.setWrhIDTo(returnedWrhID);
				inventoryXDT.setWrhIDFrom(stockSegmentID);
			} else {
				inventoryXDT.setWrhIDTo(stockSegmentID);
				inventoryXDT.setWrhIDFrom(returnedWrhID);
			}
		}
	}

	public int getNumberOfDocuments() {
		return mInventoryXDTs.size();
	}

}
