/*
 * Guava predicate that keeps a transcript record unless it is deactivated and its id equals its
 * original id, so a deactivated record with a changed id still passes.
 */
package com.lorlator.custom.jlr.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptRecord;

import org.apache.commons.lang3.StringUtils;

final class ActiveOrRenamedFilter implements Predicate<TranscriptRecord>
{
    @Override
    public boolean apply(final TranscriptRecord input) {
        return input.getStatus() != CourseStatus.DEACTIVATED || !StringUtils.equals(input.getId(), input.getOriginalId());
    }
}
