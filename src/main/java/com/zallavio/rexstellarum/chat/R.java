package com.zallavio.rexstellarum.chat;

public final class R {
    private R() {}
}
