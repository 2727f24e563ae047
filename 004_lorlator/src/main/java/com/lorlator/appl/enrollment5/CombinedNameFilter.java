/*
 * Commons Collections predicate that picks the transcript row whose key equals one given name;
 * CombinedLimit uses it when searching approval rows.
 */
package com.lorlator.appl.enrollment5;

import com.lorlator.dao.transcript.TranscriptRow;

import org.apache.commons.collections4.Predicate;

class CombinedNameFilter implements Predicate {
      
      final CombinedLimit owner;
      final String name;
      
      CombinedNameFilter(CombinedLimit limit, String name) {
            this.owner = limit; this.name = name;
      }

      @Override
      public boolean evaluate(Object o) {
            // The unchecked cast requires the searched collection to hold only TranscriptRow
            // objects; any other element throws ClassCastException.
            return ((TranscriptRow) o).getKey().equals(name);
      }
      

}
