/*
 * Adapts TranscriptBuilder2 to find re-enrollment groups. getReenrollEntries runs one
 * CatalogEntryCollector per catalog course that passes courseFilter, picks a group with the
 * overridden selectEntry after each collector, and clears the lists before the next course. The
 * reenroll flag is captured in setAllowRepeats while the parent flag is forced to false, and it
 * makes selectEntry skip primary groups with passing or special courses. copyFor carries the flag
 * into term copies through that same setter.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.group.CatalogCourse;
import com.lorlator.appl.course.CourseStatus;

import java.util.List;

public class ReenrollTranscriptBuilder extends TranscriptBuilder2 {
    private boolean reenroll;

    public List<TranscriptGroup> getReenrollEntries() {
        final boolean singlePass = TranscriptEntry3.singlePass();
        final List<TranscriptGroup> reenrollGroups = Lists.newArrayList();
        // Nothing is collected unless the current record is countable, following SHARED links
        // through the record table.
        if (this.isCountable(this.getRecord())) {
            for (final EntryCollector collector : this.buildReenrollCollectors()) {
                collector.collect2();
                final TranscriptGroup entry = this.selectEntry();
                if (entry != null && !entry.isExcluded()) {
                    reenrollGroups.add(entry);
                }
                // Without clearing, groups from the previous catalog course would compete in the
                // next selectEntry.
                this.clearEntries();

                if (singlePass)
                    break;
            }
        }
        return reenrollGroups;
    }

    @Override
    protected TranscriptGroup selectEntry() {
        final Ordering<TranscriptGroup> order = TranscriptGroup.ordering(this.getSettings().getEffectiveDate());
        if (!this.getEntries().isEmpty()) {
            final TranscriptGroup top = order.min(this.getEntries());
            if ((!this.reenroll || !this.hasSpecialCourse(top)) && !top.isPassed() && !this.hasEnrollmentCourse(top))
                return top;
        }
        if (this.getSecondaryEntries().isEmpty()) {
            return null;
        }
        final TranscriptGroup top = order.min(this.getSecondaryEntries());
        return !top.isPassed() && !this.hasEnrollmentCourse(top) ? top : null;
    }

    @Override
    protected boolean isCountable(final TranscriptRecord r) {
        if (r != null) {
            // A SHARED record is judged by the record stored under its linked id and its own term;
            // a missing linked record yields false through the null check.
            return r.getStatus() == CourseStatus.SHARED ? this.isCountable(this.getRecordTable().get(r.getLinkedRecordId(), r.getTerm())) : CourseStatus.isCountable(r.getStatus());
        }
        return false;
    }

    private boolean hasSpecialCourse(final TranscriptGroup entry) {
        final boolean singlePass = TranscriptEntry3.singlePass();
        for (final TranscriptEntry2 group : entry.getEntries()) {
            if (CourseStatus.isPassing(group.getStatus()) || CourseStatus.isSpecial(group.getStatus())) {
                return true;
            }
            // In single-pass mode only the group's first entry is inspected; the same holds in
            // hasEnrollmentCourse when multi-pass is off.
            if (singlePass)
                break;
        }
        return false;
    }

    private boolean hasEnrollmentCourse(final TranscriptGroup entry) {
        final boolean multiPass = TranscriptEntry3.multiPass();
        for (final TranscriptEntry2 group : entry.getEntries()) {
            if (CourseStatus.isEnrollment(group.getStatus()) || CourseStatus.isSpecial(group.getStatus())) {
                return true;
            }
            if (!multiPass)
                break;
        }
        return false;
    }

    private List<EntryCollector> buildReenrollCollectors() {
        final List<EntryCollector> collectors = Lists.newArrayList();
        final boolean singlePass = TranscriptEntry3.singlePass();
        for (final CatalogCourse course : FluentIterable.from(this.getCatalogCourses()).filter(this.courseFilter())) {
            collectors.add(new CatalogEntryCollector(this, course));

            if (singlePass)
                break;
        }
        return collectors;
    }

    @Override
    protected TranscriptBuilder2 copyFor(final String term) {
        final ReenrollTranscriptBuilder builder = new ReenrollTranscriptBuilder();
        builder.setSettings(this.getSettings());
        builder.currentRecord = this.getRecord();
        builder.term = term;
        // A null subject makes each term copy accept records of any subject; catalog courses are
        // not copied and keep the empty default.
        builder.subject = null;
        builder.setRecordTable(this.getRecordTable());
        builder.setContext(context);
        builder.includeUngraded = this.includeUngraded;
        // Goes through the override, so the copy receives reenroll and a false parent flag.
        builder.setAllowRepeats(this.reenroll);
        builder.setMaxDays(this.getMaxDays());
        builder.setCurrentOnly(this.isCurrentOnly());
        builder.setApplyCourseRules(this.hasCourseRules());
        builder.setIncludeTransfer(this.isIncludeTransfer());
        builder.substituteMode = this.substituteMode;
        return builder;
    }

    @Override
    protected boolean isPassing(final TranscriptRecord r) {
        // Also counts any countable status as passing; isAccepted widens its parent check the same
        // way.
        return super.isPassing(r) || CourseStatus.isCountable(r.getStatus());
    }

    @Override
    protected boolean isAccepted(final TranscriptRecord r) {
        return super.isAccepted(r) || CourseStatus.isCountable(r.getStatus());
    }

    @Override
    public TranscriptBuilder2 setAllowRepeats(final boolean value) {
        this.reenroll = value;
        return super.setAllowRepeats(false);
    }
}
