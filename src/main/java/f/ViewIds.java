package f;

import c.o.R;

/** The video screen's and the player's names for R's view ids. */
public final class ViewIds {
    public static final int VIDEO_PLAYER = R.id.video_player;
    public static final int SKIP_TEXT = R.id.skip_text;
    public static final int VOLUME_BUTTON = R.id.volume_button;
    public static final int CLOSE_BUTTON = R.id.close_button;
    public static final int CONTAINER = R.id.container;
    public static final int AD_CHOICE = R.id.ad_choice;
    public static final int CONTROL_PANEL = R.id.control_panel;
    public static final int APP_ICON = R.id.app_icon;
    public static final int AD_TITLE = R.id.ad_title;
    public static final int AD_DESCRIPTION = R.id.ad_description;
    public static final int ACTION_BUTTON = R.id.action_button;
    public static final int CLICK_AREA = R.id.click_area;
    public static final int videoContainer = R.id.videoContainer;
    public static final int videoCover = R.id.videoCover;
    public static final int videoProgress = R.id.videoProgress;
}
