/*
 * Plays video ads in IKDVideoActivity against a local HTTP server whose every answer is a PNG,
 * checking layout, loading overlay, controls, tracker requests, click-through, pause handling, the
 * three kinds of end screen and the info panel. VideoAds opens the activity and delivers the
 * player's surface, and idle advances the main looper. Each tracker list points at its own server
 * path, so the paths received show which trackers fired and in what order.
 */
package c.o.ad.activity;

import static c.o.ad.activity.VideoAds.deliverSurface;
import static c.o.ad.activity.VideoAds.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import a.b.ae.EndCardInfo;
import a.b.ae.VideoData;
import a.b.ae.WebInfo;
import ad.core.AdWebView;
import ad.core.BannerView;
import ad.core.CacheFile;
import ad.core.EndCardView;
import ad.core.RecordingListener;
import ad.core.TestServer;
import ad.core.VideoPlayerManager;
import c.o.R;

@RunWith(RobolectricTestRunner.class)
public class IKDVideoActivityTest {
    private TestServer server;
    private RecordingListener listener;

    @Before
    public void setUp() throws Exception {
        // Reset both before and after each test, so nothing VideoAds sets up outlives a test.
        VideoAds.reset();
        server = new TestServer();
        // Every answer carries a real PNG so icon, banner and end images can decode; paths()
        // leaves these requests out.
        server.body = Files.readAllBytes(Paths.get("src/main/res/drawable/volume_on.png"));
        listener = RecordingListener.register("ad1");
    }

    @After
    public void tearDown() {
        VideoAds.reset();
        server.close();
    }

    /**
     * One-element list pointing at the server path of that name, e.g. "/show" for the show
     * trackers.
     */
    private ArrayList<String> trackers(String name) {
        return new ArrayList<>(Arrays.asList(server.url("/" + name)));
    }

    /** A streamed 1280×720 video with an end card and a tracker list of each kind. */
    private VideoData videoData() {
        VideoData data = VideoAds.videoData("ad1", server.url("/clip.mp4"), 3000);
        data.showTrackers = trackers("show");
        data.closeTrackers = trackers("close");
        data.pauseTrackUrls = trackers("pause");
        data.volumeOnTrackers = trackers("volumeOn");
        data.volumeOffTrackers = trackers("volumeOff");
        data.rewardTrackers = trackers("reward");
        data.failTrackers = trackers("fail");
        data.urls = new ArrayList<>(Arrays.asList("market://details?id=app"));
        data.landingUrl = server.url("/landing");
        data.endCardInfo = new EndCardInfo();
        data.endCardInfo.title = "Title";
        data.endCardInfo.description = "Description";
        data.endCardInfo.iconUrl = server.url("/icon.png");
        data.videoSize = new VideoData.VideoSize();
        data.videoSize.width = 1280;
        data.videoSize.height = 720;
        return data;
    }

    /**
     * Opens, hands the player its surface and runs 100 ms of main-looper time, by which point
     * playback has started in these tests.
     */
    private IKDVideoActivity startPlaying(VideoData data) {
        IKDVideoActivity activity = VideoAds.open(data, true).get();
        deliverSurface(activity.videoPlayer);
        idle(100);
        return activity;
    }

    /** The tracker paths that reached the server, waiting for count of them; images left out. */
    private List<String> paths(int count) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int waited = 0; waited < 5000 && paths.size() < count; waited += 50) {
            // The first pass reads at once; later passes sleep 50 ms and rebuild the list from a
            // fresh snapshot.
            Thread.sleep(paths.isEmpty() && waited == 0 ? 0 : 50);
            paths.clear();
            // await(0) returns immediately with a copy of everything received so far.
            for (String request : server.await(0)) {
                // The second word of a recorded "METHOD path body" line is the path.
                String path = request.split(" ")[1];
                if (!path.endsWith(".png")) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * Idles the main looper between checks for up to 5000 ms, then fails if the view still has no
     * drawable.
     */
    private static void awaitImage(ImageView view) throws InterruptedException {
        for (int waited = 0; waited < 5000 && view.getDrawable() == null; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Collects TextView texts depth first in child order, so a panel's labels can be compared as
     * one list.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void streamedVideoPlaysToTheEndCard() throws Exception {
        IKDVideoActivity activity = VideoAds.open(videoData(), true).get();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The player keeps the 1280×720 aspect at full screen width, e.g. a 1080 px screen gives
        // 720*1080/1280 = 607 after integer division.
        assertEquals(720 * screenWidth / 1280, activity.videoPlayer.getLayoutParams().height);
        assertNotNull(activity.loadingOverlay.overlay);
        // Before a surface arrives the overlay is up and the volume button hidden.
        assertFalse(shows(activity.volumeButton));

        deliverSurface(activity.videoPlayer);
        idle(100);
        // Once playback starts the overlay goes, volume and skip controls show, closing is allowed
        // and the show tracker reaches the server.
        assertNull(activity.loadingOverlay.overlay);
        assertTrue(shows(activity.volumeButton));
        assertTrue(shows(activity.skipText));
        assertTrue(activity.canClose);
        assertEquals(Arrays.asList("/show"), paths(1));

        // 3000 ms more brings the end card in place of the player, with the close button still
        // hidden for another second.
        idle(3000);
        assertTrue(shows(activity.container));
        assertTrue(activity.container.getChildAt(0) instanceof EndCardView);
        assertFalse(shows(activity.videoPlayer));
        assertFalse(shows(activity.closeButton));
        idle(1000);
        assertTrue(shows(activity.closeButton));
        // Only attached and endScreen are heard; the show tracker went to the server, not to the
        // listener.
        assertEquals(Arrays.asList("attached", "endScreen"), listener.events);
    }

    @Test
    public void cachedVideoPlaysFromItsFileWithoutOverlay() throws Exception {
        VideoData data = videoData();
        // Writes a one-byte file where CacheFile places the cached copy of this url, and registers
        // a 3000 ms, zero-delay media entry for that path with the shadow player.
        File cached = new CacheFile(RuntimeEnvironment.getApplication(), data.videoUrl, false).resolve(RuntimeEnvironment.getApplication());
        Files.write(cached.toPath(), new byte[] {0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        IKDVideoActivity activity = startPlaying(data);

        // The cached name keeps the .mp4 ending, and the player manager's videoUrl is the file
        // path rather than the stream url.
        assertTrue(cached.getName().endsWith(".mp4"));
        assertEquals(cached.getPath(), VideoPlayerManager.getInstance().videoUrl);
        assertNull(activity.loadingOverlay.overlay);
        // No overlay remains when the video comes from the cache.
        assertEquals(2, activity.videoPlayer.uiState);
    }

    @Test
    public void unsupportedSourceAndLoadTimeoutShowTheEndScreen() {
        VideoData data = videoData();
        data.videoUrl = server.url("/clip.webm");
        // A .webm url is refused during setup: the end screen shows at once and the error names
        // the url.
        IKDVideoActivity activity = VideoAds.open(data, true).get();
        assertTrue(shows(activity.container));
        assertEquals(Arrays.asList("attached", "endScreen", "error 1007 mimetype unsupport:" + data.videoUrl), listener.events);

        // A fresh listener under ad1 keeps the second case's events apart from the first.
        listener = RecordingListener.register("ad1");
        activity = VideoAds.open(videoData(), true).get();
        // Without a surface the video never starts, so 10000 ms of looper time runs out the
        // loading timeout.
        idle(10000);
        assertTrue(shows(activity.container));
        assertNull(activity.loadingOverlay.overlay);
        assertEquals(Arrays.asList("attached", "endScreen", "error 1007 video loading timeout"), listener.events);
    }

    @Test
    public void controlsSendTheirTrackersAndClickThrough() throws Exception {
        ActivityController<IKDVideoActivity> controller = VideoAds.open(videoData(), true);
        IKDVideoActivity activity = controller.get();
        deliverSurface(activity.videoPlayer);
        idle(100);
        // Waits for the show request so later paths line up with the clicks.
        paths(1);

        // Each volume click flips volumeOn, swaps the icon and sends the matching tracker: off
        // first, then on.
        activity.volumeButton.performClick();
        assertFalse(activity.videoPlayer.volumeOn);
        assertEquals(R.drawable.volume_off, shadowOf(activity.volumeButton.getDrawable()).getCreatedFromResId());
        activity.volumeButton.performClick();
        assertEquals(R.drawable.volume_on, shadowOf(activity.volumeButton.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("/show", "/volumeOff", "/volumeOn"), paths(3));

        // The click area opens the first entry of urls, a market link here, and sends the reward
        // tracker.
        activity.findViewById(R.id.click_area).performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=app"), opened.getData());
        assertEquals(Arrays.asList("/show", "/volumeOff", "/volumeOn", "/reward"), paths(4));

        // Skipping brings up the end screen and sends the close tracker as the fifth request.
        activity.skipText.performClick();
        assertTrue(shows(activity.container));
        assertEquals("/close", paths(5).get(4));

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The close button finishes the activity; destroy then yields destroyed, not close, after
        // clicked and endScreen.
        assertEquals(Arrays.asList("attached", "clicked", "endScreen", "destroyed"), listener.events);
    }

    @Test
    public void failedDeepLinkOpensTheLandingPage() throws Exception {
        VideoData data = videoData();
        data.urls = new ArrayList<>(Arrays.asList(server.url("/deep")));
        IKDVideoActivity activity = VideoAds.open(data, true).get();
        // checkActivities(true) makes startActivity throw for intents nothing resolves, so the
        // server url used as deep link fails while the registered browser resolves the landing
        // page.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/landing"))), browser);

        activity.handleClickThrough();

        assertEquals(server.url("/landing"), shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("attached", "clicked"), listener.events);
        // The failed deep link sends the fail tracker after the request to the deep url itself.
        assertEquals(Arrays.asList("/deep", "/fail"), paths(2));
    }

    @Test
    public void pauseSendsPauseTrackersAndDelaysShowTrackers() throws Exception {
        ActivityController<IKDVideoActivity> controller = VideoAds.open(videoData(), true);
        IKDVideoActivity activity = controller.get();
        // Pausing before playback sends the pause tracker and sets isPaused.
        controller.pause();
        assertTrue(activity.isPaused);
        assertEquals(Arrays.asList("/pause"), paths(1));

        deliverSurface(activity.videoPlayer);
        idle(100);
        // Playback starting while paused holds the show tracker back as a pending report, which
        // resume then sends.
        assertTrue(activity.pendingReport);
        controller.resume();
        assertFalse(activity.pendingReport);
        assertEquals(Arrays.asList("/pause", "/show"), paths(2));
    }

    @Test
    public void endScreensShowForTheirData() throws Exception {
        // With webInfo set, the container's first child is an AdWebView loading that url, and a
        // link it navigates to counts as a click.
        VideoData web = videoData();
        web.webInfo = new WebInfo();
        web.webInfo.url = server.url("/end.html");
        IKDVideoActivity activity = VideoAds.open(web, true).get();
        AdWebView page = (AdWebView) activity.container.getChildAt(0);
        assertEquals(server.url("/end.html"), shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, server.url("/end.html"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, IKDInterstitialActivityTest.request(server.url("/go")));
        assertEquals(Arrays.asList("attached", "clicked"), listener.events);

        VideoData banner = videoData();
        // With a banner image and end card info, the end screen is a BannerView showing title,
        // description and Install, with its image first in contentView.
        banner.videoSize.imageUrl = server.url("/banner.png");
        activity = VideoAds.open(banner, true).get();
        BannerView bannerView = (BannerView) activity.container.getChildAt(0);
        assertTrue(texts(bannerView).containsAll(Arrays.asList("Title", "Description", "Install")));
        ImageView image = (ImageView) bannerView.contentView.getChildAt(0);

        VideoData plain = videoData();
        // With no end card info, the end screen is just an ImageView for the banner url.
        plain.endCardInfo = null;
        plain.videoSize.imageUrl = server.url("/plain.png");
        activity = VideoAds.open(plain, true).get();
        ImageView plainImage = (ImageView) activity.container.getChildAt(0);

        // Both images are awaited only after all three opens, so their downloads overlap.
        awaitImage(image);
        awaitImage(plainImage);
    }

    @Test
    public void infoPanelShowsTheApp() throws Exception {
        IKDVideoActivity activity = VideoAds.open(videoData(), true).get();
        // The info panel shows at open with the end card title, description and an Install label,
        // in that order.
        assertTrue(shows(activity.infoView));
        assertEquals(Arrays.asList("Title", "Description", "Install"), texts(activity.infoView));
        ImageView icon = activity.findViewById(R.id.app_icon);
        awaitImage(icon);

        // Clicking the panel counts as a click-through and is reported as clicked.
        activity.infoView.performClick();
        assertEquals(Arrays.asList("attached", "clicked"), listener.events);
    }
}
