/*
 * Robolectric tests of IKDVideoPlayer on a real IKDVideoActivity that has a 2000 ms clip
 * registered. Each test replaces the screen's playback listener with one that records callbacks
 * together with player.uiState at that moment. The tests then drive playback, pause, volume,
 * errors, buffering and audio focus through the player, the shadow MediaPlayer and
 * VideoPlayerManager. The uiState values the assertions expect: 0 before play, 1 after play, 2
 * once playing, 3 while buffering, 4 when paused, 5 on completion, 6 on error and -1 after
 * teardown.
 */
package c.o.ad.widget.video;

import static c.o.ad.activity.VideoAds.deliverSurface;
import static c.o.ad.activity.VideoAds.idle;
import static c.o.ad.activity.VideoAds.mediaPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import ad.core.ActivityPlaybackListener;
import ad.core.MediaPlayerListener;
import ad.core.VideoPlayerManager;
import c.o.ad.activity.IKDVideoActivity;
import c.o.ad.activity.VideoAds;

@RunWith(RobolectricTestRunner.class)
public class IKDVideoPlayerTest {
    private static final String URL = "http://127.0.0.1:1/clip.mp4";

    private IKDVideoPlayer player;
    private final List<String> heard = new ArrayList<>();
    private final List<Integer> buffer = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears manager, registry and shadow statics that a previous test may have left behind.
        VideoAds.reset();
        IKDVideoActivity activity = VideoAds.open(VideoAds.videoData("ad1", URL, 2000), true).get();
        // Drops everything the activity posted to its handler, so only what the tests drive
        // reaches the player.
        activity.handler.removeCallbacksAndMessages(null);
        player = activity.videoPlayer;
        // The screen's own listener, recording what it hears and the player's state then.
        player.setVideoSource(URL, new ActivityPlaybackListener(activity) {
            @Override public void onPlaybackStarted() { heard.add("started " + player.uiState); }
            @Override public void onProgress(int position, int duration) { heard.add("progress " + duration); }
            @Override public void onCompletion() { heard.add("completion " + player.uiState); }
            @Override public void onError(int what, int extra, String message) { heard.add("error " + what + " " + extra + " " + player.uiState); }
            @Override public void onBufferProgress(int percent, int position, int duration) { buffer.add(percent); }
        });
    }

    @After
    public void tearDown() {
        VideoAds.reset();
    }

    /**
     * play alone reaches state 1; the surface plus the 100 ms preparation delay from
     * VideoAds.videoData brings it to 2.
     */
    private void playUntilStarted() {
        player.play();
        assertEquals(1, player.uiState);
        deliverSurface(player);
        idle(100);
        assertEquals(2, player.uiState);
    }

    @Test
    public void playsThroughWithProgressToCompletion() throws Exception {
        assertEquals(0, player.uiState);
        playUntilStarted();
        assertSame(player, VideoPlayerManager.getInstance().currentPlayer);
        assertTrue(VideoPlayerManager.getInstance().mediaPlayer.isPlaying());

        // Wall-clock time passes before the looper is advanced, so anything timed by the real
        // clock has also elapsed.
        Thread.sleep(700);
        idle(10);
        // 2000 ms of looper time reaches the end of the 2000 ms clip, which fires completion with
        // the state already 5.
        idle(2000);

        assertEquals("started 2", heard.get(0));
        assertTrue(heard.toString(), heard.contains("progress 2000"));
        assertEquals("completion 5", heard.get(heard.size() - 1));
        assertEquals(5, player.uiState);
    }

    @Test
    public void pauseResumeVolumeAndError() {
        playUntilStarted();
        ShadowMediaPlayer shadow = mediaPlayer();

        player.pause();
        assertEquals(4, player.uiState);
        assertFalse(VideoPlayerManager.getInstance().mediaPlayer.isPlaying());
        player.resume();
        assertEquals(2, player.uiState);
        assertTrue(VideoPlayerManager.getInstance().mediaPlayer.isPlaying());

        player.setVolume(false);
        assertFalse(player.volumeOn);
        // Muting sets the shadow player's volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        player.setVolume(true);
        assertTrue(player.volumeOn);
        assertEquals(1f, shadow.getRightVolume(), 0f);

        // 1 and -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO; the listener hears
        // them after the state has become 6.
        shadow.invokeErrorListener(1, -1004);
        assertEquals(6, player.uiState);
        assertEquals("error 1 -1004 6", heard.get(heard.size() - 1));
    }

    @Test
    public void bufferPercentagesReachTheListenerOnceInOrder() {
        playUntilStarted();
        MediaPlayer mediaPlayer = VideoPlayerManager.getInstance().mediaPlayer;
        MediaPlayerListener listener = VideoPlayerManager.getInstance().mediaPlayerListener;
        // The list expected below shows each percentage reported once and in order: 40 gives 0 to
        // 40, 30 adds nothing, 43 adds 41 to 43, the first 100 adds 44 to 100, and the repeated
        // 100 adds nothing.
        for (int percent : new int[] {40, 30, 43, 100, 100}) {
            listener.onBufferingUpdate(mediaPlayer, percent);
        }
        mediaPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(3, player.uiState);
        mediaPlayer().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(2, player.uiState);

        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            expected.add(i);
        }
        assertEquals(expected, buffer);
    }

    @Test
    public void audioFocusLossPausesOrTearsDown() {
        playUntilStarted();
        AudioManager audio = (AudioManager) player.getContext().getSystemService(Context.AUDIO_SERVICE);
        // This is the focus listener that the player passed with its most recent audio focus
        // request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss only pauses the player, to state 4.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(4, player.uiState);

        // A full loss releases the shared MediaPlayer, clears the current player and leaves the
        // state at -1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(VideoPlayerManager.getInstance().mediaPlayer);
        assertNull(VideoPlayerManager.getInstance().currentPlayer);
        assertEquals(-1, player.uiState);
        // Runs whatever the teardown posted before tearDown resets the shared state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
