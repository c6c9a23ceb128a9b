package com.lorvotra.careers;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
