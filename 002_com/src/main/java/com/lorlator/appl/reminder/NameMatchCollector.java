/*
 * Collects into the caller's list every reminder notice whose recipient set contains one given
 * name. Recipient selection is left to the notice's own isRecipient, using the user's stored
 * attribute values and login name rather than the ones passed in. Each notice that matches is
 * appended once for each collect call.
 */
package com.lorlator.appl.reminder;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.s.compare.RenderableItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

class NameMatchCollector implements RecipientVisitor {
    final String name;
    final List matches;
    final ReminderContext context;

    NameMatchCollector (ReminderContext context, String name, List matches)
    {
    	this.context = context;
    	this.name = name;
    	this.matches = matches; 	
    }

    @Override
	public boolean accept(ReminderNotice r, User u, boolean isInstructor, boolean isAdmin, List<String> supervisors, Map<Integer, String> dynamicAttributeValues, Map<String, Map<String, DynamicAttribute2>> dynamicAttributeCatalog, List<RenderableItem> attributeValues2, List<String> recipientGroupList, String loginName, boolean isAdvanceReportAccess)
    {
    	return r.isRecipient(u, isInstructor,isAdmin,supervisors,u.getDynamicAttributeValues(),dynamicAttributeCatalog, attributeValues2, recipientGroupList, u.getLoginName().orNull(), isAdvanceReportAccess);
    }

    @Override
	public void collect(ReminderNotice r, Set<String> names)
    {
        if(!names.isEmpty() && names.contains(name))
            matches.add(r);
    }
}
