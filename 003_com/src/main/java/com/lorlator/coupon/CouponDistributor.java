/*
 * Creates up to howMany coupons in a loop and saves each through the given connection. Each coupon
 * gets a freshly generated code and the same course, session, order item, distribution id and
 * start time. When a distribution email is given, each coupon is marked distributed to that
 * address and passed to the handler together with the submitter. A creation failure aborts the
 * loop as a CouponBatchException, and this method does nothing to undo coupons saved in earlier
 * iterations.
 */
package com.lorlator.coupon;

import com.lorlator.codes.CouponCodes;
import com.lorlator.core.RequestContext;
import com.lorlator.coupon.error.CouponBatchException;
import com.lorlator.coupon.error.CouponDistributionException;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;

public final class CouponDistributor {

    private CouponDistributor() {}

    public static final int distributeCoupons (
            Connection conn,
            CouponHandler handler,
            String submitter,
            RequestContext ctx,
            int howMany,
            String courseCode,
            String sessionCode,
            String orderItemCode,
            String orderItemTitle,
            String distributionId,
            Timestamp distributionStart,
            Timestamp expiration,
            String distributionEmail,
            String emailBody,
            int otherEmails)
        throws CouponBatchException {

        String couponStr;

        // Counts only distributed coupons whose handler call returned true, so a null handler or a
        // howMany of zero or less gives 0.
        int successfulHandling = 0;
        String marker = CouponStatus.getMarker();
        for (int i = 0; i < howMany; i++) {

            couponStr = CouponCodes.generate(ctx, emailBody, otherEmails);

            Coupon coupon = new Coupon(
                    couponStr,
                    courseCode,
                    sessionCode,
                    orderItemCode,
                    distributionId,
                    distributionStart);

            try {
                // With a blank email, neither status nor recipient is set here.
                if (!Validate.isBlank(distributionEmail)) {
                    coupon.setStatus(CouponStatus.DISTRIBUTED);
                    coupon.setRecipient(distributionEmail);
                }

                // An unset expiration leaves whatever expiration the Coupon constructor gives.
                if (!EKPDate.isNull(expiration)) {
                    coupon.setExpiration(expiration);
                }

                coupon.create(conn);

            } catch (CouponDistributionException e) {
                // Only the message is carried over, and the caught exception is not attached as
                // the cause.
                throw new CouponBatchException(e.getMessage());
            }

            if (handler != null) {
                if (coupon.getStatus().equals(CouponStatus.DISTRIBUTED)) {

                    // Track successful handling...
                    if (handler.handle(coupon, submitter)) {
                        successfulHandling++;
                    }
                }
            }

            // Without a marker only the first coupon is produced.
            if (marker == null) {
                break;
            }
        }

        // Return the number of successfully handled coupons
        return successfulHandling;
    }
}
