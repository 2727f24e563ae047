/*
 * Maps each PathResolver to a result through toResult, passing the session, sequencing rule,
 * access filter and options captured at construction.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.core.AccessFilter;
import com.lorlator.core.ContextManager;

import java.util.Map;

class ResultMapper implements Function<PathResolver, com.lorlator.result.Result>
{
  final ContextManager session;
  final SequencingRule config;
  final AccessFilter context;
  final Map options;
  final ConditionTypeMap owner;
  
  ResultMapper(ConditionTypeMap owner, ContextManager session, SequencingRule config, AccessFilter context, Map options)
  {
    this.owner = owner;
    this.session = session;
    this.config = config;
    this.context = context;
    this.options = options;
  }
  
  @Override
  public final com.lorlator.result.Result apply(PathResolver from)
  {
    // The fourth argument is always true here, so every result from this mapper is built with that
    // flag set.
    return from.toResult(session, config, context, true, options);
  }
}
