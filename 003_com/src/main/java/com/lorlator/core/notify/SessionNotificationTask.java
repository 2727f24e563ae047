/*
 * A background task that emails the recipients of session notifications. The constructors pack the
 * key, mode and items into a JSON descriptor through NotificationFields.create. The descriptor
 * constructor reads them back, so the task can be rebuilt from the descriptor alone. execute asks
 * a Store for the user entries that match the items and the key, loads each entry's owner in a
 * single getUsers call, then sends one email per entry. The mode decides who receives mail:
 * NOT_SEND sends nothing, SEND_PER_MODULE keeps one entry per owner id, and any other mode keeps
 * every entry.
 */
package com.lorlator.core.notify;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.notification.EmailSender;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.core.data.Snapshot;
import com.lorlator.core.data.Store;
import com.lorlator.core.data.UserEntry;
import com.lorlator.util.cache.AbstractTask;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class SessionNotificationTask extends AbstractTask {

    private final ContextManager context;

    private final String key;

    private final AccessLevel mode;

    private final List<NotificationItem> items;

    public SessionNotificationTask(ContextManager context, String badgeClass, String domain, AccessLevel notificationMode, NotificationItem sessionStorage) {
        // Wraps the single item in a one-element list. The value of keyFor(context.getSite()) goes
        // in the creator user id position, and domain goes in the email address position.
        this(context, keyFor(context.getSite()), badgeClass, domain, notificationMode, Lists.newArrayList(sessionStorage));
    }

    public SessionNotificationTask(ContextManager context, String creatorUserId, String title, String emailAddress,
            AccessLevel notificationMode, List<NotificationItem> itemType
) {
        this(context, creatorUserId, title, NotificationFields.create(emailAddress, notificationMode, itemType));
    }

    public SessionNotificationTask(ContextManager context, String creatorUserId, String title, JsonObject descriptor) {
        super(creatorUserId, com.lorlator.util.cache.PreloadType.NEW_ACTIVE_SESSION_NOTIFICATION, title, descriptor, true);

        this.context = context;

        this.key = NotificationFields.KEY.read(descriptor);
        this.mode = NotificationFields.MODE.read(descriptor);
        this.items = NotificationFields.ITEMS.read(descriptor);
    }

    public String getKey() {

        return this.key;
    }

    public AccessLevel getMode() {

        return this.mode;
    }

    public List<NotificationItem> getItems() {

        return this.items;
    }

    @Override
    protected void execute(Connection connection) throws Exception {
        List<UserEntry> list = loadItems(connection);
        // Collecting the owner ids into a set means getUsers looks up each owner once, even when
        // several entries share it.
        Set<String> creatorUserIds = list.stream()
                                        .map(SessionNotificationTask::getModuleKey)
                                        .collect(Collectors.toSet());

        // When the token is null, the loop below stops after the first entry, so at most one email
        // is sent.
        String moduleName = TaskToken.get();
        Map<String, User> users = this.context.getUserManager().getUsers(connection, creatorUserIds);
        for (UserEntry item : list) {
            String moduleKey = getModuleKey(item);
            WorkflowSettings ws = new WorkflowSettings(item.getLabel());
            ws.setUserId(moduleKey);
            // Every email in this run uses the task's key as the address, not a value taken from
            // the entry.
            ws.setEmail(this.key);
            ws.setFamilyName(item.getNote());
            ws.setDepartment(getRequestorUserId());
            // The access checker is built for the entry's owner, using the users map loaded above.
            AccessChecker accessChecker = AccessChecker.forUser(this.context, connection, users.get(moduleKey));
            // The send call passes an empty list and a null last argument; only the settings, mail
            // configuration, bundle and access checker vary per entry.
            new EmailSender(ws).setEnabled(true)
                    .send(connection,
                            this.context,
                            Collections.emptyList(),
                            this.context.getSettings().getMailConfig(),
                            this.context.getBundle(),
                            accessChecker,
                            null);

            if (moduleName == null) {
                break;
            }
        }
    }

    private List<UserEntry> loadItems(Connection connection) {
        Store users = new Store(this.context, connection);
        return collectItems(connection, users);
    }

    /**
     * Package-private and given the Store as a parameter, so the choice of recipients can be
     * exercised with a different Store.
     */
    List<UserEntry> collectItems(Connection connection, Store users) {
        // Returns before querying the store at all, so NOT_SEND never touches the recipient
        // lookup.
        if (AccessLevel.NOT_SEND == this.mode) {
            return Collections.emptyList();
        }

        // Each item is turned into a Snapshot, and the store is queried with these snapshots and
        // the key.
        List<UserEntry> dps = users.findRecipients(this.items.stream().map(SessionNotificationTask::toRecord)
                .collect(Collectors.toList()), this.key);

        // The TreeSet treats entries with equal owner ids as equal and ignores later ones. For
        // example, entries owned by B, A and B in that order become [A's entry, the first B
        // entry], sorted by owner id.
        if (AccessLevel.SEND_PER_MODULE == this.mode) {
            return Lists.newArrayList(dps.stream().collect(Collectors.toCollection(SessionNotificationTask::createModuleSortedSet)));
        }

        // Any other mode, including a null mode, sends to every entry the store returned, in the
        // store's order.
        return dps;
    }

    private static String getModuleKey(UserEntry entry) {
        return entry.getOwner()
                .getId();
    }

    /**
     * Snapshot takes the active flag first and the id fifth, an order that differs from the
     * NotificationItem constructor.
     */
    private static Snapshot toRecord(NotificationItem notification) {
        return new Snapshot(NotificationItem.isActive(notification), NotificationItem.sessionIdOf(notification), NotificationItem.moduleIdOf(notification), NotificationItem.titleOf(notification),
        NotificationItem.idOf(notification), NotificationItem.typeOf(notification));
    }

    /**
     * The comparator uses only the owner id, which is what collapses entries that share an owner
     * to one.
     */
    private static TreeSet<UserEntry> createModuleSortedSet() {
        return new TreeSet<>(Comparator.comparing(SessionNotificationTask::getModuleName));
    }

    private static String getModuleName(UserEntry entry) {
        return entry.getOwner()
                .getId();
    }
}
