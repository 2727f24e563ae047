/*
 * Provides static helpers for transcript status changes and for course and payment lookups.
 * submitTranscript checks the acting user's permitted object pool for the target status, builds an
 * override status-change record from the course and passes it to the transcript manager.
 * loadCourses collects enrollment ids from the user's rows and loads the courses for them, and
 * loadPayments delegates to a payment query. Both loaders return an empty list when disabled. A
 * shared string table and a text constant are set once at class load, and the methods here only
 * test the table for null.
 */
package com.lorlator.payment.transcript;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseLoader;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Course4;
import com.lorlator.appl.course.Course5;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.UserQuery;
import com.lorlator.hierarchy.Clock;
import com.lorlator.objects.ObjectType;
import com.lorlator.payment.PaymentQuery;
import com.lorlator.payment.Payment;
import com.lorlator.util.Range;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static-only holder whose private constructor throws, so even a reflective instantiation fails.
 */
public final class TranscriptPayments {
    private static String[] stringTable;
    /**
     * Assigned once in the static initializer and logged by submitTranscript when the table is
     * null.
     */
    private static final String decodedText;

    private TranscriptPayments() {
        throw new AssertionError();
    }

    /**
     * Returns silently, changing nothing, when userId may not use statusCode; the caller gets no
     * sign of the refusal. userId is the acting user, while the transcript updated belongs to
     * course.getUserId().
     */
    public static final void submitTranscript(ContextManager context, Connection connection, Course5 course, int statusCode, String userId, ESignature2 signature) {
        PermittedObjectPool pool = context.getPermittedObjectPool(userId, connection);
        String[] table = getStringTable();
        if (!pool.isPermitted(ObjectType.TRANSCRIPT_STATUS, Integer.toString(statusCode))) {
            return;
        }

        // True only when the course's module label maps to the payment module; it is passed on to
        // updateStatus.
        boolean isPaymentModule = Module.PAYMENT == Module.fromLabel(course.getModuleLabel());
        // For example, a course now at code 2 with statusCode 5 gives a change recording 2 as the
        // old status and 5 as the new one, flagged as an override.
        Course4 change = new Course4();
        change.setChangeDate(Clock.now());
        change.setOverride(true);
        change.setNewStatus(CourseStatus.fromCode(statusCode));
        change.setOldStatus(CourseStatus.fromCode(course.getStatusCode()));
        change.setEnrollmentId(course.getEnrollmentId());
        change.setCompletionDate(course.getCompletionDate());
        // Clock.now() is read again here, so this timestamp can differ slightly from the change
        // date set above.
        context.getTranscriptManager().updateStatus(context, connection, change, course.getUserId(), course.getCourseId(), isPaymentModule, Clock.now(), userId, signature, TranscriptSource.SYSTEM);
        // the table is set in the static initializer, so this normally does not run
        if (table == null) {
            ViewContext.log(decodedText);
        }

    }

    public static final List<Course5> loadCourses(Connection connection, boolean enabled, String userId) {
        String[] table = getStringTable();
        if (enabled) {
            // The range has both bounds null and is passed to the query as given.
            List users = (new UserQuery(connection)).findByUser(userId, new Range<Timestamp>(null, null));
            ArrayList enrollmentIds = new ArrayList();
            Iterator iterator = users.iterator();

            while(iterator.hasNext()) {
                User user = (User)iterator.next();
                enrollmentIds.add(user.getEnrollmentId());
                // With a non-null table every enrollment id is collected; a null table stops the
                // loop after the first.
                if (table == null) {
                    break;
                }
            }

            // Without ids the loader is skipped and the empty list below is returned.
            if (!enrollmentIds.isEmpty()) {
                return CourseLoader.loadByEnrollmentIds(connection, enrollmentIds);
            }
        }

        return new ArrayList<>();
    }

    public static final List<Payment> loadPayments(Connection connection, boolean enabled, String userId, Range<Timestamp> range, String filter, boolean includeAll, PermittedObjectPool pool) {
        // When disabled, no query is built and a new empty list is returned.
        return enabled ? (new PaymentQuery(connection, null)).find(filter, userId, range, includeAll, pool) : new ArrayList<>();
    }

    public static void setStringTable(String[] table) {
        // Replaces the table for every caller; null makes submitTranscript log decodedText and
        // loadCourses keep only the first enrollment id.
        stringTable = table;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    static {
        // Set first, so the table is non-null for any later call.
        setStringTable(new String[4]);
        // decodes the text constant one char at a time; a text of at most one char is decoded before the length check
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int seed = 109;
        boolean decode;
        if (length <= 1) {
            decode = true;
        } else {
            decode = false;
        }

        // Decoding steps alternate with the bound check; once index reaches length, the chars are
        // interned into decodedText.
        while(true) {
            if (decode) {
                int key;
                // The key cycles with index modulo 7, so each key repeats every seventh char.
                switch(index % 7) {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 236;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 38;
                        break;
                    case 4:
                        key = 70;
                        break;
                    case 5:
                        key = 128;
                        break;
                    default:
                        key = 150;
                }

                chars[index] = (char)(chars[index] ^ (seed ^ key));
                ++index;
                decode = false;
            } else {
                if (length <= index) {
                    decodedText = (new String(chars)).intern();
                    break;
                }

                decode = true;
            }
        }
    }
}
