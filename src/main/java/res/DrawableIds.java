package res;

import c.o.R;

/** The interstitial page's names for R's drawable ids. */
public final class DrawableIds {
    public static final int loading_icon = R.drawable.loading_icon;
}
