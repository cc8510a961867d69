/*
 * Shows a full-screen dimming layer with a centred LoadingView by adding it straight to the
 * WindowManager, and removes it again. show() builds the OverlayLayout on first use, attaches it
 * and starts an endless spin on the loading view. dismiss() detaches the layout, stops the
 * animation and drops the layout, so the next show() builds a fresh one. focusable is read only in
 * show(), so it must be set before that call. Exceptions in either method are caught and
 * swallowed.
 */
package ad.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public final class LoadingOverlay {

    public final Context context;
    public final LoadingView loadingView;

    /**
     * When true, lifting a finger anywhere on the overlay dismisses it.
     */
    public boolean dismissOnTouch = true;
    /**
     * When false, show() adds the window with FLAG_NOT_FOCUSABLE, so key events such as Back skip
     * OverlayLayout.dispatchKeyEvent and go to the window beneath.
     */
    public boolean focusable = true;

    public OverlayLayout overlay;

    public LoadingOverlay(Context context) {
        this.context = context;
        this.loadingView = new LoadingView(context);
    }

    public final class OverlayLayout extends LinearLayout {

        public OverlayLayout(Context context) {
            super(context);
        }

        @Override
        public final boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Back dismisses the overlay, and the event is still handed on to normal dispatch.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouchEvent(MotionEvent event) {
            if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            // Every touch is consumed, including those that do not dismiss.
            return true;
        }
    }

    public void show() {
        try {
            // dismiss() nulls overlay and removes loadingView from it, which lets the same
            // loadingView be added to the new layout here.
            if (this.overlay == null) {
                this.overlay = new OverlayLayout(context);
                this.overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                this.overlay.setGravity(Gravity.CENTER);
                // Alpha 0x55 is 85/255, about one third opaque black.
                this.overlay.setBackgroundColor(Color.parseColor("#55000000"));
                this.overlay.addView(this.loadingView);
            }
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Otherwise flags stays 0, so the overlay window can take focus.
            if (!focusable) {
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            // A second show() before dismiss() makes addView throw, because the layout is already
            // attached; the catch then skips starting the animation.
            windowManager.addView(this.overlay, layoutParams);

            Animation animation = new LoadingAnimation(loadingView);
            animation.setInterpolator(new LinearInterpolator());
            // One LoadingAnimation cycle every 1.5 s at constant speed, repeated until
            // clearAnimation() in dismiss().
            animation.setDuration(1500L);
            animation.setRepeatCount(Animation.INFINITE);
            loadingView.startAnimation(animation);

            Logger.getInstance();
        } catch (Exception ex) {
            Logger.getInstance();
        }
    }

    public void dismiss() {
        try {
            // Does nothing when no overlay is shown, so repeated calls are no-ops.
            if (this.overlay != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(this.overlay);
                this.loadingView.clearAnimation();
                // Detaching loadingView lets a later show() add it to a new layout.
                this.overlay.removeView(this.loadingView);
                this.overlay = null;
                Logger.getInstance();
            }
        } catch (Exception ex) {
            Logger.getInstance();
        }
    }
}
