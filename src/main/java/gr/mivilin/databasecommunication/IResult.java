package gr.mivilin.databasecommunication;

/**
 * Outcome of a database or background operation: an error flag with its message, and the result.
 */
public interface IResult {

    boolean getErrorOccured();

    void setErrorOccured(boolean errorOccured);

    String getErrorMessage();

    void setErrorMessage(String errorMessage);

    Object getResult();
}
