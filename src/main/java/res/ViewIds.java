package res;

import c.o.R;

/** The interstitial page's names for R's view ids. */
public final class ViewIds {
    public static final int web_container = R.id.web_container;
    public static final int close_button = R.id.close_button;
    public static final int ad_choice_view = R.id.ad_choice_view;
}
