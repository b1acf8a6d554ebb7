package gr.mivilin.xvan.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.parsing.DetailsXML;
import gr.mivilin.pocketbizorderclasses.parsing.XMLRowsTagObject;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.manualLoading.TokenUtils;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;
import java.util.HashMap;

/************************************************************
 * This is the adapter for the xvan details screen listView *
 ***********************************************************/

public class XVanPatternAdapter extends BaseAdapter {

    private ArrayList<XVanProductItem> products;
    private ArrayList<DataHolder> stringsToDisplay;
    private LayoutInflater inflater;
    private Activity activity;
    private boolean qtyA;
    private DetailsXML xml;

    // positions of items that have had their quantities edited.
    // the saved value is the original quantity
    private SparseIntArray modifiedItems;

    // this contains the total quantities for each product
    // created from the total quantities that are put in next to the product name
    // when something gets editted, i just update the value in this hashmap
    private HashMap<String, Float> totalQuantities;

    private int positionOfEditingItem = -1;

    /* this indicates the layout of the text of a single list view item row;
     layoutType 2 also shows the second quantity box (boxB) */
    private int layoutType;

    private String titleWithTokens;
    private String subtitleWithTokens = null;
    private String boxAWithTokens;
    private String boxBWithTokens = null;

    // drawables for the red and green image next the quantities
    private Drawable greenCircle, redCircle;

    private final int boxWidth;

    public XVanPatternAdapter(Activity activity, LayoutInflater inflater,
                              ArrayList<XVanProductItem> products, DetailsXML details,
                              boolean qtyA){
        super();
        this.inflater = inflater;
        this.activity = activity;
        this.products = products;
        this.qtyA = qtyA;
        xml = details;

        final float scale = activity.getResources().getDisplayMetrics().density;

        // Converts the width from dp to pixels and rounds to the nearest pixel. For example, width
        // 80 at density 1.5 gives 80 * 1.5 + 0.5 = 120.5, which becomes 120 px.
        boxWidth = (int) (details.getWidth() * scale + 0.5f);

        modifiedItems = new SparseIntArray();
        stringsToDisplay = new ArrayList<DataHolder>();
        layoutType = details.getLayoutType();

        totalQuantities = new HashMap<String, Float>();

        // Row 0 supplies the title template (column 0) and the box A template (column 1). Row 1,
        // when present, supplies the subtitle and box B templates.
        if(details.getRows() != null && details.getRows().size() != 0
                && details.getRows().get(0) != null){

            titleWithTokens = (String) ((XMLRowsTagObject) details.getRows().get(0)).getColumnsText().get(0);
            boxAWithTokens = (String) ((XMLRowsTagObject) details.getRows().get(0)).getColumnsText().get(1);

            if(details.getRows().size() > 1 && details.getRows().get(1) != null){
                subtitleWithTokens = (String) ((XMLRowsTagObject) details.getRows().get(1)).getColumnsText().get(0);
                boxBWithTokens = (String) ((XMLRowsTagObject) details.getRows().get(1)).getColumnsText().get(1);
            }
        }

        // Must run after the templates are read, because it substitutes each product's values into
        // them.
        preElaborationOfData();

        greenCircle = activity.getResources().getDrawable(R.drawable.green_circle);
        redCircle = activity.getResources().getDrawable(R.drawable.red_circle);
    }


    public HashMap<String, Float> getQuantities(){
        return totalQuantities;
    }


    /*****************************************************************
     * this method is responsible for making all needed replacements *
     * saving it to the special class for that and at the same time  *
     * gathering the quantities in the hash map.                     *
     ****************************************************************/
    private void preElaborationOfData(){
        // Adds one DataHolder per product in list order, so stringsToDisplay and products share
        // the same index and getView can use the position for both.
        int pr = products.size();
        int i = 0;

        while( i < pr){
            stringsToDisplay.add(replaceParametersInOneProduct(i));
            addToTotalquantity(products.get(i++));
        }
    }



    /****************************************************
     * This is the method used to replace the parameter *
     * values in the text strings                       *
     ****************************************************/
    private DataHolder replaceParametersInOneProduct(int position){
        DataHolder temp = new DataHolder();
        XVanProductItem tempProduct = products.get(position);
        // Without the row 0 templates there is nothing to fill in; getView leaves such rows empty.
        if (titleWithTokens == null)
            return temp;

        // first row , title and box width A text
        temp.title = Html.fromHtml(TokenUtils.replaceTokensWithProductValues(titleWithTokens, tempProduct)).toString();

        if(tempProduct.getQuantity() == tempProduct.getUpdatedQuantity()){
            // no previous change has already been made || there is no change on the product
            temp.boxA = Html.fromHtml(TokenUtils.replaceTokensWithProductValues(boxAWithTokens, tempProduct)).toString();
        }else{
            temp.boxA = Html.fromHtml(TokenUtils.replaceTokensWithProductValues(boxAWithTokens, tempProduct)).toString();
        }

        // second row, subtitle and subtitle quantities string
        if(xml.getRows().size() > 1 && xml.getRows().get(1) != null){
            temp.subtitle = Html.fromHtml(TokenUtils.replaceTokensWithProductValues(subtitleWithTokens, tempProduct)).toString();
            // Box B text is only built for layout type 2, the layout that shows the second
            // quantity box.
            if(layoutType == 2){
                temp.boxB = Html.fromHtml(TokenUtils.replaceTokensWithProductValues(boxBWithTokens, tempProduct)).toString();
            }
        }

        return temp;
    }


    /***********************************************************
     * add to the total quantities hash map the products uniid *
     * and the current product quantity value                  *
    ***********************************************************/
    private void addToTotalquantity(XVanProductItem tempProduct){
        // Totals are summed per uniid. Two rows sharing a uniid with quantities 3 and 5 give a
        // single entry of 8.
        String uniid = tempProduct.getUniida();
        if(totalQuantities != null && !totalQuantities.containsKey(uniid)){
            totalQuantities.put(uniid, productCurrentQuantity(tempProduct));
        }else{
            if(totalQuantities.containsKey(uniid)){
                totalQuantities.put(uniid, totalQuantities.get(uniid) + productCurrentQuantity(tempProduct));
            }
        }
    }


    /*************************************************************
     * this method is called when an added item is edited.       *
     * It records the original quantity of the item, updates the *
     * totals and sets the new quantity as updated quantity.     *
     ************************************************************/
    public void editItemQuantity(int position, int newQuantity){

        XVanProductItem tempProduct = products.get(position);
        int oldQuantity;

        /* check the special map if this item is indicated to have been
         * updated, if it is not, then save the old quantity to it.
         * if it is indicated to be edited and the new quantity is exactly
         * the same as the original quantity, then this is interpreted as an undo of
         * the edition and the item element gets removed from the map*/
        if(modifiedItems.get(position, -1) == -1){

            // The first edit of a position records the original quantity, truncated to int. The -1
            // default in the check above means that nothing has been recorded yet.
            oldQuantity = Integer.valueOf((int) tempProduct.getQuantity());
            modifiedItems.append(position, oldQuantity);

        }else if(modifiedItems.get(position) == newQuantity){

            // Editing back to the recorded original counts as an undo. The position then no longer
            // appears in getUpdatedItems or hasUpdatedProducts.
            modifiedItems.delete(position);
        }

        // now make needed changes in the total quantity hash map
        editTotalQuantities(tempProduct, newQuantity);

        // Must come after editTotalQuantities, which takes its difference from the previous
        // updated quantity. Setting it first would make that difference zero.
        tempProduct.setUpdatedQuantity(newQuantity);

        // replace the old strings to display in the list
        stringsToDisplay.set(position, replaceParametersInOneProduct(position));
    }


    /*********************************************************
     * change the total quantity of the product that has been
     * just changed.
     ********************************************************/
    private void editTotalQuantities(XVanProductItem tempProduct, int newQuantity){
        // Both branches subtract the product's current quantity from the new one. For example, a
        // total of 12 with this product at 5 edited to 8 adds 3, giving 15. Editing it again to 4
        // subtracts 4, giving 11.
        float oldQuantity;
        // 1) if the item has already been edited, take off the updated quantity
        float differentiation = 0.0f;
        if(tempProduct.getUpdatedQuantity() != tempProduct.getQuantity()){
            differentiation = newQuantity - tempProduct.getUpdatedQuantity();
        }else{
            // 2) otherwise take off the original quantity
            differentiation = newQuantity - tempProduct.getQuantity();
        }

        String uniid = tempProduct.getUniida();
        // The uniid is expected to be present, since preElaborationOfData added every product's
        // uniid.
        oldQuantity = totalQuantities.get(uniid);
        oldQuantity += differentiation;
        totalQuantities.put(uniid, oldQuantity);
    }



    /*****************************************************
     * save to a string matrix all updated products      *
     * (stiid and updated quantity).                     *
     ****************************************************/
    public String[][] getUpdatedItems(){
        // One row per modified position, in ascending position order as SparseIntArray keeps its
        // keys sorted. Column 0 holds the stiid and column 1 the updated quantity as a float
        // string, such as "4.0".
        int modifiedCount = modifiedItems.size();
        int position;

        String[][] returnMatrix = new String[modifiedCount][2];

        for(int i = 0; i < modifiedCount; i++){
            position = modifiedItems.keyAt(i);

            XVanProductItem grabedItem = (XVanProductItem) getItem(position);
            returnMatrix[i][0] = grabedItem.getStiid();
            returnMatrix[i][1] = Float.toString(grabedItem.getUpdatedQuantity());
        }

        return returnMatrix;
    }


    /**************************************************************
     *  method used to return the current quantities of the item  *
     * -if item has no edits, then original quantity              *
     * is == to edited quantity, since no edits of quantity exist *
     * so item->getQty() = item->getUpdatedQty()                  *
     * -if item has gone through edits, then getUpdatedQty has    *
     * the last quantity that the last edit gave to it.           *
     *************************************************************/
    private float productCurrentQuantity(XVanProductItem item){

        float qty = (float)item.getQuantity();
        float updated = (float)item.getUpdatedQuantity();
        // When the two values are equal, either one is returned, so this is always the updated
        // quantity.
        return (qty != updated) ? updated : qty;
    }


    public boolean hasUpdatedProducts(){
        return (modifiedItems.size() > 0)? true : false;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.xvan_pattern_listitem, null);

            // The width override applies only when the XML width is positive, and only when a view
            // is inflated. Reused views keep the width they were given here.
            if(xml.getWidth() > 0)
                (convertView.findViewById(R.id.XVanDetailsListViewItemQuantities)).getLayoutParams().width = boxWidth;

            holder = new ViewHolder();

            holder.title = (TextView) convertView
                    .findViewById(R.id.XVanDetailsListViewItemTopText);

            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.XVanDetailsListViewItemSubText);

            holder.boxA = (TextView) convertView
                    .findViewById(R.id.XVanDetailsListViewItemTopBox);
            holder.boxB = (TextView) convertView
                    .findViewById(R.id.XVanDetailsListViewItemBottomBox);
            holder.changeIndicator = (ImageView) convertView
                    .findViewById(R.id.imgCircle);
            holder.textIndicator = (TextView) convertView
                    .findViewById(R.id.txtDifference);

            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // Same guard as in the constructor. Without row 0 the row is returned unpopulated.
        if (xml.getRows() != null && xml.getRows().size() != 0 && xml.getRows().get(0) != null){
            // here we populate the top row, which always exists

            DataHolder p = stringsToDisplay.get(position);

            holder.title.setText(p.title);
            holder.boxA.setText(p.boxA);

            XVanProductItem xp = products.get(position);
            // The cast truncates toward zero. A difference of 2.5 shows "+2", and -0.5 gives 0,
            // which hides the indicator.
            int differencePicker = (int)(xp.getUpdatedQuantity() - xp.getQuantity());

            if(differencePicker != 0){
                holder.changeIndicator.setVisibility(View.VISIBLE);

                if(differencePicker > 0){
                    holder.textIndicator.setText("+" + Integer.toString(differencePicker));
                    holder.changeIndicator.setBackgroundDrawable(greenCircle);
                }else{
                    holder.textIndicator.setText(Integer.toString(differencePicker));
                    holder.changeIndicator.setBackgroundDrawable(redCircle);
                }
            }else{
                // Cleared explicitly because a recycled view may still show the previous row's
                // indicator.
                holder.changeIndicator.setVisibility(View.INVISIBLE);
                holder.textIndicator.setText("");
            }

            if(xml.getRows().size() > 1 && xml.getRows().get(1) != null){

                holder.subtitle.setText(p.subtitle);

                if(layoutType == 2){
                    holder.boxB.setText(p.boxB);
                }

            }
        }

        return convertView;
    }


    /**
     * Cached in the row view's tag so findViewById runs only when a view is inflated.
     */
    public class ViewHolder{
        protected TextView title;
        protected TextView subtitle;
        protected TextView boxA;
        protected TextView boxB;
        protected ImageView changeIndicator;
        protected TextView textIndicator;
    }

    private class DataHolder{
        protected String title;
        protected String subtitle;
        protected String boxA;
        protected String boxB;
    }
}
