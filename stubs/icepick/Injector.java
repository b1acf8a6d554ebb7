// Stand-in for icepick.Injector (Icepick library, not served here): the base classes the generated $$Icicle classes use.
package icepick;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Holder of the types generated {@code $$Icicle} classes are built on.
 */
public class Injector {

    /**
     * Reads and writes bundle values under keys prefixed with the generated class's name, so
     * fields of different classes do not clash in one Bundle.
     */
    public static class Helper {

        private final String baseKey;

        public Helper(String baseKey) {
            this.baseKey = baseKey;
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(baseKey + key, value);
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(baseKey + key);
        }
    }

    /**
     * Base of a generated class that saves and restores the marked fields of a target object.
     * It has no fields of its own to handle, so both methods do nothing; generated classes call
     * them last (restore) or first (save).
     *
     * @param <T> the class whose fields are kept
     */
    public static class Object<T> {

        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }
}
