package gr.mivilin.databasecommunication;

/**
 * Outcome of an HTTP request: the status code and body text, or the error that stopped it.
 * The status code stays 0 when no answer arrived.
 */
public class HttpResponseResult {

    private boolean errorOccured;
    private String errorMessage;
    private int httpStatusCode;
    private String result;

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

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
