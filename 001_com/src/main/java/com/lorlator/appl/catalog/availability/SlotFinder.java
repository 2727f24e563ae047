/*
 * Searches for a time range for a booking session that fits a daily window and a run of allowed
 * weekdays, then writes the first acceptable range back onto the session. The window runs from the
 * session's start hour and minute up to the millisecond-of-day value returned by
 * getWindowStartMillis. search measures how much in-window time the session's own range holds
 * through totalDuration and listWindows. It then moves a cursor away from the session in 30-minute
 * slots, aligns it into the window with alignToMode, stretches it to a candidate of the same
 * in-window length with findFreeWindow and hands the candidate to tryReserve. tryReserve runs the
 * transaction, rule, capacity and product-code checks and updates the session only when all of
 * them pass.
 */
package com.lorlator.appl.catalog.availability;

import com.lorlator.appl.booking.requirement.Requirement;
import com.lorlator.appl.booking.rule.Condition;
import com.lorlator.appl.transaction.TransactionLookup;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tx.catalog.session.Session;
import com.lorlator.util.DateRange;
import com.lorlator.view.catalog.schedule.restriction.ItemCodeFunction;
import com.lorlator.view.catalog.schedule.restriction.Restriction;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Each search call sets the shared mode field, which listWindows reads later, so two searches
 * interleaved on one instance would read each other's mode.
 */
public class SlotFinder {

    /**
     * Upper bound on the candidate positions search tries. With a step of 1, each try moves the
     * cursor 30 minutes, so 5840 tries span 175,200 minutes, about 121.7 days.
     */
    private static final int MAX_ITERATIONS = 5840;
    /**
     * Slot size in minutes: nextSlotStart moves by one slot before the first try, and search moves
     * by step times this after each failed try.
     */
    private static final int SLOT_MINUTES = 30;

    private final Connection connection;
    private final Session session;
    /**
     * Set by search before any window arithmetic. listWindows reads it to return one
     * zone-converted range in CHECK_ONLY mode instead of splitting the range by day.
     */
    private SearchMode mode;

    public SlotFinder(Connection connection, Session session) {
        this.connection = connection;
        this.session = session;
    }

    /**
     * Starts one slot after the session's start and returns true once a range has been written
     * back to the session.
     */
    public boolean findForward(String reference) {
        return search(SearchMode.FIND_FORWARD, reference);
    }

    /**
     * Starts one slot before the session's end and works toward earlier times, with the same
     * result meaning as findForward.
     */
    public boolean findBackward(String reference) {
        return search(SearchMode.FIND_BACKWARD, reference);
    }

    /**
     * Returns true when there is nothing to search or a candidate passed tryReserve (the session
     * then holds the new range), and false when every try was rejected.
     */
    public boolean search(SearchMode direction, String reference) {
        // multiPass decides whether the main loop goes on after its first try.
        boolean multiPass = SearchMode.multiPass();
        if (session.getStart() == null || session.getEnd() == null) {
            // there's no search to do
            return true;
        }
        // Must be stored before totalDuration runs, because listWindows branches on this field.
        mode = direction;
        if (mode == SearchMode.CHECK_ONLY) {
            // only the session's own range is checked
            return tryReserve(new DateRange<>(session.getStart(), session.getEnd()), reference);
        }
        // Zero means both ends fall on the same calendar day in the JVM default zone; this feeds
        // the spansDays test in the loop.
        boolean sameDay = daysBetween(session.getStart(), session.getEnd()) == 0;
        DateRange<Timestamp> originalRange = new DateRange<>(session.getStart(), session.getEnd());
        // Only time inside the daily window counts. With a window of 09:00–17:00, a session from
        // 15:00 one day to 11:00 the next gives two 2-hour pieces, 14,400,000 ms, provided the
        // zone conversion keeps each piece's length.
        long totalDuration = totalDuration(originalRange);
        if (totalDuration <= 0) {
            // Matched a window with duration of zero
            return false;
        }
        Timestamp cursor;
        // Forward starts from the session's start and backward from its end, each already moved
        // one slot by nextSlotStart, so the session's exact current position is never the first
        // candidate.
        switch (direction) {
            case FIND_FORWARD:
                cursor = nextSlotStart(session.getStart(), direction);
                if (multiPass) break;
            case FIND_BACKWARD:
                cursor = nextSlotStart(session.getEnd(), direction);
                if (multiPass) break;
            default:
                throw new IllegalStateException();
        }
        for (int iterations = 1; iterations <= MAX_ITERATIONS; iterations++) {
            // Each try first pushes the cursor into the daily window and onto an allowed day, then
            // builds a candidate holding totalDuration of in-window time that starts (forward) or
            // ends (backward) at the cursor.
            cursor = alignToMode(cursor, direction);
            DateRange<Timestamp> candidate = findFreeWindow(cursor, totalDuration, direction);
            // a session within one day is not moved onto a range spanning several days
            boolean spansDays = sameDay && daysBetween(candidate.start.orNull(), candidate.end.orNull()) != 0;
            if (!spansDays && tryReserve(candidate, reference)) {
                return true;
            }
            // The next try starts from the aligned cursor, not the unaligned one, so a cursor that
            // alignment pushed into another day's window keeps that position.
            cursor = addMinutes(cursor, direction.step * SLOT_MINUTES);
            if (!multiPass) break;
        }
        // Reached when every try failed, or after one try when multiPass is false; the session
        // keeps its original range.
        return false;
    }

    /**
     * Checks only the time of day of the session's start and end against the daily window.
     * Weekdays and stored transactions are not consulted, and a null start or end counts as
     * passing.
     */
    public boolean hasNoBookings() {
        if (session.getStart() == null || session.getEnd() == null) {
            return true; // No query to check
        }
        if (offsetOutsideWindow(session.getStart()) != 0) {
            return false; // start is outside the window
        }
        if (offsetOutsideWindow(session.getEnd()) != 0) {
            return false; // end is outside the window
        }
        return true;
    }

    /**
     * Checks run cheapest-to-decide first after the transaction lookup. The limit check is skipped
     * for flexible sessions, and any failing check returns false without touching the session.
     */
    private boolean tryReserve(DateRange<Timestamp> candidate, String reference) {
        if (hasNoConflicts(candidate)) {
            if (!session.isFlexible()) {
                if (!isWithinLimits(candidate)) {
                    return false;
                }
            }
            // capacity limits
            if (!isAllowed(candidate)) {
                return false;
            }
            // rules of the session's product codes
            if (!isWithinRules(candidate)) {
                return false;
            }
            // Range, start and end are overwritten together and only after every check passed, so
            // a rejected candidate leaves the session unchanged.
            session.setRange(candidate);
            session.setStart(candidate.start.orNull());
            session.setEnd(candidate.end.orNull());
            return true;
        }
        return false;
    }

    /**
     * Returns start minus end in days of the year, so an end two days later gives -2. Across a
     * year boundary it returns only the year difference: late in one year to early in the next
     * gives -1 whatever the days are.
     */
    private int daysBetween(Timestamp start, Timestamp end) {
        Calendar startCal = toCalendar(start);
        Calendar endCal = toCalendar(end);
        int yearDifference = startCal.get(Calendar.YEAR) - endCal.get(Calendar.YEAR);
        if (yearDifference == 0) {
            return startCal.get(Calendar.DAY_OF_YEAR) - endCal.get(Calendar.DAY_OF_YEAR);
        }
        return yearDifference;
    }

    /**
     * Calculate the total duration of the window accounting for the observable hours of the schedule.
     *
     * @param query Range to test
     * @return milliseconds equivalent of the window
     */
    private long totalDuration(DateRange<Timestamp> query) {
        // Each piece comes from listWindows, already clipped to the query and converted to the
        // session zone. When multiPass is false, only the first day's piece is summed.
        long duration = 0;
        boolean multiPass = SearchMode.multiPass();
        for (DateRange<Timestamp> window : listWindows(query)) {
            duration += window.end.orNull().getTime() - window.start.orNull().getTime();
            if (!multiPass) break;
        }
        return duration;
    }

    /**
     * Builds a candidate anchored at the given time that holds duration milliseconds of in-window
     * time, carrying any surplus into later (forward) or earlier (backward) allowed days.
     */
    private DateRange<Timestamp> findFreeWindow(Timestamp candidate, long duration, SearchMode searchMode) {
        boolean singlePass = SearchMode.singlePass();
        // Length of one full daily window; abs keeps it positive whichever way the two bounds are
        // ordered.
        long windowDuration = Math.abs(session.getWindowEndMillis() - session.getWindowStartMillis());
        long originalDuration = 0;
        Calendar cal = toCalendar(candidate);
        // Forward measures the time left until the window end and backward the time since the
        // window start. With a window of 09:00–17:00 and a cursor at 15:00, forward gives 2 hours
        // and backward 6 hours.
        switch (searchMode) {
            case FIND_FORWARD:
                originalDuration = offsetFromTime(session.getWindowStartMillis(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                if (!singlePass) break;
            case FIND_BACKWARD:
                originalDuration = windowDurationMillis(session.getStartHour(), session.getStartMinute(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                if (!singlePass) break;
            default:
                throw new IllegalArgumentException();
        }
        // The rest of the cursor's own day is enough, so the candidate is simply the cursor plus
        // or minus duration.
        if (originalDuration >= duration) {
            switch (searchMode) {
                case FIND_FORWARD:
                    return new DateRange<>(candidate, new Timestamp(candidate.getTime() + duration));
                case FIND_BACKWARD:
                    return new DateRange<>(new Timestamp(candidate.getTime() - duration), candidate);
                default:
                    throw new IllegalArgumentException();
            }
        }
        Timestamp cursor = candidate;
        // Adds one window length per allowed day while moving the cursor a day at a time, and
        // stops once more than duration has been collected. With singlePass, every day counts and
        // the loop runs once.
        while (originalDuration <= duration) {
            if (isOnAllowedDay(cursor) || singlePass) {
                originalDuration += windowDuration;
            }
            cursor = addDays(cursor, searchMode.step);//Get the next day
            if (singlePass) break;
        }
        // The amount needed from the last day. Forward from 15:00 with a window of 09:00–17:00 and
        // a 10-hour need: the total goes 2 → 10 → 18 hours, so this is 10 − 10 = 0; for an 11-hour
        // need it is 1 hour.
        long remainingDuration = duration - (originalDuration - windowDuration);
        Timestamp endTime;
        switch (searchMode) {
            case FIND_FORWARD:
                // A zero remainder means the previous day was used in full, so the end is that
                // day's window end: the cursor's date at the window-end offset minus 86,400,000
                // ms. In the 10-hour example this gives 17:00 on the day after the start.
                if (remainingDuration == 0) {
                    endTime = atTimeOfDay(cursor, 0, 0, session.getWindowStartMillis() - 86400000L);
                    if (!singlePass) break;
                }
                // Otherwise the end is the remainder past the window start on the cursor's day. In
                // the 11-hour example from 15:00, that is 10:00 two days later, covering 2 + 8 + 1
                // hours.
                endTime = atTimeOfDay(cursor, session.getStartHour(), session.getStartMinute(), remainingDuration);
                if (!singlePass) break;
            case FIND_BACKWARD:
                if (remainingDuration == 0) {
                    // Backward mirror of the zero case: one full day after the cursor's window
                    // start.
                    endTime = atTimeOfDay(cursor, session.getStartHour(), session.getStartMinute(), 86400000L);
                    if (!singlePass) break;
                }
                // Backward end point: the remainder taken back from the window end on the cursor's
                // day.
                endTime = atTimeOfDay(cursor, 0, 0, session.getWindowStartMillis() - remainingDuration);
                if (!singlePass) break;
            default:
                throw new IllegalArgumentException();
        }

        // The computed boundary goes through the same window and weekday alignment as the search
        // cursor.
        Timestamp aligned = alignToMode(endTime, searchMode);

        switch (searchMode) {
            case FIND_FORWARD:
                return new DateRange<>(candidate, aligned);
            case FIND_BACKWARD:
                return new DateRange<>(aligned, candidate);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Example: 9 hours 30 minutes gives 32,400,000 + 1,800,000 = 34,200,000 ms. Negative parts are
     * allowed and simply subtract.
     */
    private long hoursMinutesToMillis(int hour, int minute) {
        return (hour * 3_600_000L) + (minute * 60_000L);
    }


    /**
     * Subtracts hours and minutes separately and lets hoursMinutesToMillis combine them. From
     * 09:30 to 08:45 gives -1 hour and +15 minutes, -2,700,000 ms, returned as 2,700,000.
     */
    private long windowDurationMillis(int startHour, int startMinute, int endHour, int endMinute) {
        return Math.abs(hoursMinutesToMillis(endHour - startHour, endMinute - startMinute));
    }


    /**
     * Distance in milliseconds between a millisecond-of-day offset and a time of day; abs makes it
     * independent of which is later.
     */
    private long offsetFromTime(long offset, int hour, int minute) {
        return Math.abs(offset - hoursMinutesToMillis(hour, minute));
    }

    /**
     * Moves start one slot in the search direction. If that leaves the day's window, it jumps to
     * the next window edge instead; other modes get the plain moved time.
     */
    private Timestamp nextSlotStart(Timestamp start, SearchMode mode) {
        Timestamp startLimit = atTimeOfDay(start, session.getStartHour(), session.getStartMinute(), 0);
        Timestamp endLimit = atTimeOfDay(start, 0, 0, session.getWindowStartMillis());
        Timestamp result = new Timestamp(start.getTime() + (SLOT_MINUTES * 60_000L) * mode.step);
        if (mode == SearchMode.FIND_FORWARD) {
            // Past the window end going forward, the result is the next day's window start (start
            // hour and minute plus 86,400,000 ms).
            return (result.after(endLimit)) ? atTimeOfDay(start, session.getStartHour(), session.getStartMinute(), 86_400_000L) : result;
        } else if (mode == SearchMode.FIND_BACKWARD) {
            // Before the window start going backward, the result is 88,200,000 ms, 24.5 hours,
            // before the window end on the same date, which is 30 minutes before the previous
            // day's window end.
            return (result.before(startLimit)) ? atTimeOfDay(start, 0, 0, session.getWindowStartMillis() - 88_200_000L) : result;
        }
        return result;
    }

    /**
     * Clears the time to the given hour and minute at zero seconds in the default zone, then adds
     * offset as raw milliseconds. An offset above one day lands on a later date.
     */
    private Timestamp atTimeOfDay(Timestamp start, int hour, int minute, long offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start.getTime());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis() + offset);
    }

    /**
     * Applies only when the session has a policy that matches neither of two looked-up strings,
     * ignoring case. Without a policy, or with either of those policies, it returns true.
     */
    protected boolean isWithinLimits(DateRange<Timestamp> queryRange) {
        boolean multiPass = SearchMode.multiPass();
        if (session.getPolicy() != null &&
                !session.getPolicy().equalsIgnoreCase(lookupString(24315, 19932)) &&
                !session.getPolicy().equalsIgnoreCase(lookupString(24314, 15213))
            ) {
            List<DateRange<Timestamp>> windows = listWindows(queryRange);
            if (windows.isEmpty()) {
                return false;
            }
            // Only the first day's piece of the candidate is tested against the rules. A rule
            // blocks when it does not apply to the session's user key and overlaps that piece.
            DateRange<Timestamp> first = windows.get(0);
            for (Condition condition : session.getRules()) {
                if (!condition.appliesTo(session.getUserKey()) && overlaps(first, condition.range())) {
                    return false;
                }
                if (!multiPass) break;
            }
        }
        return true;
    }

    /**
     * Delegates to DateRange.overlaps with the flag set to false.
     */
    private boolean overlaps(DateRange<Timestamp> first, DateRange<Timestamp> second) {
        return first.overlaps(second, false);
    }

    /**
     * @return Returns false if any capacity limit has been reached
     */
    protected boolean isAllowed(DateRange<Timestamp> found) {
        // The candidate is converted to the session zone once and compared with restriction ranges
        // after padding.
        boolean singlePass = SearchMode.singlePass();
        DateRange<Timestamp> appearance = Clock.convertRange(found, session.getZone());
        Map<String, Integer> counts = session.getCounts();
        // No counts means nothing to limit, so the candidate is accepted before any requirement is
        // read.
        if (counts == null || counts.isEmpty()) {
            return true;
        }
        // Counts are first checked against each requirement's minimum; this check fails before any
        // time-based test is made.
        if (!hasCapacity(counts)) {
            return false;
        }
        List<Requirement> items = session.getRequirements();
        for (Requirement requirement : items) {
            String key = requirement.getCode();
            List<String> itemCodes = requirement.getItems();
            // Requirements without item codes have no restrictions to test and are skipped, except
            // in single-pass mode.
            if (CollectionUtils.isEmpty(itemCodes) && !singlePass) {
                continue;
            }
            // Looked up by exact key here, while hasCapacity matches codes ignoring case. A
            // missing or zero count skips the restriction test for that requirement.
            Integer total = counts.get(key);
            if (total != null && total > 0) {
                // A candidate fails when its padded range overlaps a restriction's range and the
                // requested total exceeds that restriction's limit for the session's user key.
                for (Restriction rule : new ItemCodeFunction().apply(Collections.unmodifiableList(itemCodes))) {
                    // The same padded range is rebuilt for each restriction, because it depends
                    // only on the requirement.
                    DateRange<Timestamp> testForAppearance = applyPadding(requirement, appearance);
                    if (overlaps(testForAppearance, rule.range()) && total > rule.limitFor(session
                            .getUserKey())) {//Check for each rule
                        return false;
                    }
                    if (singlePass) break;
                }
            }
            if (singlePass) break;
        }
        return true; //Available
    }

    /**
     * The start is passed to Clock.shift with the negated lead minutes and the end with the trail
     * minutes, so the tested range is widened by the requirement's lead and trail values.
     */
    protected DateRange<Timestamp> applyPadding(Requirement r, DateRange<Timestamp> query) {
        return new DateRange<>(Clock.shift(query.start.get(), -r.getLeadMinutes()), Clock.shift(query.end.get(), r.getTrailMinutes()));
    }

    /**
     * Fails when any requirement with the same code, ignoring case, has a minimum below the
     * requested count: a minimum of 2 against a count of 3 returns false. When multiPass is false,
     * only the first requirement of the first entry is compared.
     */
    private boolean hasCapacity(Map<String, Integer> map) {
        boolean multiPass = SearchMode.multiPass();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            String code = entry.getKey();
            for (Requirement r : session.getRequirements()) {
                if (r.getCode().equalsIgnoreCase(code) && r.getMinimum() < entry.getValue()) {
                    return false;
                }
                if (!multiPass) break;
            }
            if (!multiPass) return true;
        }
        return true;
    }

    /**
     * Splits a range into one piece per calendar day, each bounded by the daily window, with the
     * first day starting at the query start and the last day ending at the query end.
     */
    private List<DateRange<Timestamp>> listWindows(DateRange<Timestamp> queryRange) {
        boolean singlePass = SearchMode.singlePass();
        List<DateRange<Timestamp>> result = new ArrayList<>();
        if (mode == SearchMode.CHECK_ONLY) {
            result.add(Clock.convertRange(queryRange, session.getZone()));
            return result;
        }
        int i = 0;
        Timestamp daytime = queryRange.start.orNull();
        // Runs while the day of daytime is not after the end's day, stepping one day (86,400,000
        // ms) at a time.
        while (daysBetween(daytime, queryRange.end.orNull()) <= 0) {
            Timestamp start = atTimeOfDay(daytime, session.getStartHour(), session.getStartMinute(), 0);
            Timestamp end = atTimeOfDay(daytime, 0, 0, session.getWindowStartMillis());
            // On the first day the piece starts at the query's own start rather than at the window
            // start.
            if (daysBetween(daytime, queryRange.start.orNull()) == 0) {
                start = daytime;
            }
            // On the last day the piece ends at the query's own end rather than at the window end.
            if (daysBetween(daytime, queryRange.end.orNull()) == 0) {
                end = queryRange.end.orNull();
            }
            // The first piece is always kept; later pieces need both ends on allowed weekdays.
            // Kept pieces are converted to the session zone.
            if (i == 0 || (isOnAllowedDay(start) && isOnAllowedDay(end))) {
                result.add(new DateRange<>(Clock.convert(start, session.getZone()), Clock.convert(end, session.getZone())));
            }
            i++;
            daytime = addDays(daytime, 1);
            if (singlePass) break;
        }
        return result;
    }

    /**
     * Uses the JVM default time zone, which every day and hour calculation in this class relies
     * on.
     */
    public static Calendar toCalendar(Timestamp timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp.getTime());
        return c;
    }

    public static Timestamp toTimestamp(Calendar calendar) {
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * Adds a fixed 86,400,000 ms per day, not a calendar day, so the wall-clock time can shift
     * across a daylight-saving change.
     */
    private Timestamp addDays(Timestamp timestamp, int days) {
        return new Timestamp(timestamp.getTime() + (days * 86400000L));
    }

    /**
     * Adds whole minutes as milliseconds; a negative count moves backward.
     */
    private Timestamp addMinutes(Timestamp start, int minutes) {
        return new Timestamp(start.getTime() + ((long) minutes * 60_000L));
    }

    /**
     * Returns the nearest usable time in the search direction: inside the daily window and on an
     * allowed weekday.
     */
    private Timestamp alignToMode(Timestamp candidate, SearchMode mode) {
        boolean multiPass = SearchMode.multiPass();
        Timestamp fixed = candidate;

        // Negative before the window, positive after it, zero inside; the rest of the method
        // branches on this one value.
        long offsetFromWindow = offsetOutsideWindow(fixed);

        boolean adjustToBeNearEnoughToWithinWindow = ((offsetFromWindow < 0 && mode == SearchMode.FIND_BACKWARD)
                                                        ||
                                                        (offsetFromWindow > 0 && mode == SearchMode.FIND_FORWARD));

        if (adjustToBeNearEnoughToWithinWindow) {
            // the time lies beyond the window in the search direction, so move on by one day
            fixed = addDays(fixed, mode.step);
        }
        if (offsetFromWindow != 0L) {
            // outside the daily window: place the time relative to the window's edge
            switch (mode) {
                case FIND_FORWARD:
                    // Forward carries the overflow into the next day's window. With a window of
                    // 09:00–17:00, 18:00 is 1 hour past the end, moves a day and becomes 10:00 the
                    // next day.
                    fixed = atTimeOfDay(fixed, session.getStartHour(), session.getStartMinute(), offsetFromWindow);
                    if (multiPass) break;
                case FIND_BACKWARD:
                    // Backward mirrors this: with a window of 09:00–17:00, 08:30 is 30 minutes
                    // early, moves back a day and becomes 16:30 the previous day.
                    fixed = atTimeOfDay(fixed, 0, 0, session.getWindowStartMillis() + offsetFromWindow);
                    if (multiPass) break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        // Inside the window the time is kept, unless it sits exactly on the edge it is leaving.
        if (offsetFromWindow == 0) {
            fixed = snapToBoundary(fixed, mode);
        }
        // Steps whole days in the search direction, keeping the time of day, until the weekday is
        // allowed. When multiPass is false, it steps at most once.
        while (!isOnAllowedDay(fixed)) {
            fixed = addDays(fixed, mode.step);
            if (!multiPass) break;
        }
        return fixed;
    }

    /**
     * Compares only hours and minutes, so seconds are ignored. With a window of 09:00–17:00, 08:30
     * gives -1,800,000 and 18:00 gives 3,600,000.
     */
    private long offsetOutsideWindow(Timestamp t) {
        Calendar cal = toCalendar(t);
        long offset = hoursMinutesToMillis(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        long start = hoursMinutesToMillis(session.getStartHour(), session.getStartMinute());
        long end = session.getWindowStartMillis();
        if (offset < start) {
            return offset - start;
        }
        if (offset > end) {
            return offset - end;
        }
        return 0;
    }

    /**
     * A time exactly at the window start going backward jumps to the previous day's window end;
     * one exactly at the window end going forward jumps to the next day's window start.
     */
    private Timestamp snapToBoundary(Timestamp t, SearchMode mode) {
        Calendar cal = toCalendar(t);
        long offset = hoursMinutesToMillis(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        long start = hoursMinutesToMillis(session.getStartHour(), session.getStartMinute());
        long end = session.getWindowStartMillis();
        if (offset == start && mode == SearchMode.FIND_BACKWARD) {
            return atTimeOfDay(addDays(t, mode.step), 0, 0, session.getWindowStartMillis());
        }
        if (offset == end && mode == SearchMode.FIND_FORWARD) {
            return atTimeOfDay(addDays(t, mode.step), session.getStartHour(), session.getStartMinute(), 0);
        }
        return t;
    }

    /**
     * Uses Calendar's day numbers, 1 for Sunday to 7 for Saturday. When last is greater than
     * first, days in that range are allowed; otherwise the range wraps, so a first of 6 and a last
     * of 2 allow Friday through Monday.
     */
    private boolean isOnAllowedDay(Timestamp t) {
        Calendar cal = toCalendar(t);
        int ciDay = cal.get(Calendar.DAY_OF_WEEK);
        if (session.getLastDay() > session.getFirstDay()) {
            if (ciDay < session.getFirstDay()) {
                return false;
            }
            return ciDay <= session.getLastDay();
        } else return !(ciDay < session.getFirstDay() && ciDay > session.getLastDay());
    }

    /*
     * Any transaction found for the candidate period counts as a conflict.
     */
    private boolean hasNoConflicts(DateRange<Timestamp> candidate) {
        // Without a query nothing is looked up and every candidate passes. Otherwise the database
        // is queried through the connection for each candidate tried.
        if(session.getQuery() == null){
            return true;
        }
        //Simple match result
        return TransactionLookup.findTransactions(connection, session.getQuery(), candidate, session.getZone()).isEmpty();
    }

    /**
     * Each product code's conditions are checked against the candidate converted to the session
     * zone. A condition blocks when it does not apply to the session's user key and overlaps the
     * candidate.
     */
    protected boolean isWithinRules(DateRange<Timestamp> transactionWindow) {
        boolean singlePass = SearchMode.singlePass();
        if (session.getProductCodes() != null && !session.getProductCodes().isEmpty()) {
            DateRange<Timestamp> clippedEffectiveWindow = Clock.convertRange(transactionWindow, session.getZone());
            for (String code : session.getProductCodes()) {
                for (Condition condition : session.getRulesByCode().get(code)) {
                    if (!condition.appliesTo(session.getUserKey()) && overlaps(clippedEffectiveWindow, condition
                            .range())) {
                        return false;
                    }
                    if (singlePass) break;
                }
                if (singlePass) break;
            }
        }
        return true;
    }

    /**
     * Filled once by the static block, one entry per lookup slot.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache filled by lookupString, the same size as encodedStrings.
     */
    private static final String[] decodedStrings;

    static {
        // Splits the packed text into chunks: the first is five characters long, and each later
        // chunk's length is the character that follows the previous chunk.
        String[] chunks = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int index = -1;
        while (true) {
            char[] chars = packed.substring(++index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 0xE9;
                        break;
                    case 1:
                        key = 0xF3;
                        break;
                    case 2:
                        key = 0xE0;
                        break;
                    case 3:
                        key = 0xE7;
                        break;
                    case 4:
                        key = 0xA5;
                        break;
                    case 5:
                        key = 0xD0;
                        break;
                    default:
                        key = 0x76;
                        break;
                }
                // Each character is XORed with 107 XOR a key chosen by its position modulo 7.
                chars[pos] = (char) (chars[pos] ^ (107 ^ key));
                pos++;
            } while (pos < chars.length);
            chunks[count++] = new String(chars).intern();
            if ((index += chunkLength) >= packedLength) {
                break;
            }
            // The length character is skipped by the pre-increment at the top of the next loop.
            chunkLength = packed.charAt(index);
        }
        encodedStrings = chunks;
        decodedStrings = new String[2];
    }

    /**
     * Returns the cached string for the slot, or decodes and caches it on first use.
     */
    private static String lookupString(int id, int key) {
        // XOR with 24314 turns the ids used here into slots: 24314 gives 0 and 24315 gives 1.
        int slot = (id ^ 24314) & 65535;
        if (decodedStrings[slot] == null) {
            char[] data = encodedStrings[slot].toCharArray();
            int mask;
            // The mask comes from a 256-entry table indexed by the low byte of the first
            // character.
            switch (data[0] & 0xff) {
                case 0: mask = 70; break;
                case 1: mask = 105; break;
                case 2: mask = 144; break;
                case 3: mask = 88; break;
                case 4: mask = 125; break;
                case 5: mask = 11; break;
                case 6: mask = 240; break;
                case 7: mask = 37; break;
                case 8: mask = 87; break;
                case 9: mask = 211; break;
                case 10: mask = 68; break;
                case 11: mask = 147; break;
                case 12: mask = 208; break;
                case 13: mask = 217; break;
                case 14: mask = 141; break;
                case 15: mask = 185; break;
                case 16: mask = 156; break;
                case 17: mask = 12; break;
                case 18: mask = 218; break;
                case 19: mask = 239; break;
                case 20: mask = 41; break;
                case 21: mask = 171; break;
                case 22: mask = 130; break;
                case 23: mask = 3; break;
                case 24: mask = 134; break;
                case 25: mask = 4; break;
                case 26: mask = 7; break;
                case 27: mask = 154; break;
                case 28: mask = 161; break;
                case 29: mask = 177; break;
                case 30: mask = 126; break;
                case 31: mask = 127; break;
                case 32: mask = 33; break;
                case 33: mask = 150; break;
                case 34: mask = 224; break;
                case 35: mask = 255; break;
                case 36: mask = 89; break;
                case 37: mask = 55; break;
                case 38: mask = 204; break;
                case 39: mask = 98; break;
                case 40: mask = 111; break;
                case 41: mask = 16; break;
                case 42: mask = 181; break;
                case 43: mask = 54; break;
                case 44: mask = 38; break;
                case 45: mask = 18; break;
                case 46: mask = 227; break;
                case 47: mask = 113; break;
                case 48: mask = 9; break;
                case 49: mask = 1; break;
                case 50: mask = 20; break;
                case 51: mask = 101; break;
                case 52: mask = 19; break;
                case 53: mask = 212; break;
                case 54: mask = 168; break;
                case 55: mask = 76; break;
                case 56: mask = 30; break;
                case 57: mask = 39; break;
                case 58: mask = 17; break;
                case 59: mask = 238; break;
                case 60: mask = 10; break;
                case 61: mask = 64; break;
                case 62: mask = 97; break;
                case 63: mask = 162; break;
                case 64: mask = 116; break;
                case 65: mask = 40; break;
                case 66: mask = 124; break;
                case 67: mask = 172; break;
                case 68: mask = 34; break;
                case 69: mask = 206; break;
                case 70: mask = 6; break;
                case 71: mask = 62; break;
                case 72: mask = 192; break;
                case 73: mask = 160; break;
                case 74: mask = 115; break;
                case 75: mask = 165; break;
                case 76: mask = 183; break;
                case 77: mask = 69; break;
                case 78: mask = 43; break;
                case 79: mask = 198; break;
                case 80: mask = 21; break;
                case 81: mask = 166; break;
                case 82: mask = 159; break;
                case 83: mask = 131; break;
                case 84: mask = 236; break;
                case 85: mask = 175; break;
                case 86: mask = 220; break;
                case 87: mask = 75; break;
                case 88: mask = 193; break;
                case 89: mask = 60; break;
                case 90: mask = 53; break;
                case 91: mask = 67; break;
                case 92: mask = 164; break;
                case 93: mask = 226; break;
                case 94: mask = 210; break;
                case 95: mask = 123; break;
                case 96: mask = 99; break;
                case 97: mask = 182; break;
                case 98: mask = 221; break;
                case 99: mask = 214; break;
                case 100: mask = 86; break;
                case 101: mask = 14; break;
                case 102: mask = 254; break;
                case 103: mask = 81; break;
                case 104: mask = 24; break;
                case 105: mask = 58; break;
                case 106: mask = 94; break;
                case 107: mask = 251; break;
                case 108: mask = 65; break;
                case 109: mask = 121; break;
                case 110: mask = 122; break;
                case 111: mask = 163; break;
                case 112: mask = 207; break;
                case 113: mask = 56; break;
                case 114: mask = 32; break;
                case 115: mask = 148; break;
                case 116: mask = 57; break;
                case 117: mask = 61; break;
                case 118: mask = 153; break;
                case 119: mask = 95; break;
                case 120: mask = 187; break;
                case 121: mask = 252; break;
                case 122: mask = 174; break;
                case 123: mask = 152; break;
                case 124: mask = 191; break;
                case 125: mask = 142; break;
                case 126: mask = 143; break;
                case 127: mask = 8; break;
                case 128: mask = 25; break;
                case 129: mask = 195; break;
                case 130: mask = 117; break;
                case 131: mask = 189; break;
                case 132: mask = 139; break;
                case 133: mask = 190; break;
                case 134: mask = 96; break;
                case 135: mask = 209; break;
                case 136: mask = 42; break;
                case 137: mask = 247; break;
                case 138: mask = 0; break;
                case 139: mask = 15; break;
                case 140: mask = 137; break;
                case 141: mask = 106; break;
                case 142: mask = 250; break;
                case 143: mask = 233; break;
                case 144: mask = 186; break;
                case 145: mask = 44; break;
                case 146: mask = 50; break;
                case 147: mask = 72; break;
                case 148: mask = 201; break;
                case 149: mask = 241; break;
                case 150: mask = 173; break;
                case 151: mask = 234; break;
                case 152: mask = 47; break;
                case 153: mask = 235; break;
                case 154: mask = 138; break;
                case 155: mask = 213; break;
                case 156: mask = 205; break;
                case 157: mask = 194; break;
                case 158: mask = 66; break;
                case 159: mask = 102; break;
                case 160: mask = 85; break;
                case 161: mask = 170; break;
                case 162: mask = 202; break;
                case 163: mask = 188; break;
                case 164: mask = 59; break;
                case 165: mask = 132; break;
                case 166: mask = 197; break;
                case 167: mask = 118; break;
                case 168: mask = 23; break;
                case 169: mask = 63; break;
                case 170: mask = 223; break;
                case 171: mask = 26; break;
                case 172: mask = 80; break;
                case 173: mask = 77; break;
                case 174: mask = 228; break;
                case 175: mask = 52; break;
                case 176: mask = 31; break;
                case 177: mask = 167; break;
                case 178: mask = 71; break;
                case 179: mask = 2; break;
                case 180: mask = 133; break;
                case 181: mask = 73; break;
                case 182: mask = 114; break;
                case 183: mask = 169; break;
                case 184: mask = 100; break;
                case 185: mask = 246; break;
                case 186: mask = 242; break;
                case 187: mask = 90; break;
                case 188: mask = 225; break;
                case 189: mask = 179; break;
                case 190: mask = 92; break;
                case 191: mask = 84; break;
                case 192: mask = 27; break;
                case 193: mask = 112; break;
                case 194: mask = 216; break;
                case 195: mask = 200; break;
                case 196: mask = 231; break;
                case 197: mask = 74; break;
                case 198: mask = 110; break;
                case 199: mask = 237; break;
                case 200: mask = 83; break;
                case 201: mask = 253; break;
                case 202: mask = 196; break;
                case 203: mask = 51; break;
                case 204: mask = 13; break;
                case 205: mask = 243; break;
                case 206: mask = 155; break;
                case 207: mask = 149; break;
                case 208: mask = 229; break;
                case 209: mask = 29; break;
                case 210: mask = 28; break;
                case 211: mask = 215; break;
                case 212: mask = 22; break;
                case 213: mask = 103; break;
                case 214: mask = 151; break;
                case 215: mask = 48; break;
                case 216: mask = 248; break;
                case 217: mask = 249; break;
                case 218: mask = 104; break;
                case 219: mask = 245; break;
                case 220: mask = 109; break;
                case 221: mask = 140; break;
                case 222: mask = 36; break;
                case 223: mask = 136; break;
                case 224: mask = 128; break;
                case 225: mask = 176; break;
                case 226: mask = 222; break;
                case 227: mask = 178; break;
                case 228: mask = 93; break;
                case 229: mask = 5; break;
                case 230: mask = 108; break;
                case 231: mask = 35; break;
                case 232: mask = 46; break;
                case 233: mask = 91; break;
                case 234: mask = 146; break;
                case 235: mask = 78; break;
                case 236: mask = 45; break;
                case 237: mask = 82; break;
                case 238: mask = 199; break;
                case 239: mask = 107; break;
                case 240: mask = 232; break;
                case 241: mask = 79; break;
                case 242: mask = 135; break;
                case 243: mask = 230; break;
                case 244: mask = 158; break;
                case 245: mask = 184; break;
                case 246: mask = 157; break;
                case 247: mask = 219; break;
                case 248: mask = 120; break;
                case 249: mask = 244; break;
                case 250: mask = 49; break;
                case 251: mask = 145; break;
                case 252: mask = 180; break;
                case 253: mask = 119; break;
                case 254: mask = 129; break;
                default: mask = 203; break;
            }
            // Two running seeds come from the low and high bytes of key, each reduced by the mask
            // modulo 256.
            int enc_k_seed = 0x00FF & key;
            int dec_k_seed = (0xFFFF & key) >>> 8;
            enc_k_seed = (enc_k_seed - mask + 256) & 0xFF;
            dec_k_seed = (dec_k_seed - mask + 256) & 0xFF;
            // Even positions use the first seed and odd positions the second. After each
            // character, its seed is rotated right by 3 bits within a byte and XORed with the new
            // character.
            for (int i = 0; i < data.length; i++) {
                if ((i % 2) == 0) {
                    data[i] = (char) (data[i] ^ enc_k_seed);
                    enc_k_seed = (((enc_k_seed >>> 3) | (enc_k_seed << 5)) ^ data[i]) & 0xFF;
                } else {
                    data[i] = (char) (data[i] ^ dec_k_seed);
                    dec_k_seed = (((dec_k_seed >>> 3) | (dec_k_seed << 5)) ^ data[i]) & 0xFF;
                }
            }
            // Interned and stored, so later calls for the slot skip decoding.
            decodedStrings[slot] = new String(data).intern();
            return decodedStrings[slot];
        } else {
            return decodedStrings[slot];
        }
    }
}
