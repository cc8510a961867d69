/*
 * ActivityPlaybackListener implements it. MediaPlayerListener calls the start, completion and
 * error methods, and ProgressTimerTask calls onProgress.
 */
package ad.core;

/**
 * What an IKDVideoPlayer tells of its playback.
 */
public interface VideoPlaybackListener {
    void onPlaybackStarted();

    /** A progress tick, in milliseconds. */
    void onProgress(int position, int duration);

    void onCompletion();

    /** A MediaPlayer error with its what and extra, or one of the player's own. */
    void onError(int what, int extra, String message);
}
