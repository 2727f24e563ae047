/*
 * Creates couponCount coupons one at a time and saves each one. When a receiver address and a
 * distributor are given, it also passes each coupon to CouponDistributor.distribute with the
 * message. The result counts only the coupons that distribute reported as sent, not the coupons
 * inserted, so a batch with a blank message or no distributor can insert every coupon and still
 * return zero.
 */
package com.lorlator.coupon;

import com.lorlator.X.RandomCodeGenerator;
import com.lorlator.coupon.exception.CouponBatchException;
import com.lorlator.coupon.exception.CouponDistributionException;
import com.lorlator.core.AssessmentContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;

public final class CouponBatchDistributor {
    private CouponBatchDistributor() {
    }

    public static final int distributeCoupons(final Connection connection, final CouponDistributor couponDistributor,
        final String message, final AssessmentContext assessmentContext, final int couponCount,
        final String courseCode, final String termCode, final String departmentCode, final String departmentName,
        final String sectionNumber, final Timestamp courseFrom, final Timestamp courseTo, final String receiverAddress,
        final String couponPrefix, final int couponLength) throws CouponBatchException
    {
        int successCount = 0;

        // A couponCount of zero or less skips the loop and returns 0 without touching the
        // database.
        for (int index = 0; index < couponCount; ++index) {
            // Create a new coupon and set its data
            String couponId =
                RandomCodeGenerator.generate(assessmentContext, couponPrefix, couponLength);

            final Coupon coupon = new Coupon(couponId, courseCode,
                termCode, departmentCode, sectionNumber, courseFrom);

            // Every coupon in the batch gets the same receiver address; with a blank address the
            // status is left as the constructor set it and the coupon is only stored.
            if (!Validate.isBlank(receiverAddress)) {
                coupon.setStatus(CouponStatus.DISTRIBUTED);
                coupon.setReceiverAddress(receiverAddress);
            }

            if (!EKPDate.isNull(courseTo)) {
                coupon.setValidTo(courseTo);
            }

            // Save the new coupon to the database
            try {
                coupon.insert(connection);
            } catch (final CouponDistributionException e) {
                // The first failed insert ends the whole batch and keeps only the message; coupons
                // inserted in earlier rounds are not removed here.
                throw new CouponBatchException(e.getMessage());
            }

            // If a distributor is given and the coupon has been marked as
            // distributed, then send it to its recipient
            if (couponDistributor != null) {
                if (coupon.getStatus().equals(CouponStatus.DISTRIBUTED)) {
                    if (couponDistributor.distribute(coupon, message)) {
                        // For example, five coupons with an address, a distributor and a non-blank
                        // message give 5, but the same call with a blank message gives 0.
                        ++successCount;
                    }
                }
            }
        }

        return successCount;
    }
}
