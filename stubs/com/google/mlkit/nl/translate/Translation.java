// Stand-in for ML Kit's Translation (not served): the members that ChatBridge149 calls.
package com.google.mlkit.nl.translate;

public class Translation {
    private Translation() {}

    public static Translator getClient(TranslatorOptions options) { return new Translator(options); }
}
