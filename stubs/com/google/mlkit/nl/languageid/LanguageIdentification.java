// Stand-in for ML Kit's LanguageIdentification (not served): the members that ChatBridge149 calls.
package com.google.mlkit.nl.languageid;

public class LanguageIdentification {
    private LanguageIdentification() {}

    public static LanguageIdentifier getClient() { return new LanguageIdentifier(); }
}
