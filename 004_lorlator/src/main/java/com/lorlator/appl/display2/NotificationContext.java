/*
 * Carries the data for one notification while it is built and rendered: a map of named text
 * parameters, a set of permitted recipient types, and many plain header and detail fields set
 * through accessors. Parameters are keyed by each NotificationParam's name and keep their first
 * non-null value unless an override is asked for, so a later setParameter call never replaces an
 * earlier non-null value. The subject field serves as a user id: the locale, resource bundle and
 * calendar helpers each look that user up through the supplied connection and fall back to
 * defaults when none is found.
 */
package com.lorlator.appl.display2;

import com.lorlator.editor.RoleType;
import com.lorlator.appl.goal.ScoreRecord;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.display2.param.ApproverFirstNameParam;
import com.lorlator.appl.display2.param.OriginParam;
import com.lorlator.appl.display2.param.ApproverNameParam;
import com.lorlator.appl.display2.param.ApproverLastNameParam;
import com.lorlator.appl.display2.param.ApproverOriginParam;
import com.lorlator.appl.display2.param.FirstNameParam;
import com.lorlator.appl.display2.param.NameFormatter;
import com.lorlator.appl.display2.param.LastNameParam;
import com.lorlator.appl.display2.param.NotificationParam;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.course.Schedule;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LocaleUtil2;
import com.lorlator.util.LocaleMessages;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Holds the values of a notification: its named parameters, the recipient
 * types that may receive it and the user and message details it refers to.
 *
 * @see NotificationParam
 */
public class NotificationContext implements Serializable {
	
	private static final long serialVersionUID = 3192530154876004357L;
	/**
	 * Parameter values keyed by NotificationParam.getName(); a key can map to null, which
	 * setParameter treats the same as unset.
	 */
	private final Map<String, String> parameters = new HashMap<String, String>();
	/**
	 * Permitted recipient types; null permits every type, while an empty set permits none (see
	 * isPermitted).
	 */
	private Set<RegradeParams> permissions;
	/**
	 * Fixed at construction; setKey writes token, not this field.
	 */
	private final String key;
	private String subject;
	private String sender;
	private String signature;
	private String greeting;
	private String closing;
	private String address;
	private String replyTo;
	private Integer limit;
	private String department;
	private String region;
	private String country;
	private String zone;
	private String template;
	private String tag;
	private String reportType;
	private String scope;
	private String workflow; 
	private ScoreRecord handler;
	private String label;
	/**
	 * Starts at RoleType.DEFAULT's id until setLevel changes it.
	 */
	private int level = RoleType.DEFAULT.getId(); 
	private String token;
	/**
	 * Transient, so it is not serialized and is null in a deserialized copy until set again.
	 */
	private transient TranscriptEntry3 transcript;
	private Schedule schedule;
	private String docName;
	/**
	 * Stored by reference by setDueDate; getDueDate hands out a copy.
	 */
	private Calendar dueDate;
	private String comment;
	private String status;
	private String owner;
	private String caption;
	private String heading;
	private int sequence;
	private String notes;
	private int priority;
	private String channel;
	private String origin;
    private boolean enabled;
    private boolean active;
	private static int[] guard;
	
	static {
		if (NotificationContext.getGuard() != null) {
			NotificationContext.setGuard(new int[1]);
		}
	}
	
	public NotificationContext(final String key) {
		super();
		this.key = key;
	}
	
	public final String getKey() {
		return this.key;
	}
	
	public void setSubject(final String subject) {
		this.subject = subject;
	}
	
	public String getSubject() {
		return this.subject;
	}
	
	public void setSender(final String sender) {
		this.sender = sender;
	}
	
	public String getSender() {
		return this.sender;
	}
	
	public void setLimit(final Integer limit) {
		this.limit = limit;
	}
	
	public Integer getLimit() {
		return this.limit;
	}
	
	public void setDepartment(final String department) {
		this.department = department;
	}
	
	public String getDepartment() {
		return this.department;
	}
	
	public void setSignature(final String sender) {
		this.signature = sender;
	}
	
	public String getSignature() {
		return this.signature;
	}
	
	public void setActive(final boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public void setReportType(final String reportType) {
		this.reportType = reportType;
	}
	
	public String getReportType() {
		return this.reportType;
	}
	
	public String getClosing() {
		return this.closing;
	}
	
	public void setClosing(final String closing) {
		this.closing = closing;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public void setLevel(final int level) {
		this.level = level;
	}
	
	public void setGreeting(final String greeting) {
		this.greeting = greeting;
	}
	
	public String getGreeting() {
		return this.greeting;
	}
	
	public void setAddress(final String address) {
		this.address = address;
	}
	
	public String getAddress() {
		return this.address;
	}
	
	public final void setReplyTo(final String replyTo) {
		this.replyTo = replyTo;
	}
	
	public final String getReplyTo() {
		return this.replyTo;
	}
	
	public String getScope() {
		return this.scope;
	}
	
	public void setScope(final String scope) {
		this.scope = scope;
	}
	
	/**
	 * Workflow and handler are only set together; there is no separate setter for the handler.
	 */
	public void setWorkflow(final String workflow, final ScoreRecord handler) {
		this.workflow = workflow;
		this.handler = handler;
	}
	
	public String getWorkflow() {
		return this.workflow;
	}
	
	public ScoreRecord getHandler() {
		return this.handler;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(final String label) {
		this.label = label;
	}
	
	public final void setTemplate(final String template) {
		this.template = template;
	}
	
	public final String getTemplate() {
		return this.template;
	}
	
	public void setTag(final String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return this.tag;
	}
	
	/**
	 * Fills both the approver name parameters and the plain name parameters from the same
	 * UserName. Because setParameter keeps existing non-null values, any of these six that are
	 * already set stay as they were.
	 */
	public void applyNameFormat(final UserName name) {
		this.setParameter(ApproverNameParam.INSTANCE, name.format(false, true));
		this.setParameter(ApproverFirstNameParam.INSTANCE, name.getFirstName());
		this.setParameter(ApproverLastNameParam.INSTANCE, name.getLastName());
		
		this.setParameter(NameFormatter.INSTANCE, name.format(false, true));
		this.setParameter(FirstNameParam.INSTANCE, name.getFirstName());
		this.setParameter(LastNameParam.INSTANCE, name.getLastName());
	}
	
	/**
	 * Sets the approver origin and origin parameters to the same value; the origin field is left
	 * untouched.
	 */
	public void applyNameParts(final String origin) {
		this.setParameter(ApproverOriginParam.INSTANCE, origin);
		this.setParameter(OriginParam.INSTANCE, origin);
	}
	
	/**
	 * Tests key presence, so a parameter stored with a null value still counts as present even
	 * though getParameter returns null for it.
	 */
	public boolean hasParameter(final NotificationParam parameter) {
		return this.containsKey(parameter.getName());
	}
	
	public boolean containsKey(final String key) {
		return getParameterNames().contains(key);
	}
	
	public String getParameter(final NotificationParam parameter) {
		return this.parameters.get(parameter.getName());
	}
	
	/**
	 * First write wins: setParameter(p, "A") followed by setParameter(p, "B") leaves "A".
	 */
	public void setParameter(final NotificationParam parameter, final String value) {
		this.setParameterOverride(parameter, value, false);
	}
	
	public void setParameterOverride(final NotificationParam parameter, final String value, final boolean override) {
		// Writes when the current value is null (absent or stored as null) or when override is
		// true; setParameterOverride(p, "B", true) after the example above gives "B".
		if (this.parameters.get(parameter.getName()) == null || override) {
			this.parameters.put(parameter.getName(), value);
		}
	}
	
	/**
	 * Formats the timestamp with EKPDate.showDate for the given locale and calendar factory, then
	 * stores it under the same no-overwrite rule as setParameter.
	 */
	public final void setDateParameter(final NotificationParam parameter, final Timestamp date, final Locale locale, final CalendarFactory calendarFactory) {
		this.setParameter(parameter, EKPDate.showDate(date, true, locale, calendarFactory));
	}
	
	/**
	 * Returns the map's live key set, not a copy, so removing from it removes entries.
	 */
	protected final Set<String> getParameterNames() {
		return this.parameters.keySet();
	}
	
	/**
	 * Read-only view backed by the map, so later setParameter calls show through it.
	 */
	protected Map<String, String> getParameters() {
		return Collections.unmodifiableMap(this.parameters);
	}
	
	/**
	 * Performs a user lookup through getUserLocale on each call.
	 */
	public final ResourceBundle getResourceBundle(final Connection connection, final ContextManager g) {
		return LocaleMessages.getMessagesFor(this.getUserLocale(connection, g), g);
	}
	
	/**
	 * Uses the subject as the user id; an unknown user yields the default role type's locale,
	 * otherwise the profile language is converted to a Locale.
	 */
	public Locale getUserLocale(final Connection connection, final ContextManager g) {
		final User user = User.find(g, connection, this.getSubject());
		return (user == null) ? RoleType.DEFAULT.getLocale() : LocaleUtil2.toLocale(user.getProfile().getLanguage());
	}
	
	/**
	 * Same lookup as getUserLocale; without a user the ContextManager's calendar factory is used
	 * instead of the user's own.
	 */
	public CalendarFactory getDateFormat(final Connection connection, final ContextManager g) {
		final User user = User.find(g, connection, this.getSubject());
		return (user == null) ? g.getCalendarFactory() : user.getCalendarFactory();
	}
	
	/**
	 * A null permission set allows every recipient type; RecipientList checks this before adding
	 * each kind of recipient.
	 */
	public boolean isPermitted(final RegradeParams regradeStrParam) {
		return (permissions == null) ? true : permissions.contains(regradeStrParam);
	}
	
	public void setPermissions(final Set<RegradeParams> permissions) {
		this.permissions = permissions;
	}
	
	/**
	 * Stores into token, which getKeyValue reads; getKey still returns the constructor's key.
	 */
	public final void setKey(final String keyValue) {
		this.token = keyValue;
	}
	
	public final String getKeyValue() {
		return this.token;
	}
	
	public final TranscriptEntry3 getTranscript() {
		return this.transcript;
	}
	
	public final void setTranscript(final TranscriptEntry3 transcript) {
		this.transcript = transcript;
	}
	
	public void setSchedule(final Schedule schedule) {
		this.schedule = schedule;
	}
	
	public void setDocName(final String docName) {
		this.docName = docName;
	}
	
	public Schedule getSchedule() {
		return this.schedule;
	}
	
	public String getDocName() {
		return this.docName;
	}
	
	public Calendar getDueDate() {
		if (dueDate == null) {
			return null;
		}
		// Copies only the instant: the new Calendar comes from Calendar.getInstance, so it carries
		// the default time zone and locale rather than the stored one's, and changing it leaves
		// the stored date alone.
		final Calendar clone = Calendar.getInstance();
		clone.setTime(dueDate.getTime());
		return clone;
	}
	
	/**
	 * Keeps the caller's Calendar itself, so later changes to that object change the stored due
	 * date.
	 */
	public void setDueDate(final Calendar dueDate) {
		this.dueDate = dueDate;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public void setComment(final String comment) {
		this.comment = comment;
	}
	
	public final String getStatus() {
		return this.status;
	}
	
	public final void setStatus(final String status) {
		this.status = status;
	}
	
	public String getOwner() {
		return this.owner;
	}
	
	public void setOwner(final String owner) {
		this.owner = owner;
	}
	
	public String getRegion() {
		return this.region;
	}
	
	public void setRegion(final String region) {
		this.region = region;
	}
	
	public String getZone() {
		return this.zone;
	}
	
	public void setZone(final String zone) {
		this.zone = zone;
	}
	
	public String getCountry() {
		return this.country;
	}
	
	public void setCountry(final String country) {
		this.country = country;
	}
	
	public String getCaption() {
		return this.caption;
	}
	
	public void setCaption(final String caption) {
		this.caption = caption;
	}
	
	public int getSequence() {
		return this.sequence;
	}
	
	public void setSequence(final int sequence) {
		this.sequence = sequence;
	}
	
	public final String getHeading() {
		return this.heading;
	}
	
	public final void setHeading(final String heading) {
		this.heading = heading;
	}
	
	public String getNotes() {
		return this.notes;
	}
	
	public void setNotes(final String notes) {
		this.notes = notes;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public void setPriority(final int priority) {
		this.priority = priority;
	}
	
	public String getChannel() {
		return this.channel;
	}
	
	public void setChannel(final String channel) {
		this.channel = channel;
	}
	
	public String getOrigin() {
		return this.origin;
	}
	
	public void setOrigin(final String origin) {
		this.origin = origin;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public static void setGuard(int[] guard) {
		NotificationContext.guard = guard;
	}

	public static int [] getGuard() {
		return guard;
	}

}
