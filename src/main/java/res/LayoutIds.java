package res;

import c.o.R;

/** The interstitial page's layout in R. */
public final class LayoutIds {
    public static final int activity_interstitial = R.layout.activity_interstitial;
}
