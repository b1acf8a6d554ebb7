package gr.mivilin.xvan.inventory;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.usageclasses.FormatFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.popupwindow.CustomPopUpWindow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * create a popup dialog to set value fresh and expired values of inventory
 * use always the popup in order to modify or add the value
 */

public class XVanInventoryPopUp extends CustomPopUpWindow implements View.OnClickListener {
    /**
     * The Activity given to the constructor must implement this. onDismiss casts it
     * unconditionally, so any other Activity throws ClassCastException when the popup closes. It
     * is called on every dismissal, with the values as they stand.
     */
    public interface EditListener {
        void onSetttingValue(float freshQuantity, float expiredQuantity);
    }

    private TextView increaseExpired;
    private TextView decreaseExpired;
    private EditText showQuantityExpired;
    private TextView increaseFresh;
    private TextView decreaseFresh;
    private EditText showQuantityFresh;
    private float currentValueFresh;
    private float currentValueExpired;
    /**
     * Text restored when an entry is rejected. It is seeded with the starting values in
     * initializeWidgets.
     */
    private String lastValidFreshInput = "0";
    private String lastValidExpiredInput = "0";
    private Activity activityContext;
    /**
     * When false, the expired widgets are never looked up and stay null. currentValueExpired then
     * keeps its starting value, which onDismiss still reports.
     */
    private boolean mShowExpired = true;

    /**
     * Send to create a dialog that sets the number of fresh and expired items
     */

    public XVanInventoryPopUp(Activity context, View anchor, float freshQuantity, float expiredQuantity, String prodName, String productUnits) {
        // Starting values are trimmed to the quantity format before they are shown or edited.
        super(anchor);

        //trim the values to the quantity decimal format
        currentValueFresh = FormatFunctions.FormatDecimalToFloat(freshQuantity, Globals.QtyDecimalFormat);
        currentValueExpired = FormatFunctions.FormatDecimalToFloat(expiredQuantity, Globals.QtyDecimalFormat);

        activityContext = context;
        initializeWidgets(prodName, productUnits);
        setOnDismissListener(onDismissListener);
    }

    /**
     * Send to create a dialog that sets the number of fresh and expired items,
     * optionally hiding the expired part
     */
    public XVanInventoryPopUp(Activity context, View anchor, float freshQuantity, float expiredQuantity, String prodName, String productUnits, boolean showExpired) {
        super(anchor);

        // Must be set before initializeWidgets, which reads it.
        mShowExpired = showExpired;

        //trim the values to the quantity decimal format
        currentValueFresh = FormatFunctions.FormatDecimalToFloat(freshQuantity, Globals.QtyDecimalFormat);
        currentValueExpired = FormatFunctions.FormatDecimalToFloat(expiredQuantity, Globals.QtyDecimalFormat);

        activityContext = context;
        initializeWidgets(prodName, productUnits);
        setOnDismissListener(onDismissListener);
    }

    /**
     * set up the layout of the popup
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.xvan_inventory_popup);
    }

    private void initializeWidgets(String prodName, String productUnits) {
        //set up the name of object

        TextView txtProdName = (TextView) root.findViewById(R.id.txtInventoryProductTitle);
        txtProdName.setText(prodName);
        TextView textUnits = (TextView) root.findViewById(R.id.txtPopUpUnits);
        textUnits.setText(productUnits);
        //set the fresh values
        showQuantityFresh = (EditText) root.findViewById(R.id.etInventoryFreshQuantity);
        showQuantityFresh.setText(Float.toString(currentValueFresh));
        lastValidFreshInput = Float.toString(currentValueFresh);
        // The watcher is added after the starting text is set, so that text is not validated.
        showQuantityFresh.addTextChangedListener(freshTextWatcher);
        increaseFresh = (TextView) root.findViewById(R.id.increaseInventoryFreshQuantity);
        increaseFresh.setOnClickListener(this);
        decreaseFresh = (TextView) root.findViewById(R.id.decreaseInventoryFreshQuantity);
        decreaseFresh.setOnClickListener(this);

        if (mShowExpired) {
            //set the expired values
            showQuantityExpired = (EditText) root.findViewById(R.id.etInventoryExpiredQuantity);
            showQuantityExpired.setText(Float.toString(currentValueExpired));
            lastValidExpiredInput = Float.toString(currentValueExpired);
            showQuantityExpired.addTextChangedListener(expiredTextWatcher);
            increaseExpired = (TextView) root.findViewById(R.id.increaseInventoryExpiredQuantity);
            increaseExpired.setOnClickListener(this);
            decreaseExpired = (TextView) root.findViewById(R.id.decreaseInventoryExpiredQuantity);
            decreaseExpired.setOnClickListener(this);
        }
        else {
            root.findViewById(R.id.expiredTextView).setVisibility(View.GONE);
            root.findViewById(R.id.expiredLayout).setVisibility(View.GONE);
        }
    }

    /**
     * text changer in the case that we type letters
     **/
    TextWatcher expiredTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Only edits made while this field has focus update the value. Text set while it is
            // unfocused, such as by the +/- buttons that already updated the value, is ignored.
            if (showQuantityExpired.hasFocus()) {

                String newStr = s.toString();
                if (isValidInput(newStr)) {
                    // An emptied field counts as 0, and the empty text becomes the restore point.
                    currentValueExpired = TextUtils.isEmpty(newStr) ? 0f : Float.valueOf(newStr);
                    lastValidExpiredInput = newStr;
                } else {
                    // setText re-enters this watcher with the last valid text, which passes the
                    // check, so the restore stops after one pass. The cursor is then moved to the
                    // end.
                    showQuantityExpired.setText(lastValidExpiredInput);
                    showQuantityExpired.setSelection(lastValidExpiredInput.length());
                }
            }
        }


        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * text changer in the case that we type letters
     **/
    TextWatcher freshTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (showQuantityFresh.hasFocus()) {
                String newStr = s.toString();
                if (isValidInput(newStr)) {
                    currentValueFresh = TextUtils.isEmpty(newStr) ? 0f : Float.valueOf(newStr);
                    lastValidFreshInput = newStr;
                } else {
                    showQuantityFresh.setText(lastValidFreshInput);
                    showQuantityFresh.setSelection(lastValidFreshInput.length());
                }
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * when the popup window is closed then pass the new values to the activity
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            ((EditListener) activityContext).onSetttingValue(currentValueFresh, currentValueExpired);
        }
    };

    @Override
    public void onClick(View v) {

        //use the switch in order to check what we click

        switch (v.getId()) {
            //increase the inventory for fresh quantity
            case R.id.increaseInventoryFreshQuantity:
                currentValueFresh += 1;
                // Rounding after the step keeps the value at the quantity precision.
                currentValueFresh = RoundingFunctions.RoundQty(currentValueFresh);
                showQuantityFresh.setText(Float.toString(currentValueFresh));
                break;
            //decrease the inventory for fresh,
            // set the smallest quantity to 0
            case R.id.decreaseInventoryFreshQuantity:
                // Steps down by 1 but never below 0. For example, 2.5 becomes 1.5, while 0.5
                // becomes 0.
                if (currentValueFresh > 1) {
                    currentValueFresh -= 1;
                } else {
                    currentValueFresh = 0;
                }
                currentValueFresh = RoundingFunctions.RoundQty(currentValueFresh);
                showQuantityFresh.setText(Float.toString(currentValueFresh));
                break;

            //increase the inventory for expired quantity
            case R.id.increaseInventoryExpiredQuantity:
                currentValueExpired += 1;
                currentValueExpired = RoundingFunctions.RoundQty(currentValueExpired);
                showQuantityExpired.setText(Float.toString(currentValueExpired));
                break;
            //decrease the inventory for expired,
            // set the smallest quantity to 0
            case R.id.decreaseInventoryExpiredQuantity:
                if (currentValueExpired > 1) {
                    currentValueExpired -= 1;
                } else {
                    currentValueExpired = 0;
                }
                currentValueExpired = RoundingFunctions.RoundQty(currentValueExpired);
                showQuantityExpired.setText(Float.toString(currentValueExpired));
                break;
        }
    }

    /**
     * Check for the validity of the user's input
     *
     * @param input The text input by the user.
     * @return true if the input is empty or a valid quantity
     */
    private boolean isValidInput(String input) {
        // Empty text is accepted so the field can be cleared while typing.
        if (TextUtils.isEmpty(input)) return true;

        Float floatValue;
        try {
            floatValue = Float.valueOf(input);
        } catch (NumberFormatException e) {
            // e.g. a lone decimal point is not a number yet
            return false;
        }
        // The pattern is checked against the value's Float.toString form, not the typed text, so
        // more decimals than RoundQtyDecimals fail. Negative numbers, NaN and values from
        // 10,000,000 up, which Float.toString writes as "1.0E7", fail it too.
        input = floatValue.toString();

        // With RoundQtyDecimals of 2 this is ^[0-9]+\.?[0-9]{0,2}$: digits, an optional point,
        // then up to two decimals.
        Pattern regEx = Pattern.compile("^[0-9]+\\.?[0-9]{0," + Globals.RoundQtyDecimals + "}$");

        Matcher matcher = regEx.matcher(input);
        return matcher.find();
    }
}
