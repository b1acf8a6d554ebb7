package gr.mivilin.databasecommunication;

/**
 * Outcome of turning a JSON text into a JSONArray. On error the array is left unset.
 */
public class ConversionResult {

    private boolean errorOccured;
    private String errorMessage;
    private JSONArray result;

    public boolean getErrorOccured() {
        return errorOccured;
    }

    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public JSONArray getResult() {
        return result;
    }

    public void setResult(JSONArray result) {
        this.result = result;
    }
}
