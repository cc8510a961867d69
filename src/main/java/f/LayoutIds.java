package f;

import c.o.R;

/** The video screen's and the player's layouts in R. */
public final class LayoutIds {
    public static final int MAIN = R.layout.activity_video;
    public static final int videoPlayer = R.layout.ikd_video_player;
}
