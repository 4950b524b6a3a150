/*
 * A JObject result pairing a message with the single OtaKey it concerns.
 */
package io.selnovia.callebex;

import com.callebex.sdk.service.object.response.OtaKey;

public class KeySuccess extends JObject {
    String message;
    OtaKey key;

    public KeySuccess(String message, OtaKey key) {
        this.message = message;
        this.key = key;
    }
}
