/*
 * Matches a CourseSession when its type code equals the code of the SessionType given at
 * construction, for use with commons-collections filtering.
 */
package com.lorlator.custom.fresenius.course.rules;

import com.lorlator.appl.allocation.CourseSession;
import com.netdimensions.custom.fr.course.SessionType;

import org.apache.commons.collections4.Predicate;

class SessionTypePredicate implements Predicate {
  
  final SessionType sessionType;
  final CourseDocumentImporter handler;
  
  SessionTypePredicate(final CourseDocumentImporter handler, final SessionType sessionType) {
    this.handler = handler;
    this.sessionType =sessionType;
  }

  @Override
  public boolean evaluate(final Object session) {
    // Input that is not a CourseSession throws ClassCastException, and a null type code throws
    // NullPointerException.
    return (((CourseSession) session).getTypeCode().equals(this.sessionType.getCode()));
  }
  
}
