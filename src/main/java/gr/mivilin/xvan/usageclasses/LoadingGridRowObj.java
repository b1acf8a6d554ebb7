/*
 * Holds one loading line, with warehouse id, item id, load quantity and line number, filled from a
 * JSON row by setProperties.
 */
package gr.mivilin.xvan.usageclasses;

import org.json.JSONObject;

public class LoadingGridRowObj {

	private Integer wrhid = null;
	private String stiid = null;
	private float loadQty;
	private int loadLine;

	public Integer getWrhid() {
		return wrhid;
	}

	public void setWrhid(Integer wrhid) {
		this.wrhid = wrhid;
	}

	public String getStiid() {
		return stiid;
	}

	public void setStiid(String stiid) {
		this.stiid = stiid;
	}

	public float getLoadQty() {
		return loadQty;
	}

	public void setLoadQty(float loadQty) {
		this.loadQty = loadQty;
	}

	public int getLoadLine() {
		return loadLine;
	}

	public void setLoadLine(int loadLine) {
		this.loadLine = loadLine;
	}

	/**
	 * wrhid, stiid and LoadQty are required, and a missing one throws messageFormat filled with
	 * the key name; LoadLine is optional and becomes -1 when null.
	 */
	public void setProperties(JSONObject row, String messageFormat) throws Exception {
		if (row.isNull("wrhid")) {
			throw new Exception(String.format(messageFormat, "wrhid"));
		}
		wrhid = row.getInt("wrhid");
		if (row.isNull("stiid")) {
			throw new Exception(String.format(messageFormat, "stiid"));
		}
		stiid = row.getString("stiid");
		if (row.isNull("LoadQty")) {
			throw new Exception(String.format(messageFormat, "LoadQty"));
		}
		// LoadQty is parsed from its string form, so a numeric string or a number both work, and
		// other text throws NumberFormatException.
		loadQty = Float.parseFloat(row.getString("LoadQty"));
		if (row.isNull("LoadLine")) {
			loadLine = -1;
		} else
			loadLine = row.getInt("LoadLine");
	}
}
