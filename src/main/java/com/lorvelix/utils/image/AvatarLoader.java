/*
 * Shows user avatars and other pictures through Universal-Image-Loader and works with bitmaps on
 * disk. The avatar methods all end in one loadAvatar, which picks a gender-matched placeholder and
 * builds the URL through ImageUrlBuilder with the "avatar" kind. reloadAvatar drops cached copies
 * under that same URL first. Thumbnails are decoded through the loader, written as JPEG by
 * saveBitmap and checked on disk afterwards.
 */
package com.lorvelix.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.funtrading.R;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.IoUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Avatars and pictures through Universal-Image-Loader, and the bitmap helpers around uploads.
 */
public class AvatarLoader {
    /**
     * Target edge in pixels for thumbnail decoding; the loader may decode to a different size that
     * is close to this target.
     */
    private static final int THUMB_SIZE = 200;

    public static void loadAvatar(ImageView view, UserInfo user) {
        loadAvatar(view, user, null);
    }

    /** Shows the user's avatar; the default picture matches the user's gender. */
    public static void loadAvatar(ImageView view, UserInfo user, ImageLoadingListener listener) {
        // A null user gets the male default.
        int placeholder = user != null && UserInfo.isGirl(user.gender) ? R.drawable.avatar_default_f : R.drawable.avatar_default_m;
        // The same placeholder covers loading, empty URI and failure, and results are cached in
        // memory and on disk under the built URL.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // With a null URL the loader shows the empty-URI image, which is the placeholder.
        String url = user == null ? null : ImageUrlBuilder.buildUrl(user.avatar, "avatar");
        ImageLoader.getInstance().displayImage(url, view, options, listener);
    }

    /**
     * displayAvatar and load are only aliases of loadAvatar.
     */
    public static void displayAvatar(ImageView view, UserInfo user) {
        loadAvatar(view, user, null);
    }

    public static void displayAvatar(ImageView view, UserInfo user, ImageLoadingListener listener) {
        loadAvatar(view, user, listener);
    }

    public static void load(ImageView view, UserInfo user) {
        loadAvatar(view, user, null);
    }

    public static void load(ImageView view, UserInfo user, ImageLoadingListener listener) {
        loadAvatar(view, user, listener);
    }

    /** Drops the cached copies of the avatar first, so a changed picture is fetched again. */
    public static void reloadAvatar(ImageView view, UserInfo user) {
        if (user != null && !TextUtils.isEmpty(user.avatar)) {
            // Built exactly as in loadAvatar; both caches are keyed by this string, so any other
            // form would leave the old picture in place.
            String url = ImageUrlBuilder.buildUrl(user.avatar, "avatar");
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
        }
        loadAvatar(view, user, null);
    }

    public static void loadImage(ImageView view, String url) {
        ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(url, "image"), view);
    }

    /** A local file as it is, else the disk-cache file of a loaded picture, or null when it is not cached. */
    public static String getCachedPath(String url) {
        // A path naming an existing file is returned unchanged, so callers may pass either a local
        // path or a URL.
        if (url != null && new File(url).isFile()) {
            return url;
        }
        // The disk cache is searched with the string exactly as given.
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /** Writes a small JPEG copy of a picture for message previews; null when it cannot be read or written. */
    public static String createThumb(String path) {
        // Synchronous load of a local file, so it blocks the calling thread.
        Bitmap thumb = ImageLoader.getInstance().loadImageSync("file://" + path, new ImageSize(THUMB_SIZE, THUMB_SIZE));
        if (thumb == null) {
            return null;
        }
        // A random name keeps thumbnails from overwriting one another.
        String thumbPath = FileUtils.getDir(1) + UUID.randomUUID().toString() + ".jpg";
        saveBitmap(thumb, thumbPath);
        // saveBitmap swallows its errors and deletes the file, so whether the file exists is how a
        // failed write shows up here.
        return new File(thumbPath).isFile() ? thumbPath : null;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        FileUtils.prepareFile(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // A false from compress is turned into an exception, so it takes the same path that
            // deletes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed: " + path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static Bitmap decodeFile(String path) {
        // Decodes at full size; BitmapFactory returns null for a file it cannot decode.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleBitmap(bitmap, maxWidth, maxHeight, 0);
    }

    /** Shrinks a bitmap to fit maxWidth x maxHeight, keeping its ratio, and turns it by rotation degrees. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, int rotation) {
        if (bitmap == null) {
            return null;
        }
        // The scale never exceeds 1, so bitmaps are only shrunk. Example: 1000x500 into 200x200
        // gives min(0.2, 0.4) = 0.2, so the result is 200x100. A 100x100 bitmap keeps scale 1.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after scaling, and the filter flag smooths the resampling.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
