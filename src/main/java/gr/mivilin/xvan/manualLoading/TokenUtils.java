/*
 * Fills text templates with product values by replacing $name$ tokens. The ProductToLoad and
 * ProductToInventory overloads first run the general XVanProductItem overload and then replace
 * their own quantity tokens. The general overload handles extra editable column tokens, fixed
 * value, quantity and unit tokens, and tokens taken from the product's additional info. Numbers go
 * through FormatDecimal with the global quantity or value format and then through
 * FixDecimalSeparator. A failure inside an overload stops further replacement and returns the text
 * as far as it got.
 */
package gr.mivilin.xvan.manualLoading;

import gr.mivilin.extras.Utils;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;
import gr.mivilin.pocketbizorderclasses.model.UNI;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.usageclasses.FormatFunctions;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.inventory.ProductToInventory;
import gr.mivilin.xvan.model.XVanProductItem;

import org.apache.commons.lang3.StringUtils;

public class TokenUtils {

    public static String replaceTokensWithProductValues(String text, ProductToLoad productToLoad){
        // The cast selects the general overload. Without it, overload resolution would pick this
        // method again and recurse without end.
        String value = replaceTokensWithProductValues(text, (XVanProductItem) productToLoad);

        try{
            // A zero load quantity shows as "-" rather than as a formatted zero.
            value = StringUtils.replace(value, "$qtyToLoad$",productToLoad.getQuantityAToLoad() > 0 ? FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productToLoad.getQuantityAToLoad(), Globals.QtyDecimalFormat)).toString() : "-");
            value = StringUtils.replace(value, "$qtyBToLoad$",productToLoad.getQuantityBToLoad() > 0 ? FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productToLoad.getQuantityBToLoad(), Globals.QtyDecimalFormat)).toString() : "-");
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public static String replaceTokensWithProductValues(String text, ProductToInventory productToInventory){
        String value = replaceTokensWithProductValues(text, (XVanProductItem) productToInventory);

        try{
            // Unlike the load quantities, inventory quantities are formatted even when they are
            // zero.
            value = StringUtils.replace(value, "$inventoryQty$", FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productToInventory.getInventoriedQuantity(), Globals.QtyDecimalFormat)).toString());
            value = StringUtils.replace(value, "$inventoryExpiredQty$", FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productToInventory.getInventoriedExpiredQuantity(), Globals.QtyDecimalFormat)).toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Replaces the tokens within text with the corresponding product item values.
     * @param text The text to be processed.
     * @param productItem The product item.
     * @return The processed text.
     */
    public static String replaceTokensWithProductValues(String text, XVanProductItem productItem) {

        String value = text;
        try {
            // Runs first, on the tokens of the original text, so values inserted by the later
            // replacements are not searched for extra column tokens.
            value = replaceParametersForExtraEditableColumns(value, productItem, Utils.tokenFinder(value));
            value = StringUtils.replace(value, "$linegrossvalue$",FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productItem.getLineGrossValue(), Globals.ValueDecimalFormat)).toString());
            // StringUtils.replace leaves the text unchanged when the replacement is null, so a
            // missing name or code leaves its token in place.
            value = StringUtils.replace(value, "$stiname$", productItem.getProductName());
            value = StringUtils.replace(value, "$codcode$", productItem.getCode());
            value = StringUtils.replace(value, "$totaldiscount$", FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productItem.getTotalDiscountValue(), Globals.ValueDecimalFormat)).toString());
            value = StringUtils.replace(value, "$netvalue$", FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productItem.getNetValue(), Globals.ValueDecimalFormat)).toString());
            value = StringUtils.replace(value, "$qtya$", FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productItem.getQuantity(), Globals.QtyDecimalFormat)).toString());
            value = StringUtils.replace(value, "$qtyb$", FormatFunctions.FixDecimalSeparator(FormatFunctions.FormatDecimal(productItem.getQuantityB(), Globals.QtyDecimalFormat)).toString());
            // A unit token is replaced only when its unit id resolves to a UNI; otherwise $unia$
            // or $unib$ stays in the text.
            UNI tempixe = UNI.getUniObjectByUniid(XVanApp.getAppContext(), productItem.getUniida());
            if (tempixe != null)
                value = StringUtils.replace(value ,"$unia$", tempixe.getUnishortname());
            tempixe = UNI.getUniObjectByUniid(XVanApp.getAppContext(), productItem.getUniidb());
            if (tempixe != null)
                value = StringUtils.replace(value ,"$unib$", tempixe.getUnishortname());

            // Each additional info row is read as a name in column 0 and a value in column 1, so
            // the row {"brand","X"} turns $brand$ into X. Rows with a null name are skipped.
            if (productItem.getAdditionalProductInfo() != null && productItem.getAdditionalProductInfo().length != 0) {
                for (int i= 0; i<productItem.getAdditionalProductInfo().length; i++) {
                    if (productItem.getAdditionalProductInfo()[i][0] != null) {
                        value = StringUtils.replace(value, "$" + productItem.getAdditionalProductInfo()[i][0] + "$", productItem.getAdditionalProductInfo()[i][1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Replaces tokens that refer to Extra Editable Columns fields.
     * @param text The text.
     * @return The edited text.
     */
    private static String replaceParametersForExtraEditableColumns(String text, XVanProductItem productItem, String[] tokens) {
        //Check the active fields before further processing.
        if (productItem.getExtraEditableColumns() == null
                || productItem.getExtraEditableColumns().isEmpty()
                || tokens == null
                || tokens.length == 0) {
            // Returns the text unchanged when the product has no extra columns or the text has no
            // tokens.
            return text;
        }

        String value = text;
        int len = tokens.length;
        String clearedToken = "";
        CatalogueExtraEditableField activeField = null;
        for (int i = 0; i < len; i++) {
            // All $ signs are removed only for the lookup, so $weight$ is looked up as weight,
            // while the token as given is what gets replaced. A token with no matching field is
            // left in the text.
            clearedToken = tokens[i].replace("$","");
            activeField = CatalogueExtraEditableField.findExtraFieldTypeByDatamember(productItem.getExtraEditableColumns(), clearedToken);
            if (activeField != null) {
                value = StringUtils.replace(value, tokens[i], activeField.getDisplayValueFormattedByMode());
            }
        }
        return value;
    }
}
