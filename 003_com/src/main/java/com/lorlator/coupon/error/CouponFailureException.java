/*
 * Checked coupon exception that adds nothing to CouponException beyond its no-argument and message
 * constructors.
 */
package com.lorlator.coupon.error;

@SuppressWarnings("serial")
public final class CouponFailureException extends CouponException {

    private static final long serialVersionUID = 1L;

    public CouponFailureException () {}

    public CouponFailureException (String message) {
        super(message);
    }
}
