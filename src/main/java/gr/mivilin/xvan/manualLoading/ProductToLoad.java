/*
 * Builds a product row for manual loading from a JSON record and holds the two quantities the user
 * chooses to load, one in unit A and one in unit B. parseFrom fills the inherited product fields
 * and stocks. convertAndSetQuantityB derives the B quantity from an A quantity through the
 * product's ratio fields. The setters reject negative values, and both load quantities start at
 * zero.
 */
package gr.mivilin.xvan.manualLoading;

import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.model.XVanProductItem;

import org.json.JSONException;

public class ProductToLoad extends XVanProductItem{
private static final long serialVersionUID = -3241494196484259072L;

    private float quantityAToLoad = 0F;
    private float quantityBToLoad = 0F;

    public static ProductToLoad parseFrom(JSONObject json){
        ProductToLoad productToLoad = new ProductToLoad();
        try {
            productToLoad.setStiid(json.optString("stiid"));
            productToLoad.setCode(json.optString("codcode"));
            productToLoad.setProductName(json.optString("stiname"));
            // Unit ids default to null when absent, while the unit name defaults to an empty
            // string.
            productToLoad.setUniida(json.optString("uniida",null));
            productToLoad.setUniidb(json.optString("uniidb",null));
            productToLoad.setUniname(json.optString("uniname",""));
            // The price is set only when it is present and not the literal text "null"; otherwise
            // the inherited default stays.
            if(!json.isNull("price") && !json.getString("price").equalsIgnoreCase("null")){
                productToLoad.setPrice((float) json.getDouble("price"));
            }
            // Each stock quantity is set only when it is present and positive, after rounding with
            // RoundQty; zero or negative values leave the inherited default.
            if(!json.isNull("freshQty") && json.getDouble("freshQty") > 0){
                productToLoad.setFreshStock(RoundingFunctions.RoundQty((float)json.getDouble("freshQty")));
            }
            if(!json.isNull("expiredQty") && json.getDouble("expiredQty") > 0){
                productToLoad.setExpiredStock(RoundingFunctions.RoundQty((float)json.getDouble("expiredQty")));
            }
            if(!json.isNull("salesQty") && json.getDouble("salesQty") > 0){
                productToLoad.setSalesStock(RoundingFunctions.RoundQty((float)json.getDouble("salesQty")));
            }
            if(!json.isNull("returnQty") && json.getDouble("returnQty") > 0){
                productToLoad.setReturnStock(RoundingFunctions.RoundQty((float)json.getDouble("returnQty")));
            }
            if(!json.isNull("loadQty") && json.getDouble("loadQty") > 0){
                productToLoad.setLoadStock(RoundingFunctions.RoundQty((float)json.getDouble("loadQty")));
            }

            if(!json.isNull("stiratiofrom") && !json.getString("stiratiofrom").equalsIgnoreCase("null")) productToLoad.setStiratiofrom((float) json.getDouble("stiratiofrom"));
            if(!json.isNull("stiratioto") && !json.getString("stiratioto").equalsIgnoreCase("null")) productToLoad.setStiratioto((float) json.getDouble("stiratioto"));
            // Runs last so that it sees every stock set above. A JSONException raised earlier
            // skips this call, and the partly filled object is still returned.
            productToLoad.calculateQuantityInStock();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productToLoad;
    }

    /**
     * Rejects a negative quantity by returning false and keeping the previous value; zero is
     * accepted.
     */
    public boolean setQuantityAToLoad(float quantityA){
        if (quantityA >= 0){
            this.quantityAToLoad = quantityA;
            return true;
        }else{
            return false;
        }

    }

    public float getQuantityAToLoad() {
        return quantityAToLoad;
    }

    /**
     * Does not store quantityA itself, so callers set A first. If the ratio conversion throws,
     * both load quantities are reset to zero.
     */
    public void convertAndSetQuantityB(float quantityA){
        float quantityB = 0;
        try {
            quantityB = CalculateQtys.CalculateOtherQty(true, quantityA, this.getStiratiofrom(), this.getStiratioto());
            this.setQuantityBToLoad(quantityB);
        } catch (Exception e) {
            this.setQuantityAToLoad(0f);
            this.setQuantityBToLoad(0f);
            e.printStackTrace();
        }
    }

    public boolean setQuantityBToLoad(float quantityB) {
        if (quantityB >=0){
            this.quantityBToLoad =quantityB;
            return true;
        }else{
            return false;
        }
    }

    public float getQuantityBToLoad() {
        return quantityBToLoad;
    }
}
