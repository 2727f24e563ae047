/*
 * Guava predicate bound to one target record that accepts the target itself and any record whose
 * parent id is the target's id; StringUtils.equals lets null ids match each other.
 */
package com.lorlator.custom.jlr.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.transcript.TranscriptRecord;

import org.apache.commons.lang3.StringUtils;

final class RecordMatchFilter implements Predicate<TranscriptRecord>
{
    final TranscriptRecord target;
    
    RecordMatchFilter(final TranscriptRecord target) {
        this.target = target;
    }
    
    @Override
    public boolean apply(final TranscriptRecord input) {
        return StringUtils.equals(input.getParentId(), this.target.getId()) || StringUtils.equals(input.getId(), this.target.getId());
    }
}
