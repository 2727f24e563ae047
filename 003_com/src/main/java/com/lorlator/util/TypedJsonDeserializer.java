/*
 * Gson deserializer that ignores the type Gson asks for and has the context read the JSON as the
 * type given at construction.
 */
package com.lorlator.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TypedJsonDeserializer<T> implements JsonDeserializer<T> {
    private final Type type;

    public TypedJsonDeserializer(Type type) {
        this.type = type;
    }

    @Override
    public T deserialize(JsonElement json, Type classOfT, JsonDeserializationContext ctx) throws JsonParseException {
        return ctx.deserialize(json, this.type);
    }
}
