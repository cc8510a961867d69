/*
 * Stacks the icon and the text vertically and centred. The icon view is public so that
 * LoadingAnimation can rotate it, and the icon and text are set separately.
 */
package ad.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * LoadingOverlay's content: an icon above a line of text.
 */
public class LoadingView extends LinearLayout {
    public final ImageView iconView;
    public final TextView textView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        // Wrap content keeps the icon at its drawable's size, so it turns about its own centre.
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        // The text is white, so the backdrop behind it must be dark for it to be read.
        textView.setTextColor(Color.WHITE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconRes(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
