// Stand-in for ML Kit's LanguageIdentifier (not served): the members that ChatBridge149 calls. It
// hands on to language-detector.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

public class LanguageIdentifier implements Closeable {
    /**
     * Built once: reading the language profiles is slow.
     */
    private static LanguageDetector detector;

    LanguageIdentifier() {}

    private static synchronized LanguageDetector detector() {
        if (detector == null) {
            try {
                detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                        .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                        .build();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return detector;
    }

    /**
     * The likeliest language's code when its probability is at least 0.5, else "und".
     */
    public Task<String> identifyLanguage(String text) {
        List<DetectedLanguage> languages = detector().getProbabilities(
                CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
        if (languages.isEmpty() || languages.get(0).getProbability() < 0.5) return Tasks.forResult("und");
        return Tasks.forResult(languages.get(0).getLocale().getLanguage());
    }

    @Override public void close() {}
}
