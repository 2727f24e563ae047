/*
 * Static registration checks: one decides from the session's registration hold whether signup may
 * proceed, the other tallies eligible registrations per assessment key. countRegistrations builds
 * an admin-only index query over the caller's keys, passes a list of status database codes to
 * withNotTermsList, then runs the search and walks every result. For each result it hands the
 * transcript entry, with that key's registration state and waitlist policy, to isEligibleStatus,
 * and eligible hits increment the caller's counter for that key. The three maps are shared in-out
 * state owned by the caller.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.field2.IndexNode;
import com.lorlator.core.index.field2.IndexOption;
import com.lorlator.core.index.field2.IndexSearcher2;
import com.lorlator.core.index.field2.QueryBuilder;

import java.sql.Connection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;

import static com.lorlator.appl.course.CourseStatus.IN_PROCESS;
import static com.lorlator.appl.course.CourseStatus.NOT_STARTED;
import static com.lorlator.appl.course.CourseStatus.PENDING_APPROVAL;
import static com.lorlator.appl.course.CourseStatus.SELECT_SESSION_NEEDED;
import static com.lorlator.appl.course.CourseStatus.WAITLISTED;
import static com.lorlator.appl.allocation.Module.ROOT;
import static com.lorlator.appl.enrollment.RegistrationState.ACTIVE_AND_PENDING_APPROVAL;
import static com.lorlator.appl.enrollment.WaitlistPolicy.MANUAL_UPGRADE_NO_RESERVE_SEAT;

/**
 * utility methods for registration checks
 *
 */

public class EnrollmentChecks {


    /**
     * determine whether user may sign up for this course
     * @param s system session object
     * @param connection db connection
     * @return whether signup should be permitted.
     */
    public static boolean isRegistrationAllowed(ContextManager s, Connection connection) {

        // A missing hold denies signup rather than allowing it, and checking null first keeps the
        // isBlocked call from dereferencing null.
        if (s.getRegistrationHold() == null )
            return false;

        if  (s.getRegistrationHold().isBlocked(connection))
            return false;

        return true;
    }



    /**
     * Adds to the caller's counters rather than resetting them. Precondition:
     * assessmentKeyToEligibleTotals must hold a MutableInt for every key the search can return,
     * which is any key of assessmentItemToState, or the increment throws NullPointerException.
     */
    public static void countRegistrations(ContextManager contextManager,
                                          Map<String, RegistrationState> assessmentItemToState,
                                          Map<String, MutableInt> assessmentKeyToEligibleTotals,
                                          Map<String, WaitlistPolicy> assessmentKeyToWaitlistPolicy) {



        QueryBuilder queryBuilder = new QueryBuilder();
        // Page 1 with Integer.MAX_VALUE as the page size puts every match in a single page. Hidden
        // items are included, and types are limited to ROOT.
        queryBuilder.withFilter(IndexOption.REGISTRATION_COUNT)
                .enableAdminOnly().withSession(contextManager)
                .withPage(1, Integer.MAX_VALUE)
                .setIncludeHidden(true)
                .withExactTerms(assessmentItemToState.keySet())
                .withTypes(Collections.singletonList(ROOT))
                .withNotTermsList(Stream.of(IN_PROCESS, NOT_STARTED, SELECT_SESSION_NEEDED, PENDING_APPROVAL, WAITLISTED)
                        .map(CourseStatus.STATUS_TO_DBCODE).collect(Collectors.toList()))
        ;

        try {
            IndexSearcher2 indexSearcher2 = new IndexSearcher2(contextManager);
            // The iterator is raw, so each element is cast to IndexNode by hand.
            Iterator iterator = indexSearcher2.search(queryBuilder.build()).results().iterator();
            while (iterator.hasNext()) {
                IndexNode next = (IndexNode) iterator.next();
                String key = next.getItem().getKey();
                try {
                    // Either lookup may be null for an unmapped key. A null state fails the
                    // ACTIVE_AND_PENDING_APPROVAL test, so only the three started statuses can
                    // count.
                    boolean isEligibleStatus = isEligibleStatus(next.getItem(),
                            assessmentItemToState.get(key), assessmentKeyToWaitlistPolicy.get(key) );
                    if (isEligibleStatus) {
                        assessmentKeyToEligibleTotals.get(key).increment();
                    }
                } catch (CoreException e) {
                    // Any CoreException aborts the whole count as an unchecked exception, and
                    // counters already incremented stay incremented.
                    throw new RuntimeException(e);
                }
            }

        } catch (CoreException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Example: status WAITLISTED, state ACTIVE_AND_PENDING_APPROVAL, entry requested and policy
     * other than MANUAL_UPGRADE_NO_RESERVE_SEAT gives true. Changing only the policy to
     * MANUAL_UPGRADE_NO_RESERVE_SEAT gives false.
     */
    static boolean isEligibleStatus(TranscriptEntry3 entry, RegistrationState registrationState, WaitlistPolicy waitlistPolicy) {
        CourseStatus status = entry.getStatus();

        if (  (IN_PROCESS.equals(status))
              || (NOT_STARTED.equals(status))
              || (SELECT_SESSION_NEEDED.equals(status))
        ) {
            return true;
        } else {

            // Outside the three started statuses, only this registration state can make an entry
            // count.
            if (!ACTIVE_AND_PENDING_APPROVAL.equals(registrationState))
                return false;

            if (!entry.isRequested())
                return false;

            // PENDING_APPROVAL is tested before the waitlist policy, so it counts under every
            // policy.
            if (PENDING_APPROVAL.equals(status))
                return true;

            if (
                waitlistPolicy == MANUAL_UPGRADE_NO_RESERVE_SEAT
            ) {
                return false;
            }
            // Any other status, for example one not listed among the five, falls through to false.
            if (!WAITLISTED.equals(status))
                    return false;

        }

        return true;
    }


}
