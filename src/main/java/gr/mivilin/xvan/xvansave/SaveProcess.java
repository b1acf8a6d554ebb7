/*
 * Saves the current order, new or edited, in the background. It either sends JSON documents
 * through a SUP connector or runs one offline transaction built from EntityObject commands.
 * doInBackground first loads the salesman's vehicle stock into a handler, then picks the new or
 * edit path from the application status. Each path walks the document types in sdtsToIssue: it
 * sets the shared sdt field, builds header and detail commands, and folds every line's quantities
 * into the stock handler. The offline paths then add a tblVehicleStock command for each touched
 * product, run everything as one transaction and record which documents to print; errors set
 * errorOccured and errorMessage and yield a null result instead of throwing.
 */
package gr.mivilin.xvan.xvansave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.SparseArray;

import gr.mivilin.databasecommunication.Command;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.model.SDT;
import gr.mivilin.pocketbizorderclasses.usageclasses.ConnectionTypes;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;
import gr.mivilin.xvan.handlers.XVanDetailHandler;
import gr.mivilin.xvan.inventory.TblVehicleStockRecordsHandler;
import gr.mivilin.xvan.model.XVanProductItem;
import gr.mivilin.xvan.supConnectors.XVanSupDBConnector;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;
import gr.mivilin.xvan.usageclasses.XVanHeaderListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The JSONArray result is whatever the connector or offline transaction returns, or null when
 * errorOccured is set.
 */
public class SaveProcess extends AsyncTask<Integer, Void, JSONArray>
{
	/**
	 * Handed to the TransactionObject so the offline transaction can report progress.
	 */
	protected ProgressDialog	activityProgressDialog;
	/**
	 * Set instead of throwing so the caller can read errorMessage; doInBackground checks it right
	 * after loading stock.
	 */
	protected boolean			errorOccured;
	protected String			errorMessage;

	/**
	 * Parallel lists: entry i of printoutIds, masterIdsToPrint and copies describe the same
	 * document, added only on offline paths for document types whose AllowPrint is 1.
	 */
	protected ArrayList<String>	printoutIds			= new ArrayList<String>();
	protected ArrayList<String>	masterIdsToPrint	= new ArrayList<String>();
	protected ArrayList<Integer> copies		= new ArrayList<Integer>();
	/**
	 * One slot per document type, but the SUP paths fill only slot 0, with the hash code of the
	 * document id string.
	 */
	protected int[] AvailableMasterIds;

	/**
	 * Keyed by stiid; built by GetRecordsVehicleStock and left null if that load fails.
	 */
	private TblVehicleStockRecordsHandler stock;

 	private BaseApp.Status statusCode;

	/**
	 * Passed to every tblInvMaster EntityObject; false when the configuration's SetDocnumOnPrint
	 * is 1, true for any other value.
	 */
	private boolean	setDocumentNumber	= true;
	/**
	 * Maps dosid to the series number HeaderInit got for it, so later headers of the same series
	 * in this run reuse it.
	 */
	private SparseArray<Integer> documentNumbers	= new SparseArray<Integer>();
	private Activity context;
	private XVanDetailHandler detailHandler;
	private XVanDatabaseProperties dbprop;
	private DateFormatter df;
	private EntityObjectContainer entityObjContainer;
	private ArrayList<SDT>	sdtsToIssue;
	/**
	 * Must be set before HeaderInit, DetailInit or UpdateStockRow run; after the loops it still
	 * holds the last type, which UpdateStockInit reads.
	 */
	private SDT	sdt;						// used for both creating and updating
	/**
	 * Keyed by sdtid, holds the existing invmasterid as a string; used only by the offline edit
	 * path.
	 */
	private SparseArray<String> invmasterIdsToEdit;
	private ArrayList<XVanHeaderListItem> headerListItems;
	/**
	 * Stays 0 for the first document of a run, so only later documents get previousinvmasterid.
	 */
	private int previousMasterID=0;
	/**
	 * A set, so a product touched by several lines or document types gets one stock command in
	 * UpdateStockInit.
	 */
	private HashSet<String> modifiedProductsInStock = new HashSet<String>();

	public SaveProcess(Activity context, ProgressDialog progrdlg, ArrayList<XVanHeaderListItem> headerItems,
			XVanDetailHandler detailHandler, ArrayList<SDT> thisSdts, SparseArray<String> invmasterids)
	{
		super();
		this.context = context;
		this.headerListItems = headerItems;
		this.detailHandler = detailHandler;
		this.activityProgressDialog = progrdlg;
		dbprop = new XVanDatabaseProperties(context);
		df = new DateFormatter();
		entityObjContainer = new EntityObjectContainer();
		sdtsToIssue = thisSdts;
		invmasterIdsToEdit = invmasterids;
		// The thisSdts list must be non-null, since its size fixes the length of
		// AvailableMasterIds.
		this.AvailableMasterIds = new int[sdtsToIssue.size()];
		setDocumentNumber = ((XVanApp)context.getApplication()).getConfigurationObject().getSetDocnumOnPrint() == 1 ? false : true;
	}

	@Override
	protected JSONArray doInBackground(Integer... params) {
		// Read here rather than in the constructor; HeaderInit also checks it, so it must be set
		// before any header is built.
		this.statusCode = ((XVanApp)context.getApplication()).getCode();
		JSONArray result = null;
		try
		{
			GetRecordsVehicleStock();
			// Stock loading failed and stock is still null, so the save paths, which all
			// dereference it, are skipped.
			if (errorOccured)
				return result;

			if (statusCode == BaseApp.Status.NEW_MODE)
			{
				result = OfflineSaveProcessNew();
			}
			else if (statusCode == BaseApp.Status.EDIT_MODE)
			{
				result = OfflineSaveProcessEdit();
			}
			else
			{
				// Any status other than new or edit saves nothing and returns null with a message.
				errorOccured = true;
				errorMessage = context.getString(R.string.XVanSaveModeNotSupported);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Exceptions from either path, such as a failed parseInt in edit mode, end up here as
			// a message with a null result.
			errorOccured = true;
			errorMessage = e.getMessage();
			result = null;
		}
		return result;
	}
	
	private JSONArray OfflineSaveProcessNew() throws Exception
	{
		JSONArray result = null;
		if(DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP)
		{
			// The random UUID string identifies the document for both header and detail JSON; its
			// hash becomes AvailableMasterIds[0].
			UUID guid = UUID.randomUUID();
			String documentUniquId = guid.toString();
			AvailableMasterIds[0]=guid.hashCode();
			XVanSupDBConnector supConnector= new XVanSupDBConnector(context);
			//pass detail items
			String[] detailsJson=supConnector.jsonFromDetailItems(detailHandler.getItems(),documentUniquId);
			// A null detail result is reported as an empty item list; a null header result is
			// reported as a parsing error.
			if (detailsJson==null)
			{
				this.errorOccured = true;
				this.errorMessage = context.getString(R.string.XVanSaveItemsEmpty);
				result = null;
				return result;
			}
			//pass header items
			String headerJson=supConnector.jsonFromHeaderItems(headerListItems,documentUniquId);
			if (headerJson==null)
			{
				this.errorOccured = true;
				this.errorMessage = context.getString(R.string.XVanSaveErrorParsing);
				result = null;
				return result;
			}

			// Each document type adds its own effect to the stock handler, since UpdateStockRow
			// changes sales for updQty -1 and fresh/expired for updQty 1.
			for (int i = 0; i < sdtsToIssue.size(); i++)
			{
				this.sdt = sdtsToIssue.get(i);
				GetStockToUpdateArray(false);
			}

			// An empty stock handler stops the save with nothing sent.
			if (stock.countRows() == 0)
			{
				this.errorOccured = true;
				this.errorMessage = "Problem in updating stock. No rows to update";
				result = null;
				return result;
			}

			// Sends every record the handler lists by stiid, including ones that no line touched.
			ArrayList<TblVehicleStockRecords> stockItems = new ArrayList<TblVehicleStockRecords>(stock.countRows());
			ArrayList<String> stiids = stock.getStiids();
			int count = stiids.size();
			for (int i = 0; i < count; i++)
				stockItems.add(stock.getRecord(stiids.get(i)));
			result=supConnector.createXVanOrderWithJson(documentUniquId, headerJson, detailsJson, supConnector.jsonFromStockItems(stockItems));
		}
		else
		{
			// One id per document type, in the order of sdtsToIssue; index i of this array belongs
			// to sdtsToIssue.get(i).
			int[] availableOfflineDocumentIds = getAvailableInvMasterId(); // these ids will be used for the tblinvmaster and tblinvdetail tables

			int k = sdtsToIssue.size();
			for (int i = 0; i < k; i++)
			{
				int thisMasterId = availableOfflineDocumentIds[i];
				this.sdt = sdtsToIssue.get(i);
				// Chains each document to the one before it; for ids {501, 502} the second header
				// gets previousinvmasterid 501.
				this.previousMasterID = i>0? availableOfflineDocumentIds[i-1]: 0;
				// The header is added before the id is checked, but a non-positive id returns null
				// before the container is ever executed.
				EntityObject eo = HeaderInit(thisMasterId); // new order (to set a new tblinvmaster record)
				entityObjContainer.addEntityObject(eo);

				if (thisMasterId <= 0)
				{
					errorOccured = true;
					errorMessage = context.getString(R.string.XVanProblemDocumentTypesNumbering);
					result = null;
					return result;
				}

				// Passes the list index, so the first item gets LineNumber 1; every document type
				// gets a full copy of the lines.
				for(int e=0; e<detailHandler.getItems().size(); e++)
					entityObjContainer.addEntityObject(DetailInit(detailHandler.getItems().get(e), e, thisMasterId, -1, true));

				GetStockToUpdateArray(false);

				// Records the print job for this document only when its type allows printing.
				if (sdt.getAllowPrint() == 1)
				{
					printoutIds.add(Integer.toString(sdt.getPrintoutid()));
					masterIdsToPrint.add(Integer.toString(thisMasterId));
					copies.add(sdt.getCopies());
				}
			}

			if (stock.countRows() == 0)
			{
				this.errorOccured = true;
				this.errorMessage = "Problem in updating stock. No rows to update";
				result = null;
				return result;
			}

			// Stock commands are appended after every header and detail, so they run last in the
			// transaction.
			UpdateStockInit();

			result = ExecuteOfflineSave();
		}
		
		return result;
	}

	private JSONArray OfflineSaveProcessEdit() throws Exception
	{
		JSONArray result = null;
		// In edit mode the document id comes from the application, not from a new UUID.
		String invmasterid = ((XVanApp)context.getApplication()).getInvmasterid();
		if(DatabaseFunctions.getConnectionType(context) == ConnectionTypes.CONNECTION_TYPE_SUP)
		{
			if(StringUtils.isBlank(invmasterid))
			{
				errorOccured = true;
				errorMessage = context.getString(R.string.XVanProblemDocumentTypesNumbering);
				result = null;
				return result;
			}
			// Blank ids are rejected above, so hashCode always works on a real id here.
			AvailableMasterIds[0]=invmasterid.hashCode();
			XVanSupDBConnector supConnector= new XVanSupDBConnector(context);
			//get header json
			String headerJson=supConnector.jsonFromHeaderItems(headerListItems,invmasterid);
			if(headerJson ==null)
			{
				errorOccured = true;
				errorMessage = context.getString(R.string.XVanSaveErrorParsing);
				result = null;
				return result;
			}
			// Stays null when there are no deleted lines, and that null is passed on to
			// editXVanOrderWithJson.
			String[] deleteItemsJSon=null;
			if(detailHandler.getDeletedItems()!=null && detailHandler.getDeletedItems().size()!=0)
				deleteItemsJSon=supConnector.jsonFromDeletedItemsForEdit(detailHandler.getDeletedItems(),invmasterid);

			//get json edit items
			String[] editItemsJson=supConnector.jsonFromDetailItemsForEdit(detailHandler,invmasterid);

			for (int i = 0; i < sdtsToIssue.size(); i++)
			{
				this.sdt = sdtsToIssue.get(i);
				// Passing true makes edited lines add only the change from their initial quantity.
				GetStockToUpdateArray(true);
			}

			if (stock.countRows() == 0)
			{
				this.errorOccured = true;
				this.errorMessage = "Problem in updating stock. No rows to update";
				result = null;
				return result;
			}

			ArrayList<TblVehicleStockRecords> stockItems = new ArrayList<TblVehicleStockRecords>(stock.countRows());
			ArrayList<String> stiids = stock.getStiids();
			int count = stiids.size();
			for (int i = 0; i < count; i++)
				stockItems.add(stock.getRecord(stiids.get(i)));

			result=supConnector.editXVanOrderWithJson(invmasterid, headerJson, deleteItemsJSon, editItemsJson,supConnector.jsonForStockUpdateForEdit(stockItems));
		}
		else
		{
			int k = sdtsToIssue.size();
			for (int i = 0; i < k; i++)
			{
				int thisMasterId;
				this.sdt = sdtsToIssue.get(i);
				// Throws when there is no numeric entry for this sdtid; doInBackground turns that
				// into the error message.
				thisMasterId = Integer.parseInt(invmasterIdsToEdit.get(sdt.getSdtid()));

				EntityObject eo = HeaderInit(thisMasterId);
				entityObjContainer.addEntityObject(eo);

				if (thisMasterId <= 0)
				{
					errorOccured = true;
					errorMessage = context.getString(R.string.XVanProblemDocumentTypesNumbering);
					result = null;
					return result;
				}

				// Returns the number new lines of this document continue from.
				int nextLineNumber = DatabaseFunctions.getNextLineNumberFromInvDetailsByMasterId(context, thisMasterId);

				for(int c=0; c<detailHandler.getItems().size(); c++)
				{
					// New lines get numbers after the existing ones, so if nextLineNumber is 4 the
					// first new line gets LineNumber 5; edited lines keep their invdetailid and
					// get no LineNumber; lines of any other status are left out.
					if(detailHandler.getItems().get(c).getProductStatus()==XVanProductItem.NEW_ITEM)//add command
					{
						entityObjContainer.addEntityObject(DetailInit(detailHandler.getItems().get(c), nextLineNumber, thisMasterId, -1, true));
						nextLineNumber++;
					}
					else if(detailHandler.getItems().get(c).getProductStatus()==XVanProductItem.EDITTED_ITEM)
						entityObjContainer.addEntityObject(DetailInit(detailHandler.getItems().get(c), c, thisMasterId, detailHandler.getItems().get(c).getInvdetailid(), false));
				}

				// Each deleted line is removed by its invdetailid.
				if(detailHandler.getDeletedItems()!=null && detailHandler.getDeletedItems().size()!=0)
				{
					for(int c=0; c<detailHandler.getDeletedItems().size(); c++)
						entityObjContainer.addEntityObject(DetailDeleteCommand(detailHandler.getDeletedItems().get(c).getInvdetailid()));
				}

				GetStockToUpdateArray(true);

				if (sdt.getAllowPrint() == 1)
				{
					printoutIds.add(Integer.toString(sdt.getPrintoutid()));
					masterIdsToPrint.add(Integer.toString(thisMasterId));
					copies.add(sdt.getCopies());
				}
			}

			if (stock.countRows() == 0)
			{
				this.errorOccured = true;
				this.errorMessage = "Problem in updating stock. No rows to update";
				result = null;
				return result;
			}

			UpdateStockInit();

			result = ExecuteOfflineSave();
		}
	
		return result;
	}


	/**
	 * Builds a delete command for one tblInvDetail row, found by its invdetailid.
	 */
	private EntityObject DetailDeleteCommand(int invdetailid) throws Exception
	{
		EntityObject detail = new EntityObject("tblInvDetail", true, "invdetailid", invdetailid, "", "", false, false, "");
		detail.setCommandType(Globals.CommandType.DeleteCommand);
		detail.setEntityObjectsToSave();

		return detail;
	}


	@SuppressWarnings("boxing")
	private JSONArray ExecuteOfflineSave()
	{
		JSONArray result = null;
		try
		{
			// Runs all collected commands in order (headers, details, then stock) as one offline
			// transaction; on failure the message is kept and null is returned.
			TransactionObject tobj = new TransactionObject(context, activityProgressDialog, true);
			//and finally get the transaction object containing all entities and details of order
			result = tobj.getTransaction(entityObjContainer.getEntityObjects()).executeTransactionOffline();
		}
		catch (Exception e)
		{
			this.errorOccured = true;
			this.errorMessage = e.getMessage();
			result = null;
		}
		return result;
	}
	
	
	@SuppressWarnings("boxing")
	private JSONArray ExecuteSingleCommand(Command cmd)
	{
		JSONArray result = null;
		// Compares exact classes, so only a plain InsertCommand runs; any other command, including
		// a subclass, returns null.
		if (cmd.getClass() == InsertCommand.class)
		{
			result = InteractingWithDatabaseManager.executeGeneralSingleInsertCommandOffline(context, (InsertCommand) cmd, new XVanDatabaseProperties(context));
		}
		return result;
	}


	private EntityObject HeaderInit(int invmasterid) throws Exception
	{
		EntityObject header;
		// A new document with a reserved id is created with key -1 and the id set by hand; in edit
		// mode the existing id is used as the key.
		if (invmasterid > 0 && statusCode == BaseApp.Status.NEW_MODE)
		{
			header = new EntityObject("tblInvMaster", true, "invmasterid", -1, "", "", true, setDocumentNumber, "");
			header.setMasterIDManually(invmasterid);
			// Reuses the series number recorded for this dosid by an earlier header in this run,
			// if there is one.
			Integer docNumberManual = documentNumbers.get(sdt.getDosid());
			if (docNumberManual != null)
				header.setSeriesNumberManually(docNumberManual);
		}
		else
		{
			header = new EntityObject("tblInvMaster", true, "invmasterid", invmasterid, "", "", true, setDocumentNumber, "");
		}

		// The header totals come from the application's order header object, so they are the same
		// for every document type in the run.
		header.setFieldValueOff("slmid", ((XVanApp) context.getApplication()).getSlm().getSlmid());
		header.setFieldValueOff("dockatahorisidate", df.formatCurrentDateTimeToDefaultTimeZone());
		header.setFieldValueOff("docekdosidate", df.formatCurrentDateTimeToDefaultTimeZone());
		header.setFieldValueOff("adridlogistiriou", Integer.toString(((XVanApp) context.getApplication()).getCustomerObject().getCusAdrIDMain()));
		header.setFieldValueOff("curid", Integer.toString(((XVanApp) context.getApplication()).getConfigurationObject().getCurid()));
		header.setFieldValueOff("dosid", Integer.toString(sdt.getDosid()));
		header.setFieldValueOff("sdtid", Integer.toString(sdt.getSdtid()));
		header.setFieldValueOff("tdogrossvalue", Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumGrossValue()));
		header.setFieldValueOff("tdonetstock", Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumNetValue()));
		header.setFieldValueOff("tdovatstock", Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumVatValue()));
		// Sum value is net plus VAT, e.g. 100.0 + 24.0 gives "124.0".
		header.setFieldValueOff("tdosumvalue",
				Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumNetValue() + ((XVanApp) context.getApplication()).getOrderHeaderObj().getSumVatValue()));
		header.setFieldValueOff("tdoqtya", Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumQtyA()));
		header.setFieldValueOff("tdoqtyb", Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumQtyB()));
		header.setFieldValueOff("tdotraderdisc", Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumCustomerDiscValue()));
		header.setFieldValueOff("tdopaymentdisc", Float.toString(((XVanApp) context.getApplication()).getOrderHeaderObj().getSumPaymentDiscValue()));
		header.setFieldValueOff("visitid", ((XVanApp) context.getApplication()).getVisitid());
		header.setFieldValueOff("slmtaskid", Integer.toString(((XVanApp) context.getApplication()).getTaskid()));
		header.setFieldValueOff("tdotraderdiscpcnt", Float.toString(((XVanApp) context.getApplication()).getCustomerObject().getCusDiscount()));
		header.setFieldValueOff("tdopaymentdiscpcnt", Float.toString(((XVanApp) context.getApplication()).getCPMDiscountPcnt()));

		// Only new documents after the first in a run link back to the previous one.
		if(previousMasterID!=0 && statusCode == BaseApp.Status.NEW_MODE)
			header.setFieldValueOff("previousinvmasterid", Integer.toString(previousMasterID));
		if(((XVanApp) context.getApplication()).getLastLoadXidid()!=null)
			header.setFieldValueOff("xidid",Integer.toString(((XVanApp) context.getApplication()).getLastLoadXidid()));
		// Debit customer falls back to the customer's own id when no debit id is set.
		if(((XVanApp) context.getApplication()).getCustomerObject().getCusIDDebit()!=null)
			header.setFieldValueOff("cusiddebit",((XVanApp) context.getApplication()).getCustomerObject().getCusIDDebit());
		else
			header.setFieldValueOff("cusiddebit",((XVanApp) context.getApplication()).getCustomerObject().getCusID());

		// Copies each header list value that has both a store value and a datamember into the
		// field named by that datamember.
		for (int i = 0; i < headerListItems.size(); i++)//update header fields to insert values.
		{
			if ((headerListItems.get(i).getStoreValue() != null && !headerListItems.get(i).getStoreValue().equalsIgnoreCase(""))
					&& (headerListItems.get(i).getDatamember() != null && !headerListItems.get(i).getDatamember().equalsIgnoreCase("")))
			{
				// These three are skipped, so they keep the values set above: the per-type sdtid
				// and the two discount percentages.
				if (!headerListItems.get(i).getDatamember().equalsIgnoreCase("tdotraderdiscpcnt") && !headerListItems.get(i).getDatamember().equalsIgnoreCase("tdopaymentdiscpcnt")
						&& !headerListItems.get(i).getDatamember().equalsIgnoreCase("sdtid"))
				{
					header.setFieldValueOff(headerListItems.get(i).getDatamember(), headerListItems.get(i).getStoreValue());
				}
			}
		}

		header.setEntityObjectsToSave(); 
		// Stored after setEntityObjectsToSave so a later header with the same dosid can reuse this
		// number.
		this.documentNumbers.put(sdt.getDosid(), header.getSeriesNumber());
		return header;
	}


	/**
	 * Builds one tblInvDetail command: detailId_forEdit is -1 for a new row or the existing
	 * invdetailid; itemIndex gives the LineNumber only when newItem is true.
	 */
	private EntityObject DetailInit(XVanProductItem itemToParseOrder, int itemIndex, Integer currentkey, int detailId_forEdit, boolean newItem) throws Exception
	{
		EntityObject eo = new EntityObject("tblInvDetail", true, "invdetailid", detailId_forEdit, "", "", false, false, "");
		eo.setFieldValueOff("invmasterid", Integer.toString(currentkey));
		// itemIndex is zero-based, so index 0 gives LineNumber "1".
		if(newItem)
			eo.setFieldValueOff("LineNumber", Integer.toString(itemIndex + 1));
		eo.setFieldValueOff("pstid", Integer.toString(((XVanApp) context.getApplication()).getCurrentPSTID()));
		eo.setFieldValueOff("stiid", itemToParseOrder.getStiid());
		// Unit price and net unit price both take the item's price.
		eo.setFieldValueOff("ssdunitprice", Float.toString(itemToParseOrder.getPrice()));
		eo.setFieldValueOff("ssdnetunitprice", Float.toString(itemToParseOrder.getPrice()));
		eo.setFieldValueOff("stdqtya", Float.toString(itemToParseOrder.getQuantity()));
		eo.setFieldValueOff("stdqtyb", Float.toString(itemToParseOrder.getQuantityB()));
		eo.setFieldValueOff("vatid", Integer.toString(itemToParseOrder.getVatid()));
		eo.setFieldValueOff("wrhid", Integer.toString(((XVanApp) context.getApplication()).getCurrentWRHID()));
		eo.setFieldValueOff("ssdnetvalue", Float.toString(itemToParseOrder.getNetValue()));
		eo.setFieldValueOff("ssdvatpcnt", Float.toString(itemToParseOrder.getVatPcnt()));
		eo.setFieldValueOff("ssditemdiscpcnt", Float.toString(itemToParseOrder.getItemDiscount()));
		eo.setFieldValueOff("ssdpricelistdiscpcnt", Float.toString(itemToParseOrder.getPricelistDiscount()));
		// updqtya records the stock direction of the current document type, so it depends on sdt
		// being set first.
		eo.setFieldValueOff("updqtya", Integer.toString(this.sdt.getUpdQty()));
		eo.setFieldValueOff("ssditemdisc", Float.toString(itemToParseOrder.getItemDiscountValue()));
		eo.setFieldValueOff("ssdpaymentdisc", Float.toString(itemToParseOrder.getPaymentDiscountValue()));
		eo.setFieldValueOff("ssdpricelistdisc", Float.toString(itemToParseOrder.getPricelistDiscountValue()));
		eo.setFieldValueOff("ssdtraderdisc", Float.toString(itemToParseOrder.getCustomerDiscountValue()));
		eo.setFieldValueOff("ssdvatvalue", Float.toString(itemToParseOrder.getVatValue()));
		eo.setFieldValueOff("disc1pcnt", Float.toString(itemToParseOrder.getDisc1pcnt()));
		eo.setFieldValueOff("disc2pcnt", Float.toString(itemToParseOrder.getDisc2pcnt()));
		eo.setFieldValueOff("disc1", Float.toString(itemToParseOrder.getDisc1Value()));
		eo.setFieldValueOff("disc2", Float.toString(itemToParseOrder.getDisc2Value()));
		eo.setFieldValueOff("setid", itemToParseOrder.getSetid());
		eo.setFieldValueOff("freshqty", Float.toString(itemToParseOrder.getFreshQtyA()));
		eo.setFieldValueOff("freshqtyb", Float.toString(itemToParseOrder.getFreshQtyB()));
		eo.setFieldValueOff("expiredqty", Float.toString(itemToParseOrder.getExpiredQtyA()));
		eo.setFieldValueOff("expiredqtyb", Float.toString(itemToParseOrder.getExpiredQtyB()));

		// discountkind is written only when the table has that column, checked through the cached
		// field list.
		if (SqlUtilities.FieldExists(context, DatabaseFunctions.getDBHelper(context), "tblInvDetail", "discountkind", "0", "0", "0", "0", DatabaseFunctions.getDbFieldsLRUCache(context)))
		{
			eo.setFieldValueOff("discountkind", Integer.toString(itemToParseOrder.getSpecialDiscountType()));
		}

		// Holds the editable fields written below as ";name;" in lower case, so product list
		// fields don't write them a second time.
		String editableFields = "";
		ArrayList<CatalogueExtraEditableField> extraEditableColumnList = itemToParseOrder.getExtraEditableColumns();
		if (extraEditableColumnList != null)
		{
			for (int i = 0; i < extraEditableColumnList.size(); i++)
			{
				if (extraEditableColumnList.get(i).getStorevalue() != null && !CatalogueExtraEditableField.isAlterValue(extraEditableColumnList.get(i).getDatamember()))
				{
					eo.setFieldValueOff(extraEditableColumnList.get(i).getDatamember(), extraEditableColumnList.get(i).getStorevalue());
					editableFields += ";" + extraEditableColumnList.get(i).getDatamember().toLowerCase() + ";";
				}
			}
		}

		ArrayList<XVanHeaderListItem> extraColumnList = itemToParseOrder.getProductListFields();
		if (extraColumnList != null)
		{
			for (int i = 0; i < extraColumnList.size(); i++)
			{
				// The ";name;" delimiters keep partial names apart: ";rem;" is not found in
				// ";remarks;", so a field "Rem" is still written.
				if (StringUtils.isNotEmpty(extraColumnList.get(i).getStoreValue()) && StringUtils.isNotEmpty(extraColumnList.get(i).getDatamember())
						&& !extraColumnList.get(i).getDatamember().equalsIgnoreCase("stiid") && !extraColumnList.get(i).isAlterValue(extraColumnList.get(i).getDatamember())
						&& !editableFields.contains(";" + extraColumnList.get(i).getDatamember().toLowerCase() + ";"))
				{
					eo.setFieldValueOff(extraColumnList.get(i).getDatamember(), extraColumnList.get(i).getStoreValue());
				}
			}
		}

		eo.setEntityObjectsToSave();
		return eo;
	}


	private void GetStockToUpdateArray(boolean edit)
	{
		// Current lines add their quantities; deleted lines then subtract theirs.
		for(int i=0; i<detailHandler.getItems().size(); i++)
			UpdateStockRow(detailHandler.getItems().get(i), false, edit);
		if(detailHandler.getDeletedItems()!=null && detailHandler.getDeletedItems().size()!=0)
		{
			for(int c=0; c<detailHandler.getDeletedItems().size(); c++)
				UpdateStockRow(detailHandler.getDeletedItems().get(c), true, edit);
		}
	}


	/**
	 * Applies one line to its product's stock record, creating the record from the line's own
	 * stock figures if the handler has none yet.
	 */
	private void UpdateStockRow(XVanProductItem currentItem, boolean deleted, boolean edit)//update stocks
	{
		// sdt uq
		// 1 = allagh apo fresh-expired, -1 = allagh apo sales
		modifiedProductsInStock.add(currentItem.getStiid());

		// Records added below are stored under the stiid, so a later line for the same product
		// finds and adjusts them.
		TblVehicleStockRecords stoc = stock.getRecord(currentItem.getStiid());
		if (stoc != null) // existing stock item
		{
			// An existing edited line adds only its change; e.g. sales 10, initial 3, now 5 gives
			// 12, while deleting a line of 3 from sales 10 gives 7.
			if (sdt.getUpdQty() == -1) // update type
			{
				// salesqty from item edit mode
				if (edit && !deleted && currentItem.getProductStatus() != XVanProductItem.NEW_ITEM)
				{
					stoc.setSalesQty(RoundingFunctions.RoundQty(stoc.getSalesQty() + currentItem.getQuantity() - currentItem.getInitialQtya()));
				}
				else
					stoc.setSalesQty(RoundingFunctions.RoundQty(stoc.getSalesQty() + (deleted ? -1:1) * currentItem.getQuantity()));
			}
			else if (sdt.getUpdQty() == 1)
			{
				// fresh and expired from item edit mode
				if (edit && !deleted && currentItem.getProductStatus() != XVanProductItem.NEW_ITEM) // and not deleted
				{
					// Fresh and expired move by their change from the initial values, and
					// ReturnQty is set to the new fresh plus expired.
					stoc.setFreshQty(RoundingFunctions.RoundQty(stoc.getFreshQty() + currentItem.getFreshQtyA() - currentItem.getInitialFreshQtyA()));
					stoc.setExpiredQty(RoundingFunctions.RoundQty(stoc.getExpiredQty() + currentItem.getExpiredQtyA() - currentItem.getInitialExpiredQtya()));
					stoc.setReturnQty(RoundingFunctions.RoundQty(stoc.getFreshQty() + stoc.getExpiredQty()));
				}
				else
				{
					stoc.setFreshQty(RoundingFunctions.RoundQty(stoc.getFreshQty() + (deleted ? -1:1) * currentItem.getFreshQtyA()));
					stoc.setExpiredQty(RoundingFunctions.RoundQty(stoc.getExpiredQty() + (deleted ? -1:1) * currentItem.getExpiredQtyA()));
					stoc.setReturnQty(RoundingFunctions.RoundQty(stoc.getFreshQty() + stoc.getExpiredQty()));
				}
				
				// Load quantity is only re-rounded here; it changes on no path.
				stoc.setLoadQty(RoundingFunctions.RoundQty(stoc.getLoadQty()));
			}
		}
		else
		{
			// For updQty values other than -1 or 1, the new record gets only its stiid and vehicle
			// stock id.
			stoc = new TblVehicleStockRecords();
			stoc.setStiid(currentItem.getStiid());

			if (sdt.getUpdQty() == -1)
			{
				// product edit
				if (edit && !deleted && currentItem.getProductStatus() != XVanProductItem.NEW_ITEM)
				{
					// Same delta rule as above, starting from the sales stock carried on the item
					// instead of a stored record.
					stoc.setSalesQty(RoundingFunctions.RoundQty(currentItem.getSalesStock() + currentItem.getQuantity() - currentItem.getInitialQtya()));
				}
				else
					stoc.setSalesQty(RoundingFunctions.RoundQty(currentItem.getSalesStock() + (deleted ? -1:1) * currentItem.getQuantity()));
			}
			else if (sdt.getUpdQty() == 1)
			{

				if (edit && !deleted && currentItem.getProductStatus() != XVanProductItem.NEW_ITEM)
				{
					stoc.setFreshQty(RoundingFunctions.RoundQty(currentItem.getFreshStock() + currentItem.getFreshQtyA() - currentItem.getInitialFreshQtyA()));
					stoc.setExpiredQty(RoundingFunctions.RoundQty(currentItem.getExpiredStock() + currentItem.getExpiredQtyA() - currentItem.getInitialExpiredQtya()));
					stoc.setReturnQty(RoundingFunctions.RoundQty(stoc.getExpiredQty() + stoc.getFreshQty()));
				}
				else
				{
					stoc.setFreshQty(RoundingFunctions.RoundQty(currentItem.getFreshStock() + (deleted ? -1:1) * currentItem.getFreshQtyA()));
					stoc.setExpiredQty(RoundingFunctions.RoundQty(currentItem.getExpiredStock() + (deleted ? -1:1) * currentItem.getExpiredQtyA()));
					stoc.setReturnQty(RoundingFunctions.RoundQty(stoc.getExpiredQty() + stoc.getFreshQty()));
				}
				

				// The load quantity is taken from the item only for document types with updQty 1.
				stoc.setLoadQty(RoundingFunctions.RoundQty(currentItem.getLoadStock()));
				
			}
			stoc.setVehicleStockID(currentItem.getItemStockID());
			// Every stiid added to modifiedProductsInStock gets a record here or already has one,
			// so UpdateStockInit always finds one.
			stock.addRow(stoc, currentItem.getStiid());
		}
	}


	private void UpdateStockInit() throws Exception
	{
		// HashSet order is unspecified, so the stock commands may be added in any order.
		Iterator<String> it = modifiedProductsInStock.iterator();
		while (it.hasNext())
		{
			TblVehicleStockRecords thisRec = stock.getRecord(it.next());
			String targetId = thisRec.getVehicleStockID();
			// The tblVehicleStock row is found by its VehicleStockID, not by a numeric key.
			EntityObject eo = new EntityObject("tblVehicleStock", true, "", -1, "VehicleStockID", targetId, false, false, "");
			// With the last document type's updQty 1 and all four quantities zero, the stock row
			// is deleted instead of updated.
			if(this.sdt.getUpdQty()==1 && thisRec.getLoadQty() == 0 && thisRec.getSalesQty() == 0 && thisRec.getFreshQty() == 0 && thisRec.getExpiredQty() == 0)
				eo.setCommandType(Globals.CommandType.DeleteCommand);
			else
			{
				eo.setFieldValueOff("SalesQty", Float.toString(RoundingFunctions.RoundQty(thisRec.getSalesQty())));
				eo.setFieldValueOff("ReturnQty", Float.toString(RoundingFunctions.RoundQty(thisRec.getReturnQty())));
				eo.setFieldValueOff("FreshQty", Float.toString(RoundingFunctions.RoundQty(thisRec.getFreshQty())));
				eo.setFieldValueOff("ExpiredQty", Float.toString(RoundingFunctions.RoundQty(thisRec.getExpiredQty())));
				eo.setFieldValueOff("wrhid", Integer.toString(((XVanApp) context.getApplication()).getCurrentWRHID()));
				eo.setFieldValueOff("stiid", thisRec.getStiid());
				eo.setFieldValueOff("LoadQty", Float.toString(thisRec.getLoadQty()));
				eo.setFieldValueOff("uniid", "-1");
				// LineNumber is written from the record as a float string.
				eo.setFieldValueOff("LineNumber", Float.toString(thisRec.getLineNumber()));
				eo.setFieldValueOff("SalesQty", Float.toString(thisRec.getSalesQty()));
				eo.setFieldValueOff("ReservedQty", Float.toString(thisRec.getReservedQty()));
				eo.setFieldValueOff("slmid", ((XVanApp) context.getApplication()).getSlm().getSlmid());
				eo.setFieldValueOff("LoadCode", ((XVanApp) context.getApplication()).getLastLoadCode());
				eo.setFieldValueOff("IsUnloaded", "0");
				eo.setFieldValueOff("LastUpdatedOn", df.formatCurrentDateTimeToDefaultTimeZone());
			}
			eo.setEntityObjectsToSave();

			entityObjContainer.addEntityObject(eo);
		}
	}


	/***
	 * Determine what the next master IDs can be
	 */
	private int[] getAvailableInvMasterId() throws Exception
	{
		// Asks for one new master id per document type in a single call.
		EntityObject eo = new EntityObject("tblInvMaster", true, "invmasterid", -1, "", "", true, setDocumentNumber, "");
		return eo.GetNextMasterID("tblInvMaster", sdtsToIssue.size());
	}


	/***
	 * Get ALL products of load
	 */
	private void GetRecordsVehicleStock()
	{
		String slmid = ((XVanApp) context.getApplication()).getSlm().getSlmid();
		Integer wrhid = ((XVanApp) context.getApplication()).getCurrentWRHID();
		// Loads every stock row for this salesman and warehouse; a null result means the query
		// itself failed.
		JSONArray dataVehicleStockRecords = DatabaseFunctions.getRecordsFromTblVehicleStock(context, slmid, wrhid);
		if (dataVehicleStockRecords == null)
		{
			errorOccured = true;
			errorMessage = context.getString(R.string.XvanLoadErrorVehicleStock) + context.getString(R.string.ErrorRetrievingDataFromDatabase);
			return;
		}

		try
		{
			// The first element carries success, description and data; an empty array throws and
			// is caught below.
			JSONObject tempres = dataVehicleStockRecords.getJSONObject(0);
			if (tempres.getBoolean("success") == false)
			{
				errorOccured = true;
				errorMessage = context.getString(R.string.XvanLoadErrorVehicleStock) + tempres.getString("description");
				return;
			}

			JSONArray data = tempres.getJSONArray("data");
			if (data == null)
			{
				errorOccured = true;
				errorMessage = context.getString(R.string.XvanLoadErrorVehicleStock) + context.getString(R.string.ErrorRetrievingDataFromDatabase);
				return;
			}

			// Only a successful load sets stock, so every failure above leaves it null with
			// errorOccured set.
			stock = new TblVehicleStockRecordsHandler(data);
			return;
		}
		catch (Exception e)
		{
			errorOccured = true;
			errorMessage = context.getString(R.string.XvanLoadErrorVehicleStock) + e.getMessage();
			return;
		}
	}
}
