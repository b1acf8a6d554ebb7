/*
 * Static helpers for a quantity popup that work on the lines held by an XVanDetailHandler. They
 * find a matching line by stiid, or by stiid and set, step quantities up or down, and check
 * whether a line's stock covers its next increment. Steps given in unit B are converted to unit A
 * through the item's stiratiofrom and stiratioto. Mode 1 changes the expired returns quantity and
 * leaves stock alone; other modes change the main quantity and pass the new stock to the other
 * lines of the same product through StockLogic.
 */
package gr.mivilin.xvan.logic;

import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PopUpLogic  {

	/**
	 * Finds if there exists an item with the same stiid(if buyx gety offer, same stiid and same set) in the same context. If is the case, returns
	 * its index, else -1
	 * 
	 * @param newProduct
	 * @param offerType
	 * @param handler
	 * @return
	 */
	public static int findExistingProductIndex(XVanProductItem newProduct, int offerType, XVanDetailHandler handler )  {
		String newStiid = newProduct.getStiid();
		// With offer type 1, both stiid and setid must match, ignoring case; the first matching
		// index wins.
		if (offerType == 1) {// if same stiid and same set
			String setID = newProduct.getSetid();
			for (int z = 0; z < handler.getItems().size(); z++) {
				XVanProductItem product = handler.getItems().get(z);
				if (StringUtils.equalsIgnoreCase(newStiid, product.getStiid()) && StringUtils.equalsIgnoreCase(setID,product.getSetid()))  {
					return z;
					
				}
			}
		} else {
			for (int z = 0; z < handler.getItems().size(); z++) {// else just the stiid should be found
				if(StringUtils.equalsIgnoreCase(newStiid,handler.getItems().get(z).getStiid()))
					return z;
			}
		}
		return -1;
	}
	
	// Calculate Returns qty based on Expired and Fresh Qty
	public static float GetTotalReturnsQty(float expiredQty, float freshQty) {
		// The expired and fresh quantities are summed first, then the total is rounded.
		return RoundingFunctions.RoundQty(expiredQty + freshQty);
	}
	
	public static XVanDetailHandler ChangeQtyByStep(boolean isPlusSign, XVanDetailHandler handler, XVanProductItem item, float dFromStock, float dStep, boolean isQtyA,
			int step, int mode) throws Exception {
		// A minus sign reverses the step. For example, mode 0 with dStep 2 in unit A: quantity 5
		// becomes 7 and, with dFromStock 10, stock becomes 8.
		int iPlusSign = (isPlusSign ? 1 : -1);

		float dStepQtyA = (float) (isQtyA ? dStep : CalculateQtys.CalculateOtherQty(false, dStep,
				item.getStiratiofrom(), item.getStiratioto()));

		if (mode == 1) {
			// Mode 1 moves the expired unit A quantity, recomputes expired B from it, and sets the
			// line quantity to expired plus fresh.
			item.setExpiredQtyA(RoundingFunctions.RoundQty(item.getExpiredQtyA()
					+ (iPlusSign * dStepQtyA)));
			item.setExpiredQtyB((float) RoundingFunctions.RoundQty((CalculateQtys.CalculateOtherQty(true,
					item.getExpiredQtyA(),
					item.getStiratiofrom(), item.getStiratioto()))));
			item.setQuantity(GetTotalReturnsQty(item.getExpiredQtyA(), item.getFreshQtyA()));
		} else
			item.setQuantity(RoundingFunctions.RoundQty(item.getQuantity() + (iPlusSign * dStepQtyA)));
		// Quantity B is always recomputed from the new quantity A, in every mode.
		item.setQuantityB((float) RoundingFunctions.RoundQty((CalculateQtys.CalculateOtherQty(true,
				item.getQuantity(),
				item.getStiratiofrom(), item.getStiratioto()))));

		if (mode != 1) {
			float newStock = RoundingFunctions.RoundQty(dFromStock
					- (iPlusSign * dStepQtyA));
			item.setStock(newStock);
			// Passes isQtyA false, so every other line of the same stiid gets this same stock
			// value overwritten, except index step.
			handler = StockLogic.UpdateOtherStockColumnsOfSameProduct(handler,
					false, step, item, newStock);
		}
		return handler;
	}
	
	public static ArrayList<XVanProductItem> GetSetRowsToUse(XVanDetailHandler handler, String dSDTSetID) {

		XVanProductItem item;
		ArrayList<XVanProductItem> alRows = new ArrayList<XVanProductItem>();
		for (int i = 0, il = handler.getItems().size(); i < il; i++) {
			item = handler.getItems().get(i);
			// Exact, case-sensitive set match; rows with a null setid are skipped. Each returned
			// row records its index in the handler.
			if (item.getSetid()!=null && item.getSetid().equals(dSDTSetID)) {
				item.setPositionExisting(i);
				alRows.add(item);
			}
		}
		return alRows;
	}
	
	public static XVanProductItem GetSetExceedence(XVanDetailHandler handler, String dSDTSetID, boolean isQtyAActive) throws Exception {
		int nilSet = handler.getItems().size();
		XVanProductItem currentItem;
		for (int i = 0; i < nilSet; i++) {
			currentItem = handler.getItems().get(i);
			// Case-insensitive match, and dSDTSetID must be non-null. Returns the first row in the
			// set whose stock is below one increment, or null when every row is covered.
			if (dSDTSetID.equalsIgnoreCase(currentItem.getSetid())) {
				float dIncrementQty = RoundingFunctions.RoundQty((isQtyAActive ? currentItem
						.getIncrementQuantity() : (float) CalculateQtys
						.CalculateOtherQty(false,
								currentItem.getIncrementQuantity(),
								currentItem.getStiratiofrom(),
								currentItem.getStiratioto())));
				if (currentItem.getStock() < dIncrementQty) {
					return currentItem;
				}
			}
		}
		return null;
	}
	
	public static XVanProductItem FixRowToUse(XVanProductItem currentRow, int nRow,
			boolean isQtyAActive, int mode) throws Exception {

		// The increment is reset to 1 and then raised to the package size when packaging applies.
		currentRow.setPositionExisting(nRow);
		currentRow.setIncrementQuantity(1);
		currentRow=handleProductAsPackageIfNeeded(currentRow, mode);
		return currentRow;
	}
	
	public static XVanProductItem GetRowExceedence(XVanProductItem currentRow,
			boolean isQtyAActive) throws Exception {

		// The increment is converted to the other unit when unit A is not active; the row is
		// returned when its stock cannot cover it, otherwise null.
		float dIncrementQty = RoundingFunctions.RoundQty((isQtyAActive ? currentRow
				.getIncrementQuantity() : (float) CalculateQtys
				.CalculateOtherQty(false, currentRow.getIncrementQuantity(),
						currentRow.getStiratiofrom(), currentRow.getStiratioto())));
		if (currentRow.getStock() < dIncrementQty)
			return currentRow;
		else
			return null;

	}
	
	/**
	 * Checks if product can be added as a package and if so the product is added
	 * as a package, else not
	 * 
	 * @param product
	 * @param mode
	 * @return the product
	 */

	private static XVanProductItem handleProductAsPackageIfNeeded(
			XVanProductItem product, int mode) {
		// For example, packaging 6 in mode 2 gives an increment of 6; packaging 1 or mode 4 leaves
		// the increment unchanged.
		if (product.getPackagingQty() > 1
				&& (mode == 1 || mode == 2 || mode == 3)) {
			product.setIncrementQuantity(product.getPackagingQty());
		}
		return product;
	}
	
	public static boolean FixIsQtyaAccordingToPackaging(Boolean isQtyaActive,
			XVanProductItem currentWorkingObject, int mode) 
	{
		// Packaged products in modes 1 to 3 force unit A; otherwise the caller's choice is
		// returned as given.
		isQtyaActive = (currentWorkingObject.getPackagingQty() > 1 && (mode == 1 || mode == 2 || mode == 3)) ? true : isQtyaActive;
		return isQtyaActive;
	}

}
