package com.lorlator.q.trainingfilter;

import com.google.common.base.Predicate;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.view.ViewContext;
import com.netdimensions._2010._03.traininghistory.TrainingRecord;

import java.sql.Timestamp;

class TrainingRecordFilter implements Predicate<CourseSection> {

    TrainingRecordFilter(TrainingHistoryLoader parent, TrainingRecord record) {
        this.filter = parent;
        this.record = record;
    }

    @Override
    public final boolean apply(CourseSection courseSection) {
        TrainingHistoryLoader.getFlags();
        boolean matches = TrainingHistoryLoader.sameDateFor(this.filter, (Timestamp) courseSection.getDateRange().start.orNull(), TrainingHistoryLoader.toTimestampFor(this.filter, this.record.getStartDate()))
                && TrainingHistoryLoader.sameDateFor(this.filter, (Timestamp) courseSection.getDateRange().end.orNull(), TrainingHistoryLoader.toTimestampFor(this.filter, this.record.getEndDate()));
        if (ViewContext.current() != null) {
            TrainingHistoryLoader.setFlags(new ViewContext[3]);
        }
        return matches;
    }

    final TrainingRecord record;
    final TrainingHistoryLoader filter;
}
