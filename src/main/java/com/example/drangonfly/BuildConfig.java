package com.example.drangonfly;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
