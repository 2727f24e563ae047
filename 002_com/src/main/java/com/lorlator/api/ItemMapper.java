/*
 * Maps each PathResolver to an item by calling its toItem with the session and sequencing rule
 * captured at construction, so every input in a transform shares the same pair.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;

class ItemMapper implements Function<PathResolver, com.lorlator.item.Item>
{
  final ContextManager session;
  final SequencingRule config;
  final ConditionTerm owner;
  
  ItemMapper(ConditionTerm owner, ContextManager session, SequencingRule config)
  {
    this.owner = owner;
    this.session = session;
    this.config = config;
  }
  
  @Override
  public final com.lorlator.item.Item apply(PathResolver from)
  {
    return from.toItem(session, config);
  }
}
