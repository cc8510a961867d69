/*
 * Shows a full-screen video ad and then an end screen, reporting events to a listener looked up by
 * ad id and sending tracker URLs. onCreate reads the VideoData extra and the listener. initViews
 * then wires the layout, calls startPlayback to size and start the player, and builds the
 * end-screen content inside container. showEndScreen is the shared exit from playback, reached by
 * a load timeout, an unplayable path or a skip tap, and it releases the player before revealing
 * container. Taps on most areas go to handleClickThrough, and onDestroy unregisters the listener
 * and clears every pending handler task.
 */
package c.o.ad.activity;

import a.b.ae.AdChoiceInfo;
import a.b.ae.EndCardInfo;
import a.b.ae.VideoData;
import a.b.ae.WebInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ad.core.ActionCallback;
import ad.core.AdLinkOpener;
import ad.core.AdWebView;
import ad.core.BannerView;
import ad.core.CacheFile;
import ad.core.CacheManager;
import ad.core.CallbackRegistry;
import ad.core.ActivityPlaybackListener;
import ad.core.TrackerSender;
import ad.core.EndCardView;
import ad.core.ImageLoader;
import ad.core.LoadingOverlay;
import ad.core.Logger;
import ad.core.VideoAdListener;
import ad.core.VideoPlayerManager;
import ad.core.WebViewListener;
import c.o.ad.view.AdChoiceView;
import c.o.ad.widget.XCRoundRectImageView;
import c.o.ad.widget.video.IKDVideoPlayer;
import c.o.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IKDVideoActivity extends Activity implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;

    public VideoData videoData;
    public VideoAdListener callback;    
    /**
     * Inverse of the "isReward" extra, so it is true when that extra is absent.
     */
    public boolean isNotReward = false;
    /**
     * Gates the skip text: taps on it do nothing while this is false.
     */
    public boolean canClose = false;
    /** Set by the player's pause and cleared by its resume. */
    public boolean isPaused = false;
    /**
     * Set only by the first load timeout; later timeouts still show the end screen but send no
     * error.
     */
    public volatile boolean timedOut = false;
    /**
     * Main-looper handler that carries both the load timeout and the delayed close button, so
     * clearing its queue cancels both.
     */
    public Handler handler;
    /**
     * Self reference assigned in onCreate and used for resources and image loading.
     */
    public IKDVideoActivity activity;
    public IKDVideoPlayer videoPlayer;
    public TextView skipText;
    public ImageView volumeButton;
    public ImageView closeButton;
    public FrameLayout container;
    public BannerView bannerView;
    public EndCardView endCardView;
    public LoadingOverlay loadingOverlay;
    public ViewGroup infoView;
    /**
     * Player height in pixels chosen by startPlayback; initViews compares it with the screen
     * height to decide whether the info panel fits. It stays 0 if sizing fails.
     */
    public int playerHeight;    
    /**
     * When true at the next onResume, the show trackers are sent and the flag is cleared, so they
     * go out once.
     */
    public boolean pendingReport = false;
    public int state = -1;
    public boolean finished = false;

    private void onBannerClick(View view) {
        handleClickThrough();
    }

    private void onEndCardClick(View view) {
        handleClickThrough();
    }

    /**
     * Runs from the 10 s timer in scheduleTimeout. The end screen is shown on every call, the
     * error only on the first.
     */
    private void onLoadTimeout() {
        showEndScreen();
        if (!timedOut) {
            timedOut = true;
            VideoAdListener listener = callback;
            if (listener != null) {
                listener.onError(1007, "video loading timeout");
            }
        }
    }

    private void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Tells the listener of the click, then opens the landing URL with the first entry of urls as
     * a second link (null if the list is null or empty). The open result picks the trackers:
     * success sends rewardTrackers, failure sends a list built from the returned URL and
     * failTrackers.
     */
    public final void handleClickThrough() {
        VideoAdListener listener = this.callback;
        if (listener != null) {
            listener.onClicked();
        }

        VideoData v = this.videoData;
        if (v != null) {
            String url = (v.urls != null && v.urls.size() > 0) ? v.urls.get(0) : null;
            AdLinkOpener.open(this, videoData.landingUrl, url, new ActionCallback() {
                @Override
                public void onDone() {
                    Logger.getInstance().getClass();
                }

                @Override
                public void onResult(String url, boolean success) {
                    if (success) {
                        TrackerSender.getInstance().send(videoData.rewardTrackers);
                    } else {
                        TrackerSender.getInstance().send(TrackerSender.getInstance().buildList(url, videoData.failTrackers));
                    }
                }
            });
        }
    }

    /**
     * Binds the layout, hides the info panel, close and volume buttons, and routes every clickable
     * view to onClick. Everything runs in one try, so any exception skips the rest of setup with
     * only a log call.
     */
    public final void initViews() {
        try {
            videoPlayer = findViewById(R.id.video_player);
            skipText = findViewById(R.id.skip_text);
            volumeButton = findViewById(R.id.volume_button);
            closeButton = findViewById(R.id.close_button);
            container = findViewById(R.id.container);

            AdChoiceView adChoiceView = findViewById(R.id.ad_choice);
            infoView = findViewById(R.id.control_panel);
            XCRoundRectImageView appIcon = findViewById(R.id.app_icon);
            TextView title = findViewById(R.id.ad_title);
            TextView desc = findViewById(R.id.ad_description);
            TextView actionBtn = findViewById(R.id.action_button);

            infoView.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);
            videoPlayer.setCoverViewSwitch(false);
            videoPlayer.setProgressViewSwitch(false);

            // Created before startPlayback, which shows the overlay only when it is non-null.
            loadingOverlay = new LoadingOverlay(this);
            loadingOverlay.loadingView.setIconRes(R.drawable.loading_icon);
            loadingOverlay.loadingView.setText(getString(R.string.loading_text));
            loadingOverlay.dismissOnTouch = false;
            loadingOverlay.focusable = false;

            closeButton.setOnClickListener(this);
            infoView.setOnClickListener(this);
            actionBtn.setOnClickListener(this);
            videoPlayer.setOnClickListener(this);
            volumeButton.setOnClickListener(this);
            skipText.setOnClickListener(this);
            container.setOnClickListener(this);
            findViewById(R.id.click_area).setOnClickListener(this);

            // Must run before the height check below, since it sets playerHeight; if sizing fails
            // the height stays 0 and the panel is shown.
            startPlayback();

            // The info panel appears only when the player leaves room: on a 1920 px tall screen
            // the limit is 1280, so a 607 px player shows it and a 1920 px player does not.
            if (videoData.endCardInfo != null && playerHeight < getResources().getDisplayMetrics().heightPixels * 2 / 3) {
                EndCardInfo ec = videoData.endCardInfo;
                infoView.setVisibility(View.VISIBLE);
                title.setText(ec.title);
                desc.setText(ec.description);
                actionBtn.setText(getString(R.string.install_text));
                ImageLoader.with(activity).load(ec.iconUrl).into(appIcon);
            }

            AdChoiceInfo ci = videoData.choiceInfo;
            if (ci != null && adChoiceView != null) {
                adChoiceView.setChoiceView(ci);
            }

            // The end-screen content is picked in order: a web page when webInfo has a URL, then
            // the end card or banner when endCardInfo exists, then a plain image when only
            // videoSize has one. With none of these the container stays empty.
            if (container != null) {
                WebInfo wi = videoData.webInfo;
                if (wi != null && !TextUtils.isEmpty(wi.url)) {
                    AdWebView webView = new AdWebView(this);
                    webView.load(videoData.webInfo.url);
                    container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Each link that the page opens runs the click-through handling; a page load does
                    // not.
                    webView.setWebViewHost(new WebViewListener() {
                        @Override
                        public void onLoaded(String url) {
                            handleClickThrough();
                        }
                    });
                } else if (videoData.endCardInfo != null) {
                    VideoData.VideoSize vs = videoData.videoSize;
                    // The video height scaled to the screen width: 1080 tall by 1920 wide on a
                    // 1080 px screen gives 607, below 960 on a 1920 px tall screen, so a size with
                    // an image gets the banner. A null size gives 0.
                    int vh = vs == null ? 0 : vs.height * getResources().getDisplayMetrics().widthPixels / vs.width;
                    // A missing size or image, or a scaled height of at least half the screen (960
                    // of 1920), gets the full end card. Otherwise it gets the image banner.
                    if (vs == null || TextUtils.isEmpty(vs.imageUrl) || vh >= getResources().getDisplayMetrics().heightPixels * 0.5) {
                        endCardView = new EndCardView(this);
                        endCardView.setup(videoData.endCardInfo, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onEndCardClick(view);
                            }
                        });
                        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Centers the wrap-content card vertically in the container.
                        cardLp.gravity = Gravity.CENTER_VERTICAL;
                        container.addView(endCardView, cardLp);
                    } else {
                        bannerView = new BannerView(this);
                        bannerView.setup(videoData.videoSize.imageUrl, videoData.endCardInfo, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBannerClick(view);
                            }
                        });
                        container.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                } else if (videoData.videoSize != null && !TextUtils.isEmpty(videoData.videoSize.imageUrl)) {
                    ImageView img = new ImageView(this);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.with(activity).load(videoData.videoSize.imageUrl).into(img);
                    container.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().getClass();
        }
    }

    /**
     * Sizes the player, chooses a cached file or the remote URL, and either starts playback or
     * goes straight to the end screen with error 1007.
     */
    public final void startPlayback() {
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int sw = dm.widthPixels;
            int sh = dm.heightPixels;
            // The video height scaled to the screen width. For example, "1280" and "720" on a
            // 1080 px wide screen give 607. A parse failure or a zero divisor leaves playerHeight
            // unchanged.
            int vh = Integer.parseInt(videoData.videoHeight) * sw / Integer.parseInt(videoData.videoWidth);
            ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
            // Only a player shorter than the screen is resized; otherwise the layout is left as it
            // is and playerHeight is capped at the screen height.
            if (vh < sh) {
                lp.height = vh;
                videoPlayer.setLayoutParams(lp);
                playerHeight = vh;
            } else {
                playerHeight = sh;
            }
        } catch (Exception e) {
            Logger.getInstance().getClass();
        }

        boolean isOnline = true;
        String videoPath = null;
        boolean valid;
        
        // Play the cached file when present, otherwise stream from the remote URL
        try {
            // Lazily creates the shared CacheManager with double-checked locking so concurrent
            // callers build only one.
            if (CacheManager.instance == null) {
                synchronized (CacheManager.class) {
                    if (CacheManager.instance == null) {
                        CacheManager.instance = new CacheManager(this);
                    }
                }
            }
            CacheManager cm = CacheManager.instance;
            File cached = new CacheFile(cm.context, videoData.videoUrl, false).resolve(this);
            if (cached.exists()) {
                Logger.getInstance().getClass();
                // A local file needs no loading overlay or timeout, so isOnline is cleared here.
                isOnline = false;
                videoPath = cached.getPath();
            } else {
                Logger.getInstance().getClass();
                videoPath = videoData.videoUrl;
            }
        } catch (Exception e) {
            // On failure videoPath stays null, which fails the check below.
            Logger.getInstance().getClass();
        }

        // Only paths containing ".mp4" in any case play: "clip.MP4" passes, while an empty or null
        // path does not.
        valid = !TextUtils.isEmpty(videoPath) && videoPath.toLowerCase().contains(".mp4");

        if (!valid) {
            showEndScreen();
            VideoAdListener listener = this.callback;
            if (listener != null) {
                listener.onError(1007, "mimetype unsupport:" + videoPath);
            }
        } else {
            try {
                videoPlayer.setVideoSource(videoPath, new ActivityPlaybackListener(this));
                videoPlayer.play();
                // Only a streamed video starts the 10 s timeout and shows the loading overlay.
                if (isOnline && loadingOverlay != null) {
                    scheduleTimeout();
                    loadingOverlay.show();
                }
            } catch (Exception e) {
                Logger.getInstance().getClass();
            }
        }
    }

    /**
     * Clears every pending task on the handler, then posts onLoadTimeout to run after 10000 ms.
     * Does nothing before onCreate sets handler.
     */
    public final void scheduleTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadTimeout();
                }
            }, 10000L);
        }
    }

    /**
     * Tears down the loading overlay, releases the player and swaps the playback views for
     * container. It can be reached more than once (timeout, skip, unplayable path), and each call
     * notifies the listener again.
     */
    public final void showEndScreen() {
        try {
            if (loadingOverlay != null) {
                loadingOverlay.dismiss();
                LoadingOverlay panel = loadingOverlay;
                try {
                    // Removes the overlay's window view and drops the reference, so a second
                    // teardown finds null and skips this step.
                    if (panel.overlay != null) {
                        panel.overlay.removeAllViews();
                        ((WindowManager) panel.context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(panel.overlay);
                        panel.overlay = null;
                        Logger.getInstance().getClass();
                    }
                } catch (Exception e) {
                    Logger.getInstance().getClass();
                }
            }
        } catch (Exception e) {
            Logger.getInstance().getClass();
        }

        try {
            // A failure from here on stops the remaining steps, including the listener call.
            if (videoPlayer != null) {
                videoPlayer.release();
            }
            skipText.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);

            // The banner and end card exist only after initViews builds them, which happens after
            // startPlayback, so an end screen shown from startPlayback animates neither.
            if (bannerView != null) {
                Animation animation = AnimationUtils.loadAnimation(bannerView.getContext(), R.anim.card_show);
                bannerView.contentView.startAnimation(animation);
            }
            if (endCardView != null) {
                Animation animation = AnimationUtils.loadAnimation(endCardView.getContext(), R.anim.card_show);
                endCardView.contentView.startAnimation(animation);
            }

            infoView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            // The close button appears 1 s after the end screen; onDestroy clearing the handler
            // cancels this if it has not yet run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCloseButton();
                }
            }, 1000L);

            VideoAdListener listener = this.callback;
            if (listener != null) {
                listener.onEndScreenShown();
            }
        } catch (Exception e) {
            Logger.getInstance().getClass();
        }
    }

    /**
     * Picks the tracker list for the tapped view and sends it at the end; unknown views, and the
     * skip text while canClose is false, return without sending.
     */
    @Override
    public void onClick(View view) {
        // Starts empty, so the close button and a volume tap with no player send an empty list.
        List<String> trackerUrls = new ArrayList<>();
        if (view.getId() == R.id.volume_button) {
            if (videoPlayer != null) {
                // Toggles sound from the player's current volumeOn flag and sends the trackers
                // matching the new state.
                if (videoPlayer.volumeOn) {
                    videoPlayer.setVolume(false);
                    volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_off));
                    if (videoData != null) {
                        trackerUrls = videoData.volumeOffTrackers;
                    }
                } else {
                    videoPlayer.setVolume(true);
                    volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_on));
                    if (videoData != null) {
                        trackerUrls = videoData.volumeOnTrackers;
                    }
                }
            }
        } else if (view.getId() == R.id.close_button) {
            finish();
        } else if (view.getId() == R.id.container || view.getId() == R.id.control_panel ||
                   view.getId() == R.id.action_button || view.getId() == R.id.video_player ||
                   view.getId() == R.id.click_area) {
            handleClickThrough();
        } else if (view.getId() == R.id.skip_text) {
            // Skipping goes to the end screen and sends closeTrackers.
            if (canClose) {
                showEndScreen();
                if (videoData != null) {
                    trackerUrls = videoData.closeTrackers;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        TrackerSender.getInstance().send(trackerUrls);
    }

    /**
     * Enters full screen, loads the layout and creates the main-looper handler before reading the
     * intent, so later steps can post to it.
     */
    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        handler = new Handler(activity.getMainLooper());

        boolean valid = false;

        try {
            Intent intent = getIntent();
            if (intent != null) {
                videoData = intent.getParcelableExtra("videoData");
                isNotReward = !intent.getBooleanExtra("isReward", false);
                // A video URL and an ad id are both required. Otherwise the activity finishes
                // right away, after telling the listener when the ad id finds one.
                if (videoData != null && !TextUtils.isEmpty(videoData.adId)) {
                    // The listener is read under the registry's lock; an ad id with no entry
                    // leaves callback null.
                    CallbackRegistry registry = CallbackRegistry.getInstance();
                    String adId = videoData.adId;
                    VideoAdListener listener;
                    if (TextUtils.isEmpty(adId)) {
                        listener = null;
                    } else {
                        synchronized (registry.lock) {
                            listener = registry.listeners.get(adId);
                        }
                    }
                    callback = listener;
                    valid = !TextUtils.isEmpty(videoData.videoUrl);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().getClass();
        }

        // An invalid start reports 1007 and finishes; a valid one reports attachment before the
        // views are built.
        if (!valid) {
            VideoAdListener listener = this.callback;
            if (listener != null) {
                listener.onError(1007, "play failure");
            }
            finish();
        } else {
            VideoAdListener listener = this.callback;
            if (listener != null) {
                listener.onAttached();
            }
            initViews();
        }
    }

    /**
     * Releases the current player, removes this ad's listener from the registry, notifies it and
     * drops it, then clears the handler so no timeout or close-button task runs afterwards. The
     * overlay window is removed the same way as in showEndScreen.
     */
    @Override
    public final void onDestroy() {
        try {
            IKDVideoPlayer.releaseCurrent();
            if (videoData != null && !TextUtils.isEmpty(videoData.adId)) {
                CallbackRegistry registry = CallbackRegistry.getInstance();
                String adId = videoData.adId;
                if (!TextUtils.isEmpty(adId)) {
                    synchronized (registry.lock) {
                        registry.listeners.remove(adId);
                    }
                }
            }
            if (callback != null) {
                callback.onDestroyed();
                callback = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (loadingOverlay != null) {
                LoadingOverlay panel = loadingOverlay;
                try {
                    if (panel.overlay != null) {
                        panel.overlay.removeAllViews();
                        ((WindowManager) panel.context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(panel.overlay);
                        panel.overlay = null;
                        Logger.getInstance().getClass();
                    }
                } catch (Exception e) {
                    Logger.getInstance().getClass();
                }
            }
        } catch (Exception e) {
            Logger.getInstance().getClass();
        }
        // Called outside the try so the superclass always receives the destroy.
        super.onDestroy();
    }

    // Back and home keys are swallowed while the ad is shown
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling that would finish the
        // activity never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts on the player held by VideoPlayerManager rather than the videoPlayer field, marking it
     * as paused by the activity before pausing it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        IKDVideoPlayer p = VideoPlayerManager.getInstance().currentPlayer;
        if (p != null) {
            p.pausedByActivity = true;
            p.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pendingReport) {
            pendingReport = false;
            if (videoData != null) {
                ArrayList<String> trackers = videoData.showTrackers;
                TrackerSender.getInstance().send(trackers);
            }
        }
        // Clears the activity-pause mark before resuming the manager's current player.
        IKDVideoPlayer p = VideoPlayerManager.getInstance().currentPlayer;
        if (p != null) {
            p.pausedByActivity = false;
            p.resume();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // setSystemUiVisibility replaces all flags, so from the first focus gain the fullscreen
        // flag set in onCreate gives way to sticky immersive mode with hidden navigation.
        if (hasFocus) {
            // Set again on each focus gain.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
