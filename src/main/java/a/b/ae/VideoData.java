/*
 * Carries one video ad as a single Parcelable: the media URL and its size, the click-through
 * targets, a tracker URL list for each playback or click event, and the nested end card,
 * AdChoices, web page and end screen image. writeToParcel and the Parcel constructor mirror each
 * other: five strings, then eight string lists, then four nested parcelables. A field written and
 * read in different orders misreads everything after it. Every field is public and may be null,
 * and both directions carry null through.
 */
package a.b.ae;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The video ad that an app hands to IKDVideoActivity as its "videoData" extra.
 */
public class VideoData implements Parcelable {
    public String adId;
    public String videoUrl;
    /** The video's own size in pixels, as text. */
    public String videoWidth;
    public String videoHeight;
    public String landingUrl;
    /** Deep links of the click-through; the first is tried before the landing page. */
    public ArrayList<String> urls;
    /**
     * Each tracker list holds URLs that TrackerSender sends as GETs; a null list is skipped there,
     * and so is an empty entry.
     */
    public ArrayList<String> showTrackers;
    public ArrayList<String> closeTrackers;
    public ArrayList<String> pauseTrackUrls;
    public ArrayList<String> volumeOnTrackers;
    public ArrayList<String> volumeOffTrackers;
    /** Sent when the deep link opened. */
    public ArrayList<String> rewardTrackers;
    /** Sent when no app took the deep link. */
    public ArrayList<String> failTrackers;
    public EndCardInfo endCardInfo;
    public AdChoiceInfo choiceInfo;
    public WebInfo webInfo;
    public VideoSize videoSize;

    /**
     * The end screen's image and the size it is drawn for.
     */
    public static class VideoSize implements Parcelable {
        public int width;
        public int height;
        public String imageUrl;

        public VideoSize() {
        }

        protected VideoSize(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            imageUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(imageUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VideoSize> CREATOR = new Creator<VideoSize>() {
            @Override
            public VideoSize createFromParcel(Parcel in) {
                return new VideoSize(in);
            }

            @Override
            public VideoSize[] newArray(int size) {
                return new VideoSize[size];
            }
        };
    }

    public VideoData() {
    }

    protected VideoData(Parcel in) {
        adId = in.readString();
        videoUrl = in.readString();
        videoWidth = in.readString();
        videoHeight = in.readString();
        landingUrl = in.readString();
        // createStringArrayList gives back null for a list written as null and an empty list for
        // an empty one, so readers must still check for null.
        urls = in.createStringArrayList();
        showTrackers = in.createStringArrayList();
        closeTrackers = in.createStringArrayList();
        pauseTrackUrls = in.createStringArrayList();
        volumeOnTrackers = in.createStringArrayList();
        volumeOffTrackers = in.createStringArrayList();
        rewardTrackers = in.createStringArrayList();
        failTrackers = in.createStringArrayList();
        // Each nested object is read with its own class's loader, which readParcelable needs to
        // find that class's CREATOR; a null written by writeParcelable comes back as null.
        endCardInfo = in.readParcelable(EndCardInfo.class.getClassLoader());
        choiceInfo = in.readParcelable(AdChoiceInfo.class.getClassLoader());
        webInfo = in.readParcelable(WebInfo.class.getClassLoader());
        videoSize = in.readParcelable(VideoSize.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeString(videoUrl);
        dest.writeString(videoWidth);
        dest.writeString(videoHeight);
        dest.writeString(landingUrl);
        dest.writeStringList(urls);
        dest.writeStringList(showTrackers);
        dest.writeStringList(closeTrackers);
        dest.writeStringList(pauseTrackUrls);
        dest.writeStringList(volumeOnTrackers);
        dest.writeStringList(volumeOffTrackers);
        dest.writeStringList(rewardTrackers);
        dest.writeStringList(failTrackers);
        // flags go down unchanged, so the nested objects see the same write context.
        dest.writeParcelable(endCardInfo, flags);
        dest.writeParcelable(choiceInfo, flags);
        dest.writeParcelable(webInfo, flags);
        dest.writeParcelable(videoSize, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the ad on the receiving side of the Intent; the field must stay public, static and
     * named CREATOR.
     */
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
