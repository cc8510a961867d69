/*
 * Lets playback go on while an IKDVideoPlayer's texture view is rebuilt. Set videoUrl,
 * mediaPlayerListener and currentPlayer, then attach surfaceTextureListener. The first surface
 * that appears opens the MediaPlayer, and every later one is swapped for the saved texture.
 */
package ad.core;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import c.o.ad.widget.video.IKDVideoPlayer;

/**
 * Holds the one MediaPlayer that IKDVideoPlayers share, the player that owns it now, and the
 * surface it draws on.
 */
public final class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    public MediaPlayer mediaPlayer;
    public Surface surface;
    public IKDVideoPlayer currentPlayer;
    public String videoUrl;
    public MediaPlayerListener mediaPlayerListener;
    /** The first surface of a play; a later texture view is given it back. */
    public SurfaceTexture savedSurfaceTexture;

    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // openPlayer runs only while savedSurfaceTexture is null, so a new play needs it
            // cleared first.
            if (savedSurfaceTexture == null) {
                savedSurfaceTexture = surface;
                openPlayer(surface);
            } else if (currentPlayer != null && currentPlayer.textureView != null) {
                currentPlayer.textureView.setSurfaceTexture(savedSurfaceTexture);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        // The return value tells TextureView whether to release the texture: false while one is
        // saved, true when none is.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The saved surface outlives its view, to be given to the next one.
            return savedSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    public void openPlayer(SurfaceTexture surface) {
        try {
            // This replaces the field without releasing an earlier player, so releasePlayer must
            // run first if one exists.
            mediaPlayer = new MediaPlayer();
            // The listeners go on before prepareAsync so that onPrepared cannot be missed; a null
            // mediaPlayerListener means no callbacks at all.
            mediaPlayer.setOnPreparedListener(mediaPlayerListener);
            mediaPlayer.setOnCompletionListener(mediaPlayerListener);
            mediaPlayer.setOnErrorListener(mediaPlayerListener);
            mediaPlayer.setOnBufferingUpdateListener(mediaPlayerListener);
            mediaPlayer.setOnInfoListener(mediaPlayerListener);
            mediaPlayer.setDataSource(videoUrl);
            this.surface = new Surface(surface);
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.getInstance();
            // Any setup failure is reported through the current player, and the message may be
            // null.
            onError(e.getMessage());
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.getInstance();
            }
            // Nulled so that a second call does nothing and ProgressTimerTask sees no player.
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /** Reports an error through the current player as a MediaPlayer error would. */
    public void onError(String message) {
        if (currentPlayer != null) {
            // A throwaway listener reuses its error path: state 6 and playbackListener.onError
            // with MEDIA_ERROR_UNKNOWN. Nothing happens when there is no current player.
            new MediaPlayerListener(currentPlayer).onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, message);
        }
    }
}
