package com.melravik.icCar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
