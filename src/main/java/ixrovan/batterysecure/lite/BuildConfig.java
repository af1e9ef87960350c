package ixrovan.batterysecure.lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
