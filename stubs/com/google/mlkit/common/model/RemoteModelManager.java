// Stand-in for ML Kit's RemoteModelManager (not served): the members that ChatBridge149 calls.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

public class RemoteModelManager {
    private static final RemoteModelManager instance = new RemoteModelManager();

    private RemoteModelManager() {}

    public static RemoteModelManager getInstance() { return instance; }

    public Task<Boolean> isModelDownloaded(TranslateRemoteModel model) {
        return Tasks.forResult(model.isDownloaded());
    }
}
