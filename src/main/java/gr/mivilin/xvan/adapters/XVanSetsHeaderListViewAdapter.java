/*
 * Shows the description of each set in a list and offers a Filter that narrows that list by a
 * search text. The first filtering keeps a copy of the full list; every later query filters that
 * copy. Each result then replaces setsList, which getCount and getView read. So row count and rows
 * always follow the latest published result, and an empty query brings back the whole copied list.
 */
package gr.mivilin.xvan.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.model.SetObject;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

public class XVanSetsHeaderListViewAdapter extends BaseAdapter{
	
	private Activity context;
	private ArrayList<SetObject> setsList;
	private LayoutInflater inflater;
	/**
	 * Copy of the full list, made on the first filtering; all later queries filter this copy
	 * rather than the setsList currently shown.
	 */
	private ArrayList<SetObject> bufferedsetsList;
	private Filter doFilter;
	/**
	 * Guards making and copying the snapshot, because Filter runs performFiltering on a worker
	 * thread while the UI thread reads the adapter.
	 */
	private final Object _Lock = new Object();
	
	
	
	public XVanSetsHeaderListViewAdapter(Activity context, ArrayList<SetObject> setsList,
			LayoutInflater inflater) {
		super();
		this.context = context;
		this.setsList = setsList;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// Counts the current list, which after filtering holds only the matches, so the count
		// changes with each published result.
		return setsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// ViewHolder will buffer the Views to make scrolling more efficient
		ViewHolder holder = null;
		 
		// check to reuse if not, then inflate
		if (convertView == null) {
		    convertView = inflater.inflate(R.layout.sets_header_list_item, null);
		    holder = new ViewHolder();
		    holder.setDescription = (TextView) convertView.findViewById(R.id.SalesOrderSetsHeaderItemName);
		    convertView.setTag(holder);
		} else {
		    // Get holder back
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty description clears the text view's text.
		if(!setsList.get(position).getDescr().equalsIgnoreCase(""))
				holder.setDescription.setText(setsList.get(position).getDescr());
		else
				holder.setDescription.setText("");
		 	
		return convertView;
	}
	
	
	public class ViewHolder {
		
		protected TextView setDescription;
		
	}
	
	 
	 /** 
	  * This is just the filter class that is used to filter sub sets lists
	  * */
	 public Filter getFilter(){
	  // Built on first use and then reused, so one filter instance serves every query from this
	  // adapter.
	  if(doFilter == null)
	   doFilter = new SalesOrderSetsHeaderQueryFilter();
	   return doFilter;
	 }
	 
	 class SalesOrderSetsHeaderQueryFilter extends Filter{


	  @Override
	  protected FilterResults performFiltering(CharSequence constrain) {
	   FilterResults results = new FilterResults();
	   // The copy is taken only once, so it holds setsList as it was before any filter result
	   // replaced it.
	   if(bufferedsetsList == null){
	    synchronized(_Lock){
	     bufferedsetsList = new ArrayList<SetObject>(setsList);
	    }
	   }
	   // A null or empty query returns a new copy of the whole snapshot, so the published list is
	   // never the snapshot itself.
	   if (constrain == null || constrain.length() == 0) {
	    synchronized(_Lock){
	     ArrayList<SetObject> list = new ArrayList<SetObject>(bufferedsetsList);
	     results.values = list;
	     results.count = list.size();
	    }
	   }else{
	    // Matching is a case-insensitive substring test, so the query "Cola" matches a description
	    // "Diet cola pack"; sets whose description is null never match.
	    final String pattern = constrain.toString().toLowerCase();
		final ArrayList<SetObject> values = bufferedsetsList;
	    int count = values.size();
	    ArrayList<SetObject> newValues = new ArrayList<SetObject>();
	    for (int i =0; i<count; i++){
	    	SetObject value = values.get(i);
	     final String descr = value.getDescr();
	     final String valueText = descr != null ? descr.toLowerCase() : null;
	  
	  
	     if(valueText != null){
	    	 if (valueText.contains(pattern)){
	    		 newValues.add(value);
	    	 }
	     }
	    }
	  
	    results.values = newValues;
	    results.count = newValues.size();
	   }
	   return results;
	  }
	  
	  
	  @SuppressWarnings("unchecked")
	  @Override
	  protected void publishResults(CharSequence constraint, FilterResults results) {
	   // With no matches, setsList becomes empty and the view is invalidated instead
	   // of refreshed.
	   setsList=(ArrayList<SetObject>) results.values;
	   if (results.count > 0) {
	    notifyDataSetChanged();
	   } else {
	    notifyDataSetInvalidated(); 
	   }
	  
	  }}

	public Activity getContext() {
		return context;
	}


	public void setContext(Activity context) {
		this.context = context;
	}


	public ArrayList<SetObject> getSetsList() {
		return setsList;
	}


	/**
	 * Only swaps the list reference; the view does not refresh until notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setSetsList(ArrayList<SetObject> setsList) {
		this.setsList = setsList;
	}

}
