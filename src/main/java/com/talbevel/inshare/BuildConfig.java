package com.talbevel.inshare;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
