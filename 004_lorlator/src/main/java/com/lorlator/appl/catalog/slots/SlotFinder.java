/*
 * Searches for a booking slot that lies inside a daily opening window on open weekdays, and writes
 * the first acceptable range back into the BookingSession. search either checks the session's
 * current range as-is (CHECK_ONLY), or measures the requested in-window duration and then walks an
 * anchor forward or backward in 30-minute steps. Each step runs alignToSlot to snap the anchor
 * into the window, findWindow to build a candidate range, and reserve to test it. reserve runs
 * blackout, rule, resource-policy and restriction checks before changing the session. The mode
 * field is shared state: search sets it before any call to splitIntoDays, which reads it, so the
 * outcome depends on the most recent search call.
 */
package com.lorlator.appl.catalog.slots;

import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.blackout.BlackoutChecker;
import com.lorlator.appl.scheduling.restriction.Restriction;
import com.lorlator.appl.scheduling.resource.ResourceAssignment;
import com.lorlator.tx.catalog.session.BookingSession;
import com.lorlator.util.DateRange;
import com.lorlator.view.catalog.timeline.TimelineGrouper;
import com.lorlator.view.catalog.timeline.TimestampGroup;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class SlotFinder {
    private final Connection connection;
    private final BookingSession session;
    /**
     * Direction of the current search. It is written only by search and read by splitIntoDays, so
     * one instance carries state between calls.
     */
    private SearchDirection mode;

    public SlotFinder(Connection connection, BookingSession session) {
        this.connection = connection;
        this.session = session;
    }

    /**
     * Thin wrappers that fix the direction; each returns true when the session's dates were set to
     * a found slot.
     */
    public boolean findForward(String message) {
        return search(SearchDirection.FIND_FORWARD, message);
    }

    public boolean findBackward(String message) {
        return search(SearchDirection.FIND_BACKWARD, message);
    }

    /**
     * Returns true without searching when either session date is null. Returns false when the
     * in-window duration is zero or negative, or when no candidate passes reserve within
     * maxIterations steps.
     */
    public boolean search(SearchDirection direction, String message) {
        // Guard early
        if (session.getStartDate() == null || session.getEndDate() == null) return true;

        // Must be set before totalDuration and reserve run, because splitIntoDays (used by both)
        // branches on mode.
        this.mode = direction;

        // Exact-check path
        if (direction == SearchDirection.CHECK_ONLY) {
            // CHECK_ONLY skips alignment and stepping entirely: the stored range is tested once,
            // and splitIntoDays treats it as a single range.
            DateRange<Timestamp> fixed = new DateRange<>(session.getStartDate(), session.getEndDate());
            return reserve(fixed, message);
        }

        // Single-day session?
        boolean singleDay = compareDays(session.getStartDate(), session.getEndDate()) == 0;

        // Compute total duration across split days; if zero, treat as invalid
        DateRange<Timestamp> requested = new DateRange<>(session.getStartDate(), session.getEndDate());
        // Counts only in-window time per day. Example with a 08:00–18:00 window: Mon 10:00 to Tue
        // 12:00 splits into Mon 10:00–18:00 (8h) and Tue 08:00–12:00 (4h), giving 12h rather than
        // the 26h wall-clock span.
        long totalMs = totalDuration(requested);
        if (totalMs <= 0) return false;

        // Initial anchor by direction
        Timestamp anchor = switch (direction) {
            // Forward searches start near the requested start and backward searches near the
            // requested end, each first nudged 30 minutes in the search direction by
            // adjustToWindow.
            case FIND_FORWARD -> adjustToWindow(session.getStartDate(), direction);
            case FIND_BACKWARD -> adjustToWindow(session.getEndDate(), direction);
            default -> throw new IllegalStateException();
        };

        // Iterate steps outward, try to reserve without breaking single-day containment
        for (int i = 1; i <= maxIterations; i++) {
            // Each pass re-snaps the anchor into an open day's window and builds a candidate range
            // of exactly totalMs in-window time. A multi-day candidate for a single-day request is
            // skipped without calling reserve, so the session stays unchanged.
            Timestamp candidateAnchor = alignToSlot(anchor, direction);
            DateRange<Timestamp> slot = findWindow(candidateAnchor, totalMs, direction);

            // Enforce "single-day session must not produce a multi-day slot"
            if (singleDay && compareDays(slot.start.orNull(), slot.end.orNull()) != 0) {
                // Don’t attempt to reserve; advance and retry
            } else if (reserve(slot, message)) {
                return true;
            }

            // Step & re-anchor for next iteration
            anchor = addMinutes(candidateAnchor, direction.step * stepMinutes);
        }

        return false;
    }

    /**
     * Checks only hour and minute of both ends against the window, ignoring seconds and the
     * weekday. Null dates count as available.
     */
    public boolean isAvailable() {
        // Guard early
        if (session.getStartDate() == null || session.getEndDate() == null) return true;

        // Both ends must lie within the daily window
        if (offsetFromWindow(session.getStartDate()) != 0) return false;
        if (offsetFromWindow(session.getEndDate()) != 0) return false;
        return true;
    }

    private boolean reserve(DateRange<Timestamp> period, String message) {
        // All checks run before any session field is written, so a failed check leaves the session
        // as it was. A blackout hit is tested first and short-circuits the rest.
        if (!hasNoConflicts(period)) return false;
        if (!session.isRulesExempt()) {
            if (!passesRules(period)) return false;
        }
        if (!matchesPolicies(period)) return false;
        if (!passesRestrictions(period)) return false;

        // Slot, start and end are set together from the same range so they stay consistent.
        session.setSlot(period);
        session.setStartDate(period.start.orNull());
        session.setEndDate(period.end.orNull());

        return true;
    }

    /**
     * Sign tells order by calendar day in the default time zone, ignoring time of day. The year
     * difference takes priority, so Dec 31 versus Jan 1 of the next year gives -1, not 364.
     */
    private int compareDays(Timestamp t1, Timestamp t2) {
        Calendar c1 = toCalendar(t1);
        Calendar c2 = toCalendar(t2);

        // Returning early on the year is required because DAY_OF_YEAR restarts at 1 each year.
        int yearDelta = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
        if (yearDelta != 0) return yearDelta;

        return c1.get(Calendar.DAY_OF_YEAR) - c2.get(Calendar.DAY_OF_YEAR);
    }

    private long totalDuration(DateRange<Timestamp> requested) {
        long totalDuration = 0;
        // Splitting drops the out-of-window hours and, after the first day, days that are not open
        // at both ends.
        for (DateRange<Timestamp> range : splitIntoDays(requested)) {
            totalDuration += range.end.orNull().getTime() - range.start.orNull().getTime();
        }
        return totalDuration;
    }

    /**
     * Builds a range from the anchor that holds `duration` milliseconds of in-window time,
     * crossing days when needed. Example, window 08:00–18:00, forward from Mon 16:00 for 5h: 2h
     * are left today, so the loop adds Monday's 10h (difference 12h) and moves to Tue. The
     * remainder 5h−(12h−10h)=3h gives Tue 08:00+3h = 11:00, so the result is Mon 16:00–Tue 11:00.
     */
    private DateRange<Timestamp> findWindow(Timestamp anchor, long duration, SearchDirection direction) {
        long dayMillis = 86400000;
        // Length of one day's window in milliseconds; abs keeps it positive whichever stored bound
        // is larger.
        long windowDiff = Math.abs(session.getDayStartMillis() - session.getDayEndMillis());

        Calendar calendar = toCalendar(anchor);

        long difference;
        switch (direction) {
            // Forward measures from the anchor's time of day to the window end; backward measures
            // from the window start to the anchor. Both are the in-window time left on the
            // anchor's own day.
            case FIND_FORWARD -> difference = timeDifference(session.getDayEndMillis(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            case FIND_BACKWARD -> difference = timeDistance(session.getDayStartHour(), session.getDayStartMinute(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            default -> throw new IllegalArgumentException();
        }

        // Fits on the anchor's day, so the range is just anchor ± duration with no day crossing.
        if (difference >= duration) {
            switch (direction) {
                case FIND_FORWARD:
                    return new DateRange<>(anchor, new Timestamp(anchor.getTime() + duration));
                case FIND_BACKWARD:
                    return new DateRange<>(new Timestamp(anchor.getTime() - duration), anchor);
                default:
                    throw new IllegalArgumentException();
            }
        }

        // Walk whole days, counting the window of each open day, until the duration fits
        Timestamp day = anchor;
        // The anchor's own day is counted again here as a full window. Subtracting one windowDiff
        // afterwards backs that out, and `day` finishes one step past the last counted day. Closed
        // days advance `day` but add nothing.
        while (difference <= duration) {
            if (isOpenDay(day)) {
                difference += windowDiff;
            }

            day = addDays(day, direction.step);
        }

        // In-window time still needed on the final day. Zero means the duration ended exactly at a
        // window boundary on the previous counted day.
        long remainder = duration - (difference - windowDiff);
        Timestamp endTime;

        switch (direction) {
            case FIND_FORWARD:
                if (remainder == 0) {
                    // Exact fit forward: dayEndMillis minus one day lands on the window end of the
                    // day before `day`. Example, window 08:00–18:00, Mon 16:00 forward for 12h:
                    // difference reaches 22h at Wed, remainder is 0, and the end is Tue 18:00.
                    endTime = atTime(day, 0, 0, session.getDayEndMillis() - dayMillis);
                } else {
                    endTime = atTime(day, session.getDayStartHour(), session.getDayStartMinute(), remainder);
                }
                break;
            case FIND_BACKWARD:
                if (remainder == 0) {
                    // Exact fit backward: window start plus one day, i.e. the window start on the
                    // day after `day`, mirroring the forward case.
                    endTime = atTime(day, session.getDayStartHour(), session.getDayStartMinute(), dayMillis);
                } else {
                    endTime = atTime(day, 0, 0, session.getDayEndMillis() - remainder);
                }
                break;
            default:
                throw new IllegalArgumentException();
        }

        // Re-aligning moves an end that lands exactly on a window edge or on a closed day, using
        // the same rules as the anchor.
        endTime = alignToSlot(endTime, direction);

        switch (direction) {
            case FIND_FORWARD:
                return new DateRange<>(anchor, endTime);
            case FIND_BACKWARD:
                return new DateRange<>(endTime, anchor);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Hour and minute may be negative or out of range; the result is a plain signed millisecond
     * offset.
     */
    private long toOffsetMillis(int hour, int minute) {
        return (hour * 3600000L) + (minute * 60000L);
    }

    private long timeDistance(int startHour, int startMin, int endHour, int endMin) {
        // Subtracting hours and minutes separately still nets out correctly. For 08:45 to 10:15
        // the parts are 2h and −30min, giving 1h30.
        long start = toOffsetMillis(endHour - startHour, endMin - startMin);
        return Math.abs(start);
    }

    /**
     * Absolute gap between a millisecond offset from midnight and an hour:minute time of day.
     */
    private long timeDifference(long current, int endHour, int endMin) {
        long end = toOffsetMillis(endHour, endMin);
        return Math.abs(current - end);
    }

    private Timestamp adjustToWindow(Timestamp anchor, SearchDirection direction) {
        // Window bounds on the anchor's own date, used to detect a 30-minute nudge that leaves the
        // window.
        Timestamp dayStartTs = atTime(anchor, session.getDayStartHour(), session.getDayStartMinute(), 0);
        Timestamp dayEndTs = atTime(anchor, 0, 0, session.getDayEndMillis());

        // Nudges 30 minutes in the search direction before the first alignment.
        Timestamp next = new Timestamp(anchor.getTime() + direction.step * 30 * 60L * 1000L);
        if (direction == SearchDirection.FIND_FORWARD && next.after(dayEndTs)) {
            // Passing the window end forward jumps to the next day's window start, since
            // 86,400,000 ms is one day.
            return atTime(anchor, session.getDayStartHour(), session.getDayStartMinute(), 86400000);
        } else if (direction == SearchDirection.FIND_BACKWARD && next.before(dayStartTs)) {
            // Falling before the window start backward goes to the previous day's window end minus
            // 30 minutes, since 88,200,000 ms is 24.5 hours.
            return atTime(anchor, 0, 0, session.getDayEndMillis() - 88200000);
        }
        return next;
    }

    /**
     * Resets the time of day to hour:minute:00.000 in the default time zone, then adds a raw
     * millisecond offset. Offsets of a day or more, or negative ones, move the result onto another
     * date.
     */
    private Timestamp atTime(Timestamp anchor, int hour, int minute, long offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(anchor.getTime());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis() + offset);
    }

    /**
     * A null booking type passes, as do two booking types named by decryptString, compared
     * case-insensitively. Otherwise only the first daily piece of the period is compared against
     * the session's restrictions.
     */
    protected boolean passesRules(DateRange<Timestamp> period) {
        if (session.getBookingType() == null) return true;
        if (session.getBookingType().equalsIgnoreCase(decryptString(-6492, 22675))) return true;
        if (session.getBookingType().equalsIgnoreCase(decryptString(-6491, 19426))) return true;

        List<DateRange<Timestamp>> split = this.splitIntoDays(period);
        // An empty split is treated as a failed rule check.
        if (split.isEmpty()) return false;

        DateRange<Timestamp> first = split.get(0);
        for (Restriction restriction : session.getRestrictions()) {
            // Restrictions exempting this session id are ignored; any other one overlapping the
            // first piece rejects the period.
            if (!restriction.isExempt(session.getId())) {
                DateRange<Timestamp> blocked = restriction.getPeriod();
                if (this.overlaps(first, blocked)) {
                    return false;
                }
            }
        }
        return true;
    }



    /**
     * Delegates to DateRange.overlaps with false as its second argument; that flag's meaning is
     * defined in DateRange.
     */
    private boolean overlaps(DateRange<Timestamp> a, DateRange<Timestamp> b) {
        return a.overlaps(b, false);
    }


    protected boolean matchesPolicies(DateRange<Timestamp> period) {
        // The period is converted to the session's time zone once and reused for all padding and
        // overlap tests below.
        DateRange<Timestamp> date = Clock.convertRange(period, session.getTimeZone());

        Map<String, Integer> requirements = session.getResourceRequirements();
        // With no resource requirements there is nothing to check, so the period passes.
        if (requirements == null || requirements.isEmpty()) return true;

        // Quantity check first: an assignment smaller than its requirement fails before any
        // timeline work.
        if (!matchesRequirements(requirements)) return false;

        for (ResourceAssignment assignment : session.getResourceAssignments()) {
            String assignmentName = assignment.getName();
            List entries = assignment.getEntries();

            // Assignments without entries have no bookings to collide with.
            if (CollectionUtils.isEmpty(entries)) continue;

            // Exact key lookup here, whereas matchesRequirements compares names ignoring case.
            Integer requirement = requirements.get(assignmentName);

            if (requirement != null && requirement > 0) {
                // The grouper receives a read-only view, so it cannot alter the assignment's own
                // entry list.
                List filteredEntries = Collections.unmodifiableList(entries);

                for (Object item : new TimelineGrouper().groupEntries(filteredEntries)) {
                    TimestampGroup group = (TimestampGroup) item;
                    // The period is widened by the assignment's before/after padding before the
                    // overlap test.
                    DateRange<Timestamp> padded = applyPadding(assignment, date);

                    if (overlaps(padded, group.getTimestamp())) {
                        // Fails when an overlapping group has less remaining capacity for this
                        // session than required. For example, a requirement of 2 against 1
                        // remaining rejects the period.
                        if (requirement > group.calculateRemaining(session.getId())) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Start moves earlier by paddingBefore and end later by paddingAfter, in whatever units
     * Clock.shift uses.
     */
    protected DateRange<Timestamp> applyPadding(ResourceAssignment assignment, DateRange<Timestamp> entry) {
        return new DateRange<>(
                Clock.shift(entry.start.get(), -assignment.getPaddingBefore()),
                Clock.shift(entry.end.get(), assignment.getPaddingAfter())
        );
    }

    private boolean matchesRequirements(Map<String, Integer> requirement) {
        for (var entry : requirement.entrySet()) {
            String name = entry.getKey();

            for (ResourceAssignment assignment : session.getResourceAssignments()) {
                // Each assignment whose name matches, ignoring case, must meet the quantity. A
                // requirement with no matching assignment passes.
                if (assignment.getName().equalsIgnoreCase(name)) {
                    if (assignment.getQuantity() < entry.getValue()) return false;
                }
            }
        }

        return true;
    }

    /**
     * Cuts a range into one piece per calendar day, clipped to the daily window except at the true
     * start and end. Each piece is converted to the session time zone.
     */
    private List<DateRange<Timestamp>> splitIntoDays(DateRange<Timestamp> requested) {
        List<DateRange<Timestamp>> results = new ArrayList<>();

        // checked as one range
        if (this.mode == SearchDirection.CHECK_ONLY) {
            // In CHECK_ONLY mode the whole range is kept as one piece, so durations and rule
            // checks see it unclipped.
            results.add(Clock.convertRange(requested, session.getTimeZone()));
            return results;
        }

        int count = 0;
        // The cursor keeps the start's time of day and moves in 24-hour steps. Because days are
        // compared rather than instants, the end's day is still visited when the end time is
        // earlier than the start time.
        for (Timestamp cursor = requested.start.orNull(); compareDays(cursor, requested.end.orNull()) <= 0; cursor = addDays(cursor, 1)) {
            // Middle days use the full window. The first and last days are narrowed below to the
            // requested start and end.
            Timestamp dayStart = atTime(cursor, session.getDayStartHour(), session.getDayStartMinute(), 0);
            Timestamp dayEnd = atTime(cursor, 0, 0, session.getDayEndMillis());

            if (compareDays(cursor, requested.start.orNull()) == 0) {
                dayStart = cursor;
            }

            if (compareDays(cursor, requested.end.orNull()) == 0) {
                dayEnd = requested.end.orNull();
            }

            // The first day always counts; later days only when open at both ends
            if (count == 0 || isOpenDay(dayStart) && isOpenDay(dayEnd)) {
                // The first day is kept even on a closed weekday. Later days are kept only when
                // both clipped ends fall on open days.
                results.add(new DateRange<>(Clock.convert(dayStart, session.getTimeZone()), Clock.convert(dayEnd, session.getTimeZone())));
            }
            count++;
        }

        return results;
    }

    /**
     * Uses the default time zone and locale, as do all day and time-of-day calculations in this
     * class.
     */
    public static Calendar toCalendar(Timestamp timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp.getTime());

        return cal;
    }

    public static Timestamp toTimestamp(Calendar calendar) {
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * Adds fixed 24-hour blocks of milliseconds, not calendar days.
     */
    private Timestamp addDays(Timestamp timestamp, int count) {
        return new Timestamp(timestamp.getTime() + (count * 86400000L));
    }

    /**
     * Multiplies as long, so large minute counts do not overflow int.
     */
    private Timestamp addMinutes(Timestamp timestamp, int count) {
        return new Timestamp(timestamp.getTime() + (count * 60000L));
    }

    /**
     * Moves a candidate into an open day's window. Forward past the window end carries the
     * overshoot into the next day: with 08:00–18:00, 19:00 gives offset +1h, so the result is next
     * day 09:00. Backward before the start carries the shortfall back: 07:00 becomes the previous
     * day at 17:00.
     */
    private Timestamp alignToSlot(Timestamp candidate, SearchDirection direction) {
        long offset = offsetFromWindow(candidate);

        if (offset < 0 && direction == SearchDirection.FIND_BACKWARD ||
                offset > 0 && direction == SearchDirection.FIND_FORWARD) {
            // A day step is taken only when the overshoot points in the search direction.
            candidate = addDays(candidate, direction.step);
        }

        if (offset != 0) {
            switch (direction) {
                case FIND_FORWARD: {
                    candidate = atTime(candidate, session.getDayStartHour(), session.getDayStartMinute(), offset);
                    break;
                }
                case FIND_BACKWARD: {
                    candidate = atTime(candidate, 0, 0, session.getDayEndMillis() + offset);
                    break;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
        }

        // Inside the window, only a candidate sitting exactly on the edge it is moving away from
        // is moved.
        if (offset == 0) {
            candidate = snapToEdge(candidate, direction);
        }

        // Closed weekdays are skipped in whole-day steps, keeping the time of day.
        while (!isOpenDay(candidate)) {
            candidate = addDays(candidate, direction.step);
        }

        return candidate;
    }

    /**
     * Signed distance outside the window: negative before the start, positive after the end, zero
     * inside with both edges included. With an 08:00 start, 07:30 gives −1,800,000.
     */
    private long offsetFromWindow(Timestamp timestamp) {
        Calendar calendar = toCalendar(timestamp);
        // Only hour and minute count, so seconds never push a time outside the window.
        long currentOffset = toOffsetMillis(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        long windowStart = toOffsetMillis(session.getDayStartHour(), session.getDayStartMinute());
        long windowEnd = session.getDayEndMillis();

        if (currentOffset < windowStart) {
            return currentOffset - windowStart;
        } else if (currentOffset > windowEnd) {
            // Uses dayEndMillis directly as an offset from midnight, so it must be expressed that
            // way.
            return currentOffset - windowEnd;
        }
        return 0;
    }

    /**
     * Forward at exactly the window end goes to the next day's window start; backward at exactly
     * the window start goes to the previous day's window end. Otherwise the time is returned
     * unchanged.
     */
    private Timestamp snapToEdge(Timestamp timestamp, SearchDirection direction) {
        Calendar calendar = toCalendar(timestamp);
        long offset = toOffsetMillis(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        long windowStart = toOffsetMillis(session.getDayStartHour(), session.getDayStartMinute());
        long windowEnd = session.getDayEndMillis();

        if (offset == windowStart && direction == SearchDirection.FIND_BACKWARD) {
            return atTime(addDays(timestamp, direction.step), 0, 0, session.getDayEndMillis());
        } else if (offset == windowEnd && direction == SearchDirection.FIND_FORWARD) {
            return atTime(addDays(timestamp, direction.step), session.getDayStartHour(), session.getDayStartMinute(), 0);
        }
        return timestamp;
    }

    private boolean isOpenDay(Timestamp timestamp) {
        Calendar calendar = toCalendar(timestamp);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and first and last weekday
        // are compared on that scale.
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // When last ≤ first the open range wraps around the week. With first=6 and last=2 (Friday
        // to Monday), only days 3–5 are closed. When first equals last, every day is open.
        if (session.getLastWeekday() <= session.getFirstWeekday()) {
            // open range wraps around the end of the week
            if (day < session.getFirstWeekday() && day > session.getLastWeekday()) {
                return false;
            }
        } else {
            // Non-wrapping case: open only from first to last inclusive.
            if (day < session.getFirstWeekday() ||
                    day > session.getLastWeekday()) return false;
        }

        return true;
    }

    private boolean hasNoConflicts(DateRange<Timestamp> requested) {
        // Without a blackout calendar, no blackout can block the period.
        if (session.getBlackoutCalendar() == null) return true;

        // Any blackout found in the calendar for the requested range, in the session's time zone,
        // rejects it. The lookup uses the connection given to the constructor.
        return BlackoutChecker.findBlackouts(connection, session.getBlackoutCalendar(), requested, session.getTimeZone()).isEmpty();
    }

    protected boolean passesRestrictions(DateRange<Timestamp> requested) {
        // No restriction groups means nothing to check.
        if (session.getRestrictionGroups() == null || session.getRestrictionGroups().isEmpty()) return true;

        DateRange<Timestamp> date = Clock.convertRange(requested, session.getTimeZone());

        Collection<String> groups = session.getRestrictionGroups();
        for (String group : groups) {
            // Each listed group name is looked up in the session's group-to-restrictions map.
            List<Restriction> restrictions = session.getGroupRestrictions().get(group);
            for (Restriction restriction : restrictions) {
                if (!restriction.isExempt(session.getId())) {
                    DateRange<Timestamp> blocked = restriction.getPeriod();
                    // Restrictions exempting this session id are skipped; any other overlapping
                    // one rejects the range.
                    if (this.overlaps(date, blocked)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Upper bound on search steps. At 30 minutes each, 5,840 steps move the anchor at least 2,920
     * hours, and day skips in alignToSlot can add more.
     */
    private static final int maxIterations = 5840;
    /**
     * Minutes added to the anchor per search step.
     */
    private static final int stepMinutes = 30;


    /**
     * Returns the string at a slot chosen from prefixKey, decoding it on first use with a key
     * built from suffixKey, then caching it.
     */
    private static String decryptString(int prefixKey, int suffixKey) {
        // Index of the encoded string
        int index = (prefixKey ^ 0xFFFFE6A4) & 0xFFFF;
        // Decoding happens once per index; later calls return the cached, interned string.
        if (SlotFinder.decodedStrings[index] == null) {
            char[] chars = SlotFinder.encodedStrings[index].toCharArray();
            // A fixed lookup table maps the low byte of the first encoded character to a value j
            // that offsets both running keys.
            int j = switch ((int) chars[0] & 0xFF) {
                case 0 -> 113;
                case 1 -> 130;
                case 2 -> 138;
                case 3 -> 39;
                case 4 -> 143;
                case 5 -> 136;
                case 6 -> 72;
                case 7 -> 13;
                case 8 -> 0;
                case 9 -> 106;
                case 10 -> 21;
                case 11 -> 51;
                case 12 -> 152;
                case 13 -> 125;
                case 14 -> 155;
                case 15 -> 211;
                case 16 -> 249;
                case 17 -> 19;
                case 18 -> 111;
                case 19 -> 94;
                case 20 -> 218;
                case 21 -> 28;
                case 22 -> 253;
                case 23 -> 59;
                case 24 -> 9;
                case 25 -> 81;
                case 26 -> 168;
                case 27 -> 109;
                case 28 -> 174;
                case 29 -> 121;
                case 30 -> 108;
                case 31 -> 148;
                case 32 -> 239;
                case 33 -> 156;
                case 34 -> 86;
                case 35 -> 142;
                case 36 -> 47;
                case 37 -> 102;
                case 38 -> 220;
                case 39 -> 235;
                case 40 -> 176;
                case 41 -> 89;
                case 42 -> 238;
                case 43 -> 225;
                case 44 -> 162;
                case 45 -> 32;
                case 46 -> 160;
                case 47 -> 183;
                case 48 -> 4;
                case 49 -> 204;
                case 50 -> 127;
                case 51 -> 223;
                case 52 -> 209;
                case 53 -> 41;
                case 54 -> 185;
                case 55 -> 124;
                case 56 -> 129;
                case 57 -> 133;
                case 58 -> 52;
                case 59 -> 119;
                case 60 -> 217;
                case 61 -> 226;
                case 62 -> 46;
                case 63 -> 229;
                case 64 -> 75;
                case 65 -> 147;
                case 66 -> 10;
                case 67 -> 26;
                case 68 -> 66;
                case 69 -> 97;
                case 70 -> 165;
                case 71 -> 70;
                case 72 -> 74;
                case 73 -> 2;
                case 74 -> 37;
                case 75 -> 187;
                case 76 -> 150;
                case 77 -> 122;
                case 78 -> 60;
                case 79 -> 67;
                case 80 -> 20;
                case 81 -> 63;
                case 82 -> 210;
                case 83 -> 24;
                case 84 -> 207;
                case 85 -> 237;
                case 86 -> 144;
                case 87 -> 114;
                case 88 -> 56;
                case 89 -> 141;
                case 90 -> 131;
                case 91 -> 140;
                case 92 -> 120;
                case 93 -> 214;
                case 94 -> 178;
                case 95 -> 33;
                case 96 -> 244;
                case 97 -> 196;
                case 98 -> 254;
                case 99 -> 234;
                case 100 -> 186;
                case 101 -> 166;
                case 102 -> 190;
                case 103 -> 15;
                case 104 -> 123;
                case 105 -> 85;
                case 106 -> 137;
                case 107 -> 93;
                case 108 -> 171;
                case 109 -> 101;
                case 110 -> 7;
                case 111 -> 175;
                case 112 -> 17;
                case 113 -> 103;
                case 114 -> 203;
                case 115 -> 105;
                case 116 -> 158;
                case 117 -> 191;
                case 118 -> 153;
                case 119 -> 30;
                case 120 -> 216;
                case 121 -> 34;
                case 122 -> 243;
                case 123 -> 173;
                case 124 -> 227;
                case 125 -> 3;
                case 126 -> 68;
                case 127 -> 48;
                case 128 -> 255;
                case 129 -> 55;
                case 130 -> 95;
                case 131 -> 215;
                case 132 -> 91;
                case 133 -> 115;
                case 134 -> 199;
                case 135 -> 18;
                case 136 -> 240;
                case 137 -> 96;
                case 138 -> 221;
                case 139 -> 23;
                case 140 -> 200;
                case 141 -> 241;
                case 142 -> 118;
                case 143 -> 177;
                case 144 -> 164;
                case 145 -> 197;
                case 146 -> 202;
                case 147 -> 87;
                case 148 -> 179;
                case 149 -> 90;
                case 150 -> 116;
                case 151 -> 248;
                case 152 -> 50;
                case 153 -> 213;
                case 154 -> 1;
                case 155 -> 146;
                case 156 -> 149;
                case 157 -> 57;
                case 158 -> 88;
                case 159 -> 232;
                case 160 -> 192;
                case 161 -> 31;
                case 162 -> 25;
                case 163 -> 79;
                case 164 -> 29;
                case 165 -> 78;
                case 166 -> 38;
                case 167 -> 83;
                case 168 -> 161;
                case 169 -> 219;
                case 170 -> 159;
                case 171 -> 43;
                case 172 -> 65;
                case 173 -> 193;
                case 174 -> 212;
                case 175 -> 231;
                case 176 -> 228;
                case 177 -> 189;
                case 178 -> 206;
                case 179 -> 12;
                case 180 -> 69;
                case 181 -> 49;
                case 182 -> 188;
                case 183 -> 6;
                case 184 -> 145;
                case 185 -> 100;
                case 186 -> 242;
                case 187 -> 110;
                case 188 -> 58;
                case 189 -> 198;
                case 190 -> 172;
                case 191 -> 245;
                case 192 -> 236;
                case 193 -> 126;
                case 194 -> 40;
                case 195 -> 117;
                case 196 -> 135;
                case 197 -> 251;
                case 198 -> 22;
                case 199 -> 5;
                case 200 -> 181;
                case 201 -> 195;
                case 202 -> 170;
                case 203 -> 184;
                case 204 -> 16;
                case 205 -> 80;
                case 206 -> 14;
                case 207 -> 139;
                case 208 -> 99;
                case 209 -> 82;
                case 210 -> 233;
                case 211 -> 169;
                case 212 -> 36;
                case 213 -> 246;
                case 214 -> 104;
                case 215 -> 27;
                case 216 -> 54;
                case 217 -> 45;
                case 218 -> 134;
                case 219 -> 154;
                case 220 -> 44;
                case 221 -> 180;
                case 222 -> 230;
                case 223 -> 64;
                case 224 -> 107;
                case 225 -> 128;
                case 226 -> 250;
                case 227 -> 205;
                case 228 -> 61;
                case 229 -> 194;
                case 230 -> 76;
                case 231 -> 84;
                case 232 -> 224;
                case 233 -> 11;
                case 234 -> 112;
                case 235 -> 157;
                case 236 -> 252;
                case 237 -> 73;
                case 238 -> 42;
                case 239 -> 182;
                case 240 -> 208;
                case 241 -> 71;
                case 242 -> 53;
                case 243 -> 163;
                case 244 -> 151;
                case 245 -> 98;
                case 246 -> 132;
                case 247 -> 92;
                case 248 -> 8;
                case 249 -> 167;
                case 250 -> 247;
                case 251 -> 201;
                case 252 -> 77;
                case 253 -> 222;
                case 254 -> 35;
                default -> 62;
            };

            // Two one-byte keys come from the low and high bytes of suffixKey minus j, wrapped
            // into 0–255.
            int evenKey = (suffixKey & 0xFF) - j;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((suffixKey & 0xFFFF) >>> 8) - j;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. Each key is updated from the character
            // just decoded, so every position depends on all earlier ones of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Rotates the 8-bit key right by 3, mixes in the decoded character and masks
                    // back to one byte.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                }
            }

            // Interned so repeated lookups return the same String instance.
            SlotFinder.decodedStrings[index] = new String(chars).intern();
        }
        return SlotFinder.decodedStrings[index];
    }



    /**
     * Encoded strings built once by the static initializer; decryptString indexes into it.
     */
    private static final String[] encodedStrings;


    /**
     * Lazily filled cache with the same length as encodedStrings, where null means not yet
     * decoded.
     */
    private static final String[] decodedStrings;

    /**
     * Splits a packed key into chunks: the first chunk is 4 characters long, and each later
     * chunk's length is the character right after the previous chunk. Each chunk is decoded with a
     * 7-value cycling XOR and stored in order.
     */
    static
    {
        // Fixed capacity for the decoded chunks.
        String[] strings = new String[2];
        String key = "";
        int encodedStringCount = 0;
        int max = key.length();
        int i = -1;
        char firstChar = 4;
        while (true)
        {
            // `++i` skips the length character (or, on the first pass, starts from −1 to 0) before
            // the substring is taken.
            char[] chars = key.substring(++i, i + firstChar).toCharArray();
            int n = 0;
            do
            {
                int k2;
                switch (n % 7)
                {
                    case 0:
                        k2 = 7;
                        break;
                    case 1:
                        k2 = 1;
                        break;
                    case 2:
                        k2 = 109;
                        break;
                    case 3:
                        k2 = 186;
                        break;
                    case 4:
                        k2 = 236;
                        break;
                    case 5:
                        k2 = 19;
                        break;
                    default:
                        k2 = 53;
                        break;
                }
                // Each character is XORed with 157 combined with the cycle value chosen by its
                // position modulo 7.
                chars[n] = (char) (chars[n] ^ (157 ^ k2));
                n++;
            }
            while (n < chars.length);
            strings[encodedStringCount++] = new String(chars).intern();
            // Moves i onto the length character of the next chunk.
            i += firstChar;
            if (i < max)
            {
                // length of the next chunk
                firstChar = key.charAt(i);
            }
            else
            {
                // Stops once no length character remains after the current chunk.
                break;
            }
        }
        // The arrays are assigned only after all chunks are decoded, so decryptString sees them
        // fully built.
        encodedStrings = strings;
        decodedStrings = new String[strings.length];
    }

}
