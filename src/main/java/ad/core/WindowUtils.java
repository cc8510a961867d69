/*
 * Static helpers for code that must not touch a finishing or destroyed activity, and for finding
 * the activity behind a wrapped context.
 */
package ad.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class WindowUtils {

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The Activity behind a context, unwrapping ContextWrappers; null when there is none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Peels one wrapper per pass; reaching a context that is not a ContextWrapper ends the
            // loop with null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
