/*
 * Holds the fixed emoji table and works on texts that carry emoji tags. The constructor pairs TAGS
 * and CHARS by index into the emojis list. getEmojiSpan covers each tag occurrence with an
 * EmojiSpan that draws the paired character, and deleteEmoji removes a whole tag before the
 * cursor, so editing treats a tag as one unit. One shared instance is built on first use.
 */
package com.lorvelix.funtrading.ui.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat emojis. Texts keep an emoji as its tag ("[微笑]"); getEmojiSpan draws each tag as its
 * emoji character while the tag stays in the text, so the cursor moves over it as over the tag.
 */
public class EmojiHelper {
    /**
     * TAGS and CHARS are parallel arrays: the tag at index i is shown as the character at index i,
     * so CHARS must be at least as long as TAGS and both are edited together.
     */
    private static final String[] TAGS = {"[微笑]", "[大笑]", "[偷笑]", "[害羞]", "[眨眼]", "[色]", "[亲亲]", "[得意]",
            "[酷]", "[思考]", "[疑问]", "[惊讶]", "[尴尬]", "[流汗]", "[大哭]", "[流泪]", "[生气]", "[发怒]", "[睡]",
            "[困]", "[晕]", "[吐]", "[鄙视]", "[坏笑]", "[再见]", "[强]", "[弱]", "[OK]", "[握手]", "[胜利]", "[鼓掌]",
            "[拳头]", "[爱心]", "[心碎]", "[玫瑰]", "[凋谢]", "[礼物]", "[蛋糕]", "[太阳]", "[月亮]"};
    private static final String[] CHARS = {"\uD83D\uDE42", "\uD83D\uDE04", "\uD83E\uDD2D", "\uD83D\uDE0A", "\uD83D\uDE09",
            "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE0F", "\uD83D\uDE0E", "\uD83E\uDD14", "\uD83D\uDE15", "\uD83D\uDE2E",
            "\uD83D\uDE05", "\uD83D\uDE13", "\uD83D\uDE2D", "\uD83D\uDE22", "\uD83D\uDE20", "\uD83D\uDE21", "\uD83D\uDE34",
            "\uD83D\uDE2A", "\uD83D\uDE35", "\uD83E\uDD2E", "\uD83D\uDE12", "\uD83D\uDE08", "\uD83D\uDC4B", "\uD83D\uDC4D",
            "\uD83D\uDC4E", "\uD83D\uDC4C", "\uD83E\uDD1D", "\u270C", "\uD83D\uDC4F", "\u270A", "\u2764", "\uD83D\uDC94",
            "\uD83C\uDF39", "\uD83E\uDD40", "\uD83C\uDF81", "\uD83C\uDF82", "\u2600", "\uD83C\uDF19"};
    private static EmojiHelper instance;

    /**
     * Filled in table order; getEmojiSpan and deleteEmoji both walk it in this order.
     */
    public final List<Emoji> emojis = new ArrayList<Emoji>();

    private EmojiHelper() {
        for (int i = 0; i < TAGS.length; i++) {
            emojis.add(new Emoji(TAGS[i], CHARS[i]));
        }
    }

    /**
     * Builds the instance lazily under the class lock, so concurrent first calls still share one.
     */
    public static synchronized EmojiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiHelper();
        }
        return instance;
    }

    public int getEmojiCount() {
        return emojis.size();
    }

    /** The text with every emoji tag drawn as its emoji at the given text size. */
    public CharSequence getEmojiSpan(String text, float textSize) {
        // A null text gives an empty string rather than a span.
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        for (Emoji emoji : emojis) {
            int start = text.indexOf(emoji.tag);
            // Finds every occurrence by searching on from each tag's end: in "a[OK][OK]" the [OK]
            // tag is found at 1 and 5 and spans 1-5 and 5-9.
            while (start >= 0) {
                // Exclusive at both ends, so text typed right before or after the tag is not
                // pulled into the span.
                spannable.setSpan(new EmojiSpan(emoji.text, textSize), start, start + emoji.tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(emoji.tag, start + emoji.tag.length());
            }
        }
        return spannable;
    }

    /**
     * Deletes what stands just before the cursor: a whole emoji tag when one ends there, else one
     * character.
     */
    public String deleteEmoji(String text, int cursor) {
        // A cursor at 0 or past the end leaves the text unchanged.
        if (cursor <= 0 || cursor > text.length()) {
            return text;
        }
        String before = text.substring(0, cursor);
        int length = 1;
        for (Emoji emoji : emojis) {
            // The first tag in table order that ends at the cursor decides: "hi[OK]" with cursor 6
            // ends with the four-character [OK], which gives "hi".
            if (before.endsWith(emoji.tag)) {
                length = emoji.tag.length();
                break;
            }
        }
        return text.substring(0, cursor - length) + text.substring(cursor);
    }

    public static class Emoji {
        public final String tag;
        final String text;

        Emoji(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }
    }

    /** Draws an emoji character in place of the tag it covers. */
    private static class EmojiSpan extends ReplacementSpan {
        private final String emoji;
        private final float textSize;

        EmojiSpan(String emoji, float textSize) {
            this.emoji = emoji;
            this.textSize = textSize;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Works on a copy so the caller's paint keeps its own size; the width returned is the
            // emoji's, not the tag's, and that is the space the tag takes on screen.
            Paint emojiPaint = new Paint(paint);
            emojiPaint.setTextSize(textSize);
            if (fm != null) {
                // Filling fm from the resized paint lets the line grow to fit the emoji.
                emojiPaint.getFontMetricsInt(fm);
            }
            return Math.round(emojiPaint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint emojiPaint = new Paint(paint);
            emojiPaint.setTextSize(textSize);
            // Drawn on the line's baseline y with the same resized copy that getSize measured.
            canvas.drawText(emoji, x, y, emojiPaint);
        }
    }
}
