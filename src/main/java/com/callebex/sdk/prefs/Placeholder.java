/*
 * Empty package-private class with no members or behavior.
 */
package com.callebex.sdk.prefs;

final class Placeholder {
}
