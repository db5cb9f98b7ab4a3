package com.g5e.nineclues2.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
