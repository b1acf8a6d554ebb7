package gr.mivilin.xvan.scripting;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import gr.mivilin.xvan.R;

/**
 * The functions a script can call, published to it as the object "SF". Each one hands the call
 * to the {@link ScriptingHandler} that runs the script, whose subclass knows the form (list views
 * are named by their tag, e.g. "headerlist").
 */
public class ScriptingFunctions {

    private Activity context;
    private ScriptingHandler handler;

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setHandler(ScriptingHandler handler) {
        this.handler = handler;
    }

    /**
     * @return the option (datamember, displayvalue, storevalue, title) of the list row at index
     */
    public Object getListViewDetailByIndex(String listViewTag, int index, String detailName) {
        ListView listView = findListView(listViewTag);
        if (listView == null) {
            return null;
        }
        return handler.implListViewDetailByIndex(listView, index, detailName);
    }

    /**
     * @return the option of the list row whose datamember is the key
     */
    public Object getListViewDetailByKey(String listViewTag, String key, String detailName) {
        ListView listView = findListView(listViewTag);
        if (listView == null) {
            return null;
        }
        return handler.implListViewDetailByKey(listView, key, detailName);
    }

    /**
     * Sets an option of the list row at index.
     */
    public void setListViewDetailByIndex(String listViewTag, int index, String detailName, String value) {
        ListView listView = findListView(listViewTag);
        if (listView != null) {
            handler.implSetListViewDetailByIndex(listView, index, detailName, value);
        }
    }

    /**
     * Sets an option of the list row whose datamember is the key.
     */
    public void setListViewDetailByKey(String listViewTag, String key, String detailName, String value) {
        ListView listView = findListView(listViewTag);
        if (listView != null) {
            handler.implSetListViewDetailByKey(listView, key, detailName, value);
        }
    }

    /**
     * @return a value of the form by name (e.g. netvalue, vatvalue)
     */
    public Object getFormValue(String key) {
        return handler.getFormValueByKey(key);
    }

    /**
     * Runs another function of the script, and then the host method if it returns a result.
     */
    public void callCustomEvent(String method, Object[] parameters) {
        handler.callCustomEvent(method, parameters);
    }

    /**
     * @return the value of a field of the grid's current row
     */
    public Object getGridCurrentRowValue(String fieldName) {
        return handler.implGetGridCurrentRowValue(fieldName);
    }

    /**
     * Sets the value of a field of the grid's current row.
     */
    public void setGridCurrentRowValue(String fieldName, String fieldValue) {
        handler.implSetGridCurrentRowValue(fieldName, fieldValue);
    }

    /**
     * Finds the list view of the screen with the tag; shows an error when there is none.
     */
    private ListView findListView(String listViewTag) {
        View view = context.getWindow().getDecorView().findViewWithTag(listViewTag);
        if (view instanceof ListView) {
            return (ListView) view;
        }
        handler.showErrorDialog(context.getString(R.string.ScriptingListNotFound, listViewTag));
        return null;
    }
}
