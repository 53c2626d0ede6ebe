package com.lorvelix.message.content.body;

import com.lorvelix.im.model.content.ImageContent;

/** A picture sent as the bytes of its local thumbnail (moment likes and replies). */
public class ImageMsgContent implements IMsgContent {
    private final String thumbPath;

    public ImageMsgContent(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public byte[] toBytes() {
        byte[] data = CipherContent.readFile(thumbPath);
        return data == null ? new byte[0] : data;
    }

    @Override
    public String getContent() {
        ImageContent image = new ImageContent();
        image.thumbPath = thumbPath;
        return image.toJson();
    }
}
