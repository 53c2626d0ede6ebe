/*
 * Stream helpers: copying, quiet closing, and unpacking zip archives from a file or a stream into
 * a folder. unzipFile opens the archive and passes the stream to unzip, which writes each entry
 * through FileUtils.writeStream.
 */
package com.lorvelix.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IoUtils {

    public static void unzipFile(String zipPath, String destDir, boolean overwrite) {
        InputStream in = null;
        try {
            in = new FileInputStream(zipPath);
            unzip(in, destDir, overwrite);
        } catch (IOException e) {
            // Any IOException, including from a single entry, ends the whole unzip with an
            // unchecked exception.
            throw new RuntimeException("Unzip failed: " + zipPath, e);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Unpacks a zip stream into destDir. Entries that would land outside destDir are skipped;
     * existing files are replaced only when overwrite is set.
     */
    public static void unzip(InputStream in, String destDir, boolean overwrite) throws IOException {
        // The root is made canonical so it can be compared with each entry's canonical path.
        File root = new File(destDir).getCanonicalFile();
        root.mkdirs();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(root, entry.getName()).getCanonicalFile();
            // Adding the separator rejects a sibling such as "game2" next to "game" and the root
            // itself; an entry "../x" resolves outside and is skipped.
            if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                continue;
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else if (overwrite || !target.exists()) {
                FileUtils.writeStream(zip, target);
            }
            zip.closeEntry();
        }
    }

    /**
     * Neither stream is closed or flushed here; the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
