/*
 * Counts transcript entries per status key within a date range, either for one collection or split
 * by group key. countByCourse matches each entry to a CourseKey through its status key. It asks
 * that key which of the entry's timestamps applies, and counts the entry only if that timestamp
 * lies in the range. countByGroup buckets entries by group and runs countByCourse on each bucket.
 * countCourseStatuses loads one student's entries for a calendar year from the database and then
 * counts them.
 */
package com.lorlator.appl.courselist;

import com.google.common.collect.Lists;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.transcript.CourseTallies;
import com.lorlator.appl.transcript.TimestampBounds;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.report.status.CourseKey;
import com.lorlator.transcript.CoursesStatusChartData;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CourseCounter {


    /**
     * When StatusHelper.getFlags returns null, every value is added, e.g. {A=2, B=3} gives 5; an
     * empty map gives 0.
     */
    public static int sumCounts(Map<CourseKey, Integer> counts) {
        int[] flags = StatusHelper.getFlags();
        int result = 0;
        int[] flagsCopy = flags;

        for (Integer value : counts.values()) {
            result += value;
            if (flagsCopy != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns null if either the course or the entry is null. Otherwise it builds the entry's
     * start, end, completion and update timestamps from the zone registered under the entry's zone
     * id plus the given default zone. The course key then chooses which of those timestamps
     * counts.
     */
    public static Timestamp toTimestamp(CourseKey course, TranscriptEntry3 entry, Map<String, TimeZone> timezones, TimeZone timezone) {
        if (course != null && entry != null) {
            TimestampBounds bounds = new TimestampBounds(entry, timezones.get(entry.getTimeZoneId()), timezone);
            return course.selectTimestamp(bounds.getStart(), bounds.getEnd(), bounds.getCompleted(), bounds.getUpdated());
        } else {
            return null;
        }
    }

    /**
     * The LinkedHashMap keeps the order of the courses array, and every course starts at zero, so
     * unmatched courses still appear. Null or empty courses, null entries or a null range give an
     * empty map.
     */
    public static Map<CourseKey, Integer> countByCourse(CourseKey[] courses, Collection<TranscriptEntry3> entries, DateRange<Timestamp> dateRange, Map<String, TimeZone> timezones, TimeZone timeZone) {
        int[] flags = StatusHelper.getFlags();
        Map<CourseKey, Integer> result = new LinkedHashMap();
        Map<String, CourseKey> lookup = new HashMap();
        int[] flagsCopy = flags;
        if (courses != null && courses.length > 0 && entries != null && dateRange != null) {
            CourseKey[] courseArray = courses;
            int count = courseArray.length;

            int index = 0;
            while (index < count) {
                CourseKey course = courseArray[index];
                // Courses are indexed by getKey so each entry's status key is matched by one
                // lookup; if two courses share a key, the later one receives the matches.
                result.put(course, 0);
                lookup.put(course.getKey(), course);
                index++;
                if (flagsCopy != null) {
                    break;
                }
            }

            for (TranscriptEntry3 entry : entries) {
                // With null flags, entries that have no status are skipped before any lookup.
                if (entry.getStatus() == null && flagsCopy == null) {
                    continue;
                }
                CourseKey course = lookup.get(entry.getStatusKey());
                if (course != null) {
                    Timestamp ts = toTimestamp(course, entry, timezones, timeZone);
                    // Example: an entry whose chosen timestamp lies inside the range raises its
                    // course's count from 0 to 1; a null or out-of-range timestamp leaves the
                    // count unchanged.
                    if (ts != null && dateRange.contains(ts)) {
                        result.put(course, result.get(course) + 1);
                    }
                }

                if (flagsCopy != null) {
                    return result;
                }
            }

            return result;
        }

        return result;
    }

    /**
     * Entries are bucketed by group key in a HashMap, so the outer map has no defined order and
     * lists only groups that have entries.
     */
    public static Map<String, Map<CourseKey, Integer>> countByGroup(CourseKey[] courses, Collection<TranscriptEntry3> entries, DateRange<Timestamp> dateRange, Map<String, TimeZone> timezones, TimeZone timezone) {
        Map<String, Map<CourseKey, Integer>> result = new HashMap();
        int[] flags = StatusHelper.getFlags();
        Map<String, Collection<TranscriptEntry3>> entryMap = new HashMap();
        int[] flagsCopy = flags;

        for (TranscriptEntry3 entry : entries) {
            String group = entry.getGroupKey();
            Collection<TranscriptEntry3> within = entryMap.get(group);
            if (within == null) {
                within = new ArrayList();
                entryMap.put(group, within);
            }

            within.add(entry);
            if (flagsCopy != null) {
                break;
            }
        }

        for (Map.Entry<String, Collection<TranscriptEntry3>> item : entryMap.entrySet()) {
            // Each group is counted separately, with the same courses, range and time zones for
            // every bucket.
            Map<CourseKey, Integer> counts = countByCourse(courses, item.getValue(), dateRange, timezones, timezone);
            result.put(item.getKey(), counts);
            if (flagsCopy != null) {
                break;
            }
        }

        return result;
    }

    /**
     * The counting range runs from the start of year to the start of year+1. Entries are fetched
     * over that range widened by one day at each end, and countByCourse then filters them against
     * the exact year range after time zones are applied.
     */
    public static Map<CourseKey, Integer> countCourseStatuses(Connection connection, CalendarFactory calendarFactory, TimeZone timeZone, int year, String studentId) {
        CourseKey[] courseKeys = CoursesStatusChartData.getInstance().getStatusKeys();
        DateRange<Timestamp> pdr = new DateRange(EKPDate.getFromYear(year, calendarFactory), EKPDate.getFromYear(year + 1, calendarFactory));
        DateRange<Timestamp> adr = new DateRange(shiftByDays(calendarFactory, (Timestamp)pdr.start.orNull(), -1), shiftByDays(calendarFactory, (Timestamp)pdr.end.orNull(), 1));
        TranscriptDao2 transcriptDao = new TranscriptDao2(connection);
        List<TranscriptEntry3> entries = transcriptDao.findForUsers(Lists.newArrayList(new String[]{studentId}), adr, true);
        Map<String, TimeZone> timeZones = CourseTallies.loadTimeZones(new ConnectionProvider(connection), entries);
        return countByCourse(courseKeys, entries, pdr, timeZones, timeZone);
    }


    /**
     * Moves a timestamp by whole days through EKPDate with the given calendar factory; a negative
     * count moves it earlier, and ts must not be null.
     */
    private static Timestamp shiftByDays(CalendarFactory f, Timestamp ts, int days) {
        return EKPDate.adjustTimestampByDays(f, ts.getTime(), days);
    }

}
