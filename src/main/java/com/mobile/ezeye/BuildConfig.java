package com.mobile.ezeye;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
