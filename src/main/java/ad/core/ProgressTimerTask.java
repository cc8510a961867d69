/*
 * Runs on the timer's thread, so it reads only uiState there and makes the MediaPlayer reads and
 * the listener call on the handler.
 */
package ad.core;

import android.media.MediaPlayer;

import java.util.TimerTask;

import c.o.ad.widget.video.IKDVideoPlayer;

/**
 * A progress tick of IKDVideoPlayer's timer: while playing, the MediaPlayer's position and
 * duration go to the player's VideoPlaybackListener on the player's handler.
 */
public final class ProgressTimerTask extends TimerTask {
    public final IKDVideoPlayer player;

    public ProgressTimerTask(IKDVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.uiState != 2) {
            return;
        }
        player.handler.post(() -> {
            MediaPlayer mediaPlayer = VideoPlayerManager.getInstance().mediaPlayer;
            VideoPlaybackListener listener = player.playbackListener;
            // Checked again on the handler, because the state may change, or the MediaPlayer be
            // released, between posting and running.
            if (player.uiState != 2 || mediaPlayer == null || listener == null) {
                return;
            }
            // getCurrentPosition and getDuration throw IllegalStateException in some MediaPlayer
            // states, and the tick is then dropped.
            try {
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            } catch (IllegalStateException e) {
                Logger.getInstance();
            }
        });
    }
}
