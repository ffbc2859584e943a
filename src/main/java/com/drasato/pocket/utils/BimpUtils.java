package com.drasato.pocket.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the feedback photos and the share thumbnail.
 */
public class BimpUtils {
    /** Longest side of a decoded photo. */
    private static final int MAX_SIDE = 1000;
    /** Largest JPEG size (bytes) kept by imageZoom. */
    private static final int MAX_BYTES = 200 * 1024;

    /** Decodes the file scaled down by a power of two until its longest side fits MAX_SIDE. */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 4000x3000 tries sample 1 (4000), 2 (2000), 4 (1000 is not above 1000), so
        // sample 4 decodes at 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file decodes to null and is reported as IOException, never as a null
        // return.
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }

    /** Scales the bitmap down until its JPEG is at most MAX_BYTES. */
    public static Bitmap imageZoom(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is used only to measure the size; the bitmap itself is not changed here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int size = out.size();
        if (size <= MAX_BYTES) {
            return bitmap;
        }
        // JPEG size follows the pixel count, so each side is divided by the square root of the
        // byte ratio. Example: 800 KB against 200 KB gives ratio 2, and 1000x800 becomes 500x400.
        // The result is not measured again.
        double ratio = Math.sqrt((double) size / MAX_BYTES);
        // The floor of 1 keeps createScaledBitmap from getting a zero size.
        int width = Math.max(1, (int) (bitmap.getWidth() / ratio));
        int height = Math.max(1, (int) (bitmap.getHeight() / ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** JPEG (quality 80) of the bitmap in Base64 without line breaks. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so drawing on it changes the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1 and are drawn at 1x1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
