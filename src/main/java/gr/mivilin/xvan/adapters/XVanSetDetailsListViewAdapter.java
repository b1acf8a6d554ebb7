/*
 * Extends the shared set-details list adapter so that each product's subtitle shows, after the
 * inherited subtitle text, its stock count and unit name.
 */
package gr.mivilin.xvan.adapters;

import android.content.Context;
import android.view.LayoutInflater;

import gr.mivilin.pocketbizorderclasses.adapters.SetDetailsListViewAdapter;
import gr.mivilin.pocketbizorderclasses.model.ProductItem;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;

/******************************************
 * Adapter to work with xVan Application  *
 *****************************************/

public class XVanSetDetailsListViewAdapter extends SetDetailsListViewAdapter{
	
	
	public XVanSetDetailsListViewAdapter(Context context, LayoutInflater inflater, ArrayList<ProductItem> p){
		super(context, inflater, p);
	}
	
	@Override
	protected String getSubtitleText(ProductItem p){
		
		// Every item given to this adapter must be an XVanProductItem, since any other ProductItem
		// makes this cast throw ClassCastException.
		XVanProductItem xp = (XVanProductItem) p;
		
		// With an inherited subtitle "Box 12", stock 5 and unit "pcs", the result is "Box 12 "
		// plus the stock label from resources, then ": 5 pcs".
		StringBuilder s = new StringBuilder(super.getSubtitleText(xp));
		s.append(" ");
		s.append(this.getContext().getString(R.string.XVanDetailEditListViewStock));
		s.append(": ");
		s.append(xp.getStock());
		s.append(" ");
		s.append(xp.getUniname());
		return s.toString();
	}
}
