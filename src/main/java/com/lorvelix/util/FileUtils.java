/*
 * Builds the paths the app stores files under and does small reads, writes, copies and deletes.
 * Most folder getters build a path from getBaseDir (or the shared pictures folder) and pass it
 * through ensureDir, which creates the folder before the path is returned. Failures in the write
 * and read helpers are printed, not thrown; readBytes signals failure with null. writeStream
 * creates parent folders and leaves the input stream to its caller, so IoUtils.unzip can write
 * entry after entry from one zip stream.
 */
package com.lorvelix.util;

import android.content.Context;
import android.os.Environment;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.util.HyConfigPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The app's folders (all under the app's external files folder, or its internal one when there
 * is none) and small file helpers.
 */
public class FileUtils {
    /**
     * Indexed by the kind passed to getDir.
     */
    private static final String[] DIR_NAMES = {"audio", "image"};

    /** The app's own folder, ending with a separator. */
    public static String getBaseDir() {
        Context context = QDApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Callers append names directly, so the separator must stay at the end.
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where downloaded games are unpacked. */
    public static String getRootPath() {
        return ensureDir(getBaseDir() + "game" + File.separator);
    }

    public static String getCacheDir() {
        return ensureDir(getBaseDir() + "cache" + File.separator);
    }

    /** Images the user saves, in the shared pictures folder. */
    public static String getSaveImageDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return ensureDir(pictures.getAbsolutePath() + File.separator + "lorvelix" + File.separator);
    }

    /** Screenshots and images made for sharing. */
    public static String getShotImageDir() {
        return ensureDir(getBaseDir() + "shot" + File.separator);
    }

    public static String getShareImagePath() {
        return getShotImageDir() + "share.jpg";
    }

    /** A folder by kind: 0 audio, 1 image. */
    public static String getDir(int type) {
        // Kinds outside the table get a generated name: kind 5 uses the folder "file5".
        String name = type >= 0 && type < DIR_NAMES.length ? DIR_NAMES[type] : "file" + type;
        return ensureDir(getBaseDir() + name + File.separator);
    }

    public static String getUserDir(String jid) {
        return ensureDir(getBaseDir() + "user" + File.separator + jid + File.separator);
    }

    public static String getAudioPath(String jid) {
        // Each call makes the user's audio folder if needed and returns a fresh random file name
        // in it; the file itself is not created.
        return ensureDir(getUserDir(jid) + "audio" + File.separator) + UUID.randomUUID().toString() + ".amr";
    }

    /** A new upload name for a picture of this user; each call gives another name. */
    public static String getAvatarPath(String jid) {
        // This path is relative and uses forward slashes; it names an upload, not a local file, so
        // no folder is made.
        return "avatar/" + jid + "/" + UUID.randomUUID().toString() + ".jpg";
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the parent folders of a file path. */
    public static void prepareFile(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static void copyFile(File from, File to) {
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            writeStream(in, to);
        } catch (IOException e) {
            e.printStackTrace();
            // in is still null only when opening the source failed, so the target is deleted only
            // when a copy into it had begun, removing a partial file.
            if (in != null) {
                to.delete();
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static void write(String dir, String name, byte[] data) {
        OutputStream out = null;
        try {
            // ensureDir creates the folder first; the file is created or overwritten.
            out = new FileOutputStream(new File(ensureDir(dir), name));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // null, not an empty array, marks a failed read, so callers must check.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Deletes a file or a whole folder. */
    public static void delete(File file) {
        // listFiles gives null for a plain file, so only folders recurse; children go first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void saveLastPhone(String phone) {
        HyConfigPrefs.getInstance().putString("last_phone", phone);
    }

    public static void writeStream(InputStream in, File to) throws IOException {
        // Missing parent folders are created before the file is opened.
        prepareFile(to.getAbsolutePath());
        OutputStream out = new FileOutputStream(to);
        try {
            IoUtils.copy(in, out);
        } finally {
            // Only the output is closed here; the input stays open for the caller.
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Returns the path unchanged so getters can chain it.
     */
    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
