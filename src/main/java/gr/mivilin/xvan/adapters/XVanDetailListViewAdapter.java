/*
 * Adapter that draws each order line held by the handler as a list row, taking the row layout, an
 * optional width and the text templates from the DetailsXML definition. getView inflates layout 1
 * or 2 and caches its TextViews in a ViewHolder. It then fills title and boxA from row 0, columns
 * 0 and 1, and subtitle and boxB from row 1, each passed through replaceParameters and rendered as
 * HTML. replaceParameters swaps $name$ placeholders for the item's formatted values. The handler's
 * item list is the shared state: getCount and getView read it by position, and the update and
 * delete methods change it through the handler before calling notifyDataSetChanged.
 */
package gr.mivilin.xvan.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;
import gr.mivilin.pocketbizorderclasses.interfaces.DetailListViewAdapterCommonInterface;
import gr.mivilin.pocketbizorderclasses.model.ProductItem;
import gr.mivilin.pocketbizorderclasses.model.UNI;
import gr.mivilin.pocketbizorderclasses.parsing.DetailsXML;
import gr.mivilin.pocketbizorderclasses.parsing.XMLRowsTagObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.usageclasses.FormatFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.fragments.XVanDetailFragment;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class XVanDetailListViewAdapter extends BaseAdapter implements DetailListViewAdapterCommonInterface {
	private gr.mivilin.xvan.handlers.XVanDetailHandler handler;
	private LayoutInflater inflater;
	/**
	 * Despite the name, this holds the display density (pixels per dp), not a length; it converts
	 * the XML width from dp to pixels.
	 */
	private final float lengthInDps;
	/**
	 * Supplies the layout type, the optional quantity-box width and the rows of column templates;
	 * all are read again on every getView call.
	 */
	private DetailsXML xml;

	private XVanDetailFragment fragmentContext;

	public XVanDetailListViewAdapter(XVanDetailFragment context, LayoutInflater inflater,
									   XVanDetailHandler handler, DetailsXML xml) {
		this.inflater = inflater;
		this.handler = handler;
		this.fragmentContext = context;
		this.xml=xml;
        float density=context.getActivity().getResources().getDisplayMetrics().density;
        this.lengthInDps=density;
	}

	@Override
	public int getCount() {
		// Reads the handler's live list on every call, so the row count follows handler changes
		// once notifyDataSetChanged is called.
		return handler.getItems().size();
	}

	@Override
	public Object getItem(int arg0) {
		// Nothing is exposed through getItem or getItemId; getView fetches its data by position
		// directly from the handler.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Holds the row's TextViews. boxB is looked up only for layout type 2 and stays null for
	 * layout 1.
	 */
	public class ViewHolder {
		protected TextView title;
		protected TextView boxA;
		protected TextView subtitle;
		protected TextView boxB;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Recycled views are reused without checking which layout they were inflated from, so this
		// relies on the layout type staying the same for the adapter's lifetime.
		int layoutType=xml.getLayoutType();

		String qtyofitem = null;
		ViewHolder viewHolder;

		if (rowView == null) {
			if (layoutType==1) {
				rowView = inflater.inflate(R.layout.xvan_detail_listitem_lyt1, null);
			} else if (layoutType==2) {
				rowView = inflater.inflate(R.layout.xvan_detail_listitem_lyt2, null);	
			}

			//We need to modify the look of the layout if a custom width is passed as a parameter
			if (xml.getWidth() > 0) {
				// The custom width is applied only when a row is first inflated. Recycled rows
				// keep it because the layout params are not reset.
				View box=rowView.findViewById(R.id.XVanDetailsListViewItemQuantities);
				// Converts dp to pixels, rounding to nearest. For example, a width of 80 at
				// density 2.0 gives (int)(160 + 0.5) = 160 px, and at density 1.5 gives (int)(120
				// + 0.5) = 120 px.
				box.getLayoutParams().width = (int) (xml.getWidth() * lengthInDps + 0.5f);
        	}
			// temporary ViewHolder for performance
			viewHolder = new ViewHolder();

			// cache view fields into the holder...
			viewHolder.title = (TextView) rowView.findViewById(R.id.XVanDetailsListViewItemTopText);
			viewHolder.subtitle = (TextView) rowView.findViewById(R.id.XVanDetailsListViewItemSubText);
			viewHolder.boxA = (TextView) rowView.findViewById(R.id.XVanDetailsListViewItemTopBox);

			// Only layout 2 has a bottom box, which is why the filling code below checks the
			// layout type again before touching boxB.
			if (xml.getLayoutType()==2) {
				viewHolder.boxB = (TextView) rowView.findViewById(R.id.XVanDetailsListViewItemBottomBox);
			}

			// ...and store it.
			rowView.setTag(viewHolder);

		} else {

			// each view has a ViewHolder.
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Now let's take the ProductItem from the list and not from the tag,
		// since we always keep the handler updated.
		qtyofitem = FormatFunctions.FixDecimalSeparator(
				FormatFunctions.FormatDecimal((fragmentContext.getQtySelection() ?
											   ((XVanProductItem) handler.getItems()
																			  .get(position))
																			  .getQuantity() : 
												((XVanProductItem) handler.getItems()
																			  .get(position))
																			  .getQuantityB()),
																			  Globals.QtyDecimalFormat)).toString();

		//Fill in the detail items in each row
		if (xml.getRows() != null && xml.getRows().size() != 0 &&
				xml.getRows().get(0) != null) {
			
			// The title uses row 0, column 0. qtyofitem above is the item's quantity when the
			// fragment's quantity selection is true, and quantityB otherwise, formatted with
			// QtyDecimalFormat; it is what $qty$ becomes.
			viewHolder.title.setText(Html.fromHtml(replaceParameters(
													(String) ((XMLRowsTagObject) xml.getRows()
													.get( 0 ))
													.getColumnsText()
													.get( 0 ),
													(XVanProductItem) handler.getItems()
													.get( position ),
													qtyofitem)));

			// boxA uses row 0, column 1, with the same item and quantity string as the title.
			viewHolder.boxA.setText(Html.fromHtml(replaceParameters(
										(String) ((XMLRowsTagObject) xml.getRows()
										.get( 0 ))
										.getColumnsText()
										.get(1),
										(XVanProductItem) handler.getItems()
										.get( position ),
										qtyofitem)));

			// Row 1 is optional. When it is missing or null, subtitle and boxB are not set here
			// and keep whatever text the view already had.
			if (xml.getRows().size() > 1 && xml.getRows().get(1)!=null) {

				viewHolder.subtitle.setText( Html.fromHtml(replaceParameters(
										(String) ((XMLRowsTagObject) xml.getRows()
										.get( 1 ))
										.getColumnsText()
										.get( 0 ),
										(XVanProductItem) handler.getItems(  )
										.get( position ),
										qtyofitem)));

				if (layoutType==2) {
					// Only layout 2 has boxB; in layout 1 that field is null and must not be used.
					viewHolder.boxB.setText(Html.fromHtml(replaceParameters(
										(String) ((XMLRowsTagObject) xml.getRows()
										.get( 1 ))
										.getColumnsText()
										.get( 1 ),
										(XVanProductItem) handler.getItems(  )
										.get( position ),
										qtyofitem)));
				}
			}
		}
		return rowView;
	}

	/**
	 * Replaces tokens that name the item's extra editable fields with each field's display value.
	 * Tokens that match no extra field are left in the text for the fixed replacements that
	 * follow. The text comes back unchanged when the item has no extra fields or no tokens were
	 * found.
	 */
	private String replaceParametersForExtraEditableColumns( String currentObject,
															XVanProductItem item, 
															String quantityOfItem,
					                                        String[] tokens) {
		
		String value="";
		
		if (item.getExtraEditableColumns() == null ||
			item.getExtraEditableColumns().isEmpty() ||
			tokens == null || tokens.length == 0) {
			return currentObject;
		}
		
		// The lookup uses the token with every '$' removed, while the replacement matches the
		// token exactly as returned. So every occurrence of that token in the template becomes the
		// field's value.
		for (String token : tokens) {
			// We have to remove those '$' from the datamember string
			String tmp = token.replace("$", "");
			
			// Now search the extra field using this datamember
			CatalogueExtraEditableField cxf=
				CatalogueExtraEditableField.findExtraFieldTypeByDatamember(item.getExtraEditableColumns(),tmp);
			// A token with no matching extra field is skipped silently rather than cleared.
			if (cxf!=null) {
				//We found the extra field type. Now, get the value using the desired ToText mode...
				value=cxf.getDisplayValueFormattedByMode();
				
				//Now replace it...
				currentObject=StringUtils.replace( currentObject, token, value);
			}
		}

		return currentObject;	
	}
	
	/* This routine will make the appropriate replacements in the detail text
	 * 
	 */
	private String replaceParameters( String currentObject, XVanProductItem item, String qtyofitem) {

		// Any exception along the chain is printed and the text is returned as replaced so far.
		// Placeholders after the failing step then stay in the output as raw text.
		try {
			
			//Get the extra fields
			String[] tokens=Utils.tokenFinder(currentObject);
			
   			//Replace tokens, if extra fields exist...
			currentObject=replaceParametersForExtraEditableColumns(currentObject,item,qtyofitem,tokens);

   			// Each fixed placeholder is delimited by '$' on both sides, so the order of the
   			// replacements does not matter: "$qty$" cannot match inside "$qtya$", and "$freeqty$"
   			// cannot match inside "$freeqtyb$".
   			currentObject=StringUtils.replace( currentObject, 
   											   "$linegrossvalue$", 
   											   FormatFunctions.FixDecimalSeparator(
   											   FormatFunctions.FormatDecimal( 
   											   item.getLineGrossValue(),
   											   Globals.ValueDecimalFormat)).toString());
   			
   			currentObject=StringUtils.replace( currentObject, 
												"$stiname$", 
												item.getProductName());
			
			currentObject=StringUtils.replace( currentObject, 
												"$codcode$", 
												item.getCode());

   			currentObject=StringUtils.replace( currentObject, 
   											   "$netvalue$", 
   											   FormatFunctions.FixDecimalSeparator(
   											   FormatFunctions.FormatDecimal(
   											   item.getNetValue(),
   											   Globals.ValueDecimalFormat)).toString());
			
			// $qty$ takes the precomputed string that follows the fragment's quantity selection,
			// while $qtya$ and $qtyb$ below always show quantity and quantityB respectively.
			currentObject=StringUtils.replace( currentObject, "$qty$", qtyofitem);
			
			currentObject=StringUtils.replace( currentObject, 
											   "$qtya$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getQuantity(),
					                           Globals.QtyDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$qtyb$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getQuantityB(),
					                           Globals.QtyDecimalFormat)).toString());

			//Set description
			String setDescription=item.getSetDescription();
			// A non-blank set description becomes, for example, "set : Summer -". A blank or null
			// one removes the placeholder entirely.
			if (StringUtils.isNotBlank(setDescription)) {
				currentObject=StringUtils.replace( currentObject, "$setdescr$", "set : " + setDescription + " -");
			} else {
				currentObject=StringUtils.replace( currentObject, "$setdescr$", "");
			}
			// Value fields use ValueDecimalFormat, discount amounts and the price use
			// PriceDecimalFormat, and percentages use DiscDecimalFormat. Note that $vatvalue$ and
			// $linevalue$ also use the percentage format.
			currentObject=StringUtils.replace( currentObject, 
											   "$totaldiscount$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( 
					                           item.getTotalDiscountValue(),
											   Globals.ValueDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$ssdpricelistdisc$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getPricelistDiscountValue(),
											   Globals.PriceDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$ssditemdisc$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getItemDiscountValue(),
											   Globals.PriceDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$ssdpaymentdisc$", 
					                           FormatFunctions.FixDecimalSeparator(
						                       FormatFunctions.FormatDecimal( item.getPaymentDiscountValue(),
											   Globals.PriceDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$disc1$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getDisc1Value(),
											   Globals.PriceDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$disc2$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getDisc2Value(),
											   Globals.PriceDecimalFormat)).toString());

			currentObject=StringUtils.replace( currentObject, 
					   						   "$disc1pcnt$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getDisc1pcnt(),
											   Globals.DiscDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$disc2pcnt$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getDisc2pcnt(),
											   Globals.DiscDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$ssdpricelistdiscpcnt$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getPricelistDiscount(),
											   Globals.DiscDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$ssditemdiscpcnt$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getItemDiscount(),
											   Globals.DiscDecimalFormat)).toString());
		
			currentObject=StringUtils.replace( currentObject, 
					   						   "$ssdpaymentdiscpcnt$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getPaymentDiscount(),
											   Globals.DiscDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$vatvalue$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getVatValue(),
											   Globals.DiscDecimalFormat)).toString());
			
			// The line value is computed here rather than read from the item. For example, net
			// 10.00 plus VAT 2.40 gives 12.40, formatted with DiscDecimalFormat.
			currentObject=StringUtils.replace( currentObject, 
					   						   "$linevalue$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getNetValue() + item.getVatValue(),
											   Globals.DiscDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$price$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getPrice(),
											   Globals.PriceDecimalFormat)).toString());

			// Multiplies by the first quantity regardless of the quantity selection. For example,
			// 0.5 × 4 gives 2 before formatting.
			currentObject=StringUtils.replace( currentObject, 
					   						   "$efk$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getEfk()*item.getQuantity(),
											   Globals.ValueDecimalFormat)).toString());

			// When no unit is found for the id, $unia$ (and $unib$ below) stays in the text
			// unreplaced, unlike the fresh, other and free units further down, which are blanked.
			UNI uni = UNI.getUniObjectByUniid( fragmentContext.getActivity(), item.getUniida() );
			if (uni!=null) {
				currentObject=StringUtils.replace( currentObject, "$unia$", uni.getUnishortname());
			}
			
			uni = UNI.getUniObjectByUniid( fragmentContext.getActivity(), item.getUniidb() );
			if (uni!=null) {
				currentObject=StringUtils.replace( currentObject, "$unib$", uni.getUnishortname());
			}
			
			//Other fields
			if (item.getAdditionalProductInfo() != null && 
				item.getAdditionalProductInfo().length != 0) {
	
				// Each entry is a name/value pair. For example, {"color", "red"} turns "$color$"
				// into "red". Entries with a null name are skipped.
				for (int i=0; i<item.getAdditionalProductInfo().length; i++) {
					if (item.getAdditionalProductInfo()[i][0] != null) {
						currentObject=StringUtils.replace( currentObject, 
														   "$" + item.getAdditionalProductInfo()[i][0] + "$", 
						                                   item.getAdditionalProductInfo()[i][1]);
					}
				}
			}
			
    		// Set the free qty text,based on whether it's >0 or not
    		if (item.getAllowFree() && item.getFreeQty() > 0) {
    			// The colour string is meant to sit inside the template's HTML markup, since the
    			// result goes through Html.fromHtml. The highlighted colour is used only when free
    			// quantity is allowed and greater than zero.
    			currentObject=StringUtils.replace( currentObject, "$freecolor$", "#00AADD");
    		} else {
    			currentObject=StringUtils.replace( currentObject, "$freecolor$","#AAAAAA");
    		}

			currentObject=StringUtils.replace( currentObject, 
					   						   "$freeqtyb$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getFreeQtyB(),
											   Globals.QtyDecimalFormat)).toString());
			
			currentObject=StringUtils.replace( currentObject, 
					   						   "$freeqtya$", 
					                           FormatFunctions.FixDecimalSeparator(
					        		           FormatFunctions.FormatDecimal( item.getFreeQtyA(),
					        		           Globals.QtyDecimalFormat)).toString());

			currentObject=StringUtils.replace( currentObject, 
					   						   "$lineweight$", 
					                           FormatFunctions.FixDecimalSeparator(
					                           FormatFunctions.FormatDecimal( item.getLineWeight(),
											   Globals.ValueDecimalFormat)).toString());
			
	   		currentObject=StringUtils.replace( 	currentObject, 
	   											"$freshqty$", 
	                                           	FormatFunctions.FixDecimalSeparator(
	                                           	FormatFunctions.FormatDecimal( item.getFreshQty(),
	                                           	Globals.QtyDecimalFormat)).toString());
	   		
	   		currentObject=StringUtils.replace( 	currentObject, 
												"$freeqty$", 
				                                FormatFunctions.FixDecimalSeparator(
				                                FormatFunctions.FormatDecimal( item.getFreeQty(),
				                                Globals.QtyDecimalFormat)).toString());
	      	
	   		currentObject=StringUtils.replace( 	currentObject, 
												"$otherqty$", 
			                                    FormatFunctions.FixDecimalSeparator(
			                                    FormatFunctions.FormatDecimal( item.getOtherQty(),
			                                    Globals.QtyDecimalFormat)).toString());
	      	
    		// Set the freshuni.
    		if (StringUtils.isNotBlank( item.getFreshUniid()) && 
				UNI.getUniObjectByUniid( fragmentContext.getActivity(), item.getFreshUniid()) != null) {
    			// The unit is looked up a second time to fetch its short name. A blank id or an
    			// unknown unit empties the placeholder.
    			currentObject=StringUtils.replace( currentObject, "$freshuni$", 
    					UNI.getUniObjectByUniid(fragmentContext.getActivity(), item.getFreshUniid()).getUnishortname());
    		} else {
    			currentObject=StringUtils.replace( currentObject, "$freshuni$", "");
    		}

    		// Set the otheruni.
    		if (StringUtils.isNotBlank( item.getOtherUniid()) && 
				UNI.getUniObjectByUniid(fragmentContext.getActivity(), item.getOtherUniid()) != null) {
    			// Same rule as the fresh unit: the unit's short name if it can be found, otherwise
    			// an empty string.
    			currentObject = StringUtils.replace( currentObject, "$otheruni$", 
    					UNI.getUniObjectByUniid(fragmentContext.getActivity(), item.getOtherUniid()).getUnishortname());
    		} else {
    			currentObject = StringUtils.replace( currentObject, "$otheruni$", "");
    		}

    		// Finally, set the freeuni.
    		if (StringUtils.isNotBlank( item.getFreeUniid()) && 
				UNI.getUniObjectByUniid( fragmentContext.getActivity(), item.getFreeUniid()) != null) {
    			// Same rule again for the free-quantity unit.
    			currentObject=StringUtils.replace( currentObject, "$freeuni$", 
    					UNI.getUniObjectByUniid(fragmentContext.getActivity(), item.getFreeUniid()).getUnishortname());
    		} else {
    			currentObject=StringUtils.replace( currentObject, "$freeuni$", "");
    		}
    	}
    	catch (Exception e ) {
    		e.printStackTrace();
    	}
		
		// Always returns a string, even after an exception, so setText always receives some text.
		return currentObject;
	}
	
	public void updateCurrentItem(int position, XVanProductItem item) throws Exception {

		// The handler is updated before the notification, so the redraw that follows reads the new
		// item at that position.
		handler.setProductItem(position, item);
		
		// After saving the data, we need to tell the world that we need a
		// refresh of
		// the listview.
		this.notifyDataSetChanged();

	}

	public void deleteCurrentItem(int position) throws Exception {

		// Removing an item shifts later positions down by one; the notification makes the list
		// re-read the count and every row.
		handler.deleteItem(position);

		// After deleting the item, we need to tell the world that we need a
		// refresh of
		// the listview.
		this.notifyDataSetChanged();

	}

	public void deleteCurrentItemProducts(ArrayList<XVanProductItem> listOfItemsToDelete)
			throws Exception {

		// Items are removed by object rather than by position, and the list is notified only once
		// after all of them are gone. An empty list still triggers a refresh.
		for (XVanProductItem currentOrderItem : listOfItemsToDelete) {
			handler.deleteItemProduct(currentOrderItem);
		}
		// After deleting the item, we need to tell the world that we need a
		// refresh of
		// the listview.
		this.notifyDataSetChanged();

	}

	@Override
	public void updateCurrentItem(int arg0, ProductItem arg1) throws Exception {
		// Bridges the common interface to the typed method. The cast throws ClassCastException if
		// the item is not an XVanProductItem.
		updateCurrentItem(arg0, (XVanProductItem) arg1);
	}

}
