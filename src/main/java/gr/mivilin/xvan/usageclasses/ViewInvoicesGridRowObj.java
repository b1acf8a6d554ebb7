/*
 * Holds one invoice row for a list view and decides from its fields which actions the row allows.
 * setProperties fills the row from a JSON object, throwing for required keys and skipping optional
 * ones. isCancelable, isDeletable and isEditable share isNoDocID, which treats a null or 0 linked
 * document id as absent. Two checks also read app-wide state: isCancelable reads the
 * cancel-when-sync setting from the app configuration, and isPrintable asks DatabaseFunctions
 * whether tblInvMaster has an asdraft column. The checks read whatever setProperties and the
 * setters stored.
 */
package gr.mivilin.xvan.usageclasses;

import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;

import org.json.JSONObject;

public class ViewInvoicesGridRowObj {
	private int copies;
	/**
	 * Text fields start as "" and id fields as null, so a row never filled by setProperties
	 * returns "" from the text getters but null from the id getters.
	 */
	private String docEkdosiDate = "";
	private String leename = "";
	private String cuscode = "";
	private String adrStreet = "";
	private float tdoNetStock = 0;
	private String cusid = null;
	private String cusiddebit = null;
	private String invmasterid = null;
	private String printoutid = null;
	private Integer debitprintoutid = null;
	private int sdtupdqty;
	private int replid; //ip id where invmaster is syncted(if 0 is NOT sync)
	private int isprinted;
	private int allowprint;
	private Integer docidakirotiko; //invmasterid pou akirosei
	private Integer docidakiromeno; //invmasterid pou akiromethike
	private String previousInvmasterid;
	private String dockatahorisidate;
	private int cancelallowprint;
	private Integer sdtid = null;
	private String visitid = null;
	private int docnumber;
	private int allowdelete;
	private int taskId = 0;
	/**
	 * No key in setProperties sets asDraft, so isDeletable and isPrintable see 0 here unless a
	 * caller uses setAsDraft.
	 */
	private int asDraft = 0;
	
	/**
	 * Repeats the field initialisers; copies and printoutid are not touched here and keep 0 and
	 * null.
	 */
	public ViewInvoicesGridRowObj(){
		cusid = null;
		cusiddebit = null;
		invmasterid = null;
		debitprintoutid = null;
		sdtupdqty = 0;
		replid = 0;
		isprinted = 0;
		allowprint = 0;
		docidakirotiko = null;
		docidakiromeno = null;
		dockatahorisidate = "";
		cancelallowprint = 0;		
		sdtid = null;
		visitid = null;
		docnumber=0;
		allowdelete = 0;
		previousInvmasterid = null;
		taskId = 0;
		asDraft = 0;
	}

	public String getDocEkdosiDate() {
		return docEkdosiDate;
	}


	public void setDocEkdosiDate(String docEkdosiDate) {
		this.docEkdosiDate = docEkdosiDate;
	}


	public String getLeename() {
		return leename;
	}


	public void setLeename(String leename) {
		this.leename = leename;
	}


	public String getCuscode() {
		return cuscode;
	}


	public void setCuscode(String cuscode) {
		this.cuscode = cuscode;
	}


	public String getAdrStreet() {
		return adrStreet;
	}


	public void setAdrStreet(String adrStreet) {
		this.adrStreet = adrStreet;
	}

	public float getTdoNetStock() {
		return tdoNetStock;
	}

	public void setTdoNetStock(float tdoNetStock) {
		this.tdoNetStock = tdoNetStock;
	}


	public String getCusid() {
		return cusid;
	}


	public void setCusid(String cusid) {
		this.cusid = cusid;
	}


	public String getCusiddebit() {
		return cusiddebit;
	}


	public void setCusiddebit(String cusiddebit) {
		this.cusiddebit = cusiddebit;
	}


	public String getInvmasterid() {
		return invmasterid;
	}


	public void setInvmasterid(String invmasterid) {
		this.invmasterid = invmasterid;
	}


	public String getPrintoutid() {
		return printoutid;
	}


	public void setPrintoutid(String printoutid) {
		this.printoutid = printoutid;
	}


	public Integer getDebitprintoutid() {
		return debitprintoutid;
	}


	public void setDebitprintoutid(Integer debitprintoutid) {
		this.debitprintoutid = debitprintoutid;
	}


	public int getSdtupdqty() {
		return sdtupdqty;
	}


	public void setSdtupdqty(int sdtupdqty) {
		this.sdtupdqty = sdtupdqty;
	}


	public int getReplID() {
		return replid;
	}


	public void setReplID(int replid) {
		this.replid = replid;
	}


	public int getIsPrinted() {
		return isprinted;
	}


	public void setIsPrinted(int isPrinted) {
		this.isprinted = isPrinted;
	}


	public int getAllowPrint() {
		return allowprint;
	}


	public void setAllowPrint(int allowprint) {
		this.allowprint = allowprint;
	}


	public Integer getDocIDAkirotiko() {
		return docidakirotiko;
	}


	public void setDocIDAkirotiko(Integer docidakirotiko) {
		this.docidakirotiko = docidakirotiko;
	}


	public Integer getDocIDAkiromeno() {
		return docidakiromeno;
	}


	public void setDocIDAkiromeno(Integer docidakiromeno) {
		this.docidakiromeno = docidakiromeno;
	}
	
	public String getDocKatahorisiDate() {
		return dockatahorisidate;
	}


	public void setDocKatahorisiDate(String dockatahorisidate) {
		this.dockatahorisidate = dockatahorisidate;
	}
	
	public Integer getSdtid() {
		return sdtid;
	}


	public void setSdtid(Integer sdtid) {
		this.sdtid = sdtid;
	}

	public String getVisitid() {
		return visitid;
	}


	public void setVisitid(String visitid) {
		this.visitid = visitid;
	}	
	
	public int getDocnumber() {
		return docnumber;
	}


	public void setDocnumber(int docnumber) {
		this.docnumber = docnumber;
	}
	
	public int getAllowDelete() {
		return allowdelete;
	}


	public void setAllowDelete(int allowDelete) {
		this.allowdelete = allowDelete;
	}
	
	public String getPreviousInvmasterid() {
		return previousInvmasterid;
	}


	public void setPreviousInvmasterid(String previousInvmasterid) {
		this.previousInvmasterid = previousInvmasterid;
	}

	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getAsDraft() {
		return asDraft;
	}
	public void setAsDraft(int asDraft) {
		this.asDraft = asDraft;
	}
	/**
	 * errorMsg is a format string whose single %s receives the failing key; for example "Missing
	 * %s" with leename null throws Exception("Missing leename"). Keys checked with a throw are
	 * required, while the others keep the current field value when absent or null. Fields assigned
	 * before a throw stay assigned.
	 */
	public void setProperties(JSONObject obj,String errorMsg) throws Exception{
		if(obj.isNull("Docekdosidate")) throw new Exception(String.format(errorMsg,"Docekdosidate"));
		this.docEkdosiDate = obj.getString("Docekdosidate");

		if(obj.isNull("leename")) throw new Exception(String.format(errorMsg,"leename"));
		this.leename = obj.getString("leename");

		if(obj.isNull("cuscode")) throw new Exception(String.format(errorMsg,"cuscode"));
		this.cuscode = obj.getString("cuscode");

		if(obj.isNull("adrstreet")) throw new Exception(String.format(errorMsg,"adrstreet"));
		this.adrStreet = obj.getString("adrstreet");

		if(obj.isNull("invmasterid")) throw new Exception(String.format(errorMsg,"invmasterid"));
		this.invmasterid = obj.getString("invmasterid");

		if(obj.isNull("sdtupdqty")) throw new Exception(String.format(errorMsg,"sdtupdqty"));
		this.sdtupdqty = obj.getInt("sdtupdqty");

		// Both REPLID and replid are read, since JSON keys are case-sensitive; when both are
		// present, the later lowercase read wins.
		if(!obj.isNull("REPLID")){
			this.replid = obj.getInt("REPLID");
		}

		if(!obj.isNull("isprinted")){
			this.isprinted = obj.getInt("isprinted");
		}

		if(!obj.isNull("allowprint")){
			this.allowprint = obj.getInt("allowprint");
		}

		if(!obj.isNull("docidakirotiko")){
			this.docidakirotiko = obj.getInt("docidakirotiko");
		}

		if(!obj.isNull("docidakiromeno")){
			this.docidakiromeno = obj.getInt("docidakiromeno");
		}

		if(obj.isNull("dockatahorisidate")) throw new Exception(String.format(errorMsg,"dockatahorisidate"));
		this.dockatahorisidate = obj.getString("dockatahorisidate");

		if(!obj.isNull("cancelallowprint")){
			this.cancelallowprint = obj.getInt("cancelallowprint");
		}


		if(!obj.isNull("replid")){
			this.replid = obj.getInt("replid");
		}
		
		if(!obj.isNull("printoutid")){
			this.printoutid = obj.getString("printoutid");
		}		

		if(!obj.isNull("copies")){
			this.copies = obj.getInt("copies");
		}		
		
		// sdtid and cusid are read without an isNull check, so an absent key throws JSONException
		// here after the earlier fields have been set.
		this.sdtid = obj.getInt("sdtid");
		if(!obj.isNull("visitid")){
			this.visitid = obj.getString("visitid");
		}

		this.cusid = obj.getString("cusid");

		if(!obj.isNull("docnumber")){
			this.docnumber = obj.getInt("docnumber");
		}		
		
		if(!obj.isNull("allowdelete")){
			this.allowdelete = obj.getInt("allowdelete");
		}		
		
		// The JSON key slmtaskid fills taskId.
		if(!obj.isNull("slmtaskid")){
			this.taskId= obj.getInt("slmtaskid");
		}		
	}

	public int getCancelAllowPrint() {
		return cancelallowprint;
	}


	public void setCancelAllowPrint(int cancelAllowPrint) {
		this.cancelallowprint = cancelAllowPrint;
	}
	
	
	
	
	public int getCopies() {
		return copies;
	}


	public void setCopies(int copies) {
		this.copies = copies;
	}

	/**
	 * Treats null and 0 alike as having no linked document id.
	 */
	private static boolean isNoDocID(Integer docId) {
		return docId == null || docId == 0;
	}


	/**
	 * Returns false as soon as one of the three conditions holds; the configuration is read only
	 * when replid is nonzero. For the print rule: allowprint 1 with isprinted 0 gives false,
	 * allowprint 1 with isprinted 1 passes, and allowprint 2 gives false whatever isprinted is.
	 * The app context is cast to XVanApp to reach the configuration.
	 */
	public boolean isCancelable() {
		//The invoice is NOT allow to be cancel if:
		//1. The invoice is Cancel invoice
		//2. The invoice is canceled invoice
		//3. The invoice is synced in central and the deviceSettings are not allow to cancel continue invoices
		//4. The invoice allow printing and it has NOT been prited
		if 
		(
			(!(isNoDocID(getDocIDAkiromeno()) && isNoDocID(getDocIDAkirotiko()))) || 
			(getReplID() != 0 && ((XVanApp) XVanApp.getAppContext()).getConfigurationObject().getCancelWhenSync() == 0)  ||
			(getAllowPrint() != 0 && !(getAllowPrint() == 1 && getIsPrinted() == 1)) 
		)
		{
			return false;
		}
		else
		{
			return true;
		}
	}


	/**
	 * All five conditions must hold. For example, replid 3 still passes the second rule if asDraft
	 * is 1, and docnumber 5 with allowprint 1 fails the third rule while docnumber -1 passes it.
	 */
	public boolean isDeletable() {
		//Is Deleteable if
		//1. It is neither a cancel invoice nor a canceled invoice
		//2. It is not synced, or it is a draft
		//3. It has no number (0 or -1), or it does not allow printing
		//4. It has not been printed
		//5. allowdelete is 1 or 2
		if
		(
				(
					!(
						!isNoDocID(getDocIDAkiromeno())
						||
						!isNoDocID(getDocIDAkirotiko())
					)
				)
				&&
				(
						getReplID()==0
						||
						getAsDraft()!=0
						
				)
				&&
				(
						(!(getDocnumber()!=0&&getDocnumber()!=-1))
						||
						getAllowPrint()==0
				)&&
				(
						getIsPrinted()==0						
				)
				&&
				(
						getAllowDelete()==1
						||
						getAllowDelete()==2
				)								
		)
		{
			return true;
		}

		return false;	
	}


	/**
	 * The column check runs on every call. When it returns true, allowprint 1 with asDraft 1 gives
	 * false; when it returns false, the same row gives true because asDraft is ignored.
	 */
	public boolean isPrintable() {
				//Printable when allowprint is 1; if tblInvMaster has the asdraft column, drafts are not printable
				if
				(
						DatabaseFunctions.FieldExistsHelper(XVanApp.getAppContext(), "tblInvMaster", "asdraft", "0", "0", "0", "0") 
						?
								(getAllowPrint() == 1 && asDraft==0)?true:false
								:( getAllowPrint() == 1)?true:false				
				)
				{
					return true;
				}
				else
				{
					return false;
				}
	}
	
	/**
	 * allowdelete values overlap with isDeletable: 2 allows both edit and delete, 3 allows only
	 * edit, and 1 allows only delete, provided the other rules hold.
	 */
	public boolean isEditable() {
			//Editable if it is neither a cancel nor a canceled invoice, is not synced, is not printed
			//and allowdelete is 2 or 3
			if( isNoDocID(getDocIDAkiromeno()) && isNoDocID(getDocIDAkirotiko()) && getReplID() == 0 && getIsPrinted() == 0 && 
					( getAllowDelete() == 2 || getAllowDelete() == 3 )
			)
			{
				return true;
			}
			else{
				return false;
			}
	}

	
}
