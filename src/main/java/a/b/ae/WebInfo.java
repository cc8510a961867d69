/*
 * Wraps a single page URL as a Parcelable so VideoData can nest it; a null url is written and read
 * back as null.
 */
package a.b.ae;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page of an ad: the interstitial's page, or the video's web end screen.
 */
public class WebInfo implements Parcelable {
    public String url;

    public WebInfo() {
    }

    protected WebInfo(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a WebInfo, and readParcelable in VideoData
     * depends on it.
     */
    public static final Creator<WebInfo> CREATOR = new Creator<WebInfo>() {
        @Override
        public WebInfo createFromParcel(Parcel in) {
            return new WebInfo(in);
        }

        @Override
        public WebInfo[] newArray(int size) {
            return new WebInfo[size];
        }
    };
}
