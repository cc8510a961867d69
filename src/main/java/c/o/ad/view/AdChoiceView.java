/*
 * Shows an ad-choice badge: a FrameLayout holding one image whose size and address come from
 * AdChoiceData, and which opens that data's click URL when the view is tapped. builder wraps the
 * given AdChoiceInfo, adds the image, then attaches this view to the ad container, filling it with
 * start-bottom gravity. setChoiceView does the same wrapping without attaching. Both return early
 * on null info, and both reach addChoiceImage through setAdChoiceCallBack, which also skips null
 * data.
 */
package c.o.ad.view;

import a.b.ae.AdChoiceInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ad.core.AdChoiceData;
import ad.core.AdLinkOpener;
import ad.core.DimensionUtils;
import ad.core.ImageLoader;

public class AdChoiceView extends FrameLayout {
    public AdChoiceView(Context context) {
        this(context, null);
    }

    private void onChoiceClicked(AdChoiceData adChoiceData, View view) {
        AdLinkOpener.open(getContext(), adChoiceData.getClickUrl());
    }

    private void setAdChoiceCallBack(AdChoiceData adChoiceData) {
        if (adChoiceData != null) {
            addChoiceImage(adChoiceData);
        }
    }

    public final void builder(ViewGroup adContainer, AdChoiceInfo choiceInfo) {
        if (choiceInfo != null) {
            ChoiceInfoData data = new ChoiceInfoData(choiceInfo);
            setAdChoiceCallBack(data);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START | Gravity.BOTTOM;
            adContainer.addView(this, params);
        }
    }

    // 添加选择符号图片视图
    public final void addChoiceImage(final AdChoiceData data) {
        ImageView adChoiceImage = new ImageView(getContext());
        addView(adChoiceImage, DimensionUtils.dpToPx(getContext(), data.getWidth()), DimensionUtils.dpToPx(getContext(), data.getHeight()));
        ImageLoader.with(getContext())
                .load(data.getImageUrl().replaceAll(" ", "").replaceFirst("http://", "https://"))
                .into(adChoiceImage);
        // The listener is set on this whole view, not on the image. A later call replaces the
        // listener, but it adds a further ImageView beside the earlier ones.
        setOnClickListener(v -> {onChoiceClicked(data, v);});
    }

    public void setChoiceView(AdChoiceInfo choiceInfo) {
        if (choiceInfo == null) return;
        ChoiceInfoData data = new ChoiceInfoData(choiceInfo);
        setAdChoiceCallBack(data);
    }

    public AdChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
