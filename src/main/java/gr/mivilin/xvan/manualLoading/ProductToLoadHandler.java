/*
 * Keeps the products chosen for manual loading in a SparseArray keyed by the numeric stiid.
 * parseProductsFrom turns a JSON array into a map keyed by the stiid text. addProducts merges that
 * map into the list without replacing entries already there. setQuantityToLoad either updates a
 * product's quantities or removes the product.
 */
package gr.mivilin.xvan.manualLoading;

import android.util.SparseArray;

import gr.mivilin.databasecommunication.JSONArray;

import java.util.HashMap;

import org.json.JSONException;

public class ProductToLoadHandler {

    private SparseArray<ProductToLoad> products;

    public ProductToLoadHandler(){
        this.products = new SparseArray<ProductToLoad>();
    }

    /**
     * A positive quantity sets A and derives B. Zero or less removes the product by its stiid and
     * leaves the object's own quantities unchanged. A non-numeric stiid throws
     * NumberFormatException.
     */
    public void setQuantityToLoad (ProductToLoad productToLoad, float loadQuantity){
        if (loadQuantity > 0 ){
            productToLoad.setQuantityAToLoad(loadQuantity);
            productToLoad.convertAndSetQuantityB(loadQuantity);
        }else{
            int stiid =Integer.parseInt(productToLoad.getStiid());
            products.delete(stiid);
        }
    }

    public SparseArray<ProductToLoad> getProducts(){
        return this.products;
    }
    //Returns the stiids that couldn't be added cause already in list, if all added then returns an empty string
    public String addProducts (HashMap<String, ProductToLoad> productsToAdd){
        StringBuilder res = new StringBuilder();
        for (String entry : productsToAdd.keySet()) {
            ProductToLoad productToAdd = productsToAdd.get(entry);
            int stiid = Integer.parseInt(productToAdd.getStiid());
            if (products.get(stiid) == null) {
                products.put(stiid, productToAdd);
            } else {
                // Duplicates build a string such as " 12, 34," and the final comma is then cut,
                // giving " 12, 34". Their order follows the HashMap's iteration.
                res.append(" ").append(stiid).append(",");
            }
        }
        if(res.length() > 0){
                res.setLength(res.length() - 1);
        }
        return res.toString();
    }

    public static HashMap<String, ProductToLoad> parseProductsFrom (JSONArray json){
        HashMap<String, ProductToLoad> products = new HashMap<>();
        int len = json.length();
        for (int i = 0; i < len; i++) {
            try {
                // A later element with the same stiid overwrites an earlier one, and an element
                // that cannot be read is skipped.
                ProductToLoad item = ProductToLoad.parseFrom(json.getJSONObject(i));
                products.put(item.getStiid(), item);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }
}
