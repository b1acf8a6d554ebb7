/*
 * Tests the before-save script: an active javascript code unit in tblCodeUnits whose
 * ActivityOnBeforeSave runs when a document is saved and reads or changes header values through
 * SF. Each test lays a loaded van with DocumentScreen, inserts the script with layScript, builds a
 * sale of 5 Milk 1L and 3 Yogurt with sale(), then saves and reads the stored rows back. The
 * stored comment "Discount of salesman 7" shows that tokens such as $SLMID$ are replaced before
 * the script runs. The script's return value decides whether the save goes on.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 26: the before-save script, the code unit "andXVan" of tblCodeUnits (javascript, MODULE,
 * active), reads and sets the document's header through SF before the document is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class XVanScriptingTest {

    @Test
    public void beforeSaveScriptSetsHeaderValuesThatAreSaved() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        layScript(db, "function ActivityOnBeforeSave() {\n"
                + "  if (SF.getListViewDetailByKey('headerlist', 'cusid', 'storevalue') == '$CUSID$'"
                + " && SF.getFormValue('netvalue') > 5)\n"
                + "    SF.setListViewDetailByKey('headerlist', 'tdotraderdiscpcnt', 'storevalue', '10');\n"
                + "  SF.setListViewDetailByKey('headerlist', 'doccomment', 'storevalue', 'Discount of salesman $SLMID$');\n"
                + "  return 'true';\n}");
        DocumentScreen document = sale();

        // Saving runs the script first: the customer matches and the net value is above 5, so the
        // trader discount is set to 10 before the totals are stored.
        document.save();
        // 10% trader discount on 4.75 and 1.80: 0.48 and 0.18 off, VAT 13% of what is left.
        assertEquals("10,Discount of salesman 7,0.66,5.89,0.77",
                DocumentScreen.rows(db, "SELECT tdotraderdiscpcnt, doccomment, tdotraderdisc, tdonetstock, tdovatstock FROM tblInvMaster"));
        // The header totals are the sums of these lines: 0.48 + 0.18 = 0.66 discount, 4.27 + 1.62
        // = 5.89 net, and 0.56 + 0.21 = 0.77 VAT.
        assertEquals("1001,0.48,4.27,0.56;1002,0.18,1.62,0.21",
                DocumentScreen.rows(db, "SELECT stiid, ssdtraderdisc, ssdnetvalue, ssdvatvalue FROM tblInvDetail ORDER BY stiid"));
    }

    @Test
    public void scriptEditedInTheDebugFrameIsStoredAndItsRefusalStopsTheSave() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        // The debugger statement makes the save show the debug frame as an alert, with the
        // script's source in an editable field.
        layScript(db, "debugger;\nfunction ActivityOnBeforeSave() {\n  return 'true';\n}");
        DocumentScreen document = sale();

        document.header().onOptionsItemSelected(new RoboMenuItem(R.id.savenext));
        AlertDialog debug = DocumentScreen.alert();
        EditText source = debug.findViewById(R.id.JavascriptSourceToDebugEditText);
        // Changing the return to 'false' and pressing the neutral button stores the edited source
        // and runs it; the refusal keeps the debug dialog as the latest one and writes no invoice
        // row.
        source.setText(source.getText().toString().replace("'true'", "'false'"));
        DocumentScreen.press(debug, DialogInterface.BUTTON_NEUTRAL);

        assertEquals("debugger;\nfunction ActivityOnBeforeSave() {\n  return 'false';\n}",
                DocumentScreen.rows(db, "SELECT CUCode FROM tblCodeUnits"));
        assertSame(debug, ShadowDialog.getLatestDialog());
        assertEquals("0", DocumentScreen.rows(db, "SELECT count(*) FROM tblInvMaster"));
    }

    @Test
    public void scriptCatchesItsOwnErrorAndItsTrueLetsTheSaveGoOn() {
        SQLiteDatabase db = DocumentScreen.layLoadedVan();
        // The script catches the ReferenceError itself and records its name; it returns the
        // boolean true rather than the string, and the save still goes on.
        layScript(db, "function ActivityOnBeforeSave() {\n"
                + "  try { noSuchFunction(); } catch (e) {\n"
                + "    SF.setListViewDetailByKey('headerlist', 'doccomment', 'storevalue', e.name);\n  }\n"
                + "  return true;\n}");
        sale().save();

        assertEquals("ReferenceError", DocumentScreen.rows(db, "SELECT doccomment FROM tblInvMaster"));
    }

    private static DocumentScreen sale() {
        DocumentScreen document = DocumentScreen.open(101, -1);
        XvanCatalogueActivity catalogue = document.catalogue();
        ViewGroup grid = DocumentScreen.search(catalogue, "");
        DocumentScreen.type(grid, "Milk 1L", "Quantity", "5");
        DocumentScreen.type(grid, "Yogurt", "Quantity", "3");
        // Confirms the catalogue with the two lines typed above, leaving the document ready to
        // save.
        document.confirm(catalogue, 2);
        return document;
    }

    private static void layScript(SQLiteDatabase db, String code) {
        ContentValues unit = new ContentValues();
        // A fixed CodeUnitID of 1 allows a single unit per test, which is why the source can later
        // be read from tblCodeUnits without a key.
        unit.put("CodeUnitID", 1);
        unit.put("CUCode", code);
        unit.put("CUName", "andXVan");
        unit.put("CULanguage", "javascript");
        unit.put("CUType", "MODULE");
        unit.put("CUInactive", 0);
        db.insert("tblCodeUnits", null, unit);
    }
}
