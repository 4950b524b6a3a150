/*
 * JS-facing environment names; fromString is case-sensitive, so "dev" throws where "DEV" succeeds.
 */
package io.selnovia.callebex;

/**
 * Environment chosen by the JS "initializeEnvironment" action.
 */
public enum Environment {
    PROD,
    DEV;

    /**
     * The environment of that exact name; throws IllegalArgumentException on any other.
     */
    public static Environment fromString(String name) {
        // A null name matches nothing and ends in IllegalArgumentException, not the
        // NullPointerException of Enum.valueOf.
        for (Environment environment : values()) {
            if (environment.name().equals(name)) {
                return environment;
            }
        }
        throw new IllegalArgumentException("Unknown environment: " + name);
    }
}
