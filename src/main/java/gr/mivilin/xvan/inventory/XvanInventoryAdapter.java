/*
 * Adapts the products being counted to a list view. The list itself and its surplus/deficit
 * queries belong to a ProductToInventoryHandler; the adapter delegates to it and refreshes the
 * view after every change. Row texts come from token templates taken from the first row of the
 * inventory XML. For each product the tokens are replaced, and the HTML result is shown as plain
 * text. Next to the fresh and expired boxes, the counted-minus-expected difference appears in
 * green with a plus, in red when negative, and blank when zero.
 */
package gr.mivilin.xvan.inventory;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.usageclasses.FormatFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.manualLoading.TokenUtils;

import java.util.ArrayList;

public class XvanInventoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ProductToInventoryHandler mProductToInventoryHandler;
    private String titleWithTokens;
    private String subtitleWithTokens = "";
    /**
     * Fixed at construction, so a row's expired views are either always shown or always hidden.
     */
    private boolean showExpired;
    private String boxAWithTokens;
    private String boxBWithTokens;

    public boolean isShowExpired() {
        return showExpired;
    }

    public XvanInventoryAdapter(Activity activity, XvanInventoryXML inventoryXml) {

        mProductToInventoryHandler = new ProductToInventoryHandler();
        inflater = activity.getLayoutInflater();
        showExpired = inventoryXml.isShowExpired();
        // Templates are read only when the XML has a first row, and that row needs at least three
        // column texts: title, fresh box and expired box. Otherwise they stay null.
        if (inventoryXml.getRows() != null && inventoryXml.getRows().size() != 0) {

            if (inventoryXml.getRows().get(0) != null) {
                titleWithTokens = inventoryXml.getRows().get(0).getColumnsText().get(0);
                boxAWithTokens = inventoryXml.getRows().get(0).getColumnsText().get(1);
                boxBWithTokens = inventoryXml.getRows().get(0).getColumnsText().get(2);
            }

        }
    }

    @Override
    public int getCount() {
        return getProductsToInventory().size();
    }

    @Override
    public ProductToInventory getItem(int position) {
        return getProductsToInventory().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified by position only.
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolder holder = null;
        // New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
        // reuse those views.
        if (row == null) {
            row = inflater.inflate(R.layout.xvan_inventory_listitem, null);
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.XVanDetailsListViewItemTopText);
            holder.subtitle = (TextView) row.findViewById(R.id.XVanDetailsListViewItemSubText);

            holder.boxA = (TextView) row.findViewById(R.id.FreshQuantityBox);
            holder.textIndicatorA = (TextView) row.findViewById(R.id.txtDifferenceFresh);
            holder.boxB = (TextView) row.findViewById(R.id.ExpiredQuantityBox);
            holder.textIndicatorB = (TextView) row.findViewById(R.id.txtDifferenceExpired);
            row.setTag(holder);

        } else {

            holder = (ViewHolder) row.getTag();
        }

        ProductToInventory product = this.getItem(position);

        String titleHTML = TokenUtils.replaceTokensWithProductValues(titleWithTokens, product);
        holder.title.setText(Html.fromHtml(titleHTML).toString());

        String boxAHTML = TokenUtils.replaceTokensWithProductValues(boxAWithTokens, product);
        holder.boxA.setText(Html.fromHtml(boxAHTML).toString());

        String boxBHTML = TokenUtils.replaceTokensWithProductValues(boxBWithTokens, product);
        holder.boxB.setText(Html.fromHtml(boxBHTML).toString());
        String subtitleHTML = TokenUtils.replaceTokensWithProductValues(subtitleWithTokens, product);

        holder.subtitle.setText(Html.fromHtml(subtitleHTML).toString());


        // The difference is formatted with the quantity format and turned back into a float, so
        // the sign test and the shown number use the rounded value. A difference that formats to
        // zero shows no indicator.
        float mFreshItemDiff = FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(product.getInventoriedQuantityDifference(), Globals.QtyDecimalFormat));
        if (mFreshItemDiff != 0) {
            if (mFreshItemDiff > 0) {
                holder.textIndicatorA.setText("+" + Float.toString(mFreshItemDiff));
                holder.textIndicatorA.setTextColor(Color.GREEN);
            } else {
                holder.textIndicatorA.setText(Float.toString(mFreshItemDiff));
                holder.textIndicatorA.setTextColor(Color.RED);

            }

        } else {
            // Cleared explicitly because a recycled row may still hold an earlier product's
            // indicator.
            holder.textIndicatorA.setText("");
        }

        if (showExpired) {
            float mExpiredItemDiff = FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(product.getInventoriedExpiredQuantityDifference(),
                    Globals.QtyDecimalFormat));
            if (mExpiredItemDiff != 0) {
                if (mExpiredItemDiff > 0) {
                    holder.textIndicatorB.setText("+" + Float.toString(mExpiredItemDiff));
                    holder.textIndicatorB.setTextColor(Color.GREEN);
                } else {
                    holder.textIndicatorB.setText(Float.toString(mExpiredItemDiff));
                    holder.textIndicatorB.setTextColor(Color.RED);

                }

            } else {
                holder.textIndicatorB.setText("");
            }
        }else{
            // GONE is never undone, which works only because showExpired cannot change after
            // construction.
            holder.textIndicatorB.setVisibility(View.GONE);
            holder.boxB.setVisibility(View.GONE);
        }

        return row;
    }

    private class ViewHolder {

        public TextView title;
        public TextView subtitle;
              public TextView boxA;
        public TextView boxB;
        public TextView textIndicatorA;
        public TextView textIndicatorB;

    }

    /**
     * The handler owns the list; getCount and getItem read it on every call, so there is no copy
     * to keep in sync.
     */
    private ArrayList<ProductToInventory> getProductsToInventory() {

        return mProductToInventoryHandler.getProductsToInventory();
    }

    public void categorizeProducts() {
        mProductToInventoryHandler.categorizeProducts();

    }

    /**
     * Stores both counted quantities for the row at position, then redraws so the difference
     * indicators update.
     */
    public void inventory(int position, float quantity, float expiredQuantity) {
        mProductToInventoryHandler.setInventoriedQuantity(position, quantity);
        mProductToInventoryHandler.setInventoriedExpiredQuantity(position, expiredQuantity);
        notifyDataSetChanged();

    }

    /**
     * The handler decides how added products merge with those already listed; the adapter only
     * refreshes afterwards.
     */
    public void addProductsToInventory(ArrayList<ProductToInventory> productsToInventory) {
        mProductToInventoryHandler.addProductsToInventory(productsToInventory);
        notifyDataSetChanged();
    }

    public ArrayList<ProductToInventory> getSurplusFreshProducts() {

        return mProductToInventoryHandler.getSurplusFreshProducts();
    }

    public ArrayList<ProductToInventory> getDeficitFreshProducts() {
        return mProductToInventoryHandler.getDeficitFreshProducts();

    }

    public ArrayList<ProductToInventory> getSurplusExpiredProducts() {

        return mProductToInventoryHandler.getSurplusExpiredProducts();
    }

    public ArrayList<ProductToInventory> getDeficitExpiredProducts() {
        return mProductToInventoryHandler.getDeficitExpiredProducts();

    }

    /**
     * Delegates to the handler, like the four surplus/deficit getters above, which split products
     * by fresh or expired and by sign of difference.
     */
    public ArrayList<ProductToInventory> getProductsWithModifiedQuantity() {

        return mProductToInventoryHandler.getProductsWithModifiedQuantity();

    }

    /**
     * Clears the handler's products and refreshes, leaving an empty list.
     */
    public void removeProducts() {
        mProductToInventoryHandler.removeProducts();
        notifyDataSetChanged();
    }


}
