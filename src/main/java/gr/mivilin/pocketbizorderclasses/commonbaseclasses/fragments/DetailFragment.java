package gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.dialogs.DetailsFragmentListener;
import gr.mivilin.pocketbizorderclasses.parsing.DetailsXML;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomListFragment;
import gr.mivilin.xvan.R;

import java.util.ArrayList;

/**
 * Base of the document lines screen: a list of product lines described by the details XML.
 * When the view is ready, the details XML is parsed ({@link #parseDetailsXML()}) and the
 * subclass then sets the list adapter ({@link #setDetailsAdapter()}). The list shows quantity A
 * or quantity B ({@link #getQtySelection()}).
 * <p>
 * The host activity must implement {@link DetailsFragmentListener} and
 * {@link DialogFragmentListener}.
 */
public abstract class DetailFragment extends CustomListFragment {

    /** Menu item: switch between quantity A and quantity B. */
    protected static final int MENU_SELECT_QTY = 1;
    /** Menu item: add the lines of a set. */
    protected static final int MENU_SETS = 2;
    /** Menu item: add a product by its code (the subclass adds the item when fast entry exists). */
    protected static final int MENU_FAST_ENTRY = 3;

    /**
     * Host of the lines screen that can show progress inside a dialog fragment of its own.
     */
    public interface DialogFragmentListener {
        /** Shows or hides the progress bar of the dialog fragment with the given message. */
        void enableProgressBarUpdateTextView(String message, boolean isVisible);

        /** True while the host's dialog fragment is on screen. */
        boolean isDialogFragmentVisible();
    }

    protected DetailsFragmentListener detailsListener;
    protected DialogFragmentListener dialogListener;
    protected LayoutInflater inflater;
    protected DetailsXML detailsXML;

    /** True when the lines show quantity B, false for quantity A. */
    private boolean qtySelection;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            detailsListener = (DetailsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DetailsFragmentListener");
        }
        try {
            dialogListener = (DialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DetailFragment.DialogFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
    }

    /**
     * Starts parsing the details XML. The progress dialog is created here and shown by the
     * parsing with its own message; the subclass dismisses it when parsing ends.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(activityContext);
        parseDetailsXML();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SELECT_QTY:
                selectQty();
                break;
            case MENU_SETS:
                showSetsFragment();
                break;
            case MENU_FAST_ENTRY:
                openFastEntry();
                break;
            default:
                // Items of other fragments of the same screen reach here too, so an item the
                // subclass does not know is left to them.
                handlerOtherMenuOptions(item);
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Adds the common options: switching the quantity shown and adding a set.
     */
    public void createMoreOptions(Menu menu) {
        String qtyName = getQtySelection() ? "B" : "A";
        menu.add(MENU_SELECT_QTY, MENU_SELECT_QTY, MENU_SELECT_QTY,
                String.format(activityContext.getString(R.string.DetailsFragmentSetQty), qtyName));
        menu.add(MENU_SETS, MENU_SETS, MENU_SETS,
                activityContext.getString(R.string.DetailsFragmentAddFromSetsMenu));
    }

    /**
     * True when the lines show quantity B, false for quantity A.
     */
    public boolean getQtySelection() {
        return qtySelection;
    }

    /**
     * Chooses the quantity the lines show: true for B, false for A.
     */
    public void setQtyAorB(boolean qtyB) {
        this.qtySelection = qtyB;
    }

    /** Shows the sets, from which a whole set is added as lines. */
    public abstract void showSetsFragment();

    /** Adds the rows chosen in the catalogue as lines. */
    public abstract void addNewObjectInListView(ArrayList<? extends CatalogueObjectRowCommon> tempProductsArray);

    /** Switches the quantity shown and redraws the lines. */
    public abstract void selectQty();

    /** Handles the menu items this class does not handle itself. */
    public abstract void handlerOtherMenuOptions(MenuItem item);

    /** Opens the entry of a product by its code. */
    public abstract void openFastEntry();

    /** Parses the details XML into {@link #detailsXML}, then calls {@link #setDetailsAdapter()}. */
    protected abstract void parseDetailsXML();

    /** Takes the handler that holds the lines from the host activity. */
    protected abstract void retrieveHandler();

    /** Sets the list adapter over the lines, once {@link #detailsXML} is parsed. */
    protected abstract void setDetailsAdapter();
}
