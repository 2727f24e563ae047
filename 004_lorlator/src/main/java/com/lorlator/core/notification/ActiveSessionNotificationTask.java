/*
 * Sends one notification email per recipient found for a session's modules, run as a queued task.
 * The first two constructors pack the session id, send mode and module list into a JSON payload.
 * The last constructor reads all three back from that payload, so a task built directly and one
 * rebuilt from stored data hold the same state. execute gets recipient entries from collect2
 * through loadPending, loads every owner's User in one call, then fills a WorkflowSettings for
 * each entry and sends it with an AccessChecker built for that user. The send mode decides whether
 * no one, every entry, or one entry per owner gets mail.
 */
package com.lorlator.core.notification;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.notification.EmailSender;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.notify.NotificationFields;
import com.lorlator.core.notify.NotificationItem;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class ActiveSessionNotificationTask extends AbstractTask {
	private final ContextManager service;

	private final String sessionId;
	private final com.lorlator.core.data.AccessLevel sendMode;
	private final List<NotificationItem> modules;

	public ActiveSessionNotificationTask(
		final ContextManager service,
		final String requestorId,
		final String sessionId,
		final com.lorlator.core.data.AccessLevel sendMode,
		final NotificationItem module
	) {
		// The single module is wrapped in a new mutable list, and the task id comes from keyFor on
		// the service's site.
		this(
			service,
			keyFor(service.getSite()),
			requestorId,
			sessionId,
			sendMode,
			Lists.newArrayList(module)
		);
	}

	public ActiveSessionNotificationTask(
		final ContextManager service,
		final String id,
		final String requestorId,
		final String sessionId,
		final com.lorlator.core.data.AccessLevel sendMode,
		final List<NotificationItem> modules
	) {
		// NotificationFields.create serialises the three values into the JsonObject that the last
		// constructor parses again.
		this(
			service,
			id,
			requestorId,
			NotificationFields.create(sessionId, sendMode, modules)
		);
	}

	public ActiveSessionNotificationTask(
		final ContextManager service,
		final String id,
		final String requestorId,
		final JsonObject data
	) {
		super(
			id,
			PreloadType.NEW_ACTIVE_SESSION_NOTIFICATION,
			requestorId,
			data,
			true
		);
		this.service = service;

		// The fields are taken only from data, never from constructor arguments, so the payload is
		// the one source of this task's state.
		this.sessionId = NotificationFields.KEY.read(data);
		this.sendMode = NotificationFields.MODE.read(data);
		this.modules = NotificationFields.ITEMS.read(data);
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public com.lorlator.core.data.AccessLevel getSendMode() {
		return this.sendMode;
	}

	public List<NotificationItem> getModules() {
		return this.modules;
	}

	@Override
	protected void execute(final Connection connection) throws Exception {
		List<com.lorlator.core.data.UserEntry> queue = this.loadPending(connection);

		// Owner ids go into a set, so an owner with several entries is fetched only once by
		// getUsers.
		Set<String> sharedModules = queue.stream()
				.map(ActiveSessionNotificationTask::moduleKey)
				.collect(Collectors.toSet());

		Map<String, User> users = this.service.getUserManager().getUsers(connection, sharedModules);

		for (com.lorlator.core.data.UserEntry entry : queue) {

			String subject = entry.getOwner().getId();

			// Each entry gets its own WorkflowSettings. The session id goes into the email slot,
			// the entry's note into the family name, and the requestor id into the department, and
			// EmailSender receives them as they stand.
			WorkflowSettings context = new WorkflowSettings(entry.getLabel());
			context.setUserId(subject);
			context.setEmail(this.sessionId);
			context.setFamilyName(entry.getNote());
			context.setDepartment(this.getRequestorUserId());

			AccessChecker docFilter = AccessChecker.forUser(
				this.service,
				connection,
				users.get(subject));

			new EmailSender(context).setEnabled(true).send(
				connection,
				this.service,
				Collections.emptyList(),
				this.service.getSettings().getMailConfig(),
				this.service.getBundle(),
				docFilter,
				null
			);
		}
	}

	private List<com.lorlator.core.data.UserEntry> loadPending(
		final Connection connection
	) {
		return this.collect2(
			connection,
			new com.lorlator.core.data.Store(service, connection)
		);
	}

	List<com.lorlator.core.data.UserEntry> collect2(
		final Connection dbconn,
		final com.lorlator.core.data.Store analyzer
	) {
		// NOT_SEND returns before any Store query, so execute loads no users and sends nothing.
		if (com.lorlator.core.data.AccessLevel.NOT_SEND == this.sendMode) {
			return Collections.emptyList();
		}

		// Each NotificationItem becomes a Snapshot record, and Store.findRecipients matches these
		// records against the session id.
		List<com.lorlator.core.data.UserEntry> ne =
				analyzer.findRecipients(
						this.modules.stream()
						.map(ActiveSessionNotificationTask::toRecord)
						.collect(Collectors.toList()),
						sessionId
				);

		// A TreeSet keyed on owner id keeps one entry per owner, the first one met, sorted by id.
		// For example, owners b, a, b give the list [a, b], where b is the first b entry.
		if (com.lorlator.core.data.AccessLevel.SEND_PER_MODULE == this.sendMode) {
			return Lists.newArrayList(ne.stream().collect(
					Collectors.toCollection(ActiveSessionNotificationTask::newSortedByModule)));
		}

		// Any other mode returns every entry in the order findRecipients gave, so one owner may
		// appear several times.
		return ne;
	}

	/**
	 * Entries with equal owner ids compare as equal, so TreeSet.add drops every later entry for an
	 * owner it already holds.
	 */
	private static TreeSet<com.lorlator.core.data.UserEntry> newSortedByModule() {
		return new TreeSet<>(Comparator.comparing(ActiveSessionNotificationTask::moduleCode));
	}

	private static String moduleCode(final com.lorlator.core.data.UserEntry entry) {
		return entry.getOwner().getId();

	}

	private static com.lorlator.core.data.Snapshot toRecord(final NotificationItem module) {
		return new com.lorlator.core.data.Snapshot(
			NotificationItem.isActive(module),
			NotificationItem.sessionIdOf(module),
			NotificationItem.moduleIdOf(module),
			NotificationItem.titleOf(module),
			NotificationItem.idOf(module),
			NotificationItem.typeOf(module)
		);
	}

	/**
	 * This yields the same owner id as moduleCode; execute uses it to gather the ids passed to
	 * getUsers.
	 */
	private static String moduleKey(
		final com.lorlator.core.data.UserEntry entry) {
		return entry.getOwner().getId();

	}
}
