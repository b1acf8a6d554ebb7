/*
 * Works out how much stock is left for a product across the lines of the current document.
 * Starting stock is load minus sales plus fresh, plus the initial quantities of deleted lines with
 * the same stiid. The document quantity is the item's own quantity plus new and edited lines of
 * that stiid, with edited lines counted net of their initial quantity. Only document type -1 is
 * evaluated; other types return 0 or the item unchanged.
 */
package gr.mivilin.xvan.logic;

import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Stock checks for the lines of the current document.
 */
public class StockLogic {

	public static float GetStockFromAllRelevantLines(
			XVanProductItem objCurrentItem, XVanDetailHandler handler,
			int typeOfDocument) {

		// Example: load 20, sales 5, fresh 1 gives 16; a deleted line of 2 raises it to 18; a
		// current quantity of 3 plus one new line of 4 gives 7, so the result is 11.
		if (typeOfDocument == -1) {
			float dNewStock = GetCurrentStockValue(objCurrentItem,  handler);
			float dDocumentQty = GetTotalDocumentProductQty(dNewStock,
					objCurrentItem,  handler);
			dNewStock = RoundingFunctions.RoundQty(dNewStock - dDocumentQty);
			return dNewStock;
		} else {
			return 0.0f;
		}
	}
	
	public static XVanProductItem GetCurrentItemInformedAboutStockExceedence(
			XVanProductItem objCurrentItem, XVanDetailHandler handler,
			int typeOfDocument) {

		if (typeOfDocument == -1) {
			float dNewStock = GetCurrentStockValue(objCurrentItem,  handler);
			float dDocumentQty = GetTotalDocumentProductQty(dNewStock,
					objCurrentItem, handler);
			float dAvailableStock = GetAvailableStock(
					objCurrentItem.getStiid(),  handler);
			return FlagLineExceedingStock(objCurrentItem, dDocumentQty,
					dNewStock, dAvailableStock);
		} else {
			return objCurrentItem;
		}
	}
	
	private static XVanProductItem FlagLineExceedingStock(
			XVanProductItem productItem, float dDocumentQty, float dNewStock, float dAvailableStock) {
		// The flag is only ever set here, never cleared; available stock is the net change coming
		// from the document's lines.
		if (dDocumentQty > dNewStock) {
			productItem.setProductStockExceedance(true);
			productItem.setStockExceedanceAvailableStock(dAvailableStock);
		}
		return productItem;
	}
	
	private static float GetCurrentStockValue(XVanProductItem objCurrentItem,
			XVanDetailHandler handler) {
		float dNewStock = GetStockValueForLine(objCurrentItem.getLoadStock(),
				objCurrentItem.getSalesStock(), objCurrentItem.getFreshStock());
		// Deleted lines give their initial quantity back to stock.
		if (handler.getDeletedItems() != null) {
			for (int index = 0; index < handler.getDeletedItems().size(); index++) {
				if (StringUtils.equalsIgnoreCase(objCurrentItem.getStiid(),handler.getDeletedItems().get(index).getStiid())) {
					dNewStock = RoundingFunctions.RoundQty(dNewStock+handler.getDeletedItems().get(index).getInitialQtya());
				}	
			}
		}
		return dNewStock;
	}
	
	public static float GetStockValueForLine(float dLoadStock,
			float dSalesStock, float dFreshStock) {
		return RoundingFunctions.RoundQty(dLoadStock - dSalesStock + dFreshStock);
	}
	
	private static float GetTotalDocumentProductQty(float dNewStock,
			XVanProductItem objCurrentItem,  XVanDetailHandler handler) {
		// Starts from the item's own quantity, then adds every matching line that is not an
		// existing one.
		float DocumentQty = objCurrentItem.getQuantity();
		for (int i = 0; i < handler.getItems().size(); i++) {
			if (StringUtils.equalsIgnoreCase(objCurrentItem.getStiid(), handler.getItems().get(i).getStiid())) {				
				if (handler.getItems().get(i).getProductStatus() != XVanProductItem.EXISTING_ITEM ) {
							DocumentQty = RoundingFunctions.RoundQty(DocumentQty+handler.getItems().get(i).getQuantity());
					     // An edited line adds only its difference from the initial quantity.
					     if (handler.getItems().get(i).getProductStatus() == XVanProductItem.EDITTED_ITEM ) {
					    	 DocumentQty = RoundingFunctions.RoundQty(DocumentQty - handler.getItems().get(i).getInitialQtya());
						}
				}	
		    }
		}
		return DocumentQty;
	}
	
	private static float GetAvailableStock(String dSTIID,
			 XVanDetailHandler handler){
		// Starts at zero: new quantities are subtracted, while edited lines' initial quantities
		// and deleted lines are added back. For example, one edited line at 5 with initial 3 gives
		// -2.
		float result = 0.0f;
		for (int i = 0; i < handler.getItems().size(); i++) {
				if (StringUtils.equalsIgnoreCase(dSTIID,handler.getItems().get(i).getStiid())) {
					if (handler.getItems().get(i).getProductStatus() != XVanProductItem.EXISTING_ITEM ) {
					     result = RoundingFunctions.RoundQty(result-handler.getItems().get(i).getQuantity());
					     if (handler.getItems().get(i).getProductStatus() == XVanProductItem.EDITTED_ITEM) {//if line is editted then the previously valued quantity should get back to stock 
							result = RoundingFunctions.RoundQty(result + handler.getItems().get(i).getInitialQtya());
					     }
					}	
				}
		    }
		if(handler.getDeletedItems()!=null){
			for (int i = 0; i < handler.getDeletedItems().size(); i++) {
					if (StringUtils.equalsIgnoreCase(dSTIID, handler.getDeletedItems().get(i).getStiid())) {
						result = RoundingFunctions.RoundQty(result + handler.getDeletedItems().get(i).getInitialQtya());	
					 }
			    }
		}
		return result;
	}
	
	public static XVanDetailHandler UpdateOtherStockColumnsOfSameProduct(
			XVanDetailHandler handler,boolean isQtyA,int stepToUpdate,XVanProductItem existingProductItem,float newStock) {
		
		ArrayList<XVanProductItem> retItems = handler.getItems();
		for (int step = 0; step < retItems.size(); step++) {
			// The line being stepped is skipped. isQtyA true adds newStock to each matching line's
			// stock, while false overwrites it; existingProductItem's stiid must be non-null.
			if (step == stepToUpdate)
				continue;
			if (existingProductItem.getStiid().equalsIgnoreCase(
					retItems.get(step).getStiid())) {
				if(isQtyA){
					retItems.get(step).setStock(RoundingFunctions.RoundQty(retItems.get(step).getStock() + newStock));
				}else{
					retItems.get(step).setStock(newStock);					
				}
			}
		}
		return handler;
	}
}
