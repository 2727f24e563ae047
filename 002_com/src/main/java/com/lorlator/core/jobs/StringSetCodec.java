/*
 * Converts sets of strings to and from Gson JSON trees for the Lazy base class. It uses a
 * Set<String> type captured once per instance, with a new default Gson built for every conversion.
 */
package com.lorlator.core.jobs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorlator.util.tracking.Lazy;

import java.lang.reflect.Type;
import java.util.Optional;
import java.util.Set;

public final class StringSetCodec extends Lazy<Set<String>>
{
  private final Type setType = new StringSetTypeToken(this).getType();
  
  public StringSetCodec(String name) {
    super(name);
  }
  
  @Override
  protected JsonElement toJsonElement(Set<String> value)
  {
    return new Gson().toJsonTree(value, setType);
  }
  
  @Override
  protected Set<String> fromJsonElement(Optional<JsonElement> element)
  {
    // An empty Optional makes get() throw NoSuchElementException; there is no fallback value.
    return (Set)new Gson().fromJson(element.get(), setType);
  }
}
