/*
 * Wraps TranscriptBuilder.rowForCourse in a Guava Function, applying it to each course passed in
 * with the builder given at construction.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.course.Course;

class CourseToRow
implements
Function<Course, CourseRow>
{
CourseToRow
(
final TranscriptBuilder consumer
)
{
  this
  .consumer=consumer
  ;
}

@Override
public CourseRow
apply
(
final Course course
)
{
return TranscriptBuilder
       .rowForCourse
       (
       consumer
      ,course
       )
      ;
}

final TranscriptBuilder consumer
  ;
}
