package com.bralevo.unified.commons;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_NATIVE_UPDATE_ENABLED = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bralevo.unified.commons";
    public static final String BUILD_TYPE = "release";
}
