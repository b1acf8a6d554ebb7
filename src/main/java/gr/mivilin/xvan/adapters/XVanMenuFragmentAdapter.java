/*
 * ArrayAdapter for the menu list, where each row shows an item's image and description. It keeps
 * its own reference to the item list and the activity. The activity supplies the inflater and the
 * drawables; rows are recycled through a tagged ViewHolder.
 */
package gr.mivilin.xvan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.xvan.R;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

import java.util.ArrayList;

public class XVanMenuFragmentAdapter extends ArrayAdapter<XVanMenuListItem> {

	private ArrayList<XVanMenuListItem> allItems;
	
	private Activity context;

	public XVanMenuFragmentAdapter( Activity activity, int resource, ArrayList<XVanMenuListItem> allItems ) {
		super( activity, resource, allItems );
		this.allItems = allItems;
		this.context = activity;
	}

	protected class ViewHolder {
		private ImageView img;
		private TextView txt;
	}

	@Override
	public int getCount() {
		// Reads the same list that was handed to the superclass, so the two stay in step only as
		// long as it is changed in place.
		return allItems.size();
	}

	@Override
	public XVanMenuListItem getItem( int arg0 ) {
		return allItems.get( arg0 );
	}

	@Override
	public long getItemId( int arg0 ) {
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		View rowView = convertView;
		// reuse views
		if ( rowView == null ) {
			// The inflater is obtained from the activity only when there is no view to recycle.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			rowView = inflater.inflate( R.layout.xvan_menu_list_item, null );
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) rowView.findViewById( R.id.XvanMenuItemImage );
			viewHolder.txt = (TextView) rowView.findViewById( R.id.XvanMenuItemText );
			
			rowView.setTag( viewHolder );
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.txt.setText( allItems.get( position ).getDescr() );
		
		// The drawable is loaded from its resource id each time a row is bound, including for
		// recycled rows.
		Drawable drawable=context.getResources().getDrawable(allItems.get( position ).getImageId());
		holder.img.setImageDrawable(drawable);

		return rowView;
	}

}
