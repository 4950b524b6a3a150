/*
 * Holds an access-device token and an extId, and turns itself into JSON through Gson in toString.
 */
package io.selnovia.callebex;

import com.google.gson.Gson;

public class TokenRequest {
    String accessDeviceToken;
    String extId;

    public TokenRequest(String at, String eId) {
        accessDeviceToken = at;
        extId = eId;
    }

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
