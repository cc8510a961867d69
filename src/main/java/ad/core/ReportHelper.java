/*
 * Static hooks for impression and click events; each one only fetches the Logger instance.
 */
package ad.core;

public final class ReportHelper {

    public static void reportImpression() {
        Logger.getInstance();
    }

    public static void reportClick() {
        Logger.getInstance();
    }
}
