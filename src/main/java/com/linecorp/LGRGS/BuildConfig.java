package com.linecorp.LGRGS;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
