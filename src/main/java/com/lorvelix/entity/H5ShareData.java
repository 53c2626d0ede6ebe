/*
 * decode replaces the four share texts with their URL-decoded forms, in place.
 */
package com.lorvelix.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Share data a web page hands over, its texts URL-encoded. */
public class H5ShareData {
    public String shareurl;
    public String sharetitle;
    public String sharedesc;
    public String shareimage;
    public int navibtntype;

    /**
     * Changes the fields in place, so a second call decodes again: "%2541" becomes "%41", then
     * "A".
     */
    public void decode() {
        shareurl = decode(shareurl);
        sharetitle = decode(sharetitle);
        sharedesc = decode(sharedesc);
        shareimage = decode(shareimage);
    }

    /**
     * A null stays null; if UTF-8 were reported unsupported, the text comes back unchanged.
     */
    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
