/*
 * Lets a script run in the BEFORE_SAVE mode read and change the items of an XVanActivity's header
 * list, and read the activity's netvalue and vatvalue figures. executeScript records the mode and
 * calls the inherited getScriptAndExecute with fixed names, an empty argument array and the
 * caller's data. getResultFromScript then turns the script's text reply into a boolean for that
 * mode. List access is handled here only for a list view tagged headerlist, whose items come from
 * the activity's first fragment; every other list goes to the superclass. Reads go through
 * getOptionFromListItem and writes through setOptionFromListItem, which checks typed values before
 * storing them and then refreshes the adapter or the fragment.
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

public class XVanScripting extends ScriptingHandler{

    /**
     * There is only one mode, so passing null to executeScript is the only way to hit its
     * UnsupportedOperationException.
     */
    public enum ScriptingEnum {
        BEFORE_SAVE
    }

    /**
     * Mode of the most recent executeScript call; it stays null until the first call, and while
     * null getResultFromScript hands every result to the superclass.
     */
    private ScriptingEnum enumerator;

    public XVanScripting(Activity activity) {
        super(activity);
        

        // Each row pairs a token with its value as text, captured once at construction; the
        // activity's application must be an XVanApp with a customer object set, or these casts and
        // calls fail.
        replacedTokens = new String[2][2];
        replacedTokens[0][0] = "$SLMID$";
        replacedTokens[0][1] = String.valueOf(((XVanApp) activityContext.getApplication()).getSlmid());

        replacedTokens[1][0] = "$CUSID$";
        replacedTokens[1][1] = String.valueOf(((XVanApp) activityContext.getApplication()).getCustomerObject().getCusID());


    }


    /**
     * The mode is stored before the script runs so that getResultFromScript, which reads it,
     * interprets the reply for this mode.
     */
    public void executeScript(ScriptingEnum enumerator, Object data) {
        this.enumerator = enumerator;
        if (enumerator != ScriptingEnum.BEFORE_SAVE)
            throw new UnsupportedOperationException("Operation is not recognised");
        getScriptAndExecute("andXVan", "ActivityOnBeforeSave", new String[0], data, "SaveDocument");
    }

    @Override
    protected boolean getResultFromScript(String result) {
        // A non-null reply is true only when it is the text true in any letter case: TRUE gives
        // true, while yes or 1 gives false; a null reply falls through to the superclass.
        if(enumerator == ScriptingEnum.BEFORE_SAVE && result != null)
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
        // The list view must carry a non-null String tag for this comparison; the index goes
        // straight to ArrayList.get, so an out-of-range index throws IndexOutOfBoundsException
        // instead of showing a dialog.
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

            // Case-insensitive linear search on datamember; if two items share a name, the first
            // one in list order wins.
            for(int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getDatamember().equalsIgnoreCase(key)) {
                    wantedItem = listItems.get(i);
                    break;
                }
            }

            // An unknown name shows a dialog and returns null, the same result an unrecognised
            // option gives.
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
        // Writes to any other list go to the superclass, hence the else in place of an early
        // return.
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

            // With no matching item, only the dialog is shown and nothing is written.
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
     * Only four options are readable; mandatory, editable and SQL can be set but not read back
     * here, and any other option shows a dialog and yields null.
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
     * Options match case-insensitively. Only title and displayvalue refresh the list adapter, and
     * storevalue notifies the fragment instead, so changing datamember, mandatory, editable or SQL
     * does not by itself redraw the list.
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
                // The text 2 stores 2, while abc shows a dialog and leaves the item unchanged.
                item.setMandatory(Integer.parseInt(value));
            }
            catch (NumberFormatException ex)
            {
                showErrorDialog("The value " + value + " is not a valid int.");
            }
        }
        else if(option.equalsIgnoreCase("editable"))
        {
            // Only the text 1 makes the item editable; 0, true or yes all make it not editable.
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
        // For DATE fields the script must pass yyyy-MM-dd, which is parsed and rewritten in the
        // pattern from XVanDatabaseProperties before display; other field types are shown exactly
        // as given.
        if(item.getFieldType().equalsIgnoreCase("DATE"))
        {
            XVanDatabaseProperties properties = new XVanDatabaseProperties(activityContext);
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing and formatting share this formatter and its zone, so the calendar day
            // survives the round trip.
            dateformat.setTimeZone(TimeZone.getDefault());
            Date date;
            try {
                date = dateformat.parse(value);
                // The pattern is switched only after parsing, because the same formatter object
                // does both steps.
                dateformat.applyPattern(properties.getDateFormat());
                value = dateformat.format(date);
            } catch (ParseException e) {
                showErrorDialog("The value " + value + " is not a valid date or in a valid format[yyyy-MM-dd].");
                // On a parse failure neither the item nor the adapter is touched.
                return;
            }

        }

        item.setDisplayValue(value);
        ((XVanHeaderMergeAdapter) ((XVanHeaderFragment) ((XVanActivity) activityContext).getFragments()[0]).getListAdapter()).notifyDataSetChanged();
    }

    private void setStoreValueForHeaderListItem(XVanHeaderListItem item, String value) {
        // Values are checked by field type but stored as given, so DATE store values stay in
        // yyyy-MM-dd even though display values are reformatted; types other than DATE, INT and
        // FLOAT are stored unchecked, and any failed check returns before the item changes.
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

        // The fragment is given the changed item instead of the adapter being notified.
        item.setStoreValue(value);
        ((XVanHeaderFragment) ((XVanActivity) activityContext).getFragments()[0]).updateValuesFromChangesInHeader(item);
    }

    @Override
    protected Object getFormValueByKey(String key) {

        // netvalue and vatvalue, in any letter case, come from the activity; every other key is
        // left to the superclass.
        if(key.equalsIgnoreCase("netvalue"))
        {
            return ((XVanActivity)activityContext).getNetvalue();
        }
        else if(key.equalsIgnoreCase("vatvalue"))
        {
            return ((XVanActivity)activityContext).getVatvalue();
        }
        return super.getFormValueByKey(key);
    }
}
