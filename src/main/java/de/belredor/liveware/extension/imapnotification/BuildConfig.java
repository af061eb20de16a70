package de.belredor.liveware.extension.imapnotification;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
