/*
 * Checks that a DatabaseTransaction applies its queued insert, update and delete commands all or
 * nothing. The test first queues the save commands plus an insert into a missing table, and
 * expects a failed result that names that table and a database left unchanged. It then begins
 * again with only the save commands and expects all three changes to be committed. The helper rows
 * flattens each query result into one string, so each database state is compared with a single
 * assertion.
 */
package gr.mivilin.databasecommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.xvan.Start;
import gr.mivilin.xvan.database.XVanDatabaseProperties;

/** The save processes' transaction: Insert/Update/Delete commands on the stand-in database file, all or nothing. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTransactionTest {

    @Test
    public void aFailingCommandLeavesNothingWrittenAndTheQueueBegunAgainCommits() throws Exception {
        SQLiteDatabase db = Start.lay();
        Activity activity = Robolectric.setupActivity(Activity.class);
        XVanDatabaseProperties props = new XVanDatabaseProperties(activity);
        DatabaseTransaction transaction = new DatabaseTransaction(activity, null, props);

        transaction.beginTransaction(props);
        queueTheSave(transaction);
        // The insert into a table that does not exist comes last, so the three commands queued
        // before it must be rolled back for the checks below to pass.
        transaction.addCommandForTransaction(new InsertCommand("tblNoSuchTable", new String[][]{{"a", "1"}}));
        JSONObject failed = transaction.executeTransaction().getJSONObject(0);
        assertFalse(failed.getBoolean("success"));
        assertTrue(failed.getString("description"), failed.getString("description").contains("tblNoSuchTable"));
        // Nothing is committed: tblUserData stays empty, both LD-0001 loading rows still hold 0
        // and menu row 3 is still there.
        assertEquals("", rows(db, "SELECT Slmid, DataValue, REPLID FROM tblUserData"));
        assertEquals("0,0", rows(db, "SELECT LoadImported FROM tblLoading WHERE LoadCode = 'LD-0001'"));
        assertEquals("Stock balance", rows(db, "SELECT DescrLangNative FROM tblPDAMenu WHERE PDAMenuID = 3"));

        transaction.beginTransaction(props);
        queueTheSave(transaction);
        assertTrue(transaction.executeTransaction().getJSONObject(0).getBoolean("success"));
        // The quote in IKA'1 is stored as written, and the NULL REPLID reads back as null, which
        // StringBuilder appends as the text null.
        assertEquals("7|IKA'1|null", rows(db, "SELECT Slmid, DataValue, REPLID FROM tblUserData"));
        assertEquals("1,1", rows(db, "SELECT LoadImported FROM tblLoading WHERE LoadCode = 'LD-0001'"));
        assertEquals("", rows(db, "SELECT DescrLangNative FROM tblPDAMenu WHERE PDAMenuID = 3"));
        db.close();
    }

    /** An insert (with a quote and a NULL), an update and a delete, as the save processes queue them. */
    private static void queueTheSave(DatabaseTransaction transaction) {
        transaction.addCommandForTransaction(new InsertCommand("tblUserData",
                new String[][]{{"Slmid", "7"}, {"DataValue", "IKA'1"}, {"REPLID", null}}));
        transaction.addCommandForTransaction(new UpdateCommand("tblLoading",
                new String[][]{{"LoadImported", "1"}}, "LoadCode = 'LD-0001'"));
        transaction.addCommandForTransaction(new DeleteCommand("tblPDAMenu", "PDAMenuID = 3"));
    }

    /** The rows of a query, cells joined with "|" and rows with ",". */
    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // A comma goes before every row but the first; for example, two rows holding 0
                // give 0,0.
                out.append(out.length() > 0 ? "," : "");
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i > 0 ? "|" : "").append(c.getString(i));
                }
            }
        }
        return out.toString();
    }
}
