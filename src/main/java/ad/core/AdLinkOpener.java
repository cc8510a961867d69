/*
 * Both public methods go through start, which fires an ACTION_VIEW intent and returns false only
 * when no activity takes it.
 */
package ad.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens ad links in the app that takes them. Failures are logged, never thrown.
 */
public final class AdLinkOpener {

    public static void open(Context context, String url) {
        try {
            start(context, url);
        } catch (Exception e) {
            Logger.getInstance();
        }
    }

    /**
     * Tries url first when there is one and tells the callback whether an app took it; when none
     * did, or there is no url, the landing URL is opened. onDone comes last.
     */
    public static void open(Context context, String landingUrl, String url, ActionCallback callback) {
        try {
            boolean opened = false;
            if (!TextUtils.isEmpty(url)) {
                opened = start(context, url);
                callback.onResult(url, opened);
            }
            // opened is false both when url was empty and when no app took it, so either case
            // falls back to landingUrl. Any other exception from start skips straight to the
            // catch.
            if (!opened && !TextUtils.isEmpty(landingUrl)) {
                start(context, landingUrl);
            }
        } catch (Exception e) {
            Logger.getInstance();
        }
        // A separate try, so onDone still runs when start or onResult threw.
        try {
            callback.onDone();
        } catch (Exception e) {
            Logger.getInstance();
        }
    }

    /** Returns false when no app takes the URL. */
    private static boolean start(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because context may not be an Activity, and a non-Activity context cannot start
        // an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.getInstance();
            return false;
        }
    }
}
