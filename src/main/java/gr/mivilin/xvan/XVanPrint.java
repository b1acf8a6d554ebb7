/*
 * Turns a stored document into printer-ready text and hands it to a printing activity, either for
 * one document or for a list of documents in turn. onCreate starts the configuration tasks and
 * then a chain of AsyncTasks, where each onPostExecute starts the next step: the printout id and
 * copy count, the header, detail and footer templates, the document's line count, the header row
 * and then the detail rows. handlePrintouts fills the templates into finalPrintString. Tokens
 * between $ signs are left-aligned and tokens between # signs are right-aligned, and each one is
 * padded or cut to its own width. Running totals and per-rate VAT entries are kept in fields while
 * detail rows are rendered; the footer reads them, and mass printing resets them for each
 * document. With the printed extra, the activity marks documents as printed instead of rendering
 * them.
 */
package gr.mivilin.xvan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.extras.ErrorMessageFactoryOrder;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.application.ApplicationInitialization;
import gr.mivilin.xvan.application.ConfigObjectXvan;
import gr.mivilin.xvan.application.GetConfiguration;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.extras.XVanAppHolder;
import gr.mivilin.xvan.usageclasses.PrintoutDetails;
import gr.mivilin.xvan.usageclasses.VatDetail;
import gr.mivilin.xvan.usageclasses.XVanMenuListItem;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class XVanPrint extends CustomFragmentActivity {

	/**
	 * Id of the document being rendered, or -1 when the extra is missing; in that case a single
	 * print starts no retrieval. In mass printing it is overwritten with each listed id before
	 * that document's chain starts, and the later tasks read it from here rather than from their
	 * arguments.
	 */
	private Integer invmasterid;
	/**
	 * Holds exactly one PrintoutDetails once the templates are loaded, because it is cleared
	 * before each add. Every reader uses index 0, so the templates, header row and detail rows of
	 * the current document all live in that single entry.
	 */
	private ArrayList<PrintoutDetails> printoutDetailsList;
	/**
	 * Forwarded to the print activity. After the printed status is saved, it decides between
	 * finish and refreshLayout.
	 */
	private boolean comesFromHeaderFragment;
	/**
	 * Id given to refreshLayout for the view to reopen, and also forwarded to the print activity;
	 * -1 when the extra is absent.
	 */
	private Integer currentWrhid;
	/**
	 * When true, a finished or skipped document moves on to the next id instead of ending the
	 * activity, and all texts are gathered into one print request.
	 */
	private boolean isMassPrinting;
	/**
	 * Null when the extra is missing, because the empty list created in onCreate is replaced by
	 * the extra's value.
	 */
	private ArrayList<Integer> invmasterIdsForMassPrinting;
	/**
	 * Number of documents still to render. It is counted down while the index below is counted up,
	 * and handleMassPrinting sends everything once it reaches zero. It is set only when the id
	 * list extra is present, so mass printing expects that list.
	 */
	private Integer invmasterIdsForMassPrintingSize;
	/**
	 * Position in invmasterIdsForMassPrinting of the next document to render.
	 */
	private Integer invmasterIdsForMassPrintingIndex;
	/**
	 * Rendered text of each document, added in handleFooterPrintout together with its id and copy
	 * count, so the three lists stay aligned by position. A skipped document adds to none of them.
	 */
	private ArrayList<String> massPrintingValues;
	/**
	 * Used with the printed extra: the status update then covers the whole id list instead of
	 * invmasterid alone.
	 */
	private boolean comesFromMassPrinting;
	/**
	 * Copy count read in the first retrieval step. It is sent with the single print intent or
	 * recorded in massPrintedCopies.
	 */
	private int documentCopies;
	/**
	 * Ids and copies of the documents rendered in mass printing, in the order of their texts.
	 */
	private ArrayList<Integer> massPrintedIds = new ArrayList<Integer>();
	private ArrayList<Integer> massPrintedCopies = new ArrayList<Integer>();

	// Tokens for x-van print
	private int totalPages;
	/**
	 * Line count of the document from the database, used only to compute totalPages.
	 */
	private int numberOfLines;
	/**
	 * Sum of the QTYB detail values, added as each detail token is rendered and printed raw by the
	 * TOTQTYB footer token.
	 */
	private float totalqtyb;
	/**
	 * Sum of the QTYA or Q detail values, printed by the TOTQTYA footer token.
	 */
	private float totalqtya;
	/**
	 * Net and VAT values of the latest detail row, read in
	 * handleSpecialDatabaseTokensNeededForFooter and then added to the running sums.
	 */
	private float ssdnetValue;
	private float ssdvatValue;
	/**
	 * Sum of row VAT values, printed by TOTALVAT.
	 */
	private float totalvat;
	/**
	 * Sum of the TOTAMOUNT line amounts (quantity times price, before discounts), printed by
	 * TOTNODISC.
	 */
	private float totnodisc;
	/**
	 * Sum of the four discount columns over all rows, rounded after each row, printed by TOTDISC.
	 */
	private float totdisc;
	/**
	 * Sum of row net values, printed by FINALTOT.
	 */
	private float finalTot;
	private float price;
	private float qtya;
	/**
	 * One VatDetail per rendered detail row, keyed by the VAT rate text. The TOTAL<rate> and
	 * VATVAL<rate> footer tokens are summed from it.
	 */
	private ArrayList<VatDetail> vatDetailList;
	/**
	 * Sum of net plus VAT over the rows, printed by TOTWITHVAT or TWV.
	 */
	private float totwithvat;

	/**
	 * Lock held by dismissActivitysProgressDialog around the dismiss call.
	 */
	protected final Object locker = new Object();

	/**
	 * Holds the text of the latest message. showNewDialog reads it when the dialog is built, not
	 * when the message is posted.
	 */
	protected IResult generalResult;

	/**
	 * Only closes the dialog. Informative and application messages use it, so the activity stays
	 * open after them.
	 */
	protected OnClickListener OKbtn_Click = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Closes the dialog and finishes the activity. Every fatal message uses it, so acknowledging
	 * any fatal error ends the activity.
	 */
	protected OnClickListener OKbtnError_Click = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activityContext.finish();
		}
	};

	/**
	 * Runnable form of dismissActivitysProgressDialog, for code that must post the dismiss instead
	 * of calling it.
	 */
	protected Runnable dismissActivitysProgressDialog = new Runnable() {
		@Override
		public void run() {
			dismissActivitysProgressDialog();
		}
	};

	/**
	 * Text built for the current document. The page-1 header (or the single-page header) is
	 * assigned to it rather than appended, which starts each document afresh during mass printing.
	 */
	private String finalPrintString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addWatermarkIfNeeded(false,
				"release",
				210723113,
				"9.0.0.210723(1137)-63a5c17");

		setContentView(R.layout.xvan_print);

		// -1 marks the absence of a document id, which the single-print branch below checks.
		invmasterid = getIntent().getIntExtra("invmasterid", -1);

		printoutDetailsList = new ArrayList<PrintoutDetails>();

		// Creates the VatDetail list before any rendering, because
		// handleSpecialDatabaseTokensNeededForFooter adds to it unconditionally.
		initializeTokenValues();

		currentWrhid = getIntent().getIntExtra("currentWrhid", -1);

		comesFromHeaderFragment = getIntent().getBooleanExtra(
				"headerFragment", false);

		isMassPrinting = getIntent().getBooleanExtra("isMassPrinting", false);

		invmasterIdsForMassPrinting = new ArrayList<Integer>();

		invmasterIdsForMassPrinting = getIntent().getIntegerArrayListExtra(
				"invmasterIdsForMassPrinting");

		// The remaining count is set only when the list extra exists.
		if (invmasterIdsForMassPrinting != null) {
			invmasterIdsForMassPrintingSize = invmasterIdsForMassPrinting
					.size();
		}

		invmasterIdsForMassPrintingIndex = 0;

		massPrintingValues = new ArrayList<String>();

		comesFromMassPrinting = getIntent().getBooleanExtra(
				"comesFromMassPrinting", false);

		// When initApplication reports true, initialization runs first and then starts the
		// configuration load; otherwise only the configuration is loaded. Either way, these tasks
		// start before the print chain below, which later reads the configuration object for the
		// A4 flag and the printer name.
		if (((XVanApp) activityContext.getApplication()).initApplication()) {
			new InnerAppInit(
					activityContext,
					((XVanApp) activityContext.getApplication()).getSlmid(),
					activitysProgressDialog, savedInstanceState).execute();

		} else {
			new LoadingGetConfiguration(activityContext, activitysProgressDialog,
					savedInstanceState).execute();
		}

		// Mass printing shows its own progress dialog and starts the first document; everything
		// after that is driven by the task chain.
		if (isMassPrinting) {

			activitysProgressDialog = ProgressDialog.show(activityContext,
					activityContext.getString(R.string.XVanProgressDialogTitle),
					activityContext
							.getString(R.string.XVanPrintingProcessPreparation));

			handleMassPrinting();

		} else {
			// The printed extra takes precedence over invmasterid: nothing is rendered, and only
			// the document status is updated.
			if (getIntent().getBooleanExtra("printed", false)) {
				setDocumentStatusToPrinted();
			} else if (invmasterid != -1) {
				executePrintoutRetrievalAsyncTask(invmasterid);
			}

		}

	}

	/**
	 * Resets the running sums and starts a new VatDetail list, so one document's totals do not
	 * carry into the next in mass printing. numberOfLines, totalPages and finalPrintString are not
	 * reset here; the later steps overwrite them.
	 */
	private void initializeTokenValues() {

		vatDetailList = new ArrayList<VatDetail>();

		totalqtyb = 0;
		totalqtya = 0;
		price = 0;
		qtya = 0;
		ssdnetValue = 0;
		ssdvatValue = 0;
		totwithvat = 0;
		finalTot = 0;
		totalvat = 0;
		totnodisc = 0;
		totdisc = 0;

	}

	/**
	 * Advances mass printing one document at a time. Each document's chain ends by coming back
	 * here after the count has been decreased and the index increased, either from
	 * handleFooterPrintout or from a skip. Example: with ids [7, 9], document 7 is rendered,
	 * leaving count 1 and index 1; then document 9 is rendered, leaving count 0; the next call
	 * sends both texts in a single intent.
	 */
	private void handleMassPrinting() {

		if (invmasterIdsForMassPrintingSize > 0) {
			invmasterid = invmasterIdsForMassPrinting
					.get(invmasterIdsForMassPrintingIndex);

			initializeTokenValues();
			executePrintoutRetrievalAsyncTask(invmasterid);

		} else {
			// Also reached when the list was empty from the start; the intent then carries empty
			// lists.
			dismissActivitysProgressDialog();

			// All texts go in one intent. The id and copy lists are aligned with the texts by
			// position.
			Intent printIntent = new Intent(
					"gr.mivilin.BluetoothPrinting.BluetoothPrintingActivity");

			printIntent.putExtra("isMassPrinting", true);
			printIntent.putStringArrayListExtra("massPrintingValues",
					massPrintingValues);
			printIntent.putIntegerArrayListExtra("invmasterIdsForIntent",
					massPrintedIds);
			printIntent
					.putExtra("documentCopiesList", massPrintedCopies);

			// The encoding is "Cp1253" only when the configured printer name equals "MyPrinter"
			// (case ignored); every other name gives "Epson". This reads the configuration object,
			// so it must be loaded by the time rendering ends.
			if (!((XVanApp) getApplicationContext())
					.getConfigurationObject().getPrinterName()
					.equalsIgnoreCase("MyPrinter")) {
				printIntent.putExtra("Encoding", "Epson");
			} else {
				printIntent.putExtra("Encoding", "Cp1253");
			}

			startActivity(printIntent);

			// Finishing removes this activity, so the printing activity is not stacked on top of
			// it.
			finish();

		}
	}

	/**
	 * Starts the first step of the chain for the given document id.
	 */
	private void executePrintoutRetrievalAsyncTask(Integer invmasterid) {
		new executePrintoutRetrievalAsyncTask().execute(invmasterid);

	}

	/**
	 * First step: finds which printout template applies to the document and how many copies to
	 * print, then starts loading that template.
	 */
	class executePrintoutRetrievalAsyncTask extends
			AsyncTask<Object, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONArray doInBackground(Object... args) {
			// Runs off the UI thread. args[0] is the document id passed to execute.
			return DatabaseFunctions.getPrintoutId(activityContext,
					(Integer) args[0]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// Every task in the chain checks its response in the same order: a null result, then
			// the success flag of the first object (with description as the error text), then the
			// data array. Each failure shows a fatal dialog that ends the activity once
			// acknowledged; RESULT_OK is set on these paths as well.
			if (result == null) {
				showFatalMessage(activityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
				activityContext.setResult(RESULT_OK);
				return;
			}

			try {
				JSONObject resultJSONObject = result.getJSONObject(0);

				// Check for error
				boolean success = resultJSONObject.getBoolean("success");

				if (!success) { // Error getting data from database
					String databaseErrorMessage = resultJSONObject
							.getString("description");
					showFatalMessage(databaseErrorMessage);
					activityContext.setResult(RESULT_OK);
					return;
				}

				// Everything went OK, process retrieved result
				JSONArray resultsJSONArray = resultJSONObject
						.getJSONArray("data");
				if (resultsJSONArray == null) {
					showFatalMessage(activityContext
							.getString(R.string.ErrorRetrievingDataFromDatabase));
					activityContext.setResult(RESULT_OK);
					return;
				} else {
					// A document with no template shows the fatal dialog even during mass
					// printing, unlike the empty-row cases in the later steps, which skip to the
					// next document.
					if (resultsJSONArray.length() == 0) {
						showFatalMessage(activityContext
								.getString(R.string.XVanPrintoutIdNotAvailable));
						activityContext.setResult(RESULT_OK);
						return;
					} else {
						JSONObject printout = resultsJSONArray.getJSONObject(0);

						// A missing printoutid reads as 0 and is still queried. Copies is kept in
						// a field; mass printing records it with the document's text.
						Integer printoutId = printout.optInt("printoutid");
						setDocumentCopies(printout.optInt("Copies"));

						executeGetPrintoutValuesByPrintoutId(printoutId);

					}
				}

			} catch (Exception e) {
				showFatalMessage(e.getMessage());
				activityContext.setResult(RESULT_OK);
			}

		}
	}

	private void executeGetPrintoutValuesByPrintoutId(Integer printoutId) {
		new GetPrintoutValuesByPrintoutIdAsyncTask().execute(printoutId);

	}

	/**
	 * Public setter used by the first step to store the copy count read with the printout id.
	 */
	public void setDocumentCopies(int documentCopies) {
		this.documentCopies = documentCopies;
	}

	/**
	 * Second step: loads the template texts, the detail lines per page, the two SQL texts and the
	 * always-print flags, then starts the line count.
	 */
	class GetPrintoutValuesByPrintoutIdAsyncTask extends
			AsyncTask<Integer, Void, JSONArray> {

		/**
		 * Argument remembered in doInBackground; -1 until then.
		 */
		Integer printoutId = -1;

		@Override
		protected JSONArray doInBackground(Integer... args) {

			printoutId = args[0];

			return DatabaseFunctions.getPrintoutDetails(activityContext,
					printoutId);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result == null) {
				showFatalMessage(activityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
				activityContext.setResult(RESULT_OK);
				return;
			}

			try {
				JSONObject resultJSONObject = result.getJSONObject(0);

				// Check for error
				boolean success = resultJSONObject.getBoolean("success");

				if (!success) { // Error getting data from database
					String databaseErrorMessage = resultJSONObject
							.getString("description");
					showFatalMessage(databaseErrorMessage);
					activityContext.setResult(RESULT_OK);
					return;
				}

				// Everything went OK, process retrieved result
				JSONArray resultsJSONArray = resultJSONObject
						.getJSONArray("data");
				if (resultsJSONArray == null) {
					showFatalMessage(activityContext
							.getString(R.string.ErrorRetrievingDataFromDatabase));
					activityContext.setResult(RESULT_OK);
					return;
				} else {
					// An empty template row is handled by comparing the runtime class name of
					// activityContext with a fixed string. For other classes, an OK dialog decides
					// what happens next. For the named class, a fatal message is shown instead.
					if (resultsJSONArray.length() == 0) {

						if (!activityContext
								.getClass()
								.toString()
								.equalsIgnoreCase(
										"class gr.mivilin.xvan.XVanActivity")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activityContext);

							builder.setTitle(R.string.MainAlertDialogTitle);
							builder.setMessage(activityContext
									.getString(R.string.XVanPrintoutIdNotAvailable));
							builder.setPositiveButton(
									activityContext.getString(R.string.OKAlertBtn),
									new OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

											// For XVanPrint, a single print ends with RESULT_OK
											// and mass printing skips to the next id. For any
											// other class, a single print reopens the view through
											// refreshLayout, and mass printing skips as well.
											if (activityContext
													.getClass()
													.toString()
													.equalsIgnoreCase(
															"class gr.mivilin.xvan.XVanPrint")) {

												if (!isMassPrinting) {
													activityContext
															.setResult(RESULT_OK);
													activityContext.finish();

												} else {

													invmasterIdsForMassPrintingSize--;
													invmasterIdsForMassPrintingIndex++;
													handleMassPrinting();
												}
											} else {
												if (!isMassPrinting) {

													activityContext
															.setResult(RESULT_OK);
													refreshLayout(currentWrhid);
												} else {

													invmasterIdsForMassPrintingSize--;
													invmasterIdsForMassPrintingIndex++;
													handleMassPrinting();

												}
											}
										}
									});
							builder.create().show();
						}

						else {

							showFatalMessage(activityContext
									.getString(R.string.XVanPrintoutIdNotAvailable));
							activityContext.setResult(RESULT_OK);
							return;
						}

					} else {
						JSONObject printout = resultsJSONArray.getJSONObject(0);

						String printouDescr = "";
						String printouHeader = "";
						String printoutDetail = "";
						String printoutFooter = "";
						int printoutDetailLines;
						String printoutHeaderSQL = "";
						String printoutDetailSQL = "";

						// Each text field is used only when present and not the literal text
						// "null" (case ignored). Otherwise it stays empty, which the renderers
						// treat as a template with no tokens and no line breaks.
						if (printout.has("PrintoutDescr")
								&& !printout.getString("PrintoutDescr")
										.equalsIgnoreCase("null")) {
							printouDescr = printout
									.getString("PrintoutDescr");
						}

						if (printout.has("PrintoutHeader")
								&& !printout.getString("PrintoutHeader")
										.equalsIgnoreCase("null")) {
							printouHeader = printout
									.getString("PrintoutHeader");
						}

						if (printout.has("PrintoutDetail")
								&& !printout.getString("PrintoutDetail")
										.equalsIgnoreCase("null")) {
							printoutDetail = printout
									.getString("PrintoutDetail");
						}

						if (printout.has("PrintoutFooter")
								&& !printout.getString("PrintoutFooter")
										.equalsIgnoreCase("null")) {
							printoutFooter = printout
									.getString("PrintoutFooter");
						}

						// Lines per page for detail rows. handlePrintouts uses it to choose the
						// layout, and the line count is divided by it to get the page count.
						printoutDetailLines = printout
								.optInt("PrintoutDetailLines");

						// The SQL texts are taken as stored, with no check for the literal "null"
						// as the text fields above have.
						if (printout.has("PrintoutHeaderSQL")) {
							printoutHeaderSQL = printout
									.getString("PrintoutHeaderSQL");
						}

						if (printout.has("PrintoutDetailSQL")) {
							printoutDetailSQL = printout
									.getString("PrintoutDetailSQL");
						}

						// Cleared so that index 0 always refers to the current document's
						// template.
						printoutDetailsList.clear();
						printoutDetailsList.add(new PrintoutDetails(
								printouDescr, printouHeader, printoutDetail,
								printoutFooter, printoutDetailLines,
								printoutHeaderSQL, printoutDetailSQL));
						
						// The keys are read exactly as stored. A value of 1 prints the header or
						// footer on every page. Any other value prints it only on the first or
						// last page and fills the other pages with the same number of blank lines.
						printoutDetailsList.get(0).setPrintoutHeaderAlways(printout.optInt("PrintoutHeaderAllways"));
						printoutDetailsList.get(0).setPrintoutFooterAlways(printout.optInt("PrintoutFooterAllways"));
						
						// Rendering cannot start until the page count is known, so the chain
						// continues from here.
						retrieveNumberOfDocumentLines();

					}
				}

			} catch (Exception e) {
				showFatalMessage(e.getMessage());
				activityContext.setResult(RESULT_OK);
			}

		}

	}

	private void retrieveNumberOfDocumentLines() {
		new retrieveNumberOfDocumentLinesAsyncTask().execute();

	}

	/**
	 * Third step: counts the document's lines for paging, then requests the header row.
	 */
	private class retrieveNumberOfDocumentLinesAsyncTask extends
			AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			return DatabaseFunctions.retrieveNumberOfDocumentLines(
					activityContext, invmasterid);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result == null) {
				showFatalMessage(activityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
				activityContext.setResult(RESULT_OK);
				return;
			}

			try {
				JSONObject resultJSONObject = result.getJSONObject(0);

				// Check for error
				boolean success = resultJSONObject.getBoolean("success");

				if (!success) { // Error getting data from database
					String databaseErrorMessage = resultJSONObject
							.getString("description");
					showFatalMessage(databaseErrorMessage);
					activityContext.setResult(RESULT_OK);
					return;
				}

				// Everything went OK, process retrieved result
				JSONArray resultsJSONArray = resultJSONObject
						.getJSONArray("data");
				if (resultsJSONArray == null) {
					showFatalMessage(activityContext
							.getString(R.string.ErrorRetrievingDataFromDatabase));
					activityContext.setResult(RESULT_OK);
					return;
				} else {

					JSONObject linesCountJSONObject = resultsJSONArray
							.getJSONObject(0);

					// Example: 23 lines with 10 detail lines per page gives ceil(2.3) = 3 pages.
					// With 1000 per page it gives 1, although handlePrintouts then takes the
					// single-page path anyway.
					numberOfLines = linesCountJSONObject.optInt("lines");

					if (printoutDetailsList.get(0).getPrintoutDetailLines() > 0) {
						totalPages = (int) Math.ceil(((double) numberOfLines / (double) printoutDetailsList
								.get(0).getPrintoutDetailLines()));
					}
					retrieveTokensFromDatabase("header");

				}

			} catch (Exception e) {
				// Unlike the other steps, a failure here shows an informative dialog, so the
				// activity stays open and the chain stops.
				e.printStackTrace();
				showInformativeMessage(e.getMessage());
			}

		}

	}

	private void retrieveTokensFromDatabase(String cmd) {
		new RetrievingDatabaseValuesForReplacingTokensAsyncTask()
				.execute(cmd);
	}

	/**
	 * Fourth and fifth steps: the same task runs first with "header" and then with "detail", each
	 * with the matching SQL text from the template.
	 */
	class RetrievingDatabaseValuesForReplacingTokensAsyncTask extends
			AsyncTask<String, Void, JSONArray> {

		/**
		 * Stage name kept so that onPostExecute knows which stage finished. Any other command
		 * returns null and ends in the fatal path.
		 */
		private String value;

		@Override
		protected JSONArray doInBackground(String... args) {
			value = args[0];

			if (value.equalsIgnoreCase("header")) {
				return DatabaseFunctions
						.getDatabaseValuesForReplacingTokensInHeaderAndFooter(
								activityContext,
								invmasterid,
								printoutDetailsList.get(0)
										.getPrintoutHeaderSQL());
			} else if (value.equalsIgnoreCase("detail")) {
				return DatabaseFunctions
						.getDatabaseValuesForReplacingTokensInDetail(
								activityContext, invmasterid,
								printoutDetailsList.get(0)
										.getPrintoutDetailSQL());
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result == null) {
				showFatalMessage(activityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
				activityContext.setResult(RESULT_OK);
				return;
			}

			try {
				JSONObject resultJSONObject = result.getJSONObject(0);

				// Check for error
				boolean success = resultJSONObject.getBoolean("success");

				if (!success) { // Error getting data from database
					String databaseErrorMessage = resultJSONObject
							.getString("description");
					showFatalMessage(databaseErrorMessage);
					activityContext.setResult(RESULT_OK);
					return;
				}

				// Everything went OK, process retrieved result
				JSONArray resultsJSONArray = resultJSONObject
						.getJSONArray("data");
				if (resultsJSONArray == null) {
					showFatalMessage(activityContext
							.getString(R.string.ErrorRetrievingDataFromDatabase));
					activityContext.setResult(RESULT_OK);
					return;
				} else {

					// No rows for either stage ends a single print with a fatal dialog. In mass
					// printing, the document is skipped without adding a text, and the next one
					// starts.
					if (resultsJSONArray.length() == 0) {

						if (!isMassPrinting) {
							showFatalMessage(activityContext
									.getString(R.string.XVanPrintValuesMissing));
							activityContext.setResult(RESULT_OK);
						} else {
							invmasterIdsForMassPrintingSize--;
							invmasterIdsForMassPrintingIndex++;
							handleMassPrinting();
						}

						return;
					}

					else {

						// The header stage keeps only the first row, while the detail stage keeps
						// the whole array, one element per printed line. handlePrintouts runs only
						// after both are stored.
						if (value.equalsIgnoreCase("header")) {

							JSONObject tokensJSONObject = resultsJSONArray
									.getJSONObject(0);
							printoutDetailsList.get(0)
									.setPrintoutHeaderJSONObject(
											tokensJSONObject);

							retrieveTokensFromDatabase("detail");

						} else if (value.equalsIgnoreCase("detail")) {
							printoutDetailsList.get(0)
									.setPrintoutDetailJSONArray(
											resultsJSONArray);
							handlePrintouts();
						}

					}
				}

			} catch (Exception e) {
				showFatalMessage(e.getMessage());
				activityContext.setResult(RESULT_OK);
			}

		}

	}

	/**
	 * Renders each row of detailArray with the detail template and appends it to finalPrintString.
	 * Footer totals are added before the template is filled, so a row counts once each time it is
	 * passed here. With isClean true (single-page layout) the footer follows at once as page 1 of
	 * 1, which ends the document. With false, the caller handles paging and the footer.
	 */
	private void handleDetailPrintout(JSONArray detailArray, boolean isClean) {

		try {
			for (int i = 0; i < detailArray.length(); i++) {
				JSONObject dataJSONObject = detailArray.getJSONObject(i);
				String parsedString;

				// get the special tokens that are needed for footer printout
				handleSpecialDatabaseTokensNeededForFooter(dataJSONObject);

				// parse all the tokens of the detail line
				parsedString = parseStringAndReplaceTokens(
						parseStringAndReplaceTokens(printoutDetailsList.get(0)
								.getPrintoutDetail(), dataJSONObject,
								"leftAllignment", "detail", 0, 0),
						dataJSONObject, "rightAllignment", "detail", 0, 0);

				finalPrintString += parsedString;

			}

			if (isClean) {
				handleFooterPrintout(printoutDetailsList.get(0)
						.getPrintoutFooterJSONObject(), 1, 1);
			}

		} catch (Exception e) {
			showFatalMessage(e.getMessage());
			activityContext.setResult(RESULT_OK);
		}

	}

	/**
	 * Lays out the whole document. In the paged layout, every page has a header slot, a fixed
	 * number of detail slots and a footer slot. A slot that is not printed gets as many CRLF pairs
	 * as its template holds, so every page keeps the same height. The paged path reaches
	 * handleFooterPrintout on the last page; the single-page path reaches it through
	 * handleDetailPrintout.
	 */
	private void handlePrintouts() {
		String parsedString = "";
		try {

			// 1 separates pages with a form feed; any other value uses CRLF.
			int printA4 = ((XVanApp) getApplication())
					.getConfigurationObject().getPrintA4();

			// CRLF counts of the templates, used as the height of the blank slots.
			int lineChangesNumberHeader = calculateNumberOfLineChange(printoutDetailsList
					.get(0).getPrintoutHeader());
			int lineChangesNumberDetail = calculateNumberOfLineChange(printoutDetailsList
					.get(0).getPrintoutDetail());
			int lineChangesNumberFooter = calculateNumberOfLineChange(printoutDetailsList
					.get(0).getPrintoutFooter());

			int printoutDetailLines = printoutDetailsList.get(0)
					.getPrintoutDetailLines();

			String printoutHeaderString = printoutDetailsList.get(0)
					.getPrintoutHeader();
			JSONObject printoutHeaderJSONObject = printoutDetailsList.get(0)
					.getPrintoutHeaderJSONObject();

			JSONArray printoutDetailJSONArray = printoutDetailsList.get(0)
					.getPrintoutDetailJSONArray();
			JSONObject printoutFooterJSONObject = printoutDetailsList.get(0)
					.getPrintoutFooterJSONObject();

			// A detail-line count of exactly 1000, or 0 or less, selects the single-page layout:
			// the header once, every detail row, then the footer.
			if (printoutDetailLines > 0 && printoutDetailLines != 1000) {

				// Pages are numbered from 1, because the header, footer and page tokens all print
				// i/totalPages.
				for (int i = 1; i <= totalPages; i++) {

					// Page 1 always goes to the else branch. A later page gets a header only when
					// HeaderAlways is 1, and otherwise blank lines of the header's height.
					if(printoutDetailsList.get(0)
							.getPrintoutHeaderAlways() != 1 && (i != 1)) {
						
						finalPrintString += StringUtils.repeat("\r\n", lineChangesNumberHeader);
					}
					else {
						if (i == 1) {
							parsedString = parseStringAndReplaceTokens(
									printoutHeaderString,
									printoutHeaderJSONObject, "leftAllignment",
									"header", i, totalPages);

							// Assigning here discards any text left from the previous document in
							// mass printing.
							finalPrintString = parsedString;

							parsedString = parseStringAndReplaceTokens(
									finalPrintString, printoutHeaderJSONObject,
									"rightAllignment", "header", i, totalPages);

						} else {

							parsedString = parseStringAndReplaceTokens(
									printoutHeaderString,
									printoutHeaderJSONObject, "leftAllignment",
									"header", i, totalPages);

							// This page's header is appended, then the whole accumulated text is
							// scanned for # tokens. Earlier pages' tokens are already replaced, so
							// only the new header's tokens remain.
							finalPrintString += parsedString;

							parsedString = parseStringAndReplaceTokens(
									finalPrintString, printoutHeaderJSONObject,
									"rightAllignment", "header", i, totalPages);

						}

						finalPrintString = parsedString;

						// replacePageToken stops at the first PAGENO of each alignment. On page i,
						// that is the token in the header just added, because earlier headers are
						// already numbered.
						parsedString = replacePageToken(finalPrintString, i,
								totalPages, "leftAllignment");

						finalPrintString = replacePageToken(parsedString, i,
								totalPages, "rightAllignment");
					}

					// Slots of page i are rows (i-1)*n through i*n-1. Example: n = 10 and page 3
					// gives rows 20 to 29; with 23 rows, rows 20 to 22 are printed and 7 slots are
					// blank.
					for (int j = ((i - 1) * printoutDetailLines); j <= (i
							* printoutDetailLines - 1); j++) {

						if (printoutDetailJSONArray != null
								&& (printoutDetailJSONArray.length() - 1) >= j) {

							// Each row is wrapped in its own array so that handleDetailPrintout
							// renders a single line, and isClean false keeps the footer out.
							JSONArray tempArray = new JSONArray();
							tempArray.put(printoutDetailJSONArray
									.getJSONObject(j));
							handleDetailPrintout(tempArray, false);
						}

						else {

							// A slot beyond the last row is filled with the detail template's line
							// count of CRLF pairs.
							finalPrintString += StringUtils.repeat("\r\n",
									lineChangesNumberDetail);

						}

					}
					
					// The last page always gets the full footer. An earlier page gets the footer
					// only when FooterAlways is 1, and otherwise blank lines of the footer's
					// height.
					if(printoutDetailsList.get(0)
							.getPrintoutFooterAlways() != 1 && (i != totalPages)) {
						
						finalPrintString += StringUtils.repeat("\r\n", lineChangesNumberFooter);
					}
					
					else {

					if (i == totalPages) {
						handleFooterPrintout(printoutFooterJSONObject, i, totalPages);
					}

					else {

						// Left pass on the bare footer template, which is appended; the right pass
						// then runs over the whole text.
						parsedString = footerIntermediate(
								printoutDetailsList.get(0).getPrintoutFooter(),
								i, totalPages, "leftAllignment");

						finalPrintString += parsedString;

						parsedString = footerIntermediate(finalPrintString, i,
								totalPages, "rightAllignment");

						finalPrintString = parsedString;

					}

				}

					// Appended after every page, including the last.
					if (printA4 == 1) {
						finalPrintString += "\f";
					} else {
						finalPrintString += "\r\n";
					}

				}
			}

			else {
				// Single-page layout: the header once as page 1 of 1, then every row and the
				// footer through handleDetailPrintout.
				parsedString = parseStringAndReplaceTokens(printoutDetailsList
						.get(0).getPrintoutHeader(),
						printoutHeaderJSONObject, "leftAllignment", "header",
						1, 1);

				finalPrintString = parsedString;

				parsedString = parseStringAndReplaceTokens(finalPrintString,
						printoutHeaderJSONObject, "rightAllignment", "header",
						1, 1);

				finalPrintString = parsedString;

				handleDetailPrintout(printoutDetailJSONArray, true);

			}

		} catch (Exception e) {
			e.printStackTrace();
			showInformativeMessage(e.getMessage());
		}

	}

	/**
	 * Fills the footer of a page that is not the last. PAGENO becomes "page/total" and every other
	 * token becomes blanks of its width, so totals appear only on the last page. Example:
	 * "$TOTALVAT$" (10 wide) becomes 10 spaces; "$PAGENO$" on page 1 of 3 becomes "1/3" plus 5
	 * spaces. After an exception it shows an informative dialog and returns null.
	 */
	private String footerIntermediate(String printoutFooter, int currentPage,
			int totalPages, String cmd) {
		// $$ for left allignment, ## for right allignment

		// get the first part until the $$ token
		String stringToSearch = printoutFooter;
		String tokenString = "";
		String replacementString;
		String parsedString;
		int currIndex = 0;
		int startIndex, endIndex;

		String detectionToken = "";

		if (cmd.equalsIgnoreCase("leftAllignment")) {
			detectionToken = "$";
		} else {
			detectionToken = "#";
		}

		parsedString = printoutFooter;

		try {
			// stringToSearch shrinks past each token, while replacements are made in parsedString.
			// Every replacement keeps the token's width, so parsedString keeps its length.
			while (currIndex <= parsedString.length()) {
				startIndex = stringToSearch.indexOf(detectionToken);
				if (startIndex == -1) {
					return parsedString;
				}

				endIndex = stringToSearch.substring(startIndex + 1,
						stringToSearch.length()).indexOf(detectionToken);

				// to include $, before was not included (one before
				// startIndex)
				endIndex += 1;

				// No closing delimiter: the text is returned as it is, and a lone opener is left
				// unchanged.
				if (endIndex == 0) {
					return parsedString;
				} else {
					// the real startIndex is the old startIndex + 1
					startIndex++;

					// compute real end index
					endIndex = endIndex + startIndex;

					tokenString = stringToSearch.substring(startIndex - 1,
							endIndex);

					if (tokenString.replace(detectionToken, "").trim()
							.equalsIgnoreCase("PAGENO")) {
						replacementString = String.valueOf(currentPage) + "/"
								+ String.valueOf(totalPages);
					} else {
						replacementString = StringUtils.repeat(" ",
								tokenString.length());
					}

					parsedString = parsedString.replace(tokenString,
							checkTokenLength(tokenString, replacementString, cmd));
				}

				// The search resumes just after the closing delimiter of the token just handled.
				currIndex += endIndex;
				stringToSearch = stringToSearch.substring(endIndex,
						stringToSearch.length());

			}
		} catch (Exception e) {
			e.printStackTrace();
			showInformativeMessage(e.getMessage());
			return null;
		}

		return parsedString;

	}

	/**
	 * Numbers the first PAGENO token of one alignment with "page/total" and stops there. Tokens
	 * met before it are replaced from pageString, and the scan also ends when no closing delimiter
	 * remains. It is applied to the whole accumulated text after each header, so stopping early
	 * numbers only the newest unnumbered token. After an exception it shows an informative dialog
	 * and returns null.
	 */
	private String replacePageToken(String finalPrintString, int currentPage,
			int totalPages, String cmd) {
		// $$ for left allignment, ## for right allignment

		// get the first part until the $$ token
		String stringToSearch = finalPrintString;
		String tokenString = "";
		// keeps its value between tokens, non page tokens are padded from it
		String pageString = "";
		String parsedString;
		int currIndex = 0;
		int startIndex, endIndex;

		String detectionToken = "";

		if (cmd.equalsIgnoreCase("leftAllignment")) {
			detectionToken = "$";
		} else {
			detectionToken = "#";
		}

		boolean break_success = false;

		parsedString = finalPrintString;

		try {
			while (currIndex <= parsedString.length()) {

				startIndex = stringToSearch.indexOf(detectionToken);
				if (startIndex == -1) {
					break;
				}

				endIndex = stringToSearch.substring(startIndex + 1,
						stringToSearch.length()).indexOf(detectionToken);

				// to include $, before was not included (one before
				// startIndex)
				endIndex += 1;

				if (endIndex == 0) {
					break;
				} else {
					// the real startIndex is the old startIndex + 1
					startIndex++;

					// compute real end index
					endIndex = endIndex + startIndex;

					tokenString = stringToSearch.substring(startIndex - 1,
							endIndex);

					// Only the name between the delimiters, trimmed and with case ignored, is
					// compared.
					if (tokenString.replace(detectionToken, "").trim()
							.equalsIgnoreCase("PAGENO")) {
						pageString = String.valueOf(currentPage) + "/"
								+ String.valueOf(totalPages);
						break_success = true;
					}

					pageString = checkTokenLength(tokenString, pageString,
							cmd);

					// replace acts on the whole text, so every copy of the same token text gets
					// the same value.
					parsedString = parsedString.replace(tokenString, pageString);

				}

				currIndex += endIndex;
				stringToSearch = stringToSearch.substring(endIndex,
						stringToSearch.length());

				// The PAGENO token has been handled, so the scan ends here.
				if (break_success) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showInformativeMessage(e.getMessage());
			return null;
		}

		return parsedString;

	}

	/**
	 * Counts "\r\n" pairs only; a bare "\n" is not counted. Example: "A\r\nB\r\n" gives 2, and an
	 * empty template gives 0. Blank slots use this count.
	 */
	private int calculateNumberOfLineChange(String string) {
		Pattern r = Pattern.compile("\r\n");

		// Now create matcher object.
		Matcher m = r.matcher(string);

		int numberMatches = 0;

		while (m.find()) {
			numberMatches++;
		}

		return numberMatches;
	}

	/**
	 * Completes a document. The footer is appended and filled as page/total, and any remaining
	 * PAGENO is numbered. A single print is then sent to the printing activity and this activity
	 * finishes; mass printing records the text, id and copies and moves on to the next document.
	 */
	private void handleFooterPrintout(JSONObject printoutFooterJSONObject,
			int page, int totalPages) {
		finalPrintString += parseStringAndReplaceTokens(printoutDetailsList
				.get(0).getPrintoutFooter(), printoutFooterJSONObject,
				"leftAllignment", "footer", page, totalPages);

		finalPrintString = parseStringAndReplaceTokens(finalPrintString,
				printoutFooterJSONObject, "rightAllignment", "footer", page,
				totalPages);

		// Runs over the whole accumulated text, not just the footer.
		finalPrintString = replacePageToken(finalPrintString, page, totalPages,
				"leftAllignment");

		finalPrintString = replacePageToken(finalPrintString, page, totalPages,
				"rightAllignment");

		// In mass printing, nothing is sent yet; handleMassPrinting sends everything after the
		// last document.
		if (isMassPrinting) {
			massPrintingValues.add(finalPrintString);
			massPrintedIds.add(invmasterid);
			massPrintedCopies.add(documentCopies);

			invmasterIdsForMassPrintingSize--;
			invmasterIdsForMassPrintingIndex++;
			handleMassPrinting();
		} else {
			// The printing activity receives the finished text, the encoding, the document id, the
			// copy count and the flags this activity was started with.
			Intent printIntent = new Intent(
					"gr.mivilin.BluetoothPrinting.BluetoothPrintingActivity");

			printIntent.putExtra("TextToPrint", finalPrintString);
			if (!((XVanApp) getApplicationContext())
					.getConfigurationObject().getPrinterName()
					.equalsIgnoreCase("MyPrinter")) {
				printIntent.putExtra("Encoding", "Epson");
			} else {
				printIntent.putExtra("Encoding", "Cp1253");
			}
			printIntent.putExtra("id", invmasterid);
			printIntent.putExtra("currentWrhid", currentWrhid);
			printIntent
					.putExtra("headerFragment", comesFromHeaderFragment);
			printIntent.putExtra("documentCopies", documentCopies);

			// The result is set before the new activity starts and this one finishes.
			activityContext.setResult(RESULT_OK);

			startActivity(printIntent);
			finish();
		}
	}

	/**
	 * Fills every token of one alignment in a template. A token runs from one delimiter to the
	 * next, both included, such as "$NAME $". If the data object has a key equal to the token name
	 * (delimiters and spaces removed, case ignored), that column's value is used. Otherwise the
	 * filter picks the fixed mapping for the header, detail or footer. The value is then padded or
	 * cut to the token's width. After an exception it shows a fatal dialog and returns the text
	 * filled so far.
	 */
	private String parseStringAndReplaceTokens(String printoutHeaderString,
			JSONObject dataJSONObject, String cmd, String filter, int currPage,
			int totalPages) {
		// $$ for left allignment, ## for right allignment

		// get the first part until the $$ token
		String stringToSearch = printoutHeaderString;
		String tokenString = "";
		String tokenDatabaseSring = "";
		// keeps its value between tokens when no replacement is found
		String tokenValue = "";
		String parsedString;
		int currIndex = 0;
		int startIndex, endIndex;

		String detectionToken = "";

		if (cmd.equalsIgnoreCase("leftAllignment")) {
			detectionToken = "$";
		} else {
			detectionToken = "#";
		}

		parsedString = printoutHeaderString;

		try {
			while (currIndex <= parsedString.length()) {

				startIndex = stringToSearch.indexOf(detectionToken);
				if (startIndex == -1) {
					break;
				}

				// Example: in "ab$X $cd" the opener is at 2. The rest, "X $cd", has its closer at
				// 2, so endIndex becomes 3, startIndex becomes 3, and endIndex becomes 6. The
				// token is substring(2, 6) = "$X $", and the search resumes at "cd".
				endIndex = stringToSearch.substring(startIndex + 1,
						stringToSearch.length()).indexOf(detectionToken);

				// to include $, before was not included (one before
				// startIndex)
				endIndex += 1;

				// No closing delimiter: the scan stops, and the unpaired opener stays in the text.
				if (endIndex == 0) {
					break;
				} else {
					// the real startIndex is the old startIndex + 1
					startIndex++;

					// compute real end index
					endIndex = endIndex + startIndex;

					tokenString = stringToSearch.substring(startIndex - 1,
							endIndex);

					// A column with the token's name wins over the fixed mappings below.
					if (isDatabaseToken(tokenString, dataJSONObject,
							detectionToken)) {

						tokenDatabaseSring = tokenString.replace(
								detectionToken, "").trim();

						// For the street column, the street and number are joined with a space
						// when a number column is also present.
						if (tokenDatabaseSring
								.equalsIgnoreCase("adrstreet")) {
							if (dataJSONObject.has("adrstreet")) {
								if (dataJSONObject.has("adrnumber")) {

									tokenValue = dataJSONObject
											.getString(tokenDatabaseSring
													.toLowerCase())
											+ " "
											+ dataJSONObject
													.getString("adrnumber");
								} else {
									tokenValue = dataJSONObject
											.getString(tokenDatabaseSring
													.toLowerCase());
								}

							}
						} else {
							// The value is read under the lower-cased token name.
							tokenValue = dataJSONObject
									.getString(tokenDatabaseSring
											.toLowerCase());
						}

					}

					else {
						// The filter chooses which fixed mapping fills tokens that match no
						// column.
						if (filter.equalsIgnoreCase("detail")) {
							tokenValue = replaceNonDatabaseTokensForDetail(
									tokenString, dataJSONObject,
									detectionToken);
						}

						else if (filter.equalsIgnoreCase("header")) {
							tokenValue = replaceNonDatabaseTokens(tokenString,
									dataJSONObject, detectionToken);
						} else if (filter.equalsIgnoreCase("footer")) {
							tokenValue = replaceNonDatabaseTokensForFooter(
									tokenString, currPage, totalPages,
									detectionToken);
						}

					}

					// Keeping the token's width keeps every later column of the template in place.
					tokenValue = checkTokenLength(tokenString, tokenValue, cmd);

					parsedString = parsedString.replace(tokenString, tokenValue);

				}

				// currIndex advances by the offset within the shrinking search string.
				currIndex += endIndex;
				stringToSearch = stringToSearch.substring(endIndex,
						stringToSearch.length());
			}
		} catch (JSONException e) {
			showFatalMessage(e.getMessage());

			activityContext.setResult(RESULT_OK);

		} catch (Exception e) {

			showFatalMessage(e.getMessage());

			activityContext.setResult(RESULT_OK);
		}

		return parsedString;
	}

	/**
	 * Adds one detail row to the footer totals. The net and VAT values go to finalTot, totalvat
	 * and totwithvat, and the four discount columns go to totdisc, with "" (and "null" for the
	 * discounts) counted as zero. Example: net "10.5", VAT "2.52" and rate "24" add 10.5, 2.52 and
	 * 13.02, and store a VatDetail keyed "24.0". A value that cannot be parsed throws to
	 * handleDetailPrintout, which shows a fatal dialog.
	 */
	private void handleSpecialDatabaseTokensNeededForFooter(
			JSONObject dataJSONObject) {

		if (dataJSONObject.has("ssdnetvalue")) {
			ssdnetValue = 0;
			String tempSsdnetValue = dataJSONObject.optString("ssdnetvalue");
			if (tempSsdnetValue.equalsIgnoreCase("")) {
				ssdnetValue += 0;
			} else {
				// The net value is parsed as a float, so sums carry float precision until the
				// rounding helpers and formatting are applied.
				ssdnetValue += Float.parseFloat(tempSsdnetValue);
			}
			finalTot += ssdnetValue;
		}

		if (dataJSONObject.has("ssdvatvalue")) {
			ssdvatValue = 0;
			String tempSsdvatValue = dataJSONObject.optString("ssdvatvalue");
			if (tempSsdvatValue.equalsIgnoreCase("")) {
				ssdvatValue += 0;
			} else {
				ssdvatValue += Float.parseFloat(dataJSONObject
						.optString("ssdvatvalue"));
			}
			totalvat += ssdvatValue;
		}

		// Adds this row's net and VAT together.
		totwithvat += ssdnetValue + ssdvatValue;

		if (dataJSONObject.has("ssditemdisc")) {

			String tempValue = dataJSONObject.optString("ssditemdisc");

			if (tempValue.equalsIgnoreCase("")
					|| tempValue.equalsIgnoreCase("null")) {

				totdisc += 0;

			} else {
				totdisc += Float.parseFloat(dataJSONObject
						.optString("ssditemdisc"));
			}

		}

		if (dataJSONObject.has("ssdpricelistdisc")) {
			String tempValue = dataJSONObject.optString("ssdpricelistdisc");

			if (tempValue.equalsIgnoreCase("")
					|| tempValue.equalsIgnoreCase("null")) {

				totdisc += 0;

			} else {
				totdisc += Float.parseFloat(dataJSONObject
						.optString("ssdpricelistdisc"));
			}

		}

		if (dataJSONObject.has("ssdpaymentdisc")) {

			String tempValue = dataJSONObject.optString("ssdpaymentdisc");

			if (tempValue.equalsIgnoreCase("")
					|| tempValue.equalsIgnoreCase("null")) {

				totdisc += 0;

			} else {
				totdisc += Float.parseFloat(dataJSONObject
						.optString("ssdpaymentdisc"));
			}

		}

		if (dataJSONObject.has("ssdtraderdisc")) {

			String tempValue = dataJSONObject.optString("ssdtraderdisc");

			if (tempValue.equalsIgnoreCase("")
					|| tempValue.equalsIgnoreCase("null")) {

				totdisc += 0;

			} else {
				totdisc += Float.parseFloat(dataJSONObject
						.optString("ssdtraderdisc"));
			}

		}

		// The running discount sum is rounded after each row, not only at the end.
		totdisc = RoundingFunctions.RoundValue(totdisc);

		// An empty rate is treated as 0, which gives the key "0.0".
		float vatcategory = 0;
		String tempVatCat = dataJSONObject.optString("ssdvatpcnt");
		if (!tempVatCat.equalsIgnoreCase("")) {
			vatcategory = Float.parseFloat(tempVatCat);
		}

		// One entry is added per row, not per rate. handleDynamicTotalValues adds up all entries
		// whose key matches.
		VatDetail vatDetail = new VatDetail(String.valueOf(vatcategory),
				ssdvatValue, ssdnetValue);

		vatDetailList.add(vatDetail);

	}

	/**
	 * Matches the token name (trimmed, delimiters removed) against the data object's key names,
	 * case ignored. A null data object returns false, so every token then goes to the fixed
	 * mappings.
	 */
	private boolean isDatabaseToken(String tokenString,
			JSONObject dataJSONObject, String token) {
		if (dataJSONObject == null) {
			return false;
		}

		JSONArray nameJSONArray = (JSONArray) dataJSONObject
				.names();

		for (int i = 0; i < nameJSONArray.length(); i++) {

			tokenString = tokenString.trim().replace(token, "");

			if (((String) nameJSONArray.opt(i)).equalsIgnoreCase(tokenString)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Forces a value to the width of the token it replaces; the first argument is the token, the
	 * second the value. Left alignment adds spaces after the value, right alignment adds them
	 * before, and a longer value is cut to its leading characters in both. Example: "$NAME $" (7
	 * wide) with "Bob" gives "Bob    " or "    Bob", and "Alexandria" gives "Alexand". Any other
	 * cmd returns the value unchanged.
	 */
	private String checkTokenLength(String printoutHeaderString,
			String tokenString, String cmd) {

		if (cmd.equalsIgnoreCase("leftAllignment")) {

			// Padding after the value keeps it starting where the token starts.
			if (printoutHeaderString.length() > tokenString.length()) {
				tokenString += StringUtils.repeat(" ",
						(printoutHeaderString.length() - tokenString.length()));
			} else if (printoutHeaderString.length() < tokenString.length()) {
				tokenString = tokenString.substring(0,
						printoutHeaderString.length());
			}

		} else if (cmd.equalsIgnoreCase("rightAllignment")) {

			// Padding before the value makes it end where the token ends.
			if (printoutHeaderString.length() > tokenString.length()) {
				tokenString = (StringUtils.repeat(" ",
						(printoutHeaderString.length() - tokenString.length())))
						+ tokenString;
			} else if (printoutHeaderString.length() < tokenString.length()) {

				tokenString = tokenString.substring(0,
						printoutHeaderString.length());

			}

		}

		return tokenString;
	}

	/**
	 * Maps fixed token names to columns that may have other names. A missing column or an unknown
	 * token but PAGENO gives spaces of the token's width. Returns null after a JSONException.
	 */
	private String replaceNonDatabaseTokens(String tokenString,
			JSONObject dataJSONObject, String detectionToken) {
		try {
			String tokenName = tokenString.replace(detectionToken, "").trim();
			// Takes the part of the column value before the first space, reads it as yyyy-MM-dd
			// and writes it as dd/MM/yyyy. If parsing fails, that unparsed part stays.
			if (tokenName.equalsIgnoreCase("date")) {
				if (dataJSONObject.has("dockatahorisidate")) {
					SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd/MM/yyyy");
					tokenString = dataJSONObject.getString("dockatahorisidate")
							.split(" ")[0];
					try {
						Date parsedDate = parser.parse(tokenString);
						tokenString = formatter.format(parsedDate);
					} catch (ParseException e) {

						e.printStackTrace();
					}

				} else {
					tokenString = StringUtils.repeat(" ", tokenString.length());
				}

			}

			else if (tokenName.equalsIgnoreCase("time")) {
				// Takes the part after the first space of the same date-time column.
				if (dataJSONObject.has("dockatahorisidate")) {
					tokenString = dataJSONObject.getString("dockatahorisidate")
							.split(" ")[1];
				}

			}

			else if (tokenName.equalsIgnoreCase("SDTDESCR")) {

				if (dataJSONObject.has("sdtprintdescr")) {
					tokenString = dataJSONObject.getString("sdtprintdescr");
				}

				else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}

			}

			else if (tokenName.equalsIgnoreCase("dos")) {
				if (dataJSONObject.has("doscode")) {
					tokenString = dataJSONObject.getString("doscode");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("sen")) {
				if (dataJSONObject.has("docnumber")) {
					tokenString = dataJSONObject.getString("docnumber");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("cc")) {
				if (dataJSONObject.has("cuscode")) {
					tokenString = dataJSONObject.getString("cuscode");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("adrstreet")) {

				// The number is appended with no separator, unlike the column path in
				// parseStringAndReplaceTokens. When neither column is present, the result is
				// blanks.
				String adrStreet = tokenString;

				if (dataJSONObject.has("adrstreet")) {
					adrStreet = dataJSONObject.getString("adrstreet");
				}
				if (dataJSONObject.has("adrnumber")) {
					adrStreet += dataJSONObject.getString("adrnumber");
				}

				if (!dataJSONObject.has("adrstreet")
						&& !dataJSONObject.has("adrnumber")) {

					adrStreet = StringUtils.repeat(" ", adrStreet.length());
				}

				tokenString = adrStreet;

			}

			else if (tokenName.equalsIgnoreCase("afm")) {
				if (dataJSONObject.has("leeafm")) {
					tokenString = dataJSONObject.getString("leeafm");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("doy")) {
				if (dataJSONObject.has("txoname")) {
					tokenString = dataJSONObject.getString("txoname");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("slm")) {
				if (dataJSONObject.has("slmname")) {
					tokenString = dataJSONObject.getString("slmname");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("dleename")) {
				if (dataJSONObject.has("dleename")) {
					tokenString = dataJSONObject.getString("dleename");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("dcuscode")
					|| tokenName.equalsIgnoreCase("dcc")) {
				if (dataJSONObject.has("dcuscode")) {
					tokenString = dataJSONObject.getString("dcuscode");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("COMMENTS")) {
				if (dataJSONObject.has("doccomment")) {
					tokenString = dataJSONObject.optString("doccomment");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}

			}

			else if (tokenName.equalsIgnoreCase("Rdate")) {

				// Keeps the second space-separated part only when the value splits into exactly
				// two parts; otherwise the result is blanks.
				if (dataJSONObject.has("docrequestdate")) {
					String hourAndDate = dataJSONObject
							.optString("docrequestdate");

					String[] splittedHourAndDate = hourAndDate.split(" ");

					if (splittedHourAndDate.length == 2) {
						tokenString = splittedHourAndDate[1];
					} else {
						tokenString = StringUtils.repeat(" ",
								tokenString.length());
					}
				}

				else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}

			}

			// PAGENO stays for replacePageToken, which numbers the page.
			else if (!tokenName.equalsIgnoreCase("PAGENO")) {
				tokenString = StringUtils
						.repeat(" ", tokenString.length());

			}

		} catch (JSONException e) {
			showFatalMessage(e.getMessage());
			return null;
		}
		return tokenString;
	}

	/**
	 * Maps detail token names to row columns and computes line amounts. QTYB, QTYA or Q, PRICE and
	 * TOTAMOUNT also add to the document's running sums as they are rendered, so those totals
	 * depend on the detail template carrying the tokens. A NumberFormatException, such as from an
	 * empty quantity, gives blanks of the token's width with no dialog. A JSONException also shows
	 * a fatal dialog.
	 */
	private String replaceNonDatabaseTokensForDetail(String tokenString,
			JSONObject dataJSONObject, String detectionToken) {
		try {

			String tokenName = tokenString.replace(detectionToken, "").trim();
			if (tokenName.equalsIgnoreCase("cc")) {
				if (dataJSONObject.has("codcode")) {
					tokenString = dataJSONObject.getString("codcode");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("qtyb")) {
				if (dataJSONObject.has("stdqtyb")) {
					tokenString = dataJSONObject.getString("stdqtyb");
					// The sum is added only after a successful parse, so a failed parse leaves the
					// total unchanged.
					totalqtyb += Float.parseFloat(tokenString);
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("qtya")
					|| tokenName.equalsIgnoreCase("q")) {

				if (dataJSONObject.has("stdqtya")) {
					tokenString = dataJSONObject.optString("stdqtya");

					totalqtya += Float.parseFloat(tokenString);

				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("UNIA")
					|| tokenName.equalsIgnoreCase("UA")
					|| tokenName.equalsIgnoreCase("U")) {
				if (dataJSONObject.has("unishortname")) {
					tokenString = dataJSONObject.optString("unishortname");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("PRICE")) {
				if (dataJSONObject.has("ssdunitprice")) {
					tokenString = dataJSONObject.optString("ssdunitprice");
					price += Float.parseFloat(tokenString);
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}

			}

			else if (tokenName.equalsIgnoreCase("TOTAMOUNT")
					|| tokenName.equalsIgnoreCase("TOAM")) {
				// By Java precedence this reads as (neither quantity column) or (no price column),
				// and either case gives blanks.
				if (!dataJSONObject.has("stdqtya")
						&& !dataJSONObject.has("stdqtyb")
						|| !dataJSONObject.has("ssdunitprice")) {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());

				} else {
					// The quantity comes from stdqtya, or else from stdqtyb times stiratiofrom /
					// stiratioto. Example: stdqtyb "2", ratio 12/1 and price "1.5" give 24 and 36
					// before the rounding helpers; the amount is printed through the thousands
					// formatter and added to totnodisc.
					float stdqtya = 0;
					if (!dataJSONObject.optString("stdqtya").equalsIgnoreCase(
							"")) {
						stdqtya = RoundingFunctions.RoundQty(Float
								.parseFloat(dataJSONObject.optString("stdqtya")));
					}

					else if (!dataJSONObject.optString("stdqtyb")
							.equalsIgnoreCase("")) {
						stdqtya = RoundingFunctions
								.RoundQty(RoundingFunctions
										.RoundQty(Float
												.parseFloat(dataJSONObject
														.optString("stdqtyb")))
										* (Float.parseFloat(dataJSONObject
												.optString("stiratiofrom")) / Float
												.parseFloat(dataJSONObject
														.optString("stiratioto"))));
					}

					float totAmount = stdqtya
							* (RoundingFunctions.RoundValue(Float
									.parseFloat(dataJSONObject
											.optString("ssdunitprice"))));

					tokenString = String
							.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions
									.RoundValue(totAmount)));

					totnodisc += RoundingFunctions.RoundValue(totAmount);

				}

			}

			else if (tokenName.equalsIgnoreCase("D1")) {

				if (dataJSONObject.has("ssditemdiscpcnt")) {
					tokenString = dataJSONObject.optString("ssditemdiscpcnt");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());

				}

			}

			else if (tokenName.equalsIgnoreCase("VAT")
					|| tokenName.equalsIgnoreCase("V")) {

				if (dataJSONObject.has("ssdvatpcnt")) {
					tokenString = dataJSONObject.optString("ssdvatpcnt");
				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}

			}

			else if (tokenName.equalsIgnoreCase("FINALA")) {

				if (!dataJSONObject.has("ssdunitprice")
						|| ((!dataJSONObject.has("stdqtya") && !dataJSONObject
								.has("stdqtyb")))
						|| !dataJSONObject.has("ssditemdisc")
						|| !dataJSONObject.has("ssdpricelistdisc")) {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				} else {

					// Needs the price, a quantity and both item and price-list discount columns;
					// otherwise the result is blanks. Here stdqtya is used as read, and only the
					// converted stdqtyb value is rounded.
					float stdqtya = 0;
					if (!dataJSONObject.optString("stdqtya").equalsIgnoreCase(
							"")) {
						stdqtya = Float.parseFloat(dataJSONObject.optString(
								"stdqtya"));
					}

					else if (!dataJSONObject.optString("stdqtyb")
							.equalsIgnoreCase("")) {
						stdqtya = RoundingFunctions
								.RoundQty((Float.parseFloat(dataJSONObject.optString("stdqtyb"))
										* (Float.parseFloat(dataJSONObject
												.optString("stiratiofrom")) / Float
												.parseFloat(dataJSONObject
														.optString("stiratioto")))));
					}

					// Price times quantity, minus the item and price-list discounts. Example: 1.5
					// x 24 - (2 + 1) = 33 before rounding, printed as "33".
					float finalValue = (Float
							.parseFloat(dataJSONObject.optString("ssdunitprice"))
							* stdqtya - (Float.parseFloat(dataJSONObject
							.optString("ssditemdisc")) + Float
							.parseFloat(dataJSONObject
									.optString("ssdpricelistdisc"))));

					tokenString = String
							.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions
									.RoundValue(finalValue)));

				}

			}

			else if (tokenName.equalsIgnoreCase("NETV")) {
				if (dataJSONObject.has("ssdnetvalue")) {
					tokenString = dataJSONObject.optString("ssdnetvalue");

				} else {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}
			}

			else if (tokenName.equalsIgnoreCase("DISCA")) {

				// Gives blanks only when all six discount columns are missing; otherwise it adds
				// up the non-empty ones. Example: price-list "1" and item "0.5" with the others
				// empty gives 1.5 before RoundDisc.
				if (!dataJSONObject.has("ssdpricelistdisc")
						&& !dataJSONObject.has("ssditemdisc")
						&& !dataJSONObject.has("ssdtraderdisc")
						&& !dataJSONObject.has("ssdpaymentdisc")
						&& !dataJSONObject.has("disc1")
						&& !dataJSONObject.has("disc2")) {
					tokenString = StringUtils
							.repeat(" ", tokenString.length());
				}

				else {

					float totalDiscount = 0;

					if (!dataJSONObject.optString("ssdpricelistdisc")
							.equalsIgnoreCase("")) {
						totalDiscount += Float.parseFloat(dataJSONObject
								.optString("ssdpricelistdisc"));
					}
					if (!dataJSONObject.optString("ssditemdisc")
							.equalsIgnoreCase("")) {
						totalDiscount += Float.parseFloat(dataJSONObject
								.optString("ssditemdisc"));
					}
					if (!dataJSONObject.optString("ssdpaymentdisc")
							.equalsIgnoreCase("")) {
						totalDiscount += Float.parseFloat(dataJSONObject
								.optString("ssdpaymentdisc"));
					}
					if (!dataJSONObject.optString("ssdtraderdisc")
							.equalsIgnoreCase("")) {
						totalDiscount += Float.parseFloat(dataJSONObject
								.optString("ssdtraderdisc"));
					}

					if (!dataJSONObject.optString("disc1").equalsIgnoreCase("")) {
						totalDiscount += Float.parseFloat(dataJSONObject
								.optString("disc1"));
					}

					if (!dataJSONObject.optString("disc2").equalsIgnoreCase("")) {
						totalDiscount += Float.parseFloat(dataJSONObject
								.optString("disc2"));
					}

					tokenString = String
							.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions
									.RoundDisc(totalDiscount)));

				}
			}

		} catch (JSONException e) {
			showFatalMessage(e.getMessage());
			activityContext.setResult(RESULT_OK);
			return StringUtils.repeat(" ", tokenString.length());
		} catch (NumberFormatException e) {
			return StringUtils.repeat(" ", tokenString.length());
		}
		return tokenString;
	}

	/**
	 * Footer tokens read the running sums built while detail rows were rendered, so their values
	 * are complete only once every row has been appended, as in handleFooterPrintout. After an
	 * exception it shows a fatal dialog and returns null.
	 */
	private String replaceNonDatabaseTokensForFooter(String tokenString,
			int currPage, int totalPage, String detectionToken) {
		try {
			String tokenName = tokenString.replace(detectionToken, "").trim();
			// Printed with String.valueOf, so 5 appears as "5.0", unlike the other totals, which
			// go through the thousands formatter.
			if (tokenName.equalsIgnoreCase("totqtyb")) {
				tokenString = String.valueOf(totalqtyb);
			}

			else if (tokenName.equalsIgnoreCase("CPMTITLE")) {

				// Taken from the header row first, then from the first detail row, and otherwise
				// blanks.
				JSONObject printoutHeaderJSONObject = printoutDetailsList
						.get(0).getPrintoutHeaderJSONObject();
				if (printoutHeaderJSONObject.has("cpmtitle")) {
					tokenString = printoutHeaderJSONObject.optString("cpmtitle");

				}

				else {
					if (printoutDetailsList.get(0)
							.getPrintoutDetailJSONArray() != null
							&& printoutDetailsList.get(0)
									.getPrintoutDetailJSONArray().length() > 0) {
						JSONObject printoutDetailJSONObject = printoutDetailsList
								.get(0).getPrintoutDetailJSONArray()
								.getJSONObject(0);

						if (printoutDetailJSONObject.has("cpmtitle")) {
							tokenString = printoutDetailJSONObject
									.optString("cpmtitle");
						}

						else {
							tokenString = StringUtils
									.repeat(" ", tokenString.length());
						}
					}
				}

			}

			else if (tokenName.equalsIgnoreCase("TOTWITHVAT")
					|| tokenName.equalsIgnoreCase("TWV")) {
				tokenString = String
						.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions.RoundValue(totwithvat)));
			}

			else if (tokenName.equalsIgnoreCase("TOTQTYA")) {
				tokenString = String.valueOf(formatValueToWithThousandsSeparator(totalqtya));
			}

			else if (tokenName.equalsIgnoreCase("FINALTOT")) {
				tokenString = String.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions.RoundValue(finalTot)));
			}

			else if (tokenName.equalsIgnoreCase("TOTALVAT")) {
				tokenString = String.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions.RoundValue(totalvat)));
			}

			else if (tokenName.equalsIgnoreCase("TOTNODISC")) {
				tokenString = String.valueOf(formatValueToWithThousandsSeparator(totnodisc));
			}

			else if (tokenName.equalsIgnoreCase("TOTDISC")) {
				tokenString = String.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions.RoundValue(totdisc)));
			}

			else if (tokenName.contains("TOTAL") && tokenName.length() > 5) {

				// Reached only after the fixed TOTAL names above, and matched on upper-case text.
				// Example: TOTAL24 sums the net values of rows at rate 24, and TOTAL13_5 sums
				// those at rate 13.5.
				tokenString = handleDynamicTotalValues(tokenName, 5);
				tokenString = String.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions.RoundValue(Float
						.parseFloat(tokenString))));
			}

			else if (tokenName.contains("VATVAL") && tokenName.length() > 6) {
				// VATVAL24 sums the VAT values of rows at rate 24.
				tokenString = handleDynamicTotalValues(tokenName, 6);
				tokenString = String.valueOf(formatValueToWithThousandsSeparator(RoundingFunctions.RoundValue(Float
						.parseFloat(tokenString))));
			}

			else if (tokenName.equalsIgnoreCase("PAGENO")) {
				tokenString = String.valueOf(currPage) + "/"
						+ String.valueOf(totalPage);
			}

		} catch (Exception e) {
			showFatalMessage(e.getMessage());
			activityContext.setResult(RESULT_OK);
			return null;
		}
		return tokenString;

	}

	/**
	 * Sums net or VAT values for one VAT rate. The rate is the text after the prefix, with "_"
	 * read as the decimal point; it is parsed as a float and compared in String.valueOf form with
	 * the keys stored per row. Example: "VATVAL13_5" with beginIndex 6 gives "13.5", matching rows
	 * stored as 13.5. No match returns "0.0".
	 */
	private String handleDynamicTotalValues(String tokenString, int beginIndex) {
		boolean isNet = false;
		boolean isVat = false;
		if (tokenString.contains("TOTAL")) {
			isNet = true;
		} else if (tokenString.contains("VATVAL")) {
			isVat = true;
		}

		float val = 0;

		// beginIndex is the prefix length: 5 for TOTAL and 6 for VATVAL.
		String tempVatCat = tokenString.substring(beginIndex).replace("_", ".");

		float vatCat = 0;

		if (!tempVatCat.equalsIgnoreCase("")
				|| !tempVatCat.equalsIgnoreCase("null")) {
			vatCat = Float.parseFloat(tempVatCat);
		}

		// Several rows at the same rate are all added.
		for (int i = 0; i < vatDetailList.size(); i++) {

			if (vatDetailList.get(i).getVatcategory().equalsIgnoreCase(
					String.valueOf(vatCat))) {
				if (isNet)
					val += vatDetailList.get(i).getNetvalue();
				else if (isVat)
					val += vatDetailList.get(i).getVatvalue();
			}
		}

		return String.valueOf(val);
	}

	/**
	 * Type 1 finishes the activity on OK, type 2 only closes, and type 5 uses the progress title
	 * for a non-error message. The text comes from generalResult when this runs, so two messages
	 * posted before the first dialog is built both show the later text.
	 */
	private void showNewDialog(int messageType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

		switch (messageType) {
		case 1:
			builder.setCancelable(false);
			builder.setTitle(R.string.MainAlertDialogTitle);
			builder.setMessage(generalResult.getErrorMessage());
			builder.setNeutralButton(R.string.OKAlertBtn, OKbtnError_Click);
			break;
		case 2:
			builder.setCancelable(false);
			builder.setTitle(R.string.MainAlertDialogTitle);
			builder.setMessage(generalResult.getErrorMessage());
			builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
			break;
		case 5:
			builder.setCancelable(false);
			builder.setTitle(R.string.XVanProgressDialogTitle);
			builder.setMessage(generalResult.getErrorMessage());
			builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
			break;
		default:
			break;
		}

		AlertDialog myAlert = builder.create();
		myAlert.show();
	}

	/**
	 * Public entry that starts the status update in the background.
	 */
	public void setDocumentStatusToPrinted() {
		new setDocumentStatusToPrintedAsyncTask().execute();
	}

	/**
	 * Marks either the whole mass id list or the single document as printed, showing a progress
	 * dialog while the call runs.
	 */
	class setDocumentStatusToPrintedAsyncTask extends
			AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog
					.show(activityContext, activityContext
							.getString(R.string.XVanProgressDialogTitle),
							activityContext
									.getString(R.string.XVanUpdatingDocumentStatus));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {

			// With comesFromMassPrinting, the whole list is updated in one call.
			if (comesFromMassPrinting) {
				return DatabaseFunctions.massUpdateDocumentStatusToPrinted(
						activityContext, invmasterIdsForMassPrinting);
			}

			return DatabaseFunctions.updateDocumentStatusToPrinted(
					activityContext, invmasterid);

		}

		@Override
		protected void onPostExecute(JSONArray result) {

			dismissActivitysProgressDialog();

			if (result == null) {
				showFatalMessage(activityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
				activityContext.setResult(RESULT_OK);
				return;
			} else {
				try {

					JSONObject resultJSONObject = result.getJSONObject(0);

					// Check for error
					boolean success = resultJSONObject.getBoolean("success");

					if (!success) { // Error getting data from database
						String databaseErrorMessage = resultJSONObject
								.getString("description");
						showFatalMessage(databaseErrorMessage);
						activityContext.setResult(RESULT_OK);

						return;
					}

					else {

						// On success, a start from the header fragment or from mass printing just
						// finishes; otherwise refreshLayout reopens the view for currentWrhid.
						if (!comesFromHeaderFragment) {

							if (!comesFromMassPrinting) {
								refreshLayout(currentWrhid);
							} else {

								finish();

							}

						} else {
							finish();
						}
					}

				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					activityContext.setResult(RESULT_OK);

				}

			}

		}

	}

	/**
	 * An empty argument asks whether to save, and OK writes the file. A non-empty argument shows
	 * that text, and OK only closes. saveAndViewDocument calls this with the saved text, so the
	 * second dialog shows the content.
	 */
	protected void showPrintInFileDialog(final String dataToBePrintedInFile) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

		builder.setTitle(R.string.app_name);

		if (dataToBePrintedInFile.equalsIgnoreCase("")) {
			builder.setMessage(R.string.XvanPrintInFileDialogMessage);
		} else {
			builder.setMessage(dataToBePrintedInFile);
		}

		builder.setPositiveButton(R.string.OKAlertBtn,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the asking dialog saves; the content dialog just closes.
						if (dataToBePrintedInFile.equalsIgnoreCase("")) {
							saveAndViewDocument();
							dialog.dismiss();
						} else {

							dialog.dismiss();
						}

					}
				});
		builder.setNegativeButton(R.string.CancelAlertBtn,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});

		AlertDialog myAlert = builder.create();

		myAlert.show();
		myAlert.setCancelable(true);
	}

	/**
	 * Writes finalPrintString to a text file named after the document id in a folder under
	 * external storage, then shows the text. A missing folder or any other write error is reported
	 * in an informative dialog.
	 */
	protected void saveAndViewDocument() {

		File myFile;

		FileOutputStream fOut = null;
		BufferedOutputStream bos;
		DataOutputStream dos;

		try {

			// The folder is not created here, so it must already exist.
			myFile = new File(Environment.getExternalStorageDirectory()
					.getAbsoluteFile()
					+ "/PocketBizMerchandize/"
					+ invmasterid
					+ ".txt");

			fOut = new FileOutputStream(myFile);
			bos = new BufferedOutputStream(fOut);
			dos = new DataOutputStream(bos);

			// writeUTF writes a two-byte length and then modified UTF-8, so a text over 65535
			// encoded bytes throws UTFDataFormatException, an IOException handled below.
			dos.writeUTF(finalPrintString);
			dos.close();

			showPrintInFileDialog(finalPrintString);

		} catch (IOException e) {
			showInformativeMessage(e.getMessage());
		} finally {
			// Closes the file stream even when an exception came before dos.close.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Can be called from any thread, because the dialog is posted to the UI thread. generalResult
	 * is created on first use and shared with the other message methods.
	 */
	@Override
	public void showFatalMessage(String errorMessage) {
		// We have an error
		if (generalResult == null) {
			generalResult = new DbResult<String>();
		}
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(errorMessage);

		// To show a dialog from an activity different than the main or it usually take
		// some time to decide, place the code in a runnable and use runOnUiThread
		activityContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showNewDialog(1);

			}
		});
	}

	/**
	 * Same as showFatalMessage, except that its dialog does not finish the activity.
	 */
	@Override
	public void showInformativeMessage(String errorMessage) {
		if (generalResult == null) {
			generalResult = new DbResult<String>();
		}
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(errorMessage);

		// To show a dialog from an activity (not the main) or it usually take time to
		// decide, place the code in a runnable and use runOnUiThread
		activityContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showNewDialog(2);
			}
		});
	}

	/**
	 * Marks the result as no error and shows the text under the progress title.
	 */
	protected void showApplicationMessage(String message) {
		if (generalResult == null) {
			generalResult = new DbResult<String>();
		}
		generalResult.setErrorOccured(false);
		generalResult.setErrorMessage(message);

		// To show a dialog from an activity (not the main) or it usually take time to
		// decide, place the code in a runnable and use runOnUiThread
		activityContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showNewDialog(5);
			}
		});
	}

	/**
	 * Dismisses only a dialog that exists and is showing; any exception from dismiss is printed
	 * and ignored.
	 */
	@Override
	public void dismissActivitysProgressDialog() {

		if (activitysProgressDialog != null) {
			if (activitysProgressDialog.isShowing()) {
				// Callers from different tasks dismiss the same field, so the call is serialized
				// on locker.
				synchronized (locker) {
					try {
						activitysProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reopens the view menu action for the given id with a refresh flag, then finishes this
	 * activity.
	 */
	public void refreshLayout(int wrhId) {
		Intent returnIntent = new Intent(this, XVanMenuActionActivity.class);
		returnIntent.putExtra("menuaction", XVanMenuListItem.VIEW_MENU_ITEM);
		returnIntent.putExtra("id", wrhId);
		returnIntent.putExtra("refresh", true);
		// CLEAR_TOP brings back an instance already in the task and closes the activities above
		// it.
		returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(returnIntent);
		finish();
	}

	/*
	 * AsyncTask that initializes the application and after that gets
	 * configuration variables
	 */
	private class InnerAppInit extends ApplicationInitialization {
		/**
		 * Saved state kept only to pass on to the configuration task.
		 */
		Bundle currSavedInstanceState;

		public InnerAppInit(Activity activityContext, String tokenValue,
				ProgressDialog activitysProgressDialog,
				Bundle savedInstanceState) {
			super(activityContext, tokenValue, activitysProgressDialog);
			currSavedInstanceState = savedInstanceState;
		}

		/**
		 * After initialization, an error shows a fatal message; otherwise the configuration load
		 * starts.
		 */
		@Override
		protected void onPostExecute(Void dummy) {
			dismissActivitysProgressDialog();

			if (this.getError()) {
				XVanPrint.this.showFatalMessage(this.getMessage());
			} else {
				new LoadingGetConfiguration(XVanPrint.this.activityContext,
						XVanPrint.this.activitysProgressDialog, currSavedInstanceState)
						.execute();
			}

		}
	}

	/*
	 * AsyncTask that gets configuration variables
	 */
	private class LoadingGetConfiguration extends GetConfiguration {
		Bundle currSavedInstanceState;

		public LoadingGetConfiguration(Activity activityContext,
				ProgressDialog activitysProgressDialog,
				Bundle savedInstanceState) {
			super(activityContext, activitysProgressDialog);
			currSavedInstanceState = savedInstanceState;
		}

		/**
		 * On error, the message is built by the error factory with this activity and this task
		 * named as its source.
		 */
		@Override
		protected void onPostExecute(IResult result) {
			XVanPrint.this.dismissActivitysProgressDialog();

			// Stores the configuration in the application, builds the alphabet replacements, and
			// copies both into the app holder.
			if (result.getErrorOccured()) {
				ErrorMessageFactoryOrder errorFactory = new ErrorMessageFactoryOrder(
						XVanPrint.this);
				errorFactory.setCallingActivity(XVanPrint.class)
						.setCallingMethod(LoadingGetConfiguration.class);
				XVanPrint.this.showFatalMessage(errorFactory.createErrorMessage(result
						.getErrorMessage()));
			} else {
				((XVanApp) XVanPrint.this.activityContext.getApplication())

				.setConfigurationObject((ConfigObjectXvan) result
						.getResult());

				// initialize alphabet replacement
				((XVanApp) XVanPrint.this.getApplication())
						.setAlphabetReplacements();

				// We also want to add the initialized app to the holder
				XVanAppHolder holder = AppHolderUtilities
						.checkApplicationHolder(XVanPrint.this.activityContext);
				// The holder is saved after both values are set, so the stored copy has the
				// configuration and the replacements together.
				holder.setConfigObj((ConfigObjectXvan) result
						.getResult());

				holder.setAlphabetReplacements(((XVanApp) XVanPrint.this.getApplication())
						.getAlphabetReplacenents());

				// Don't forget to save the holder...
				AppHolderUtilities.saveAppHolder(XVanPrint.this.activityContext, holder);

			}
		}
	}

	/*
	 * Format a float to thousands and up to three decimals separated by dot
	 * and not by comma
	 */
	private String formatValueToWithThousandsSeparator(float value) {
		// Fixes '.' as the decimal separator and ',' as the grouping separator whatever the device
		// locale. Example: 12345.5f gives "12,345.5" and 36.0f gives "36". At most three decimals
		// are kept, using DecimalFormat's default HALF_EVEN rounding.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator('.');
		symbols.setGroupingSeparator(',');
		// The pattern drops trailing zero decimals and groups by thousands.
		DecimalFormat formatter = new DecimalFormat("###,###.###",
				symbols);

		return formatter.format(value);
	}

}
