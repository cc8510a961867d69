/*
 * Runs a whole publisher session in Robolectric. A rewarded video screen gets a surface, a volume
 * toggle, a click, a skip and a close. An interstitial web page is marked finished and closed. A
 * single RetryTask then sends a JSON payload. Every tracker URL is SERVER/track/<name>, so the
 * server's printed request lines show which trackers fired, and pause lets background work reach
 * the server.
 */
package example;

import static c.o.ad.activity.VideoAds.deliverSurface;
import static c.o.ad.activity.VideoAds.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import a.b.ae.EndCardInfo;
import a.b.ae.VideoData;
import a.b.ae.WebInfo;
import ad.core.AdWebView;
import ad.core.CallbackRegistry;
import ad.core.RetryConfig;
import ad.core.RetryListener;
import ad.core.RetryTask;
import ad.core.VideoAdListener;
import c.o.R;
import c.o.ad.activity.IKDInterstitialActivity;
import c.o.ad.activity.IKDVideoActivity;
import c.o.ad.activity.VideoAds;
import sdk.ads.model.AdData;

/**
 * Opens both ad screens as a publisher app would, against the ad server stand-in
 * (java stubs/AdServer.java), and plays the device's part. Not part of the test run; it asserts
 * nothing and prints the listener's callbacks. The server is -DadServer=URL (default
 * http://127.0.0.1:8080).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Read once, when the class loads; every URL below is built from it.
     */
    private static final String SERVER = System.getProperty("adServer", "http://127.0.0.1:8080");

    /** The app's listener: prints each callback. */
    private static void register(String adId) {
        VideoAdListener listener = new VideoAdListener() {
            @Override public void onShow() { print(adId, "onShow"); }
            @Override public void onClick() { print(adId, "onClick"); }
            @Override public void onClose() { print(adId, "onClose"); }
            @Override public void onError(int code, String message) { print(adId, "onError " + code + " " + message); }
            @Override public void onAttached() { print(adId, "onAttached"); }
            @Override public void onClicked() { print(adId, "onClicked"); }
            @Override public void onEndScreenShown() { print(adId, "onEndScreenShown"); }
            @Override public void onDestroyed() { print(adId, "onDestroyed"); }
        };
        // The entry is put while holding the registry's lock, which guards its listeners map.
        synchronized (CallbackRegistry.getInstance().lock) {
            CallbackRegistry.getInstance().listeners.put(adId, listener);
        }
    }

    private static void print(String adId, String line) {
        System.out.println("[" + adId + "] " + line);
    }

    private static ArrayList<String> tracker(String name) {
        // A mutable one-element list holding the tracker URL for this event name.
        return new ArrayList<>(Arrays.asList(SERVER + "/track/" + name));
    }

    /** Lets the background requests reach the server, then runs what they posted back. */
    private static void pause() throws InterruptedException {
        Thread.sleep(500);
        // idle(0) moves the clock nowhere and runs only the main-looper tasks that are already
        // due, such as the results posted by the background requests.
        idle(0);
    }

    @Test
    public void run() throws Exception {
        register("video-1");
        // A 5000 ms clip, so the clicks and one-second idles below happen while the video is still
        // playing.
        VideoData video = VideoAds.videoData("video-1", SERVER + "/video.mp4", 5000);
        video.landingUrl = SERVER + "/landing";
        video.urls = new ArrayList<>(Arrays.asList("market://details?id=com.example.game"));
        video.showTrackers = tracker("show");
        video.pauseTrackUrls = tracker("pause");
        video.closeTrackers = tracker("close");
        video.volumeOnTrackers = tracker("volume-on");
        video.volumeOffTrackers = tracker("volume-off");
        video.rewardTrackers = tracker("reward");
        video.failTrackers = tracker("fail");
        video.endCardInfo = new EndCardInfo();
        video.endCardInfo.title = "Example Game";
        video.endCardInfo.description = "A game to try.";
        video.endCardInfo.iconUrl = SERVER + "/image.png";
        video.videoSize = new VideoData.VideoSize();
        video.videoSize.width = 1280;
        video.videoSize.height = 720;
        video.videoSize.imageUrl = SERVER + "/image.png";
        ActivityController<IKDVideoActivity> videoScreen = VideoAds.open(video, true);
        IKDVideoActivity videoActivity = videoScreen.get();
        deliverSurface(videoActivity.videoPlayer);
        // 500 ms covers the 100 ms preparation delay, so playback has started before the volume
        // and click steps.
        idle(500);
        pause();
        videoActivity.volumeButton.performClick();
        videoActivity.findViewById(R.id.click_area).performClick();
        idle(1000);
        videoActivity.skipText.performClick();
        idle(1000);
        pause();
        videoActivity.closeButton.performClick();
        // Takes the screen through pause, stop and destroy, as the system would when it is left.
        videoScreen.pause().stop().destroy();

        register("page-1");
        AdData page = new AdData();
        page.adId = "page-1";
        page.link = new WebInfo();
        page.link.url = SERVER + "/page.html";
        // The interstitial reads an AdData under the same "videoData" extra key that the video
        // screen uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IKDInterstitialActivity.class).putExtra("videoData", page);
        ActivityController<IKDInterstitialActivity> pageScreen = Robolectric.buildActivity(IKDInterstitialActivity.class, intent).setup();
        AdWebView webView = pageScreen.get().webView;
        // Robolectric's WebView loads no pages, so the page-finished callback is called by hand
        // with the page URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.link.url);
        idle(3000);
        pageScreen.get().closeButton.performClick();
        pageScreen.pause().stop().destroy();

        // The outcome comes through the listener, printed as either onFailed or the returned URL
        // and message.
        new RetryTask(new RetryConfig(SERVER + "/collect", "{\"event\":\"example\"}"), new RetryListener() {
            @Override public void onFailed() { System.out.println("[retry] onFailed"); }
            @Override public void onResult(String url, String message) { System.out.println("[retry] " + url + " " + message); }
        }).execute();
        // Gives the task's request time to reach the server before the test ends.
        pause();
    }
}
