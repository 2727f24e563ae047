/*
 * Checked exception from coupon store lookups, which CouponService catches and rethrows as a
 * CouponStateException with the same message.
 */
package com.lorlator.coupon.error;

@SuppressWarnings("serial")
public final class CouponLookupException extends CouponException {

    private static final long serialVersionUID = 1L;

    public CouponLookupException () {}

    public CouponLookupException (String message) {
        super(message);
    }
}
