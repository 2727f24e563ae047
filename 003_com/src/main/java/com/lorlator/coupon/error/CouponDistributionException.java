/*
 * Checked coupon exception caught around coupon creation during distribution and rethrown there as
 * a batch exception with its message.
 */
package com.lorlator.coupon.error;

@SuppressWarnings("serial")
public final class CouponDistributionException extends CouponException {

    private static final long serialVersionUID = 1L;

    public CouponDistributionException () {}

    public CouponDistributionException (String message) {
        super(message);
    }
}
