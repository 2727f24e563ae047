/*
 * Builds a row for a transcript within the registered course. It finds the program membership by
 * the transcript's program code, names the row from that membership's display name for the
 * transcript locator, and derives the outcome from the completion status.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.transcript.Transcript;

class TranscriptToSectionRow
implements
Function<Transcript, CourseRow>
{
                  TranscriptToSectionRow
(
final TranscriptBuilder consumer,
final Course            registration
)
{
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
public CourseRow
apply
(
final Transcript completion
)
{
        // The program code must map to a membership, since its display name is read next.
        final Enrollment
                enrollment=TranscriptBuilder
                          .programMemberships
                           (
                           consumer
                           )
                          .get
                           (
                           completion
                          .programCode
                           (
                           )
                           )
                           ;
// The transcript's owner name is passed where SectionToRow passes the section's progress code.
return TranscriptBuilder
       .createRow
         (
         consumer
       ,enrollment
       ,enrollment
        .displayName
         (
         completion
       .locator
         (
         )
         )
       ,TranscriptBuilder.outcomeOf(completion.completionStatus(), registration)
       ,registration
       ,completion
       .ownerName
         (
         )
         );
}

  final         Course registration
    ;

  final TranscriptBuilder consumer
    ;
}
