/*
 * Wraps each input string as a JSON string value; the constructor argument is not kept.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Function;
import com.lorlator.json.JsonValue;

class StringToValueFunction implements Function<String, JsonValue>{

  StringToValueFunction(JsonValueBuilder outer) {
  }

  @Override
  public JsonValue apply(String input) {
    return JsonValue.string(input);
  }

}
