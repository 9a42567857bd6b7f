package com.ixriro.scanner911free;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
