/*
 * A Guava Predicate over reminder notices that returns only each notice's own isActive flag.
 */
package com.lorlator.appl.reminder;

import com.google.common.base.Predicate;

// Keeps only the notices that are active.
class RecordFilter implements Predicate<ReminderNotice> {

    final ReminderService service;

    RecordFilter(ReminderService service)
    {
        this.service = service;
    }
    
    @Override
    public boolean apply(ReminderNotice r) {
    	
    	return r.isActive();
   
    }
    
}
