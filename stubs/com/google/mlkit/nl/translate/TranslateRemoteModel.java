// Stand-in for ML Kit's TranslateRemoteModel (not served): the members that ChatBridge149 calls.
// The device's model store is the folder named by the system property mlkit.models, one file a
// language.
package com.google.mlkit.nl.translate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TranslateRemoteModel {
    final String language;

    private TranslateRemoteModel(String language) { this.language = language; }

    public static class Builder {
        private final String language;

        public Builder(String language) { this.language = language; }

        public TranslateRemoteModel build() { return new TranslateRemoteModel(language); }
    }

    private File file() {
        File tmp = new File(System.getProperty("java.io.tmpdir"), "mlkit-models");
        return new File(System.getProperty("mlkit.models", tmp.getPath()), language);
    }

    /**
     * English ships with ML Kit, so it is always present.
     */
    public boolean isDownloaded() {
        return language.equals(TranslateLanguage.ENGLISH) || file().isFile();
    }

    /**
     * Fails, as a download with no server does, when the store can't be written.
     */
    void download() throws IOException {
        if (isDownloaded()) return;
        Path path = file().toPath();
        Files.createDirectories(path.getParent());
        Files.write(path, language.getBytes(StandardCharsets.UTF_8));
    }
}
