/*
 * Finds which recipients of a reminder notice have an expiry date on the notice's item close
 * enough to trigger a renewal alert. accept leaves recipient selection to the notice itself.
 * collect loads all expiry dates for the given names in one DAO query and tests each name with
 * isExpired. Each match is recorded through addNotice in the shared map passed to the constructor,
 * so records build up across every notice this visitor sees.
 */
package com.lorlator.appl.reminder;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.s.compare.RenderableItem;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ExpiryChecker implements RecipientVisitor {
    final Connection connection;
    final Map timestamps;
    final ReminderContext context;

    ExpiryChecker(ReminderContext context, Connection connection, Map timestamps) {
    	this.context = context;
        this.connection = connection;
        this.timestamps = timestamps;
    }

    @Override
	public boolean accept(ReminderNotice r, User u, boolean isInstructor, boolean isAdmin, List<String> supervisors, Map<Integer, String> dynamicAttributeValues, Map<String, Map<String, DynamicAttribute2>> dynamicAttributeCatalog, List<RenderableItem> attributeValues2, List<String> recipientGroupList, String loginName, boolean isAdvanceReportAccess)
    {
    	// The dynamicAttributeValues and loginName arguments are not passed on; the user's own
    	// attribute values and login name (or null) are used instead.
    	return r.isRecipient(u, isInstructor,isAdmin,supervisors,u.getDynamicAttributeValues(),dynamicAttributeCatalog, attributeValues2, recipientGroupList, u.getLoginName().orNull(), isAdvanceReportAccess);
    }

    @Override
	public void collect(ReminderNotice r, Set<String> names) 
    {	
        String[] flags = ReminderSettings.getFlags();
        // Returning here skips building the DAO and running the query when there is no one to
        // check.
        if(names.isEmpty())
            return;
        
        String itemId = r.getItem().getId();
        TranscriptDao2 dao = new TranscriptDao2(connection, context.daoFactory.getCourseDao());
        // Maps each name to its own map of item id to expiry timestamp; a name with no entry gets
        // a null map.
        Map smap = dao.findExpiryDates(names, itemId);
        for(Iterator i = names.iterator(); i.hasNext();)
        {
            String name = (String)i.next();
            Map dates = (Map)smap.get(name);
            if(isExpired(r, name, dates))
                addNotice(timestamps, r, name);
        }
    }

    private boolean isExpired (ReminderNotice r, String name, Map<String,Timestamp> smap)
    {
        // A null date map counts as expired only when no flags are set; otherwise it has no expiry
        // date and is not expired.
        if (smap == null && ReminderSettings.getFlags() == null)
            return true;
        if (smap == null)
            return false;

        String itemId = r.getItem().getId();
        // The course is looked up again on each call, so this runs once for every name checked.
        Boolean isCourseExpirable = context.daoFactory.getCourseDao().getCourse(connection, r.getItem().getId()).getExpirySettings().isEnabled();
        Timestamp ts = smap.get(itemId);

        int  renewAlertBeforeExpDay = -1;
        // An epoch timestamp counts as no expiry date, the same as null.
        Timestamp zero = new Timestamp(0);
        boolean isExpired = false;

        renewAlertBeforeExpDay = r.getRenewAlertDays();

        // Needs an expirable course, a real date and a positive alert window; for example, 30
        // alert days and a dayDiff of 10 flags the name, while 0 alert days never does.
        if(isCourseExpirable && ts != null && !ts.equals(zero)
                && renewAlertBeforeExpDay > 0 &&
                EKPDate.dayDiff(Clock.toDate(Clock.now()), Clock.toDate(ts)) <= renewAlertBeforeExpDay){
            isExpired = true;
        }
        return isExpired;
    }

    /**
     * The first match for a name creates its record; later matches for that name add the item to
     * the same record.
     */
    private void addNotice (Map<String, ReminderRecord> timestamps, ReminderNotice r, String name)
    {
        ReminderRecord rr = timestamps.get(name);
        if(rr == null)
        {
            rr = new ReminderRecord(name);
            timestamps.put(name, rr);
        }
        rr.addItem(r.getItem().getId(), r.getItem().getTitle());
    }
}
