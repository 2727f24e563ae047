package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Fills the builder's three lists for one term and subject; subclasses change the term source.
 */
class EntryCollector {
    final TranscriptBuilder2 builder;

    EntryCollector(final TranscriptBuilder2 builder) {
        this.builder = builder;
    }

    public void collect2() {
        final Timestamp since = builder.getSettings().getEffectiveDate();
        // The primary list gets at most one entry: the latest record passing the timed filter.
        builder.addIfPresent(builder.getEntries(), collectAt(since, builder.term, builder.subject));
        builder.addAllIfPresent(builder.getSecondaryEntries(), collectListAt(since, builder.term, builder.subject));
        builder.addAllIfPresent(builder.fallbackEntries, collectByCourse(builder.term, builder.subject));
    }

    public TranscriptGroup collectAt(final Timestamp since, final String term, final String subject) {
        final List<TranscriptRecord> courses = (List<TranscriptRecord>) builder.recordsForCourse(term).stream().filter(builder.timedFilter(since, term, subject)).collect(Collectors.toList());
        return builder.createEntry(TranscriptRecord.pickLatest(courses));
    }

    public List<TranscriptGroup> collectListAt(final Timestamp since, final String term, final String subject) {
        final List<TranscriptGroup> result = Lists.newArrayList();
        final Collection<TranscriptRecord> records = builder.recordsForCourse(term);
        final boolean singlePass = TranscriptEntry3.singlePass();

        // Records updated on the cutoff's day with a passing status. More than one switches to
        // picking the latest instead of the best.
        final List<TranscriptRecord> redesigned = (List<TranscriptRecord>) records.stream().filter(r -> isOnSameDay(since, r)).filter(EntryCollector::isSpecialEntry).collect(Collectors.toList());

        final List<TranscriptRecord> courses = (List<TranscriptRecord>) records.stream().filter(builder.sinceFilter(since, term, subject)).collect(Collectors.toList());
        // Applies only with repeats allowed and transfer excluded; without singlePass it returns
        // before the best pick.
        if (builder.isAllowRepeats() && !builder.isIncludeTransfer() && redesigned.size() > 1) {
            builder.addIfPresent(result, builder.createEntry(TranscriptRecord.pickLatest(courses)));
            if (!singlePass)
                return result;
        }

        builder.addIfPresent(result, builder.createEntry(TranscriptRecord.pickBest(courses)));
        return result;
    }

    private boolean sameDay(final Timestamp left, final Timestamp right) {
        // A null left side never matches; the right side must not be null.
        return left != null && Clock.dayOf(left).equals(Clock.dayOf(right));
    }

    public List<TranscriptGroup> collectByCourse(final String term, final String subject) {
        final List<TranscriptGroup> result = Lists.newArrayList();
        final List<TranscriptRecord> known = (List<TranscriptRecord>) builder.recordsForCourse(term).stream().filter(builder.matchFilter(term, subject)).collect(Collectors.toList());
        builder.addIfPresent(result, builder.createEntry(TranscriptRecord.pickBest(known)));
        return result;

    }

    private static boolean isSpecialEntry(final TranscriptRecord record) {
        return CourseStatus.isPassing(record.getStatus());
    }

    private boolean isOnSameDay(final Timestamp since, final TranscriptRecord r) {
        return sameDay(r.getUpdatedDate(), since);
    }
}
