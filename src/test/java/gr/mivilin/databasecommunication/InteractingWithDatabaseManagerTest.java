/*
 * Tests the offline query path and the column probe of the database layer against the database
 * that Start.lay() prepares. executeQueryOffline returns an array whose first element is an
 * envelope holding a success flag, a DATA array with one object per row, and a description; the
 * query helper unwraps that element. Keys are read in differing case throughout ("Success" and
 * "success", "DATA" and "data"), so the assertions hold only if this package's JSONObject ignores
 * case on lookup. FieldExists is checked through both of its overloads.
 */
package gr.mivilin.databasecommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.database.XVanDatabaseProperties;

/** The result envelope of a query on the stand-in database file, and the column probe built on it. */
@RunWith(RobolectricTestRunner.class)
public class InteractingWithDatabaseManagerTest {

    /**
     * Rebuilt before each test from the application context and passed to every call that opens
     * the database.
     */
    private XVanDatabaseProperties props;

    @Before
    public void lay() {
        // Only the laid content is needed here, so the returned handle is closed before the code
        // under test opens its own.
        Start.lay().close();
        props = new XVanDatabaseProperties(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queryRowsAreKeyedByColumnReadInAnyCaseAndErrorsSayWhy() throws Exception {
        // stiname is aliased in upper case and read below as "stiname", and stiid is selected
        // twice with the second from the LEFT JOIN, so one query covers case-blind keys and
        // duplicate names.
        JSONObject envelope = query("SELECT STI.stiid, stiname AS STINAME, stiratiofrom, weight, DiscGroupID, "
                + "tblVehicleStock.stiid FROM STI LEFT JOIN tblVehicleStock ON tblVehicleStock.stiid = STI.stiid "
                + "WHERE STI.stiid IN (1001, 1002) ORDER BY STI.stiid");
        assertTrue(envelope.getBoolean("Success"));
        JSONArray rows = envelope.getJSONArray("DATA");
        assertEquals(2, rows.length());
        JSONObject milk = rows.getJSONObject(0);
        // the second stiid (NULL, no stock row) does not hide the first
        assertEquals(1001, milk.getInt("STIID"));
        assertEquals("Milk 1L", milk.getString("stiname"));
        assertEquals(12, milk.getInt("StiRatioFrom"));
        // A delta of 0 means the stored double must come back exactly.
        assertEquals(1.03, milk.getDouble("weight"), 0);
        // A NULL column is kept as a JSON null: isNull sees it, and getString turns it into the
        // text null.
        assertTrue(milk.isNull("discgroupid"));
        assertTrue(milk.getString("DiscGroupID").equalsIgnoreCase("null"));
        assertEquals("Yogurt", rows.getJSONObject(1).getString("stiname"));

        // An empty result still succeeds, with DATA serialized as an empty array.
        assertEquals("[]", query("SELECT stiid FROM STI WHERE stiid = 0").getString("data"));

        JSONObject failed = query("SELECT nosuchcolumn FROM STI");
        assertFalse(failed.getBoolean("success"));
        // The description must carry the database's message naming the bad column; it is also the
        // assertion message, so a failure prints it.
        assertTrue(failed.getString("description"), failed.getString("description").contains("nosuchcolumn"));
    }

    @Test
    public void fieldExistsTellsAPresentFromAnAbsentColumn() {
        // Each call gets a fresh DBFieldsLRUCache, so no answer cached by an earlier probe can
        // decide a later one.
        DbHelper helper = new DbHelper(props);
        assertTrue(SqlUtilities.FieldExists(RuntimeEnvironment.getApplication(), helper, "SDT", "allowset",
                "5", "141", "101", "1956", new DBFieldsLRUCache(10)));
        assertFalse(SqlUtilities.FieldExists(RuntimeEnvironment.getApplication(), helper, "SDT", "nosuchcolumn",
                "0", "0", "0", "0", new DBFieldsLRUCache(10)));

        // The second overload needs an Activity; setupActivity supplies one already created,
        // started and resumed.
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(SqlUtilities.FieldExists("SDT", "productsxml", "5", "141", "101", "1955", activity, null,
                new DBFieldsLRUCache(10), props));
        assertFalse(SqlUtilities.FieldExists("SDT", "nosuchcolumn", "0", "0", "0", "0", activity, null,
                new DBFieldsLRUCache(10), props));
    }

    private JSONObject query(String sql) throws Exception {
        return InteractingWithDatabaseManager.executeQueryOffline(RuntimeEnvironment.getApplication(), sql, props)
                .getJSONObject(0);
    }
}
