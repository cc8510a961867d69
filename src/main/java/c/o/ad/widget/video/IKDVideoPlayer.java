/*
 * Plays a video inside a FrameLayout inflated with a container, a cover image and a progress bar.
 * The MediaPlayer itself lives in the VideoPlayerManager singleton, which also tracks the one
 * current player view. setVideoSource stores the URL and listener and sets state 0. play then
 * tears down whatever the manager holds, registers this view, adds a fresh VideoTextureView,
 * requests transient audio focus and keeps the screen on. pause, resume, stop and release change
 * uiState, which setUIState turns into cover and progress visibility and a 500 ms progress timer;
 * audio focus loss pauses or tears down the current player.
 */
package c.o.ad.widget.video;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ad.core.ActivityPlaybackListener;
import ad.core.Logger;
import ad.core.MediaPlayerListener;
import ad.core.ProgressTimerTask;
import ad.core.TrackerSender;
import ad.core.VideoPlaybackListener;
import ad.core.VideoPlayerManager;
import ad.core.VideoTextureView;
import ad.core.WindowUtils;

import c.o.R;
import c.o.ad.activity.IKDVideoActivity;

import java.util.Timer;

/**
 * 视频播放器
 */
public class IKDVideoPlayer extends FrameLayout {
    public Context context;
    public FrameLayout container;
    public ImageView coverView;
    public ProgressBar progressBar;
    public Timer timer;
    public VideoTextureView textureView;

    // 当前模式(UI状态)
    // -1:停止
    // 0:未开始
    // 1:正在连接
    // 2:正在播放
    // 4:暂停
    public volatile int uiState = -1;
    // 视频缓存进度
    public volatile int bufferProgress = -1;
    /**
     * This handler is bound to the looper of the thread that builds the view; releaseCurrent drops
     * its pending callbacks.
     */
    public Handler handler;
    public volatile boolean volumeOn = true;
    public volatile boolean pausedByActivity = false;
    /**
     * resume acts only while this is true, and stop sets it back to false.
     */
    public volatile boolean canResume = false; // 是否可恢复播放

    public static final int INITIAL_STATE = 0;
    public String videoUrl;
    public VideoPlaybackListener playbackListener;
    public boolean progressVisible = true;
    public boolean coverVisible = true;

    /**
     * The same listener object is passed both when focus is requested in play and when it is
     * abandoned in stop.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = IKDVideoPlayer::handleAudioFocusChange;

    public IKDVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Works on the manager's current view, not on a given instance. Setting state -1 and then
     * calling release clears the manager and stops that view.
     */
    public static void releaseCurrent() {
        final IKDVideoPlayer cur = VideoPlayerManager.getInstance().currentPlayer;
        if (cur != null) {
            cur.setUIState(-1);
            cur.release();
            try {
                cur.handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                Logger.getInstance();
            }
        }
    }

    /**
     * A transient loss pauses the current view only if the MediaPlayer reports that it is playing,
     * and a failing isPlaying counts as not playing. A permanent loss releases the MediaPlayer,
     * stops the current view and clears the manager's surface texture and current player. Any
     * other change, including a focus gain, does nothing.
     */
    public static void handleAudioFocusChange(int focusChange) {
        try {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { //焦点损失，可能很快又重新获得焦点
                VideoPlayerManager manager = VideoPlayerManager.getInstance();
                boolean playing;
                try {
                    MediaPlayer mediaPlayer = manager.mediaPlayer;
                    playing = mediaPlayer != null && mediaPlayer.isPlaying();
                } catch (Exception e) {
                    playing = false;
                }
                if (playing) {
                    if (VideoPlayerManager.getInstance().currentPlayer != null) {
                        VideoPlayerManager.getInstance().currentPlayer.pause();
                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) { //焦点损失
                VideoPlayerManager.getInstance().releasePlayer();
                IKDVideoPlayer tmpVideoPlayer = VideoPlayerManager.getInstance().currentPlayer;
                if (tmpVideoPlayer != null) {
                    tmpVideoPlayer.stop();
                }
                VideoPlayerManager.getInstance().savedSurfaceTexture = null;
                VideoPlayerManager.getInstance().currentPlayer = null;
            }
        } catch (Exception e) {
            Logger.getInstance();
        }
    }

    /**
     * Gives callers outside this class access to the private setUIState.
     */
    public static void updateUIState(IKDVideoPlayer player, int state) {
        player.setUIState(state);
    }

    /**
     * The state is stored before views change, and the view changes apply only while coverVisible
     * or progressVisible allow them. State 2 cancels any running timer before scheduling a new
     * one, so at most one timer runs. States 4, 5 and 6 cancel the timer, while state -1 leaves it
     * to stop. Values not listed are only stored.
     */
    private void setUIState(int state) {
        uiState = state;
        switch (state) {
            case -1:
                if (progressVisible) {
                    progressBar.setVisibility(View.GONE);
                }
                if (coverVisible) {
                    coverView.setVisibility(View.VISIBLE);
                }
                break;
            case INITIAL_STATE:
                // Resetting to -1 makes the next updateBuffer report from percent 0.
                bufferProgress = -1;
                if (progressVisible) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case 2:
                cancelTimer();
                timer = new Timer();
                timer.schedule(new ProgressTimerTask(this), 0, 500);
                break;
            case 1:
                bufferProgress = -1;
                if (progressVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (progressVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                cancelTimer();
                if (progressVisible) {
                    progressBar.setVisibility(View.GONE);
                }
                if (coverVisible) {
                    coverView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                cancelTimer();
                break;
            case 6:
                cancelTimer();
                bufferProgress = -1;
                if (progressVisible) {
                    progressBar.setVisibility(View.GONE);
                }
                if (coverVisible) {
                    coverView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Reports each whole percent from bufferProgress+1 up to the new value. For example, with
     * bufferProgress 40 and a value of 43, it calls the listener with 41, 42 and 43 and then
     * stores 43. The casts hold because setVideoSource only accepts an ActivityPlaybackListener.
     */
    public final void updateBuffer(int mediaPlayerBufPct, int mediaPlayerBufPosition, int mediaPlayerDuration) {
        if (mediaPlayerBufPct >= 0 && mediaPlayerBufPct > bufferProgress) {
            //填充每一个百分比
            for (int i = bufferProgress + 1; i <= mediaPlayerBufPct; i++) {
                // Once a percent would pass 100, the method returns and bufferProgress keeps its
                // old value.
                if (i > 100)
                    return;
                if (playbackListener != null) {
                    ((ActivityPlaybackListener) playbackListener).onBufferProgress(i, mediaPlayerBufPosition, mediaPlayerDuration);
                }
            }
            bufferProgress = mediaPlayerBufPct;
        }
        // When the buffered position has reached the duration, the remaining percents are filled
        // in. With bufferProgress 95 and a value of 97, the first loop reports 96 and 97, then
        // this one reports 98 to 100.
        if (mediaPlayerBufPct != 100 && mediaPlayerBufPosition == mediaPlayerDuration && bufferProgress <= 100) { //填充剩余
            for (int i = bufferProgress + 1; i <= 100; i++) {
                if (playbackListener != null) {
                    ((ActivityPlaybackListener) playbackListener).onBufferProgress(i, mediaPlayerBufPosition, mediaPlayerDuration);
                }
            }
            bufferProgress = 100;
        }
    }

    public final void initView(final Context context) {
        this.context = context;
        handler = new Handler(Looper.myLooper());
        View.inflate(context, R.layout.ikd_video_player, this);
        container = findViewById(R.id.videoContainer);
        coverView = findViewById(R.id.videoCover);
        progressBar = findViewById(R.id.videoProgress);
        // The progress bar stays hidden until a state such as 1 or 3 shows it.
        progressBar.setVisibility(View.GONE);
    }

    public final void setVideoSource(String videoUrl, ActivityPlaybackListener playbackListener) {
        this.videoUrl = videoUrl;
        this.playbackListener = playbackListener;
        setUIState(INITIAL_STATE);
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public ImageView getVideoCoverView() {
        return coverView;
    }

    /**
     * State -1 is ignored. In states 0, 5 and 6 there is nothing to pause, so the manager's player
     * is torn down the same way play does. Otherwise the MediaPlayer is paused if it is playing,
     * with errors passed to the manager, and the state becomes 4. The listener's activity is then
     * marked paused and its pause tracking URLs are sent.
     */
    public final void pause() {
        // 不处理
        if (uiState == -1)
            return;
        if (uiState == INITIAL_STATE || uiState == 6 || uiState == 5) {
            VideoPlayerManager.getInstance().releasePlayer();
            IKDVideoPlayer tmpVideoPlayer = VideoPlayerManager.getInstance().currentPlayer;
            if (tmpVideoPlayer != null) {
                tmpVideoPlayer.stop();
            }
            VideoPlayerManager.getInstance().savedSurfaceTexture = null;
            VideoPlayerManager.getInstance().currentPlayer = null;
            return;
        }

        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        MediaPlayer mediaPlayer = manager.mediaPlayer;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    manager.mediaPlayer.pause();
                }
            } catch (Exception e) {
                Logger.getInstance();
                manager.onError(e.getMessage());
            }
        }
        setUIState(4);

        if (playbackListener != null) {
            ActivityPlaybackListener listener = ((ActivityPlaybackListener) playbackListener);
            IKDVideoActivity activity = listener.activity;
            activity.isPaused = true;
            if (activity.videoData != null) {
                TrackerSender.getInstance().send(listener.activity.videoData.pauseTrackUrls);
            }
        }
    }

    /**
     * Acts only from state 4 with canResume set. It restarts the MediaPlayer and moves to state 2,
     * which restarts the progress timer.
     */
    public final void resume() {
        if (uiState == 4 && canResume) {
            VideoPlayerManager manager = VideoPlayerManager.getInstance();
            MediaPlayer mediaPlayer = manager.mediaPlayer;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                    Logger.getInstance();
                    manager.onError(e.getMessage());
                }
            }
            setUIState(2);

            if (playbackListener != null) {
                ActivityPlaybackListener listener = ((ActivityPlaybackListener) playbackListener);
                listener.activity.isPaused = false;
            }
        }
    }

    /**
     * From state -1 with a URL, the view moves to state 0 and then through teardown to state 1.
     * From state 4 it resumes instead. From -1 with no URL, or from states 1, 2 or 3, it returns
     * without doing anything.
     */
    public final void play() {
        if (uiState == -1 && !TextUtils.isEmpty(videoUrl)) {
            setUIState(INITIAL_STATE);
        }
        if (uiState == INITIAL_STATE || uiState == 5 || uiState == 6) {
            VideoPlayerManager.getInstance().releasePlayer();
            IKDVideoPlayer tmpVideoPlayer = VideoPlayerManager.getInstance().currentPlayer;
            if (tmpVideoPlayer != null) {
                tmpVideoPlayer.stop();
            }
            VideoPlayerManager.getInstance().savedSurfaceTexture = null;
            VideoPlayerManager.getInstance().currentPlayer = null;
        } else if (uiState == 4) {
            resume();
            return;
        } else {
            return;
        }
        // State 1 shows the progress bar and resets buffer progress to -1.
        setUIState(1);

        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        MediaPlayerListener mediaPlayerListener = new MediaPlayerListener(this);
        manager.videoUrl = videoUrl;
        manager.mediaPlayerListener = mediaPlayerListener;
        // The manager's URL, listener and current player are filled in before the texture view is
        // added. Adding the view is what eventually makes its surface available to the manager's
        // surface listener.
        manager.currentPlayer = this;

        if (textureView != null) {
            // The old texture view is removed so the container holds only one.
            container.removeView(textureView);
        }
        textureView = new VideoTextureView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        textureView.setSurfaceTextureListener(VideoPlayerManager.getInstance().surfaceTextureListener);
        container.addView(textureView, lp);

        try {
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // AudioFocusRequest exists only from API 26, so older versions use the stream-based
            // request. Failures here are caught and do not stop playback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build();
                mAudioManager.requestAudioFocus(mFocusRequest);
            } else {
                mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            WindowUtils.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.getInstance();
        }
    }

    /**
     * The manager's player is cleared whenever any view is current, not only this one; stop then
     * resets this view.
     */
    public final void release() {
        if (VideoPlayerManager.getInstance().currentPlayer != null) {
            VideoPlayerManager.getInstance().releasePlayer();
            VideoPlayerManager.getInstance().savedSurfaceTexture = null;
            VideoPlayerManager.getInstance().currentPlayer = null;
        }
        stop();
    }

    /**
     * Resets the state, buffer progress and flags, and detaches the surface listener before the
     * texture view leaves the container. It also abandons audio focus and clears keep-screen-on.
     * volumeOn returns to true without changing the MediaPlayer's volume.
     */
    public final void stop() {
        setUIState(-1);
        cancelTimer();
        bufferProgress = -1;
        volumeOn = true;
        canResume = false;
        try {
            if (textureView != null)
                textureView.setSurfaceTextureListener(null);
            container.removeAllViews();
        } catch (Exception e) {
            Logger.getInstance();
        }
        try {
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(audioFocusListener);
            WindowUtils.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.getInstance();
        }
    }

    /**
     * false hides the cover now and stops later states from showing it; true does not show the
     * cover until a state change does.
     */
    public void setCoverViewSwitch(boolean switchCover) {
        coverVisible = switchCover;
        if (!coverVisible) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * false hides the progress bar now, and later states will not show it again.
     */
    public void setProgressViewSwitch(boolean switchProgress) {
        progressVisible = switchProgress;
        if (!progressVisible) {
            progressBar.setVisibility(View.GONE);
            try {
                progressBar.clearAnimation();
            } catch (Exception e) {
                Logger.getInstance();
            }
        }
    }

    /**
     * Acts only when some view is current and a MediaPlayer exists. volumeOn changes only after
     * setVolume succeeds, with 1,1 meaning full volume and 0,0 meaning mute.
     */
    public void setVolume(boolean volumeOn) {
        boolean success = false;
        if (VideoPlayerManager.getInstance().currentPlayer != null) {
            if (volumeOn) {
                MediaPlayer mediaPlayer = VideoPlayerManager.getInstance().mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.setVolume(1, 1);
                        success = true;
                    } catch (Exception e) {
                        Logger.getInstance();
                    }
                }
                if (success) {
                    this.volumeOn = true;
                }
            } else {
                MediaPlayer mediaPlayer = VideoPlayerManager.getInstance().mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.setVolume(0, 0);
                        success = true;
                    } catch (Exception e) {
                        Logger.getInstance();
                    }
                }
                if (success) {
                    this.volumeOn = false;
                }
            }
        }
    }
}
