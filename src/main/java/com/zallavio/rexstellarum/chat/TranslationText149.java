/*
 * Splits a chat message into alternating runs of emoji-like and other characters so that only runs
 * containing letters are sent for translation, while emoji pass through unchanged. split walks the
 * message by code point, classes each one with emoji or keycap, and cuts a new Part whenever the
 * class changes. Each Part keeps its leading and trailing whitespace apart so the translated text
 * can be put back inside it.
 */
package com.zallavio.rexstellarum.chat;

import java.util.ArrayList;
import java.util.List;

final class TranslationText149 {
    /**
     * Joining every Part's source gives back the message exactly, and an empty message gives an
     * empty list. Example: "ok 👍 2" yields "ok " (text), "👍" (emoji) and " 2" (text, left
     * untranslated because it has no letter).
     */
    static List<Part> split(String message) {
        List<Part> parts = new ArrayList<>();
        int start = 0;
        boolean emoji = false;

        for (int index = 0; index < message.length();) {
            int codePoint = message.codePointAt(index);
            int next = index + Character.charCount(codePoint);
            // keycap marks only the base digit, '#' or '*'; the VS16 and U+20E3 that follow are in
            // the emoji set themselves, so the whole keycap stays in one emoji run.
            boolean current = emoji(codePoint) || keycap(message, codePoint, next);
            // index > start keeps an empty part from being cut at position 0, and the cut part
            // takes the class of the run that just ended.
            if (index > start && current != emoji) {
                parts.add(new Part(message.substring(start, index), emoji));
                start = index;
            }
            emoji = current;
            index = next;
        }
        if (start < message.length()) parts.add(new Part(message.substring(start), emoji));
        return parts;
    }

    // A keycap sequence is made from a base, optional VS16, and COMBINING ENCLOSING KEYCAP.
    private static boolean keycap(String text, int codePoint, int next) {
        boolean keyBase = (codePoint >= '0' && codePoint <= '9')
                || codePoint == '#'
                || codePoint == '*';
        if (!keyBase || next >= text.length()) return false;
        int after = text.codePointAt(next) == 0xfe0f ? next + 1 : next;
        return after < text.length() && text.codePointAt(after) == 0x20e3;
    }

    /**
     * Joiner, variation selectors and tag characters are included so that sequences built from
     * them stay inside one emoji run.
     */
    private static boolean emoji(int codePoint) {
        return (codePoint >= 0x1f000 && codePoint <= 0x1faff)
                || (codePoint >= 0x2600 && codePoint <= 0x27bf)
                || (codePoint >= 0x2194 && codePoint <= 0x21ff)
                || (codePoint >= 0x2300 && codePoint <= 0x23ff)
                || (codePoint >= 0x25aa && codePoint <= 0x25fe)
                || (codePoint >= 0x2b00 && codePoint <= 0x2bff)
                || (codePoint >= 0xe0020 && codePoint <= 0xe007f)
                || codePoint == 0x200d
                || codePoint == 0xfe0e
                || codePoint == 0xfe0f
                || codePoint == 0x20e3
                || codePoint == 0x00a9
                || codePoint == 0x00ae
                || codePoint == 0x203c
                || codePoint == 0x2049
                || codePoint == 0x2122
                || codePoint == 0x2139
                || codePoint == 0x24c2
                || codePoint == 0x2934
                || codePoint == 0x2935
                || codePoint == 0x3030
                || codePoint == 0x303d
                || codePoint == 0x3297
                || codePoint == 0x3299;
    }

    static final class Part {
        final String source;
        final String text;
        final String prefix;
        final String suffix;
        final boolean translate;

        Part(String source, boolean emoji) {
            this.source = source;
            int start = 0;
            int end = source.length();
            while (start < end && Character.isWhitespace(source.charAt(start))) start++;
            while (end > start && Character.isWhitespace(source.charAt(end - 1))) end--;
            prefix = source.substring(0, start);
            text = source.substring(start, end);
            suffix = source.substring(end);
            // Emoji runs and runs without a letter, such as digits or punctuation alone, are
            // copied as source instead of being translated.
            translate = !emoji && text.codePoints().anyMatch(Character::isLetter);
        }

        /**
         * Example: prefix " ", value "adios" and suffix "" give " adios".
         */
        String translated(String value) { return prefix + value + suffix; }
    }
}
