/*
 * Matches pending bookings to users and, for the matched member keys, decides who is due a
 * reminder. It then records each due booking in a per-member RecipientGroup. collect loads
 * transcript dates for all keys with one DAO query, tests each key with isDue, and passes due keys
 * to recordSent. recordSent adds to the caller-supplied lastSentByUser map in place, so entries
 * pile up across bookings for as long as that map is reused.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Check whether content is overdue or not
 */
class DueReminderCollector implements BookingPosition {
  final Connection connection;
  /**
   * Caller-owned map from member key to RecipientGroup, created lazily per key in recordSent.
   */
  final Map lastSentByUser;
  final ReminderContext owner;

  DueReminderCollector(ReminderContext owner, Connection connection, Map lastSentByUser) {
    this.owner = owner;
    this.connection = connection;
    this.lastSentByUser = lastSentByUser;
  }

  @Override
  public boolean matches(PendingItem booking, User candidate, boolean capsGroups, boolean skipGroupExpansion, List<String> grantAssignments, Map<Integer, String> listAssignments, Map<String, Map<String, DynamicAttribute2>> procurementGroups, List<AppraisalItem> allowedGroups, List<String> additionalAssignments, String jobTitle, boolean username) {
    // Passes the candidate's own list assignments and job title to the booking, so the
    // listAssignments and jobTitle arguments given here have no effect.
    return booking.matchesUser(candidate, capsGroups, skipGroupExpansion, grantAssignments, candidate.getListAssignments(), procurementGroups, allowedGroups, additionalAssignments, (String) candidate.findJobTitle().orNull(), username);
  }

  @Override
  public void collect(PendingItem booking, Set<String> memberKeys) {
    ViewContext[] top=ViewContextLookup.getContexts();
    // An empty key set returns before any DAO is built or query is run.
    if(memberKeys.isEmpty()) {
      return;
    }
    String code = booking.getItem().getCode();
    TranscriptDao dao = new TranscriptDao(this.connection, this.owner.environment.getCourseCatalog());
    // The result maps each member key to that member's own map of course code to timestamp. A key
    // with no entry gets null, which isDue treats as due.
    Map transcriptMap = dao.findDatesByUser(memberKeys, code);
    for (String memberKey : memberKeys) {
      if(this.isDue(booking, memberKey, (Map) transcriptMap.get(memberKey))) {
        this.recordSent(this.lastSentByUser, booking, memberKey);
      }
      // without lookup contexts only the first key is handled
      if(top == null) {
        break;
      }
    }

  }

  /**
   * Due when there is no transcript map (returned early), or when
   * reminders are enabled, the sent date is set and non-zero, the interval is positive and at
   * least that many days have passed, e.g. sent 7 days ago with interval 7 is due.
   */
  private boolean isDue(PendingItem booking, String memberKey, Map<String, Timestamp> transcriptSet) {
    String code = booking.getItem().getCode();
    ViewContext[] top=ViewContextLookup.getContexts();
    boolean due = false;
    // A member with no transcript data is due at once, whatever the reminder settings or interval.
    if(transcriptSet == null) {
      due = true;
      if(top != null) {
        return due;
      }
      return due;
    }
    boolean enabled = this.owner.environment.getCourseCatalog().findCourse(this.connection, booking.getItem().getCode()).getSettings().isReminderEnabled();
    Timestamp sentDate = transcriptSet.get(code);
    // A Timestamp of epoch zero counts as no date sent. A zero or negative interval means never
    // due unless transcript data is missing.
    if(enabled && sentDate != null && !sentDate.equals(new Timestamp(0L)) && booking.getReminderIntervalDays() > 0
        && EKPDate.dayDiff(Clock.toDate(sentDate), Clock.toDate(Clock.now())) >= booking.getReminderIntervalDays()) {
      due = true;
    }
    return due;
  }

  private void recordSent(Map<String, RecipientGroup> mailGroups, PendingItem booking, String memberKey) {
    RecipientGroup mailGroup = mailGroups.get(memberKey);
    // The first due booking for a member creates that member's group. Later ones append to the
    // same group.
    if(mailGroup == null) {
      mailGroup = new RecipientGroup(memberKey);
      mailGroups.put(memberKey, mailGroup);
    }

    // RecipientGroup.add stores the pair as (key, code), so the argument order here is code first,
    // key second.
    mailGroup.add(booking.getItem().getCode(), booking.getItem().getKey());
  }

 
}
