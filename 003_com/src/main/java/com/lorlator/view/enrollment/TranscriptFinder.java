/*
 * Finds the live transcript for a displayed section among the transcripts indexed by its course
 * id, considering only entries of the registered course. A shared entry is first resolved to the
 * transcript stored under its shared id, and liveness is then judged on that resolved record.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.transcript.Transcript;

import java.io.Serializable;

class TranscriptFinder
implements
Function<CourseItem, Transcript>
{
                  TranscriptFinder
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
for(Transcript completion:relationshipIndex
        .get
         (displayedSection
         .courseId
         (
         )
         )
         ){
                        Transcript
                                record=completion
                                      ;
  // Unlike CompletedTranscriptFinder, a null markers array does not admit entries of other
  // courses, so a mismatching first entry yields null.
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
    ){
                        // The shared id must resolve to a transcript, or reading its status below
                        // throws NullPointerException.
                        if(completion
     .completionStatus
      (
      )==CourseStatus.SHARED   
  )
                                record

=TranscriptBuilder
  .transcripts
  (
  consumer
  )
  .get
     (completion
      .sharedId
      (
      )
      )
      ;
if(CourseStatus
       .isLive
        (record
        .completionStatus
        (
        )
        )
  )
                                return     record

  ;
}
// without markers only the first entry is examined
if(        markers
   ==null  )
{
break;
}
}
// Also reached when the index has no entries for the section's course.
return          null
       ;
}

final ImmutableListMultimap<Serializable, Transcript
                            > relationshipIndex
  ;

final TranscriptBuilder consumer
  ;

final Course              registration
  ;
}
