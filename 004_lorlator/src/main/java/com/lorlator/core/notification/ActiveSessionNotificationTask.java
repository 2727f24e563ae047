package com.lorlator.core.notification;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.display2.NotificationContext;
import com.lorlator.appl.display2.NotificationDispatcher;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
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
	private final com.lorlator.core.notification.delivery.ConflictPolicy sendMode;
	private final List<NotificationModule> modules;

	public ActiveSessionNotificationTask(
		final ContextManager service,
		final String requestorId,
		final String sessionId,
		final com.lorlator.core.notification.delivery.ConflictPolicy sendMode,
		final NotificationModule module
	) {
		this(
			service,
			newTaskId(service.getEnvironment()),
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
		final com.lorlator.core.notification.delivery.ConflictPolicy sendMode,
		final List<NotificationModule> modules
	) {
		this(
			service,
			id,
			requestorId,
			ActiveSessionNotificationFields.toJson(sessionId, sendMode, modules)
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

		this.sessionId = ActiveSessionNotificationFields.SESSION_ID.from(data);
		this.sendMode = ActiveSessionNotificationFields.SEND_MODE.from(data);
		this.modules = ActiveSessionNotificationFields.MODULES.from(data);
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public com.lorlator.core.notification.delivery.ConflictPolicy getSendMode() {
		return this.sendMode;
	}

	public List<NotificationModule> getModules() {
		return this.modules;
	}

	@Override
	protected void execute(final Connection connection) throws Exception {
		List<com.lorlator.core.notification.delivery.PendingNotification> queue = this.loadPending(connection);

		Set<String> sharedModules = queue.stream()
				.map(ActiveSessionNotificationTask::moduleKey)
				.collect(Collectors.toSet());

		Map<String, User> users = this.service.getUserDirectory().findUsers(connection, sharedModules);

		for (com.lorlator.core.notification.delivery.PendingNotification entry : queue) {

			String subject = entry.getRecipient().getId();

			NotificationContext context = new NotificationContext(entry.getMessage());
			context.setSubject(subject);
			context.setSender(this.sessionId);
			context.setSignature(entry.getSignature());
			context.setGreeting(this.getRequestorUserId());

			AccessFilter docFilter = AccessFilter.forUser(
				this.service,
				connection,
				users.get(subject));

			new NotificationDispatcher(context).activeSessionsOnly(true).send(
				connection,
				this.service,
				Collections.emptyList(),
				this.service.getMailSender(),
				this.service.getTemplates(),
				docFilter,
				null
			);
		}
	}

	private List<com.lorlator.core.notification.delivery.PendingNotification> loadPending(
		final Connection connection
	) {
		return this.collect2(
			connection,
			new com.lorlator.core.notification.delivery.RecipientResolver(service, connection)
		);
	}

	List<com.lorlator.core.notification.delivery.PendingNotification> collect2(
		final Connection dbconn,
		final com.lorlator.core.notification.delivery.RecipientResolver analyzer
	) {
		if (com.lorlator.core.notification.delivery.ConflictPolicy.NOT_SEND == this.sendMode) {
			return Collections.emptyList();
		}

		List<com.lorlator.core.notification.delivery.PendingNotification> ne =
				analyzer.resolve(
						this.modules.stream()
						.map(ActiveSessionNotificationTask::toRecord)
						.collect(Collectors.toList()),
						sessionId
				);

		if (com.lorlator.core.notification.delivery.ConflictPolicy.SEND_PER_MODULE == this.sendMode) {
			return Lists.newArrayList(ne.stream().collect(
					Collectors.toCollection(ActiveSessionNotificationTask::newSortedByModule)));
		}

		return ne;
	}

	private static TreeSet<com.lorlator.core.notification.delivery.PendingNotification> newSortedByModule() {
		return new TreeSet<>(Comparator.comparing(ActiveSessionNotificationTask::moduleCode));
	}

	private static String moduleCode(final com.lorlator.core.notification.delivery.PendingNotification entry) {
		return entry.getRecipient().getId();

	}

	private static com.lorlator.core.notification.delivery.ModuleDescriptor toRecord(final NotificationModule module) {
		return new com.lorlator.core.notification.delivery.ModuleDescriptor(
			NotificationModule.isVisible(module),
			NotificationModule.codeOf(module),
			NotificationModule.titleOf(module),
			NotificationModule.urlOf(module),
			NotificationModule.typeOf(module),
			NotificationModule.lengthOf(module)
		);
	}

	private static String moduleKey(
		final com.lorlator.core.notification.delivery.PendingNotification entry) {
		return entry.getRecipient().getId();

	}
}
