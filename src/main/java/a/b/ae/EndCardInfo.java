/*
 * Moves the end card's title, description and icon URL through a Parcel inside VideoData. Both
 * directions handle the three strings in one order, and a null string comes back as null.
 */
package a.b.ae;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The advertised app as the end card and the info panel show it.
 */
public class EndCardInfo implements Parcelable {
    public String title;
    public String description;
    public String iconUrl;

    public EndCardInfo() {
    }

    protected EndCardInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readParcelable in VideoData finds this field by name to rebuild the card, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<EndCardInfo> CREATOR = new Creator<EndCardInfo>() {
        @Override
        public EndCardInfo createFromParcel(Parcel in) {
            return new EndCardInfo(in);
        }

        @Override
        public EndCardInfo[] newArray(int size) {
            return new EndCardInfo[size];
        }
    };
}
