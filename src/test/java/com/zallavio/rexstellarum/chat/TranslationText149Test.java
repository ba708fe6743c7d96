/*
 * Checks TranslationText149.split. Through describe, each part prints as "T:" or "-:" followed by
 * its source, and the parts are joined by "|".
 */
package com.zallavio.rexstellarum.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.stream.Collectors;

public class TranslationText149Test {
    private static String describe(String message) {
        return TranslationText149.split(message).stream()
                .map(part -> (part.translate ? "T:" : "-:") + part.source)
                .collect(Collectors.joining("|"));
    }

    @Test
    public void emojiRunsStayWhole() {
        // Multi-code-point emoji such as the joined family and keycaps stay whole as copied parts,
        // while digits beside letters stay in the translated part.
        assertEquals("-:👨‍👩‍👧|T: hi |-:1️⃣|T: room 12", describe("👨‍👩‍👧 hi 1️⃣ room 12"));
        assertEquals("T:a |-:#⃣", describe("a #⃣"));
    }

    @Test
    public void partsKeepSpacesAndCopyRunsWithoutLetters() {
        TranslationText149.Part part = TranslationText149.split("  hi there ").get(0);
        assertEquals("hi there", part.text);
        // text is trimmed, and translated puts the original leading and trailing spaces back
        // around the result.
        assertEquals("  x ", part.translated("x"));
        assertFalse(TranslationText149.split("12 !? ").get(0).translate);
        assertTrue(TranslationText149.split("").isEmpty());
    }
}
