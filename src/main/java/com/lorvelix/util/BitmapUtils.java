/*
 * Makes a cheap blurred copy of a bitmap: blur shrinks the source, runs boxBlur across rows then
 * columns three times over one pixel array and a buffer, and wraps the pixels in a new ARGB_8888
 * bitmap.
 */
package com.lorvelix.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * A blurred copy: the bitmap is shrunk by scale, box-blurred with the radius (three passes
     * approximate a gaussian) and left small; an ImageView stretches it back.
     */
    public static Bitmap blur(Bitmap source, int radius, float scale) {
        // Dividing by scale shrinks the work: a 400x300 bitmap with scale 4 becomes 100x75;
        // Math.max keeps at least one pixel for tiny inputs.
        int width = Math.max(1, Math.round(source.getWidth() / scale));
        int height = Math.max(1, Math.round(source.getHeight() / scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so the final result is always in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the edges, so fewer pixels are averaged there: with
                // radius 2, i = 0 averages indexes 0 to 2, only 3 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift keeps alpha in 0 to 255; a signed shift would make it
                    // negative for opaque pixels.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Integer division truncates each channel average, and every channel stays within
                // 0 to 255, so the repacking cannot overflow.
                out[index] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
