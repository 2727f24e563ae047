/*
 * Wraps each input string in a new Exchange Web Services AttendeeInfo, for use as a Guava Function
 * over strings.
 */
package com.lorlator.appl.exchange;

import com.google.common.base.Function;

import microsoft.exchange.webservices.data.misc.availability.AttendeeInfo;

final class AttendeeInfoConverter implements Function<String, AttendeeInfo> {
    @Override
    public AttendeeInfo apply(final String input) {
        return new AttendeeInfo(input);
    }
}
