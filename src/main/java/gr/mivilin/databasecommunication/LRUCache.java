package gr.mivilin.databasecommunication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map of at most maxSize entries; when full, a put drops the least recently used entry.
 * Not synchronized (DBFieldsLRUCache synchronizes around it).
 */
public class LRUCache<K, V> {

    private final int maxSize;
    private final LinkedHashMap<K, V> map;

    public LRUCache(int maxSize) {
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > LRUCache.this.maxSize;
            }
        };
    }

    public int maxSize() {
        return maxSize;
    }

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V remove(K key) {
        return map.remove(key);
    }
}
