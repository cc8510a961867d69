/*
 * Stands in for the publisher app and the device around IKDVideoActivity in Robolectric tests. A
 * test builds a VideoData with videoData, which also registers the clip's duration with
 * ShadowMediaPlayer, and launches the screen with open. It then hands the player a surface with
 * deliverSurface and moves simulated time with idle. mediaPlayer reaches the shared MediaPlayer
 * through VideoPlayerManager, and reset runs before and after each test.
 */
package c.o.ad.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import a.b.ae.VideoData;
import ad.core.CallbackRegistry;
import ad.core.VideoPlayerManager;
import c.o.ad.widget.video.IKDVideoPlayer;

/** What a publisher app and the device do around IKDVideoActivity, for the tests. */
public final class VideoAds {

    /** A 1280×720 video ad for the URL, with the media info the device would find. */
    public static VideoData videoData(String adId, String videoUrl, int durationMs) {
        VideoData data = new VideoData();
        data.adId = adId;
        data.videoUrl = videoUrl;
        data.videoWidth = "1280";
        data.videoHeight = "720";
        // The second MediaInfo argument is the shadow's preparation delay in milliseconds, so
        // preparing finishes only after 100 ms of looper time; this is why callers idle at least
        // 100 ms after the surface arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        return data;
    }

    public static ActivityController<IKDVideoActivity> open(VideoData data, boolean isReward) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IKDVideoActivity.class)
                .putExtra("videoData", data).putExtra("isReward", isReward);
        // setup() drives the activity through create, start and resume, so its views and player
        // exist when this returns.
        return Robolectric.buildActivity(IKDVideoActivity.class, intent).setup();
    }

    /** The texture view gets its surface, as the device's compositor would give it. */
    public static void deliverSurface(IKDVideoPlayer player) {
        // 1080×607 keeps the 1280×720 ratio at a 1080-pixel width (1080 × 720 / 1280 = 607.5,
        // truncated).
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 607);
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static ShadowMediaPlayer mediaPlayer() {
        MediaPlayer player = VideoPlayerManager.getInstance().mediaPlayer;
        // Gives null while the manager holds no MediaPlayer, for example before play or after it
        // is torn down.
        return player == null ? null : shadowOf(player);
    }

    /** Clears the singletons that outlive one test in Robolectric's sandbox. */
    public static void reset() {
        ShadowMediaPlayer.resetStaticState();
        CallbackRegistry.getInstance().listeners.clear();
        IKDVideoPlayer.releaseCurrent();
    }
}
