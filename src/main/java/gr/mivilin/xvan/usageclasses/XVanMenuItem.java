/*
 * A mutable menu node with a description, a level string, an action code and a list of child
 * nodes. Menus form a tree by adding child items one at a time with addNewMenuSubcategory.
 */
package gr.mivilin.xvan.usageclasses;

import java.util.ArrayList;

public class XVanMenuItem {
	private String descr;
	private String menuLevel;
	private int menuAction;
	/**
	 * Starts empty. The getter returns this live list, so a caller's changes alter the node. If
	 * setMenuSubcategories is given null, later calls to addNewMenuSubcategory throw
	 * NullPointerException.
	 */
	private ArrayList<XVanMenuItem> menuSubcategories = new ArrayList<XVanMenuItem>();
		
	/**
	 * Named values for menuAction, numbered 1 to 10. setMenuAction does not check them and accepts
	 * any int.
	 */
	public final static int LOAD_MENU_ITEM = 1;
	public final static int VIEW_MENU_ITEM = 2;
	public final static int CANCEL_MENU_ITEM = 3;
	public final static int ISOZYGIO_MENU_ITEM = 4;
	public final static int PRINT_INVOICES_MENU_ITEM = 5;
	public final static int SUBCATEGORY_MENU_ITEM = 6;
	public final static int UNLOAD_MENU_ITEM = 7;
	public final static int CHANGE_PLATES_MENU_ITEM = 8;
	public final static int PREVIOUS_ISOZYGIO_MENU_ITEM = 9;
	public final static int PRINT_WRH_INVOICES_MENU_ITEM = 10;
	
	/**
	 * Same key string as the one in XVanMenuListItem.
	 */
	public static final String INTENT_CODE = "menuaction";

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(String menuLevel) {
		this.menuLevel = menuLevel;
	}

	public int getMenuAction() {
		return menuAction;
	}

	public void setMenuAction(int menuAction) {
		this.menuAction = menuAction;
	}


	public ArrayList<XVanMenuItem> getMenuSubcategories() {
		return menuSubcategories;
	}

	public void setMenuSubcategories(ArrayList<XVanMenuItem> menuSubcategories) {
		this.menuSubcategories = menuSubcategories;
	}

	public void addNewMenuSubcategory(XVanMenuItem newSubcategory) {
		this.menuSubcategories.add(newSubcategory);
	}
	
}
