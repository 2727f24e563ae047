/*
 * Counts transcripts per status column over a time interval, either for one collection
 * (countByCourse) or split by offering code (countByGroup). Each transcript's event date is picked
 * by its matching column from dates converted between the course's time zone and the report's time
 * zone (timestampFor). countCoursesInYear loads one member's transcripts from the database for a
 * padded window around a year, then counts them against the exact year. sumCounts totals any of
 * the returned maps.
 */
package com.lorlator.appl.coursestatus;

import com.google.common.collect.Lists;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.transcript.CourseStatusRules;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptTimeRange;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.report.chart.CourseColumn;
import com.lorlator.training.transcript.CoursesStatusChartData;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Counts transcripts per course status column.
 */
public class CourseStatusCounter {

    /**
     * Adds up every column's count; an empty map gives 0.
     */
    public static int sumCounts(Map<CourseColumn, Integer> counts) {
        int sum = 0;
        for (int count : counts.values()) {
            sum += count;
        }
        return sum;
    }

    public static Timestamp timestampFor(CourseColumn col, Transcript transcript,
            Map<String, TimeZone> courseZones, TimeZone reportZone) {

        // A missing column or transcript has no date, and countByCourse then skips the transcript.
        if (col == null || transcript == null) {
            return null;
        }

        // The course time zone is looked up by the transcript's owner display name, so the zone
        // map must be keyed by that name.
        TimeZone courseZone = courseZones.get(transcript.getOwnerDisplayName());
        TranscriptTimeRange range = new TranscriptTimeRange(transcript, courseZone, reportZone);

        // The column decides which of the registered, started, completed or expiry dates it
        // counts; all four are first converted for the course and report zones.
        Timestamp result = col.selectDate(range.getRegisteredDate(), range.getStartedDate(),
                            range.getCompletedDate(), range.getExpiryDate());

        return result;
    }

    /**
     * Returns a map in column order that starts every column at zero. Example: columns with
     * statuses A and B, plus transcripts with status A dated inside the interval, status C, and
     * status A with no module id, give {A=1, B=0}.
     */
    public static Map<CourseColumn, Integer> countByCourse(CourseColumn[] cols,
            Collection<Transcript> transcripts, Range<Timestamp> interval,
            Map<String, TimeZone> courseZones, TimeZone reportZone) {

        Map<CourseColumn, Integer> counts = new LinkedHashMap<>();
        final Map<String, CourseColumn> colsByStatus = new HashMap<>();
        // If any input is null or there are no columns, the result is an empty map rather than
        // zeros.
        if (cols != null && cols.length > 0 && transcripts != null && interval != null) {
            for (final CourseColumn col : cols) {
                counts.put(col, 0);
                // Columns are found by status; if two columns share a status, both appear in the
                // counts but only the later one receives matches.
                colsByStatus.put(col.getStatus(), col);
            }
            for (final Transcript transcript : transcripts) {
                // Transcripts with no module id are never counted.
                if (transcript.getModuleId() != null) {
                    final CourseColumn col = colsByStatus.get(transcript.getCompletionStatus());
                    if (col != null) {
                        final Timestamp eventDate = timestampFor(col, transcript, courseZones, reportZone);
                        // A transcript counts only when its column's date exists and the interval
                        // contains it.
                        if (eventDate != null && interval.contains(eventDate)) {
                            counts.put(col, counts.get(col) + 1);
                        }
                    }
                }
            }
        }
        return counts;
    }

    /**
     * Splits the transcripts by offering code and runs countByCourse on each group, so every
     * group's map holds all the columns. The outer map is a HashMap, so the order of groups is not
     * kept.
     */
    public static Map<String, Map<CourseColumn, Integer>> countByGroup(
            CourseColumn[] cols, Collection<Transcript> transcripts,
            Range<Timestamp> interval, Map<String, TimeZone> courseZones,
            TimeZone reportZone) {
        final Map<String, Map<CourseColumn, Integer>> result = new HashMap<>();
        // Group the input transcripts by course offering
        final Map<String, Collection<Transcript>> transcriptsByCourse = new HashMap<>();
        for (final Transcript transcript : transcripts) {
            final String id = transcript.getOfferingCode();
            Collection<Transcript> transcriptGroup = transcriptsByCourse.get(id);
            // Transcripts with the same offering code, a null code included, share one group list.
            if (transcriptGroup == null) {
                transcriptGroup = new ArrayList<>();
                transcriptsByCourse.put(id, transcriptGroup);
            }
            transcriptGroup.add(transcript);
        }
        // Count the transcripts per course offering
        for (final Map.Entry<String, Collection<Transcript>> entry : transcriptsByCourse.entrySet()) {
            final Map<CourseColumn, Integer> counts = countByCourse(cols, entry.getValue(), interval, courseZones, reportZone);
            result.put(entry.getKey(), counts);
        }
        return result;
    }

    /**
     * Counts a member's transcripts per status column within the given year.
     */
    public static Map<CourseColumn, Integer> countCoursesInYear(
            Connection cx, CalendarFactory calendarFactory, TimeZone reportZone, int year, String memberID) {
        // The status columns come from the shared chart data instance, so this count uses the same
        // columns as the course status chart.
        CourseColumn[] cols = CoursesStatusChartData.getInstance().getStatusColumns();

        // The year runs from the start of the given year to the start of the next; for example,
        // 2020 gives the start of 2020 to the start of 2021.
        Timestamp start = EKPDate.getFromYear(year, calendarFactory);
        Timestamp end = EKPDate.getFromYear(year+1, calendarFactory);
        Range<Timestamp> yearRange = new Range<>(start, end);

        // Fetch from one day before to one day after the year,
        // because transcript timezones may not be equal to report timezone.
        start = adjustDate(calendarFactory, yearRange.start.orNull(), -1);
        end = adjustDate(calendarFactory, yearRange.end.orNull(), 1);
        Range<Timestamp> fetchRange = new Range<>(start, end);

        TranscriptDao daoForMember = new TranscriptDao(cx);
        // Transcripts are fetched for the padded window only, then matched to courses so each can
        // be given its course's time zone.
        List<Transcript> memberTranscripts = daoForMember.findByMembers(Lists.newArrayList(memberID), fetchRange, true);
        Map<String, TimeZone> courseZones = CourseStatusRules.getCourseTimeZones(new ConnectionCourseSource(cx), memberTranscripts);
        // Counting uses the exact year range, not the padded fetch range, so a transcript from the
        // extra days counts only if its converted date falls inside the year.
        return CourseStatusCounter.countByCourse(cols, memberTranscripts, yearRange, courseZones, reportZone);
    }

    /**
     * Moves a timestamp by whole days through the calendar factory; a negative count moves it
     * earlier.
     */
    private static Timestamp adjustDate(CalendarFactory calendarFactory, Timestamp orig, int addedDays) {
        return EKPDate.adjustTimestampByDays(calendarFactory, orig.getTime(), addedDays);
    }
}
