/*
 * Joins path fragments with '/' into one string, so [a, b, c] becomes a/b/c and an empty list
 * gives an empty string.
 */
package com.lorlator.api;

import com.google.common.base.Function;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class PathJoiner implements Function<List<String>, String> {

  final ScheduleContext owner;

  PathJoiner(ScheduleContext owner) {
    this.owner = owner;
  }

  @Override
  public final String apply(List<String> fragments) {
    return StringUtils.join(fragments, '/');
  }
}
