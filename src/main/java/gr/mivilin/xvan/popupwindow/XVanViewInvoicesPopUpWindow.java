/*
 * Shows a popup of actions for invoice rows chosen in a report list: view or edit, print, cancel
 * and delete. The full constructor stores the permission flags and rows, then greys out the print,
 * cancel and delete buttons whose flag is false; onCreate attaches the click handlers. View uses
 * only the selected row and launches a sales activity in another package. Print, cancel and delete
 * work on the whole rowObjects list. Cancel and delete hand that list to the hosting
 * XVanMenuActionActivity, and results come back to the host through the startActivityForResult
 * request codes.
 */
package gr.mivilin.xvan.popupwindow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.XVanMenuActionActivity;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.supConnectors.setDocumentNumber;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class XVanViewInvoicesPopUpWindow extends CustomPopUpWindow
{

    private Activity current;
    private boolean deletable;
    private boolean printable;
    private boolean cancelable;
    private boolean editable;

    /**
     * Only the view/edit action reads this row; every other action uses rowObjects.
     */
    private ViewInvoicesGridRowObj selectedRowObject;

    private ArrayList<ViewInvoicesGridRowObj> rowObjects;

    public XVanViewInvoicesPopUpWindow(View parent, ViewInvoicesGridRowObj selectedRowObject, Activity current, boolean deletable,
            boolean printable, boolean cancelable, boolean editable, ArrayList<ViewInvoicesGridRowObj> rowObjects)
    {
	// disableButtons must stay after the flag assignments below, since it reads printable,
	// cancelable and deletable.
	super(parent);

	this.current = current;
	this.deletable = deletable;
	this.printable = printable;
	this.cancelable = cancelable;
	this.selectedRowObject = selectedRowObject;
	this.editable = editable;

	this.rowObjects = rowObjects;

	disableButtons();

    }

    public XVanViewInvoicesPopUpWindow(View parent)
    {
	// This form leaves every flag false and every other field null, and it skips disableButtons.
	super(parent);
    }

    @Override
    protected void onCreate()
    {
	setContentView(R.layout.xvan_view_invoices_pop_up_window);

	TextView view = (TextView) root.findViewById(R.id.viewInvoice);
	view.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View arg0)
	    {
		try
		{
		    // status 1 opens the document for editing, 2 read only
		    if (XVanViewInvoicesPopUpWindow.this.editable)
		    {
			startXVanIntent(1);
		    } else
		    {
			startXVanIntent(2);
		    }

		    // dismiss comes after the launch, so the popup stays open if startXVanIntent throws;
		    // it also closes when startXVanIntent returns early without launching.
		    dismiss();

		} catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	    }
	});

	view = (TextView) root.findViewById(R.id.printInvoice);
	view.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View arg0)
	    {
		try
		{
		    final XVanApp app = (XVanApp) ((Activity) root.getContext()).getApplication();

		    // check if we should set the document number before showing the printing activity
		    if (app.getConfigurationObject().getSetDocnumOnPrint() == 1)
		    {

			// With the setting at 1, the same three index-aligned arrays go to the
			// setDocumentNumber task instead of straight to the printing app.
			new setDocumentNumber(current, getDocumentIDs(), getPrintoutIDs(), getCopies(), true, false, false).execute();

		    } else
		    {
			Intent printActivity = new Intent();
			// The "%1s" width is shorter than "gr.mivilin", so no padding is added and the package
			// is "gr.mivilin.pocketbizprinting".
			printActivity.setComponent(new ComponentName(String.format("%1s.pocketbizprinting", "gr.mivilin"),
			        "gr.mivilin.pocketbizprinting.bluetoothprinting.BluetoothPrintingActivity"));

			// The arrays are index-aligned with rowObjects; rows that may not be printed give a
			// null id and 0 copies.
			printActivity.putExtra("documentIDs", getDocumentIDs());
			printActivity.putExtra("printoutIDs", getPrintoutIDs());
			printActivity.putExtra("slmid", ((XVanApp) ((Activity) root.getContext()).getApplication()).getSlm().getSlmid());
			printActivity.putExtra("Copies", getCopies());
			printActivity.putExtra("PrintingType", "Invoice");
			printActivity.putExtra("UpdateDatabase", true);

			// send theme
			printActivity.putExtra("theme", ((XVanApp) current.getApplication()).getConfigurationObject().getTheme());

			((Activity) root.getContext()).startActivityForResult(printActivity, XVanMenuActionActivity.DOCUMENT_PRINTING_REQUEST_CODE);
		    }

		    dismiss();

		} catch (Exception ex)
		{
		    // Any launch failure, such as the printing app not being installed, ends here, and the
		    // popup stays open because dismiss is skipped.
		    ex.printStackTrace();
		    Toast.makeText(current, current.getString(R.string.XVanNoPrinting), Toast.LENGTH_LONG).show();
		}
	    }
	});

	view = (TextView) root.findViewById(R.id.cancelInvoice);
	view.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View arg0)
	    {
		// The cast assumes the popup's context is an XVanMenuActionActivity; any other host would
		// throw ClassCastException.
		dismiss();
		((XVanMenuActionActivity) root.getContext()).RunCancelDocument(rowObjects);
	    }
	});

	view = (TextView) root.findViewById(R.id.deleteInvoice);
	view.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View arg0)
	    {
		dismiss();
		((XVanMenuActionActivity) root.getContext()).deleteGeneralDocument(rowObjects);
	    }

	});

    }

    /**
     * Get document ids that will be printed. The array returned has one entry per row object. Entries of rows that may not be
     * printed are left null.
     */
    private String[] getDocumentIDs()
    {

	// Example: three rows with allowPrint 1, 0, 1 give {id0, null, id2}, so the array length
	// always matches the copies and printout arrays.
	String[] ids = new String[rowObjects.size()];
	int length = rowObjects.size();
	for (int i = 0; i < length; i++)
	{
	    ViewInvoicesGridRowObj obj = rowObjects.get(i);

	    if (obj.getAllowPrint() == 1)
	    {
	    	ids[i] = obj.getInvmasterid();
	    }

	}

	return ids;
    }

    /**
     * Get printout ids that will be printed. The array returned has one entry per row object. Entries of rows that may not be
     * printed are left null.
     */
    private String[] getPrintoutIDs()
    {

	String[] ids = new String[rowObjects.size()];
	int length = rowObjects.size();
	for (int i = 0; i < length; i++)
	{
	    ViewInvoicesGridRowObj obj = rowObjects.get(i);

	    if (obj.getAllowPrint() == 1)
	    {
	    	ids[i] = obj.getPrintoutid();
	    }

	}

	return ids;
    }

    private int[] getCopies()
    {
	// Entries for rows that may not be printed stay at Java's int default of 0. For the rows
	// above, with 2, 5 and 1 copies, this gives {2, 0, 1}.
	int[] ids = new int[rowObjects.size()];
	int length = rowObjects.size();
	for (int i = 0; i < length; i++)
	{
	    ViewInvoicesGridRowObj obj = rowObjects.get(i);

	    if (obj.getAllowPrint() == 1)
	    {
	    	ids[i] = obj.getCopies();
	    }

	}

	return ids;
    }

    /**
     * status is 1 to open the document for editing or 2 for read-only. The target app depends on
     * isNewXvan. The invmasterid extra is chosen in three ways: the row's own id, the annulled
     * document id sent as text, or, on SUP connections, the annulled master id fetched from the
     * server.
     */
    private void startXVanIntent(int status) throws Exception
    {
	Intent xVanActivity = new Intent();

	// check for new xVan
	if (((XVanApp) current.getApplication()).getConfigurationObject().isNewXvan())
	{
		xVanActivity.setComponent(new ComponentName(String.format("%1s.pocketbiz.sales", "gr.mivilin"), "gr.mivilin.salesorder.ui.activity.SalesOrderActivity"));

	} else
	{
		xVanActivity.setComponent(new ComponentName(String.format("%1s.pocketbiz.xvan", "gr.mivilin"), "gr.mivilin.xvan.XVanActivity"));
	}

	
	xVanActivity.putExtra("customerid", selectedRowObject.getCusid());
	xVanActivity.putExtra("slmid", ((XVanApp) ((Activity) root.getContext()).getApplication()).getSlm().getSlmid());
	
	// The null test must come first, because comparing a null boxed value with > 0 would throw
	// NullPointerException on unboxing.
	if (selectedRowObject.getDocIDAkiromeno() != null && selectedRowObject.getDocIDAkiromeno() > 0)
	{
	    // On SUP connections the id to open comes from the server through getAnnulledDoc, not from
	    // the row's own number.
	    if (DatabaseFunctions.getConnectionType(root.getContext()) == ConnectionTypes.CONNECTION_TYPE_SUP)
	    {
		XVanSupDBConnector connector = new XVanSupDBConnector(root.getContext());
		// get the slmid
		String slmid = ((XVanApp) ((Activity) root.getContext()).getApplication()).getSlm().getSlmid();

		// make the call
		JSONArray jsonArray = connector.getAnnulledDoc(selectedRowObject.getInvmasterid(), slmid);

		// parse the results
		String annulledMasterID = parseResultsForAnnulledDoc(jsonArray);

		// if nothing is retrieved abort
		if (!StringUtils.isNotBlank(annulledMasterID))
		{
		    // No activity is started here. parseResultsForAnnulledDoc has already shown a toast
		    // for every failure except a JSONException.
		    return;
		}

		xVanActivity.putExtra("invmasterid", annulledMasterID);

	    } else
	    {
		// Outside SUP, the annulled document number is used directly as the master id, e.g. 42
		// becomes "42".
		xVanActivity.putExtra("invmasterid", String.valueOf(selectedRowObject.getDocIDAkiromeno()));
	    }

	} else
	{
	    xVanActivity.putExtra("invmasterid", selectedRowObject.getInvmasterid());
	}

	xVanActivity.putExtra("sdtid", selectedRowObject.getSdtid());
	// The quantity flag is sent as text, not as a number.
	xVanActivity.putExtra("sdtupdqty", String.valueOf(selectedRowObject.getSdtupdqty()));
	xVanActivity.putExtra("visitid", selectedRowObject.getVisitid());
	xVanActivity.putExtra("taskid", selectedRowObject.getTaskId());
	// Marks the launch as coming from reports, separate from a normal order flow.
	xVanActivity.putExtra("fromreports", true);
	xVanActivity.putExtra("status", status);
	// send theme
	xVanActivity.putExtra("theme", ((XVanApp) current.getApplication()).getConfigurationObject().getTheme());

	// set that xVan did not crash
	XVanDatabaseProperties prop = new XVanDatabaseProperties(root.getContext());
	// The crash flag is cleared just before the launch, so a stale true value is not carried into
	// the session started here.
	prop.getPreferencesManager().setEXvanCrashed(false);

	// go to xvan
	((Activity) root.getContext()).startActivityForResult(xVanActivity, XVanMenuActionActivity.DOCUMENT_EDIT_REQUEST_CODE);

    }

    /**
     * Only buttons whose flag is false are changed: each gets its alternative icon and is made not
     * clickable. Buttons whose flag is true keep their layout defaults.
     */
    private void disableButtons()
    {
	// disable print button
	TextView view = (TextView) root.findViewById(R.id.printInvoice);
	if (!printable)
	{
	    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.print_op, 0, 0, 0);
	    view.setClickable(false);
	}

	// disable cancel button
	view = (TextView) root.findViewById(R.id.cancelInvoice);
	if (!cancelable)
	{
	    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.remove_xvan_op, 0, 0, 0);
	    view.setClickable(false);
	}

	// disable delete button
	view = (TextView) root.findViewById(R.id.deleteInvoice);
	if (!deletable)
	{
	    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recycle_op, 0, 0, 0);
	    view.setClickable(false);
	}
    }

    /**
     * Parse results for annulled document.
     * 
     * @param results
     *            the response of the annulled document call
     * 
     * @return The annulled document id if ok, null on a JSON error.
     */
    private String parseResultsForAnnulledDoc(JSONArray results)
    {

	// check if array is null
	if (results == null)
	{
	    // Every failure path in this method except the JSONException path tells the user why
	    // before returning null.
	    Toast.makeText(root.getContext(),
		    root.getContext().getString(R.string.ErrorRetrievingDataFromDatabase),
		    Toast.LENGTH_LONG).show();
	    return null;
	}

	JSONObject jsonObject;
	try
	{
	    // The response is read as an array whose first object carries success, a description on
	    // failure, and a data array.
	    jsonObject = results.getJSONObject(0);

	    // check if we were successful
	    boolean success = jsonObject.getBoolean("success");
	    if (!success)
	    {
		// On failure the server's own description is shown as the message.
		Toast.makeText(root.getContext(), jsonObject.getString("description"), Toast.LENGTH_LONG).show();
		return null;
	    }

	    // returned data
	    JSONArray jsonArray = jsonObject.getJSONArray("data");
	    // Exactly one data entry is accepted; an empty array or two matches counts as an error
	    // rather than choosing one.
	    if (jsonArray == null || jsonArray.length() != 1)
	    {
		Toast.makeText(root.getContext(), root.getContext().getString(R.string.XVanGettingAnnullingMasterIDError), Toast.LENGTH_LONG)
		        .show();
		return null;
	    }
	    
	    jsonObject = jsonArray.getJSONObject(0);
	    return jsonObject.getString("annulledmasterid");

	} catch (JSONException e)
	{
	    // A malformed response is only logged, so the caller receives null with no toast.
	    e.printStackTrace();
	}

	return null;
    }
}
