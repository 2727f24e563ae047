/*
 * Drops transcript entries whose learning id is among the registered ids unless showAll is set;
 * buildNodes uses it whenever the child-aware filter is not chosen.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

import java.util.Collection;

class EnrolledFilterFunction implements Function<TranscriptEntry, Boolean>
{
   final boolean showAll;
   final Collection enrolled;

   final TranscriptBuilder builder;

   EnrolledFilterFunction(TranscriptBuilder param1, boolean param2, Collection param3) { this.builder = param1; this.showAll = param2; this.enrolled = param3; }

   @Override
   public final Boolean apply(TranscriptEntry e)
   {
      return showAll || !enrolled.contains(e.getLearningId());
   }

}
