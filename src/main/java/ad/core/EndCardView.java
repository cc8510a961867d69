/*
 * Builds the card in two steps. The constructor makes the white, padded contentView centred in the
 * frame, and setup fills it from top to bottom with the icon, title, description and install
 * label. BannerView adds its image after setup, at index 0. Calling setup again appends a second
 * set of views.
 */
package ad.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import a.b.ae.EndCardInfo;
import c.o.ad.widget.XCRoundRectImageView;
import c.o.R;

/**
 * The video's end card: the app icon, title, description and install text on a card, the
 * contentView that the screen animates. A tap anywhere runs the given click.
 */
public class EndCardView extends FrameLayout {
    public final LinearLayout contentView;

    public EndCardView(Context context) {
        super(context);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setBackgroundColor(Color.WHITE);
        int padding = DimensionUtils.dpToPx(context, 16);
        contentView.setPadding(padding, padding, padding, padding);
        // Centred, so a card shorter than the frame sits in its middle.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setup(EndCardInfo endCardInfo, View.OnClickListener onClick) {
        Context context = getContext();
        XCRoundRectImageView icon = new XCRoundRectImageView(context, null);
        int iconSize = DimensionUtils.dpToPx(context, 72);
        contentView.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        // The icon loads in the background; until then, or if the load fails, the view stays
        // empty.
        ImageLoader.with(context).load(endCardInfo.iconUrl).into(icon);

        TextView title = addText(endCardInfo.title, 20, Color.parseColor("#212121"));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addText(endCardInfo.description, 14, Color.parseColor("#616161"));
        TextView install = addText(context.getString(R.string.install_text), 16, Color.WHITE);
        install.setBackgroundColor(Color.parseColor("#1E88E5"));
        int padding = DimensionUtils.dpToPx(context, 10);
        // The label is three times as wide at the sides as at top and bottom: 10 dp at density 2
        // gives 20 px above and below and 60 px on each side.
        install.setPadding(padding * 3, padding, padding * 3, padding);

        // Set on the frame, not on contentView, so taps outside the card also count.
        setOnClickListener(onClick);
    }

    private TextView addText(CharSequence text, float sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each text sits 8 dp below the view before it.
        lp.topMargin = DimensionUtils.dpToPx(getContext(), 8);
        contentView.addView(view, lp);
        return view;
    }
}
