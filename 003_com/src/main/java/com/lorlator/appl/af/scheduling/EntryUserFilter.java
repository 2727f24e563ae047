/*
 * Accepts a user when Validate.equalOrBothBlank holds for the map entry's key and the user's
 * exchange server, and the user's mailbox is not blank per Validate.isBlank.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Predicate;
import com.lorlator.appl.user.User;
import com.lorlator.util.Validate;

import java.util.Map;

class EntryUserFilter implements Predicate<User> {
    final Map.Entry entry;
    final ScheduleItemMapper mapper;
    
    @Override
    public boolean apply(final User user) {
        // The entry key must be a String, because it is cast before the comparison.
        return Validate.equalOrBothBlank((String)this.entry.getKey(), user.getExchangeServer()) && !Validate.isBlank(user.getMailbox());
    }
    
    EntryUserFilter(final ScheduleItemMapper mapper, final Map.Entry entry) {
        this.mapper = mapper;
        this.entry = entry;
    }
}
