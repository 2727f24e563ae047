/*
 * Defines a job that, when a session becomes active, finds registry records matching the
 * configured notification items and sends one e-mail per record. Every constructor funnels into
 * the JSON-based one, which reads the session key, send mode and item list back from the task JSON
 * built by Guard.create. execute gets records through queryNotifications, where the send mode can
 * return none or keep one per module name. It then loads users for all module names in a single
 * lookup, and builds and immediately sends each message under an approval workflow for the
 * matching user.
 */
package com.lorlator.core.notification;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.keyfunctions.EmailMessage;
import com.lorlator.appl.keyfunctions.EmailSender;
import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.jobs.dispatch.Registry;
import com.lorlator.core.jobs.dispatch.RegistryRecord;
import com.lorlator.core.jobs.dispatch.RegistryRepository;
import com.lorlator.core.jobs.dispatch.RegistryRow;
import com.lorlator.util.tracking.Job;
import com.lorlator.util.tracking.JobType;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class NewActiveSessionNotification extends Job {
  private final ContextManager context;
  private final String sessionKey;
  private final Registry sendMode;
  private final List<NotificationItem> notificationItems;

  public NewActiveSessionNotification(
      final ContextManager context,
      final String activatingUserId,
      final String sessionKey,
      final Registry sendMode,
      final NotificationItem notificationItem) {

    // Wraps the single item in a mutable list and takes the requester from the context's current
    // user.
    this(
        context,
        resolveUserId(context.getCurrentUser()),
        activatingUserId,
        sessionKey,
        sendMode,
        Lists.newArrayList(notificationItem));
  }

  public NewActiveSessionNotification(
      final ContextManager context,
      final String requestedByUserId,
      final String activatingUserId,
      final String sessionKey,
      final Registry sendMode,
      final List<NotificationItem> notificationItems) {

    this(
        context,
        requestedByUserId,
        activatingUserId,
        Guard.create(sessionKey, sendMode, notificationItems));
  }

  public NewActiveSessionNotification(
      final ContextManager context,
      final String requestedByUserId,
      final String activatingUserId,
      final JsonObject taskJson) {
    super(
        requestedByUserId,
        JobType.NEW_ACTIVE_SESSION_NOTIFICATION,
        activatingUserId,
        taskJson,
        true);
    this.context = context;
    this.sessionKey = Guard.SessionKeyField.read(taskJson);
    this.sendMode = Guard.SendModeField.read(taskJson);
    this.notificationItems = Guard.TaskSource.read(taskJson);
  }

  public String getSessionKey() {
    return sessionKey;
  }

  public Registry getSendMode() {
    return sendMode;
  }

  public List<NotificationItem> getNotificationItems() {
    return notificationItems;
  }

  @Override
  protected void execute(final Connection db) throws Exception {
    List<RegistryRecord> notifications = fetchNotifications(db);

    Set<String> moduleKeys =
        notifications.stream()
            .map(NewActiveSessionNotification::getModuleKey)
            .collect(Collectors.toSet());

    // One batch lookup covers every distinct module name instead of one query per record;
    // collecting into a set drops repeated names.
    Map<String, User> authoredByMap = context.getUserLookup().lookup(db, moduleKeys);

    for (RegistryRecord notification : notifications) {
      String moduleName = notification.getModule().getName();

      EmailMessage emailMessage = new EmailMessage(notification.getTemplateId());
      emailMessage.setModuleName(moduleName);
      emailMessage.setSessionKey(sessionKey);
      emailMessage.setReferenceId(notification.getReferenceId());
      emailMessage.setRequestorUserId(getRequestorUserId());

      // The map is keyed by module name, matching the keys passed to the lookup. When a name has
      // no entry, ApprovalWorkflow.forUser receives null.
      User notificationAuthor = authoredByMap.get(moduleName);
      ApprovalWorkflow approvalWorkflow =
          ApprovalWorkflow.forUser(context, db, notificationAuthor);

      EmailSender notifier = new EmailSender(emailMessage);
      // Messages are sent one at a time inside the loop with no catch, so an exception from one
      // send stops the records after it.
      notifier
          .setImmediate(true)
          .send(
              db,
              context,
              Collections.emptyList(),
              context.getMailSettings(),
              context.getSiteSettings(),
              approvalWorkflow,
              null);
    }
  }

  private static String getModuleKey(final RegistryRecord notification) {
    return notification.getModule().getName();
  }

  private List<RegistryRecord> fetchNotifications(final Connection db) {
    RegistryRepository repo = new RegistryRepository(context, db);
    return queryNotifications(db, repo);
  }

  /**
   * Takes the repository as a parameter, so any RegistryRepository can be supplied instead of the
   * one fetchNotifications creates.
   */
  List<RegistryRecord> queryNotifications(
      final Connection db, final RegistryRepository repo) {
    // NOT_SEND returns before the repository is queried, so execute sends nothing and performs no
    // user lookup.
    if (Registry.NOT_SEND == sendMode) {
      return Collections.emptyList();
    }

    List<RegistryRow> toQuery =
        notificationItems.stream()
            .map(NewActiveSessionNotification::toRecord)
            .collect(Collectors.toList());

    List<RegistryRecord> queried = repo.find(toQuery, sessionKey);

    // Keep a single record per module name.
    if (Registry.SEND_PER_MODULE == sendMode) {
      // The TreeSet compares only module names, so it keeps the first record seen for each name
      // and returns them sorted by name. For example, records for modules B1, A, B2, where B1 and
      // B2 share module name B, come back as A, B1.
      return Lists.newArrayList(
          queried.stream().collect(Collectors.toCollection(
              NewActiveSessionNotification::newSortedSet)));
    }
    return queried;
  }

  private static TreeSet<RegistryRecord> newSortedSet() {
    // The comparator is this set's only test of equality, so records with the same module name but
    // different templates or reference ids are merged.
    return new TreeSet<RegistryRecord>(
        Comparator.comparing(NewActiveSessionNotification::getModuleName));
  }

  private static String getModuleName(final RegistryRecord q) {
    return q.getModule().getName();
  }

  private static RegistryRow toRecord(final NotificationItem n) {
    // RegistryRow takes enabled, channel, schedule, extra, module name and param in this order.
    // This differs from NotificationItem's constructor, which starts with module name, so keep the
    // argument order aligned when editing either.
    return new RegistryRow(
        NotificationItem.enabledOf(n),
        NotificationItem.channelOf(n),
        NotificationItem.scheduleOf(n),
        NotificationItem.extraOf(n),
        NotificationItem.moduleNameOf(n),
        NotificationItem.paramOf(n));
  }
}
