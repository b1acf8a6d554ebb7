/*
 * Tests of loading the configuration for salesman "7" through
 * ConfigurationObjectSetting.getDefaultConfigurationObject. tblConfiguration rows override the
 * ConfigObjectXvan defaults, rows for another salesman are ignored, and a row with an sdtid counts
 * only when that type is asked for. Values holding SQL or XML come through unchanged. load()
 * passes the document type and fails the test on any error the IResult reports.
 */
package gr.mivilin.xvan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.xvan.Start;

/** Job 1's configuration: tblConfiguration rows over ConfigObjectXvan's defaults, as GetConfiguration asks for salesman 7. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationObjectSettingTest {

    @Test
    public void rowsOverrideTheDefaultsAndAnSdtRowWinsOnlyForItsType() {
        SQLiteDatabase db = Start.lay();
        // curid 2 is for salesman 7 and should win; curid 3 is for salesman 8 and should be
        // ignored; wrhid 5 applies only to type 101.
        db.execSQL("INSERT INTO tblConfiguration (configcode, configvalue, slmid, sdtid) VALUES "
                + "('curid', '2', '7', NULL), ('curid', '3', '8', NULL), ('wrhid', '5', NULL, 101)");

        ConfigObjectXvan general = load(null);
        // wrhid 1, pstid 1, the invoice flag and loading XDT 11 come from the laid database's own
        // rows, since the inserted rows do not set them.
        assertEquals(Integer.valueOf(1), general.getWrhid());
        assertEquals(Integer.valueOf(1), general.getPstid());
        assertEquals(2, general.getCurid());
        assertTrue(general.getIssueWRHInvoices());
        assertEquals(Integer.valueOf(11), general.getLoadingXDTID());
        // Type 101 takes its own wrhid 5, while type 102 falls back to the general 1.
        assertEquals(Integer.valueOf(5), load(101).getWrhid());
        assertEquals(Integer.valueOf(1), load(102).getWrhid());

        // With the table emptied, even a load for 101 yields the defaults: nulls for wrhid, pstid
        // and loading XDT, false for invoices, and curid and sales XML equal to a new object.
        db.execSQL("DELETE FROM tblConfiguration");
        db.close();
        ConfigObjectXvan defaults = load(101);
        ConfigObjectXvan fresh = new ConfigObjectXvan();
        assertNull(defaults.getWrhid());
        assertNull(defaults.getPstid());
        assertEquals(fresh.getCurid(), defaults.getCurid());
        assertFalse(defaults.getIssueWRHInvoices());
        assertNull(defaults.getLoadingXDTID());
        assertEquals(fresh.getEXvanSalesXML(), defaults.getEXvanSalesXML());
    }

    @Test
    public void queryAndLayoutInOneColumnAreKept() {
        SQLiteDatabase db = Start.lay();
        // Values containing spaces, SQL and markup must be stored and returned as whole strings.
        db.execSQL("INSERT INTO tblConfiguration (configcode, configvalue) VALUES ('INVENTORYREASONSSQL', 'SELECT 1 AS storevalue'), "
                + "('EXvanSalesXML', '<AndroidLayout/>')");
        db.close();
        ConfigObjectXvan config = load(null);
        assertEquals("SELECT 1 AS storevalue", config.getInventoryReasonsSQL());
        assertEquals("<AndroidLayout/>", config.getEXvanSalesXML());
    }

    private static ConfigObjectXvan load(Integer sdtid) {
        IResult result = ConfigurationObjectSetting.getDefaultConfigurationObject(RuntimeEnvironment.getApplication(),
                "7", 1, sdtid, true);
        assertFalse(result.getErrorMessage(), result.getErrorOccured());
        return (ConfigObjectXvan) result.getResult();
    }
}
