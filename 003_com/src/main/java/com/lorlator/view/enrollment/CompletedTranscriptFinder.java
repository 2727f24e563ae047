/*
 * Finds, for a displayed course section, a transcript entry that counts as completed for the
 * registered course, either by its own completion status or by a completed progress entry looked
 * up through the TranscriptBuilder. Candidates come from an index keyed by course id. Whether more
 * than the first candidate is checked depends on Markers.current().
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.transcript.Transcript;

import java.io.Serializable;

class CompletedTranscriptFinder
implements
Function<CourseItem, Transcript>
{
                  CompletedTranscriptFinder
(
final TranscriptBuilder               consumer,
final ImmutableListMultimap<Serializable,Transcript> relationships,
final Course            registration
)
{
  this
  .relationshipIndex
=relationships
  ;

  this
  .consumer
=consumer
  ;

  this
  .registration
=registration
  ;
}

@Override
public Transcript
apply
(
final CourseItem displayedSection
)
{
final String[] markers=Markers
                                 .current
                                 (
                                 )
                                 ;
// Guava's multimap get returns an empty list for an unknown key, so a section with no indexed
// transcripts yields null.
for(Transcript completion:relationshipIndex
        .get
         (displayedSection
         .courseId
         (
         )
         )
         ){
  // A null markers array also admits a first entry whose course id differs from the
  // registration's.
  if(registration
    .courseId
     (
     )
   .equals
     (
     completion
     .courseId
     (
     )
     )
     ||
     markers
     ==null)
{
                        if(CourseStatus
            .isComplete
             (completion
             .completionStatus
             (
             )
             )
   )
                                return completion
  ;
// Only reached when the status alone is not complete; if no progress entry exists under the
// progress id, this candidate is skipped.
ProgressEntry
        progressEvent=TranscriptBuilder
                     .progressEntries
                      (
                      consumer
                      )
                      .get
                       (completion
                      .progressId
                       (
                       )
                       )
                       ;
if(progressEvent
       !=null
    &&progressEvent
      .isCompleted
       (
       )
  )
                                return completion
  ;
}
// without markers only the first entry is examined
if(        markers
   ==null  )
{
break;
}
}
// Null means no examined candidate was complete.
return          null
       ;
}

final ImmutableListMultimap<Serializable, Transcript
                            > relationshipIndex
  ;

final TranscriptBuilder consumer
  ;

final Course            registration
  ;
}
