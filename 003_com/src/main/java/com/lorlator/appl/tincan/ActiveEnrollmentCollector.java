/*
 * Collects, for each course key built from a class and section id, the ids of transcripts whose
 * completion status is not started or in process, loaded for the context's other user. The
 * required and optional entry hooks both run the same collection and never add to the entry list,
 * and every entry is allowed. The only output is therefore the multimap read through
 * getLearnersByCourse once the base builder has run.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.HashMultimap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.view.course.model.CourseKey;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActiveEnrollmentCollector extends AbstractEntryBuilder {
  /**
   * A null collection makes getAllowedKeys return an empty set.
   */
  private Collection<String> allowedKeys;
  /**
   * As a HashMultimap, it stores each transcript id once per course key, so repeated calls for the
   * same class and section add no duplicates.
   */
  private HashMultimap<CourseKey, String> learnersByCourse;

  public ActiveEnrollmentCollector(TincanStatementContext context, Collection<String> allowedKeys) {
    super(context, true, true);
    this.allowedKeys = allowedKeys;
    learnersByCourse = HashMultimap.create();
  }

  private void collectUnfinished(Enrollment enrollment, String classId, String sectionId) {
    List<Transcript> transcripts = TincanItemLoader.load(classId, sectionId, courseContext.getOtherUser().getId());
    // With no transcripts, no course key is created, so such courses never appear in the multimap.
    if ((transcripts == null) || transcripts.isEmpty())
      return;

    CourseKey cm = new CourseKey(classId, sectionId);
    for (Transcript transcript : transcripts) {
      CourseStatus status = transcript.getCompletionStatus();
      if (status.equals(CourseStatus.NOT_STARTED) || status.equals(CourseStatus.IN_PROCESS))
        learnersByCourse.put(cm, transcript.getId());
    }
  }

  @Override
  protected void addEntries(Enrollment enrollment, String classId, String sectionId, List<TincanAction2> entries) {
    collectUnfinished(enrollment, classId, sectionId);
  }
  
  @Override
  protected void addOptionalEntries(Enrollment enrollment, String classId, String sectionId, List<TincanAction2> entries) {
    collectUnfinished(enrollment, classId, sectionId);
  }

  @Override
  protected Set<String> getAllowedKeys() {
    if (allowedKeys != null)
      return new HashSet<>(allowedKeys);
    
    return new HashSet<>();
  }
  
  @Override
  protected boolean isEntryAllowed(Enrollment enrollment, String classId, String sectionId, boolean optional) {
    return true;
  }

  public HashMultimap<CourseKey, String> getLearnersByCourse() {
    return learnersByCourse;
  }
}
