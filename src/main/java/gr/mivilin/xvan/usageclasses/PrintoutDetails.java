/*
 * Holds one printout definition: its description, the header, detail and footer texts, the detail
 * line count, and the SQL strings for header and detail, all set by the constructor. The JSON
 * results for header, detail and footer and the two "always" flags are set later through setters
 * and stay null or 0 until then. The class only stores and returns values and does no checking or
 * conversion.
 */
package gr.mivilin.xvan.usageclasses;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;

public class PrintoutDetails {
	
	private String printoutDescription;
	private String printoutHeader;
	private String printoutDetail;
	private String printoutFooter;
	/**
	 * Stored exactly as given to the constructor or setter; no range is checked.
	 */
	private int printoutDetailLines;
	private String printoutHeaderSQL;
	private String printoutDetailSQL;
	/**
	 * This and the two JSON fields below are not set by the constructor, so getters return null
	 * until their setters run.
	 */
	private JSONObject printoutHeaderJSONObject;
	private JSONArray printoutDetailJSONArray;
	private JSONObject printoutFooterJSONObject;
	/**
	 * Both flags are ints that default to 0; their accessors use the usual getter and setter names
	 * even though the fields are capitalised.
	 */
	private int PrintoutHeaderAlways=0;
	private int PrintoutFooterAlways=0;

	/**
	 * Takes the texts and SQL strings in the field order above and copies the references as given,
	 * with no null checks.
	 */
	public PrintoutDetails(String printoutDescription, String printoutHeader, String printoutDetail, String printoutFooter,
			int printoutDetailLines, String printoutHeaderSQL, String printoutDetailSQL) {
		this.printoutDescription = printoutDescription;
		this.printoutHeader = printoutHeader;
		this.printoutDetail  = printoutDetail;
		this.printoutFooter = printoutFooter;
		this.printoutDetailLines = printoutDetailLines;
		this.printoutHeaderSQL = printoutHeaderSQL;
		this.printoutDetailSQL = printoutDetailSQL;
	}

	public String getPrintoutDescription() {
		return printoutDescription;
	}

	public void setPrintoutDescription(String printoutDescription) {
		this.printoutDescription = printoutDescription;
	}

	public String getPrintoutHeader() {
		return printoutHeader;
	}

	public void setPrintoutHeader(String printoutHeader) {
		this.printoutHeader = printoutHeader;
	}

	public String getPrintoutDetail() {
		return printoutDetail;
	}

	public void setPrintoutDetail(String printoutDetail) {
		this.printoutDetail = printoutDetail;
	}

	public String getPrintoutFooter() {
		return printoutFooter;
	}

	public void setPrintoutFooter(String printoutFooter) {
		this.printoutFooter = printoutFooter;
	}

	public int getPrintoutDetailLines() {
		return printoutDetailLines;
	}

	public void setPrintoutDetailLines(int printoutDetailLines) {
		this.printoutDetailLines = printoutDetailLines;
	}

	public String getPrintoutHeaderSQL() {
		return printoutHeaderSQL;
	}

	public void setPrintoutHeaderSQL(String printoutHeaderSQL) {
		this.printoutHeaderSQL = printoutHeaderSQL;
	}

	public String getPrintoutDetailSQL() {
		return printoutDetailSQL;
	}

	public void setPrintoutDetailSQL(String printoutDetailSQL) {
		this.printoutDetailSQL = printoutDetailSQL;
	}

	public JSONObject getPrintoutHeaderJSONObject() {
		return printoutHeaderJSONObject;
	}

	public void setPrintoutHeaderJSONObject(JSONObject printoutHeaderJSONObject) {
		this.printoutHeaderJSONObject = printoutHeaderJSONObject;
	}

	public JSONArray getPrintoutDetailJSONArray() {
		return printoutDetailJSONArray;
	}

	public void setPrintoutDetailJSONArray(JSONArray printoutDetailJSONArray) {
		this.printoutDetailJSONArray = printoutDetailJSONArray;
	}

	public JSONObject getPrintoutFooterJSONObject() {
		return printoutFooterJSONObject;
	}

	public void setPrintoutFooterJSONObject(JSONObject printoutFooterJSONObject) {
		this.printoutFooterJSONObject = printoutFooterJSONObject;
	}

	public int getPrintoutHeaderAlways() {
		return PrintoutHeaderAlways;
	}

	public void setPrintoutHeaderAlways(int printoutHeaderAlways) {
		PrintoutHeaderAlways = printoutHeaderAlways;
	}

	public int getPrintoutFooterAlways() {
		return PrintoutFooterAlways;
	}

	public void setPrintoutFooterAlways(int printoutFooterAlways) {
		PrintoutFooterAlways = printoutFooterAlways;
	}	
	
}
