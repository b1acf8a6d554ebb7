package gr.mivilin.xvan.usageclasses;

/**
 * Holds a warehouse id, load code and load description; wrhid stays null until it is set, and the
 * strings start as null.
 */
public class SDTsFromTblLoading {

	private Integer wrhid = null;
	private String loadCode;
	private String loadDescr;
	
	public String getLoadDescr() {
		return loadDescr;
	}
	public void setLoadDescr(String loadDescr) {
		this.loadDescr = loadDescr;
	}
	public Integer getWrhid() {
		return wrhid;
	}
	public void setWrhid(Integer wrhid) {
		this.wrhid = wrhid;
	}
	public String getLoadCode() {
		return loadCode;
	}
	public void setLoadCode(String loadCode) {
		this.loadCode = loadCode;
	}

}
