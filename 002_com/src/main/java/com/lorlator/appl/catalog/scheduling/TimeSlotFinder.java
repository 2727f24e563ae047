package com.lorlator.appl.catalog.scheduling;

import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.resourcedata.ResourceItem;
import com.lorlator.tx.catalog.session.Session;
import com.lorlator.util.DateRange;
import com.lorlator.view.catalog.timeline.TimeGroup;
import com.lorlator.view.catalog.timeline.TimeGrouper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Finds a free, bookable time slot for a {@link Session} by scanning forward
 * or backward from the original dates in half-hour increments.
 *
 * <h3>Algorithm</h3>
 * At each step the scan position is moved into working hours on a working
 * day, a candidate window is built from it and handed to
 * {@link #acceptSlot(DateRange, String)}, which applies a chain of
 * availability checks (database conflicts, blocked windows, capacity quotas,
 * grouped report conflicts) and, on success, updates the session's start and
 * end dates.
 *
 * <h3>Duration handling</h3>
 * The session's duration is the sum of its per-day working windows. Each
 * candidate window is built outward from the scan position, day by day, until
 * it covers the same working duration.
 */
public class TimeSlotFinder {

    // -----------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------

    /** Maximum number of 30-minute iterations to scan before giving up. */
    private static final int MAX_STEPS = 5840;

    /** Width of each scan step in minutes. */
    private static final int STEP_MINUTES = 30;

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    private final Connection connection;
    private final Session session;

    /**
     * Set at the start of {@link #find} and consulted by {@link #collectWindows}.
     * With {@link SearchDirection#CHECK_ONLY} windows are collected as a single
     * range.
     */
    private SearchDirection direction;

    // -----------------------------------------------------------------------
    // Construction
    // -----------------------------------------------------------------------

    public TimeSlotFinder(Connection connection, Session session) {
        this.connection = connection;
        this.session = session;
    }

    // -----------------------------------------------------------------------
    // Public entry points
    // -----------------------------------------------------------------------

    /**
     * Search forward from the original start date until an acceptable slot is found.
     *
     * @param groupingKey handed on to the slot check, which does not use it
     *
     * @return {@code true} if the session has no dates, or if an available
     *         slot was found and the session's dates have been updated;
     *         {@code false} otherwise
     */
    public boolean findForward(String groupingKey) {
        return find(SearchDirection.FIND_FORWARD, groupingKey);
    }

    /**
     * Search backward from the original end date until an acceptable slot is found.
     *
     * @param groupingKey see {@link #findForward}
     *
     * @return {@code true} if the session has no dates or an available slot
     *         was found; {@code false} otherwise
     */
    public boolean findBackward(String groupingKey) {
        return find(SearchDirection.FIND_BACKWARD, groupingKey);
    }

    /**
     * Check whether the session's start and end times both fall within
     * working hours.
     *
     * @return {@code true} if either date is missing or both lie within
     *         working hours; {@code false} otherwise
     */
    public boolean hasNoConflicts() {
        if (session.getStartDate() != null && session.getEndDate() != null) {
            if (slackMillis(session.getStartDate()) != 0) return false;
            if (slackMillis(session.getEndDate()) != 0) return false;
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Core search loop
    // -----------------------------------------------------------------------

    /**
     * Scan session slots one 30-minute increment at a time in the given
     * direction and stop when a conflict-free slot is found.
     *
     * <p>Each iteration moves the scan position into working hours on a
     * working day, then computes a candidate window from it that covers the
     * session's total working time. When the session's dates lie on one
     * calendar day, candidates spanning several days are skipped. With
     * {@link SearchDirection#CHECK_ONLY} only the current dates are checked.
     */
    public boolean find(SearchDirection direction, String version) {
        if (session.getStartDate() == null || session.getEndDate() == null) {
            return true; // nothing to do when dates are absent
        }

        this.direction = direction;

        if (direction == SearchDirection.CHECK_ONLY) {
            // Evaluate the existing dates as a single raw window.
            DateRange<Timestamp> existing = new DateRange<Timestamp>(
                    session.getStartDate(), session.getEndDate());
            return acceptSlot(existing, version);
        }

        boolean sameDay = compareDays(session.getStartDate(), session.getEndDate()) == 0;
        long requiredMillis = totalDuration(
                new DateRange<Timestamp>(session.getStartDate(), session.getEndDate()));

        if (requiredMillis <= 0) return false;

        // Snap the starting reference point to the correct calendar boundary.
        Timestamp scanNow;
        switch (direction) {
        case FIND_FORWARD:
            scanNow = alignStart(session.getStartDate(), direction);
            break;
        case FIND_BACKWARD:
            scanNow = alignStart(session.getEndDate(), direction);
            break;
        default:
            throw new IllegalStateException();
        }

        for (int step = 1; step <= MAX_STEPS; step++) {
            Timestamp nextNow = nextAvailable(scanNow, direction);
            DateRange<Timestamp> candidate = computeWindow(nextNow, requiredMillis,
                    direction);

            if (sameDay && compareDays(candidate.start.orNull(),
                    candidate.end.orNull()) != 0) {
                // Must stay within one calendar day; skip this step.
            } else if (acceptSlot(candidate, version)) {
                return true;
            }

            scanNow = addMinutes(nextNow, direction.step * STEP_MINUTES);
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Slot acceptance
    // -----------------------------------------------------------------------

    /**
     * Run all availability checks against a candidate window and, if every
     * check passes, commit the window to the session.
     *
     * <p>Checks are applied in this order:
     * <ol>
     *   <li>Database conflict</li>
     *   <li>Blocked-period overlap (skipped when the session says so)</li>
     *   <li>Capacity quotas</li>
     *   <li>Grouped report conflict</li>
     * </ol>
     * Only if all pass are the session's range, start and end date updated.
     *
     * @param candidate   the proposed (start, end) window
     * @param groupingKey not used by the checks
     * @return {@code true} if the window was accepted and the session updated
     */
    private boolean acceptSlot(DateRange<Timestamp> candidate, String groupingKey) {
        if (!isFreeInDatabase(candidate)) return false;

        if (!session.isBlockCheckSkipped()) {
            if (!isNotBlocked(candidate)) return false;
        }

        if (!hasCapacity(candidate)) return false;
        if (!checkRelated(candidate)) return false;

        // All checks passed — commit the window to the session.
        session.setDateRange(candidate);
        session.setStartDate((Timestamp) candidate.start.orNull());
        session.setEndDate((Timestamp) candidate.end.orNull());
        return true;
    }

    // -----------------------------------------------------------------------
    // Duration / window calculation
    // -----------------------------------------------------------------------

    /**
     * Return the date-only comparison of two timestamps: negative if
     * {@code first} falls before {@code second} on the calendar, zero if same
     * day, positive otherwise. Time-of-day components are ignored.
     */
    private int compareDays(Timestamp first, Timestamp second) {
        Calendar firstCal = toCalendar(first);
        Calendar secondCal = toCalendar(second);
        int diff = firstCal.get(Calendar.YEAR) - secondCal.get(Calendar.YEAR);
        if (diff != 0) return diff;
        return firstCal.get(Calendar.DAY_OF_YEAR) - secondCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compute the total working duration of {@code range} by expanding the
     * range into per-day working windows and summing their lengths.
     *
     * @param range the session's current or proposed (start, end) range
     * @return total working milliseconds across all covered calendar days
     */
    private long totalDuration(DateRange<Timestamp> range) {
        long total = 0;
        for (DateRange<Timestamp> segment : collectWindows(range)) {
            total += segment.end.orNull().getTime() - segment.start.orNull().getTime();
        }
        return total;
    }

    /**
     * Build a candidate window anchored at {@code scanNow} and large enough to
     * cover {@code requiredMillis} of working time. For a forward search the
     * window starts at {@code scanNow}, for a backward search it ends there.
     * The other edge is found by adding whole working days and then the
     * remaining part of a day.
     *
     * @param scanNow        the current scan position
     * @param requiredMillis the total working duration to find room for
     * @param direction      controls which edge is anchored and extended
     * @return the adjusted candidate window
     */
    private DateRange<Timestamp> computeWindow(Timestamp scanNow,
            long requiredMillis, SearchDirection direction) {

        long windowMillis = Math.abs(session.getWorkStartMillis() - session.getWorkEndMillis());
        long accumulated = 0;
        Timestamp boundaryPoint = scanNow;
        Calendar cal = toCalendar(scanNow);

        long offsetBeforeScan;
        switch (direction) {
        case FIND_FORWARD:
            offsetBeforeScan = distanceFromTime(session.getWorkEndMillis(),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE));
            break;
        case FIND_BACKWARD:
            offsetBeforeScan = durationBetween(session.getWorkStartHour(), session.getWorkStartMinute(),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE));
            break;
        default:
            throw new IllegalArgumentException();
        }

        // Quick path: the rest of the working day from scanNow already covers
        // the required duration.
        if (offsetBeforeScan >= requiredMillis) {
            switch (direction) {
            case FIND_FORWARD:
                return new DateRange<Timestamp>(scanNow,
                        new Timestamp(scanNow.getTime() + requiredMillis));
            case FIND_BACKWARD:
                return new DateRange<Timestamp>(
                        new Timestamp(scanNow.getTime() - requiredMillis), scanNow);
            default:
                throw new IllegalArgumentException();
            }
        }

        // Walk day by day, adding working-hour durations until we have enough.
        Timestamp currentDay = scanNow;
        while (offsetBeforeScan <= requiredMillis) {
            if (isWorkingDay(currentDay)) {
                offsetBeforeScan += windowMillis;
            }
            currentDay = addDays(currentDay, direction.step);
        }

        // remainder: how many extra millis needed beyond the last full working window
        long remainder = requiredMillis - (offsetBeforeScan - windowMillis);

        Timestamp remainderTime;
        switch (direction) {
        case FIND_FORWARD:
            if (remainder == 0) {
                remainderTime = atTime(currentDay, 0, 0,
                        session.getWorkEndMillis() - 86400000L);
            } else {
                remainderTime = atTime(currentDay, session.getWorkStartHour(), session.getWorkStartMinute(),
                        remainder);
            }
            break;
        case FIND_BACKWARD:
            if (remainder == 0) {
                remainderTime = atTime(currentDay, session.getWorkStartHour(), session.getWorkStartMinute(),
                        86400000L);
            } else {
                remainderTime = atTime(currentDay, 0, 0,
                        session.getWorkEndMillis() - remainder);
            }
            break;
        default:
            throw new IllegalArgumentException();
        }

        // Move to the next valid working slot from the computed remainder point.
        Timestamp boundaryTime = nextAvailable(remainderTime, direction);

        switch (direction) {
        case FIND_FORWARD:
            return new DateRange<Timestamp>(boundaryPoint, boundaryTime);
        case FIND_BACKWARD:
            return new DateRange<Timestamp>(boundaryTime, boundaryPoint);
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Convert a time of day {@code (hour, minute)} to milliseconds since
     * midnight.
     */
    private long toOffsetMillis(int hour, int minute) {
        return hour * 3600000L + minute * 60000L;
    }

    /**
     * Return the absolute duration between two time-of-day values expressed as
     * (hour, minute) pairs.
     */
    private long durationBetween(int baseHour, int baseMinute,
            int hour, int minute) {
        return Math.abs(toOffsetMillis(hour - baseHour, minute - baseMinute));
    }

    /**
     * Return the absolute distance in milliseconds between {@code reference}
     * and the time-of-day represented by (hour, minute).
     */
    private long distanceFromTime(long reference, int hour, int minute) {
        return Math.abs(reference - toOffsetMillis(hour, minute));
    }

    /**
     * Move {@code anchor} one scan step in the given direction, keeping it
     * inside the working window.
     *
     * <p>Forward scans that step past the end of the working window move to
     * the start of the next day's working window; backward scans that step
     * before the start of the working window move to half an hour before the
     * previous day's work end.
     */
    private Timestamp alignStart(Timestamp anchor, SearchDirection direction) {
        Timestamp workStart = atTime(anchor, session.getWorkStartHour(), session.getWorkStartMinute(), 0);
        Timestamp workEnd = atTime(anchor, 0, 0, session.getWorkEndMillis());
        Timestamp stepped = new Timestamp(anchor.getTime() + STEP_MINUTES * 60000L
                * direction.step);

        if (direction == SearchDirection.FIND_FORWARD && stepped.after(workEnd)) {
            return atTime(anchor, session.getWorkStartHour(), session.getWorkStartMinute(), 86400000L);
        }
        if (direction == SearchDirection.FIND_BACKWARD && stepped.before(workStart)) {
            return atTime(anchor, 0, 0, -88200000L + session.getWorkEndMillis());
        }
        return stepped;
    }

    /**
     * Return a new {@link Timestamp} on the same calendar day as {@code old},
     * but with the given hour, minute, and millisecond offset applied.
     *
     * @param old           the source timestamp (only its date part is preserved)
     * @param hour          hour to set (0–23)
     * @param minute        minute to set (0–59)
     * @param millisOffset  offset added to the result; may be negative
     * @return the resulting timestamp
     */
    private Timestamp atTime(Timestamp old, int hour, int minute,
            long millisOffset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(old.getTime());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTimeInMillis() + millisOffset);
    }

    /**
     * Check whether no report item of the session overlaps the first working
     * window of {@code range}.
     *
     * <p>The check is skipped when the session's mode is missing or equals
     * either of two encoded values.
     *
     * @param range the candidate session window
     * @return {@code false} if {@code range} has no working window or a
     *         report item overlaps it; {@code true} otherwise
     */
    protected boolean isNotBlocked(DateRange<Timestamp> range) {
        if (session.getMode() != null
                && !session.getMode().equalsIgnoreCase(decryptString(-14395, -24717))
                && !session.getMode().equalsIgnoreCase(decryptString(-14396, -7897))) {

            List<DateRange<Timestamp>> windows = collectWindows(range);
            if (windows.isEmpty()) return false;
            DateRange<Timestamp> scanSlot = windows.get(0);

            for (com.lorlator.appl.resourcedata.report.ReportItem related : session.getReportItems()) {
                if (!related.belongsTo(session.getId())
                        && overlaps(scanSlot, related.getDateRange())) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Thin wrapper around {@link DateRange#overlaps}.
     */
    private boolean overlaps(DateRange<Timestamp> first, DateRange<Timestamp> second) {
        return first.overlaps(second, false);
    }

    /**
     * Verify the session's resource quotas for the candidate window.
     *
     * <p>Fails when a quota is not met by the session's resources, or when a
     * time group of a resource with a positive quota overlaps the resource's
     * buffered window and the quota exceeds that group's computed value.
     *
     * @param range the candidate session window
     * @return {@code true} if no quota check fails
     */
    protected boolean hasCapacity(DateRange<Timestamp> range) {
        DateRange<Timestamp> adjusted = Clock.convertRange(range,
                session.getTimeZone());

        Map<String, Integer> quotas = session.getResourceQuotas();

        if (quotas != null && !quotas.isEmpty()) {

            if (!checkQuotas(quotas)) {
                return false;
            }

            for (ResourceItem resource : session.getResources()) {
                String key = resource.getTypeKey();
                List equipment = resource.getEquipment();

                if (CollectionUtils.isEmpty(equipment)) continue;

                Integer quota = quotas.get(key);
                if (quota != null && quota > 0) {
                    List frozen =
                            Collections.unmodifiableList(equipment);
                    TimeGrouper grouper = new TimeGrouper();
                    List<TimeGroup> groups = grouper.groupByTime(frozen);

                    for (TimeGroup group : groups) {
                        DateRange<Timestamp> slot =
                                windowFor(resource, adjusted);
                        if (overlaps(slot, group.getTimestamp())) {
                            if (quota > group.computeDelta(
                                    session.getId())) return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Build the effective (start, end) window for a resource by widening the
     * candidate range by the resource's buffers before and after.
     *
     * @param resource the resource being checked
     * @param range    the session's candidate date range
     * @return an expanded window that includes buffer times
     */
    protected DateRange<Timestamp> windowFor(ResourceItem resource,
            DateRange<Timestamp> range) {
        Timestamp setupStart = Clock.shift(
                range.start.get(), -resource.getBufferBefore());
        Timestamp teardownEnd = Clock.shift(
                range.end.get(), resource.getBufferAfter());
        return new DateRange<Timestamp>(setupStart, teardownEnd);
    }

    /**
     * Check that no session resource whose type matches a quota key has a
     * count below that quota.
     *
     * @param quotas map of resource-type key to required count
     * @return {@code true} if all quota requirements are met
     */
    private boolean checkQuotas(Map<String, Integer> quotas) {
        for (Map.Entry<String, Integer> quota : quotas.entrySet()) {
            String type = quota.getKey();

            for (ResourceItem resource : session.getResources()) {
                if (resource.getTypeKey().equalsIgnoreCase(type)
                        && resource.getCount() < quota.getValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Working-window collection
    // -----------------------------------------------------------------------

    /**
     * Expand {@code range} into one {@code DateRange} per calendar day,
     * clamped to the working hours and skipping non-working days after the
     * first day.
     *
     * <p>For a CHECK_ONLY operation the whole range is returned as one
     * window. All windows are converted with the session's time zone.
     *
     * @param range the complete span to be split into working windows
     * @return an ordered list of per-day working windows
     */
    private List<DateRange<Timestamp>> collectWindows(
            DateRange<Timestamp> range) {
        List<DateRange<Timestamp>> result = new ArrayList<DateRange<Timestamp>>();

        if (direction == SearchDirection.CHECK_ONLY) {
            result.add(Clock.convertRange(range,
                    session.getTimeZone()));
            return result;
        }

        int dayIndex = 0;

        for (Timestamp day = range.start.orNull();
                compareDays(day, range.end.orNull()) <= 0;
                day = addDays(day, 1),
                dayIndex++) {

            Timestamp workStart = atTime(day, session.getWorkStartHour(), session.getWorkStartMinute(), 0);
            Timestamp workEnd = atTime(day, 0, 0, session.getWorkEndMillis());

            // Clamp the first and last days to the actual range bounds.
            if (compareDays(day, range.start.orNull()) == 0) {
                workStart = day;
            }
            if (compareDays(day, range.end.orNull()) == 0) {
                workEnd = range.end.orNull();
            }

            // For multi-day sessions skip days that are not working days.
            if (dayIndex != 0 && !isWorkingDay(workStart)) continue;
            if (dayIndex != 0 && !isWorkingDay(workEnd)) continue;

            result.add(new DateRange<Timestamp>(
                    Clock.convert(workStart, session.getTimeZone()),
                    Clock.convert(workEnd, session.getTimeZone())));
        }
        return result;
    }

    // -----------------------------------------------------------------------
    // Date arithmetic helpers
    // -----------------------------------------------------------------------

    /**
     * Return a {@link Calendar} initialised to the given timestamp's epoch
     * millis, for field-level time arithmetic.
     */
    public static Calendar toCalendar(Timestamp ts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts.getTime());
        return c;
    }

    /**
     * Convert a {@link Calendar} back to a {@link Timestamp} using its
     * current epoch millis.
     */
    public static Timestamp toTimestamp(Calendar c) {
        return new Timestamp(c.getTimeInMillis());
    }

    /**
     * Return a new timestamp offset by {@code days} full calendar days.
     */
    private Timestamp addDays(Timestamp ts, int days) {
        return new Timestamp(ts.getTime() + days * 86400000L);
    }

    /**
     * Return a new timestamp offset by {@code minuteStep} minutes.
     */
    private Timestamp addMinutes(Timestamp ts, int minuteStep) {
        return new Timestamp(ts.getTime() + minuteStep * 60000L);
    }

    /**
     * Move {@code ts} into working hours and onto a working day, moving in
     * {@code direction}.
     *
     * <p>Uses {@link #slackMillis} to determine whether the timestamp is
     * outside the daily work window, then adjusts to the boundary and finally
     * skips any non-working day of the week.
     *
     * @param ts        the starting point
     * @param direction moves forward (add hours/days) or backward (subtract)
     * @return the first valid working slot in the given direction
     */
    private Timestamp nextAvailable(Timestamp ts, SearchDirection direction) {
        Timestamp cursor = ts;
        long slack = slackMillis(cursor);

        // If the timestamp is already past the work boundary in the direction
        // of travel, move to the next calendar day before snapping to it.
        if ((slack < 0 && direction == SearchDirection.FIND_BACKWARD)
                || (slack > 0 && direction == SearchDirection.FIND_FORWARD)) {
            cursor = addDays(cursor, direction.step);
        }

        // Snap cursor to the correct side of the work window for the direction.
        if (slack != 0) {
            switch (direction) {
            case FIND_FORWARD:
                cursor = atTime(cursor, session.getWorkStartHour(), session.getWorkStartMinute(), slack);
                break;
            case FIND_BACKWARD:
                cursor = atTime(cursor, 0, 0, session.getWorkEndMillis() + slack);
                break;
            default:
                throw new IllegalArgumentException();
            }
        } else {
            // Inside working hours: step over the day edge when sitting exactly on it.
            cursor = snapToBoundary(cursor, direction);
        }

        // Skip non-working days of the week.
        while (!isWorkingDay(cursor)) {
            cursor = addDays(cursor, direction.step);
        }
        return cursor;
    }

    /**
     * Return the millis between {@code ts}'s time-of-day and the nearest edge
     * of the daily working window. Negative means before work start; positive
     * means after work end; zero means within working hours.
     */
    private long slackMillis(Timestamp ts) {
        Calendar c = toCalendar(ts);
        long tod = toOffsetMillis(c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE));
        long dayStart = toOffsetMillis(session.getWorkStartHour(), session.getWorkStartMinute());
        long dayEnd = session.getWorkEndMillis();

        if (tod < dayStart) return tod - dayStart; // negative: before work start
        if (tod > dayEnd) return tod - dayEnd;  // positive: after work end
        return 0;                                       // inside working hours
    }

    /**
     * When {@code ts} sits exactly at work start while searching backward,
     * return the previous day's work end; when it sits exactly at work end
     * while searching forward, return the next day's work start. Otherwise
     * return {@code ts} unchanged.
     */
    private Timestamp snapToBoundary(Timestamp ts, SearchDirection direction) {
        Calendar c = toCalendar(ts);
        long tod = toOffsetMillis(c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE));
        long start = toOffsetMillis(session.getWorkStartHour(), session.getWorkStartMinute());
        long end = session.getWorkEndMillis();

        if (tod == start && direction == SearchDirection.FIND_BACKWARD) {
            return atTime(addDays(ts, direction.step), 0, 0, session.getWorkEndMillis());
        }
        if (tod == end && direction == SearchDirection.FIND_FORWARD) {
            return atTime(addDays(ts, direction.step),
                    session.getWorkStartHour(), session.getWorkStartMinute(), 0);
        }
        return ts;
    }

    /**
     * Return {@code true} if {@code ts} falls on a configured working day.
     * A day is working when its {@link Calendar#DAY_OF_WEEK} value lies within
     * the session's [first work day, last work day] range. When the range
     * wraps around the end of the week (e.g. Fri to Mon), the check is
     * inverted: non-working days are those strictly between end and start.
     */
    private boolean isWorkingDay(Timestamp ts) {
        int dow = toCalendar(ts).get(Calendar.DAY_OF_WEEK);

        if (session.getLastWorkDay() > session.getFirstWorkDay()) {
            return dow >= session.getFirstWorkDay()
                    && dow <= session.getLastWorkDay();
        }
        // Wrapped range: working days are outside the blocked window.
        return !(dow < session.getFirstWorkDay()
                && dow > session.getLastWorkDay());
    }

    // -----------------------------------------------------------------------
    // Persistence conflict checks
    // -----------------------------------------------------------------------

    /**
     * Query the database for conflicts with {@code range} and return
     * {@code true} only when none are found.
     *
     * @param range the candidate window to probe
     * @return {@code true} if the session has no conflict scope or the range
     *         is free of all conflicts
     */
    private boolean isFreeInDatabase(DateRange<Timestamp> range) {
        // Without a conflict scope there is nothing to query.
        if (session.getConflictScope() == null) return true;

        return com.lorlator.appl.conflict.ConflictLookup.findConflicts(connection,
                session.getConflictScope(), range, session.getTimeZone()).isEmpty();
    }

    /**
     * Check whether {@code range} overlaps with any report item registered in
     * the session under one of its group keys. Items that belong to the
     * session itself are ignored.
     *
     * @param range the candidate window to check
     * @return {@code true} if no such report item overlaps the range
     */
    protected boolean checkRelated(DateRange<Timestamp> range) {
        if (session.getGroupKeys() == null || session.getGroupKeys().isEmpty()) return true;

        DateRange<Timestamp> adjusted = Clock.convertRange(range,
                session.getTimeZone());

        for (String groupKey : session.getGroupKeys()) {
            for (com.lorlator.appl.resourcedata.report.ReportItem related
                    : (List<com.lorlator.appl.resourcedata.report.ReportItem>) (List)
                      session.getReportItemsByGroup().get(groupKey)) {

                if (!related.belongsTo(session.getId())
                        && overlaps(adjusted, related.getDateRange())) {
                    return false;
                }
            }
        }
        return true;
    }

    // ----- Encoded string table and its decoder ------------------------------

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    private static String decryptString(
            int encryptionKey, int decryptionKey) {
        int index = (encryptionKey ^ 0xFFFFC7C5) & 0xFFFF;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int selector = chars[0] & 0xFF;
            int firstPad;
            switch (selector) {
            case 0x00: firstPad = 0xEC; break;
            case 0x01: firstPad = 0x91; break;
            case 0x02: firstPad = 0x4D; break;
            case 0x03: firstPad = 0x2E; break;
            case 0x04: firstPad = 0x64; break;
            case 0x05: firstPad = 0xF3; break;
            case 0x06: firstPad = 0x93; break;
            case 0x07: firstPad = 0xB7; break;
            case 0x08: firstPad = 0x1C; break;
            case 0x09: firstPad = 0x44; break;
            case 0x0A: firstPad = 0x8F; break;
            case 0x0B: firstPad = 0x07; break;
            case 0x0C: firstPad = 0x3F; break;
            case 0x0D: firstPad = 0xAF; break;
            case 0x0E: firstPad = 0xF8; break;
            case 0x0F: firstPad = 0x0B; break;
            case 0x10: firstPad = 0x2A; break;
            case 0x11: firstPad = 0xCA; break;
            case 0x12: firstPad = 0x78; break;
            case 0x13: firstPad = 0x24; break;
            case 0x14: firstPad = 0x9D; break;
            case 0x15: firstPad = 0x54; break;
            case 0x16: firstPad = 0x90; break;
            case 0x17: firstPad = 0xE6; break;
            case 0x18: firstPad = 0x28; break;
            case 0x19: firstPad = 0x95; break;
            case 0x1A: firstPad = 0x26; break;
            case 0x1B: firstPad = 0xDC; break;
            case 0x1C: firstPad = 0x13; break;
            case 0x1D: firstPad = 0x55; break;
            case 0x1E: firstPad = 0x72; break;
            case 0x1F: firstPad = 0xE7; break;
            case 0x20: firstPad = 0xE3; break;
            case 0x21: firstPad = 0x2F; break;
            case 0x22: firstPad = 0xF9; break;
            case 0x23: firstPad = 0xBE; break;
            case 0x24: firstPad = 0x06; break;
            case 0x25: firstPad = 0x73; break;
            case 0x26: firstPad = 0x8D; break;
            case 0x27: firstPad = 0x68; break;
            case 0x28: firstPad = 0x61; break;
            case 0x29: firstPad = 0x80; break;
            case 0x2A: firstPad = 0xE1; break;
            case 0x2B: firstPad = 0x17; break;
            case 0x2C: firstPad = 0x18; break;
            case 0x2D: firstPad = 0x22; break;
            case 0x2E: firstPad = 0x0E; break;
            case 0x2F: firstPad = 0xC3; break;
            case 0x30: firstPad = 0x02; break;
            case 0x31: firstPad = 0xED; break;
            case 0x32: firstPad = 0x1F; break;
            case 0x33: firstPad = 0x08; break;
            case 0x34: firstPad = 0xA9; break;
            case 0x35: firstPad = 0x4E; break;
            case 0x36: firstPad = 0x36; break;
            case 0x37: firstPad = 0x46; break;
            case 0x38: firstPad = 0x5C; break;
            case 0x39: firstPad = 0xAA; break;
            case 0x3A: firstPad = 0x57; break;
            case 0x3B: firstPad = 0x7C; break;
            case 0x3C: firstPad = 0x74; break;
            case 0x3D: firstPad = 0xFC; break;
            case 0x3E: firstPad = 0x3A; break;
            case 0x3F: firstPad = 0x3D; break;
            case 0x40: firstPad = 0x38; break;
            case 0x41: firstPad = 0x3B; break;
            case 0x42: firstPad = 0xB3; break;
            case 0x43: firstPad = 0x41; break;
            case 0x44: firstPad = 0xCD; break;
            case 0x45: firstPad = 0xFE; break;
            case 0x46: firstPad = 0x5B; break;
            case 0x47: firstPad = 0xF6; break;
            case 0x48: firstPad = 0xD1; break;
            case 0x49: firstPad = 0xDA; break;
            case 0x4A: firstPad = 0xC5; break;
            case 0x4B: firstPad = 0x0D; break;
            case 0x4C: firstPad = 0x92; break;
            case 0x4D: firstPad = 0x5F; break;
            case 0x4E: firstPad = 0x5D; break;
            case 0x4F: firstPad = 0xA5; break;
            case 0x50: firstPad = 0x96; break;
            case 0x51: firstPad = 0x11; break;
            case 0x52: firstPad = 0x75; break;
            case 0x53: firstPad = 0x53; break;
            case 0x54: firstPad = 0xAD; break;
            case 0x55: firstPad = 0x8A; break;
            case 0x56: firstPad = 0xA3; break;
            case 0x57: firstPad = 0xCE; break;
            case 0x58: firstPad = 0x83; break;
            case 0x59: firstPad = 0x59; break;
            case 0x5A: firstPad = 0xF2; break;
            case 0x5B: firstPad = 0x4F; break;
            case 0x5C: firstPad = 0x7E; break;
            case 0x5D: firstPad = 0xFA; break;
            case 0x5E: firstPad = 0xBA; break;
            case 0x5F: firstPad = 0x8B; break;
            case 0x60: firstPad = 0x27; break;
            case 0x61: firstPad = 0xC0; break;
            case 0x62: firstPad = 0xEA; break;
            case 0x63: firstPad = 0xCB; break;
            case 0x64: firstPad = 0x69; break;
            case 0x65: firstPad = 0x0A; break;
            case 0x66: firstPad = 0x71; break;
            case 0x67: firstPad = 0xA1; break;
            case 0x68: firstPad = 0x37; break;
            case 0x69: firstPad = 0x9A; break;
            case 0x6A: firstPad = 0xB4; break;
            case 0x6B: firstPad = 0x9C; break;
            case 0x6C: firstPad = 0x48; break;
            case 0x6D: firstPad = 0x14; break;
            case 0x6E: firstPad = 0xF1; break;
            case 0x6F: firstPad = 0x67; break;
            case 0x70: firstPad = 0x45; break;
            case 0x71: firstPad = 0x79; break;
            case 0x72: firstPad = 0x77; break;
            case 0x73: firstPad = 0xA6; break;
            case 0x74: firstPad = 0x89; break;
            case 0x75: firstPad = 0x2D; break;
            case 0x76: firstPad = 0xC1; break;
            case 0x77: firstPad = 0xB5; break;
            case 0x78: firstPad = 0xAB; break;
            case 0x79: firstPad = 0x1D; break;
            case 0x7A: firstPad = 0xE9; break;
            case 0x7B: firstPad = 0x58; break;
            case 0x7C: firstPad = 0x12; break;
            case 0x7D: firstPad = 0x56; break;
            case 0x7E: firstPad = 0x21; break;
            case 0x7F: firstPad = 0x81; break;
            case 0x80: firstPad = 0x9E; break;
            case 0x81: firstPad = 0x97; break;
            case 0x82: firstPad = 0x87; break;
            case 0x83: firstPad = 0x7F; break;
            case 0x84: firstPad = 0xF5; break;
            case 0x85: firstPad = 0xAE; break;
            case 0x86: firstPad = 0x05; break;
            case 0x87: firstPad = 0x50; break;
            case 0x88: firstPad = 0x2B; break;
            case 0x89: firstPad = 0x6C; break;
            case 0x8A: firstPad = 0x0C; break;
            case 0x8B: firstPad = 0x3E; break;
            case 0x8C: firstPad = 0x62; break;
            case 0x8D: firstPad = 0x00; break;
            case 0x8E: firstPad = 0x33; break;
            case 0x8F: firstPad = 0xB0; break;
            case 0x90: firstPad = 0x43; break;
            case 0x91: firstPad = 0xF7; break;
            case 0x92: firstPad = 0xDF; break;
            case 0x93: firstPad = 0xEE; break;
            case 0x94: firstPad = 0x1B; break;
            case 0x95: firstPad = 0xB6; break;
            case 0x96: firstPad = 0xC8; break;
            case 0x97: firstPad = 0x88; break;
            case 0x98: firstPad = 0x39; break;
            case 0x99: firstPad = 0xDD; break;
            case 0x9A: firstPad = 0x84; break;
            case 0x9B: firstPad = 0x3C; break;
            case 0x9C: firstPad = 0x86; break;
            case 0x9D: firstPad = 0x7B; break;
            case 0x9E: firstPad = 0xD7; break;
            case 0x9F: firstPad = 0xE4; break;
            case 0xA0: firstPad = 0xC9; break;
            case 0xA1: firstPad = 0xCC; break;
            case 0xA2: firstPad = 0x9B; break;
            case 0xA3: firstPad = 0x8C; break;
            case 0xA4: firstPad = 0xE5; break;
            case 0xA5: firstPad = 0x1A; break;
            case 0xA6: firstPad = 0x94; break;
            case 0xA7: firstPad = 0x6A; break;
            case 0xA8: firstPad = 0x7A; break;
            case 0xA9: firstPad = 0x03; break;
            case 0xAA: firstPad = 0xA4; break;
            case 0xAB: firstPad = 0x70; break;
            case 0xAC: firstPad = 0x01; break;
            case 0xAD: firstPad = 0x76; break;
            case 0xAE: firstPad = 0x85; break;
            case 0xAF: firstPad = 0xDB; break;
            case 0xB0: firstPad = 0x0F; break;
            case 0xB1: firstPad = 0xC2; break;
            case 0xB2: firstPad = 0xFB; break;
            case 0xB3: firstPad = 0xBD; break;
            case 0xB4: firstPad = 0x10; break;
            case 0xB5: firstPad = 0xD5; break;
            case 0xB6: firstPad = 0x4C; break;
            case 0xB7: firstPad = 0x29; break;
            case 0xB8: firstPad = 0x5A; break;
            case 0xB9: firstPad = 0x1E; break;
            case 0xBA: firstPad = 0xFF; break;
            case 0xBB: firstPad = 0xC4; break;
            case 0xBC: firstPad = 0x8E; break;
            case 0xBD: firstPad = 0xD4; break;
            case 0xBE: firstPad = 0x6F; break;
            case 0xBF: firstPad = 0x20; break;
            case 0xC0: firstPad = 0xDE; break;
            case 0xC1: firstPad = 0x04; break;
            case 0xC2: firstPad = 0xBF; break;
            case 0xC3: firstPad = 0x98; break;
            case 0xC4: firstPad = 0xAC; break;
            case 0xC5: firstPad = 0x49; break;
            case 0xC6: firstPad = 0x60; break;
            case 0xC7: firstPad = 0x6D; break;
            case 0xC8: firstPad = 0x23; break;
            case 0xC9: firstPad = 0xC7; break;
            case 0xCA: firstPad = 0x9F; break;
            case 0xCB: firstPad = 0xD2; break;
            case 0xCC: firstPad = 0xEF; break;
            case 0xCD: firstPad = 0x09; break;
            case 0xCE: firstPad = 0xA7; break;
            case 0xCF: firstPad = 0x40; break;
            case 0xD0: firstPad = 0x31; break;
            case 0xD1: firstPad = 0xF0; break;
            case 0xD2: firstPad = 0x99; break;
            case 0xD3: firstPad = 0x7D; break;
            case 0xD4: firstPad = 0x2C; break;
            case 0xD5: firstPad = 0x51; break;
            case 0xD6: firstPad = 0x34; break;
            case 0xD7: firstPad = 0xFD; break;
            case 0xD8: firstPad = 0xB9; break;
            case 0xD9: firstPad = 0xD0; break;
            case 0xDA: firstPad = 0xCF; break;
            case 0xDB: firstPad = 0xD8; break;
            case 0xDC: firstPad = 0x4A; break;
            case 0xDD: firstPad = 0xB1; break;
            case 0xDE: firstPad = 0xEB; break;
            case 0xDF: firstPad = 0x19; break;
            case 0xE0: firstPad = 0x66; break;
            case 0xE1: firstPad = 0x25; break;
            case 0xE2: firstPad = 0xC6; break;
            case 0xE3: firstPad = 0x82; break;
            case 0xE4: firstPad = 0xBB; break;
            case 0xE5: firstPad = 0x42; break;
            case 0xE6: firstPad = 0x30; break;
            case 0xE7: firstPad = 0x6B; break;
            case 0xE8: firstPad = 0xA8; break;
            case 0xE9: firstPad = 0xE2; break;
            case 0xEA: firstPad = 0xE0; break;
            case 0xEB: firstPad = 0x63; break;
            case 0xEC: firstPad = 0x47; break;
            case 0xED: firstPad = 0x52; break;
            case 0xEE: firstPad = 0xB2; break;
            case 0xEF: firstPad = 0x32; break;
            case 0xF0: firstPad = 0x65; break;
            case 0xF1: firstPad = 0xBC; break;
            case 0xF2: firstPad = 0xF4; break;
            case 0xF3: firstPad = 0xE8; break;
            case 0xF4: firstPad = 0x5E; break;
            case 0xF5: firstPad = 0x6E; break;
            case 0xF6: firstPad = 0xA0; break;
            case 0xF7: firstPad = 0xD9; break;
            case 0xF8: firstPad = 0x15; break;
            case 0xF9: firstPad = 0xA2; break;
            case 0xFA: firstPad = 0xD6; break;
            case 0xFB: firstPad = 0x4B; break;
            case 0xFC: firstPad = 0x35; break;
            case 0xFD: firstPad = 0xB8; break;
            case 0xFE: firstPad = 0xD3; break;
            default:   firstPad = 0x16; break;
            }
            int keyEven = (decryptionKey & 0xFF) - firstPad;
            if (keyEven < 0) keyEven += 0x100;
            int keyOdd = ((decryptionKey & 0xFFFF) >>> 0x08) - firstPad;
            if (keyOdd < 0) keyOdd += 0x100;
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ keyEven);
                    keyEven = ((keyEven >>> 3 | keyEven << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ keyOdd);
                    keyOdd = ((keyOdd >>> 3 | keyOdd << 5) ^ chars[i]) & 0xFF;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    static {
        String[] src = new String[2];
        int idx = 0;
        String raw = "";
        int rawLen = raw.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int mask = 0x39;  // 57 decimal
        while (true) {
            pos++;
            char[] arr = raw.substring(pos, pos + chunkLength).toCharArray();
            int ofs = 0;
            do {
                int magic;
                switch (ofs % 7) {
                case 0: magic = 0xAD; break;
                case 1: magic = 0xF8; break;
                case 2: magic = 0x50; break;
                case 3: magic = 0xC4; break;
                case 4: magic = 0x72; break;
                case 5: magic = 0xFC; break;
                default: magic = 0x1F; break;
                }
                arr[ofs] = (char) (arr[ofs] ^ (mask ^ magic));
                ofs++;
            } while (ofs < arr.length);
            src[idx++] = new String(arr).intern();
            pos += chunkLength;
            if (pos >= rawLen) break;
            // each further chunk's length is stored in front of it
            chunkLength = raw.charAt(pos);
        }
        encodedStrings = src;
        decodedStrings = new String[2];
    }
}
