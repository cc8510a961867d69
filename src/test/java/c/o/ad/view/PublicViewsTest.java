/*
 * Robolectric tests of the library's public views at xhdpi, where 1 dp is 2 px. The AdChoices
 * badge is checked for its size, its parent and its click, and AdFrameLayout for the fixed size it
 * measures to. Rounded image views are drawn to bitmaps with native graphics, and the pixels are
 * read to show the corners are cleared. LoadingOverlay is checked as it is added to and removed
 * from the window manager, and for how back and touch dismiss it.
 */
package c.o.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import a.b.ae.AdChoiceInfo;
import ad.core.AdFrameLayout;
import ad.core.LoadingAnimation;
import ad.core.LoadingOverlay;
import c.o.R;
import c.o.ad.widget.XCRoundRectImageView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PublicViewsTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own resumed
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The 20×12 size is in dp; at xhdpi it becomes the 40×24 px badge that the tests assert.
     */
    private static AdChoiceInfo choice() {
        AdChoiceInfo info = new AdChoiceInfo();
        info.width = 20;
        info.height = 12;
        info.imageUrl = "http://127.0.0.1:1/choice.png";
        info.clickUrl = "http://127.0.0.1:1/why";
        return info;
    }

    @Test
    public void adChoiceViewAddsItsBadgeAndOpensItsPage() {
        FrameLayout container = new FrameLayout(activity);
        AdChoiceView view = new AdChoiceView(activity);
        // builder both fills the view and adds it to the container, which is why its parent is the
        // container afterwards.
        view.builder(container, choice());
        assertSame(container, view.getParent());
        assertEquals(1, view.getChildCount());
        ImageView image = (ImageView) view.getChildAt(0);
        assertEquals(40, image.getLayoutParams().width);
        assertEquals(24, image.getLayoutParams().height);

        // A click starts an ACTION_VIEW intent for the info's clickUrl, which the shadow
        // application records instead of launching.
        view.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:1/why", opened.getDataString());

        // setChoiceView fills the badge without attaching it to any parent.
        AdChoiceView inPlace = new AdChoiceView(activity);
        inPlace.setChoiceView(choice());
        assertNull(inPlace.getParent());
        assertEquals(1, inPlace.getChildCount());

        AdChoiceView none = new AdChoiceView(activity);
        // With null info neither call adds a badge, and the container still holds only the first
        // one.
        none.builder(container, null);
        none.setChoiceView(null);
        assertEquals(0, none.getChildCount());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void adFrameLayoutIs320By50Dp() {
        AdFrameLayout frame = new AdFrameLayout(activity, null, 0);
        View ad = new View(activity);
        frame.addView(ad);
        AdChoiceView choice = new AdChoiceView(activity);
        choice.setChoiceView(choice());
        frame.addView(choice, new FrameLayout.LayoutParams(-2, -2));

        // An exact 400 px spec in both directions shows that the frame ignores what its parent
        // offers.
        int narrow = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        frame.measure(narrow, narrow);

        // 320×50 dp at density 2 gives 640×100 px, and the plain child is stretched to the same
        // size.
        assertEquals(640, frame.getMeasuredWidth());
        assertEquals(100, frame.getMeasuredHeight());
        assertEquals(640, ad.getMeasuredWidth());
        assertEquals(100, ad.getMeasuredHeight());
        // The badge keeps its wrap-content size of 40×24 px rather than filling the frame.
        assertEquals(40, choice.getMeasuredWidth());
        assertEquals(24, choice.getMeasuredHeight());
    }

    /** A solid view of the given size drawn into a bitmap. */
    private static Bitmap draw(ImageView view, int size) {
        Bitmap solid = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        solid.eraseColor(Color.BLUE);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), solid));
        // Measure and layout must come before draw, because the views build their mask from their
        // laid-out size.
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedImageViewsClearTheirCorners() {
        CircleImageView circle = new CircleImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundColor, "#ff0000")
                .addAttribute(R.attr.borderWidth, "10px")
                .build());
        // "#ff0000" parses to Color.RED, and "10px" gives 10 with no density scaling.
        assertEquals(Color.RED, circle.backgroundColor);
        assertEquals(10, circle.borderWidth);
        Bitmap drawn = draw(circle, 200);
        // Pixel (8,8) lies sqrt(92² + 92²) ≈ 130 px from the centre (100,100), outside the 100 px
        // radius, so it must be transparent.
        assertEquals(0, Color.alpha(drawn.getPixel(8, 8)));
        assertEquals(Color.BLUE, drawn.getPixel(100, 100));
        // Laid out again smaller, the mask follows the new size.
        Bitmap smaller = draw(circle, 100);
        // At size 100, (92,92) lies about 59 px from (50,50), past the 50 px radius, which shows
        // the mask was rebuilt for the new size.
        assertEquals(0, Color.alpha(smaller.getPixel(92, 92)));
        assertEquals(Color.BLUE, smaller.getPixel(50, 50));

        Bitmap rounded = draw(new XCRoundRectImageView(activity, null), 200);
        assertEquals(0, Color.alpha(rounded.getPixel(2, 2)));
        assertEquals(Color.BLUE, rounded.getPixel(100, 100));
    }

    private static MotionEvent up() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (5,5) with no meta state, enough to hit the overlay's touch
        // handling.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0);
    }

    @Test
    public void loadingOverlayShowsTurnsAndDismisses() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The window count is taken first because the activity already has a window, so every
        // later check compares against this baseline.
        int windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size();
        LoadingOverlay overlay = new LoadingOverlay(activity);
        overlay.loadingView.setIconRes(R.drawable.loading_icon);
        overlay.show();

        assertEquals(windows + 1, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
        assertSame(overlay.loadingView, overlay.overlay.getChildAt(0));
        // The overlay's backdrop is black with alpha 0x55, about a third opaque.
        assertEquals(0x55000000, ((android.graphics.drawable.ColorDrawable) overlay.overlay.getBackground()).getColor());
        assertTrue(overlay.loadingView.getAnimation() instanceof LoadingAnimation);
        // 400 ms of looper time lets the LoadingAnimation run, so the icon's rotation has moved
        // off zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotEquals(0f, overlay.loadingView.iconView.getRotation(), 0f);

        overlay.dismiss();
        // A second dismiss has no further effect, and the window count falls by exactly one.
        overlay.dismiss();
        assertEquals(windows, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());

        overlay.show();
        // The back key dismisses the overlay and clears its overlay field.
        overlay.overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(overlay.overlay);

        overlay.dismissOnTouch = false;
        overlay.show();
        // With dismissOnTouch false, a touch leaves the window in place; setting it to true lets
        // the next touch dismiss it.
        overlay.overlay.onTouchEvent(up());
        assertEquals(windows + 1, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
        overlay.dismissOnTouch = true;
        overlay.overlay.onTouchEvent(up());
        assertNull(overlay.overlay);
        assertEquals(windows, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
    }
}
