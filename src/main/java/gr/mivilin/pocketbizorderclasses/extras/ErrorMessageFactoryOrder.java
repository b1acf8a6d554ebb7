package gr.mivilin.pocketbizorderclasses.extras;

import android.content.Context;

/**
 * Builds the error text shown to the user: the error itself, then where it happened (the calling
 * screen or class and the task or method), so a reported message can be traced.
 * The setters return this instance so they can be chained.
 */
public class ErrorMessageFactoryOrder {

    private Class<?> callingActivity;
    private Class<?> callingMethod;

    public ErrorMessageFactoryOrder(Context context) {
    }

    /**
     * @param callingActivity the screen or class where the error was met.
     * @return this factory.
     */
    public ErrorMessageFactoryOrder setCallingActivity(Class<?> callingActivity) {
        this.callingActivity = callingActivity;
        return this;
    }

    /**
     * @param callingMethod the task or method (often an inner class) where the error was met.
     * @return this factory.
     */
    public ErrorMessageFactoryOrder setCallingMethod(Class<?> callingMethod) {
        this.callingMethod = callingMethod;
        return this;
    }

    /**
     * @param message the error text.
     * @return the text followed by a line "(Screen - Method)" naming where it happened; with
     *         neither set, the text alone.
     */
    public String createErrorMessage(String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(message);
        if (callingActivity != null || callingMethod != null) {
            builder.append("\n(");
            if (callingActivity != null) {
                builder.append(callingActivity.getSimpleName());
            }
            if (callingActivity != null && callingMethod != null) {
                builder.append(" - ");
            }
            if (callingMethod != null) {
                builder.append(callingMethod.getSimpleName());
            }
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * @param exception the error met.
     * @return as {@link #createErrorMessage(String)} with the exception's message, or its class
     *         name when it has no message.
     */
    public String createErrorMessage(Exception exception) {
        String message = exception.getMessage();
        if (message == null) {
            message = exception.getClass().getSimpleName();
        }
        return createErrorMessage(message);
    }
}
