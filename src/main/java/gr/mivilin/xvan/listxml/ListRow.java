/*
 * Holds one list row's datamember name together with its text size and color, both kept as
 * strings.
 */
package gr.mivilin.xvan.listxml;

public class ListRow {

	private String datamember;
	
	private String textSize;
	
	private String color;
	
	/**
	 * Starts every row at text size "12" and color "#FFFFFF"; callers can override either through
	 * its setter afterwards.
	 */
	public ListRow(String datamember) {
		this.setDatamember(datamember);
		this.setTextSize("12");
		this.setColor("#FFFFFF");
	}

	public String getDatamember() {
		return datamember;
	}

	public void setDatamember(String datamember) {
		this.datamember = datamember;
	}

	public String getTextSize() {
		return textSize;
	}

	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
}
