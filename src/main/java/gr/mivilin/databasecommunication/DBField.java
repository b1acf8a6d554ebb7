/*
 * Records whether a column exists in a table; getKey joins both names with a space, the same key
 * DBFieldsLRUCache builds, for example "orders price".
 */
package gr.mivilin.databasecommunication;

public class DBField {
	private String tableName;
	private String columnName;
	private boolean exists;
	
	public DBField(String tableName, String columnName, boolean exists){
		this.tableName = tableName;
		this.columnName = columnName;
		this.exists = exists;
	}
	
	public String getTableName() {
		return this.tableName;
	}
	
	public String getColumnName() {
		return this.columnName;
	}
	
	public boolean exists() {
		return this.exists;
	}
	
	public String getKey() {
		return this.tableName + " " + this.columnName;
	}
}
