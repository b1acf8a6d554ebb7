package gr.mivilin.pocketbizorderclasses.superclasses;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * An action that a fragment places in the action bar: a title, an icon, how it is shown
 * (MenuItem SHOW_AS_ACTION_* flags; its title is always shown with its icon) and what a tap on it does.
 */
public class ActionBarItems {

    /** Always shown as an action (MenuItem.SHOW_AS_ACTION_ALWAYS). */
    public static final int ALWAYS = MenuItem.SHOW_AS_ACTION_ALWAYS;

    private String title;
    private Drawable icon;
    private int flags = MenuItem.SHOW_AS_ACTION_IF_ROOM;
    private View.OnClickListener onClickListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Adds the items to a menu, in array order, but for those whose title the menu already holds.
     * A tap on an item with a listener calls it with the fragment's view; an item without a
     * listener is passed on to onOptionsItemSelected.
     */
    static void addToMenu(Menu menu, ActionBarItems[] items, final Fragment fragment) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            final ActionBarItems item = items[i];
            if (item == null || holdsTitle(menu, item.title)) {
                continue;
            }
            MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, i, item.title);
            if (item.icon != null) {
                menuItem.setIcon(item.icon);
            }
            menuItem.setShowAsAction(item.flags | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem clicked) {
                    if (item.onClickListener == null) {
                        return false;
                    }
                    item.onClickListener.onClick(fragment.getView());
                    return true;
                }
            });
        }
    }

    private static boolean holdsTitle(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (String.valueOf(menu.getItem(i).getTitle()).equals(title)) {
                return true;
            }
        }
        return false;
    }
}
