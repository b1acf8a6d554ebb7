package gr.mivilin.pocketbizorderclasses.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.model.ProductItem;

import java.util.ArrayList;

/**
 * List of the products of a set: the product name on the first line, and the code and the
 * quantity per set on the second ({@link #getSubtitleText(ProductItem)}, which subclasses extend).
 */
public class SetDetailsListViewAdapter extends ArrayAdapter<ProductItem> {

    private final LayoutInflater inflater;

    public SetDetailsListViewAdapter(Context context, LayoutInflater inflater, ArrayList<ProductItem> items) {
        super(context, android.R.layout.simple_list_item_2, items);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null
                ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        ProductItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getProductName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getSubtitleText(item));
        return row;
    }

    /**
     * The second line of a product: its code and its quantity per set, e.g. "1002 x 6.0".
     */
    protected String getSubtitleText(ProductItem p) {
        return p.getCode() + " x " + p.getQuantity();
    }
}
