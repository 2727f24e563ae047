/*
 * Inverts TranscriptFilter.matches for one tree node, so it returns true exactly for the nodes
 * that the owner filter rejects.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.TreeNode;

class NegatedEntryFilter implements Function<TreeNode<TranscriptEntry>, Boolean>
{
   final TranscriptFilter owner;

   NegatedEntryFilter(TranscriptFilter param1) { this.owner = param1; }

   @Override
   public final Boolean apply(TreeNode<TranscriptEntry> q)
   {
      return !TranscriptFilter.matches(owner, q);
   }
}
