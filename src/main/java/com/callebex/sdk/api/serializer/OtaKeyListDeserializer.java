/*
 * Turns a JSON array into a list of OtaKey, one entry per element in order, and a lone JSON object
 * into a one-entry list. Each entry is decoded through the context, so Gson's registered OtaKey
 * adapters apply.
 */
package com.callebex.sdk.api.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.callebex.sdk.api.model.data.OtaKey;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JsonDeserializer for a list of {@linkplain OtaKey}, accepting a single object as well.
 */
public final class OtaKeyListDeserializer implements JsonDeserializer<List<OtaKey>> {

    @Override
    public List<OtaKey> deserialize(
            JsonElement element, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        final List<OtaKey> result = new ArrayList<>();

        if (element.isJsonArray()) {
            final JsonArray array = element.getAsJsonArray();

            // An empty array yields an empty list.
            for (JsonElement jsonElement : array) {
                result.add(context.deserialize(jsonElement, OtaKey.class));
            }
        } else if (element.isJsonObject()) {
            result.add(context.deserialize(element, OtaKey.class));
        } else {
            // Primitives and JSON null land here; the message shows the JsonElement subclass, such
            // as JsonPrimitive, not the JSON text.
            throw new RuntimeException("Unexpected JSON type: " + element.getClass());
        }

        return result;
    }
}
