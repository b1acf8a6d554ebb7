/*
 * Adapter that shows a list of header entries, each with a title and a display value, in a
 * two-line row whose text sizes can be set per item. The data list must be given through
 * setXVanHeaderData before the list asks for a count, because getCount and getView read it
 * directly. setSubtitle changes an entry's value in place, and the caller has to refresh the list
 * for it to appear. The merge adapter is only stored and handed back.
 */
package gr.mivilin.xvan.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.xvan.R;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.util.ArrayList;

public class XVanHeaderListViewAdapter extends BaseAdapter {

	private ArrayList<XVanHeaderListItem> headerData;
	private XVanHeaderMergeAdapter mergeAdapter;
	private LayoutInflater inflater;

	public XVanHeaderListViewAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public XVanHeaderListItem getSpecificHeaderData(int pos) {
		return headerData.get(pos);
	}

	public void setXVanHeaderData(ArrayList<XVanHeaderListItem> headerData) {
		// Keeps the caller's list itself rather than a copy, so later changes made to it by the
		// caller appear on the next redraw.
		this.headerData = headerData;
	}

	public XVanHeaderMergeAdapter getAdapter() {
		return mergeAdapter;
	}

	public void setAdapter(XVanHeaderMergeAdapter mergeAdapter) {
		this.mergeAdapter = mergeAdapter;
	}

	public void setSubtitle(String subtitle, int pos) {
		// Does not call notifyDataSetChanged. The new text shows only when the row is next drawn.
		headerData.get(pos).setDisplayValue(subtitle);
	}

	public String getSubtitle(int pos) {
		return headerData.get(pos).getDisplayValue();
	}

	public class ViewHolder {
		protected TextView title;
		protected TextView subtitle;
		/**
		 * Set only when the row is inflated and not updated when the row is recycled, so it can
		 * refer to an earlier item.
		 */
		protected XVanHeaderListItem item;
		/**
		 * The layout's original sizes in pixels, captured once at inflation so they can be
		 * restored on recycled rows.
		 */
		protected float titleDefaultSize;
		protected float subtitleDefaultSize;
	}

	@Override
	public int getCount() {
		return headerData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return headerData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		XVanHeaderListItem listItem;

		ViewHolder viewHolder;

		listItem = (XVanHeaderListItem) headerData.get(position);

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.xvan_general_listitem, null);
			// temporary ViewHolder for performance
			viewHolder = new ViewHolder();

			// cache view fields into the holder...
			viewHolder.title = (TextView) rowView.findViewById(R.id.XVanListViewItemTopText);
			viewHolder.subtitle = (TextView) rowView.findViewById(R.id.XVanListViewItemSubText);
			viewHolder.item = listItem;
			viewHolder.titleDefaultSize = viewHolder.title.getTextSize();
			viewHolder.subtitleDefaultSize = viewHolder.subtitle.getTextSize();

			// ...and store it.
			rowView.setTag(viewHolder);

		} else {

			// each view has a ViewHolder.
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Finally set the view texts.
		viewHolder.title.setText(listItem.getTitle());
		viewHolder.subtitle.setText(listItem.getDisplayValue());

		// Sizes of zero or less restore the layout's text size, so a recycled row does not keep the
		// previous item's size.
		if (listItem.getTitleSize() > 0) {
			// setTextSize(float) treats the value as sp, while the fallback passes pixels because
			// getTextSize reports pixels.
			viewHolder.title.setTextSize(listItem.getTitleSize());
		} else {
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.titleDefaultSize);
		}

		if (listItem.getSubtitleSize() > 0) {
			viewHolder.subtitle.setTextSize(listItem.getSubtitleSize());
		} else {
			viewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.subtitleDefaultSize);
		}

		return rowView;
	}
}
