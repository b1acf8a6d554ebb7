/*
 * Shows the products to load as list rows, each built from text templates whose tokens are filled
 * from one ProductToLoad. The constructor takes the templates from the first row of the manual
 * loading XML: column 0 is the title, column 1 the left box and column 2 the right box. Products
 * live in a SparseArray owned by ProductToLoadHandler, and list positions map to it through
 * valueAt. addProducts and changeLoadQuantity update the handler and then refresh the list.
 */
package gr.mivilin.xvan.manualLoading;

import android.app.Activity;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.xvan.R;

import java.util.HashMap;

public class XvanManualLoadingAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Owns the product collection; getCount, getItem and the token replacement all read its
     * SparseArray.
     */
    private ProductToLoadHandler mProductToLoadHandler = new ProductToLoadHandler();
    private String titleWithTokens;
    private String boxLeftWithTokens;
    private boolean hasSecondBox;
    private String boxRightWithTokens;

    public XvanManualLoadingAdapter(Activity activity, XvanManualLoadingXML manualLoadingXML){

        this.activity = activity;
        inflater = activity.getLayoutInflater();

        // With no usable first row the templates stay null and hasSecondBox stays false.
        if(manualLoadingXML.getRows()==null || manualLoadingXML.getRows().size()==0 || manualLoadingXML.getRows().get(0)==null){
            return;
        }

        titleWithTokens = manualLoadingXML.getRows().get(0).getColumnsText().get(0);
        boxLeftWithTokens = manualLoadingXML.getRows().get(0).getColumnsText().get(1);
        // True only for exactly three columns: 3 columns give a right box, while 2 or 4 do not.
        hasSecondBox=(manualLoadingXML.getRows().get(0).getColumnsText().size()==3);
        if(hasSecondBox){
            boxRightWithTokens = manualLoadingXML.getRows().get(0).getColumnsText().get(2);
        }
    }

    private class DataHolder{
        protected String title;
        protected String subtitle;
        protected String boxLeft;
        protected String boxRight;
    }

    //Basic data replacement engine(only for StringTokens)
    private DataHolder replaceParametersInOneProduct(int position){

        DataHolder data=new DataHolder();

        // The position is applied with valueAt, so it follows the SparseArray's ascending key
        // order, not the keys themselves.
        ProductToLoad currentProductToLoad=getProductsToLoad().valueAt(position);

        //First we check for tokens and add the replaced text to our object
        data.title =Html.fromHtml(TokenUtils.replaceTokensWithProductValues(titleWithTokens, currentProductToLoad)).toString();

        // Html.fromHtml interprets markup in the filled template, and toString keeps only its
        // text, without styling.
        data.boxLeft =Html.fromHtml(TokenUtils.replaceTokensWithProductValues(boxLeftWithTokens, currentProductToLoad)).toString();

        if(hasSecondBox) {
            data.boxRight = Html.fromHtml(TokenUtils.replaceTokensWithProductValues(boxRightWithTokens, currentProductToLoad)).toString();
        }

        return data;
    }

    @Override
    public int getCount() {
        return mProductToLoadHandler.getProducts().size();
    }

    @Override
    public ProductToLoad getItem(int position) {
        return mProductToLoadHandler.getProducts().valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated once and their TextViews cached in a ViewHolder tag; recycled rows
        // reuse the cached views.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.xvan_manual_loading_list_item, null);
            holder = new ViewHolder();
            holder.title  = convertView.findViewById(R.id.XVanDetailsListViewItemTopText);
            holder.subtitle = convertView.findViewById(R.id.XVanDetailsListViewItemSubText);
            holder.boxLeft = convertView.findViewById(R.id.XVanDetailsListViewItemLeftBox);
            if(hasSecondBox){
                holder.boxRight = convertView.findViewById(R.id.XVanDetailsListViewItemRightBox);
            }else{
                // Without a second box, the right box view stays in the layout but is given zero
                // width.
                convertView.findViewById(R.id.XVanDetailsListViewItemRightBox).getLayoutParams().width=0;
            }
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        // Templates are filled again on every getView call, so changed quantities appear after
        // notifyDataSetChanged.
        DataHolder dataHolder = replaceParametersInOneProduct(position);

        holder.title.setText(dataHolder.title);

        holder.subtitle.setText(dataHolder.subtitle);

        holder.boxLeft.setText(dataHolder.boxLeft);

        if(hasSecondBox) {
            holder.boxRight.setText(dataHolder.boxRight);
        }

        return convertView;
    }

    private class ViewHolder {

        public TextView title;

        public TextView subtitle;

        public TextView boxLeft;

        public TextView boxRight;
    }

    public SparseArray<ProductToLoad> getProductsToLoad() { return mProductToLoadHandler.getProducts(); }

    /**
     * The position is a list position, mapped to a product via getItem; notifyDataSetChanged then
     * redraws the rows with the new quantity.
     */
    public void changeLoadQuantity(int position, float value){

        ProductToLoad productToLoad = getItem(position);

        mProductToLoadHandler.setQuantityToLoad(productToLoad,value);

        notifyDataSetChanged();
    }

    /**
     * The handler does the merge; the string it returns is passed back to the caller unchanged.
     */
    public String addProducts(HashMap<String, ProductToLoad> productsToLoadFromDb)
    {
        String result = mProductToLoadHandler.addProducts(productsToLoadFromDb);
        notifyDataSetChanged();
        return result;
    }
}
