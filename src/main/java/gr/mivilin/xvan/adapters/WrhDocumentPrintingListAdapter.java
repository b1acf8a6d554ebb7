/*
 * List adapter that shows each WrhDocumentPrintingItem as a header and a details text, both
 * rendered from HTML and sized in dip from titleSize and subtitleSize. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag and rebinds text and sizes on every call. The
 * setters only replace fields, so new values show up as rows are next bound in getView.
 */
package gr.mivilin.xvan.adapters;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.xvan.R;
import gr.mivilin.xvan.usageclasses.WrhDocumentPrintingItem;

import java.util.ArrayList;

public class WrhDocumentPrintingListAdapter extends BaseAdapter {

    /**
     * The empty list is only an initial value. The constructor replaces it with the caller's list,
     * which the adapter keeps and reads directly.
     */
    private ArrayList<WrhDocumentPrintingItem> wrhDocuments = new ArrayList<>();
    private Activity context;
    private int titleSize;
    private int subtitleSize;

    public WrhDocumentPrintingListAdapter(ArrayList<WrhDocumentPrintingItem> wrhDocuments, Activity c, int tSize, int stSize) {
        this.wrhDocuments = wrhDocuments;
        context = c;
        titleSize = tSize;
        subtitleSize = stSize;
    }

    @Override
    public int getCount() {
        return wrhDocuments.size();
    }

    @Override
    public WrhDocumentPrintingItem getItem(int position) {
        return wrhDocuments.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder ;
        // Only a fresh view is inflated and looked up. A recycled view brings its holder in the
        // tag, which skips findViewById.
        if (view==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.xvan_wrh_invoice_printing_list_item, null);
            holder = new ViewHolder();
            holder.headerView = (TextView) view.findViewById(R.id.headerTextView);
            holder.detailsView =(TextView) view.findViewById(R.id.detailsTextView);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        WrhDocumentPrintingItem currentItem = wrhDocuments.get(position);
        // Html.fromHtml lets the title and detail rows carry inline markup such as bold text.
        holder.headerView.setText(Html.fromHtml(currentItem.getTitleRow()));
        // Sizes are reapplied on each bind because setTitleSize and setSubtitleSize may have
        // changed them since the recycled view was last set.
        holder.headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,titleSize);
        holder.detailsView.setText(Html.fromHtml(currentItem.getRestRows()));
        holder.detailsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,subtitleSize);
        return view;
    }

    public ArrayList<WrhDocumentPrintingItem> getWrhDocuments() {
        return wrhDocuments;
    }

    public void setWrhDocuments(ArrayList<WrhDocumentPrintingItem> wrhDocuments) {
        this.wrhDocuments = wrhDocuments;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public void setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    /**
     * Caches the two text views of one inflated row so getView can rebind it without searching the
     * view tree.
     */
    class ViewHolder {
        private TextView headerView, detailsView;
    }
}
