/*
 * Only names the file: resolve neither checks that the file exists nor creates it.
 */
package ad.core;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Where a preloaded copy of a video is looked for: the app's cache folder, the MD5 of the video
 * URL in hex, ".mp4".
 */
public final class CacheFile {
    public final String url;
    public final boolean flag;

    public CacheFile(Context context, String url, boolean flag) {
        this.url = url;
        this.flag = flag;
    }

    public File resolve(Context context) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
        // %032x pads the 128-bit digest to 32 hex digits even when it starts with zero bytes, and
        // signum 1 keeps the BigInteger positive.
        return new File(context.getCacheDir(), String.format("%032x", new BigInteger(1, digest)) + ".mp4");
    }
}
