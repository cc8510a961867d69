/*
 * Draws its drawable clipped to a rounded rectangle by painting an opaque mask over it with
 * DST_IN, so only the drawable's pixels under the mask remain. The constructor reads colour and
 * border width from styled attributes, and borderWidth sets how far the mask is inset. onDraw
 * draws into a saved layer: first the drawable stretched to the view size, then the cached mask,
 * then it restores the layer. A null drawable or a nine-patch drawable draws nothing.
 */
package c.o.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import c.o.R;

/**
 * 圆角蒙版图片
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    public int backgroundColor = Color.parseColor("#f2f2f2");
    public int borderWidth;
    
    public Paint paint;
    /**
     * DST_IN keeps the pixels already drawn only where the mask bitmap is opaque, and scales them
     * by the mask's alpha.
     */
    public static final PorterDuffXfermode DST_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public Bitmap maskBitmap;//蒙版bitmap
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        backgroundColor = array.getColor(R.styleable.CircleImageView_backgroundColor, backgroundColor);
        // With no attribute set, this is 1 px, which gives the minimum inset of 1 in onDraw.
        borderWidth = array.getDimensionPixelOffset(R.styleable.CircleImageView_borderWidth, 1);
        array.recycle();
        paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setAntiAlias(true);
        paint.setXfermode(DST_IN_XFERMODE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }

        if (drawable instanceof NinePatchDrawable) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The separate layer limits DST_IN to the drawable's own pixels. Without it, the mask
        // would also cut away whatever was already drawn beneath this view.
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        //设置图片内容，将drawable的bounds等于imageview的宽高
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        //设置蒙版bitmap
        // It is made again when the view has been laid out at another size.
        if (null == maskBitmap || maskBitmap.isRecycled() || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(maskBitmap);
            Paint maskPaint = new Paint();
            // The inset is three less than borderWidth, with a floor of 1. A borderWidth of 5
            // gives an inset of 2, and any value of 3 or less gives 1.
            int maskBorderWidth = borderWidth - 3;
            if (maskBorderWidth <= 0) {
                maskBorderWidth = 1;
            }
            RectF arcRF = new RectF(maskBorderWidth, maskBorderWidth, width - maskBorderWidth, height - maskBorderWidth);
            // The corner radius is 10 dp plus 0.5 px, so at density 2 it is 20.5 px.
            float radius = 10.0f * getResources().getDisplayMetrics().density + 0.5f;
            // A default Paint is opaque black, and only its alpha matters to DST_IN.
            tempCanvas.drawRoundRect(arcRF, radius, radius, maskPaint);
        }

        canvas.drawBitmap(maskBitmap, 0, 0, paint);//把得到的bitmap显示在canvas上

        // Restoring the layer composites the masked result back onto the view's canvas.
        canvas.restoreToCount(sc); //恢复画布
    }
}
