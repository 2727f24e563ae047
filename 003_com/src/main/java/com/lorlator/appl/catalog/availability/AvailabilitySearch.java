/*
 * Searches for a free booking slot with the same working length as the session's current start–end
 * range, or only checks that range. The search steps forward or backward in 30-minute increments.
 * find measures the range's working time through splitIntoSlots and totalDuration. For each
 * candidate it fits the start into the daily working window and onto an allowed weekday
 * (alignForward, offsetFromWindow, isAllowedDay), builds a slot with computeWindow and tests it in
 * matchesSlot, which writes the slot back into the CatalogSession only on success. The mode field
 * set by find steers splitIntoSlots, so the checks depend on find having stored it first; Calendar
 * fields are read in the JVM default time zone, and Clock converts ranges to the session time zone
 * before they are compared.
 */
package com.lorlator.appl.catalog.availability;

import com.lorlator.appl.booking.allocation.Allocation;
import com.lorlator.appl.booking.resource.Resource;
import com.lorlator.appl.reservation.ReservationLookup;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tx.catalog.session.CatalogSession;
import com.lorlator.util.Range;
import com.lorlator.view.catalog.period.PeriodGroup;
import com.lorlator.view.catalog.period.PeriodGrouper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class AvailabilitySearch {

    /**
     * Distance between successive candidates; the 88,200,000 ms jump in nextCandidate equals one
     * day plus exactly one such step.
     */
    private static final int STEP_MINUTES = 30;
    /**
     * Upper bound on candidates tried by find: 365 * 16 = 5,840 steps, which at 30 minutes each is
     * 175,200 minutes (about 121.7 days) of raw stepping, not counting days skipped by alignment.
     */
    private static final int MAX_STEPS = 365 * 16;

    /**
     * Mode of the latest find call on this instance; splitIntoSlots branches on it, and before any
     * find it is null, which takes the per-day branch.
     */
    private SearchMode mode;

    /**
     * Passed only to ReservationLookup.findOverlapping in passesExclusions; nothing in this class
     * closes it.
     */
    private final Connection connection;
    /**
     * Supplies the request (times, working window, weekdays, resources, allocations) and receives
     * the result; find and matchesSlot both read and overwrite its start and end times.
     */
    private final CatalogSession session;

    public AvailabilitySearch(Connection connection, CatalogSession session) {
        this.connection = connection;
        this.session = session;
    }

    /**
     * FIND_FORWARD search seeded from the session start; returns true once a slot has matched and
     * been written to the session.
     */
    public boolean findNext(String schedule) {
        return find(SearchMode.FIND_FORWARD, schedule);
    }

    /**
     * FIND_BACKWARD search seeded from the session end; each slot is built so that it ends at its
     * candidate.
     */
    public boolean findPrevious(String schedule) {
        return find(SearchMode.FIND_BACKWARD, schedule);
    }

    /**
     * Returns true without any check when either session time is null. CHECK_ONLY tests the
     * current range as it is; the two find modes use the working duration of that range as the
     * length of every candidate slot. Any other mode throws IllegalStateException at the cursor
     * switch.
     */
    public boolean find(SearchMode mode, String schedule) {
        if (session.getStartTime() == null || session.getEndTime() == null) return true;
        // Stored before any check because splitIntoSlots, reached through totalDuration and
        // isResourceFree, branches on it.
        this.mode = mode;

        if (mode == SearchMode.CHECK_ONLY) {
            return matchesSlot(new Range<>(session.getStartTime(), session.getEndTime()), schedule);
        }

        // Remembered so that a request lying inside one calendar day is not answered with a slot
        // that crosses midnight.
        boolean sameTo = compareDays(session.getStartTime(), session.getEndTime()) == 0;
        // Counts working time only: with a 9:00–17:00 window and all days allowed, Monday 15:00 to
        // Wednesday 11:00 gives 2 h + 8 h + 2 h = 12 h.
        long resourceDuration = totalDuration(new Range<>(session.getStartTime(), session.getEndTime()));
        // A total of zero or less, for example an end on an earlier day than the start, ends the
        // search with false.
        if (resourceDuration <= 0) return false;

        // The first candidate is one step away from the request, and nextCandidate wraps it to the
        // neighbouring day at the window edge.
        Timestamp cursor = switch (mode) {
            case FIND_FORWARD -> nextCandidate(session.getStartTime(), SearchMode.FIND_FORWARD);
            case FIND_BACKWARD -> nextCandidate(session.getEndTime(), SearchMode.FIND_BACKWARD);
            default -> throw new IllegalStateException();
        };

        for (int i = 1; i <= MAX_STEPS; i++) {
            // Each raw cursor is pushed into the working window and onto an allowed weekday before
            // the slot is built, so the cursor can jump by whole days between iterations.
            Timestamp candidate = alignForward(cursor, mode);
            // Forward, the slot starts at candidate; backward, it ends at candidate.
            Range<Timestamp> slot = computeWindow(candidate, resourceDuration, mode);

            // a single-day request must not be moved into a slot spanning several days
            boolean eligible = true;
            if (sameTo && compareDays(slot.start.orNull(), slot.end.orNull()) != 0) {
                eligible = false;
            } else if (!matchesSlot(slot, schedule)) {
                eligible = false;
            }
            // On a match, matchesSlot has already written the slot into the session.
            if (eligible) return true;

            // The next cursor is taken from the aligned candidate rather than the old cursor, so
            // any jump made by alignForward is kept.
            cursor = addMinutes(candidate, mode.direction * STEP_MINUTES);
        }
        return false;
    }

    /**
     * True when both session times fall inside the daily working window, edges included, or when
     * either is null; seconds and weekdays are not checked.
     */
    public boolean isWithinWorkingHours() {
        if (session.getStartTime() == null || session.getEndTime() == null) return true;
        if (offsetFromWindow(session.getStartTime()) != 0) return false;
        if (offsetFromWindow(session.getEndTime()) != 0) return false;
        return true;
    }

    /**
     * Checks run in this order and stop at the first failure, so the exclusion query on the
     * connection runs for every candidate. The session's found slot, start and end change only
     * when all checks pass, so a failed candidate leaves the request as it was for the next one.
     */
    private boolean matchesSlot(Range<Timestamp> slot, String schedule) {
        if (!passesExclusions(slot)) return false;
        // The conflict check can be switched off for the session, and isResourceFree may also pass
        // a slot because of the session's conflict mode.
        if (!session.isConflictCheckSkipped() && !isResourceFree(slot)) return false;
        if (!isWithinLimits(slot)) return false;
        if (!passesCategories(slot)) return false;
        // The stored slot holds the instants the search built, not the time-zone-converted parts
        // used inside the checks.
        session.setFoundSlot(slot);
        session.setStartTime(slot.start.orNull());
        session.setEndTime(slot.end.orNull());
        return true;
    }

    /**
     * Orders two instants by calendar day in the default time zone: negative when a is on an
     * earlier day, zero on the same day. The size is a day count only within one year; December 31
     * compared with January 1 of the next year gives −1 from the year difference.
     */
    private int compareDays(Timestamp a, Timestamp b) {
        Calendar x = toCalendar(a);
        Calendar y = toCalendar(b);
        int cmp = x.get(Calendar.YEAR) - y.get(Calendar.YEAR);
        if (cmp != 0) return cmp;
        return x.get(Calendar.DAY_OF_YEAR) - y.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Sums the lengths of the per-day parts from splitIntoSlots, so time outside the working
     * window and later excluded weekdays are left out; in CHECK_ONLY mode the result is the plain
     * length of the range.
     */
    private long totalDuration(Range<Timestamp> window) {
        long delta = 0;
        for (Range<Timestamp> slot : splitIntoSlots(window)) {
            delta += slot.end.orNull().getTime() - slot.start.orNull().getTime();
        }
        return delta;
    }

    /**
     * Builds a slot that holds duration working milliseconds, starting from seed and extending the
     * way mode points. If the rest of seed's day holds the duration, the slot is a plain range.
     * Otherwise whole working days are counted, and the far end lands at an offset from the window
     * edge on the last day, after which it is aligned.
     */
    private Range<Timestamp> computeWindow(Timestamp seed, long duration, SearchMode mode) {
        // Length of one working day; day start and end of 9:00 and 17:00 as millis of day give
        // 28,800,000 ms.
        long dailyMillis = Math.abs(session.getDayStartMillis() - session.getDayEndMillis());
        long elapsed = 0;
        Timestamp cursor = seed;
        Calendar cal = toCalendar(cursor);

        // Working time left on seed's day. Forward it runs from seed's time to the day end;
        // backward it runs from the day start to seed's time. With seed 15:00 and a 9:00–17:00
        // window this is 2 h forward and 6 h backward.
        long initialSpan = switch (mode) {
            case FIND_FORWARD -> distanceFromTime(session.getDayEndMillis(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            case FIND_BACKWARD -> windowGap(session.getDayStartHour(), session.getDayStartMinute(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            default -> throw new IllegalArgumentException();
        };

        // The slot fits on seed's day, so it is exactly duration long and is not aligned.
        if (initialSpan >= duration) {
            return switch (mode) {
                case FIND_FORWARD -> new Range<>(seed, new Timestamp(seed.getTime() + duration));
                case FIND_BACKWARD -> new Range<>(new Timestamp(seed.getTime() - duration), seed);
                default -> throw new IllegalArgumentException();
            };
        }

        // add whole working days until the duration is covered
        while (initialSpan <= duration) {
            // Excluded weekdays are passed over without adding working time; the first pass tests
            // seed's own day.
            if (isAllowedDay(cursor)) {
                initialSpan += dailyMillis;
            }
            cursor = addDays(cursor, mode.direction);
        }

        // Working time still owed on the last day. Example, FIND_FORWARD with direction 1, window
        // 9:00–17:00, seed Monday 15:00, duration 12 h, all days allowed: initialSpan is 2 h, and
        // the loop adds 8 h for Monday and 8 h for Tuesday, reaching 18 h with cursor on
        // Wednesday. The remainder is 12 − 10 = 2 h, and the anchor is Wednesday 9:00 + 2 h =
        // 11:00.
        long remainder = duration - (initialSpan - dailyMillis);
        // A zero remainder puts the anchor on a window edge one day back toward seed from cursor's
        // day: the day end when going forward, the day start when going backward. A non-zero
        // remainder is measured from the window start going forward, or back from the day end
        // going backward.
        Timestamp anchor = switch (mode) {
            case FIND_BACKWARD -> remainder == 0
                    ? atTimeOfDay(cursor, session.getDayStartHour(), session.getDayStartMinute(), 86_400_000L)
                    : atTimeOfDay(cursor, 0, 0, session.getDayEndMillis() - remainder);
            case FIND_FORWARD -> remainder == 0
                    ? atTimeOfDay(cursor, 0, 0, session.getDayEndMillis() - 86_400_000L)
                    : atTimeOfDay(cursor, session.getDayStartHour(), session.getDayStartMinute(), remainder);
            default -> throw new IllegalArgumentException();
        };

        // The far end is aligned like a candidate, so an anchor on a window edge or an excluded
        // day can move further out; the near end stays at seed.
        return switch (mode) {
            case FIND_FORWARD -> new Range<>(seed, alignForward(anchor, mode));
            case FIND_BACKWARD -> new Range<>(alignForward(anchor, mode), seed);
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * Turns an hour and a minute into millis since midnight; negative or out-of-range values
     * simply add up, which windowGap relies on.
     */
    private long toMillisOfDay(int hour, int minute) {
        return hour * 3_600_000L + minute * 60_000L;
    }

    /**
     * Absolute gap between two times of day, built from separate hour and minute differences: 9:30
     * to 11:15 gives 2 h − 15 min = 6,300,000 ms.
     */
    private long windowGap(int fromHour, int fromMinute, int toHour, int toMinute) {
        return Math.abs(toMillisOfDay(toHour - fromHour, toMinute - fromMinute));
    }

    /**
     * Absolute distance between base, in millis since midnight, and the given time of day.
     */
    private long distanceFromTime(long base, int hour, int minute) {
        return Math.abs(base - toMillisOfDay(hour, minute));
    }

    /**
     * Moves origin one step in mode's direction and wraps at the working window. Going forward
     * past the day end, it jumps to the next day at the window start (+86,400,000 ms). Going
     * backward before the window start, it jumps to the previous day at the window end minus one
     * step, because 88,200,000 ms is 24 h plus 30 min.
     */
    private Timestamp nextCandidate(Timestamp origin, SearchMode mode) {
        // Window edges on origin's own calendar day, used to detect when the step crosses them.
        Timestamp startOfDay = atTimeOfDay(origin, session.getDayStartHour(), session.getDayStartMinute(), 0L);
        Timestamp endOfDay = atTimeOfDay(origin, 0, 0, session.getDayEndMillis());
        Timestamp moved = new Timestamp(origin.getTime() + STEP_MINUTES * 60_000L * mode.direction);

        if (mode == SearchMode.FIND_FORWARD && moved.after(endOfDay)) {
            return atTimeOfDay(origin, session.getDayStartHour(), session.getDayStartMinute(), 86_400_000);
        }
        if (mode == SearchMode.FIND_BACKWARD && moved.before(startOfDay)) {
            return atTimeOfDay(origin, 0, 0, -88_200_000L + session.getDayEndMillis());
        }
        return moved;
    }

    /**
     * Sets source's hour and minute in the default time zone, clears seconds and milliseconds,
     * then adds offsetMillis as a plain count. Callers pass either 0:00 with a millis-of-day
     * offset, or the window start with a day-sized offset.
     */
    private Timestamp atTimeOfDay(Timestamp source, int hour, int minute, long offsetMillis) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(source.getTime());
        cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
        cal.set(java.util.Calendar.MINUTE, minute);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis() + offsetMillis);
    }

    /**
     * Tests only the first part from splitIntoSlots against the resource allocations: the first
     * day of the slot in split mode, the whole slot in CHECK_ONLY. Allocations belonging to the
     * current session are ignored. A null conflict mode, or one matching either string from
     * decrypt ignoring case, skips the test, and an empty split counts as not free.
     */
    protected boolean isResourceFree(Range<Timestamp> slot) {
        if (session.getConflictCheckMode() == null || session.getConflictCheckMode().equalsIgnoreCase(decrypt(-32357, -29285)) || session.getConflictCheckMode().equalsIgnoreCase(decrypt(-32358, -117))) return true;
        List<Range<Timestamp>> parts = splitIntoSlots(slot);
        if (parts.isEmpty()) return false;
        Range<Timestamp> start = parts.get(0);
        for (Allocation existing : session.getResourceAllocations()) {
            if (!existing.belongsTo(session.getSessionId()) && overlaps(start, existing.getPeriod())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes false as the second argument of Range.overlaps; every overlap test in this class goes
     * through here.
     */
    private boolean overlaps(Range<Timestamp> first, Range<Timestamp> second) {
        return first.overlaps(second, false);
    }

    /**
     * Enforces required quantities per resource name. The slot is converted to the session time
     * zone once, and checkQuotas must pass first. Then, for each resource with bookings and a
     * positive limit, the bookings are grouped by period and tested against the slot widened by
     * the resource's before and after times. The slot fails when a group overlaps it and the limit
     * exceeds that group's count for the session.
     */
    protected boolean isWithinLimits(Range<Timestamp> slot) {
        Range<Timestamp> window = Clock.convertRange(slot, session.getTimeZone());
        Map<String, Integer> limits = session.getRequiredQuantities();
        if (limits == null || limits.isEmpty()) return true;
        if (!checkQuotas(limits)) return false;

        for (Resource r : session.getResources()) {
            String key = r.getName();
            List bookings = r.getBookings();
            // Resources with no bookings are skipped without reading their limit.
            if (CollectionUtils.isEmpty(bookings)) continue;

            // Looked up here by exact name, whereas checkQuotas matches names ignoring case.
            Integer limit = limits.get(key);
            if (limit != null && limit > 0) {
                // The bookings are wrapped read-only, so PeriodGrouper cannot change the
                // resource's list through this reference.
                for (Object item : new PeriodGrouper().groupByPeriod(Collections.unmodifiableList(bookings))) {
                    PeriodGroup group = (PeriodGroup) item;
                    Range<Timestamp> adjusted = adjustForLeadTime(r, window);
                    if (overlaps(adjusted, group.getPeriod()) && limit > group.getCount(session.getSessionId())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Widens the slot: the start moves back by getTimeBefore and the end moves forward by
     * getTimeAfter, both through Clock.shift.
     */
    protected Range<Timestamp> adjustForLeadTime(Resource resource, Range<Timestamp> slot) {
        return new Range<>(
                Clock.shift(slot.start.get(), -resource.getTimeBefore()),
                Clock.shift(slot.end.get(), resource.getTimeAfter()));
    }

    /**
     * Fails when any resource whose name matches a limit key, ignoring case, has a quantity below
     * the required value. Keys with no matching resource pass, and when several resources match,
     * each must meet the value.
     */
    private boolean checkQuotas(Map<String, Integer> limits) {
        for (Map.Entry<String, Integer> e : limits.entrySet()) {
            String name = e.getKey();
            for (Resource r : session.getResources()) {
                if (!r.getName().equalsIgnoreCase(name)) continue;
                if (r.getQuantity() < e.getValue()) return false;
            }
        }
        return true;
    }

    /**
     * Cuts span into one part per calendar day, each converted to the session time zone. Middle
     * days run from the window start to the window end, the first part starts at span's start, and
     * the last part ends at span's end. In CHECK_ONLY mode the whole span becomes one converted
     * part, and an end on an earlier day than the start gives no parts.
     */
    private List<Range<Timestamp>> splitIntoSlots(Range<Timestamp> span) {
        List<Range<Timestamp>> parts = new ArrayList<>();
        if (mode == SearchMode.CHECK_ONLY) {
            parts.add(Clock.convertRange(span, session.getTimeZone()));
            return parts;
        }

        Timestamp cursor = span.start.orNull();
        // Counts the days visited; the first day, at guard 0, is kept whatever its weekday.
        int guard = 0;

        // one part per day; days after the first are kept only when allowed
        while (compareDays(cursor, span.end.orNull()) <= 0) {
            Timestamp dayStart = atTimeOfDay(cursor, session.getDayStartHour(), session.getDayStartMinute(), 0);
            Timestamp dayEnd = atTimeOfDay(cursor, 0, 0, session.getDayEndMillis());
            // The first and last days are clipped to span's own ends instead of the window edges,
            // so a one-day span keeps its exact times.
            if (compareDays(cursor, span.start.orNull()) == 0) dayStart = cursor;
            if (compareDays(cursor, span.end.orNull()) == 0) dayEnd = span.end.orNull();

            // Later days are kept only when both ends of their part fall on allowed weekdays.
            if (guard == 0 || isAllowedDay(dayStart) && isAllowedDay(dayEnd)) {
                parts.add(new Range<>(Clock.convertTime(dayStart, session.getTimeZone()), Clock.convertTime(dayEnd, session.getTimeZone())));
            }
            guard++;
            // Steps by a fixed 24 h from span's start time, and compareDays against the end
            // decides when to stop.
            cursor = addDays(cursor, 1);
        }
        return parts;
    }

    /**
     * Calendar in the JVM default time zone set to ts; every weekday, day and hour read in this
     * class goes through such a Calendar.
     */
    public static Calendar toCalendar(Timestamp ts) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(ts.getTime());
        return cal;
    }

    /**
     * Converts back to the same instant as a Timestamp.
     */
    public static Timestamp toTimestamp(java.util.Calendar cal) {
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Adds days as fixed 86,400,000 ms blocks rather than calendar days; days may be negative.
     */
    private Timestamp addDays(Timestamp base, int days) {
        return new Timestamp(base.getTime() + days * 86_400_000L);
    }

    /**
     * Adds minutes as fixed 60,000 ms blocks; minutes may be negative.
     */
    private Timestamp addMinutes(Timestamp base, int minutes) {
        return new Timestamp(base.getTime() + minutes * 60_000L);
    }

    /**
     * Moves candidate into the working window and onto an allowed weekday. A time outside the
     * window keeps its distance from the window edge: with a 9:00–17:00 window, FIND_FORWARD turns
     * 18:00 into 10:00 one day on, and FIND_BACKWARD turns 8:00 into 16:00 one day in its
     * direction. A time exactly on a window edge goes to alignBack, and excluded weekdays are then
     * skipped one day at a time.
     */
    private Timestamp alignForward(Timestamp candidate, SearchMode mode) {
        Timestamp cur = candidate;
        long delta = offsetFromWindow(cur);

        if (delta < 0 && mode == SearchMode.FIND_BACKWARD
                || delta > 0 && mode == SearchMode.FIND_FORWARD) {
            cur = addDays(cur, mode.direction);
        }

        if (delta != 0) {
            cur = switch (mode) {
                case FIND_FORWARD -> atTimeOfDay(cur, session.getDayStartHour(), session.getDayStartMinute(), delta);
                case FIND_BACKWARD -> atTimeOfDay(cur, 0, 0, session.getDayEndMillis() + delta);
                default -> throw new IllegalArgumentException();
            };
        }

        if (delta == 0) {
            cur = alignBack(cur, mode);
        }
        while (!isAllowedDay(cur)) {
            cur = addDays(cur, mode.direction);
        }
        return cur;
    }

    /**
     * Signed distance from the working window in millis of day, ignoring seconds. It is negative
     * before the window start (8:30 against a 9:00 start gives −1,800,000), positive after the
     * window end, and zero inside, both edges included.
     */
    private long offsetFromWindow(Timestamp ts) {
        Calendar cal = toCalendar(ts);
        long current = toMillisOfDay(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        long windowStart = toMillisOfDay(session.getDayStartHour(), session.getDayStartMinute());
        long windowEnd = session.getDayEndMillis();
        if (current < windowStart) return current - windowStart;
        if (current > windowEnd) return current - windowEnd;
        return 0;
    }

    /**
     * Handles a time exactly on the edge it would leave. FIND_FORWARD at the window end goes to
     * the window start one day on; FIND_BACKWARD at the window start goes to the window end one
     * day in its direction; any other time is returned unchanged.
     */
    private Timestamp alignBack(Timestamp ts, SearchMode mode) {
        Calendar cal = toCalendar(ts);
        long current = toMillisOfDay(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        long windowStart = toMillisOfDay(session.getDayStartHour(), session.getDayStartMinute());
        long windowEnd = session.getDayEndMillis();

        if (current == windowStart && mode == SearchMode.FIND_BACKWARD) {
            return atTimeOfDay(addDays(ts, mode.direction), 0, 0, session.getDayEndMillis());
        }
        if (current == windowEnd && mode == SearchMode.FIND_FORWARD) {
            return atTimeOfDay(addDays(ts, mode.direction), session.getDayStartHour(), session.getDayStartMinute(), 0);
        }
        return ts;
    }

    /**
     * Uses Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday. When the last weekday
     * is not after the first, the allowed set wraps: first 6 and last 2 allow Friday to Monday and
     * reject 3, 4 and 5, and equal first and last reject nothing. Otherwise the allowed days are
     * first to last inclusive.
     */
    private boolean isAllowedDay(Timestamp ts) {
        int dow = toCalendar(ts).get(Calendar.DAY_OF_WEEK);
        if (session.getLastWeekday() <= session.getFirstWeekday()) {
            // the allowed weekdays wrap around the end of the week
            if (dow < session.getFirstWeekday() && dow > session.getLastWeekday()) return false;
        } else {
            if (dow < session.getFirstWeekday()) return false;
            if (dow > session.getLastWeekday()) return false;
        }
        return true;
    }

    /**
     * With no location every slot passes; otherwise a query through the connection must find no
     * reservation overlapping the slot in the session time zone.
     */
    private boolean passesExclusions(Range<Timestamp> slot) {
        return session.getLocationId() == null ||
                ReservationLookup.findOverlapping(connection, session.getLocationId(), slot, session.getTimeZone()).isEmpty();
    }

    /**
     * Rejects the slot when, in any listed category, an allocation of another session overlaps it
     * after conversion to the session time zone; every listed category needs a list in
     * getAllocationsByCategory.
     */
    protected boolean passesCategories(Range<Timestamp> slot) {
        if (session.getCategories() == null || session.getCategories().isEmpty()) return true;
        slot = Clock.convertRange(slot, session.getTimeZone());
        for (String category : session.getCategories()) {
            // The unchecked cast is not verified here; an element that is not an Allocation raises
            // ClassCastException only when the loop reads it.
            List<Allocation> list = (List<Allocation>) (List<?>) session.getAllocationsByCategory().get(category);
            for (Allocation a : list) {
                if (!a.belongsTo(session.getSessionId()) && overlaps(slot, a.getPeriod())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Two-slot tables filled by the static block; decrypt reads encryptedStrings and caches each
     * result in decryptedStrings under the same index.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        // Splits packed into chunks: the first is 4 chars long, and each later chunk's length is
        // read from the char just before it. Each chunk is transformed char by char and interned
        // into the next slot of strings.
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int charsIdx = 0;
            // every char is XORed with 0xd9 and a seven-value rolling key
            do {
                int v;
                switch (charsIdx % 7) {
                    case 0:
                        v = '\u0019';
                        break;
                    case 1:
                        v = '\u00e9';
                        break;
                    case 2:
                        v = '\u00be';
                        break;
                    case 3:
                        v = '\u0031';
                        break;
                    case 4:
                        v = '\u00a9';
                        break;
                    case 5:
                        v = '\u0012';
                        break;
                    default:
                        v = '\u002e';
                }
                chars[charsIdx] = (char) (chars[charsIdx] ^ (0xd9 ^ v));
                charsIdx++;
            } while (charsIdx < chars.length);
            strings[count++] = new String(chars).intern();
            // Stepping past the current chunk either reaches the end of packed, which stops the
            // loop, or lands on the length char of the next chunk.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[2];
    }

    /**
     * Returns the string in the slot chosen by the low 16 bits of v XOR 0xFFFF819B, computing it
     * on first use and caching it. The low byte of the first char picks b from the table, and k1
     * and k2 are the low and second bytes of key1 minus b, wrapped into 0–255.
     */
    private static String decrypt(int v, int key1) {
        int index = (v ^ 0xFFFF819B) & 0xFFFF;
        if (decryptedStrings[index] == null) {
            char[] encryptedChars = encryptedStrings[index].toCharArray();
            int b;
            switch (encryptedChars[0] & 0xff) {
                case 0x0:
                    b = 0x2c;
                    break;
                case 0x1:
                    b = 0x96;
                    break;
                case 0x2:
                    b = 0x8c;
                    break;
                case 0x3:
                    b = 0xc2;
                    break;
                case 0x4:
                    b = 0x1a;
                    break;
                case 0x5:
                    b = 0xae;
                    break;
                case 0x6:
                    b = 0x42;
                    break;
                case 0x7:
                    b = 0xc;
                    break;
                case 0x8:
                    b = 0x84;
                    break;
                case 0x9:
                    b = 0xc8;
                    break;
                case 0xa:
                    b = 0xea;
                    break;
                case 0xb:
                    b = 0x71;
                    break;
                case 0xc:
                    b = 0x98;
                    break;
                case 0xd:
                    b = 0x8e;
                    break;
                case 0xe:
                    b = 0x9a;
                    break;
                case 0xf:
                    b = 0x53;
                    break;
                case 0x10:
                    b = 0xe9;
                    break;
                case 0x11:
                    b = 0x50;
                    break;
                case 0x12:
                    b = 0x72;
                    break;
                case 0x13:
                    b = 0x99;
                    break;
                case 0x14:
                    b = 0x21;
                    break;
                case 0x15:
                    b = 0xde;
                    break;
                case 0x16:
                    b = 0x27;
                    break;
                case 0x17:
                    b = 0x75;
                    break;
                case 0x18:
                    b = 0xa7;
                    break;
                case 0x19:
                    b = 0x22;
                    break;
                case 0x1a:
                    b = 0xd1;
                    break;
                case 0x1b:
                    b = 0x66;
                    break;
                case 0x1c:
                    b = 0x37;
                    break;
                case 0x1d:
                    b = 0xa8;
                    break;
                case 0x1e:
                    b = 0x31;
                    break;
                case 0x1f:
                    b = 0xe;
                    break;
                case 0x20:
                    b = 0x9d;
                    break;
                case 0x21:
                    b = 0x3e;
                    break;
                case 0x22:
                    b = 0x9c;
                    break;
                case 0x23:
                    b = 0xd7;
                    break;
                case 0x24:
                    b = 0x5e;
                    break;
                case 0x25:
                    b = 0xaa;
                    break;
                case 0x26:
                    b = 0x77;
                    break;
                case 0x27:
                    b = 0x1d;
                    break;
                case 0x28:
                    b = 0x69;
                    break;
                case 0x29:
                    b = 0xc9;
                    break;
                case 0x2a:
                    b = 0x54;
                    break;
                case 0x2b:
                    b = 0x29;
                    break;
                case 0x2c:
                    b = 0xbd;
                    break;
                case 0x2d:
                    b = 0x35;
                    break;
                case 0x2e:
                    b = 0x9f;
                    break;
                case 0x2f:
                    b = 0xb8;
                    break;
                case 0x30:
                    b = 0x6d;
                    break;
                case 0x31:
                    b = 0x2b;
                    break;
                case 0x32:
                    b = 0xf3;
                    break;
                case 0x33:
                    b = 0xc6;
                    break;
                case 0x34:
                    b = 0x65;
                    break;
                case 0x35:
                    b = 0x70;
                    break;
                case 0x36:
                    b = 0x38;
                    break;
                case 0x37:
                    b = 0x4e;
                    break;
                case 0x38:
                    b = 0x85;
                    break;
                case 0x39:
                    b = 0x7f;
                    break;
                case 0x3a:
                    b = 0xe3;
                    break;
                case 0x3b:
                    b = 0x80;
                    break;
                case 0x3c:
                    b = 0x93;
                    break;
                case 0x3d:
                    b = 0xe7;
                    break;
                case 0x3e:
                    b = 0x7c;
                    break;
                case 0x3f:
                    b = 0xe4;
                    break;
                case 0x40:
                    b = 0x16;
                    break;
                case 0x41:
                    b = 0xa9;
                    break;
                case 0x42:
                    b = 0xf2;
                    break;
                case 0x43:
                    b = 0x83;
                    break;
                case 0x44:
                    b = 0xf;
                    break;
                case 0x45:
                    b = 0xfa;
                    break;
                case 0x46:
                    b = 0xb5;
                    break;
                case 0x47:
                    b = 0xec;
                    break;
                case 0x48:
                    b = 0xe8;
                    break;
                case 0x49:
                    b = 0x5c;
                    break;
                case 0x4a:
                    b = 0xb6;
                    break;
                case 0x4b:
                    b = 0x4a;
                    break;
                case 0x4c:
                    b = 0x20;
                    break;
                case 0x4d:
                    b = 0xd;
                    break;
                case 0x4e:
                    b = 0x9;
                    break;
                case 0x4f:
                    b = 0xa1;
                    break;
                case 0x50:
                    b = 0x76;
                    break;
                case 0x51:
                    b = 0x6a;
                    break;
                case 0x52:
                    b = 0x7b;
                    break;
                case 0x53:
                    b = 0xf0;
                    break;
                case 0x54:
                    b = 0x32;
                    break;
                case 0x55:
                    b = 0xcd;
                    break;
                case 0x56:
                    b = 0x19;
                    break;
                case 0x57:
                    b = 0x45;
                    break;
                case 0x58:
                    b = 0xd6;
                    break;
                case 0x59:
                    b = 0xc3;
                    break;
                case 0x5a:
                    b = 0x6b;
                    break;
                case 0x5b:
                    b = 0xbf;
                    break;
                case 0x5c:
                    b = 0xd2;
                    break;
                case 0x5d:
                    b = 0xb9;
                    break;
                case 0x5e:
                    b = 0x68;
                    break;
                case 0x5f:
                    b = 0x64;
                    break;
                case 0x60:
                    b = 0x6e;
                    break;
                case 0x61:
                    b = 0x73;
                    break;
                case 0x62:
                    b = 0x51;
                    break;
                case 0x63:
                    b = 0x10;
                    break;
                case 0x64:
                    b = 0x0;
                    break;
                case 0x65:
                    b = 0xd9;
                    break;
                case 0x66:
                    b = 0x5f;
                    break;
                case 0x67:
                    b = 0x79;
                    break;
                case 0x68:
                    b = 0x5b;
                    break;
                case 0x69:
                    b = 0x87;
                    break;
                case 0x6a:
                    b = 0xd8;
                    break;
                case 0x6b:
                    b = 0x34;
                    break;
                case 0x6c:
                    b = 0xf9;
                    break;
                case 0x6d:
                    b = 0xca;
                    break;
                case 0x6e:
                    b = 0x8a;
                    break;
                case 0x6f:
                    b = 0xcc;
                    break;
                case 0x70:
                    b = 0xa6;
                    break;
                case 0x71:
                    b = 0xd0;
                    break;
                case 0x72:
                    b = 0xba;
                    break;
                case 0x73:
                    b = 0x88;
                    break;
                case 0x74:
                    b = 0x82;
                    break;
                case 0x75:
                    b = 0x48;
                    break;
                case 0x76:
                    b = 0x17;
                    break;
                case 0x77:
                    b = 0xfc;
                    break;
                case 0x78:
                    b = 0xd3;
                    break;
                case 0x79:
                    b = 0x7d;
                    break;
                case 0x7a:
                    b = 0xfb;
                    break;
                case 0x7b:
                    b = 0xd4;
                    break;
                case 0x7c:
                    b = 0x4;
                    break;
                case 0x7d:
                    b = 0x60;
                    break;
                case 0x7e:
                    b = 0xb7;
                    break;
                case 0x7f:
                    b = 0x81;
                    break;
                case 0x80:
                    b = 0x9b;
                    break;
                case 0x81:
                    b = 0x9e;
                    break;
                case 0x82:
                    b = 0x91;
                    break;
                case 0x83:
                    b = 0xdc;
                    break;
                case 0x84:
                    b = 0x2;
                    break;
                case 0x85:
                    b = 0x74;
                    break;
                case 0x86:
                    b = 0xc7;
                    break;
                case 0x87:
                    b = 0xad;
                    break;
                case 0x88:
                    b = 0xf6;
                    break;
                case 0x89:
                    b = 0x13;
                    break;
                case 0x8a:
                    b = 0xe2;
                    break;
                case 0x8b:
                    b = 0x1b;
                    break;
                case 0x8c:
                    b = 0xce;
                    break;
                case 0x8d:
                    b = 0xf1;
                    break;
                case 0x8e:
                    b = 0x7;
                    break;
                case 0x8f:
                    b = 0xdb;
                    break;
                case 0x90:
                    b = 0xc1;
                    break;
                case 0x91:
                    b = 0x5;
                    break;
                case 0x92:
                    b = 0xcf;
                    break;
                case 0x93:
                    b = 0x49;
                    break;
                case 0x94:
                    b = 0x39;
                    break;
                case 0x95:
                    b = 0xb;
                    break;
                case 0x96:
                    b = 0xc5;
                    break;
                case 0x97:
                    b = 0x7e;
                    break;
                case 0x98:
                    b = 0x1f;
                    break;
                case 0x99:
                    b = 0x59;
                    break;
                case 0x9a:
                    b = 0x33;
                    break;
                case 0x9b:
                    b = 0x92;
                    break;
                case 0x9c:
                    b = 0x15;
                    break;
                case 0x9d:
                    b = 0xbe;
                    break;
                case 0x9e:
                    b = 0x43;
                    break;
                case 0x9f:
                    b = 0x4d;
                    break;
                case 0xa0:
                    b = 0xff;
                    break;
                case 0xa1:
                    b = 0x25;
                    break;
                case 0xa2:
                    b = 0x86;
                    break;
                case 0xa3:
                    b = 0x24;
                    break;
                case 0xa4:
                    b = 0xb3;
                    break;
                case 0xa5:
                    b = 0x3;
                    break;
                case 0xa6:
                    b = 0x61;
                    break;
                case 0xa7:
                    b = 0x52;
                    break;
                case 0xa8:
                    b = 0x26;
                    break;
                case 0xa9:
                    b = 0x55;
                    break;
                case 0xaa:
                    b = 0xbb;
                    break;
                case 0xab:
                    b = 0x23;
                    break;
                case 0xac:
                    b = 0x2e;
                    break;
                case 0xad:
                    b = 0xaf;
                    break;
                case 0xae:
                    b = 0xcb;
                    break;
                case 0xaf:
                    b = 0x6f;
                    break;
                case 0xb0:
                    b = 0xbc;
                    break;
                case 0xb1:
                    b = 0x78;
                    break;
                case 0xb2:
                    b = 0x47;
                    break;
                case 0xb3:
                    b = 0x3d;
                    break;
                case 0xb4:
                    b = 0x94;
                    break;
                case 0xb5:
                    b = 0x1e;
                    break;
                case 0xb6:
                    b = 0xa2;
                    break;
                case 0xb7:
                    b = 0xfd;
                    break;
                case 0xb8:
                    b = 0xee;
                    break;
                case 0xb9:
                    b = 0xdd;
                    break;
                case 0xba:
                    b = 0xb0;
                    break;
                case 0xbb:
                    b = 0x18;
                    break;
                case 0xbc:
                    b = 0x8;
                    break;
                case 0xbd:
                    b = 0xf4;
                    break;
                case 0xbe:
                    b = 0xef;
                    break;
                case 0xbf:
                    b = 0xb4;
                    break;
                case 0xc0:
                    b = 0x3f;
                    break;
                case 0xc1:
                    b = 0x7a;
                    break;
                case 0xc2:
                    b = 0x41;
                    break;
                case 0xc3:
                    b = 0x57;
                    break;
                case 0xc4:
                    b = 0x97;
                    break;
                case 0xc5:
                    b = 0xf8;
                    break;
                case 0xc6:
                    b = 0x1c;
                    break;
                case 0xc7:
                    b = 0xdf;
                    break;
                case 0xc8:
                    b = 0xed;
                    break;
                case 0xc9:
                    b = 0xa0;
                    break;
                case 0xca:
                    b = 0x67;
                    break;
                case 0xcb:
                    b = 0x5d;
                    break;
                case 0xcc:
                    b = 0xf5;
                    break;
                case 0xcd:
                    b = 0x5a;
                    break;
                case 0xce:
                    b = 0x89;
                    break;
                case 0xcf:
                    b = 0x2d;
                    break;
                case 0xd0:
                    b = 0xc0;
                    break;
                case 0xd1:
                    b = 0xac;
                    break;
                case 0xd2:
                    b = 0x3c;
                    break;
                case 0xd3:
                    b = 0x46;
                    break;
                case 0xd4:
                    b = 0xfe;
                    break;
                case 0xd5:
                    b = 0xb1;
                    break;
                case 0xd6:
                    b = 0x11;
                    break;
                case 0xd7:
                    b = 0x56;
                    break;
                case 0xd8:
                    b = 0x4f;
                    break;
                case 0xd9:
                    b = 0xa3;
                    break;
                case 0xda:
                    b = 0x3b;
                    break;
                case 0xdb:
                    b = 0x6c;
                    break;
                case 0xdc:
                    b = 0x95;
                    break;
                case 0xdd:
                    b = 0x36;
                    break;
                case 0xde:
                    b = 0xab;
                    break;
                case 0xdf:
                    b = 0x4c;
                    break;
                case 0xe0:
                    b = 0xe5;
                    break;
                case 0xe1:
                    b = 0xe0;
                    break;
                case 0xe2:
                    b = 0xf7;
                    break;
                case 0xe3:
                    b = 0xc4;
                    break;
                case 0xe4:
                    b = 0x44;
                    break;
                case 0xe5:
                    b = 0x30;
                    break;
                case 0xe6:
                    b = 0x3a;
                    break;
                case 0xe7:
                    b = 0x62;
                    break;
                case 0xe8:
                    b = 0xa5;
                    break;
                case 0xe9:
                    b = 0x63;
                    break;
                case 0xea:
                    b = 0x2f;
                    break;
                case 0xeb:
                    b = 0x58;
                    break;
                case 0xec:
                    b = 0x1;
                    break;
                case 0xed:
                    b = 0x8d;
                    break;
                case 0xee:
                    b = 0x2a;
                    break;
                case 0xef:
                    b = 0x12;
                    break;
                case 0xf0:
                    b = 0x28;
                    break;
                case 0xf1:
                    b = 0x6;
                    break;
                case 0xf2:
                    b = 0x40;
                    break;
                case 0xf3:
                    b = 0x4b;
                    break;
                case 0xf4:
                    b = 0xe1;
                    break;
                case 0xf5:
                    b = 0xb2;
                    break;
                case 0xf6:
                    b = 0x8f;
                    break;
                case 0xf7:
                    b = 0xa;
                    break;
                case 0xf8:
                    b = 0xeb;
                    break;
                case 0xf9:
                    b = 0xe6;
                    break;
                case 0xfa:
                    b = 0x90;
                    break;
                case 0xfb:
                    b = 0xa4;
                    break;
                case 0xfc:
                    b = 0x8b;
                    break;
                case 0xfd:
                    b = 0xda;
                    break;
                case 0xfe:
                    b = 0x14;
                    break;
                default:
                    b = 0xd5;
            }

            // two rolling keys, one for even and one for odd positions
            int k1 = (key1 & 0xff) - b;
            if (k1 < 0) {
                k1 += 0x100;
            }
            int k2 = ((key1 & 0xffff) >>> 8) - b;
            if (k2 < 0) {
                k2 += 0x100;
            }
            // After each char is XORed, its key becomes the new char XOR the old key rotated right
            // by three bits within 8 bits, so every output char depends on the chars before it at
            // the same parity.
            for (int i = 0; i < encryptedChars.length; i++) {
                if (i % 2 == 0) {
                    encryptedChars[i] = (char) (encryptedChars[i] ^ k1);
                    k1 = ((encryptedChars[i] ^ ((k1 >>> 3) | (k1 << 5))) & 0xff);
                } else {
                    encryptedChars[i] = (char) (encryptedChars[i] ^ k2);
                    k2 = ((encryptedChars[i] ^ ((k2 >>> 3) | (k2 << 5))) & 0xff);
                }
            }
            // Interned and cached, so later calls for the same slot skip the table lookup and key
            // work.
            decryptedStrings[index] = new String(encryptedChars).intern();
        }
        return decryptedStrings[index];
    }

}
