/*
 * Holds the organization form as plain fields with getters and setters, plus an EnumMap of
 * e-signature entries keyed by setting. The getters that take a DAO or lookup resolve entered
 * names at read time: unknown names come back as null or are dropped, and nothing is cached, so
 * each call asks again. Collection fields start as empty immutable collections, so reads before
 * any setter give empty results, not null. The users field is the exception: it starts null, and
 * that null has a meaning of its own. applyTo copies the one value the form holds beyond the
 * manager's fields onto an organization.
 */
package com.lorlator.appl.organization;

import com.lorlator.appl.esignature.ConfigEntry;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.email.EmailSettingsDao;
import com.lorlator.dao.appl.notification.NotificationTemplateDao;
import com.lorlator.dao.appl.theme.ThemeDao;
import com.lorlator.dao.locale.lookup.LocaleDao;
import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The organization form: what an administrator entered for an organization to add, update or
 * delete. Names entered (policies, locale, templates, theme, email users) are checked against
 * what exists when the manager asks for them.
 */
public class Enrollment {
	private String organizationId;
	private String path;
	private String name;
	private String parentId;
	private String description;
	private String typeId;
	private String code;
	private boolean privateOrganization;
	/**
	 * This set and the next two start as immutable empty sets; until a setter replaces them,
	 * adding to the returned set throws UnsupportedOperationException.
	 */
	private Set<String> requiredAttributes = Collections.emptySet();
	private Set<String> hiddenAttributes = Collections.emptySet();
	private Set<String> readOnlyAttributes = Collections.emptySet();
	private String signatureInheritance;
	private String signatureMode;
	private String timeZone;
	private String managerCriteria;
	private String administratorCriteria;
	private String approverCriteria;
	private String contactCriteria;
	private String address;
	private String city;
	private String country;
	private String phone;
	private String email;
	private PermissionGrant permissionAssignment;
	/**
	 * Starts as an immutable empty map; the getter hands back whatever reference the setter last
	 * stored.
	 */
	private Map<String, String> customFields = Collections.emptyMap();
	/**
	 * Defaults to true, so a form that never calls setActive describes an active organization.
	 */
	private boolean active = true;
	private List<String> tags = Collections.emptyList();
	private String externalId;
	/**
	 * Stored as entered, blank values included; getAttributeValues decides whether blanks are
	 * passed on.
	 */
	private Map<String, String> attributeValues = Collections.emptyMap();
	/**
	 * Created here and never replaced; only setSignatureConfig changes it, and an EnumMap rejects
	 * a null key with NullPointerException.
	 */
	private final Map<ESignatureConfig, ConfigEntry> signatureConfigs = new EnumMap<>(ESignatureConfig.class);
	/**
	 * Holds policy names as typed, not codes; getPolicies turns them into codes on each call.
	 */
	private List<String> policies = Collections.emptyList();
	/**
	 * This field and the next four keep names as entered; each is checked or resolved only when
	 * its DAO-taking getter runs.
	 */
	private String locale;
	private String notificationTemplate;
	private String theme;
	private String emailSender;
	private String emailReplyTo;
	/**
	 * Has no initializer, so it stays null until set; getUsers reads null as "none listed", while
	 * an empty list is kept and means no users.
	 */
	private List<String> users;
	/**
	 * Null means the form names no owner, and applyTo then leaves the organization's owner as it
	 * is.
	 */
	private String ownerId;

	/** The organization's type as the form names it. */
	public static final class Type {

		/**
		 * May be null when no type id was entered; Type wraps it unchanged.
		 */
		private final String id;

		Type(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Builds a new Type on each call, even when typeId is null; Type defines no equals, so two
	 * results compare only by identity.
	 */
	public Type getType() {
		return new Type(typeId);
	}

	/**
	 * The attribute values entered; for a private organization only those given (it inherits
	 * none), for others blank ones too (taken from the parent organization).
	 */
	public Map<String, String> getAttributeValues(boolean isPrivate) {
		// A non-private form returns the stored map itself, not a copy, so changes made through it
		// reach the form.
		if (!isPrivate) {
			return attributeValues;
		}
		// A LinkedHashMap keeps the entered order; with a="x" and b blank, a private form returns
		// only a, while a non-private form returns both.
		Map<String, String> values = new LinkedHashMap<>();
		for (Map.Entry<String, String> value : attributeValues.entrySet()) {
			if (!Validate.isBlank(value.getValue())) {
				values.put(value.getKey(), value.getValue());
			}
		}
		return values;
	}

	public void setAttributeValues(Map<String, String> attributeValues) {
		this.attributeValues = attributeValues;
	}

	/** The entry of the e-signature setting, or null where the form has none. */
	public ConfigEntry getSignatureConfig(ESignatureConfig config) {
		// EnumMap.get returns null for a setting that was never set.
		return signatureConfigs.get(config);
	}

	public void setSignatureConfig(ESignatureConfig config, ConfigEntry entry) {
		// A second call for the same setting replaces the first entry.
		signatureConfigs.put(config, entry);
	}

	/** The codes of the policies named in the form that exist. */
	public List<String> getPolicies(PolicyLookup lookup) {
		// Example: for names ["A", "B", "A"] where only "A" resolves to "p1", the result is ["p1",
		// "p1"]. Order and duplicates follow the entered names, and unknown names are dropped
		// without notice.
		List<String> codes = new ArrayList<>();
		for (String policy : policies) {
			String code = lookup.findCodeByName(policy);
			if (code != null) {
				codes.add(code);
			}
		}
		return codes;
	}

	public void setPolicies(List<String> policies) {
		this.policies = policies;
	}

	/** The language chosen, where the system offers it; else null. */
	public String getLocale(LocaleDao dao) {
		// A null locale skips the DAO call. An unknown locale also gives null, so callers cannot
		// tell it apart from no choice.
		return locale != null && dao.exists(locale) ? locale : null;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/** The notification template chosen, where it exists; else null. */
	public String getNotificationTemplate(NotificationTemplateDao dao) {
		// Same pattern as getLocale: null when none was chosen or the DAO does not find it.
		return notificationTemplate != null && dao.exists(notificationTemplate) ? notificationTemplate : null;
	}

	public void setNotificationTemplate(String notificationTemplate) {
		this.notificationTemplate = notificationTemplate;
	}

	/** The theme chosen, where it exists; else null. */
	public String getTheme(ThemeDao dao) {
		// Same pattern again, checked against the theme DAO.
		return theme != null && dao.exists(theme) ? theme : null;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/** The address of the user chosen to send the organization's email. */
	public String getEmailSender(EmailSettingsDao dao) {
		// Returns null without a DAO call when no sender was chosen; otherwise it passes on
		// whatever findAddress returns for that user.
		return emailSender == null ? null : dao.findAddress(emailSender);
	}

	public void setEmailSender(String emailSender) {
		this.emailSender = emailSender;
	}

	/** The address of the user chosen to receive the answers to the organization's email. */
	public String getEmailReplyTo(EmailSettingsDao dao) {
		// Resolved the same way as the sender, against the same DAO method.
		return emailReplyTo == null ? null : dao.findAddress(emailReplyTo);
	}

	public void setEmailReplyTo(String emailReplyTo) {
		this.emailReplyTo = emailReplyTo;
	}

	/** The users listed in the form; where it lists none, the organization's users as they are. */
	public List<String> getUsers(Organization2 organization, OrganizationUserLookup lookup) {
		// Only null falls back to the lookup by the organization's id; an empty list is returned
		// as it is.
		return users != null ? users : lookup.findByOrganization(organization.getId());
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

	/** Sets on the organization what the form holds beyond the fields the manager sets: its owner. */
	public void applyTo(Organization2 organization) {
		// Only a non-null owner is written, so the form can set an owner but never clear one.
		if (ownerId != null) {
			organization.setOwnerId(ownerId);
		}
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * getAttributeValues takes privacy as an argument rather than reading this flag, so the two
	 * can differ.
	 */
	public boolean isPrivate() {
		return privateOrganization;
	}

	public void setPrivate(boolean privateOrganization) {
		this.privateOrganization = privateOrganization;
	}

	/**
	 * Returns the stored set itself; the same holds for the hidden and read-only sets below.
	 */
	public Set<String> getRequiredAttributes() {
		return requiredAttributes;
	}

	public void setRequiredAttributes(Set<String> requiredAttributes) {
		this.requiredAttributes = requiredAttributes;
	}

	public Set<String> getHiddenAttributes() {
		return hiddenAttributes;
	}

	public void setHiddenAttributes(Set<String> hiddenAttributes) {
		this.hiddenAttributes = hiddenAttributes;
	}

	public Set<String> getReadOnlyAttributes() {
		return readOnlyAttributes;
	}

	public void setReadOnlyAttributes(Set<String> readOnlyAttributes) {
		this.readOnlyAttributes = readOnlyAttributes;
	}

	public String getSignatureInheritance() {
		return signatureInheritance;
	}

	public void setSignatureInheritance(String signatureInheritance) {
		this.signatureInheritance = signatureInheritance;
	}

	public String getSignatureMode() {
		return signatureMode;
	}

	public void setSignatureMode(String signatureMode) {
		this.signatureMode = signatureMode;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getManagerCriteria() {
		return managerCriteria;
	}

	public void setManagerCriteria(String managerCriteria) {
		this.managerCriteria = managerCriteria;
	}

	public String getAdministratorCriteria() {
		return administratorCriteria;
	}

	public void setAdministratorCriteria(String administratorCriteria) {
		this.administratorCriteria = administratorCriteria;
	}

	public String getApproverCriteria() {
		return approverCriteria;
	}

	public void setApproverCriteria(String approverCriteria) {
		this.approverCriteria = approverCriteria;
	}

	public String getContactCriteria() {
		return contactCriteria;
	}

	public void setContactCriteria(String contactCriteria) {
		this.contactCriteria = contactCriteria;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public PermissionGrant getPermissionAssignment() {
		return permissionAssignment;
	}

	public void setPermissionAssignment(PermissionGrant permissionAssignment) {
		this.permissionAssignment = permissionAssignment;
	}

	public Map<String, String> getCustomFields() {
		return customFields;
	}

	public void setCustomFields(Map<String, String> customFields) {
		this.customFields = customFields;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the stored list, initially the immutable empty list.
	 */
	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
}
