/*
 * Full-screen interstitial that shows an ad page in a web view. onCreate reads AdData from the
 * launching intent and looks up the VideoAdListener registered under its adId. It reuses a cached
 * AdWebView for that adId when one exists and shows a loading overlay until the page loads or ten
 * seconds pass. The Back key is swallowed, and a close button appears after three seconds. Load
 * errors and link clicks reach the listener through a WebViewHost. onDestroy unregisters the
 * listener, reports onClose, cancels pending callbacks and destroys the web view.
 */
package c.o.ad.activity;

import sdk.ads.model.AdData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import ad.core.AdLinkOpener;
import ad.core.AdViewCache;
import ad.core.AdWebView;
import ad.core.CallbackRegistry;
import ad.core.LoadingOverlay;
import ad.core.Logger;
import ad.core.VideoAdListener;
import ad.core.WebViewHost;
import ad.core.WindowUtils;
import c.o.ad.view.AdChoiceView;
import c.o.R;

public class IKDInterstitialActivity extends Activity {
    public static final int defaultCode = 0;
    public AdData adData;
    public VideoAdListener listener;

    public AdWebView webView;
    /**
     * Main-looper handler for the delayed close button and the overlay timeout; onDestroy clears
     * it so neither runs after the page is gone.
     */
    public Handler handler;

    public LoadingOverlay loadingOverlay;

    public View closeButton;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = this.getWindow().getDecorView();
        // Hides the status bar at once; onWindowFocusChanged applies the fuller immersive flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_interstitial);
        try {
            // When data is missing, the listener, if one was found, gets error 1007 before the
            // page closes.
            if (!this.loadIntentData()) {
                if (this.listener != null) {
                    this.listener.onError(1007, "play failure");
                }
                this.finish();
                return;
            }
            // onShow is reported before any view or web content is set up.
            if (this.listener != null) {
                this.listener.onShow();
            }
            this.closeButton = this.findViewById(R.id.close_button);

            FrameLayout webContainer = this.findViewById(R.id.web_container);
            AdChoiceView adChoiceView = this.findViewById(R.id.ad_choice_view);
            if (this.adData.adChoice != null && adChoiceView != null) {
                adChoiceView.setChoiceView(this.adData.adChoice);
            }

            // show the close button after three seconds
            this.handler = new Handler(this.getMainLooper());
            this.handler.postDelayed(this::showCloseButton, 3000L);

            this.closeButton.setOnClickListener(this::onCloseClick);

            if (webContainer != null) {
                // Creates the shared AdViewCache lazily with double-checked locking; cache.lock
                // guards its views map.
                if (AdViewCache.instance == null) {
                    synchronized (AdViewCache.class) {
                        if (AdViewCache.instance == null) {
                            AdViewCache.instance = new AdViewCache();
                        }
                    }
                }
                AdViewCache cache = AdViewCache.instance;
                String adId = this.adData.adId;
                // loadIntentData already rejects an empty adId, but one is still treated as having
                // no cached view.
                if (TextUtils.isEmpty(adId)) {
                    this.webView = null;
                } else {
                    synchronized (cache.lock) {
                        this.webView = cache.views.get(adId);
                    }
                }
                // A cached web view may still sit in an earlier parent; a view can have only one
                // parent, so it is detached before being added to webContainer.
                if (this.webView == null) {
                    this.webView = new AdWebView(this);
                } else if (this.webView.getParent() != null && this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                }
                // The overlay is shown only when the web view has not finished loading, so an
                // already loaded cached view appears at once.
                if (!this.webView.loaded) {
                    this.showLoadingOverlay();
                }
                webContainer.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                this.webView.load(this.adData.link.url);
                this.webView.setWebViewHost(new WebViewHost() {
                    @Override
                    public void onLoadFailed(String error) {
                        // The page may have closed before the callback arrives, so the overlay and
                        // listener are touched only while it is alive.
                        if (WindowUtils.isAlive(IKDInterstitialActivity.this)) {
                            IKDInterstitialActivity.this.dismissOverlay();
                            VideoAdListener listener = IKDInterstitialActivity.this.listener;
                            if (listener != null) {
                                listener.onError(1007, error);
                            }
                        }

                    }

                    @Override
                    public void onLoaded() {
                        if (WindowUtils.isAlive(IKDInterstitialActivity.this)) {
                            IKDInterstitialActivity.this.dismissOverlay();
                        }
                    }

                    @Override
                    public void onUrlClicked(String url) {
                        // Unlike the load callbacks, clicks are opened and reported to the
                        // listener with no alive check.
                        AdLinkOpener.open(IKDInterstitialActivity.this, null, url, new NoOpCallback());
                        if (IKDInterstitialActivity.this.listener != null) {
                            IKDInterstitialActivity.this.listener.onClick();
                        }
                    }
                });

                // hide the loading overlay after ten seconds at the latest
                this.handler.postDelayed(this::dismissOverlay, 10 * 1000L);
            }
        } catch (Exception e) {
            // Any setup failure closes the page without telling the listener.
            this.finish();
            Logger.getInstance();
        }
    }

    private void onCloseClick(View view) {
        this.finish();
    }

    private void showCloseButton() {
        this.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the ad stays until the close button is used; the system usually
        // handles KEYCODE_HOME before an activity sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied each time the window regains focus, hiding navigation in sticky immersive mode.
        if (hasFocus) {
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public final void dismissOverlay() {
        // Called by both load callbacks and the 10 s timeout; LoadingOverlay.dismiss() ignores an
        // overlay that is already removed, so a second call does nothing.
        if (this.loadingOverlay != null && !this.isFinishing()) {
            this.loadingOverlay.dismiss();
        }

    }

    public final void showLoadingOverlay() {
        try {
            // Replaces any earlier overlay rather than stacking a second one over it.
            if (this.loadingOverlay != null) {
                this.dismissOverlay();
                this.loadingOverlay = null;
            }
            this.loadingOverlay = new LoadingOverlay(this);
            this.loadingOverlay.loadingView.setIconRes(R.drawable.loading_icon);
            this.loadingOverlay.loadingView.setText(this.getString(R.string.loading_text));
            // Touch does not dismiss it, and it is not focusable, so Back reaches this activity's
            // onKeyDown instead of the overlay.
            this.loadingOverlay.dismissOnTouch = false;
            this.loadingOverlay.focusable = false;
            this.loadingOverlay.show();
        } catch (Exception e) {
            Logger.getInstance();
        }
    }

    /**
     * Returns true only when adData, its link URL and adId are all present. The listener is looked
     * up whenever adData is present, so missing data can be reported to it; it may still be null
     * if none was registered.
     */
    public final boolean loadIntentData() {
        try {
            Intent intent = this.getIntent();
            if (intent == null) {
                return false;
            }
            // The AdData must come as a Parcelable extra under the key videoData.
            this.adData = intent.getParcelableExtra("videoData");
            if (this.adData == null) {
                return false;
            }
            CallbackRegistry registry = CallbackRegistry.getInstance();
            String adId = this.adData.adId;
            VideoAdListener found;
            if (TextUtils.isEmpty(adId)) {
                found = null;
            } else {
                synchronized (registry.lock) {
                    // The registry map is shared, so it is read under its lock.
                    found = registry.listeners.get(adId);
                }
            }
            this.listener = found;
            // For example, adId a1 with link null finds the listener but returns false, so
            // onCreate reports 1007 to it.
            return !(this.adData.link == null || TextUtils.isEmpty(this.adData.link.url) || TextUtils.isEmpty(this.adData.adId));
        } catch (Exception ex) {
            Logger.getInstance();
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Removes the registry's entry so it does not keep the listener after this page.
            if (this.adData != null && !TextUtils.isEmpty(this.adData.adId)) {
                CallbackRegistry registry = CallbackRegistry.getInstance();
                String adId = this.adData.adId;
                if (!TextUtils.isEmpty(adId)) {
                    synchronized (registry.lock) {
                        registry.listeners.remove(adId);
                    }
                }
            }
            // onClose fires on every destroy once a listener was found, including after a failed
            // setup.
            if (this.listener != null) {
                this.listener.onClose();
                this.listener = null;
            }
            if (this.handler != null) {
                // A null token removes every pending callback, so the delayed close button and
                // overlay timeout never run on a destroyed page.
                this.handler.removeCallbacksAndMessages(null);
            }
            // dismissOverlay skips a finishing page, so a still-shown overlay is removed here.
            if (this.loadingOverlay != null) {
                this.loadingOverlay.dismiss();
            }
            if (this.webView != null) {
                // Child views are removed before the web view is destroyed.
                this.webView.removeAllViews();
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
            Logger.getInstance();
        }
        // Called outside the try, so it runs even when cleanup throws.
        super.onDestroy();
    }
}
