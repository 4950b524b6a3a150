/*
 * Builds a list of Vehicle from either a JSON array, decoding each element in order, or a single
 * JSON object, which becomes a one-entry list. Decoding goes through the context, so whatever
 * Vehicle adapters Gson holds are used.
 */
package com.callebex.sdk.api.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.callebex.sdk.api.model.data.Vehicle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JsonDeserializer for a list of {@linkplain Vehicle}, accepting a single object as well.
 */
public final class VehicleListDeserializer implements JsonDeserializer<List<Vehicle>> {

    @Override
    public List<Vehicle> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        final List<Vehicle> result = new ArrayList<>();

        if (element.isJsonArray()) {
            final JsonArray array = element.getAsJsonArray();

            for (JsonElement jsonElement : array) {
                result.add(context.deserialize(jsonElement, Vehicle.class));
            }
        } else if (element.isJsonObject()) {
            result.add(context.deserialize(element, Vehicle.class));
        } else {
            // Anything that is neither an array nor an object, such as a string, a number or JSON
            // null, throws with the element's class name, for example JsonPrimitive.
            throw new RuntimeException("Unexpected JSON type: " + element.getClass());
        }

        return result;
    }
}
