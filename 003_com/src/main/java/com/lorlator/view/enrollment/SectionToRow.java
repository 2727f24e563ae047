/*
 * Builds a row for a program membership. It takes the first section indexed under the membership's
 * course id, names the row in the student's language through LanguageBundleResolver, and hands
 * everything to TranscriptBuilder.createRow together with the registered course.
 */
package com.lorlator.view.enrollment;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.user.User;

import java.io.Serializable;

class SectionToRow
implements
Function<Enrollment, CourseRow>
{
                  SectionToRow
(
final TranscriptBuilder                 consumer,
final ImmutableListMultimap<Serializable, CourseItem> sections,
final User                student,
final Course              registration
)
{
  this
  .sectionsByCourse=sections
  ;

  this
  .consumer=consumer
  ;

  this
  .student=student
  ;

  this
  .registration=registration
  ;
}

@Override
public CourseRow
apply
(
final Enrollment programMembership
)
{
// The course id must have at least one indexed section, because get(0) on the empty list the
// multimap returns throws IndexOutOfBoundsException.
final CourseItem
        displayedSection=sectionsByCourse
                        .get
                         (programMembership
                         .courseId
                         (
                         )
                         )
                         .get
                          (
                          0
                          )
                          ;
// No outcome is passed here, unlike TranscriptToSectionRow, and the section's progress code takes
// the place of the transcript owner name used there.
return TranscriptBuilder
       .createRow
         (
         consumer
       ,programMembership
       ,LanguageBundleResolver
        .nameFor
         (
         student
       ,programMembership
         )
       ,null
       ,registration
       ,displayedSection
        .progressCode
         (
         )
         );
}

final ImmutableListMultimap<Serializable,CourseItem> sectionsByCourse
  ;

final TranscriptBuilder         consumer
  ;

final User                       student
  ;

final Course                     registration
  ;
}
