/*
 * VideoPlayerManager.openPlayer sets this listener for all five MediaPlayer events. Each callback
 * first moves the player's UI state with IKDVideoPlayer.updateUIState, then tells playbackListener
 * when there is one.
 */
package ad.core;

import android.media.MediaPlayer;

import c.o.ad.widget.video.IKDVideoPlayer;

/**
 * The shared MediaPlayer's callbacks for one IKDVideoPlayer: they set its UI state and tell its
 * VideoPlaybackListener.
 */
public final class MediaPlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {
    public final IKDVideoPlayer player;

    public MediaPlayerListener(IKDVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        // canResume becomes true only once the video has been prepared and started.
        player.canResume = true;
        IKDVideoPlayer.updateUIState(player, 2);
        if (player.playbackListener != null) {
            player.playbackListener.onPlaybackStarted();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        IKDVideoPlayer.updateUIState(player, 5);
        if (player.playbackListener != null) {
            player.playbackListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        onError(what, extra, "MediaPlayer error " + what + ", " + extra);
        // true marks the error as handled, so the MediaPlayer does not also call onCompletion.
        return true;
    }

    /**
     * Public so that VideoPlayerManager can report its own failures the same way.
     */
    public void onError(int what, int extra, String message) {
        IKDVideoPlayer.updateUIState(player, 6);
        if (player.playbackListener != null) {
            player.playbackListener.onError(what, extra, message);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        int duration = mediaPlayer.getDuration();
        // Turns the percent into a position: a duration of 60000 ms at 25 percent gives 15000. The
        // long cast keeps duration times percent from overflowing an int on very long media.
        player.updateBuffer(percent, (int) ((long) duration * percent / 100), duration);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // While the state is 3, ProgressTimerTask sends no ticks.
            IKDVideoPlayer.updateUIState(player, 3);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            IKDVideoPlayer.updateUIState(player, 2);
        }
        return false;
    }
}
