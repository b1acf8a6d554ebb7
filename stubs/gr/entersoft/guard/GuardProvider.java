// Stand-in for gr.entersoft.guard.GuardProvider (outside PIN authority client, not available here): no authority is reachable, so every protected action is refused.
package gr.entersoft.guard;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

/**
 * Hands out guards for protected actions. The real provider asks an outside authority for an
 * extra PIN; that service does not exist here, so every guard refuses: the callback's onDeny is
 * called, onPermit never is, and the user sees a short notice.
 */
public class GuardProvider {

    private static final String TAG = "GuardProvider";
    private static Application sApplication;

    private final AuthorityConfig config;

    public GuardProvider(AuthorityConfig config) {
        this.config = config;
    }

    /**
     * Remembers the application, used to tell the user about a refusal.
     */
    public static void install(Application application) {
        sApplication = application;
    }

    /**
     * @param reason text describing the action, shown with the request
     * @param params values describing the action
     * @return a guard for the action
     */
    public IGuard of(final String reason, final ActionParams params) {
        return new IGuard() {
            private ProtectionCallback callback;

            @Override
            public void setCallback(ProtectionCallback callback) {
                this.callback = callback;
            }

            @Override
            public void protect() {
                String message = "Not permitted (no PIN authority available): " + reason;
                Log.w(TAG, message + " " + params + ", authority " + config.getAuthority()
                        + " method " + config.getMethod() + " with "
                        + config.getParams().keySet()
                        + " not contacted");
                if (sApplication != null) {
                    Toast.makeText(sApplication, message, Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    callback.onDeny(message, params);
                }
            }
        };
    }
}
