/*
 * Converts a map of extension values into a HashMap of Gson JSON trees under the same keys. It
 * uses a Gson that GsonFactory creates on each call. A null map gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorlator.appl.tincan.json.GsonFactory;

import java.util.HashMap;
import java.util.Map;

class JsonMapConverter extends Converter<Map<String, Object>, HashMap<String, JsonElement>> {

  final TincanConverter converter;

  JsonMapConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected HashMap<String, JsonElement> convert(Map<String, Object> extensions) {
    if (extensions == null)
      return null;
    // Each extension value becomes the JSON tree of its value, keyed by the extension IRI.
    Gson gson = GsonFactory.createGson();
    HashMap<String, JsonElement> elements = new HashMap<String, JsonElement>();
    for (Map.Entry<String, Object> extension : extensions.entrySet())
      elements.put(extension.getKey(), gson.toJsonTree(extension.getValue()));
    return elements;
  }
}
