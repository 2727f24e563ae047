/*
 * Checked exception thrown by CouponService for lookup failures and for course statuses it cannot
 * map to a coupon status.
 */
package com.lorlator.coupon.error;

@SuppressWarnings("serial")
public final class CouponStateException extends CouponException {

    private static final long serialVersionUID = 1L;

    public CouponStateException () {}

    public CouponStateException (String message) {
        super(message);
    }
}
