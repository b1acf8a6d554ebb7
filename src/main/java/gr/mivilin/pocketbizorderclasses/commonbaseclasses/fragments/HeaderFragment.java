package gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments;

import android.view.Menu;
import android.view.MenuItem;

import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.managers.SharedPreferencesManager;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomListFragment;
import gr.mivilin.xvan.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the document header screen: a list of header fields, with the menu options that act
 * on the whole document (save through the script point, exit, delete, copy and paste).
 */
public abstract class HeaderFragment extends CustomListFragment {

    /** Menu item: leave the document. */
    protected static final int MENU_EXIT = 11;
    /** Menu item: delete the document being edited. */
    protected static final int MENU_DELETE = 12;
    /** Menu item: copy this document for pasting into a new one. */
    protected static final int MENU_COPY = 13;
    /** Menu item: paste the copied document's lines into the new document. */
    protected static final int MENU_PASTE = 14;

    /**
     * Adds the document options that fit the current mode. Outside view mode: exit, and delete
     * when editing a document that allows it. With copying enabled: copy for an existing
     * document, paste for a new one while a copied document is stored.
     */
    public void createMoreOptions(Menu menu) {
        BaseApp app = (BaseApp) activityContext.getApplication();
        BaseApp.Status mode = app.getCode();

        if (mode != BaseApp.Status.VIEW_MODE) {
            menu.add(MENU_EXIT, MENU_EXIT, MENU_EXIT, activityContext.getString(R.string.MenuExit));
            if (mode == BaseApp.Status.EDIT_MODE && orderHasDelete()) {
                menu.add(MENU_DELETE, MENU_DELETE, MENU_DELETE,
                        activityContext.getString(R.string.DeleteBtnText));
            }
        }

        if (app.getConfigurationObject().getCopyInvoice() > 0) {
            if (mode != BaseApp.Status.NEW_MODE) {
                menu.add(MENU_COPY, MENU_COPY, MENU_COPY,
                        activityContext.getString(R.string.CopyOrderBtnText));
            } else if (StringUtils.isNotEmpty(app.getSharedPrefsManager().getSharedPreferences()
                    .getString(SharedPreferencesManager.PREFERENCE_COPIED_INVOICE_ID, ""))) {
                menu.add(MENU_PASTE, MENU_PASTE, MENU_PASTE,
                        activityContext.getString(R.string.PasteOrderBtnText));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_EXIT:
                exitLogic();
                break;
            case MENU_DELETE:
                warnForDelete();
                break;
            case MENU_COPY:
                initCopyLogic();
                break;
            case MENU_PASTE:
                initPasteLogic();
                break;
            default:
                // Items of other fragments of the same screen reach here too, so an item the
                // subclass does not know is left to them.
                handleOtherMenuOptions(item);
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** True when the document may be deleted. */
    public abstract boolean orderHasDelete();

    /** Runs the script point before saving, which then saves the document. */
    public abstract void ScriptingPoint();

    /** Leaves the document. */
    public abstract void exitLogic();

    /** Copies the document for pasting into a new one. */
    public abstract void initCopyLogic();

    /** Pastes the copied document's lines. */
    public abstract void initPasteLogic();

    /** Asks before deleting the document. */
    public abstract void warnForDelete();

    /** Handles the menu items this class does not handle itself. */
    public abstract void handleOtherMenuOptions(MenuItem item);
}
