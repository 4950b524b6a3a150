/*
 * On read, parses the input into a JSON tree and, when it is an object with an object-valued
 * "ota-api" member, gives only that member to the type's usual adapter; any other tree goes
 * through whole. Writes go straight to the usual adapter without wrapping, and nullSafe maps JSON
 * null to null in both directions.
 */
package com.callebex.sdk.api.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a value from the content of an enclosing "ota-api" object when there is one.
 */
public final class OtaApiUnwrapFactory implements TypeAdapterFactory {
	
    @Override 
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the delegate is Gson's next choice and reading
        // cannot recurse back here.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
        	
            @Override
			public void write(final JsonWriter jsonWriter, final T value) throws IOException {
                delegate.write(jsonWriter, value);
            }

            @Override 
            public T read(final JsonReader reader) throws IOException {
                JsonElement tree = elementAdapter.read(reader);
                
                if (tree.isJsonObject()) {
                	JsonObject jsonObj = tree.getAsJsonObject();
                	// For example, {"ota-api":{"id":1}} becomes {"id":1}, while {"ota-api":"x"} or
                	// {"id":1} is left as is.
                	if (jsonObj.has("ota-api") && jsonObj.get("ota-api").isJsonObject()) {
                		tree = jsonObj.get("ota-api");
                	}
                }
                
                return delegate.fromJsonTree(tree);
            }
            
        }.nullSafe();
    }

}
