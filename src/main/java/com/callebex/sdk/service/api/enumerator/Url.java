/*
 * Server targets whose base URL is resolved on every getBaseUrl call, so a property set or cleared
 * at runtime counts from the next read.
 */
package com.callebex.sdk.service.api.enumerator;

/**
 * Keycore server targets. Each keeps its own base URL; the system property
 * {@code keycore.url.<NAME>} (for example {@code keycore.url.DEV=http://127.0.0.1:8080/}) points a
 * target at another server.
 */
public enum Url {
    PROD("https://keycore.example.invalid/api/"),
    DEV("https://keycore-dev.example.invalid/api/");

    private final String baseUrl;

    Url(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The effective base URL: the system property if set, else the target's own.
     */
    public String getBaseUrl() {
        // The property name uses name() and is case-sensitive; for example, PROD reads
        // keycore.url.PROD.
        return System.getProperty("keycore.url." + name(), baseUrl);
    }
}
