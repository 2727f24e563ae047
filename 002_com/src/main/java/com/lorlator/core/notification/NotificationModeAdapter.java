/*
 * Stores a Registry send mode as its integer code in JSON and maps the code back through
 * Registry.fromCode.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.lorlator.core.jobs.dispatch.Registry;
import com.lorlator.util.tracking.Lazy;

import java.util.Optional;

final class NotificationModeAdapter extends Lazy<Registry> {
  NotificationModeAdapter(final String alias) {
    super(alias);
  }

  @Override
  protected Registry parse(final Optional<JsonElement> rawIntent) {
    // An absent value passes null to fromCode, so that method's null handling decides the result.
    return Registry.fromCode(
            rawIntent.map(JsonElement::getAsInt).orElse(null));
  }

  @Override
  protected JsonElement serialize(final Registry value) {
    // A null mode becomes JSON null.
    return value == null
               ? JsonNull.INSTANCE
               : new JsonPrimitive(value.getCode());
  }
}
