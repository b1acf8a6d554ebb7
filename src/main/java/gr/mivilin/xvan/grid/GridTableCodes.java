/*
 * Holds the string keys under which grid rows and alignments are passed.
 */
package gr.mivilin.xvan.grid;

public class GridTableCodes {
	public static String GRID_ROWS = "rows";
	public static String ALIGNMENTS = "alignments";
}
