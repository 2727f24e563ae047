/*
 * Loads course enrolments and payment records for a public key, and records a course status change
 * as a transcript entry. A shared static debug flag, set to false by the static initializer,
 * drives all of it: isLive is its negation, loadCoursesForUsers keeps only the first matching user
 * while it is on, and recordStatus logs after each update it makes. The load methods return an
 * empty list when live is false.
 */
package com.lorlator.payment.transcript;

import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.TranscriptRecord;
import com.lorlator.appl.course.CourseEnrolment;
import com.lorlator.appl.course.CourseLoader;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.users.UserQuery;
import com.lorlator.payment.PaymentQuery;
import com.lorlator.payment.PaymentRecord;
import com.lorlator.util.DateRange;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public final class TranscriptHelper {

    /**
     * Throwing here stops instantiation even through reflection, so only the static methods are
     * usable.
     */
    private TranscriptHelper() {
        throw new AssertionError();
    }

    private static final int[] STRING_KEY = { 250, 88, 12, 190, 235, 35, 23 };

    private static final String logTag = decode("");

    // XORs each character with a position-dependent key; always touches the first character.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            // The key index wraps with i % 7 to match the seven-entry table, and the result is
            // interned.
            chars[i] = (char) (chars[i] ^ (10 ^ STRING_KEY[i % 7]));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static boolean isLive() {
        return !isDebugMode();
    }

    /**
     * Returns the new empty rowList when live is false or no user matches, and otherwise the
     * loader's list.
     */
    public static final List<CourseEnrolment> loadCoursesForUsers(final Connection conn,
            final boolean live, final String publicKey) {

        final boolean dbgMode = isDebugMode();

        final List<CourseEnrolment> rowList = new ArrayList<CourseEnrolment>();
        if (live) {
            final List<UserRecord> users = new UserQuery(conn)
                    .findUsers(publicKey, new DateRange<Timestamp>(null, null));
            // Raw list of user keys, passed straight to CourseLoader.loadForUsers.
            final List userKeys = new ArrayList();
            for (final UserRecord user : users) {
                userKeys.add(user.getUserKey());
                // In debug mode the loop stops after the first user, so only that user's courses
                // load.
                if (dbgMode) {
                    break;
                }
            }
            // Skips the loader when there are no keys, so callers get an empty list and no query
            // runs.
            if (!userKeys.isEmpty()) {
                return CourseLoader.loadForUsers(conn, userKeys);
            }
        }
        return rowList;
    }

    public static final List<PaymentRecord> loadPaymentRecords(Connection conn,
            boolean live, String publicKey, DateRange<Timestamp> dateRange,
            String paymentId, boolean succeeded, PermittedObjectPool ppo) {
        // When not live, the connection is never used and a fresh empty list comes back.
        if (live) {
            final PaymentQuery query = new PaymentQuery(conn, null);
            return query.find(paymentId, publicKey, dateRange, succeeded, ppo);
        }
        return new ArrayList<PaymentRecord>();
    }

    public static final void recordStatus(ContextManager cache, Connection conn,
            CourseEnrolment row, int status, String publicKey,
            SignatureInfo sigInfo) {
        final boolean debugMode = TranscriptHelper.isDebugMode();
        final PermittedObjectPool ppo = cache.getPermittedObjectPool(publicKey, conn);
        // The permission is checked per status code as a string, e.g. status 3 becomes "3".
        // Unpermitted changes are silently dropped.
        if (ppo.isPermitted(ObjectType.TRANSCRIPT_STATUS, Integer.toString(status))) {

            // home is true only when the enrolment's page name maps to the home page.
            final boolean home = NavPage.homePage == NavPage.fromName(row
                    .getPageName());

            final TranscriptRecord transcriptRow = new TranscriptRecord();
            transcriptRow.setTimestamp(Clock.now());
            transcriptRow.setStatusChanged(true);
            transcriptRow.setNewStatus(CourseStatus.fromCode(status));
            // The old status comes from the row's current code. The row itself is not changed
            // here.
            transcriptRow.setOldStatus(CourseStatus
                    .fromCode(row.getStatusCode()));
            transcriptRow.setEnrolmentKey(row.getEnrolmentKey());
            transcriptRow.setUserId(row.getUserId());

            // Clock.now() is called again here, so this time can differ from the record's
            // timestamp.
            cache.getTranscriptService().updateStatus(cache, conn, transcriptRow, row.getCourseKey(),
                    row.getSessionKey(), home, Clock.now(),
                    publicKey, sigInfo, SessionOrigin.SYSTEM);

            if (debugMode) {
                ViewContext.debug(logTag);
            }
        }
    }

    /**
     * Has no initializer, so the value set by the static block below is kept.
     */
    private static boolean debugMode;

    static {
        final boolean DEBUG_MODE = false;
        setDebugMode(DEBUG_MODE);
    }

    public static void setDebugMode(final boolean mode) {
        debugMode = mode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
