package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.util.ValueFactoryMap;

/**
 * Makes a text parameter of a string.
 */
final class StringParamFactory implements ValueFactoryMap<String, Argument> {
  @Override
  public Argument apply(String value) {
    // A new parameter on each call.
    return new StringParam(value);
  }
}
