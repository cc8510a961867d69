/*
 * Converts dp to pixels using the display density read at each call.
 */
package ad.core;

import android.content.Context;

public final class DimensionUtils {

    /** dp to whole pixels, rounded: 320 dp at density 2 is 640. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
