/*
 * Generic implementation of IResult that stores an error flag, its message and a typed result, so
 * callers that know the type read the result without a cast.
 */
package gr.mivilin.databasecommunication;

/**
 * Plain holder for the outcome of a database call. No error is flagged until setErrorOccured(true).
 */
public class DbResult<T> implements IResult {

    private boolean errorOccured;
    private String errorMessage;
    private T result;

    @Override
    public boolean getErrorOccured() {
        return errorOccured;
    }

    @Override
    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returning T narrows IResult's Object getResult(), so code holding a DbResult<T> gets a typed
     * value.
     */
    @Override
    public T getResult() {
        return result;
    }

    /**
     * IResult has no setter for the result, so only code holding the DbResult itself can set it.
     */
    public void setResult(T result) {
        this.result = result;
    }
}
