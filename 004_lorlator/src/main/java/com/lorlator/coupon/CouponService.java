/*
 * Static helpers that read a coupon's status and move it on, through CouponDao and Coupon.update.
 * checkCoupon maps the stored status to a CouponCheckResult, and openCourse builds the
 * CourseModule2 for the coupon's course and content for a user loaded by email. updateEnrollment
 * and applyCourseAction change the status after an enrollment or a course status change.
 * Repository failures are rethrown as CouponServiceException carrying only the message.
 */
package com.lorlator.coupon;

import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.user.User;
import com.lorlator.coupon.exception.CouponRepositoryException;
import com.lorlator.coupon.exception.CouponServiceException;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.LearningObjectContent;

import java.sql.Connection;

public final class CouponService {

    /**
     * Only DISTRIBUTED counts as good; USED and EXPIRED get their own results, and any other
     * status, for example ON_HOLD or VOID, gives COUPON_NOT_AVAILABLE. A code with no stored
     * coupon gives NO_SUCH_COUPON rather than an exception.
     */
    public static final CouponCheckResult checkCoupon(final Connection connection,
        final String couponCode) throws CouponServiceException {

        try {
            Coupon coupon = CouponDao.findByCode(connection, couponCode);

            if (coupon == null) {
                return CouponCheckResult.NO_SUCH_COUPON;
            }

            final CouponStatus status = coupon.getStatus();

            if (CouponStatus.DISTRIBUTED == status) {
                return CouponCheckResult.GOOD_COUPON;
            } else {
                if (CouponStatus.USED == status) {
                    return CouponCheckResult.USED_COUPON;
                } else if (CouponStatus.EXPIRED == status) {
                    return CouponCheckResult.EXPIRED_COUPON;
                } else {
                    return CouponCheckResult.COUPON_NOT_AVAILABLE;
                }
            }
        } catch (final CouponRepositoryException e) {
            throw new CouponServiceException(e.getMessage());
        }
    }

    /**
     * The catalog must find the coupon's course code, because the course is used with no null
     * check; the content code then picks the top learning object for the user loaded by email.
     */
    public static final CourseModule2 openCourse(final Connection connection,
        final ContextManager session, final Coupon coupon, final String email)
    {
        final String courseCode = coupon.getCourseCode();
        final String contentCode = coupon.getContentCode();
        final Course course = session.getServiceRegistry()
            .getCourseCatalog().findCourse(connection, courseCode);
        final User user = User.load(session, connection, email);
        final LearningObjectContent topLearningObject =
            course.getTopLearningObject(user, contentCode, connection);
        CourseModule2 courseModule = new CourseModule2(user, course, contentCode, topLearningObject, session.getSiteSettings(), email);
        courseModule.setCouponCode(coupon.getCode());
        return courseModule;
    }

    public static final void updateEnrollment(final Connection connection,
        final Coupon coupon, final String sectionNumber, final String termCode,
        final EnrollmentOutcome outcome)
    {
        // A null coupon makes this a no-op.
        if (coupon != null) {
            if (outcome == EnrollmentOutcome.SUCCESSFUL) {
                coupon.setStatus(CouponStatus.USED);
            } else if ((outcome == EnrollmentOutcome.WAITLISTED) || (outcome == EnrollmentOutcome.PENDING_APPROVAL)) {
                coupon.setStatus(CouponStatus.ON_HOLD);
            }
            coupon.setTermCode(termCode);
            coupon.setSectionNumber(sectionNumber);
            coupon.update(connection);
        }
    }

    public static final void applyCourseAction(final Connection connection,
        final String couponCode, final CourseStatus courseStatus)
        throws CouponServiceException {

        try {
            final Coupon coupon =
                CouponDao.loadByCode(connection, couponCode);

            // No loaded coupon means the method returns with no change and no error.
            if (coupon == null) {
                return;
            }

            // NOT_STARTED marks the coupon USED and APPROVAL_DENIED marks it VOID, each saved at
            // once.
            if (courseStatus == CourseStatus.NOT_STARTED) {
                coupon.setStatus(CouponStatus.USED);

                coupon.update(connection);
            } else if (courseStatus == CourseStatus.APPROVAL_DENIED) {
                coupon.setStatus(CouponStatus.VOID);
                coupon.update(connection);
            }
            else {
                // For any other course status UNKNOWN is set only on the loaded object; no update
                // is written before the exception, so the stored status stays as it was.
                coupon.setStatus(CouponStatus.UNKNOWN);
                throw new CouponServiceException(invalidStatusMessage);
            }
        } catch (final CouponRepositoryException e) {
            throw new CouponServiceException(e.getMessage());
        }
    }
    private static final String invalidStatusMessage = decode("".toCharArray());

    // Restores an encoded string by XOR-ing each character with a position-dependent key
    private static String decode(final char[] chars) {
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 164;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 41;
                    break;
                case 4:
                    key = 160;
                    break;
                case 5:
                    key = 231;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (214 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
