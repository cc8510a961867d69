package f;

import c.o.R;

/** The video screen's names for R's drawable ids. */
public final class DrawableIds {
    public static final int LOADING_ICON = R.drawable.loading_icon;
    public static final int VOLUME_ON = R.drawable.volume_on;
    public static final int VOLUME_OFF = R.drawable.volume_off;
}
