// Stand-in for gr.entersoft.guard.IGuard (outside PIN authority client, not available here): one protected action waiting for the authority's answer.
package gr.entersoft.guard;

/**
 * Guards one action: {@link #protect()} asks for permission and the callback hears the answer.
 */
public interface IGuard {

    void setCallback(ProtectionCallback callback);

    /**
     * Asks for permission to run the action.
     */
    void protect();

    /**
     * Hears the answer to a protection request.
     */
    interface ProtectionCallback {

        /**
         * The action is permitted; run it.
         */
        void onPermit(String message, ActionParams params);

        /**
         * The action is refused; it must not run. Nothing to do by default.
         */
        default void onDeny(String message, ActionParams params) {
        }
    }
}
