/*
 * Checked coupon exception thrown by distributeCoupons when creating a coupon fails, carrying only
 * the message.
 */
package com.lorlator.coupon.error;

@SuppressWarnings("serial")
public final class CouponBatchException extends CouponException {

    private static final long serialVersionUID = 1L;

    public CouponBatchException () {}

    public CouponBatchException (String message) {
        super(message);
    }
}
