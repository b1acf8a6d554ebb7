package gr.mivilin.xvan.listxml;

import android.app.Activity;

import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.util.ArrayList;

/**
 * Creates the list items that will be displayed to our activity.
 * Helps to override an existing list item with values from a JSONObject.
 */
public class CreateListWithXML {

	/** The context. */
	protected Activity context;
	
	/** The list items. */
	protected ArrayList<XVanHeaderListItem> listItems;


	/**
	 * Instantiates a new creates the list xml.
	 *
	 * @param context the context
	 */
	public CreateListWithXML(Activity context) {
		this.listItems = new ArrayList<XVanHeaderListItem>();
		this.context = context;
	}

	/**
	 * Instantiates a new creates the list xml.
	 *
	 * @param context the context
	 * @param listItems the list items
	 */
	public CreateListWithXML(Activity context, ArrayList<XVanHeaderListItem> listItems) {
		this.listItems = listItems;
		this.context = context;
	}

	/**
	 * Gets the list items.
	 *
	 * @return the list items
	 */
	public ArrayList<XVanHeaderListItem> getListItems() {
		return this.listItems;
	}

	/**
	 * Override an existing list item with values from a JSONObject.
	 *
	 * @param listPosition the list position
	 * @param obj the obj
	 * @throws Exception the exception
	 */
	public void replaceExisitingHeaderListItem(int listPosition, JSONObject obj) throws Exception {

		// Throws IndexOutOfBoundsException if listPosition is not an existing index. Keys missing
		// from obj leave the item's current values.
		XVanHeaderListItem tempHL = this.listItems.get(listPosition);

		// -----------------------------------------------------------------------------------------------------------------
		// Attempt to get values for each possible tag since they are optional.
		// -----------------------------------------------------------------------------------------------------------------

		if (!obj.isNull("storevalue")) {
			tempHL.setStoreValue(obj.getString("storevalue"));
			// The current CPMID changes only for the cpmid item on non-SUP connections. storevalue
			// must parse as an integer here, otherwise the exception leaves later fields
			// unchanged.
			if (tempHL.getDatamember().equalsIgnoreCase("cpmid") && DatabaseFunctions.getConnectionType(context) != ConnectionTypes.CONNECTION_TYPE_SUP) {
				((XVanApp) context.getApplication()).setCurrentCPMID(Integer.valueOf(obj.getString("storevalue")));
			}
		}

		if (!obj.isNull("title")) {
			String label = obj.getString("title");
			// A blank title hides the item and keeps its previous title.
			if (!label.trim().equalsIgnoreCase(""))	{
				tempHL.setTitle(label);
				tempHL.setVisible(true);
			}
			else {
				tempHL.setVisible(false);
			}

		}

		if (!obj.isNull("displayvalue")) {
			tempHL.setDisplayValue(obj.getString("displayvalue"));
		}

		if (!obj.isNull("editable")) {
			tempHL.setEditable(obj.getInt("editable") == 1);
		}

		if (!obj.isNull("fieldtype")) {
			tempHL.setFieldType(obj.getString("fieldtype"));
		}

		if (!obj.isNull("mandatory")) {
			tempHL.setMandatory(obj.getInt("mandatory"));
		}

		if (!obj.isNull("category")) {
			tempHL.setGroup(obj.getString("category"));
		}

		if (!obj.isNull("SQL")) {
			tempHL.setSql(obj.getString("SQL"));
		}

		// Only positive sizes are applied; otherwise the item keeps its current size.
		int titleSize = obj.optInt("titleSize");
		if (titleSize > 0) {
			tempHL.setTitleSize(titleSize);
		}
		int subtitleSize = obj.optInt("subtitleSize");
		if (subtitleSize > 0) {
			tempHL.setSubtitleSize(subtitleSize);
		}
		// tempHL is the same object held in the list, so it was already changed in place.
		this.listItems.set(listPosition, tempHL);
	}

	/**
	 * Adds a new list item with values from a JSONObject.
	 *
	 * @param listPosition the datamember of the new item
	 * @param obj the JSONObject
	 * @throws Exception the exception
	 */
	public void addNewItem(String listPosition, JSONObject obj) throws Exception {

		String storeValue, title, group, displayValue, fieldType, sql;
		boolean editable;
		int mandatory;

		// --------------------------------------------------------------------------------------------------------------
		// Attempt to get values for each tag.
		// If a necessary tag does not exist then an exception is thrown
		// --------------------------------------------------------------------------------------------------------------

		// First we look for the storevalue tag
		if (!obj.isNull("storevalue")) {
			storeValue = obj.getString("storevalue");
		} else {
			storeValue = null;
		}

		// Now we look for the title
		if (obj.isNull("title")) {
			throw new Exception(String.format(context.getString(R.string.XVanHeaderNecessaryElementNotFound), "title", listPosition));
		}

		title = obj.getString("title");

		// A blank title adds a hidden item holding only datamember and storevalue; category and
		// the other keys are not required.
		if (title.trim().equalsIgnoreCase("")) {

			// Here we add a list item that doesn't display in the list - only storevalue is kept.
			XVanHeaderListItem hl = new XVanHeaderListItem();
			hl.setDatamember(listPosition);
			hl.setStoreValue(storeValue);
			hl.setVisible(false);
			this.listItems.add(hl);

			return;

		}

		if (obj.isNull("category")) {
			throw new Exception(String.format(context.getString(R.string.XVanHeaderNecessaryElementNotFound),	"category", listPosition));
		}

		group = obj.getString("category");

		displayValue = !obj.isNull("displayvalue") ? obj.getString("displayvalue") : "";

		// Only the value 1 makes the item editable.
		editable = !obj.isNull("editable") && obj.getInt("editable") == 1;

		mandatory = !obj.isNull("mandatory") ? obj.getInt("mandatory") : 0;

		// Field type and SQL are only kept for editable or DATE items.
		if (editable || (!obj.isNull("fieldtype") && "DATE".equalsIgnoreCase(obj.getString("fieldtype")))) {
			if (obj.isNull("fieldtype")) {
				// Such an item must have the field type attribute.
				throw new Exception(String.format(context.getString(R.string.XVanHeaderNecessaryElementNotFound), "fieldtype", listPosition));
			} else {
				fieldType = obj.getString("fieldtype");
				// Only the SQL field type needs the SQL key; any other type drops the sql
				// statement.
				if (fieldType.equalsIgnoreCase("SQL")) {
					if (obj.isNull("SQL")) {
						// An item of type SQL must have a sql statement.
						throw new Exception(String.format(context.getString(R.string.XVanHeaderNecessaryElementNotFound), "sql", listPosition));
					} 
					sql = obj.getString("SQL");
				} else {
					sql = null;
				}
			}
		} else {
			// Items that are neither editable nor DATE keep no field type or sql.
			fieldType = null;
			sql = null;
		}

		XVanHeaderListItem hl = new XVanHeaderListItem();
		hl.setDatamember(listPosition);
		hl.setTitle(title);
		hl.setEditable(editable);
		hl.setFieldType(fieldType);
		hl.setGroup(group);
		hl.setMandatory(mandatory);
		hl.setSql(sql);
		hl.setDisplayValue(displayValue);
		hl.setStoreValue(storeValue);

		// Only positive sizes override the item's defaults.
		int titleSize = obj.optInt("titleSize");
		if (titleSize > 0) {
			hl.setTitleSize(titleSize);
		}
		int subtitleSize = obj.optInt("subtitleSize");
		if (subtitleSize > 0) {
			hl.setSubtitleSize(subtitleSize);
		}

		this.listItems.add(hl);
	}

}
