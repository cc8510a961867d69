/*
 * Subclasses TextureView without adding behaviour; its one constructor only passes the context on
 * to TextureView.
 */
package ad.core;

import android.content.Context;
import android.view.TextureView;

/**
 * The surface that IKDVideoPlayer gives the shared MediaPlayer on each play.
 */
public class VideoTextureView extends TextureView {
    public VideoTextureView(Context context) {
        super(context);
    }
}
