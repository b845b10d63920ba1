package com.quavitra.rentevan.av;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
