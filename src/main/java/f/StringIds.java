package f;

import c.o.R;

/** The video screen's names for R's string ids. */
public final class StringIds {
    public static final int LOADING_TEXT = R.string.loading_text;
    public static final int INSTALL_TEXT = R.string.install_text;
}
