// Stand-in for androidx.collection.ArrayMap (AndroidX Collection library, not served here): a plain HashMap.
package androidx.collection;

import java.util.HashMap;

/**
 * Map of keys to values; here simply a {@link HashMap}.
 */
public class ArrayMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;
}
