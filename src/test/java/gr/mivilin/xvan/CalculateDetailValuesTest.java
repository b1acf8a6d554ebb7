package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.model.XVanProductItem;

/**
 * The rules of the line values (CalculateDetailValues) as the document screen applies them:
 * discount levels, VAT per line or per VAT rate, and when values are rounded.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculateDetailValuesTest {

    @Test
    public void discountsVatAndRoundingFollowTheConfiguration() {
        DocumentScreen.layLoadedVan();
        XVanActivity document = DocumentScreen.open(101, -1).activity;
        ConfigObjectXvan config = ((XVanApp) document.getApplication()).getConfigurationObject();

        // Levels 1 (item), 3 (customer) and 4 (payment) each take from what the one before left:
        // 100 - 10 - 9 - 4.05; VAT 24% of 76.95 is 18.468.
        XVanProductItem line = line(10f, 10f, 24f, 10f, 10f, 5f);
        document.calculateSums(lines(line), false, false, null);
        assertEquals("76.95 18.47", line.getNetValue() + " " + line.getVatValue());

        // Discounts of one level take from the same base: 10% and 5% of 90.
        config.setPaymentDiscountLevel(3);
        document.calculateSums(lines(line), false, false, null);
        assertEquals("76.5 18.36", line.getNetValue() + " " + line.getVatValue());

        // Round type 3: every discount is taken from the gross value.
        config.setRoundTypeLineValues(3);
        document.calculateSums(lines(line), false, false, null);
        assertEquals("75.0 18.0", line.getNetValue() + " " + line.getVatValue());

        // VAT per VAT rate: 13% of 0.10 once (0.013), not 0.0065 rounded up on each line.
        config.setRoundTypeLineValues(0);
        config.setCalcvatsum(1);
        document.calculateSums(lines(line(0.05f, 1f, 13f, 0f, 0f, 0f), line(0.05f, 1f, 13f, 0f, 0f, 0f)), false, false, null);
        assertEquals("0.1 0.01", document.getNetvalue() + " " + document.getVatvalue());

        // Round type 5 keeps the line's amounts exact and rounds them once at the end, also when
        // the quantity popup recalculates only the second line: 4.75 - 0.475.
        config.setCalcvatsum(0);
        config.setRoundTypeLineValues(5);
        XVanProductItem edited = line(0.95f, 5f, 13f, 0f, 10f, 0f);
        document.calculateSpecialDiscValuesFromPopup(1, Globals.UpdateUIOrigin.FromPopup,
                lines(line(0.6f, 3f, 13f, 0f, 0f, 0f), edited), false);
        assertEquals("4.28 0.48 0.56", edited.getNetValue() + " " + edited.getCustomerDiscountValue() + " " + edited.getVatValue());

        // Discounts that take more than the line's value are refused.
        config.setRoundTypeLineValues(0);
        line.setDisc1pcnt(150f);
        document.calculateSums(lines(line), false, false, null);
        assertEquals(document.getString(R.string.WrondValueProbablyDiscount),
                shadowOf(DocumentScreen.alert()).getMessage().toString());
    }

    private static XVanProductItem line(float price, float quantity, float vat, float item, float customer, float payment) {
        XVanProductItem line = new XVanProductItem();
        line.setPrice(price);
        line.setQuantity(quantity);
        line.setVatPcnt(vat);
        line.setItemDiscount(item);
        line.setCustomerDiscount(customer);
        line.setPaymentDiscount(payment);
        return line;
    }

    private static ArrayList<XVanProductItem> lines(XVanProductItem... lines) {
        return new ArrayList<XVanProductItem>(Arrays.asList(lines));
    }
}
