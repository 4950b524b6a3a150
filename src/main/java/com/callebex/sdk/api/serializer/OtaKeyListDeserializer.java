package com.callebex.sdk.api.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.callebex.sdk.api.model.data.OtaKey2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JsonDeserializer for a list of {@linkplain OtaKey2}, accepting a single object as well.
 */
public final class OtaKeyListDeserializer implements JsonDeserializer<List<OtaKey2>> {

    @Override
    public List<OtaKey2> deserialize(
            JsonElement element, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // A new list is built on each call, so an empty JSON array yields an empty list.
        final List<OtaKey2> result = new ArrayList<>();

        if (element.isJsonArray()) {
            final JsonArray array = element.getAsJsonArray();

            for (JsonElement jsonElement : array) {
                // Each element is bound separately through the context, so any adapters registered
                // for OtaKey2 apply to every entry.
                result.add((OtaKey2) context.deserialize(jsonElement, OtaKey2.class));
            }
        } else if (element.isJsonObject()) {
            result.add((OtaKey2) context.deserialize(element, OtaKey2.class));
        } else {
            // Anything other than an array or an object ends up here. The message names the
            // JsonElement subclass, not the JSON text.
            throw new RuntimeException("Unexpected JSON type: " + element.getClass());
        }

        return result;
    }
}
