package com.fenvibex.efinder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
