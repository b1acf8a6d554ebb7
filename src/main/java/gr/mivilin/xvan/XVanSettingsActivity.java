/*
 * Lets the user choose which vehicle plates the app uses (the SLM plates from the app object, or
 * plates the user types) and whether printing goes to a file, then stores those choices. onCreate
 * loads the stored choices through the preferences manager into two radio buttons, a plate text
 * box and a checkbox. The two radio-button listeners keep the buttons mutually exclusive. Saving
 * writes "platetype" and "printinfile" to the "PREFERENCES" shared preferences and, when the plate
 * input is valid, chains two background tasks. The first checks whether the current SLM id has a
 * row in tblUserData, and its answer makes the second task insert or update the user's plates
 * there.
 */
package gr.mivilin.xvan;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.managers.XVanSharedPreferencesManager;

import org.json.JSONException;

public class XVanSettingsActivity extends CustomFragmentActivity {

    /**
     * Public and static, so the switch to the dark theme name in onCreate is seen by any code
     * reading this field for the rest of the process, not just by this activity.
     */
    public static String mainTheme = "PocketBizLightTheme";
    private RadioButton systemPlatesRadioButton, userPlatesRadioButton;
    private Button saveSettingsButton;
    private int theme = 0;
    private EditText userPlatesEditText;
    private CheckBox printInFile;

    /**
     * The two radio buttons are unchecked by hand in each other's listeners rather than by a
     * group. Choosing system plates also empties any typed plates, so a later save cannot send
     * stale text.
     */
    View.OnClickListener systemPlatesRadioButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (userPlatesRadioButton.isChecked()){
                userPlatesRadioButton.setChecked(false);
                if (userPlatesEditText.getText().length()>0){
                    userPlatesEditText.getText().clear();
                }
            }

        }
    };


    View.OnClickListener userPlatesRadioButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (systemPlatesRadioButton.isChecked()){
                systemPlatesRadioButton.setChecked(false);
            }
        }
    };

    /**
     * The print-in-file choice is always written. A rejected plate input only skips the
     * "platetype" write and the database step, so the stored plate type keeps its previous value.
     */
    View.OnClickListener saveSettingsButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean savePlatesInDatabase = true ;
            SharedPreferences.Editor sharedPrefEditor = getSharedPreferences("PREFERENCES",
                    MODE_PRIVATE).edit();
            if (systemPlatesRadioButton.isChecked()){
                // "system" is a reserved value. setPlatesRadioButton treats any other stored
                // platetype as user-entered plates, so a user entry equal to it, in any letter
                // case, is refused below.
                sharedPrefEditor.putString("platetype", "system");
            }else{
                // With user plates selected, an empty box is refused just like the reserved word.
                // Both cases show the same error toast.
                if(userPlatesEditText.getText().toString().length()>0){
                    if (userPlatesEditText.getText().toString()
                            .equalsIgnoreCase("system")){
                        Toast.makeText(v.getContext(),
                        getString(R.string.XvanSettingErronInPlatesInput),
                        Toast.LENGTH_LONG).show();
                        savePlatesInDatabase = false;
                    }else{
                        sharedPrefEditor.putString("platetype",
                                userPlatesEditText.getText().toString());
                    }
                }else{
                    Toast.makeText(v.getContext(),
                            getString(R.string.XvanSettingErronInPlatesInput),
                            Toast.LENGTH_LONG).show();
                    savePlatesInDatabase = false;
                }
            }
            if (printInFile.isChecked()){
                sharedPrefEditor.putBoolean("printinfile",true);
            }else{
                sharedPrefEditor.putBoolean("printinfile",false);

            }
            // apply() commits asynchronously. The database tasks below read the widgets directly,
            // not these preferences, so they do not wait on this write.
            sharedPrefEditor.apply();

            if (savePlatesInDatabase){
                // Starts the chain existence check, then insert or update. Each step runs only
                // after the previous one's onPostExecute.
                new checkSlmExistenceInTblUserDataAsyncTask().execute();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addWatermarkIfNeeded(false, "release", 210723113, "9.0.0.210723(1137)-63a5c17");

        // A missing extra defaults to 0, which selects the dark theme. setTheme runs before
        // setContentView so the layout is inflated with that theme.
        theme  = getIntent().getIntExtra("theme", 0);
        if (theme==0){
            mainTheme = "PocketBizDarkTheme";
            setTheme(R.style.PocketBizDarkTheme);
        }
        setContentView(R.layout.xvan_settings);

        XVanSharedPreferencesManager xVanPreferencesManager
                = new XVanDatabaseProperties(activityContext).getPreferencesManager();
        TextView headerVersion = (TextView)findViewById(R.id.XVanVersion);
        String vName="";
        // The version name is appended after the header's existing text with a space. If the
        // package lookup fails, the header keeps its original text.
        try {
            vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            headerVersion.setText(headerVersion.getText() +" "+vName);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }

        systemPlatesRadioButton = (RadioButton) findViewById(R.id.XvanSystemVehiclePlatesRadioButton);
        systemPlatesRadioButton.setOnClickListener(systemPlatesRadioButtonListener);

        userPlatesRadioButton = (RadioButton) findViewById(R.id.XvanChangedVehiclePlatesRadioButton);
        userPlatesRadioButton.setOnClickListener(userPlatesRadioButtonListener);

        saveSettingsButton = (Button) findViewById(R.id.XvanSaveSettingsButton);
        saveSettingsButton.setOnClickListener(saveSettingsButtonListener);

        printInFile = (CheckBox)findViewById(R.id.XvanSettingsFilePrintingCheckBox);

        userPlatesEditText = (EditText) findViewById(R.id.XvanSystemVehiclePlatesEditText);

        // These calls must come after every findViewById above, since they set the state of both
        // radio buttons, the text box and the checkbox.
        setPlatesRadioButton(xVanPreferencesManager);
        setPrintingOptions(xVanPreferencesManager);

    }

    private void setPrintingOptions(XVanSharedPreferencesManager xVanPreferencesManager){
        if (xVanPreferencesManager.getPrintInFile()){
            printInFile.setChecked(true);
        }else{
            printInFile.setChecked(false);
        }
    }

    /**
     * The system button's label gets the plates of the app's SLM object appended. Any stored plate
     * type other than "system" (in any case) counts as user plates. For example, a stored
     * "ABC-1234" checks the user button and fills the box with it.
     */
    private void setPlatesRadioButton(XVanSharedPreferencesManager xVanPreferencesManager){
        // Setting data to the buttons
        systemPlatesRadioButton.setText(
                systemPlatesRadioButton.getText()
                        +" " + (((XVanApp)getApplication())
                            .getSlm().getSLMPlates()));


        if (xVanPreferencesManager.getPlateType().equalsIgnoreCase("system")){
            systemPlatesRadioButton.setChecked(true);
            if (userPlatesEditText.getText().length()>0){
                userPlatesEditText.getText().clear();
            }
        }else{
            userPlatesRadioButton.setChecked(true);
            userPlatesEditText.setText(xVanPreferencesManager.getPlateType());
        }

    }


    /**
     * Executed with a single argument, "insert" or "update". String.valueOf turns it into the
     * action passed to DatabaseFunctions together with the plates.
     */
    class saveUserDetailsInTblUserDataAsyncTask extends
            AsyncTask<Object, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Object... operation) {
            String platesUtilized = "";
            String action = String.valueOf(operation[0]);
            // System plates, or neither button checked, leave platesUtilized as the empty string,
            // so the database call still runs with empty plates.
            if (userPlatesRadioButton.isChecked()){
                if (userPlatesEditText.getText().toString().length()>0
                        && !userPlatesEditText.getText().toString()
                        .equalsIgnoreCase("")){
                    platesUtilized=userPlatesEditText.getText().toString();
                }else{
                    Toast.makeText(activityContext,
                            getString(R.string.XvanSettingErronInPlatesInput),
                            Toast.LENGTH_SHORT).show();
                }
            }else if (systemPlatesRadioButton.isChecked()){
                platesUtilized="";
            }

            return DatabaseFunctions.insertOrUpdateUserPlatesInTblUserData(
                    activityContext,
                    platesUtilized,
                    action);
        }

        @Override
        protected void onPostExecute(JSONArray result) {


            // A null result gives a fatal message. Otherwise the first element's "success" flag
            // chooses between showing its "description" as fatal and a saved toast. Malformed JSON
            // is shown only as an informative message.
            if (result == null) {

                showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                try {
                    JSONObject oResultObj = result.getJSONObject(0);
                    if (!oResultObj.getBoolean("success")) {

                        showFatalMessage(oResultObj.getString("description"));
                    } else {
                        Toast.makeText(activityContext
                                , getString(R.string.XVanSettingsSaved), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    showInformativeMessage(ex.getMessage());
                }
            }
        }
    }


    /**
     * Reads the current SLM id from the application object on the background thread and asks
     * DatabaseFunctions whether tblUserData already holds it.
     */
    class checkSlmExistenceInTblUserDataAsyncTask extends
            AsyncTask<Void, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Void... unused) {

            String slmId = ((XVanApp)activityContext.getApplication())
                    .getSlm().getSlmid();
            return DatabaseFunctions
                    .checkIfCurrentSlmExistsInTblUserData(activityContext, slmId);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // The progress dialog is dismissed before any branch, so it closes on every outcome,
            // including errors.
            dismissActivitysProgressDialog();

            if (result == null) {

                showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                try {
                    JSONObject oResultObj = result.getJSONObject(0);
                    if (!oResultObj.getBoolean("success")) {

                        showFatalMessage(oResultObj.getString("description"));
                    } else {
                        JSONArray oResponseData = oResultObj
                                .getJSONArray("data");
                        if (oResponseData == null) {
                            showInformativeMessage(activityContext
                                    .getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {
                            // An empty "data" array means this SLM has no row yet, so it is
                            // inserted. One or more rows mean the existing row is updated.
                            if (oResponseData.length()==0){
                                new saveUserDetailsInTblUserDataAsyncTask().
                                        execute("insert");

                            }else{
                                new saveUserDetailsInTblUserDataAsyncTask().
                                        execute("update");                            }
                        }
                    }
                } catch (JSONException ex) {
                    showInformativeMessage(ex.getMessage());
                }
            }
        }

    }

}
