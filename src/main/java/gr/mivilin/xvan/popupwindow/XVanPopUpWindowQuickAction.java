/*
 * Shows a popup anchored to one row of the order-detail list, with buttons that add or subtract a
 * step of quantity, open the product editor, or remove the product at the given position. Quantity
 * clicks go through handleQuantityIncrement or handleQuantityDecrement, which either change one
 * item directly or, when updQty is -1, build a list (one item, or every item sharing its set id)
 * and check all of it before changing any. addQuantity and decreaseQuantity do the per-item
 * arithmetic, and stock changes are copied to other rows with the same stiid. Quantity changes and
 * removals end by asking the activity to recalculate special discounts, and removals also
 * recalculate sums. The handler's item list, the row position and qtyAorB are the state shared by
 * all of these paths.
 */
package gr.mivilin.xvan.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import gr.mivilin.extras.OnClickListenerWrapper;
import gr.mivilin.pocketbizorderclasses.calculatevalues.CalculateQtys;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.discounts.ProductDiscountsHelper;
import gr.mivilin.pocketbizorderclasses.handlers.EditOrderHelper;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanActivity;
import gr.mivilin.xvan.adapters.XVanDetailListViewAdapter;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Every handler reads the item through handler.getItems().get(position), so the popup acts on
 * whatever item sits at that index when the click happens, not on a copy taken at construction.
 */
public class XVanPopUpWindowQuickAction extends CustomPopUpWindow {
    private XVanActivity mainActivity;
    private XVanDetailHandler handler;
    private Context dialogContext;
    /**
     * Index of the popup's row in handler.getItems(); it is also the index
     * UpdateOtherStockColumnsOfSameProduct skips.
     */
    private int position;
    private XVanDetailListViewAdapter adapter;
    /**
     * True makes each step apply to quantity as given; false first converts the step with
     * CalculateOtherQty(false, ...). handleProductAsPackageIfNeeded can switch it to true for the
     * rest of this popup's life.
     */
    private boolean qtyAorB;

    /**
     * Stores the collaborators, then hides buttons from the application's status and
     * configuration. The anchor's context must reach an XVanApp through getApplicationContext for
     * these casts to succeed.
     */
    public XVanPopUpWindowQuickAction(XVanActivity activity, View anchor, int position, XVanDetailHandler handler, XVanDetailListViewAdapter adapter, boolean quantityAorB) {

        super(anchor);
        this.handler = handler;
        this.mainActivity = activity;
        this.dialogContext = anchor.getContext();
        this.adapter = adapter;
        this.position = position;
        this.qtyAorB = quantityAorB;

        // Flag for VIEW MODE -----------------------------------------
        if ((((XVanApp) dialogContext.getApplicationContext()).getCode()) == BaseApp.Status.VIEW_MODE) {
            root.findViewById(R.id.addQuantity).setVisibility(View.GONE);
            root.findViewById(R.id.minusQuantity).setVisibility(View.GONE);
            root.findViewById(R.id.removeProduct).setVisibility(View.GONE);
        }
        // When quantity editing in details is disabled, only the two quantity buttons are hidden,
        // so remove and edit stay usable outside view mode.
        if (!((XVanApp) dialogContext.getApplicationContext()).getConfigurationObject().getEnableQtyInDetails()) {
            root.findViewById(R.id.addQuantity).setVisibility(View.GONE);
            root.findViewById(R.id.minusQuantity).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate() {
        // Inflates the popup layout and wires its four buttons. Only the two quantity buttons go
        // through OnClickListenerWrapper; edit and remove use plain listeners.
        setContentView(R.layout.xvan_popup_window_listitem);

        ((TextView) this.root.findViewById(R.id.addQuantity)).setOnClickListener(new OnClickListenerWrapper(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any exception is only printed, so a failed increment leaves the item as far as
                // it got and the popup open.
                try {
                    int setsAsOne = ((XVanApp) mainActivity.getApplication()).getConfigurationObject().getSetsAsOne();
                    XVanProductItem ic = handler.getItems().get(position);
                    // setsAsOne 0, or 1 with a blank set id, steps just this item; 1 with a set id
                    // steps the whole set. Any other setsAsOne value matches neither branch, so
                    // the click does nothing.
                    if (setsAsOne == 0 || (setsAsOne == 1 && StringUtils.isBlank(ic.getSetid()))) {
                        handleQuantityIncrement(ic, false);
                    } else if (setsAsOne == 1 && StringUtils.isNotBlank(ic.getSetid()))
                        handleQuantityIncrement(ic, true);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }, 800));

        ((TextView) this.root.findViewById(R.id.minusQuantity)).setOnClickListener(new OnClickListenerWrapper(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                XVanProductItem ic = handler.getItems().get(position);

                int setsAsOne = ((XVanApp) mainActivity.getApplication()).getConfigurationObject().getSetsAsOne();
                // updQty is read here and passed down, while the increment path reads it itself.
                // This cast needs the anchor's context to be the XVanActivity and sits outside the
                // try blocks below.
                int updQty = ((XVanApp) ((XVanActivity) dialogContext).getApplication()).getSDT().getUpdQty();

                if (setsAsOne == 0 || (setsAsOne == 1 && StringUtils.isBlank(ic.getSetid()))) {
                    try {

                        handleQuantityDecrement(ic, false, updQty);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (setsAsOne == 1 && StringUtils.isNotBlank(ic.getSetid())) {
                    try {
                        handleQuantityDecrement(ic, true, updQty);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }, 800));

        ((TextView) this.root.findViewById(R.id.editProduct)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The popup is dismissed before the edit dialog opens; a
                // CloneNotSupportedException from the activity is only printed.
                dismiss();
                XVanProductItem ic = handler.getItems().get(position);
                try {
                    mainActivity.showXVanEditProductAsDialog(ic, position);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });

        ((TextView) this.root.findViewById(R.id.removeProduct)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                // A blank set id does not count as part of a set here, matching the isBlank
                // checks used by the quantity buttons.
                boolean productIsPartOfSet = StringUtils.isNotBlank(handler.getItems().get(position).getSetid()) ? true : false;
                // deleteFull is true here, so the confirmation dialog is always built from this
                // button.
                createAlertDialog(true, productIsPartOfSet);
            }
        });
    }

    /**
     * Builds a Yes/No confirmation only when deleteFull is true; a false argument does nothing.
     * Yes removes the whole set or the single row and then rechecks the group/document flag; No
     * only dismisses the popup.
     */
    private void createAlertDialog(boolean deleteFull, boolean productIsPartOfSet) {
        if (deleteFull) {
            AlertDialog.Builder adb = new AlertDialog.Builder(dialogContext);
            int setsAsOne = ((XVanApp) mainActivity.getApplication()).getConfigurationObject().getSetsAsOne();
            XVanProductItem ic = handler.getItems().get(position);
            // when the product belongs to a set and sets are handled as one,
            // the user is asked about removing the whole set
            if (productIsPartOfSet && setsAsOne == 1)
                adb.setMessage(mainActivity.getString(R.string.XVanDetailsRemoveSetProductAlertText, ic.getProductName(), ic.getSetDescription()));
            else
                adb.setMessage(R.string.XVanDetailsRemoveProductAlertText);

            adb.setCancelable(true);
            adb.setPositiveButton(R.string.XVanDetailsRemoveProductYes, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dismiss();
                        // This is the same test that picked the dialog message, so the action
                        // always matches what the user was asked.
                        if (setsAsOne == 1 && productIsPartOfSet)
                            deleteAllSetProducts();
                        else {
                            deleteNormalProduct();
                        }
                        // The flag is recomputed after the list has already lost the removed row
                        // or rows.
                        UpdateHasGroupOrDocument();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            adb.setNegativeButton(R.string.XVanDetailsRemoveProductNo, new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
            adb.create().show();

        }
    }

    /**
     * Resets the activity's group-or-document flag and scans the remaining items. The first item
     * whose special discount type counts sets the flag back to true, triggers a recalculation and
     * returns. If none qualifies but the flag was true before and items remain, one recalculation
     * still runs so the discount from the removed row is cleared. With an empty list and no match,
     * nothing is recalculated.
     */
    private void UpdateHasGroupOrDocument() throws Exception {
        // if the group or document had discounts, only check items
        boolean hadGroupOrDocument = mainActivity.getHasGroupOrDocument();
        ArrayList<XVanProductItem> items = handler.getItems();
        mainActivity.setHasGroupOrDocument(false);
        for (int k = 0; k < items.size(); k++) {
            if (ProductDiscountsHelper.hasGroupOrDocument(items.get(k).getSpecialDiscountType())) {
                mainActivity.setHasGroupOrDocument(true);

                mainActivity.calculateSpecialDiscValuesFromPopup(position, Globals.UpdateUIOrigin.FromPopup, handler.getItems(), true);
                return;
            }
        }

        if (hadGroupOrDocument && items.size() > 0)
            mainActivity.calculateSpecialDiscValuesFromPopup(position, Globals.UpdateUIOrigin.FromPopup, handler.getItems(), true);
    }

    /**
     * Order matters: while the row is still at position, its quantity is added back to the stock
     * of other rows with the same stiid. Only then is the row deleted through the adapter.
     * Discounts are recalculated before sums.
     */
    private void deleteNormalProduct() throws Exception {

        // before deleting the item, we want to "update" it so we can repull effects on stock...
        UpdateOtherStockColumnsOfSameProduct(true, handler.getItems().get(position), handler.getItems().get(position).getQuantity());
        // After this the index points at the row that followed, or past the end if the last row
        // was removed.
        adapter.deleteCurrentItem(position);
        mainActivity.calculateSpecialDiscValuesFromPopup(position, Globals.UpdateUIOrigin.FromPopup, handler.getItems(), true);
        mainActivity.calculateSums(handler.getItems(), false, true, null);
    }

    /**
     * When updQty is 1, the step goes to ExpiredQtyA and stock is left alone. ExpiredQtyB is then
     * derived from it, Quantity becomes ExpiredQtyA plus FreshQtyA, and QuantityB is derived from
     * Quantity. For any other updQty the step goes straight to Quantity, QuantityB is derived, and
     * stock drops by the same amount. Every intermediate value passes through RoundQty.
     */
    private void addQuantity(XVanProductItem ic, float stock, float quantityToAdd)
            throws Exception {
        int updQty = ((XVanApp) ((XVanActivity) dialogContext)
                .getApplication()).getSDT().getUpdQty();

        if (updQty == 1) {
            // Update Qtys se Main Screeen
            if (qtyAorB) {
                ic.setExpiredQtyA(RoundingFunctions.RoundQty(ic
                        .getExpiredQtyA() + quantityToAdd));
                ic.setExpiredQtyB(RoundingFunctions.RoundQty(CalculateQtys
                        .CalculateOtherQty(true, ic.getExpiredQtyA(), ic
                                .getStiratiofrom(), ic.getStiratioto())));

                ic.setQuantity(RoundingFunctions.RoundQty(ic.getExpiredQtyA()
                        + ic.getFreshQtyA()));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));

            } else {
                ic.setExpiredQtyA(RoundingFunctions.RoundQty(ic
                        .getExpiredQtyA()
                        + CalculateQtys.CalculateOtherQty(false,
                        quantityToAdd, ic.getStiratiofrom(),
                        ic.getStiratioto())));
                ic.setExpiredQtyB(RoundingFunctions.RoundQty(CalculateQtys
                        .CalculateOtherQty(true, ic.getExpiredQtyA(), ic
                                .getStiratiofrom(), ic.getStiratioto())));

                ic.setQuantity(RoundingFunctions.RoundQty(ic.getExpiredQtyA()
                        + ic.getFreshQtyA()));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));
            }
            // updateRowStatus returns the item to keep using, so the result replaces ic.
            ic = (XVanProductItem) EditOrderHelper.updateRowStatus(ic);

        } else {

            // Update Qtys se Main Screeen
            if (qtyAorB) {
                ic.setQuantity(RoundingFunctions.RoundQty(ic.getQuantity()
                        + quantityToAdd));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));

            } else {
                ic.setQuantity(RoundingFunctions.RoundQty(ic.getQuantity()
                        + CalculateQtys.CalculateOtherQty(false,
                        quantityToAdd, ic.getStiratiofrom(),
                        ic.getStiratioto())));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));

            }
            ic = (XVanProductItem) EditOrderHelper.updateRowStatus(ic);

            // Update the new Stock
            float finalStockResult = stock;
            // Stock is reduced by the same converted amount that was added to Quantity. With
            // qtyAorB true, stock 10 and a step of 2, Quantity rises by 2 and stock becomes 8.
            if (qtyAorB)
                finalStockResult -= quantityToAdd;
            else
                finalStockResult -= CalculateQtys.CalculateOtherQty(false,
                        quantityToAdd, ic.getStiratiofrom(), ic.getStiratioto());

            finalStockResult = RoundingFunctions.RoundQty(finalStockResult);

            ic.setStock(finalStockResult);
            // Other rows with the same stiid receive this exact stock value by overwrite, not by
            // addition.
            UpdateOtherStockColumnsOfSameProduct(false, ic, finalStockResult);
        }
        // Recalculation uses positionExisting, which the callers set, so each set member is
        // recalculated at its own index.
        mainActivity.calculateSpecialDiscValuesFromPopup(ic.getPositionExisting(), Globals.UpdateUIOrigin.FromPopup, handler.getItems(), false);
    }

    /**
     * Walks every row except the one at position and matches stiid without regard to case. With
     * isRemoveProduct, the amount is added to each match's stock, so a stock of 4 plus a removed
     * quantity of 3 gives 7. Otherwise each match's stock is replaced by the value.
     */
    private void UpdateOtherStockColumnsOfSameProduct(boolean isRemoveProduct,
                                                      XVanProductItem ic, float finalStockResult) {
        ArrayList<XVanProductItem> items = handler.getItems();

        for (int i = 0; i < items.size(); i++) {
            if (i != position) {
                if (ic.getStiid().equalsIgnoreCase(items.get(i).getStiid())) {
                    if (isRemoveProduct)
                        items.get(i).setStock(RoundingFunctions.RoundQty(items.get(i).getStock() + finalStockResult));
                    else
                        items.get(i).setStock(finalStockResult);
                }
            }
        }

    }

    /**
     * A modal notice showing the item's stock. It cannot be cancelled, so its only button, OK, is
     * the only way out, and that button runs setProductQuantityToStockValue.
     */
    private void informUserAboutStockExceedance(final XVanProductItem currentItem, final boolean increment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.XVanStockExceedanceDialogTitle);
        builder.setMessage(mainActivity.getString(R.string.XVanStockExceedanceAndQuantityCorrectionDialogMessage, currentItem.getStock()));
        builder.setNeutralButton(R.string.OKAlertBtn,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            dialog.dismiss();
                            setProductQuantityToStockValue(currentItem, increment);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOwnerActivity(mainActivity);
        alert.show();
    }

    /**
     * Quantity starts at 0 and is kept at its current value only when increment is true and stock
     * is below the rounded step. With stock 0.5, a step of 1 and quantity 3, quantity stays 3;
     * with increment false it becomes 0. QuantityB is rederived either way.
     */
    private void setProductQuantityToStockValue(XVanProductItem item, boolean increment) throws Exception {
        XVanDetailHandler detailHandler = mainActivity.getHandler();
        float quantity = 0f;
        float stock = item.getStock();

        XVanProductItem it = item;
        if (increment) {
            // The step is converted exactly as handleQuantityIncrement converted it, so the same
            // comparison that raised the notice is repeated here.
            float incremental = qtyAorB ? it.getIncrementQuantity() : CalculateQtys
                    .CalculateOtherQty(false, it.getIncrementQuantity(), it.getStiratiofrom(), it.getStiratioto());
            if (stock < RoundingFunctions.RoundQty(incremental))
                quantity = RoundingFunctions.RoundQty(it.getQuantity());
        }

        it.setQuantity(quantity);
        it.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                .CalculateOtherQty(true, quantity, it
                        .getStiratiofrom(), it.getStiratioto()))));
        it = (XVanProductItem) EditOrderHelper.updateRowStatus(it);
        // The stock read on entry is written onto the item returned by updateRowStatus and copied
        // to rows with the same stiid.
        it.setStock(stock);
        UpdateOtherStockColumnsOfSameProduct(false, it, stock);
        // The item list comes from the activity's handler here rather than from the popup's
        // handler field.
        mainActivity.calculateSpecialDiscValuesFromPopup(position, Globals.UpdateUIOrigin.FromPopup, detailHandler.getItems(), false);
    }

    /**
     * When updQty is not -1, the item steps by 1 with stock passed as 0 and no stock check. When
     * it is -1, the affected items are collected, all of their stocks are checked, and only then
     * is each one increased. If any item lacks stock, none of them change.
     */
    private void handleQuantityIncrement(XVanProductItem ic, boolean addSet) throws Exception {
        int updQty = ((XVanApp) ((XVanActivity) root.getContext()).getApplication()).getSDT().getUpdQty();
        if (updQty != -1) {
            ic.setPositionExisting(this.position);
            addQuantity(ic, 0f, 1f);

        } else {
            float incrementQuantity;
            float stock;
            ArrayList<XVanProductItem> items = handler.getItems();
            ArrayList<XVanProductItem> setItems = new ArrayList<XVanProductItem>();

            String setId;

            // Set path: every item whose set id equals this one (case-sensitive here) is gathered
            // with its own index recorded. Each keeps its existing IncrementQuantity as the step.
            if (StringUtils.isNotBlank(ic.getSetid()) && addSet) {
                // collect all items that belong to the same set
                setId = ic.getSetid();
                int itemsSize = items.size();
                for (int i = 0; i < itemsSize; i++) {
                    XVanProductItem iic = items.get(i);

                    if (iic.getSetid() != null) {
                        if (iic.getSetid().equals(setId)) {
                            iic.setPositionExisting(i);
                            setItems.add(iic);
                        }
                    }
                }
            } else {
                // Single-item path: the step is reset to 1 and may then be replaced by the
                // packaging quantity.
                ic.setPositionExisting(this.position);
                ic.setIncrementQuantity(1f);
                setItems.add(this.handleProductAsPackageIfNeeded(ic));
            }

            // check stocks before adding
            int setItemsSize = setItems.size();
            for (int i = 0; i < setItemsSize; i++) {
                XVanProductItem tic = setItems.get(i);
                incrementQuantity = tic.getIncrementQuantity();
                stock = tic.getStock();
                if (!qtyAorB) {
                    // convert the increment to the other unit before comparing with the stock
                    incrementQuantity = CalculateQtys.CalculateOtherQty(false,
                            incrementQuantity, tic.getStiratiofrom(),
                            tic.getStiratioto());

                }
                // Stock equal to the rounded step still passes. With stock 0.5 and a step of 1,
                // the notice is shown and the method returns before any item changes.
                if (stock < RoundingFunctions.RoundQty(incrementQuantity)) {
                    informUserAboutStockExceedance(tic, true);
                    return;
                }
            }

            // otherwise add away
            for (int i = 0; i < setItemsSize; i++) {
                XVanProductItem newic = setItems.get(i);
                incrementQuantity = newic.getIncrementQuantity();
                stock = newic.getStock();
                // Each item's own stock is passed in, so addQuantity lowers it by the step.
                this.addQuantity(newic, stock, incrementQuantity);

            }
        }
    }

    /**
     * When updQty is not -1, only this item is considered. If updQty is 1 and the expired quantity
     * in the current unit is at or below the item's IncrementQuantity, a single-row removal is
     * offered instead. For example, ExpiredQtyA 1 with step 1 gives 1 ≤ 1, so the removal prompt
     * appears. Otherwise it steps down by 1.
     */
    private void handleQuantityDecrement(XVanProductItem ic, boolean removeSet, int updQty) throws Exception {

        if (updQty != -1) {
            ic.setPositionExisting(this.position);

            if ((updQty == 1 && qtyAorB && ic.getExpiredQtyA() <= ic.getIncrementQuantity()) ||
                    (updQty == 1 && !qtyAorB && ic.getExpiredQtyB() <= ic.getIncrementQuantity()))
                createAlertDialog(true, false);

            else this.decreaseQuantity(ic, 0f, 1f);


        } else {
            // Collects the items the same way as the increment path. In this branch the step is
            // not reset for set members.
            ArrayList<XVanProductItem> setItems = new ArrayList<XVanProductItem>();
            String setId;
            ArrayList<XVanProductItem> items = handler.getItems();
            if (StringUtils.isNotBlank(ic.getSetid()) && removeSet) {
                // collect all items that belong to the same set
                setId = ic.getSetid();
                for (int i = 0, itemsSize = items.size(); i < itemsSize; i++) {
                    XVanProductItem iic = items.get(i);
                    if (iic.getSetid() != null) {
                        if (iic.getSetid().equals(setId)) {
                            iic.setPositionExisting(i);
                            setItems.add(iic);
                        }
                    }
                }
            } else {
                ic.setPositionExisting(this.position);
                ic.setIncrementQuantity(1f);
                setItems.add(this.handleProductAsPackageIfNeeded(ic));
            }

            float incrementQuantity = 1F;
            float stockValue;

            // ask for removal instead if any quantity would drop to zero or below
            for (int i = 0, setItemsSize = setItems.size(); i < setItemsSize; i++) {
                XVanProductItem tic = setItems.get(i);

                // If any item would reach its step or less, removal is offered (for the set when
                // removeSet is true) and nothing is decreased. With updQty -1, qtyAorB true and
                // Quantity 2 at step 1, the quantity drops to 1; the next press gives 1 ≤ 1 and
                // prompts removal.
                if ((updQty == 1 && this.qtyAorB && tic.getExpiredQtyA() <= tic.getIncrementQuantity()) ||
                        (updQty == 1 && !this.qtyAorB && tic.getExpiredQtyB() <= tic.getIncrementQuantity()) ||
                        (updQty == -1 && this.qtyAorB && tic.getQuantity() <= tic.getIncrementQuantity()) ||
                        (updQty == -1 && !this.qtyAorB && tic.getQuantityB() <= tic.getIncrementQuantity())) {
                    createAlertDialog(true, removeSet);
                    return;
                }
            }

            // otherwise decrease away
            for (int i = 0, setItemsSize = setItems.size(); i < setItemsSize; i++) {
                XVanProductItem newic = setItems.get(i);
                incrementQuantity = newic.getIncrementQuantity();
                stockValue = newic.getStock();
                // decreaseQuantity adds the step back onto the stock value passed here.
                this.decreaseQuantity(newic, stockValue, incrementQuantity);
            }
        }
    }

    /**
     * Mirrors addQuantity with subtraction. When updQty is 1, ExpiredQtyA falls and the derived
     * quantities follow, with stock left alone. Otherwise Quantity falls and stock rises by the
     * same converted amount.
     */
    private void decreaseQuantity(XVanProductItem ic, float stock, float quantityToDecrease) throws Exception {
        int updQty = ((XVanApp) ((XVanActivity) dialogContext).getApplication()).getSDT().getUpdQty();

        if (updQty == 1) {
            if (qtyAorB) {
                ic.setExpiredQtyA(RoundingFunctions.RoundQty(ic
                        .getExpiredQtyA() - quantityToDecrease));
                ic.setExpiredQtyB(RoundingFunctions.RoundQty(CalculateQtys
                        .CalculateOtherQty(true, ic.getExpiredQtyA(), ic
                                .getStiratiofrom(), ic.getStiratioto())));

                ic.setQuantity(RoundingFunctions.RoundQty(ic
                        .getExpiredQtyA()
                        + ic.getFreshQtyA()));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));
            } else {
                ic.setExpiredQtyA(RoundingFunctions.RoundQty(ic
                        .getExpiredQtyA()
                        - CalculateQtys.CalculateOtherQty(false,
                        quantityToDecrease, ic.getStiratiofrom(),
                        ic.getStiratioto())));
                ic.setExpiredQtyB(RoundingFunctions.RoundQty(CalculateQtys
                        .CalculateOtherQty(true, ic.getExpiredQtyA(), ic
                                .getStiratiofrom(), ic.getStiratioto())));

                ic.setQuantity(RoundingFunctions.RoundQty(ic
                        .getExpiredQtyA()
                        + ic.getFreshQtyA()));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));
            }

            ic = (XVanProductItem) EditOrderHelper.updateRowStatus(ic);

        } else {
            // Update Qtys se Main Screeen
            if (qtyAorB) {
                ic.setQuantity(RoundingFunctions.RoundQty(ic.getQuantity()
                        - quantityToDecrease));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));

            } else {
                ic.setQuantity(RoundingFunctions.RoundQty(ic.getQuantity()
                        - CalculateQtys.CalculateOtherQty(false,
                        quantityToDecrease, ic.getStiratiofrom(),
                        ic.getStiratioto())));
                ic.setQuantityB(RoundingFunctions.RoundQty((CalculateQtys
                        .CalculateOtherQty(true, ic.getQuantity(), ic
                                .getStiratiofrom(), ic.getStiratioto()))));
            }
            ic = (XVanProductItem) EditOrderHelper.updateRowStatus(ic);

            // Update the new Stock
            float finalStockResult = stock;

            // With qtyAorB true, stock 8 and a step of 1, stock becomes 9, and rows with the same
            // stiid are given that value.
            if (qtyAorB)
                finalStockResult += quantityToDecrease;
            else
                finalStockResult += CalculateQtys.CalculateOtherQty(false,
                        quantityToDecrease, ic.getStiratiofrom(), ic.getStiratioto());

            finalStockResult = RoundingFunctions.RoundQty(finalStockResult);
            ic.setStock(finalStockResult);

            UpdateOtherStockColumnsOfSameProduct(false, ic, finalStockResult);
        }
        mainActivity.calculateSpecialDiscValuesFromPopup(ic.getPositionExisting(), Globals.UpdateUIOrigin.FromPopup, handler.getItems(), false);
    }


    /**
     * The caller only reaches this when the row's set id is non-blank, so getSetid here is not
     * null. Matching is case-insensitive and includes the popup's own row.
     */
    private void deleteAllSetProducts() throws Exception {
        XVanProductItem ic = handler.getItems().get(position);

        // Rows are only gathered inside the loop and removed together afterwards. Removing them
        // during the loop would shift the indexes it reads from the live list.
        ArrayList<XVanProductItem> items = new ArrayList<XVanProductItem>(handler.getItems().size());

        for (int i = 0; i < handler.getItems().size(); i++) {
            // find set Products
            if (ic.getSetid().equalsIgnoreCase(handler.getItems().get(i).getSetid())) {
                // before deleting the item, we want to "update" it so we can repull effects on stock...
                UpdateOtherStockColumnsOfSameProduct(true, handler.getItems().get(i), handler.getItems().get(i).getQuantity());
                items.add(handler.getItems().get(i));
            }
        }
        adapter.deleteCurrentItemProducts(items);
        // First update uiSpecial Discounts
        mainActivity.calculateSpecialDiscValuesFromPopup(position, Globals.UpdateUIOrigin.FromPopup, handler.getItems(), true);
        // Then update the rest uiSums
        mainActivity.calculateSums(handler.getItems(), false, true, null);
    }

    /**
     * When PackagingQty is above 1 and packagingRoundQty is 1, 2 or 3, the step becomes the
     * packaging quantity. For example, PackagingQty 12 with packagingRoundQty 2 gives a step of
     * 12. The same item is returned either way.
     */
    private XVanProductItem handleProductAsPackageIfNeeded(XVanProductItem item) {
        int packagingRoundQty = ((XVanApp) ((XVanActivity) root.getContext()).getApplication()).getConfigurationObject().getPackagingRoundQty();
        if (item.getPackagingQty() > 1 && (packagingRoundQty == 1 ||
                packagingRoundQty == 2 ||
                packagingRoundQty == 3)) {

            // we need to adjust the package value
            item.setIncrementQuantity(item.getPackagingQty());
            // With qtyAorB true, the stock check and the add/decrease methods use the package
            // count as given, without CalculateOtherQty. The field stays true for later clicks on
            // this popup.
            this.qtyAorB = true;
        }
        return item;
    }


}
