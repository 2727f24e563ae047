/*
 * Decides for each transcript entry whether it stays in the list that TranscriptBuilder.buildNodes
 * passes to filterNodes when enrollment-only mode and the full-scan flag are both on. The child
 * index comes from indexChildNodes and the enrolled ids from the session's registrations.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.TreeNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Keeps entries that have indexed children; otherwise keeps completed entries, minus
 * registered ids unless showAll is set.
 */
class ChildFilterFunction implements Function<TranscriptEntry, Boolean>
{
   final Map childIndex;
   final boolean showAll;
   final Collection enrolled;

   final TranscriptBuilder builder;

   ChildFilterFunction(TranscriptBuilder param1, Map childIndex, boolean showAll, Collection enrolled)
   {
      this.builder = param1;
      this.childIndex = childIndex;
      this.showAll = showAll;
      this.enrolled = enrolled;
   }

   @Override
   public final Boolean apply(TranscriptEntry e)
   {
      if (!childIndex.isEmpty())
      {
         // Only active HOME root entries are keys in this index, so for any other entry the lookup
         // gives null and the completion test below decides.
         List<TreeNode<TranscriptEntry>> list = (List<TreeNode<TranscriptEntry>>) childIndex.get(e);
         if ((list != null) && !list.isEmpty()) { return true; }
      }


      // filter out enrollments


      boolean filterEnrolled = !showAll && enrolled.contains(e.getLearningId());
      // Example: a completed entry whose learning id is registered, with showAll false, gives
      // false and is dropped.
      return ((TranscriptLoader.completedPredicate().apply(e.enrollmentState))
         && !filterEnrolled);
   }
}
