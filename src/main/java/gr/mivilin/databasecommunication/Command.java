/*
 * Describes one database write: an operation code from the constants above, its table, its values
 * and its query.
 */
package gr.mivilin.databasecommunication;

public interface Command {
	int INSERT_COMMAND = 1;
	int DELETE_COMMAND = 2;
	int UPDATE_COMMAND = 3;
	
	int getCommandCode();
	
	String getTable();
	
	String[][] getValues();
	
	String getQuery();
}
