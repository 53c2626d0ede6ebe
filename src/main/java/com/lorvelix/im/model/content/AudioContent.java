package com.lorvelix.im.model.content;

import android.media.MediaMetadataRetriever;

import org.json.JSONException;
import org.json.JSONObject;

/** The content JSON of a voice message: the local sound file and its length in seconds. */
public class AudioContent {
    public String path;
    public int duration;

    /** Never null. */
    public static AudioContent parse(String content) {
        AudioContent audio = new AudioContent();
        try {
            JSONObject json = new JSONObject(content);
            audio.path = json.optString("path", null);
            audio.duration = json.optInt("duration");
        } catch (JSONException | NullPointerException ignored) {
        }
        return audio;
    }

    /** The content of a recorded file; its length is read from the file. */
    public static AudioContent of(String path) {
        AudioContent audio = new AudioContent();
        audio.path = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            audio.duration = Math.round(Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f);
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return audio;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("path", path);
            json.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
