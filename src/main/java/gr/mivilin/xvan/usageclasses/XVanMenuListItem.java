/*
 * A mutable menu node holding a description, a level string, an action code, a numeric id, an
 * image id, a protected flag and child nodes of its own type. The action constants match those of
 * XVanMenuItem and add five more codes. Menus form a tree by attaching children with
 * addNewMenuSubcategory.
 */
package gr.mivilin.xvan.usageclasses;

import java.util.ArrayList;

public class XVanMenuListItem {
	private String descr;
	private String menuLevel;
	private int menuAction;
	private int id;
	private int imageId;
	/**
	 * New items are unprotected until setProtected(true) is called.
	 */
	private boolean isProtected=false;
	/**
	 * Starts empty and is handed out by reference. Changes a caller makes through
	 * getMenuSubcategories affect this node. Replacing it with null makes addNewMenuSubcategory
	 * throw.
	 */
	private ArrayList<XVanMenuListItem> menuSubcategories = new ArrayList<XVanMenuListItem>();
		
	/**
	 * Codes 1 to 10 have the same values as in XVanMenuItem. An action code therefore means the
	 * same in both classes.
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
	 * Codes 11 to 15 exist only in this class. XVanMenuItem has no constants for them.
	 */
	public final static int PATTERN_MENU_ITEM = 11;
	public final static int MANUAL_LOADING_MENU_ITEM = 12;
	public final static int INVENTORY_MENU_ITEM = 13;
	public final static int ADD_KMS_MENU_ITEM = 14;
	public final static int COLLECTION_DEPOSIT_MENU_ITEM = 15;
	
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


	public ArrayList<XVanMenuListItem> getMenuSubcategories() {
		return menuSubcategories;
	}

	public void setMenuSubcategories(ArrayList<XVanMenuListItem> menuSubcategories) {
		this.menuSubcategories = menuSubcategories;
	}

	public void addNewMenuSubcategory(XVanMenuListItem newSubcategory) {
		this.menuSubcategories.add(newSubcategory);
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isProtected() {
		return isProtected;
	}

	/**
	 * The setter is named setProtected, but the field it writes is isProtected.
	 */
	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}
	
}
