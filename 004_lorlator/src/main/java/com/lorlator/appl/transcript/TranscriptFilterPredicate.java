/*
 * A Guava predicate that keeps a transcript tree node unless CourseStatus marks its entry's
 * enrollment state as excluded; filterEntries uses it to prune child lists.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.tree.TreeNode;

class TranscriptFilterPredicate implements Predicate<TreeNode<TranscriptEntry>> {
   final TranscriptLoader transcript;

   TranscriptFilterPredicate(TranscriptLoader loader) {
      this.transcript = loader;
   }

   @Override
   public boolean apply(TreeNode<TranscriptEntry> child) {
      return !CourseStatus.isExcluded(child.item.enrollmentState);
   }
}
