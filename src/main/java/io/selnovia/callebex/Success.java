/*
 * Carries one message string as the plugin's plain success payload.
 */
package io.selnovia.callebex;

public class Success extends JObject {
    String message;

    public Success(String message) {
        this.message = message;
    }
}
