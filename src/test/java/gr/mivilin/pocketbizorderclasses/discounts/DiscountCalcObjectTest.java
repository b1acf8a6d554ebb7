package gr.mivilin.pocketbizorderclasses.discounts;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.pocketbizorderclasses.usageclasses.Parameters;
import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.XVanMenuActivity;
import gr.mivilin.xvan.calculatevalues.CalculateDetailValues;
import gr.mivilin.xvan.model.XVanProductItem;

/**
 * The order of a line's discounts (CompDiscLevels) as CalculateDetailValues applies them: by the
 * levels of the configuration rows, each level on what the lower ones left, a shared level on one base.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCalcObjectTest {

    @Test
    public void discountsApplyInTheConfiguredLevelOrder() throws Exception {
        SQLiteDatabase db = Start.lay();
        db.execSQL("INSERT INTO tblConfiguration (configcode, configvalue) VALUES ('CUSTOMER_DISCOUNT_LEVEL', '1'), "
                + "('PRODUCT_DISCOUNT_LEVEL', '2'), ('PRICELIST_DISCOUNT_LEVEL', '2')");
        db.close();
        XVanMenuActivity menu = Start.launch();
        Start.waitFor(() -> Start.menuList(menu) != null && Start.menuList(menu).getAdapter() != null);

        XVanProductItem line = new XVanProductItem();
        line.setPrice(10f);
        line.setQuantity(10f);
        line.setItemDiscount(10f);
        line.setPricelistDiscount(5f);
        line.setCustomerDiscount(20f);
        line.setVatPcnt(24f);
        Parameters values = CalculateDetailValues.CalculateNetValue(menu, line);

        // gross 100: customer 20% of 100, then item 10% and price list 5% both of the 80 left
        assertEquals(20f, values.GetItem("customerdiscountvalue", 0f), 0.001f);
        assertEquals(8f, values.GetItem("itemdiscountvalue", 0f), 0.001f);
        assertEquals(4f, values.GetItem("pricelistdiscountvalue", 0f), 0.001f);
        assertEquals(68f, values.GetItem("netvalue", 0f), 0.001f);
        assertEquals(16.32f, values.GetItem("vatvalue", 0f), 0.001f);
    }
}
