package com.melvavik.project.blogitpro;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melvavik.project.blogitpro";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "5.0";
}
