package com.zallavio.rexstellarum.google;

public final class R {
    private R() {}
}
