/*
 * Opens IKDInterstitialActivity through Robolectric with an AdData extra and checks the page load,
 * overlay, delayed close button, link handling, error report and listener callbacks, plus early
 * finishing on bad data and reuse of a preloaded cached web view. Each test starts with an empty
 * registry and cache and one listener under ad1.
 */
package c.o.ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import a.b.ae.WebInfo;
import ad.core.AdViewCache;
import ad.core.AdWebView;
import ad.core.CallbackRegistry;
import ad.core.RecordingListener;
import c.o.R;
import sdk.ads.model.AdData;

@RunWith(RobolectricTestRunner.class)
public class IKDInterstitialActivityTest {
    private static final String PAGE = "http://127.0.0.1/page.html";

    private RecordingListener listener;

    /**
     * Clearing the shared registry and cache keeps one test's listeners or cached views from
     * reaching the next.
     */
    @Before
    public void setUp() {
        CallbackRegistry.getInstance().listeners.clear();
        AdViewCache.instance = null;
        listener = RecordingListener.register("ad1");
    }

    private static AdData adData(String adId, String url) {
        AdData data = new AdData();
        data.adId = adId;
        data.link = new WebInfo();
        data.link.url = url;
        return data;
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the activity has already
     * begun loading its page when returned.
     */
    private static ActivityController<IKDInterstitialActivity> open(AdData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IKDInterstitialActivity.class)
                .putExtra("videoData", data);
        return Robolectric.buildActivity(IKDInterstitialActivity.class, intent).setup();
    }

    /**
     * A main-frame GET with a gesture, also used by IKDVideoActivityTest, for calling
     * WebViewClient methods directly.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The shadow exposes the client the activity installed, letting tests fire page events without
     * a network.
     */
    private static WebViewClient client(AdWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void pageLoadsShowsAndClosesOnce() {
        ActivityController<IKDInterstitialActivity> controller = open(adData("ad1", PAGE));
        IKDInterstitialActivity activity = controller.get();
        AdWebView webView = activity.webView;

        assertSame(activity.findViewById(R.id.web_container), webView.getParent());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.loadingOverlay.overlay);
        // show is reported as soon as the activity is up, while the overlay still covers the
        // unfinished page.
        assertEquals(Arrays.asList("show"), listener.events);

        client(webView).onPageFinished(webView, PAGE);
        assertNull(activity.loadingOverlay.overlay);
        assertTrue(webView.loaded);

        // The close button stays hidden until 3 s of main-looper time have passed.
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        // Running the rest of the lifecycle reports close once and removes ad1 from the registry.
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("show", "close"), listener.events);
        assertFalse(CallbackRegistry.getInstance().listeners.containsKey("ad1"));
    }

    @Test
    public void linkOpensAndErrorIsReported() {
        IKDInterstitialActivity activity = open(adData("ad1", PAGE)).get();
        AdWebView webView = activity.webView;

        // Returning true tells the web view to skip the link; instead an ACTION_VIEW intent for it
        // is started and click is reported.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, request("http://127.0.0.1/shop")));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/shop", opened.getDataString());

        client(webView).onReceivedError(webView, request(PAGE), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertNull(activity.loadingOverlay.overlay);
        // After a main-frame error the overlay is removed and the listener hears an error after
        // show and click.
        assertEquals(Arrays.asList("show", "click", "error 1007 net::ERR_NAME_NOT_RESOLVED"), listener.events);
        // Neither the link nor the error changed the web view's last loaded url.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backIsSwallowed() {
        IKDInterstitialActivity activity = open(adData("ad1", PAGE)).get();
        // onKeyDown returns true for back without finishing, so back does not dismiss the ad.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingUrlOrIdFinishesAtOnce() {
        // An empty url, an empty id or a null link each finish the activity during setup, and show
        // is never reported.
        assertTrue(open(adData("ad1", "")).get().isFinishing());
        assertTrue(open(adData("", PAGE)).get().isFinishing());
        AdData noLink = adData("ad1", PAGE);
        noLink.link = null;
        assertTrue(open(noLink).get().isFinishing());
        assertFalse(listener.events.contains("show"));
    }

    @Test
    public void preloadedViewShowsWithoutOverlay() {
        AdWebView preloaded = new AdWebView(RuntimeEnvironment.getApplication());
        preloaded.loaded = true;
        // A cache holding an already loaded view under ad1 makes the activity adopt it instead of
        // creating one.
        AdViewCache.instance = new AdViewCache();
        AdViewCache.instance.views.put("ad1", preloaded);

        IKDInterstitialActivity activity = open(adData("ad1", PAGE)).get();

        assertSame(preloaded, activity.webView);
        assertSame(activity.findViewById(R.id.web_container), preloaded.getParent());
        // With a loaded view no loading overlay is made at all, so the field stays null.
        assertNull(activity.loadingOverlay);
        // The adopted view is given MATCH_PARENT width when placed in the container.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, preloaded.getLayoutParams().width);
    }
}
