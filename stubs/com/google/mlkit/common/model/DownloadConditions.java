// Stand-in for ML Kit's DownloadConditions (not served): the members that ChatBridge149 calls.
package com.google.mlkit.common.model;

public class DownloadConditions {
    private DownloadConditions() {}

    public static class Builder {
        /**
         * The stand-in's download has no network to wait for, so the condition changes nothing.
         */
        public Builder requireWifi() { return this; }

        public DownloadConditions build() { return new DownloadConditions(); }
    }
}
