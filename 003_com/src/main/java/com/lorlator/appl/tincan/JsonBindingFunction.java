/*
 * Parses a JSON object string and passes each value whose key matches a BookingPosition constant
 * to that constant's readValue. It then returns the object serialized again; input that is not a
 * JSON object throws.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Function;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class JsonBindingFunction implements Function<String, String> {

  JsonBindingFunction(JsonBindingProcessor outer) {
    
  }

  @Override
  public String apply(String input) {
    JsonObject heading = new JsonParser().parse(input).getAsJsonObject();
    for (BookingPosition binding : BookingPosition.values()) {
      if (heading.has(binding.getKey()))
        binding.readValue(heading.get(binding.getKey()));
    }
    return heading.toString();
  }

}
