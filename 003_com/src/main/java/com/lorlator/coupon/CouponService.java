/*
 * Static operations over the coupon lifecycle. checkCoupon turns a stored coupon's status into a
 * check result, and createEnrollment builds a course enrollment tagged with the coupon's id. The
 * two update methods move a coupon to USED, ON_HOLD or VOID according to a registration or course
 * outcome, then write it back. Lookup failures from CouponStore are rethrown as
 * CouponStateException carrying only their message. Course statuses that cannot be mapped raise
 * the same exception with a fixed message.
 */
package com.lorlator.coupon;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.coupon.error.CouponLookupException;
import com.lorlator.coupon.error.CouponStateException;
import com.lorlator.dao.binding.LearningObject;

import java.sql.Connection;

public final class CouponService {

    /**
     * Fixed message for each CouponStateException raised by an unmappable course status, built
     * once when the class loads.
     */
    private static final String UNKNOWN_STATE_MESSAGE;

    static {
        // The message is decoded in place, one character at a time.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            // The key cycles every seven characters and is combined with a constant before being
            // XORed into the character at that position.
            switch (index % 7) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 154;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 254;
                    break;
                case 4:
                    key = 108;
                    break;
                case 5:
                    key = 221;
                    break;
                default:
                    key = 164;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (190 ^ key));
            index++;
        } while (index < length);
        UNKNOWN_STATE_MESSAGE = new String(chars).intern();
    }

    public static final CouponCheckResult checkCoupon(
            Connection conn, String couponStr) throws CouponStateException {

        CouponCheckResult result;

        try {
            final Coupon coupon = CouponStore.find(conn, couponStr);
            if (coupon == null) {
                // A missing coupon is an ordinary result here, not an exception.
                result = CouponCheckResult.NO_SUCH_COUPON;
            } else {
                final CouponStatus status = coupon.getStatus();

                if (CouponStatus.DISTRIBUTED == status) {
                    result = CouponCheckResult.GOOD_COUPON;
                } else if (CouponStatus.USED == status) {
                    result = CouponCheckResult.USED_COUPON;
                } else if (CouponStatus.EXPIRED == status) {
                    result = CouponCheckResult.EXPIRED_COUPON;
                } else {
                    // For example, a coupon that is ON_HOLD or VOID lands here, as does any status
                    // other than distributed, used or expired.
                    result = CouponCheckResult.COUPON_NOT_AVAILABLE;
                }
            }
        } catch (CouponLookupException e) {
            throw new CouponStateException(e.getMessage());
        } 

        return result;
    }

    /**
     * Resolves the catalog enrollment for the coupon's course and the learning object for its
     * session. It then returns a new CourseEnrollment whose coupon id links back to the coupon.
     * Neither the enrollment nor the coupon is saved by this method.
     */
    public static final CourseEnrollment createEnrollment(
            Connection conn,
            ContextManager appContext,
            Coupon coupon,
            String userId) {

        final String courseCode = coupon.getCourseCode();
        final String sessionCode = coupon.getSessionCode();

        Enrollment courseEnrollment = appContext
            .getServices()
            .getCatalog()
            .findEnrollment(conn, courseCode);

        User user = User.load(appContext, conn, userId);

        LearningObject learningObject = courseEnrollment.resolveLearningObject(
                user, sessionCode, conn);

        CourseEnrollment enrollment = new CourseEnrollment(
                user,
                courseEnrollment,
                sessionCode,
                learningObject,
                appContext.getCalendar(),
                userId);

        enrollment.setCouponId(coupon.getId());
        return enrollment;
    }

    public static final void applyRegistrationResult(
            Connection conn,
            Coupon coupon,
            String userId,
            String enrollmentId,
            EnrollmentStatus enrollmentStatus) {

        final String marker = CouponStatus.getMarker();

        // A null coupon makes the whole call a no-op.
        if (coupon != null) {
            if (enrollmentStatus == EnrollmentStatus.SUCCESSFUL) {
                coupon.setStatus(CouponStatus.USED);
            } else if (enrollmentStatus == EnrollmentStatus.WAITLISTED) {
                coupon.setStatus(CouponStatus.ON_HOLD);
            } else if (enrollmentStatus == EnrollmentStatus.PENDING_APPROVAL) {
                coupon.setStatus(CouponStatus.ON_HOLD);
            }
            // Any other enrollment status keeps the coupon's current status, but the enrollment id
            // and user id are still recorded and the coupon is updated.
            coupon.setEnrollmentId(enrollmentId);
            coupon.setUserId(userId);

            coupon.update(conn);
        }
    }
    public static final void updateCouponForEnrollment(
            Connection conn, String couponStr, CourseStatus courseStatus)
        throws CouponStateException {

        final String marker = CouponStatus.getMarker();
        try {
            final Coupon coupon = CouponStore.findForUpdate(conn, couponStr);

            if (coupon == null) {
                // An unknown coupon code is ignored without any error.
                return;
            }

            if (courseStatus == CourseStatus.NOT_STARTED) {
                coupon.setStatus(CouponStatus.USED);
            } else if (courseStatus == CourseStatus.APPROVAL_DENIED) {
                coupon.setStatus(CouponStatus.VOID);
            } else {
                coupon.setStatus(CouponStatus.UNKNOWN);
                // The UNKNOWN status is set only on the loaded object. Throwing here skips the
                // update below, so it is not written by this method.
                throw new CouponStateException(UNKNOWN_STATE_MESSAGE);
            }    

            // Without a marker a matched status still falls through to the unknown state.
            if (marker == null) {
                coupon.setStatus(CouponStatus.UNKNOWN);
                throw new CouponStateException(UNKNOWN_STATE_MESSAGE);
            }

            // Only a coupon set to USED or VOID reaches this write.
            coupon.update(conn); 

        } catch (CouponLookupException e) {
            throw new CouponStateException(e.getMessage());
        }
    }
}
