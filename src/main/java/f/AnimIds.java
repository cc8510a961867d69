package f;

import c.o.R;

/** The video screen's names for R's animation ids. */
public final class AnimIds {
    public static final int CARD_SHOW = R.anim.card_show;
}
