/*
 * Converts a JSON statement result into an xAPI Result. Success, completion, response and duration
 * are copied as they are, the score goes through the score converter, and the extensions become
 * one JsonObject. A null result gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.appl.tincan.json.TincanJsonResult;

import gov.adlnet.xapi.model.Result;

import java.util.HashMap;
import java.util.Map;

class ResultConverter extends Converter<TincanJsonResult, Result> {

  final TincanConverter converter;

  ResultConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Result convert(TincanJsonResult jsonResult) {
    if (jsonResult == null)
      return null;
    Result result = new Result();
    result.setSuccess(jsonResult.getSuccess());
    result.setCompletion(jsonResult.getCompletion());
    result.setResponse(jsonResult.getResponse());
    result.setDuration(jsonResult.getDuration());
    if (jsonResult.getScore() != null)
      result.setScore(converter.scoreConverter.apply(jsonResult.getScore()));
    // The extension map is first turned into JSON trees, then added key by key into a single
    // JsonObject, the form Result takes. With no extensions the map is null and the Result keeps
    // none.
    HashMap<String, JsonElement> extensions = converter.jsonMapConverter.apply(jsonResult.getExtensions());
    if (extensions != null) {
      JsonObject object = new JsonObject();
      for (Map.Entry<String, JsonElement> extension : extensions.entrySet())
        object.add(extension.getKey(), extension.getValue());
      result.setExtensions(object);
    }
    return result;
  }
}
