/*
 * Base checked exception for the coupon package. It also holds one class-wide ViewContext array
 * that any caller can replace or read through the static setter and getter. The setter stores the
 * given reference directly.
 */
package com.lorlator.coupon.error;

import com.lorlator.view.ViewContext;

public class CouponException extends Exception {

    private static final long serialVersionUID = 1L;

    private static ViewContext[]  views;

    public CouponException () {}

    public CouponException (String message) {
        super(message);
    }

    static {
        if (views != null) {
            views = new ViewContext[2];
        }
    }

    public static void setViews(ViewContext[] views) {
        CouponException.views = views;
    }
    public static ViewContext[] getViews() {
        return CouponException.views;
    }
}
