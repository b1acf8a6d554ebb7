/*
 * Keeps the products being counted, parsed from a JSON array, and splits them into surplus and
 * deficit lists for fresh and for expired stock. Counted quantities are updated by list position,
 * and categorizeProducts must run before the four category getters reflect those updates. The
 * category lists are the inputs InventoryXDTHandler expects. addProductsToInventory merges further
 * products into the main list by stiid.
 */
package gr.mivilin.xvan.inventory;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ProductToInventoryHandler {
	private ArrayList<ProductToInventory> mProductsToInventory = new ArrayList<ProductToInventory>();
	private ArrayList<ProductToInventory> mDeficitFreshProducts = new ArrayList<ProductToInventory>();
	private ArrayList<ProductToInventory> mSurplusFreshProducts = new ArrayList<ProductToInventory>();
	private ArrayList<ProductToInventory> mDeficitExpiredProducts = new ArrayList<ProductToInventory>();
	private ArrayList<ProductToInventory> mSurplusExpiredProducts = new ArrayList<ProductToInventory>();

	public ProductToInventoryHandler() {}

	/**
	 * A JSON error on one element stops parsing of the rest, but the products already parsed are
	 * kept.
	 */
	public ProductToInventoryHandler(JSONArray productsJSONArray) {
		try {
			ProductToInventory productToInventory;
			int productsJSONArraySize = productsJSONArray.length();
			for (int i = 0; i < productsJSONArraySize; i++) {
				productToInventory = ProductToInventory.parseFrom(productsJSONArray.getJSONObject(i));
				// The stored position equals the list index, which is the position
				// setInventoriedQuantity and setInventoriedExpiredQuantity use.
				productToInventory.setPositionExisting(i);
				mProductsToInventory.add(productToInventory);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ProductToInventory> getProductsToInventory() {
		return mProductsToInventory;
	}

	public ArrayList<ProductToInventory> getDeficitFreshProducts() {
		return mDeficitFreshProducts;
	}

	public ArrayList<ProductToInventory> getSurplusFreshProducts() {
		return mSurplusFreshProducts;
	}

	public ArrayList<ProductToInventory> getDeficitExpiredProducts() {
		return mDeficitExpiredProducts;
	}

	public ArrayList<ProductToInventory> getSurplusExpiredProducts() {
		return mSurplusExpiredProducts;
	}

	/**
	 * The position is an index into mProductsToInventory, so an out-of-range value throws
	 * IndexOutOfBoundsException.
	 */
	public void setInventoriedQuantity(int position, float quantity) {
		ProductToInventory productToInventory = mProductsToInventory.get(position);
		productToInventory.setInventoriedQuatity(quantity);
	}

	public void setInventoriedExpiredQuantity(int position, float quantity) {
		ProductToInventory productToInventory = mProductsToInventory.get(position);
		productToInventory.setInventoriedExpiredQuatity(quantity);
	}

	public void categorizeProducts() {
		// Clearing first keeps repeated calls from adding a product twice.
		mSurplusFreshProducts.clear();
		mDeficitFreshProducts.clear();
		mSurplusExpiredProducts.clear();
		mDeficitExpiredProducts.clear();

		ProductToInventory productToInventory;
		int mProductsToInventorySize = mProductsToInventory.size();
		for (int i = 0; i < mProductsToInventorySize; i++) {
			productToInventory = mProductsToInventory.get(i);

			// For example, book 10 and counted 12 puts the product in surplus, counted 8 puts it
			// in deficit, and counted 10 puts it in neither. The fresh and expired checks are
			// separate, so one product can be in a fresh list and an expired list at once.
			if (productToInventory.getQuantity() < productToInventory.getInventoriedQuantity()) {
				mSurplusFreshProducts.add(productToInventory);
			} else if (productToInventory.getQuantity() > productToInventory.getInventoriedQuantity()) {
				mDeficitFreshProducts.add(productToInventory);
			}

			if (productToInventory.getExpiredStock() < productToInventory.getInventoriedExpiredQuantity()) {
				mSurplusExpiredProducts.add(productToInventory);
			} else if (productToInventory.getExpiredStock() > productToInventory.getInventoriedExpiredQuantity()) {
				mDeficitExpiredProducts.add(productToInventory);
			}
		}
	}

	public ArrayList<ProductToInventory> getProductsWithModifiedQuantity() {
		ArrayList<ProductToInventory> productsWithModifiedQuantity = new ArrayList<ProductToInventory>();
		ProductToInventory productToInventory;
		int mProductsToInventorySize = mProductsToInventory.size();
		for (int i = 0; i < mProductsToInventorySize; i++) {
			productToInventory = mProductsToInventory.get(i);
			// The floats are compared exactly, and a product with both quantities changed is still
			// added only once.
			if (productToInventory.getQuantity() != productToInventory.getInventoriedQuantity() ||
				productToInventory.getExpiredStock() !=  productToInventory.getInventoriedExpiredQuantity()) {
				productsWithModifiedQuantity.add(productToInventory);
			}
		}
		return productsWithModifiedQuantity;
	}

	/**
	 * A product whose stiid matches an existing one (ignoring case) adds its counted quantities to
	 * that entry; any other product is appended. The size is read again for each product to add,
	 * so when two products in productsToAdd share a new stiid, the first is appended and the
	 * second is merged into it.
	 */
	public void addProductsToInventory(ArrayList<ProductToInventory> productsToAdd) {
		boolean existingProduct;
		ProductToInventory currentProduct, productToParse;
		int productsToAddSize = productsToAdd.size();
		for (int i = 0; i < productsToAddSize; i++) {
			productToParse = productsToAdd.get(i);

			existingProduct = false;
			int mProductsToInventorySize = mProductsToInventory.size();
			for (int j = 0; j < mProductsToInventorySize; j++){
				currentProduct = mProductsToInventory.get(j);
				if (currentProduct.getStiid().equalsIgnoreCase(productToParse.getStiid())) {
					currentProduct.setInventoriedQuatity(currentProduct.getInventoriedQuantity() + productToParse.getInventoriedQuantity());
					currentProduct.setInventoriedExpiredQuatity(currentProduct.getInventoriedExpiredQuantity() + productToParse.getInventoriedExpiredQuantity());
					existingProduct = true;
					break;
				}
			}

			if (!existingProduct) {
				mProductsToInventory.add(productToParse);
			}
		}
	}

	/**
	 * Each element has its own try block, so a bad element is skipped and parsing goes on. If two
	 * elements share a stiid, the later one replaces the earlier one in the map.
	 */
	public static HashMap<String, ProductToInventory> parseProductsFrom(JSONArray jsonArray) {
		HashMap<String, ProductToInventory> products = new HashMap<String, ProductToInventory>();

		JSONObject productToParseJSONObj;
		ProductToInventory productToParse;
		int jsonArraySize = jsonArray.length();
		for (int i = 0; i < jsonArraySize; i++) {
			try {
				productToParseJSONObj = jsonArray.getJSONObject(i);
				productToParse = ProductToInventory.parseFrom(productToParseJSONObj);
				products.put(productToParse.getStiid(), productToParse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return products;
	}

	/**
	 * Only the main list is emptied. The four category lists keep their contents until
	 * categorizeProducts runs again.
	 */
	public void removeProducts() {
		mProductsToInventory.clear();
	}

}
