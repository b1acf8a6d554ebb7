package gr.mivilin.xvan.popupwindow;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.xvan.R;

/**
 * Popup for editing a quantity with arrows or by typing. In two-row mode a second row shows the
 * same quantity converted with the stiratio values through CalculateQtys, and editing either row
 * updates the other. The first-row value is handed to the activity when the popup is dismissed.
 */
public class XVanEditQuantityPopUp extends CustomPopUpWindow{
    /**
     * The TextView, in row 1, with id "increasePatternQuantityFirstRow".
     */
    private TextView increaseFirstRow;

    /**
     * The TextView, in row 1, with id "decreasePatternQuantityFirstRow".
     */
    private TextView decreaseFirstRow;
    /**
     * EditText that holds the quantity in first row. Main magnitude
     */
    private EditText showQuantity;
    /**
     * Assigned only by the two-row constructor; in single-row mode it stays null, so every use
     * must sit behind hasTwoRows or a second-row control.
     */
    private EditText showQuantityB;

    /*TRUE if the second row (converted quantity) is shown*/
    private boolean hasTwoRows = false;
    private float stiratioTo = 1;
    private float stiratioFrom = 1;

    /**
     * The TextView, in row 2, with id "increasePatternQuantitySecondRow".
     */
    private TextView increaseSecondRow;
    /**
     * The TextView, in row 2, with id "decreasePatternQuantitySecondRow".
     */
    private TextView decreaseSecondRow;

    /**
     * The interface the calling Activity must implement
     */
    public interface EditListener {
        /**
         * this intercepts the quantity we typed, using the popup
         * @param newQuantity the quantity we typed
         */
        void onSetttingValue(float newQuantity);
    }

    /**
     * OnClickListener that adds one quantity to the editText of the first row
     */
    View.OnClickListener increaseByOneFirstRow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // currentValue is a float, so arrows keep any fraction: 2.5 becomes 3.5.
            currentValue++;
            showQuantity.setText(Float.toString(currentValue));

            if (hasTwoRows)
                convertAndDisplayQtyB(currentValue);

            // Keeps the cursor after the last digit once the text is replaced.
            showQuantity.setSelection(showQuantity.getText().length());
        }
    };
    /**
     * OnClickListener that removes one quantity from the editText of the first row
     */
    View.OnClickListener decreaseByOneFirstRow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Never goes below zero: 3.5 becomes 2.5, 0.4 becomes 0. A negative value matches
            // neither branch and is left as is.
            if (currentValue >= 1)
                currentValue--;
            else if (currentValue >= 0)
                currentValue = 0;

            showQuantity.setText(Float.toString(currentValue));

            if (hasTwoRows)
                convertAndDisplayQtyB(currentValue);

            showQuantity.setSelection(showQuantity.getText().length());
        }
    };

    View.OnClickListener increaseByOneSecondRow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            float currQtyB;
            try {
                // Row two is read from its text, not a field; text that does not parse, such as an
                // error message written by a failed conversion, counts as 0.
                currQtyB = Float.parseFloat(showQuantityB.getText()
                        .toString());
            } catch (Exception e) {
                currQtyB = 0;
            }

            currQtyB++;

            showQuantityB.setText(Float.toString(currQtyB));

            // Row two drives currentValue, so the value sent on dismiss follows the converted-back
            // quantity.
            convertAndDisplayQtyA(currQtyB);

            showQuantityB.setSelection(showQuantityB.getText().length());

        }
    };

    View.OnClickListener decreaseByOneSecondRow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            float currQtyB;
            try {
                currQtyB = Float.parseFloat(showQuantityB.getText()
                        .toString());
            } catch (Exception e) {
                currQtyB = 0;
            }
            if (currQtyB >= 1)
                currQtyB--;
            else if (currQtyB >= 0)
                currQtyB = 0;

            showQuantityB.setText(Float.toString(currQtyB));

            convertAndDisplayQtyA(currQtyB);

            showQuantityB.setSelection(showQuantityB.getText().length());

        }
    };

    /**
     * Text Changer for editText belonging to the first row
     */
    TextWatcher mFirstRowTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (showQuantity.hasFocus()) {
                String txt = showQuantity.getText().toString();
                try {
                    // Text that does not parse as a number leaves currentValue at its previous value.
                    currentValue = Float.valueOf(txt);
                    if (currentValue < 0) {
                        // This setText re-enters the watcher while focused; 0 parses as
                        // non-negative, so it stops after one pass.
                        showQuantity.setText("0");
                        currentValue = 0;
                    }

                    if(hasTwoRows)
                        convertAndDisplayQtyB(currentValue);


                } catch (Exception e) {
                    //do nothing
                }

            }
        }

    };

    /**
     * Text Changed for editText belonging to the second row
     */
    private TextWatcher mSecondRowTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (showQuantityB.hasFocus()) {
                String txt = showQuantityB.getText().toString();
                try {
                    float qtyB = Float.valueOf(txt);
                    if (qtyB < 0) {
                        showQuantityB.setText("0");
                        qtyB = 0;
                    }
                    convertAndDisplayQtyA(qtyB);

                } catch (Exception e) {
                    //do nothing
                }

            }
        }

    };

    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            ((EditListener) activityContext).onSetttingValue(currentValue);
        }
    };

    private float currentValue;

    private Activity activityContext;

    public XVanEditQuantityPopUp(Activity context, View viewFromEditClicked, int currentQty,
                                 String title, String unit) {
        super(viewFromEditClicked);
        this.currentValue = currentQty;
        this.activityContext = context;
        initializeWidgets(title,unit);
        setOnDismissListener(onDismissListener);
        removeSecondRow();
    }

    public XVanEditQuantityPopUp(Activity context, View viewFromEditClicked, float currentQty,
                                 String title, String units,
                                 float stiratioFrom,
                                 float stiratioTo, String unitsB) {
        super(viewFromEditClicked);
        this.currentValue = currentQty;
        this.stiratioFrom = stiratioFrom;
        this.stiratioTo = stiratioTo;
        this.activityContext = context;
        this.hasTwoRows = true;
        // currentValue and both ratios must already be set, because the second-row setup converts
        // currentValue with them before the first row is built.
        initializeWidgets(title,units,unitsB);
        setOnDismissListener(onDismissListener);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        /*get controls of xml pop up*/
        setContentView(R.layout.xvan_pattern_popup);
    }

    /**
     * Method that implements findViewById. This method calls internally the initializeWidgets(String, String)
     * Second Row
     * @param strProductTitle 	the product title of edit text
     * @param unitsB first row units
     * @param unitsD second row units
     */
    private void initializeWidgets(String strProductTitle,String unitsB,String unitsD){

        ((TextView)root.findViewById(R.id.txtPopUpUnitsSecondRow)).setText(unitsD);
        float otherQty;
        try {
            // A failed conversion here shows 0, whereas later failures write the exception message
            // into the field.
            otherQty = CalculateQtys.CalculateOtherQty(true,
                    currentValue, stiratioFrom, stiratioTo);
        }
        catch(Exception e){
            e.printStackTrace();
            otherQty = 0;
        }

        showQuantityB = (EditText) root.findViewById(R.id.etPatternQuantitySecondRow);
        showQuantityB.setText(Float.toString(otherQty));
        showQuantityB.setOnFocusChangeListener(mOnFocusChangeListener);


        /*get controls of 2nd row increase arrow*/
        increaseSecondRow = (TextView) root.findViewById(R.id.increasePatternQuantitySecondRow);
        /*set on click listener for the arrow*/
        increaseSecondRow.setOnClickListener(increaseByOneSecondRow);
        /*get controls of 2nd row decrease arrow*/
        decreaseSecondRow = (TextView) root.findViewById(R.id.decreasePatternQuantitySecondRow);
        /*set on click listener for the arrow*/
        decreaseSecondRow.setOnClickListener(decreaseByOneSecondRow);

        initializeWidgets(strProductTitle,unitsB);
    }

    /**
     * First Row
     * @param stringTitle 	the product title of edit text
     * @param units first row units
     */
    private void initializeWidgets(String stringTitle,String units){

        /*set product name*/
        ((TextView)root.findViewById(R.id.txtPatternProductTitle)).
                setText(stringTitle);
        /*set product units*/

        ((TextView)root.findViewById(R.id.txtPopUpUnitsFirstRow)).
                setText(units);
        /*get controls of quantity field*/
        showQuantity = (EditText) root.findViewById(R.id.etPatternQuantityFirstRow);
        /*set quantity*/
        showQuantity.setText(Float.toString(currentValue));
        //move cursor to the end of the string
        showQuantity.setSelection(showQuantity.getText().length());
        /*register whenever quantity's field changes focus*/
        showQuantity.setOnFocusChangeListener(mOnFocusChangeListener);
        /*get controls of 1st row increase arrow*/
        increaseFirstRow = (TextView) root.findViewById(R.id.increasePatternQuantityFirstRow);
        /*set on click listener for the arrow*/
        increaseFirstRow.setOnClickListener(increaseByOneFirstRow);
        /*get controls of 1st row decrease arrow*/
        decreaseFirstRow = (TextView) root.findViewById(R.id.decreasePatternQuantityFirstRow);
        /*set on click listener for the arrow*/
        decreaseFirstRow.setOnClickListener(decreaseByOneFirstRow);
    }

    private void removeSecondRow(){
        root.findViewById(R.id.secondRow).setVisibility(View.GONE);
        root.findViewById(R.id.txtPopUpUnitsSecondRow).setVisibility(View.GONE);
    }

    private void convertAndDisplayQtyB(float qtyA){
        float otherQty;
        try {
            // true converts a first-row quantity into the second row's units; false, used below,
            // converts back.
            otherQty = CalculateQtys.CalculateOtherQty(true, qtyA,
                    stiratioFrom, stiratioTo);
            showQuantityB.setText(Float.toString(otherQty));

        } catch (Exception e) {
            e.printStackTrace();
            showQuantityB.setText(e.getMessage());
        }
    }

    private void convertAndDisplayQtyA(float qtyB){
        float otherQty;
        try {
            otherQty = CalculateQtys.CalculateOtherQty(false, qtyB,
                    stiratioFrom, stiratioTo);
            // currentValue changes only when conversion succeeds; on failure it keeps its old
            // value while the field shows the message.
            currentValue = otherQty;
            showQuantity.setText(Float.toString(otherQty));

        } catch (Exception e) {
            e.printStackTrace();
            showQuantity.setText(e.getMessage());
        }
    }

    /**
     * The focus Changed listener. We register to the focused field. If not focused, we avoid to respond to
     * textChanges.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, boolean b) {
            // A watcher is attached only while its field has focus, so text written into the
            // unfocused field by the other row's conversion does not fire it, which keeps the two
            // rows from updating each other in a loop.
            if (view.getId() == R.id.etPatternQuantityFirstRow) {
                if (b) {
                    showQuantity.addTextChangedListener(mFirstRowTextWatcher);
                } else {
                    showQuantity.removeTextChangedListener(mFirstRowTextWatcher);
                }
            } else if (view.getId() == R.id.etPatternQuantitySecondRow) {
                if (b) {
                    showQuantityB.addTextChangedListener(mSecondRowTextWatcher);
                } else {
                    showQuantityB.removeTextChangedListener(mSecondRowTextWatcher);
                }
            }

        }
    };

}
