/*
 * A JObject result pairing a message with a list of OtaKey values, stored as the given reference.
 */
package io.selnovia.callebex;

import com.callebex.sdk.service.object.response.OtaKey;

import java.util.List;

public class KeysSuccess extends JObject {
    String message;
    List<OtaKey> keys;

    public KeysSuccess(String message, List<OtaKey> keys) {
        this.message = message;
        this.keys = keys;
    }
}
