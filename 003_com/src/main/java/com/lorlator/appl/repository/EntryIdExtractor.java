/*
 * Adapts a repository entry to its entryId as a Guava Function, so collections of entries can be
 * mapped to lists of ids.
 */
package com.lorlator.appl.repository;

import com.google.common.base.Function;

class EntryIdExtractor implements Function<RepositoryEntry, String> {
   final EntryOwner source;

   EntryIdExtractor(EntryOwner source) {
      this.source = source;
   }

   @Override
   public String apply(RepositoryEntry entry) {
      return entry.entryId;
   }
}
