/*
 * Works on IKDVideoActivity's fields directly, not through methods, so renaming or nulling
 * loadingOverlay, handler, volumeButton, skipText, videoData or callback there breaks this class.
 * Of these, only loadingOverlay and callback are checked for null.
 */
package ad.core;

import android.view.View;

import c.o.ad.activity.IKDVideoActivity;

/**
 * The video screen's VideoPlaybackListener: it shows the controls on start, counts down the skip
 * text and ends on the end screen.
 */
public class ActivityPlaybackListener implements VideoPlaybackListener {
    public final IKDVideoActivity activity;

    public ActivityPlaybackListener(IKDVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStarted() {
        if (activity.loadingOverlay != null) {
            activity.loadingOverlay.dismiss();
        }
        // Cancels the pending load timeout.
        activity.handler.removeCallbacksAndMessages(null);
        activity.volumeButton.setVisibility(View.VISIBLE);
        activity.skipText.setVisibility(View.VISIBLE);
        activity.canClose = true;
        // While paused the show trackers wait for onResume.
        if (activity.isPaused) {
            activity.pendingReport = true;
        } else {
            TrackerSender.getInstance().send(activity.videoData.showTrackers);
        }
    }

    @Override
    public void onProgress(int position, int duration) {
        // Shows whole seconds left, rounded down: a duration of 15000 and a position of 4300 give
        // 10700, shown as 10. Math.max holds it at 0 if the position passes the duration.
        activity.skipText.setText(String.valueOf(Math.max(0, duration - position) / 1000));
    }

    @Override
    public void onCompletion() {
        activity.showEndScreen();
    }

    @Override
    public void onError(int what, int extra, String message) {
        // An error ends on the end screen just as completion does, and is then reported to the app
        // with code 1007 and the player's message.
        activity.showEndScreen();
        if (activity.callback != null) {
            activity.callback.onError(1007, message);
        }
    }

    /** Buffering changes nothing on the screen. */
    public void onBufferProgress(int percent, int position, int duration) {
    }
}
