package f;

import c.o.R;

/** CircleImageView's styleable and its attribute indexes in R. */
public final class AttributeIds {
    public static final int[] circleImageView = R.styleable.CircleImageView;
    public static final int circleImageViewBackgroundColor = R.styleable.CircleImageView_backgroundColor;
    public static final int circleImageViewBorderWidth = R.styleable.CircleImageView_borderWidth;
}
