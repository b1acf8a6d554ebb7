package gr.mivilin.pocketbizorderclasses.editFromDetails;

/**
 * One choice returned by a configured SQL list: the text shown to the user and the value stored.
 */
public class SQLValues {

    private String displayvalue;
    private String storevalue;

    public String getDisplayvalue() {
        return displayvalue;
    }

    public void setDisplayvalue(String displayvalue) {
        this.displayvalue = displayvalue;
    }

    public String getStorevalue() {
        return storevalue;
    }

    public void setStorevalue(String storevalue) {
        this.storevalue = storevalue;
    }
}
