/*
 * Moves the AdChoices badge's four fields through a Parcel so VideoData can nest it. The read
 * order and the write order must match field for field. A new field must go in at the same place
 * in both, or every later value is misread.
 */
package a.b.ae;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The AdChoices badge: its size in dp, its image and the page a tap opens.
 */
public class AdChoiceInfo implements Parcelable {
    public int width;
    public int height;
    public String imageUrl;
    public String clickUrl;

    public AdChoiceInfo() {
    }

    protected AdChoiceInfo(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        imageUrl = in.readString();
        clickUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(imageUrl);
        dest.writeString(clickUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when it unparcels, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<AdChoiceInfo> CREATOR = new Creator<AdChoiceInfo>() {
        @Override
        public AdChoiceInfo createFromParcel(Parcel in) {
            return new AdChoiceInfo(in);
        }

        @Override
        public AdChoiceInfo[] newArray(int size) {
            return new AdChoiceInfo[size];
        }
    };
}
