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

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;

import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.xvan.R;

/**
 * Fast entry: a dialog built from the layout's fastentry tag, its title and one field for each of
 * its rows, labelled with the row's text. The "searchby" row is the product code, looked up by the
 * hosting activity ({@link DetailsFragmentListener}, command SEARCH_PRODUCT), which answers with
 * {@link #setProduct} and {@link #continueWithEnteringQuantity}, or with a message through
 * {@link #updateTextView}. The other rows' values go to the product under their datamembers, as
 * the catalogue's columns of the same datamembers do, and the product goes back with the command
 * INSERT_PRODUCT_DETAILS; the activity clears the dialog for the next code.
 */
public class EnterProductDialogFragment extends DialogFragment {

    private static final String SEARCH_BY = "searchby";

    private DetailsFragmentListener listener;
    private CatalogueObjectRowCommon product;

    private TextView messageTextView;
    private ProgressBar progressBar;
    private EditText codeEditText;
    /** The fields of the rows other than searchby, each tagged with its row's datamember. */
    private final ArrayList<EditText> quantityEditTexts = new ArrayList<EditText>();
    /** Those fields and their labels, shown once a product is found. */
    private final ArrayList<View> quantityViews = new ArrayList<View>();
    private Button okButton;
    private Button cancelButton;

    public static EnterProductDialogFragment newInstance(GeneralGridXMLParsing fastEntry) {
        EnterProductDialogFragment fragment = new EnterProductDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("fastEntry", fastEntry);
        fragment.setArguments(args);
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
        GeneralGridXMLParsing fastEntry = getArguments().getParcelable("fastEntry");
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(fastEntry.getEntryTitle());
        layout.addView(titleTextView);

        quantityEditTexts.clear();
        quantityViews.clear();
        for (String[] row : fastEntry.getEntryRows()) {
            TextView label = new TextView(context);
            label.setText(row[0]);
            layout.addView(label);
            EditText field = new EditText(context);
            field.setSingleLine(true);
            layout.addView(field);
            if (SEARCH_BY.equalsIgnoreCase(row[1])) {
                codeEditText = field;
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.GONE);
                layout.addView(progressBar);
                messageTextView = new TextView(context);
                layout.addView(messageTextView);
            } else {
                field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                field.setTag(row[1]);
                quantityEditTexts.add(field);
                quantityViews.add(label);
                quantityViews.add(field);
            }
        }
        showQuantities(false);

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

    private void showQuantities(boolean shown) {
        for (View view : quantityViews) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Without a product the typed code is sent for search; with one, each row's typed value is
     * set as the product's quantity of the row's datamember (an empty row is left out) and the
     * product is sent to be added.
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
        Float[] quantities = new Float[quantityEditTexts.size()];
        boolean typed = false;
        for (int i = 0; i < quantities.length; i++) {
            String text = quantityEditTexts.get(i).getText().toString().trim().replace(',', '.');
            if (text.length() == 0) {
                continue;
            }
            try {
                quantities[i] = Float.parseFloat(text);
                typed = true;
            } catch (NumberFormatException e) {
                // Not a number: the quantity is asked again.
                quantityEditTexts.get(i).requestFocus();
                return;
            }
        }
        if (!typed) {
            quantityEditTexts.get(0).requestFocus();
            return;
        }
        for (int i = 0; i < quantities.length; i++) {
            if (quantities[i] != null) {
                ((CatalogueObjectRowCommon.manageQuantity) product).setQuantity((String) quantityEditTexts.get(i).getTag(), quantities[i]);
            }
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
        for (EditText field : quantityEditTexts) {
            field.setText("");
        }
        showQuantities(false);
        messageTextView.setText("");
        codeEditText.requestFocus();
    }

    /**
     * Shows the progress bar and disables the input while a search runs, or the reverse.
     */
    public void setProgressBarEnabledAndViewsDisabled(boolean enabled) {
        progressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        codeEditText.setEnabled(!enabled && product == null);
        for (EditText field : quantityEditTexts) {
            field.setEnabled(!enabled);
        }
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
        for (EditText field : quantityEditTexts) {
            field.setText("");
        }
        showQuantities(true);
        quantityEditTexts.get(0).requestFocus();
    }
}
