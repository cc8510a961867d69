/*
 * Rotates only the icon, by setting its rotation on each frame and leaving t untouched.
 */
package ad.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the LoadingView's icon once per cycle; the text stays still.
 */
public final class LoadingAnimation extends Animation {
    public final LoadingView loadingView;

    public LoadingAnimation(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime runs from 0 to 1, so at 0.25 the icon stands at 90 degrees.
        loadingView.iconView.setRotation(360f * interpolatedTime);
    }
}
