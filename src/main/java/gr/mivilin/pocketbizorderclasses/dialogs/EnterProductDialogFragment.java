package gr.mivilin.pocketbizorderclasses.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.xvan.R;

/**
 * Fast entry: a dialog where the user types a product code and then the quantity. The code is
 * looked up by the hosting activity ({@link DetailsFragmentListener}, command SEARCH_PRODUCT),
 * which answers with {@link #setProduct} and {@link #continueWithEnteringQuantity}, or with a
 * message through {@link #updateTextView}. The product with its quantity goes back with the
 * command INSERT_PRODUCT_DETAILS, and the activity clears the dialog for the next code.
 */
public class EnterProductDialogFragment extends DialogFragment {

    private DetailsFragmentListener listener;
    private CatalogueObjectRowCommon product;

    private TextView messageTextView;
    private ProgressBar progressBar;
    private EditText codeEditText;
    private EditText quantityEditText;
    private Button okButton;
    private Button cancelButton;

    public static EnterProductDialogFragment newInstance(GeneralGridXMLParsing fastEntry) {
        EnterProductDialogFragment fragment = new EnterProductDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (DetailsFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(R.string.DetailsFragmentAddWithCode);
        layout.addView(titleTextView);

        codeEditText = new EditText(context);
        codeEditText.setSingleLine(true);
        layout.addView(codeEditText);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar);

        messageTextView = new TextView(context);
        layout.addView(messageTextView);

        quantityEditText = new EditText(context);
        quantityEditText.setSingleLine(true);
        quantityEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        quantityEditText.setHint(R.string.BarcodeScanningSelectQuantity);
        quantityEditText.setVisibility(View.GONE);
        layout.addView(quantityEditText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.CancelAlertBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(context);
        okButton.setText(R.string.OKAlertBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        return layout;
    }

    /**
     * Without a product the typed code is sent for search; with one, the typed quantity is set
     * as its (fresh) quantity and the product is sent to be added.
     */
    private void onOk() {
        if (product == null) {
            String code = codeEditText.getText().toString().trim();
            if (code.length() == 0) {
                return;
            }
            listener.SendCommand(DetailsFragmentListener.COMMAND.SEARCH_PRODUCT, code);
            return;
        }
        float quantity;
        try {
            quantity = Float.parseFloat(quantityEditText.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            // Not a number: the quantity is asked again.
            quantityEditText.requestFocus();
            return;
        }
        if (product instanceof CatalogueObjectRowCommon.manageQuantity) {
            ((CatalogueObjectRowCommon.manageQuantity) product).setQuantity("freshQtyA", quantity);
        } else {
            product.setQtyA(quantity);
        }
        listener.SendCommand(DetailsFragmentListener.COMMAND.INSERT_PRODUCT_DETAILS, product);
    }

    /**
     * Empties the dialog for the next code.
     */
    public void clearViews() {
        product = null;
        codeEditText.setText("");
        codeEditText.setEnabled(true);
        quantityEditText.setText("");
        quantityEditText.setVisibility(View.GONE);
        messageTextView.setText("");
        codeEditText.requestFocus();
    }

    /**
     * Shows the progress bar and disables the input while a search runs, or the reverse.
     */
    public void setProgressBarEnabledAndViewsDisabled(boolean enabled) {
        progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        codeEditText.setEnabled(!enabled && product == null);
        quantityEditText.setEnabled(!enabled);
        okButton.setEnabled(!enabled);
        cancelButton.setEnabled(!enabled);
    }

    /**
     * Shows a message under the code.
     */
    public void updateTextView(String text) {
        messageTextView.setText(text);
    }

    /**
     * Sets the product found for the typed code.
     */
    public void setProduct(CatalogueObjectRowCommon product) {
        this.product = product;
    }

    /**
     * Shows the product's name and asks for its quantity.
     */
    public void continueWithEnteringQuantity(String productName) {
        messageTextView.setText(productName);
        codeEditText.setEnabled(false);
        quantityEditText.setText("");
        quantityEditText.setVisibility(View.VISIBLE);
        quantityEditText.requestFocus();
    }
}
