/*
 * Copies bundled asset folders to disk and reads place names out of a plist asset. copyAssets
 * walks the asset tree depth first, rebuilding each subfolder path under destDir and writing each
 * file whose name matches the suffix. readCities streams the XML with a pull parser and keeps its
 * own element depth, so it can tell top-level keys from the strings listed after them. Each result
 * is built through newCity.
 */
package com.lorvelix.utils;

import android.content.Context;
import android.util.Xml;

import com.lorvelix.entity.City;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.IoUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileCopyUtils {

    /**
     * Copies an assets folder (with its subfolders) into destDir, only the files whose names end
     * with suffix ("" copies all).
     */
    public static void copyAssets(Context context, String assetDir, String destDir, String suffix) {
        try {
            // Each entry of this folder is probed below with a second list call.
            String[] names = context.getAssets().list(assetDir);
            for (String name : names) {
                String assetPath = assetDir + "/" + name;
                String[] children = context.getAssets().list(assetPath);
                // A file lists no children, so only an entry with children is followed as a
                // folder; the subfolder's target path is built by concatenation, so destDir should
                // end with a separator.
                if (children != null && children.length > 0) {
                    copyAssets(context, assetPath, destDir + name + File.separator, suffix);
                } else if (name.endsWith(suffix)) {
                    InputStream in = context.getAssets().open(assetPath);
                    try {
                        // Each file lands directly under its folder's target path, keeping its
                        // asset name.
                        FileUtils.writeStream(in, new File(destDir, name));
                    } finally {
                        // The stream is closed even when the write fails, before the exception
                        // leaves the loop.
                        IoUtils.closeQuietly(in);
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure at any depth ends the whole copy unchecked; files written before it
            // stay on disk.
            throw new IllegalStateException("Could not copy assets from " + assetDir + " to " + destDir, e);
        }
    }

    /**
     * Reads the places of a plist asset: with no parent, the top-level keys (each with places
     * below it); with a parent, the strings listed under that key. Never null.
     */
    public static List<City> readCities(Context context, String assetName, String parent) {
        List<City> cities = new ArrayList<City>();
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Depth counts open elements: plist is 1, its dict 2, and the dict's keys 3.
            int depth = 0;
            String currentKey = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Example: plist > dict > key A, array > string x. With parent null the result
                    // is [A, hasSub true]. With parent "A" it is [x, hasSub false].
                    depth++;
                    String tag = parser.getName();
                    if ("key".equals(tag) && depth == 3) {
                        currentKey = parser.nextText();
                        // nextText consumes the end tag, so the loop never sees it; this decrement
                        // stands in for it.
                        depth--;
                        if (parent == null) {
                            cities.add(newCity(currentKey, true));
                        }
                    } else if ("string".equals(tag) && parent != null && parent.equals(currentKey)) {
                        cities.add(newCity(parser.nextText(), false));
                        depth--;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                }
            }
        } catch (Exception e) {
            // A parse or open failure is only printed, so callers get whatever places were read
            // before it, possibly none.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
        }
        return cities;
    }

    private static City newCity(String name, boolean hasSub) {
        City city = new City();
        city.name = name;
        city.hasSub = hasSub;
        return city;
    }
}
