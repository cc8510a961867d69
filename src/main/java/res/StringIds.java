package res;

import c.o.R;

/** The interstitial page's names for R's string ids. */
public final class StringIds {
    public static final int loading_text = R.string.loading_text;
}
