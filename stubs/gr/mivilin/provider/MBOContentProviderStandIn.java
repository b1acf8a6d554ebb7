// Stand-in for the MBO content provider (authority gr.mivilin.provider.MBOContentProvider), which belongs to the suite's SUP connector app and is not available here: a plain ContentProvider over a small in-memory SQLite database of its own, answering the functions that the start and the loading pattern ask of it.
package gr.mivilin.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers ContentResolver.query calls on content://gr.mivilin.provider.MBOContentProvider?function=NAME
 * the way XVanSupDBConnector puts them: the query slots carry plain arguments, not SQL.
 * <ul>
 * <li>getSLMDetails: the salesman id in projection[0]; the salesman with the vehicle's plates and
 * warehouse.</li>
 * <li>getConfiguration: every configuration row (configcode, configvalue, extraconfigvalue).</li>
 * <li>getUniFields: the units (uniid, uniname, unishortname).</li>
 * <li>getMaterialsFromPattern: the warehouse id (zero-padded) in selection; the pattern's
 * materials (stiid, stiname, qty, uniida, qty_upd).</li>
 * <li>savePattern: the warehouse id in the whid parameter of the uri, and a JSON array of
 * {MATNR, MENGE} in selection; each MENGE becomes the material's qty_upd. Answers one row, the
 * number of materials updated.</li>
 * </ul>
 * Any other function gets no cursor (null). The data lives as long as the provider instance.
 * Seed: salesman 7 (vehicle 3, plates IKA-4521, van warehouse 2) and the pattern of warehouse 2
 * for products 1001-1003, as in the sync stand-in's database; the units are keyed by their codes
 * (PC, BOX), as the provider's back end names them.
 */
public class MBOContentProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "gr.mivilin.provider.MBOContentProvider";

    private static final String[] STATEMENTS = {
            "CREATE TABLE slm (slmid INTEGER, slmname TEXT, slmcode TEXT, slmtype INTEGER, defaultSDTID INTEGER, "
                    + "vehicleID INTEGER, plates TEXT, wrhid INTEGER)",
            "CREATE TABLE configuration (configcode TEXT, configvalue TEXT, extraconfigvalue TEXT)",
            "CREATE TABLE uni (uniid TEXT, uniname TEXT, unishortname TEXT)",
            "CREATE TABLE pattern (whid INTEGER, stiid INTEGER, stiname TEXT, qty REAL, uniida TEXT, qty_upd REAL)",
            "INSERT INTO slm VALUES (7, 'Nikos Petrou', 'S07', 1, 101, 3, 'IKA-4521', 2)",
            "INSERT INTO configuration VALUES ('pstid', '1', NULL), ('curid', '1', NULL), ('wrhid', '1', NULL)",
            "INSERT INTO uni VALUES ('PC', 'Piece', 'PC'), ('BOX', 'Box', 'BOX')",
            "INSERT INTO pattern VALUES (2, 1001, 'Milk 1L', 24, 'PC', 24), (2, 1002, 'Yogurt', 16, 'PC', 16), "
                    + "(2, 1003, 'Juice 1L', 12, 'PC', 12)",
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : STATEMENTS) {
            db.execSQL(statement);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String function = uri.getQueryParameter("function");
        if ("getSLMDetails".equals(function)) {
            return db.rawQuery("SELECT slmid, slmname, slmcode, slmtype, defaultSDTID, vehicleID, plates, wrhid "
                    + "FROM slm WHERE slmid = CAST(? AS INTEGER)", new String[]{projection[0]});
        }
        if ("getConfiguration".equals(function)) {
            return db.rawQuery("SELECT configcode, configvalue, extraconfigvalue FROM configuration", null);
        }
        if ("getUniFields".equals(function)) {
            return db.rawQuery("SELECT uniid, uniname, unishortname FROM uni", null);
        }
        if ("getMaterialsFromPattern".equals(function)) {
            return db.rawQuery("SELECT stiid, stiname, qty, uniida, qty_upd FROM pattern "
                    + "WHERE whid = CAST(? AS INTEGER) ORDER BY stiid", new String[]{selection});
        }
        if ("savePattern".equals(function)) {
            return savePattern(uri.getQueryParameter("whid"), selection);
        }
        return null;
    }

    /**
     * Writes each MENGE as the qty_upd of its MATNR in the warehouse's pattern, in one transaction.
     */
    private Cursor savePattern(String whid, String materials) {
        int updated = 0;
        db.beginTransaction();
        try {
            JSONArray rows = new JSONArray(materials);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("qty_upd", Double.parseDouble(row.getString("MENGE")));
                updated += db.update("pattern", values, "whid = CAST(? AS INTEGER) AND stiid = CAST(? AS INTEGER)",
                        new String[]{whid, row.getString("MATNR")});
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            throw new IllegalArgumentException("savePattern expects a JSON array of {MATNR, MENGE}", e);
        } finally {
            db.endTransaction();
        }
        MatrixCursor answer = new MatrixCursor(new String[]{"updated"});
        answer.addRow(new Object[]{updated});
        return answer;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the connector only queries");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the connector only queries");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the connector only queries");
    }
}
