/*
 * Converts URI values to and from JSON for a named member. A URI is written as its string form and
 * a null URI as JSON null. On reading, an absent member gives null and a string is parsed into a
 * URI.
 */
package com.lorlator.util.cache.factory;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

public class UriJsonConverter extends Holder<URI> {
    private static final String logTag = "".intern();

    public UriJsonConverter(String memberName) {super(memberName);}

    @Override
    protected JsonElement toJson(URI value) {
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }

    @Override
    protected URI fromJson(Optional<JsonElement> memberValue) {
        // Optional.map skips both steps for an absent member, and a null from parseUri also ends
        // as null.
        return memberValue.map(JsonElement::getAsString)
                .map(UriJsonConverter::parseUri)
                .orElse(null);
    }

    private static URI parseUri(String input) {
        try {
            return new URI(input);
        } catch (URISyntaxException e) {
            // A malformed string is logged at ERROR and read as null rather than raising an
            // exception.
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, logTag, e);
            return null;
        }
    }
}
