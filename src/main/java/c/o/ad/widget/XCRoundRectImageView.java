/*
 * Draws a BitmapDrawable with rounded corners. It copies the bitmap through a rounded-rect mask
 * into a new ARGB_8888 bitmap, then scales that copy to the view size. Other drawable types, and a
 * null drawable, fall back to ImageView's normal drawing. The shared roundPaint is given SRC_IN in
 * toRoundedBitmap and reset in onDraw before the final draw, so those two steps must stay in that
 * order.
 */
package c.o.ad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
@SuppressLint("AppCompatCustomView")
public class XCRoundRectImageView extends ImageView {
    public Paint roundPaint = new Paint();
    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a new rounded copy on every call; if anything throws, the input bitmap is returned
     * unchanged.
     */
    public final Bitmap toRoundedBitmap(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            // The radius is 80 px in the bitmap's own pixels, so on screen it scales with the
            // bitmap. A 400 px bitmap drawn into a 200 px view shows 40 px corners.
            float roundPx = 80;
            roundPaint.setAntiAlias(true);
            // Clearing to transparent keeps the area outside the corners at alpha 0.
            canvas.drawARGB(0, 0, 0, 0);
            roundPaint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, roundPaint);

            // SRC_IN draws the source bitmap only where the rounded rect was painted.
            roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, roundPaint);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        if (null != drawable) {
            try {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                    // A new rounded bitmap is allocated on every draw.
                    Bitmap bitmap = toRoundedBitmap(b);

                    Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Rect rectDes = new Rect(0, 0, getWidth(), getHeight());

                    // The reset clears the SRC_IN mode left by toRoundedBitmap. Without it, the
                    // final draw would composite against the view's canvas instead of drawing over
                    // it.
                    roundPaint.reset();

                    canvas.drawBitmap(bitmap, rectSrc, rectDes, roundPaint);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After an exception nothing is drawn, not even the default ImageView drawing.
                return;
            }
        }
        super.onDraw(canvas);
    }
}
