package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

/**
 * Drops nodes whose enrollment state is inactive; the builder is held but not used.
 */
class EntryVisibilityFilter implements Predicate<com.lorlator.tree.TreeNode<TranscriptEntry>>
{
   final TranscriptBuilder builder;
   EntryVisibilityFilter(TranscriptBuilder param1) { this.builder = param1; }

   @Override
   public boolean apply(com.lorlator.tree.TreeNode<TranscriptEntry> input)
   {
      return !com.lorlator.appl.course.CourseStatus.isInactive(input.entry.enrollmentState);
   };

}
