/*
 * Orders transcript tree nodes by the start of each entry's validity range, later starts first,
 * with nodes that have no start placed after all dated ones. TranscriptBuilder.filterNodes uses it
 * as its final sort.
 */
package com.lorlator.appl.transcript;

import com.lorlator.tree.TreeNode;

import java.sql.Timestamp;
import java.util.Comparator;

class EntryTimestampComparator implements Comparator<TreeNode<TranscriptEntry>>
{
   final TranscriptBuilder builder;
   EntryTimestampComparator(TranscriptBuilder param1) { this.builder = param1; }

   @Override
   public final int compare(TreeNode<TranscriptEntry> o1, TreeNode<TranscriptEntry> o2)
   {
      int returnVal = 0;

      Timestamp updOn = o1.entry.validityRange.start.orNull();
      Timestamp updOnOther = o2.entry.validityRange.start.orNull();

      // Example: o1 has no start and o2 has one, so the result is 1 and o1 sorts after o2; when
      // both lack a start they compare equal.
      if (updOn == null) {
         returnVal = (updOnOther == null) ? 0 : 1;
      } else if (updOnOther == null) {
         returnVal = -1;
      } else {
         returnVal = updOnOther.compareTo(updOn);
      }
      return returnVal;
   }
};
