/*
 * Fills a builder's three result lists for one term and subject. collect2 takes the primary
 * entry's start time as the cutoff. It then stores the latest TimedMatchPredicate match in the
 * primary list, the collectListAt results in the secondary list and the earliest
 * CourseMatchPredicate match in the fallback list. Every lookup reads its candidates from
 * TranscriptResolver2.entriesFor for the term and turns the chosen entry into a record with
 * toRecord.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class EntryCollector {
    final TranscriptResolver2 builder;

    EntryCollector(final TranscriptResolver2 builder) {
        this.builder = builder;
    }

    public void collect2() {
        // primaryEntry must return an entry here, because its start time bounds both of the dated
        // lookups.
        final Timestamp since = TranscriptResolver2.primaryEntry(builder).getStartTime();
        TranscriptResolver2.addResults(builder, TranscriptResolver2.primaryList(builder), collectAt(since, builder.term, builder.department));
        TranscriptResolver2.addResults(builder, TranscriptResolver2.secondaryList(builder), collectListAt(since, builder.term, builder.department));
        TranscriptResolver2.addResults(builder, TranscriptResolver2.fallbackList(builder), collectByCourse(builder.term, builder.department));
    }

    public EvaluatedRecord collectAt(final Timestamp since, final String term, final String subject) {
        final List<TranscriptEntry3> courses = TranscriptResolver2.entriesFor(builder, term).stream().filter(new TimedMatchPredicate(builder, since, term, subject)).collect(Collectors.toList());
        return TranscriptResolver2.toRecord(builder, TranscriptEntry3.latestEntry(courses));
    }

    /**
     * Picks the earliest SinceDatePredicate match, unless the builder is lenient, not strict, and
     * more than one passing entry starts on the cutoff's day. In that case the latest match is
     * added first and, in multi-pass mode, returned alone. Example: two such entries with a null
     * string table give a list of the latest match followed by the earliest.
     */
    public List<EvaluatedRecord> collectListAt(final Timestamp since, final String term, final String subject) {
        final List<EvaluatedRecord> result = Lists.newArrayList();
        final Collection<TranscriptEntry3> records = TranscriptResolver2.entriesFor(builder, term);
        final boolean singlePass = Transcript.getStringTable() == null;

        final List<TranscriptEntry3> redesigned = records.stream().filter(r -> isOnSameDay(since, r)).filter(EntryCollector::isSpecialEntry).collect(Collectors.toList());

        final List<TranscriptEntry3> courses = records.stream().filter(new SinceDatePredicate(builder, term, subject, since)).collect(Collectors.toList());
        if (TranscriptResolver2.isLenient(builder) && !TranscriptResolver2.isStrict(builder) && redesigned.size() > 1) {
            TranscriptResolver2.addResults(builder, result, TranscriptResolver2.toRecord(builder, TranscriptEntry3.latestEntry(courses)));
            if (!singlePass)
                return result;
        }

        TranscriptResolver2.addResults(builder, result, TranscriptResolver2.toRecord(builder, TranscriptEntry3.earliestEntry(courses)));
        return result;
    }

    private boolean sameDay(final Timestamp left, final Timestamp right) {
        // A null entry start time never counts as the same day.
        return left != null && Clock.dayOf(left).equals(Clock.dayOf(right));
    }

    public List<EvaluatedRecord> collectByCourse(final String term, final String subject) {
        final List<EvaluatedRecord> result = Lists.newArrayList();
        final List<TranscriptEntry3> known = TranscriptResolver2.entriesFor(builder, term).stream().filter(new CourseMatchPredicate(builder, term, subject)).collect(Collectors.toList());
        TranscriptResolver2.addResults(builder, result, TranscriptResolver2.toRecord(builder, TranscriptEntry3.earliestEntry(known)));
        return result;

    }

    /**
     * Only entries with a passing course type count toward the same-day test in collectListAt.
     */
    private static boolean isSpecialEntry(final TranscriptEntry3 record) {
        return CourseStatus.isPassing(record.getCourseType());
    }

    private boolean isOnSameDay(final Timestamp since, final TranscriptEntry3 r) {
        return sameDay(r.getStartTime(), since);
    }
}
