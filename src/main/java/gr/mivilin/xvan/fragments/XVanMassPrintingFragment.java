/*
 * Loads the documents waiting for mass printing on a background task, shows how many there are,
 * and on a button press asks for confirmation before handing them to printing. onViewCreated
 * starts getDocumentsForMassPrintingAsyncTask. Its onPostExecute splits the rows into
 * index-aligned lists of printable documents, counts the rest in documentsWithoutPrintoutID, and
 * then wires up massPrintingButtonListener. That listener calls startMassPrinting, whose confirm
 * button uses startDocumentPrintingClickListener to either run setDocumentNumber or launch the
 * Bluetooth printing activity of a separate package.
 */
package gr.mivilin.xvan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragment;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.supConnectors.setDocumentNumber;

import java.util.ArrayList;

import org.json.JSONException;

public class XVanMassPrintingFragment extends CustomFragment {
    /**
     * Number of retrieved rows that lack an invmasterid or a printoutid. The task adds to it and
     * the confirmation dialog shows it.
     */
    private int documentsWithoutPrintoutID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        showView(R.layout.xvan_mass_printing_fragment, inflater, parent);

        // Reset here because the task only increments the counter, so each new view starts
        // counting from zero.
        documentsWithoutPrintoutID=0;

        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Started only once the view exists, because onPostExecute looks up its widgets in
        // layoutView.
        new getDocumentsForMassPrintingAsyncTask().execute();
    }

    /**
     * The three arguments are parallel: entry i of each describes the same document. An empty
     * printoutIDs means nothing can be printed, so the dialog only offers an OK that closes the
     * host activity. Otherwise the dialog reports the skipped count and lets the user confirm or
     * cancel.
     */
    private void startMassPrinting(ArrayList<String> documentIDs, ArrayList<String> printoutIDs, int[] copies) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

        builder.setTitle(R.string.app_name);

        // Example: five rows all missing printoutid leave both lists empty, so this branch runs
        // with the general message.
        if(printoutIDs.size()==0) {
            builder.setMessage(getString(R.string.XVanMassPrintingDocumentsWithoutPrintoutDialogMessageGeneral));
            builder.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activityContext.finish();
                }
            });
        } else {
            // The skipped count is formatted into the message even when it is zero.
            builder.setMessage(getString(R.string.XVanMassPrintingDocumentsWithoutPrintoutDialogMessage,documentsWithoutPrintoutID));
            builder.setPositiveButton(R.string.OKAlertBtn, new startDocumentPrintingClickListener(documentIDs, printoutIDs, copies));
            builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activityContext);

        dialog.show();
    }

    /**
     * Keeps the aligned lists and copies array until the user confirms the dialog.
     */
    private class startDocumentPrintingClickListener implements DialogInterface.OnClickListener {

        private ArrayList<String> documentIDs;
        private ArrayList<String> printoutIDs;
        private int[] documentCopies;

        public startDocumentPrintingClickListener(ArrayList<String> documentIDs, ArrayList<String> printoutIDs, int[] documentCopies) {
            this.documentIDs = documentIDs;
            this.printoutIDs = printoutIDs;
            this.documentCopies = documentCopies;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Converted to arrays because both printing paths below take String arrays rather than
            // lists.
            String[] documentIDsArray = documentIDs.toArray(new String[documentIDs.size()]);
            String[] printoutIDsArray = printoutIDs.toArray(new String[printoutIDs.size()]);

            try {
                // A configuration value of exactly 1 routes printing through setDocumentNumber. In
                // that path this fragment does not finish the activity itself.
                if(((XVanApp)activityContext.getApplication()).getConfigurationObject().getSetDocnumOnPrint()==1) {
                    new setDocumentNumber(activityContext, documentIDsArray, printoutIDsArray, documentCopies, true, true, true).execute();

                } else {

                    // The explicit component targets an activity in another package, so the extra
                    // keys below are the contract that activity reads.
                    Intent startPrintingIntent = new Intent();
                    // The "%1s" format only sets a minimum width of one, so this gives
                    // "gr.mivilin.pocketbizprinting" unchanged.
                    startPrintingIntent.setComponent(new ComponentName(""+String.format("%1s.pocketbizprinting", "gr.mivilin"), "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));
                    startPrintingIntent.putExtra("documentIDs", documentIDsArray);
                    startPrintingIntent.putExtra("printoutIDs", printoutIDsArray);
                    startPrintingIntent.putExtra("slmid", ((XVanApp) activityContext.getApplication()).getSlm().getSlmid());
                    startPrintingIntent.putExtra("Copies", documentCopies);
                    startPrintingIntent.putExtra("isMassPrinting", true);
                    startPrintingIntent.putExtra("theme", ((XVanApp)activityContext.getApplication()).getConfigurationObject().getTheme());
                    startPrintingIntent.putExtra("PrintingType", "Invoice");
                    startPrintingIntent.putExtra("UpdateDatabase", true);
                    activityContext.startActivity(startPrintingIntent);
                    // Finished after starting the printer activity so that returning from printing
                    // does not land back on this screen.
                    activityContext.finish();
                }
            } catch (Exception ex) {
                // Any failure here, including ActivityNotFoundException when the printing package
                // is absent, ends in the same toast.
                ex.printStackTrace();
                Toast.makeText(activityContext,activityContext.getString(R.string.XVanNoPrinting),Toast.LENGTH_LONG).show();
            }
        }
    }

    class getDocumentsForMassPrintingAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Void... params) {

            JSONArray JSONResult = DatabaseFunctions.getDocumentsForMassPrinting(activityContext, null);

            return JSONResult;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // A null result means the database call itself failed, as opposed to a reported
            // failure inside the response.
            if(result==null){
                showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                try {
                    // Expects the first element to carry a "success" flag, plus either
                    // "description" on failure or a "data" array on success.
                    JSONObject jObj = result.getJSONObject(0);

                    if(!jObj.getBoolean("success")) {
                        showFatalMessage(jObj.getString("description"));
                        activityContext.setResult(Activity.RESULT_OK);
                    } else {

                        JSONArray responseJSONArray = jObj.getJSONArray("data");

                        if(responseJSONArray==null){
                            showFatalMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                            return;
                        }

                        if(responseJSONArray.length()==0){
                            showFatalMessage(activityContext.getString(R.string.XVanNoInvoicesRetrieved));
                            return;
                        }

                        ArrayList<String> documentIDs = new ArrayList<>(responseJSONArray.length());
                        ArrayList<String> printoutIDs = new ArrayList<>(responseJSONArray.length());
                        int[] copies = new int[responseJSONArray.length()];

                        JSONObject itemJSONObject;

                        // Example: four rows where row 2 has a null printoutid give three entries
                        // per list, copies[0..2] set, copies[3] left at 0, and a counter of 1.
                        for(int i=0;i<responseJSONArray.length();i++) {
                            itemJSONObject = responseJSONArray.getJSONObject(i);
                            // Both ids must be non-null for a row to be printable. optInt yields 0
                            // when "copies" is absent.
                            if(!itemJSONObject.isNull("invmasterid") && !itemJSONObject.isNull("printoutid")) {
                                // copies are kept at the same index as their document
                                copies[documentIDs.size()] = itemJSONObject.optInt("copies");
                                documentIDs.add(itemJSONObject.optString("invmasterid"));
                                printoutIDs.add(itemJSONObject.optString("printoutid"));
                            } else {
                                documentsWithoutPrintoutID +=1;
                            }
                        }

                        TextView vanStatementTV;

                        //fill view
                        vanStatementTV = (TextView) layoutView.findViewById(R.id.XVanDocumentsForMassPrintingTextView);

                        // Shows the total number of rows, including those that will be skipped for
                        // lacking an id.
                        vanStatementTV.setText(String.format(activityContext.getString(R.string.XVanMassPrintingNumberOfDocuments), responseJSONArray.length()));

                        Button massPrintingButton = (Button)layoutView.findViewById(R.id.XVanMassPrintingButton);

                        // The button gets a listener only on this success path, so on every error
                        // path tapping it does nothing.
                        massPrintingButton.setOnClickListener(new massPrintingButtonListener(documentIDs, printoutIDs, copies));
                    }

                } catch (JSONException e) {
                    showFatalMessage(e.getMessage());
                }
            }
        }

    }

    /**
     * Holds the parsed lists so that each tap reopens the confirmation dialog with the same data.
     */
    private class massPrintingButtonListener implements View.OnClickListener {

        private ArrayList<String> documentIDs;
        private ArrayList<String> printoutIDs;
        private int[] documentCopies;

        public massPrintingButtonListener(ArrayList<String> documentIDs, ArrayList<String> printoutIDs, int[] documentCopies) {
            this.documentIDs = documentIDs;
            this.printoutIDs = printoutIDs;
            this.documentCopies = documentCopies;
        }

        @Override
        public void onClick(View v) {
            startMassPrinting(documentIDs, printoutIDs, documentCopies);
        }
    }

}
