// Stand-in for ML Kit's TranslateLanguage (not served): the members that ChatBridge149 calls.
package com.google.mlkit.nl.translate;

import java.util.Set;

public final class TranslateLanguage {
    public static final String ENGLISH = "en";

    /**
     * ML Kit's documented translation languages.
     */
    private static final Set<String> languages = Set.of("af", "ar", "be", "bg", "bn", "ca", "cs",
            "cy", "da", "de", "el", "en", "eo", "es", "et", "fa", "fi", "fr", "ga", "gl", "gu", "he",
            "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn", "ko", "lt", "lv", "mk", "mr",
            "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq", "sv", "sw", "ta", "te",
            "th", "tl", "tr", "uk", "ur", "vi", "zh");

    private TranslateLanguage() {}

    /**
     * The tag's language when it is a translation language, else null.
     */
    public static String fromLanguageTag(String tag) {
        String language = tag.split("-", 2)[0];
        return languages.contains(language) ? language : null;
    }
}
