package net.quatenex.taxiclient2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
