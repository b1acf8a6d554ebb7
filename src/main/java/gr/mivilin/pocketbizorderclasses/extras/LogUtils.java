package gr.mivilin.pocketbizorderclasses.extras;

/**
 * Log tag helpers.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "pb_";
    /** Android refuses log tags longer than 23 characters. */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * @param cls the class that logs.
     * @return "pb_" followed by the class's simple name, cut to 23 characters.
     */
    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            return tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }
}
