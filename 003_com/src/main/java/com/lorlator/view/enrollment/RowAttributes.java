/*
 * Exposes CourseRow.attributes as a Guava Function, returning the attribute map stored when the
 * row was constructed.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

class RowAttributes
implements
Function<CourseRow, ImmutableMap<String, Object>>
{
                  RowAttributes
(
final TranscriptBuilder consumer
)
{}

@Override
public ImmutableMap<String, Object>
apply
(
final CourseRow row
)
{
return CourseRow.attributes
       (
       row
       );
}
}
