/*
 * Pairs each coupon with the email text CouponResolver builds for it. The connection,
 * CalendarFactory, locale, Formatter and user are fixed at construction, so one instance can map
 * many coupons for the same user.
 */
package com.lorlator.coupon;

import com.lorlator.format.Formatter;
import com.lorlator.appl.user.User;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Mapper;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Locale;

final class CouponPairMapper implements Mapper<Coupon, Pair<Coupon, String>> {

    final Connection connection;
    final CalendarFactory messageSource;
    final Locale locale;
    final Formatter context;
    final User user;

    CouponPairMapper (
            Connection connection,
            CalendarFactory messageSource,
            Locale locale,
            Formatter context,
            User user) {

        this.connection = connection;
        this.messageSource = messageSource;
        this.locale = locale;
        this.context = context;
        this.user = user;
    }

    @Override
    public Pair<Coupon, String> apply(Coupon coupon) {

        // The returned pair holds the very coupon object passed in, alongside its resolved text.
        String emailText = CouponResolver.resolve(connection, 
                this.messageSource, this.locale, this.context, coupon, user);

        return new Pair<Coupon, String>(coupon, emailText);
    }
}
