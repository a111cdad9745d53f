package com.torrovia.yunvs;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
