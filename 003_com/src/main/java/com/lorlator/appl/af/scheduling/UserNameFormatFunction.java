/*
 * Guava function that formats a user name with the name formatter from the builder's context,
 * fetching that formatter again on each call.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.appl.user.name.UserName;

class UserNameFormatFunction implements Function<UserName, String> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    UserNameFormatFunction(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public String apply(UserName user) {
        return ScheduleBuilder.getContext(outer).getNameFormatter().formatName(user);
    }

}
