/*
 * Synchronizes every method on this object around an LRUCache of DBField entries keyed by table
 * and column joined with a space. put stores an entry only when the key is absent, so the first
 * recorded existence result stays until remove or clear. clear swaps in a new, empty cache with
 * the same maxSize.
 */
package gr.mivilin.databasecommunication;

public class DBFieldsLRUCache {
	private LRUCache<String, DBField> db_fields_cache;
	
	public DBFieldsLRUCache(int maxSize){
		db_fields_cache = new LRUCache<String, DBField>(maxSize);
	}
	
	public synchronized DBField get(String tableName, String columnName){
		String key = tableName + " " + columnName;
		return db_fields_cache.get(key);
	}
	
	public synchronized void put(String tableName, String columnName, boolean exists){
		String key = tableName + " " + columnName;
		if(db_fields_cache.get(key) == null){
			db_fields_cache.put(key, new DBField(tableName, columnName, exists));
		}
	}
	
	public synchronized DBField remove(String tableName, String columnName){
		String key = tableName + " " + columnName;
		return db_fields_cache.remove(key);
	}

	public synchronized void clear() {
		int maxSize = db_fields_cache.maxSize();
		db_fields_cache = new LRUCache<String, DBField>(maxSize);
	}
}
