package com.lorlator.appl.keyfunctions;

import com.lorlator.appl.display2.Assignee;
import com.lorlator.appl.display2.RecipientType;
import com.lorlator.appl.display2.TemplateText;
import com.lorlator.appl.user.name.UserName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An email template as it is being edited: the user editing it, the domain it is kept for, its content and the
 * users it names as recipients.
 */
public class Permission {

	/**
	 * Read by EmailSender.countRecipients to leave out the editing user.
	 */
	private String assignmentId;
	private String domainId;
	private TemplateModel model;
	/**
	 * Returned as the list itself, so callers add entries to it directly.
	 */
	private final List<UserEntry> entries = new ArrayList<UserEntry>();

	public String getAssignmentId() {
		return assignmentId;
	}

	/** The id of the user editing the template. */
	public void setAssignmentId(String assignmentId) {
		this.assignmentId = assignmentId;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public TemplateModel getModel() {
		return model;
	}

	public void setModel(TemplateModel model) {
		this.model = model;
	}

	/** The users the template names as recipients. */
	public List<UserEntry> getEntries() {
		return entries;
	}

	private boolean readOnly;
	/**
	 * Boolean objects that start at FALSE rather than null, like domainOnly.
	 */
	private Boolean systemOnly = Boolean.FALSE;
	private String userListId;
	private String userListDescription;
	private UserName userListName;
	private String recipientListId;
	private String recipientListDescription;
	private UserName recipientListName;
	private String externalEmails;
	private boolean notifyEnabled;
	private boolean reminderEnabled;
	/**
	 * Keyed by RecipientType; a type with no entry reads as an empty setting through
	 * getRecipientSetting.
	 */
	private final Map<RecipientType, String> recipientSettings = new EnumMap<RecipientType, String>(RecipientType.class);
	/**
	 * Keyed by language id. The insertion order is kept, so getTexts returns the texts in the
	 * order they were added.
	 */
	private final Map<Integer, TemplateText> texts = new LinkedHashMap<Integer, TemplateText>();
	private final List<Integer> languages = new ArrayList<Integer>();
	private final List<Assignee> assignees = new ArrayList<Assignee>();
	private Boolean domainOnly = Boolean.FALSE;
	private String primaryUserId;
	private String primaryUserLabel;
	private UserName primaryUserName;
	private String specificUserId;
	private String specificUserLabel;
	private UserName specificUserName;
	private boolean userListEnabled;
	private boolean userListLocked;
	private final List<Assignee> distributionUsers = new ArrayList<Assignee>();
	private final List<Integer> eventFilter = new ArrayList<Integer>();

	/** The id of the template: that of its content, null for a new one. */
	public String getId() {
		// Without content, both the id and the name are null.
		return model == null ? null : model.getId();
	}

	public String getName() {
		return model == null ? null : model.getName();
	}

	/** Whether the template is shipped with the system and may not be changed. */
	public boolean isReadOnly() {
		return readOnly;
	}

	/** Whether notices of the template go out from the system only, not from the user who causes them. */
	public Boolean getSystemOnly() {
		return systemOnly;
	}

	/** The ids of the users the notice is sent as (the list of senders), its description and the first user's name. */
	public String getUserListId() {
		return userListId;
	}

	public String getUserListDescription() {
		return userListDescription;
	}

	public UserName getUserListName() {
		return userListName;
	}

	/** The ids of the users chosen to receive the notice, their description and the first user's name. */
	public String getRecipientListId() {
		return recipientListId;
	}

	public String getRecipientListDescription() {
		return recipientListDescription;
	}

	public UserName getRecipientListName() {
		return recipientListName;
	}

	/** How the notice goes to a type of recipient (to, cc or bcc); empty for not at all. */
	public String getRecipientSetting(RecipientType type) {
		final String setting = recipientSettings.get(type);
		return setting == null ? "" : setting;
	}

	public String getSpecificUserSetting() {
		return getRecipientSetting(RecipientType.SPECIFIC_USER);
	}

	public String getExternalEmailSetting() {
		return getRecipientSetting(RecipientType.EXTERNAL_EMAILS);
	}

	/** The external addresses the notice goes to, as entered. */
	public String getExternalEmails() {
		return externalEmails;
	}

	/** A new text of the template, not yet among its texts. */
	public TemplateText createText() {
		// The new text is not put into texts, so getText and getTexts do not see it.
		return new TemplateText();
	}

	/** The text of the template in that language; null where it has none. */
	public TemplateText getText(int languageId) {
		// The language id is boxed to Integer for the lookup; an unknown id gives null.
		return texts.get(languageId);
	}

	/** The texts of the template, a language each. */
	public Collection<TemplateText> getTexts() {
		// A live view of the map: it changes when texts change, and removing from it removes the
		// text.
		return texts.values();
	}

	/** The ids of the languages the template may be written in. */
	public List<Integer> getLanguages() {
		return languages;
	}

	/** Whether the assignees are notified by the notice. */
	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}

	/** Whether the assignees are reminded by the notice. */
	public boolean isReminderEnabled() {
		return reminderEnabled;
	}

	/** The users the template's work may be assigned to. */
	public Boolean isDomainOnly() {
		return domainOnly;
	}

	public String getPrimaryUserId() {
		return primaryUserId;
	}

	public String getPrimaryUserLabel() {
		return primaryUserLabel;
	}

	public UserName getPrimaryUserName() {
		return primaryUserName;
	}

	public String getSpecificUserId() {
		return specificUserId;
	}

	public String getSpecificUserLabel() {
		return specificUserLabel;
	}

	public UserName getSpecificUserName() {
		return specificUserName;
	}

	public boolean isUserListEnabled() {
		return userListEnabled;
	}

	public boolean isUserListLocked() {
		return userListLocked;
	}

	/**
	 * Like getAssignees, getEventFilter and getLanguages, this returns the list itself, not a
	 * copy.
	 */
	public List<Assignee> getDistributionUsers() {
		return distributionUsers;
	}

	public List<Integer> getEventFilter() {
		return eventFilter;
	}

	public List<Assignee> getAssignees() {
		return assignees;
	}
}
