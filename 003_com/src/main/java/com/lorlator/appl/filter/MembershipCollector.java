/*
 * Gathers the pending bookings that apply to one member. matches defers to the booking's own user
 * matching, and collect appends the booking to the caller's list when the matched key set includes
 * that member.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.reminder.mail.AppraisalItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

class MembershipCollector implements BookingPosition {
  final String memberKey;
  final List collected;
  final ReminderContext owner;

  MembershipCollector(ReminderContext owner, String memberKey, List collected) {
    this.owner = owner;
    this.memberKey = memberKey;
    this.collected = collected;
  }

  @Override
  public boolean matches(PendingItem booking, User candidate, boolean capsGroups, boolean skipGroupExpansion, List<String> grantAssignments, Map<Integer, String> listAssignments, Map<String, Map<String, DynamicAttribute2>> procurementGroups, List<AppraisalItem> allowedGroups, List<String> additionalAssignments, String jobTitle, boolean username) {
    // Uses the candidate's own list assignments and job title, not the listAssignments and
    // jobTitle arguments.
    return booking.matchesUser(candidate, capsGroups, skipGroupExpansion, grantAssignments, candidate.getListAssignments(), procurementGroups, allowedGroups, additionalAssignments, (String) candidate.findJobTitle().orNull(), username);
  }

  @Override
  public void collect(PendingItem booking, Set<String> memberKeys) {
    // The same booking is added again each time collect is called with a set containing the
    // member, so the list can hold duplicates.
    if(!memberKeys.isEmpty() && memberKeys.contains(this.memberKey)) {
      this.collected.add(booking);
    }

  }

}
