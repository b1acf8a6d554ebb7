/*
 * Checks that the settings screen stores the plates choice and print-in-file in the preferences,
 * and the plates as the salesman's EXVANPLATES user data row. A second save must update that row
 * and leave the salesman's other rows alone. The test opens the app database by the path that
 * XVanDatabaseProperties gives. userData reads the value of one code for salesman 7 and fails when
 * more than one row exists, so the second save must update the row rather than add another.
 */
package gr.mivilin.xvan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 25: the settings screen saves plates type, plates and print-in-file, and the EXVANPLATES row. */
@RunWith(RobolectricTestRunner.class)
public class XVanSettingsActivityTest {

    @Test
    public void savesUserPlatesAndPrintInFile() {
        // Starts the menu first so the database and salesman 7 exist before rows are added to
        // them.
        Start.menu();
        // another row of the salesman's user data, which saving the plates leaves alone
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database(), null, SQLiteDatabase.OPEN_READWRITE);
        // This extra row of the same salesman must still hold its value after both saves.
        db.execSQL("INSERT INTO tblUserData (UserDataID, Slmid, DataCode, DataValue) VALUES ('U2', 7, 'LASTPRINTER', 'BT-00:11:22')");
        db.close();
        XVanSettingsActivity settings = Robolectric.buildActivity(XVanSettingsActivity.class).setup().get();
        RadioButton system = settings.findViewById(R.id.XvanSystemVehiclePlatesRadioButton);
        // The system plates option starts out checked, and its label ends with the system plates.
        assertTrue(system.isChecked());
        assertTrue(system.getText().toString().endsWith("IKA-4521"));

        settings.findViewById(R.id.XvanChangedVehiclePlatesRadioButton).performClick();
        ((RadioButton) settings.findViewById(R.id.XvanChangedVehiclePlatesRadioButton)).setChecked(true);
        ((EditText) settings.findViewById(R.id.XvanSystemVehiclePlatesEditText)).setText("ABC-123");
        ((CheckBox) settings.findViewById(R.id.XvanSettingsFilePrintingCheckBox)).setChecked(true);
        settings.findViewById(R.id.XvanSaveSettingsButton).performClick();

        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        // With the changed-plates option chosen, platetype holds the typed plates instead of a
        // type name.
        assertEquals("ABC-123", preferences.getString("platetype", null));
        assertTrue(preferences.getBoolean("printinfile", false));
        // Waits until the EXVANPLATES row appears before its value is compared.
        Start.waitFor(() -> userData("EXVANPLATES") != null);
        assertEquals("ABC-123", userData("EXVANPLATES"));

        // a second save updates the salesman's row
        ((EditText) settings.findViewById(R.id.XvanSystemVehiclePlatesEditText)).setText("ABC-999");
        settings.findViewById(R.id.XvanSaveSettingsButton).performClick();
        Start.waitFor(() -> "ABC-999".equals(userData("EXVANPLATES")));
        assertEquals("BT-00:11:22", userData("LASTPRINTER"));
    }

    private static String userData(String code) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database(), null, SQLiteDatabase.OPEN_READONLY);
        // The code is bound as a parameter, and the salesman is fixed to 7.
        try (Cursor c = db.rawQuery("SELECT DataValue FROM tblUserData WHERE Slmid = 7 AND DataCode = ?", new String[] {code})) {
            String value = c.moveToFirst() ? c.getString(0) : null;
            // A second row for the same code makes the read fail rather than return either value.
            if (c.moveToNext()) {
                throw new AssertionError("more than one " + code + " row");
            }
            return value;
        } finally {
            // The database is closed after every read, even when the assertion throws.
            db.close();
        }
    }

    private static String database() {
        // The path is built from the properties' directory and name, the same place the app keeps
        // its database.
        gr.mivilin.xvan.database.XVanDatabaseProperties props = new gr.mivilin.xvan.database.XVanDatabaseProperties(RuntimeEnvironment.getApplication());
        return new java.io.File(props.getDatabasePath(), props.getDatabaseName()).getPath();
    }
}
