/*
 * Maps each PathResolver to an Atom entry by calling its toAtomEntry with the session and
 * sequencing rule fixed at construction. Every input in a transform therefore shares the same
 * session and config.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;

class EntryMapper implements Function<PathResolver, com.lorlator.atom.AtomEntry>
{
  final ContextManager session;
  final SequencingRule config;
  final EntryService owner;
  
  EntryMapper(EntryService owner, ContextManager session, SequencingRule config)
  {
    this.owner = owner;
    this.session = session;
    this.config = config;
  }
  
  @Override
  public final com.lorlator.atom.AtomEntry apply(PathResolver from)
  {
    return from.toAtomEntry(session, config);
  }
}
