package com.app;

public class BuildConfig {

    public static boolean DEBUG = true;
}
