/*
 * Turns a row code into its section's sequence number by looking the code up in the comparator's
 * rules map.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.enrollment.CourseItem;

class PriorityFunction
implements
Function<String, Integer>
{
                  PriorityFunction
(
final RowComparator comparator
)
{
  this
  .comparator=comparator
  ;
}

@Override
public Integer
apply
(
final String    half
)
{
final CourseItem
        section=comparator
       .rules
       .get
        (
        half
        )
       ;
// Null for an unknown code, which RowComparator's nullsLast ordering puts last.
return section==null
     ? null
     : Integer.valueOf
       (section
       .sequence
       ()
       )
       ;
}

final RowComparator comparator
  ;
}
