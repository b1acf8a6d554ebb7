/*
 * Lets a script run in the CALCULATE_VALUES mode read and change the items of an XVanActivity's
 * header list, and read the activity's netvalue, vatvalue and sumvalue figures. executeScript
 * records the mode and passes the caller's lines and data to the inherited getScriptAndExecute
 * with a null final argument; getResultFromScript then maps the script's text reply to a boolean.
 * The constructor fills three token rows, and the third can be supplied later through
 * setInvmasterID. List reads and writes are handled only for a list view tagged headerlist, whose
 * items come from the activity's first fragment; other lists go to the superclass.
 */
package gr.mivilin.xvan.scripting;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import gr.mivilin.extras.Utils;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.adapters.XVanHeaderMergeAdapter;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.fragments.XVanHeaderFragment;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class XvanHeaderScripting extends ScriptingHandler {

    /**
     * Relies on the constructor having built row 2 for $ID$; once that row holds anything other
     * than an empty text or the text null, later calls keep the stored id.
     */
    public void setInvmasterID(String id) {

        //only set the id if it was not known when this handler was created
        if(replacedTokens[2][1].equals(null) || replacedTokens[2][1].equals("") || replacedTokens[2][1].equals("null"))
            replacedTokens[2][1] = id;

    }

    /**
     * Only one mode exists, so a null mode is the only value executeScript rejects with
     * UnsupportedOperationException.
     */
    public enum ScriptingEnum {
        CALCULATE_VALUES
    }

    /**
     * Set by executeScript; while it is still null, getResultFromScript defers every reply to the
     * superclass.
     */
    private ScriptingEnum enumerator;

    public XvanHeaderScripting(Activity activity) {
        super(activity);

        /* each entry pairs a token searched for in scripts with its actual value */
        replacedTokens = new String[3][2];
        // Values are read from the application, which must be an XVanApp with a customer object,
        // and are captured as text once at construction.
        replacedTokens[0][0] = "$SLMID$";
        replacedTokens[0][1] = String.valueOf(((XVanApp) activityContext.getApplication()).getSlmid());

        replacedTokens[1][0] = "$CUSID$";
        replacedTokens[1][1] = String.valueOf(((XVanApp) activityContext.getApplication()).getCustomerObject().getCusID());

        // $ID$ starts from the application's invmasterid as text, and setInvmasterID may overwrite
        // it while that text is empty or null.
        replacedTokens[2][0] = "$ID$";
        replacedTokens[2][1] = String.valueOf(((XVanApp) activityContext.getApplication()).getInvmasterid());
    }

    public void executeScript(ScriptingEnum enumerator, Object data, Object[] lines) {
        // The mode is stored before the script runs because getResultFromScript reads it while
        // interpreting the reply.
        this.enumerator =enumerator;

        if (enumerator != ScriptingEnum.CALCULATE_VALUES)
            throw new UnsupportedOperationException("Operation is not recognised");
        getScriptAndExecute("xvanHeader", "CalculateValuesInHeader", lines, data, null);

    }

    @Override
    protected boolean getResultFromScript(String result) {
        // In this mode a non-null reply is true only for the text true in any case: True gives
        // true, while false or 1 give false; a null reply goes to the superclass.
        if(enumerator == ScriptingEnum.CALCULATE_VALUES && result != null)
        {
            if (result.equalsIgnoreCase("true"))
                return true;
            else
                return false;

        }

        return super.getResultFromScript(result);
    }

    @Override
    protected Object implListViewDetailByIndex(ListView listView, int index, String option) {
        // Requires a non-null String tag on the list view; the index is not range-checked, so an
        // out-of-range value throws IndexOutOfBoundsException from ArrayList.get.
        if(((String)listView.getTag()).equalsIgnoreCase("headerlist")) {

            return getOptionFromListItem(((XVanHeaderListItem) ((XVanHeaderFragment) ((XVanActivity) activityContext).getFragments()[0]).getListXML().getListItems().get(index)), option);
        }

        return super.implListViewDetailByIndex(listView, index, option);
    }

    @Override
    protected Object implListViewDetailByKey(ListView listView, String key, String option) {
        if(((String)listView.getTag()).equalsIgnoreCase("headerlist")) {
            Fragment[] f = ((XVanActivity)activityContext).getFragments();
            ArrayList<XVanHeaderListItem> listItems = ((XVanHeaderFragment) f[0]).getListXML().getListItems();

            XVanHeaderListItem wantedItem = null;

            // Matches datamember case-insensitively and stops at the first hit, so with duplicate
            // names the earlier item is used.
            for(int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getDatamember().equalsIgnoreCase(key)) {
                    wantedItem = listItems.get(i);
                    break;
                }
            }

            // An unknown name shows a dialog and returns null, the same result an unrecognised
            // option produces.
            if(wantedItem == null) {
                showErrorDialog("The specified list item with name " + key + " is not specified in the current list");
                return null;
            }

            return getOptionFromListItem(wantedItem, option);
        }

        return super.implListViewDetailByKey(listView, key, option);
    }

    @Override
    protected void implSetListViewDetailByIndex(ListView listView, int index, String option, String value) {
        // Any list not tagged headerlist is handed to the superclass for the write.
        if(((String)listView.getTag()).equalsIgnoreCase("headerlist")) {

            setOptionFromListItem(((XVanHeaderListItem) ((XVanHeaderFragment) ((XVanActivity)activityContext).getFragments()[0]).getListXML().getListItems().get(index)), option, value);
        }
        else
            super.implSetListViewDetailByIndex(listView, index, option, value);
    }

    @Override
    protected void implSetListViewDetailByKey(ListView listView, String key, String option, String value) {
        if(((String)listView.getTag()).equalsIgnoreCase("headerlist")) {
            Fragment[] f = ((XVanActivity)activityContext).getFragments();
            ArrayList<XVanHeaderListItem> listItems = ((XVanHeaderFragment) f[0]).getListXML().getListItems();

            XVanHeaderListItem wantedItem = null;

            for(int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getDatamember().equalsIgnoreCase(key)) {
                    wantedItem = listItems.get(i);
                    break;
                }
            }

            // With no matching item, only the dialog appears and nothing is written.
            if(wantedItem == null) {
                showErrorDialog("The specified list item with name " + key + " is not specified in the current list");
                return;
            }


            setOptionFromListItem(wantedItem, option, value);
        }
        else
            super.implSetListViewDetailByKey(listView, key, option, value);
    }

    /**
     * Readable options are datamember, displayvalue, storevalue and title; any other option,
     * including ones setOptionFromListItem accepts, shows a dialog and returns null.
     */
    private Object getOptionFromListItem(XVanHeaderListItem item, String option) {
        if(option.equalsIgnoreCase("datamember"))
        {
            return item.getDatamember();
        }
        else if(option.equalsIgnoreCase("displayvalue"))
        {
            return item.getDisplayValue();
        }
        else if(option.equalsIgnoreCase("storevalue"))
        {
            return item.getStoreValue();
        }
        else if(option.equalsIgnoreCase("title"))
        {
            return item.getTitle();
        }
        else
        {
            showErrorDialog("The option " + option + " is not recognised for the specified list");
        }

        return null;
    }

    /**
     * Matching is case-insensitive. Only title and displayvalue notify the adapter, and storevalue
     * notifies the fragment, so datamember, mandatory, editable and SQL changes do not by
     * themselves redraw the list.
     */
    private void setOptionFromListItem(XVanHeaderListItem item, String option, String value) {
        if(option.equalsIgnoreCase("datamember"))
        {
            item.setDatamember(value);
        }
        else if(option.equalsIgnoreCase("displayvalue"))
        {
            setDisplayValueForHeaderListItem(item, value);
        }
        else if(option.equalsIgnoreCase("storevalue"))
        {
            setStoreValueForHeaderListItem(item, value);
        }
        else if(option.equalsIgnoreCase("title"))
        {
            item.setTitle(value);
            ((XVanHeaderMergeAdapter)((XVanHeaderFragment) ((XVanActivity)activityContext).getFragments()[0]).getListAdapter()).notifyDataSetChanged();
        }
        else if(option.equalsIgnoreCase("mandatory"))
        {
            try {
                // For example 3 stores 3, while 3.5 or an empty text shows a dialog and leaves the
                // item unchanged.
                item.setMandatory(Integer.parseInt(value));
            }
            catch (NumberFormatException ex)
            {
                showErrorDialog("The value " + value + " is not a valid int.");
            }
        }
        else if(option.equalsIgnoreCase("editable"))
        {
            // Only the text 1 enables editing; every other text, such as true or 0, disables it.
            item.setEditable(value.equalsIgnoreCase("1")? true : false);
        }
        else if(option.equalsIgnoreCase("SQL"))
        {
            item.setSql(value);
        }
        else
        {
            showErrorDialog("The option " + option + " is not recognised for the specified list");
        }
    }

    private void setDisplayValueForHeaderListItem(XVanHeaderListItem item, String value){
        // DATE values arrive as yyyy-MM-dd and are shown in the pattern from
        // XVanDatabaseProperties; values of other field types are shown as given.
        if(item.getFieldType().equalsIgnoreCase("DATE"))
        {
            XVanDatabaseProperties properties = new XVanDatabaseProperties(activityContext);
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            // The same formatter and zone are used to parse and then to format, which keeps the
            // calendar day unchanged.
            dateformat.setTimeZone(TimeZone.getDefault());
            Date date;
            try {
                date = dateformat.parse(value);
                dateformat.applyPattern(properties.getDateFormat());
                value = dateformat.format(date);
            } catch (ParseException e) {
                showErrorDialog("The value " + value + " is not a valid date or in a valid format[yyyy-MM-dd].");
                // A value that cannot be parsed leaves both the item and the adapter untouched.
                return;
            }

        }

        item.setDisplayValue(value);
        ((XVanHeaderMergeAdapter) ((XVanHeaderFragment) ((XVanActivity) activityContext).getFragments()[0]).getListAdapter()).notifyDataSetChanged();
    }

    private void setStoreValueForHeaderListItem(XVanHeaderListItem item, String value) {
        // DATE, INT and FLOAT values are checked but stored unchanged, so a DATE store value keeps
        // yyyy-MM-dd; other field types are stored without any check, and a failed check returns
        // before the item changes.
        if(item.getFieldType().equalsIgnoreCase("DATE"))
        {
            //Validate date format
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            dateformat.setTimeZone(TimeZone.getDefault());
            try {
                dateformat.parse(value);
            } catch (ParseException e) {
                showErrorDialog("The value " + value + " is not a valid date or in a valid format[yyyy-MM-dd].");
                return;
            }

        }
        else if(item.getFieldType().equalsIgnoreCase("INT"))
        {
            //Validate int
            if(!Utils.isInteger(value)) {
                showErrorDialog("The value " + value + " is not a valid int.");
                return;
            }
        }
        else if(item.getFieldType().equalsIgnoreCase("FLOAT"))
        {
            //Validate float
            if(!Utils.checkForValidFloatNumber(value)) {
                showErrorDialog("The value " + value + " is not a valid float.");
                return;
            }
        }

        // After storing, the changed item is passed to the header fragment instead of the adapter
        // being notified.
        item.setStoreValue(value);
        ((XVanHeaderFragment) ((XVanActivity) activityContext).getFragments()[0]).updateValuesFromChangesInHeader(item);
    }

    @Override
    protected Object getFormValueByKey(String key) {

        // netvalue, vatvalue and sumvalue, in any letter case, are read from the activity; any
        // other key goes to the superclass.
        if(key.equalsIgnoreCase("netvalue"))
        {
            return ((XVanActivity)activityContext).getNetvalue();
        }
        else if(key.equalsIgnoreCase("vatvalue"))
        {
            return ((XVanActivity)activityContext).getVatvalue();
        }
        else if(key.equalsIgnoreCase("sumvalue"))
        {
            return ((XVanActivity)activityContext).getSumValue();
        }
        return super.getFormValueByKey(key);
    }
}
