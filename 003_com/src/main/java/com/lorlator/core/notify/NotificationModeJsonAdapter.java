/*
 * Maps an AccessLevel to an integer JSON primitive through getValue, and maps it back through
 * AccessLevel.fromValue. A null mode encodes as JsonNull.
 */
package com.lorlator.core.notify;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.util.cache.factory.Holder;

import java.util.Optional;

final class NotificationModeJsonAdapter extends Holder<AccessLevel> {
    NotificationModeJsonAdapter(String tagName) {
        super(tagName);
    }

    @Override
    protected AccessLevel decode(Optional<JsonElement> jsonElement) {
        // An absent element passes a null Integer to fromValue, so what an absent value decodes to
        // is decided by AccessLevel.
        return AccessLevel.fromValue(jsonElement.map(JsonElement::getAsInt)
                .orElse(null));
    }

    @Override
    protected JsonElement encode(AccessLevel notificationMode) {
        return notificationMode == null ? JsonNull.INSTANCE : new JsonPrimitive(notificationMode.getValue());
    }
}
