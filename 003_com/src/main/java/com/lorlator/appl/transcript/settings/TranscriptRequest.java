/*
 * Carries the inputs of a transcript request as a mutable bean: session, connection, permissions,
 * course DAO, text parts, tags, entries, ratio, locale, signature and flags. They can be set all
 * at once through the all-args constructor or one by one through setters. Getters return the
 * stored references directly. The constructor also works with TranscriptSettings' static
 * ViewContext array: it reads the array and, whenever ViewContext's own static type is non-null,
 * replaces it. create() returns a new Scope rather than a request, and isValid() always reports
 * true.
 */
package com.lorlator.appl.transcript.settings;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.ObjectPermissions;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.db.CourseSession;
import com.lorlator.core.ContextManager;
import com.lorlator.util.ChoiceItem;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TranscriptRequest {

	private ContextManager session;
	private Connection connection;
	private ChoiceItem choiceItem;
	private Module module;
	private ObjectPermissions permissions;
	private ObjectPermissions otherPermissions;
	/**
	 * Booleans default to false and ratio to 0.0 when a request is filled only through setters.
	 */
	private boolean flag;
	private String name;
	private String[] codes;
	private CourseDao courseDao;
	private String code;
	private String description;
	private String prefix;
	private String suffix;
	private Set<String> tags;
	private List<String> entries;
	private CourseSession courseSession;
	private float ratio;
	private String heading;
	private String caption;
	private Locale locale;
	private ESignature2 signature;
	private boolean active;

	private static boolean alwaysTrue() {
		return true;
	}

	/**
	 * Returns a fresh Scope on each call, without creating or touching any TranscriptRequest.
	 */
	public static Scope create() {
		return new Scope();
	}

	public ContextManager getSession() {
		return session;
	}

	public Connection getConnection() {
		return connection;
	}

	public ChoiceItem getChoiceItem() {
		return choiceItem;
	}

	public Module getModule() {
		return module;
	}

	public ObjectPermissions getPermissions() {
		return permissions;
	}

	public ObjectPermissions getOtherPermissions() {
		return otherPermissions;
	}

	public boolean isFlag() {
		return flag;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements are seen by every
	 * other holder.
	 */
	public String[] getCodes() {
		return codes;
	}

	public CourseDao getCourseDao() {
		return courseDao;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * Tags and entries are handed back as stored, so the caller shares the same collection
	 * instance.
	 */
	public Set<String> getTags() {
		return tags;
	}

	public List<String> getEntries() {
		return entries;
	}

	public CourseSession getCourseSession() {
		return courseSession;
	}

	public float getRatio() {
		return ratio;
	}

	public String getHeading() {
		return heading;
	}

	public String getCaption() {
		return caption;
	}

	public Locale getLocale() {
		return locale;
	}

	public ESignature2 getSignature() {
		return signature;
	}

	public boolean isActive() {
		return active;
	}

	public void setSession(ContextManager session) {
		this.session = session;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setChoiceItem(ChoiceItem choiceItem) {
		this.choiceItem = choiceItem;
	}

	public void setModule(Module module) {
		this.module = module;
	}

	public void setPermissions(ObjectPermissions permissions) {
		this.permissions = permissions;
	}

	public void setOtherPermissions(ObjectPermissions otherPermissions) {
		this.otherPermissions = otherPermissions;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the caller's array reference, with no copy or null check.
	 */
	public void setCodes(String[] codes) {
		this.codes = codes;
	}

	public void setCourseDao(CourseDao courseDao) {
		this.courseDao = courseDao;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

	public void setEntries(List<String> entries) {
		this.entries = entries;
	}

	public void setCourseSession(CourseSession courseSession) {
		this.courseSession = courseSession;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setSignature(ESignature2 signature) {
		this.signature = signature;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Assigns every parameter directly, with no validation. Nulls, empty arrays and empty
	 * collections are stored as given.
	 */
	public TranscriptRequest(ContextManager session, Connection connection, ChoiceItem choiceItem, Module module,
			ObjectPermissions permissions, ObjectPermissions otherPermissions, boolean flag, String name,
			String[] codes, CourseDao courseDao, String code, String description, String prefix, String suffix,
			Set<String> tags, List<String> entries, CourseSession courseSession, float ratio, String heading,
			String caption, Locale locale, ESignature2 signature, boolean active) {

		// Reading TranscriptSettings' static array also initializes that class on first use,
		// running its static block before this constructor goes on.
		ViewContext[] type = TranscriptSettings.getType();

		this.session = session;
		this.connection = connection;
		this.choiceItem = choiceItem;
		this.module = module;
		ViewContext[] extended = type;

		this.permissions = permissions;
		this.otherPermissions = otherPermissions;
		this.flag = flag;
		this.name = name;
		this.codes = codes;
		this.courseDao = courseDao;
		this.code = code;
		this.description = description;
		this.prefix = prefix;
		this.suffix = suffix;
		this.tags = tags;
		this.entries = entries;
		this.courseSession = courseSession;
		this.ratio = ratio;
		this.heading = heading;
		this.caption = caption;
		this.locale = locale;
		this.signature = signature;
		this.active = active;

		// The condition tests ViewContext's static type, not TranscriptSettings'. When it is
		// non-null, each new request installs a fresh four-element array of nulls in
		// TranscriptSettings, dropping any array set before, including one a caller just
		// installed.
		if (ViewContext.getType() != null) {
			TranscriptSettings.setType(new ViewContext[4]);
		}
	}

	/**
	 * Package-level. It checks no fields and returns alwaysTrue(), so the result is true in every
	 * case.
	 */
	static boolean isValid() {
		return alwaysTrue();
	}
}
