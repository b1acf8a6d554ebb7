/*
 * A product parsed from one JSON stock row, with the quantities counted during inventory added on
 * top. parseFrom fills the stock fields and calls calculateQuantityInStock. It then sets both
 * counted quantities equal to the book values, so an untouched product shows zero difference.
 * ProductToInventoryHandler compares counted and book values to sort products into surplus and
 * deficit lists.
 */
package gr.mivilin.xvan.inventory;

import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.model.XVanProductItem;

import org.json.JSONException;

public class ProductToInventory extends XVanProductItem {
	private static final long serialVersionUID = -5395775726773926895L;

	private float inventoriedQuantity = 0;
	private float inventoriedExpiredQuantity = 0;

	public static ProductToInventory parseFrom(JSONObject jsonObject) {
		ProductToInventory productToInventory = new ProductToInventory();

		try {
			productToInventory.setStiid(jsonObject.optString("stiid"));
			productToInventory.setCode(jsonObject.optString("codcode"));
			productToInventory.setProductName(jsonObject.optString("stiname"));

			// A missing uniida or uniidb stays null, while a missing uniname becomes an empty
			// string.
			productToInventory.setUniida(jsonObject.optString("uniida", null));
			productToInventory.setUniidb(jsonObject.optString("uniidb", null));		
			productToInventory.setUniname(jsonObject.optString("uniname", ""));

			// Price is skipped both when it is JSON null and when it is the literal text "null",
			// which leaves the default price in place.
			if (!jsonObject.isNull("price") && !jsonObject.getString("price").equalsIgnoreCase("null")) {
				productToInventory.setPrice((float)jsonObject.getDouble("price"));
			}

			// Only positive quantities are stored, rounded through RoundQty. Zero, negative or
			// null values leave the field at its default.
			if (!jsonObject.isNull("freshQty") && jsonObject.getDouble("freshQty") > 0) {
				productToInventory.setFreshStock(RoundingFunctions.RoundQty((float)jsonObject.getDouble("freshQty")));
			}

			if (!jsonObject.isNull("expiredQty") && jsonObject.getDouble("expiredQty") > 0) {
				float expiredStock = RoundingFunctions.RoundQty((float)jsonObject.getDouble("expiredQty"));
				productToInventory.setExpiredStock(expiredStock);
				// The counted expired quantity starts equal to the expired stock, so its
				// difference starts at 0.
				productToInventory.setInventoriedExpiredQuatity(expiredStock);
			}

			if (!jsonObject.isNull("salesQty") && jsonObject.getDouble("salesQty") > 0) {
				productToInventory.setSalesStock(RoundingFunctions.RoundQty((float)jsonObject.getDouble("salesQty")));
			}

			if (!jsonObject.isNull("returnQty") && jsonObject.getDouble("returnQty") > 0) {
				productToInventory.setReturnStock(RoundingFunctions.RoundQty((float)jsonObject.getDouble("returnQty")));
			}

			if (!jsonObject.isNull("loadQty") && jsonObject.getDouble("loadQty") > 0) {
				productToInventory.setLoadStock(RoundingFunctions.RoundQty((float)jsonObject.getDouble("loadQty")));
			}

			// Runs after all stock setters and before getQuantity is read for the counted fresh
			// quantity.
			productToInventory.calculateQuantityInStock();

			productToInventory.setInventoriedQuatity(productToInventory.getQuantity());

		} catch (JSONException e) {
			// On a JSON error the product is still returned, with whatever fields were set before
			// the failure.
			e.printStackTrace();
		}

		return productToInventory;
	}

	public ProductToInventory() {}

	public float getInventoriedQuantity() {
		return inventoriedQuantity;
	}

	public void setInventoriedQuatity(float inventoriedQuatity) {
		this.inventoriedQuantity = inventoriedQuatity;
	}

	public float getInventoriedExpiredQuantity() {
		return inventoriedExpiredQuantity;
	}

	public void setInventoriedExpiredQuatity(float inventoriedExpiredQuatity) {
		this.inventoriedExpiredQuantity = inventoriedExpiredQuatity;
	}

	/**
	 * A positive result means more was counted than recorded. For example, book 10 and counted 12
	 * gives +2, which categorizeProducts treats as surplus.
	 */
	public float getInventoriedQuantityDifference() {
		return inventoriedQuantity - getQuantity();
	}

	public float getInventoriedExpiredQuantityDifference() {
		return inventoriedExpiredQuantity - getExpiredStock();
	}

}
