/*
 * Guava predicate over transcript records that rejects only records that are DEACTIVATED and whose
 * id equals their source id; the ids are compared null-safely, so two null ids count as equal, and
 * every other record passes.
 */
package com.lorlator.custom.jlr.filter;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptRecord;

import org.apache.commons.lang3.StringUtils;

final class ActiveUnitFilter
  implements Predicate<TranscriptRecord>
{
  @Override
  public boolean apply(TranscriptRecord record)
  {
    return (record.getStatus() != CourseStatus.DEACTIVATED) || (!StringUtils.equals(record.getId(), record.getSourceId()));
  }
}
