/*
 * Wraps TranscriptBuilder.rowForTranscript in a Guava Function, mapping each transcript to a row
 * with the builder passed at construction.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.Transcript;

class TranscriptToRow
implements
Function<Transcript,
CourseRow>
{
TranscriptToRow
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
final Transcript completion
)
{
return TranscriptBuilder
       .rowForTranscript
       (
       consumer
      ,completion
       )
      ;
}

final TranscriptBuilder consumer
  ;
}
