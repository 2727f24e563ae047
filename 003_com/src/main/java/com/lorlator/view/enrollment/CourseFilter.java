/*
 * Decides whether a course is kept: its course key must be in the assigned map, its transcript
 * must carry one of CourseStatus.activeStatuses, and its progress entry must be absent or not
 * completed. The transcript and progress lookups both go through the shared TranscriptBuilder.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.transcript.Transcript;

import java.io.Serializable;

class CourseFilter
implements
Predicate<Course>
{
CourseFilter
(
final TranscriptBuilder consumer,
final ImmutableMap<Serializable, Course> courses
)
{
  this
  .consumer
=consumer
  ;

 assigned
=courses

  ;
}

@Override
public boolean
apply
(
final Course registration
)
{
// Shared courses are looked up under their shared id, others under their own course id.
final Serializable completedByKey
    =registration
     .isShared
     (
     )
   ? registration
     .sharedId
     (
     )
   : registration
     .courseId
     (
     )
     ;
final Transcript
        completedBy=TranscriptBuilder
                   .transcripts
                    (
                    consumer
                    )
                   .get
                    (
                    completedByKey
                    )
                    ;
// A course with no transcript under that key is rejected before any progress lookup.
if (completedBy==null
   )return false;

final ProgressEntry
        progressEntry=TranscriptBuilder
                     .progressEntries
                      (
                      consumer
                      )
                     .get
                      (
                      completedBy
                     .progressId
                      (
                      )
                      )
                      ;
// All three tests must pass; the assigned map is keyed by courseKey, not by the id used for the
// transcript lookup.
return assigned
     .containsKey
      (
      registration
     .courseKey
      (
      )
      )
    &&java.util.Arrays.asList(CourseStatus
    .activeStatuses
     (
     ))
    .contains
     (
     completedBy
    .completionStatus
     (
     )
     )
    &&(progressEntry
     ==null
    ||!(progressEntry
       .isCompleted
       (
       )
      )
     )
     ;
}

final ImmutableMap<Serializable,Course> assigned
  ;

final TranscriptBuilder consumer
  ;
}
