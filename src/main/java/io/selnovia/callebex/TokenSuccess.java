/*
 * Success payload pairing a message with the access-device token returned to JavaScript.
 */
package io.selnovia.callebex;

public class TokenSuccess extends JObject {
    String message;
    String token;

    public TokenSuccess(String message, String token) {
        this.message = message;
        this.token = token;
    }

}
