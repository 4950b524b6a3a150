/*
 * Serializes a subclass instance to an org.json object by way of a Gson string.
 */
package io.selnovia.callebex;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plugin's result payloads: the subclass's fields, as Gson writes them, become the
 * JSON object handed to Cordova.
 */
public class JObject {

    /**
     * The payload as JSON. Gson's defaults omit null fields.
     */
    public JSONObject toObject() {
        try {
            // A fresh Gson is built per call. A JSONException from parsing Gson's output becomes
            // an unchecked IllegalStateException, so callers need no throws clause.
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
