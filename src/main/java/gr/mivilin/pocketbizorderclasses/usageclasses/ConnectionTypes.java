package gr.mivilin.pocketbizorderclasses.usageclasses;

/**
 * Kinds of connection to the data. The preference "connectionType" holds one of these values;
 * any value other than CONNECTION_TYPE_SUP means the local database (or the web service, by the
 * offline/online mode).
 */
public class ConnectionTypes {

    /** Data comes from the MBO content provider of the SUP connector app. */
    public static final int CONNECTION_TYPE_SUP = 1;
}
