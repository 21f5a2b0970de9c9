package com.tortebex.ts701b;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
