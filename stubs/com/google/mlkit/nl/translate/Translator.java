// Stand-in for ML Kit's Translator (not served): the members that ChatBridge149 calls. No served
// package translates offline, so translate tags the text with its pair, "[es>en] hola".
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.Closeable;
import java.io.IOException;

public class Translator implements Closeable {
    private final TranslateRemoteModel source;
    private final TranslateRemoteModel target;

    Translator(TranslatorOptions options) {
        source = new TranslateRemoteModel.Builder(options.source).build();
        target = new TranslateRemoteModel.Builder(options.target).build();
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        try {
            source.download();
            target.download();
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<String> translate(String text) {
        if (!source.isDownloaded() || !target.isDownloaded()) {
            return Tasks.forException(new IllegalStateException("model missing"));
        }
        return Tasks.forResult("[" + source.language + ">" + target.language + "] " + text);
    }

    @Override public void close() {}
}
