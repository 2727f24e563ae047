/*
 * Sorts rows for display with one ComparisonChain, which stops at the first key that differs. The
 * section rules map is shared with a PriorityFunction that reads it at compare time. The caption
 * collator takes its locale from the builder's context.
 */
package com.lorlator.view.enrollment;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.progress.Outcome;

import java.text.Collator;
import java.util.Comparator;

/**
 Orders rows by outcome, then by date, then by the section sequence of
 their code, then by caption.
 */

class RowComparator
implements
Comparator<CourseRow>
{
                  RowComparator
(
final TranscriptBuilder        consumer,
final ImmutableMap<String, CourseItem> sectionMap
)
{
  owner
=consumer
  ;

  rules
=sectionMap
  ;

// Needs owner to be assigned first, since the locale is read through it.
cultural
=Collator.getInstance
(TranscriptBuilder.context
  (owner
  ).getLocale
  ())
  ;

// Codes with a section sort by ascending sequence. Codes without one map to null and go after all
// others, and they tie with each other, so the caption decides.
sorting
=Ordering.natural
   ( 
   ).nullsLast
   (
   ).onResultOf
    (
    new PriorityFunction
        (
        this
        )
    )
  ;
}

@Override
public int
compare
(
final CourseRow leftRow,
final CourseRow rightRow
)
{
 // Outcomes are ranked by the reverse of Outcome.BEST_TO_WORST. Dates ascend, with null dates
 // last. Example: for equal outcome and date, with codes mapping to sequences 2 and 1, the second
 // row comes first.
 return ComparisonChain
       .start
       (
       ).compare
         (
         CourseRow.priority
                  (
                  leftRow
                  ),
         CourseRow.priority
                  (
                  rightRow
                  ),
         Outcome.BEST_TO_WORST
                .reverse
                (
                )
         ).compare
           (
           CourseRow.date
                (
                leftRow
                ),
           CourseRow.date
                (
                rightRow
                ),
           Ordering.natural
                   (
                   ).nullsLast
                   (
                   )
           ).compare
             (
             CourseRow.code
                  (
                  leftRow
                  ),
             CourseRow.code
                  (
                  rightRow
                  ),
             sorting
             ).compare
               (
               CourseRow.caption
                    (
                    leftRow
                    ),
               CourseRow.caption
                    (
                    rightRow
                    ),
               cultural
               ).result
                 (
                 )
                  ;
}

final Collator                 cultural;

final Comparator<String>       sorting;

final ImmutableMap<String,CourseItem> rules;

final TranscriptBuilder                owner;
}
