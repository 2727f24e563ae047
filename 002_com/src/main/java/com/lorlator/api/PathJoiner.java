/*
 * Joins a list of path segments with '/' into one string; for example, [a, b, c] becomes a/b/c,
 * and an empty list gives an empty string.
 */
package com.lorlator.api;

import com.google.common.base.Function;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class PathJoiner implements Function<List<String>, String>
{
  final PathResolver source;
  
  PathJoiner(PathResolver source)
  {
    this.source = source;
  }
  
  @Override
  public final String apply(List<String> from)
  {
    return StringUtils.join(from, '/');
  }
}
