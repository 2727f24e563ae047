package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.util.ValueFactoryMap;

import java.util.List;

/**
 * Makes a list parameter of a list of strings.
 */
final class StringListParamFactory implements ValueFactoryMap<List<String>, Argument> {
  @Override
  public Argument apply(List<String> values) {
    // A new parameter on each call.
    return new StringListParam(values);
  }
}
