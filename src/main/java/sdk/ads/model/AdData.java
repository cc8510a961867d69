/*
 * Implements Parcelable so the id, AdChoice info and web link survive an Intent; the three fields
 * travel in one fixed order.
 */
package sdk.ads.model;

import a.b.ae.AdChoiceInfo;
import a.b.ae.WebInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The interstitial web ad that an app hands to IKDInterstitialActivity as its "videoData" extra.
 */
public class AdData implements Parcelable {
    public String adId;
    public AdChoiceInfo adChoice;
    public WebInfo link;

    public AdData() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, id then choice then link, or values
     * land in the wrong fields; each nested type is read with its own class loader.
     */
    protected AdData(Parcel in) {
        adId = in.readString();
        adChoice = in.readParcelable(AdChoiceInfo.class.getClassLoader());
        link = in.readParcelable(WebInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeParcelable(adChoice, flags);
        dest.writeParcelable(link, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };
}
