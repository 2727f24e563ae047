/*
 * Sends notification emails for a session as a background task of type
 * NEW_ACTIVE_SESSION_NOTIFICATION. Its state is the session key, send mode and requirement list,
 * packed into JSON by NotificationJson.create and read back by the JSON constructor. On execute it
 * finds recipients for the requirements according to the send mode and loads their users in one
 * batch. It then builds an EmailTemplate and an AccessEvaluator for each recipient and sends
 * through an EmailSender in batch mode.
 */
package com.lorlator.core.notify;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.mail.EmailSender;
import com.lorlator.appl.mail.EmailTemplate;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.job.recipient.NotificationDescriptor;
import com.lorlator.core.job.recipient.RecipientFinder;
import com.lorlator.core.job.recipient.RecipientRecord;
import com.lorlator.core.job.recipient.SendMode;
import com.lorlator.util.concurrent.task.BackgroundTask;
import com.lorlator.schedule.TaskType;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class SessionNotification extends BackgroundTask {

	private final ContextManager context;
	private final String sessionKey;
	private final SendMode sendMode;
	private final List<Requirement> items;

	public SessionNotification(ContextManager context, String userId, String sessionKey, SendMode mode, Requirement item) {
		// Wraps the single requirement in a new list and generates the task id from the context's
		// site.
		this(context, generateTaskId(context.getSite()), userId, sessionKey, mode, Lists.newArrayList(item));
	}

	public SessionNotification(ContextManager context, String key, String userId, String sessionKey, SendMode mode, List<Requirement> items) {
		this(context, key, userId, NotificationJson.create(sessionKey, mode, items));
	}

	/**
	 * All three fields are read back from data rather than taken from arguments.
	 */
	public SessionNotification(ContextManager context, String key, String userId, JsonObject data) {
		super(key, TaskType.NEW_ACTIVE_SESSION_NOTIFICATION, userId, data, true);
		this.context = context;
		sessionKey = NotificationJson.SESSION_KEY.read(data);
		sendMode = NotificationJson.SEND_MODE.read(data);
		items = NotificationJson.ITEMS.read(data);
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public SendMode getSendMode() {
		return sendMode;
	}

	public List<Requirement> getItems() {
		return items;
	}

	@Override
	protected void execute(Connection connection) throws Exception {
		boolean test = LoopControl.processAll();
		List<RecipientRecord> recipients = loadRecipients(connection);
		// Collects distinct user ids so getUsers loads every recipient's user in one call instead
		// of once per recipient.
		Set<String> recipientKeys = recipients.stream().map(SessionNotification::recipientKey).collect(Collectors.toSet());
		Map<String, UserAssignment> userMap = context.getUserManager().getUsers(connection, recipientKeys);

		for(RecipientRecord recipient : recipients) {
			String recipientKey = recipient.getUser().getId();
			EmailTemplate template = new EmailTemplate(recipient.getNotificationType());
			template.setUserId(recipientKey);
			template.setSessionKey(sessionKey);
			template.setModuleId(recipient.getModuleId());
			template.setRequestorUserId(getRequestorUserId());

			// Looked up by the same user id that went into recipientKeys.
			UserAssignment user = userMap.get(recipientKey);
			AccessEvaluator eval = AccessEvaluator.create(context, connection, user);
			EmailSender sender = new EmailSender(template);
			sender.setBatchMode(true).send(connection, context, Collections.emptyList(), context.getMailServer(), context.getMailSender(), eval, null);
			// When LoopControl.processAll() returns false, only the first recipient is sent to.
			if(!test) {
				break;
			}
		}
	}

	private List<RecipientRecord> loadRecipients(Connection connection) {
		RecipientFinder finder = new RecipientFinder(context, connection);
		return selectRecipients(connection, finder);
	}

	List<RecipientRecord> selectRecipients(Connection connection, RecipientFinder finder) {
		// NOT_SEND returns an empty list before the finder is called, so execute sends nothing.
		if(SendMode.NOT_SEND == sendMode) {
			return Collections.emptyList();
		}
		List<RecipientRecord> recipients = finder.findRecipients(items.stream().map(SessionNotification::toDescriptor).collect(Collectors.toList()), sessionKey);
		if(SendMode.SEND_PER_MODULE == sendMode) {
			// The TreeSet compares by user id, so only the first record per user survives and the
			// result is sorted by id; for example, records (b, m1), (a, m2), (b, m3) become [(a,
			// m2), (b, m1)].
			return Lists.newArrayList(recipients.stream().collect(Collectors.toCollection(SessionNotification::newModuleSet)));
		}
		return recipients;
	}

	private static TreeSet<RecipientRecord> newModuleSet() {
		return new TreeSet<RecipientRecord>(Comparator.comparing(SessionNotification::moduleKey));
	}

	/**
	 * Returns the recipient's user id, the same value recipientKey gives, and that is what the
	 * per-module set compares.
	 */
	private static String moduleKey(RecipientRecord s) {
		return s.getUser().getId();
	}

	/**
	 * Copies the six requirement fields into the descriptor that RecipientFinder takes.
	 */
	private static NotificationDescriptor toDescriptor(Requirement item) {
		return new NotificationDescriptor(Requirement.evaluated(item), Requirement.code(item), Requirement.completed(item), 
				Requirement.notified(item), Requirement.moduleKey(item), Requirement.lastNotified(item));
	}

	private static String recipientKey(RecipientRecord r) {
		return r.getUser().getId();
	}

}
