/*
 * Orders transcript nodes by their grade's end date; commons-lang ObjectUtils.compare ranks a null
 * end date before any real date.
 */
package com.lorlator.appl.credit.resolve;

import com.lorlator.dao.enrollment2.TranscriptNode;

import java.util.Comparator;

import org.apache.commons.lang.ObjectUtils;

final class DateComparator implements Comparator<TranscriptNode> {
    @Override
    public int compare(TranscriptNode first, TranscriptNode second) {
        return ObjectUtils.compare(first.getGrade().getEndDate(), second.getGrade().getEndDate());
    }
}
