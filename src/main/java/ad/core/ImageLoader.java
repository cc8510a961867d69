/*
 * Each with call makes a new loader; load sets the URL, and into starts the fetch on a pool that
 * all loaders share.
 */
package ad.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches an image off the main thread and sets it on its view on the main thread. An empty URL
 * or a failure leaves the view as it was.
 */
public final class ImageLoader {
    /**
     * A cached pool makes a new thread for a fetch when none is idle and reuses threads
     * afterwards.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public String url;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView imageView) {
        // Copied, so a later load on the same loader cannot change a fetch already queued.
        final String imageUrl = url;
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream gives null for data it cannot read, and then nothing is posted.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // setImageBitmap must run on the main thread, so the result is posted
                        // there.
                        MainThread.post(() -> imageView.setImageBitmap(bitmap));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Logger.getInstance();
            }
        });
    }
}
