/*
 * Reuses EndCardView's card and its click handling, and adds one image on top.
 */
package ad.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import a.b.ae.EndCardInfo;

/**
 * The video's image banner: the image above the end card's content, in one contentView.
 */
public class BannerView extends EndCardView {

    public BannerView(Context context) {
        super(context);
    }

    public void setup(String imageUrl, EndCardInfo endCardInfo, View.OnClickListener onClick) {
        setup(endCardInfo, onClick);
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        // Index 0 puts the image above the icon that the base setup added; its width fills the
        // card and its height follows the image.
        contentView.addView(image, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageLoader.with(getContext()).load(imageUrl).into(image);
    }
}
