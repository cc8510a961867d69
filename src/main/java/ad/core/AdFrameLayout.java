/*
 * Frame layout that always reports a fixed 320 x 50 dp size, held in pixels, whatever specs its
 * parent passes. Every child that is not an AdChoiceView is forced to exactly that size. An
 * AdChoiceView is measured in UNSPECIFIED mode, so it keeps its own size.
 */
package ad.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.o.ad.view.AdChoiceView;

public class AdFrameLayout extends FrameLayout {

    private Size size;

    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted to pixels once, when the layout is built.
        size = new Size(DimensionUtils.dpToPx(context, 320.0F), DimensionUtils.dpToPx(context, 50.0F));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); ++i) {
            View childView = getChildAt(i);
            if (childView instanceof AdChoiceView) {
                // UNSPECIFIED mode leaves the AdChoiceView free of the banner's size.
                int choiceViewSpec = View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                int choiceSpec = View.MeasureSpec.makeMeasureSpec(heightMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                measureChild(childView, choiceViewSpec, choiceSpec);
            } else {
                int childSpec = View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY);
                measureChild(childView, childSpec, heightSpec);
            }
        }
        // widthMeasureSpec and heightMeasureSpec are ignored here, so the layout reports 320 x 50
        // dp even if the parent offers less.
        setMeasuredDimension(size.width, size.height);
    }
}
