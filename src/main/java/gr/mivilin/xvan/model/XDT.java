/*
 * Serializable bean describing a document type. It holds an id, a description, a code, a numeric
 * dosid, and integer settings for quantity update, print and delete permission, printout id and
 * source/target warehouse ids. Each field is reached only through its plain getter and setter, and
 * the public string constants pair each field with a text key for callers to use.
 */
package gr.mivilin.xvan.model;

import java.io.Serializable;

public class XDT implements Serializable
{
	/**
	 * A fixed stream version keeps serialized instances readable across rebuilds of this class for
	 * as long as the value stays unchanged.
	 */
	private static final long serialVersionUID = 4862253935641878094L;
	/**
	 * Plain text keys that no code in this class reads; XDT_NAME pairs the key "xdtdescription"
	 * with the description field.
	 */
	public static final String XDT_ID = "xdtid";
	public static final String XDT_NAME = "xdtdescription";
	public static final String XDT_CODE = "xdtcode";
	public static final String XDT_DOSID = "dosid";
	public static final String XDT_UPDQTY = "xdtupdqty";
	public static final String PRINTOUTID = "printoutid";
	public static final String XDT_ALLOWPRINT = "allowprint";
	public static final String XDT_ALLOWDELETE = "allowdelete";
	public static final String XDT_WRHIDFROM = "wrhidfrom";
	public static final String XDT_WRHIDTO = "wrhidto";
	
	public XDT()
	{
	}
	
	/**
	 * Every field starts at 0 or an empty string, so the getters return null only after a setter
	 * has been handed null.
	 */
	private int xdtid = 0;
	private String description = "";
	private String code = "";
	private int dosid = 0;
	private int xdtupdqty = 0;
	/**
	 * Print and delete permissions are kept as int flags, and no value is interpreted here.
	 */
	private int xdtallowprint = 0;
	private int xdtallowdelete = 0;
	private int printoutid = 0;
	private int wrhidfrom = 0;
	private int wrhidto = 0;
	
	public int getXdtid()
	{
		return xdtid;
	}
	
	public void setXdtid(int xdtid)
	{
		this.xdtid = xdtid;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public int getDosid()
	{
		return dosid;
	}
	
	public void setDosid(int dosid)
	{
		this.dosid = dosid;
	}

	public int getXdtUpdQty()
	{
		return xdtupdqty;
	}

	public void setXdtUpdQty(int xdtupdqty)
	{
		this.xdtupdqty = xdtupdqty;
	}
	
	public int getAllowPrint()
	{
		return xdtallowprint;
	}

	public void setAllowPrint(int xdtallowprint)
	{
		this.xdtallowprint = xdtallowprint;
	}
	
	public int getAllowDelete()
	{
		return xdtallowdelete;
	}

	public void setAllowDelete(int xdtallowdelete)
	{
		this.xdtallowdelete = xdtallowdelete;
	}
	
	public int getPrintoutid()
	{
		return printoutid;
	}

	public void setPrintoutid(int printoutid)
	{
		this.printoutid = printoutid;
	}
	
	public int getWrhIDFrom()
	{
		return wrhidfrom;
	}

	public void setWrhIDFrom(int wrhidfrom)
	{
		this.wrhidfrom = wrhidfrom;
	}
	
	public int getWrhIDTo()
	{
		return wrhidto;
	}

	public void setWrhIDTo(int wrhidto)
	{
		this.wrhidto = wrhidto;
	}
}
