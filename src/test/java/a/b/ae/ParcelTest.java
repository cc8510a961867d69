/*
 * Checks that VideoData and AdData, with every field filled, come back equal after being written
 * to a Parcel and rebuilt by their CREATOR, so a field read or written out of order shows up as a
 * mismatch.
 */
package a.b.ae;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import sdk.ads.model.AdData;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writes with flags 0, rewinds and rebuilds through the given creator; the parcel is recycled
     * even if reading throws.
     */
    private static <T extends Parcelable> T roundTrip(T data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            data.writeToParcel(parcel, 0);
            // Without rewinding, reading would start after the written data and find nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns a mutable ArrayList rather than the fixed-size Arrays.asList view, matching the
     * ArrayList fields it is assigned to.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Distinct width 20 and height 12 make a swapped read of the two ints fail the checks in
     * assertChoice.
     */
    private static AdChoiceInfo choice() {
        AdChoiceInfo choice = new AdChoiceInfo();
        choice.width = 20;
        choice.height = 12;
        choice.imageUrl = "http://h/choice.png";
        choice.clickUrl = "http://h/choice";
        return choice;
    }

    private static void assertChoice(AdChoiceInfo choice) {
        assertEquals(20, choice.width);
        assertEquals(12, choice.height);
        assertEquals("http://h/choice.png", choice.imageUrl);
        assertEquals("http://h/choice", choice.clickUrl);
    }

    /**
     * Gives every field its own value, each tracker list a different one, so any value read into
     * another field's slot is caught.
     */
    @Test
    public void videoDataComesBackWhole() {
        VideoData data = new VideoData();
        data.adId = "ad";
        data.videoUrl = "http://h/v.mp4";
        data.videoWidth = "1280";
        data.videoHeight = "720";
        data.landingUrl = "http://h/landing";
        data.urls = list("app://deep");
        data.showTrackers = list("s1", "s2");
        data.closeTrackers = list("c");
        data.pauseTrackUrls = list("p");
        data.volumeOnTrackers = list("von");
        data.volumeOffTrackers = list("voff");
        data.rewardTrackers = list("r");
        data.failTrackers = list("f");
        data.endCardInfo = new EndCardInfo();
        data.endCardInfo.title = "Title";
        data.endCardInfo.description = "Description";
        data.endCardInfo.iconUrl = "http://h/icon.png";
        data.choiceInfo = choice();
        data.webInfo = new WebInfo();
        data.webInfo.url = "http://h/end.html";
        data.videoSize = new VideoData.VideoSize();
        data.videoSize.width = 1280;
        data.videoSize.height = 720;
        data.videoSize.imageUrl = "http://h/banner.png";

        VideoData back = roundTrip(data, VideoData.CREATOR);

        assertEquals("ad", back.adId);
        assertEquals("http://h/v.mp4", back.videoUrl);
        assertEquals("1280", back.videoWidth);
        assertEquals("720", back.videoHeight);
        assertEquals("http://h/landing", back.landingUrl);
        // Lists compare by content, so the rebuilt lists pass although they are new objects.
        assertEquals(list("app://deep"), back.urls);
        assertEquals(list("s1", "s2"), back.showTrackers);
        assertEquals(list("c"), back.closeTrackers);
        assertEquals(list("p"), back.pauseTrackUrls);
        assertEquals(list("von"), back.volumeOnTrackers);
        assertEquals(list("voff"), back.volumeOffTrackers);
        assertEquals(list("r"), back.rewardTrackers);
        assertEquals(list("f"), back.failTrackers);
        assertEquals("Title", back.endCardInfo.title);
        assertEquals("Description", back.endCardInfo.description);
        assertEquals("http://h/icon.png", back.endCardInfo.iconUrl);
        // The nested AdChoiceInfo is checked field by field against the same numbers that choice()
        // set.
        assertChoice(back.choiceInfo);
        assertEquals("http://h/end.html", back.webInfo.url);
        assertEquals(1280, back.videoSize.width);
        assertEquals(720, back.videoSize.height);
        assertEquals("http://h/banner.png", back.videoSize.imageUrl);
    }

    /**
     * AdData carries only id, choice and link; the rebuilt link is a new WebInfo whose url must
     * still match.
     */
    @Test
    public void adDataComesBackWhole() {
        AdData data = new AdData();
        data.adId = "ad";
        data.adChoice = choice();
        data.link = new WebInfo();
        data.link.url = "http://h/page.html";

        AdData back = roundTrip(data, AdData.CREATOR);

        assertEquals("ad", back.adId);
        assertChoice(back.adChoice);
        assertEquals("http://h/page.html", back.link.url);
    }
}
