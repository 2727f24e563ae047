package com.lorlator.core;

import com.google.common.base.Optional;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.cart.model.Cart;
import com.lorlator.screen.Layout;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.SessionPreferences;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session of a signed-in user (or of a report run on a user's behalf): the user's account,
 * the rights of the user's roles, language, time zone and layout, the user an administrator has
 * selected to work on, and the session's own attributes.
 */
public class UserSession implements Serializable
{
	private static final long serialVersionUID = -4485036817440582107L;

	/**
	 * These keys live in the same map as the attributes callers set by name, so a caller using one
	 * of these names replaces the value these methods read.
	 */
	private static final String ASSIGNING = "session.assigning";
	private static final String DELEGATED = "session.delegated";
	private static final String PENDING_ACTION = "session.pendingAction";
	private static final String CART = "session.cart";

	private final UserAssignment user;
	private final AccessRights accessRights;
	private final boolean loggedIn;
	private final TimeZone defaultTimeZone;
	private final SessionPreferences layout = new SessionPreferences();
	/**
	 * A ConcurrentHashMap holds no null values, which is why setAttribute removes a name instead
	 * of storing null.
	 */
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	/**
	 * Fields marked volatile are written and read by requests that may run on different threads.
	 */
	private volatile String selectedUserId;
	private volatile long lastAccessedTime = System.currentTimeMillis();
	private final long creationTime = System.currentTimeMillis();
	private volatile String origin;
	private volatile String referer;
	private volatile boolean singleSignOn;

	/** The ids of the catalog tree folders the user has opened. */
	public final java.util.Set<String> expandedNodes = ConcurrentHashMap.newKeySet();

	public UserSession(UserAssignment user, AccessRights accessRights, boolean loggedIn, TimeZone defaultTimeZone)
	{
		this.user = user;
		this.accessRights = accessRights;
		this.loggedIn = loggedIn;
		this.defaultTimeZone = defaultTimeZone;
	}

	/*
	 * Switches the permission and role loaders read around their loops. They are fixed to the
	 * values under which every loop runs over all its entries.
	 */

	public static int primaryLevel()
	{
		return 0;
	}

	public static int secondaryLevel()
	{
		return 1;
	}

	public static boolean isPrimaryFlag()
	{
		return false;
	}

	public static boolean isSecondaryFlag()
	{
		return true;
	}

	public static boolean isLegacyMode()
	{
		return true;
	}

	public static boolean isFastPath()
	{
		return false;
	}

	public static boolean isDisabled()
	{
		return false;
	}

	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean isStrictMode()
	{
		return true;
	}

	public static boolean shouldStopEarly()
	{
		return false;
	}

	public static boolean shouldContinue()
	{
		return true;
	}

	public UserAssignment getUser()
	{
		return user;
	}

	/**
	 * The user's account as the database holds it now.
	 */
	public UserAssignment getUser(Connection connection)
	{
		// Reads the account afresh on each call and falls back to the account the session was
		// opened with when the load gives null.
		UserAssignment current = UserAssignment.load(ContextManager.current(), connection, getUserId());
		return current != null ? current : user;
	}

	public String getUserId()
	{
		return user == null ? null : user.getUserId();
	}

	/** The user who acts in the session: its logged-in user. */
	public Optional<String> getActingUserId()
	{
		return Optional.fromNullable(getUserId());
	}

	/** What the session's user may use and manage. */
	public com.lorlator.appl.permission.UserAccessChecker getAccessChecker()
	{
		return new com.lorlator.appl.permission.UserAccessChecker(getUserId());
	}

	public String getUserName()
	{
		return user == null ? null : user.getLoginId();
	}

	public String getLoginId()
	{
		return getUserName();
	}

	public String getDisplayName()
	{
		return user == null ? "" : user.getDisplayName();
	}

	public String getFullName()
	{
		return getDisplayName();
	}

	public AccessRights getAccessRights()
	{
		return accessRights;
	}

	public AccessRights getRights()
	{
		return accessRights;
	}

	public AccessRights getPermissions()
	{
		return accessRights;
	}

	public Locale getLocale()
	{
		return user == null ? Locale.getDefault() : user.getLocale();
	}

	public TimeZone getTimeZone()
	{
		// The user's own time zone wins; the zone given at construction applies only to a session
		// without a user, and the JVM's zone only when that is null too.
		if (user != null)
			return user.getTimeZone();
		return defaultTimeZone != null ? defaultTimeZone : TimeZone.getDefault();
	}

	/**
	 * The application's messages in the user's language.
	 */
	public ResourceBundle getBundle()
	{
		return new MessageBundle(getLocale(), ContextManager.current());
	}

	public Layout getLayout()
	{
		return layout;
	}

	/**
	 * The user's display settings: style folder, home transaction, tabbed lists. The layout
	 * holds them.
	 */
	public Layout getSettings()
	{
		return layout;
	}

	public SessionPreferences getPreferences()
	{
		return layout;
	}

	/** The layout whose images the editor pages use. */
	public Layout getEditorStyle()
	{
		return layout;
	}

	public Layout getProfile()
	{
		return layout;
	}

	public boolean isLoggedIn()
	{
		// The flag alone is not enough; a session built with a null user never counts as logged
		// in.
		return loggedIn && user != null;
	}

	/**
	 * A session with no signed-in user.
	 */
	public boolean isGuest()
	{
		return !isLoggedIn();
	}

	public boolean isRestricted()
	{
		return !isLoggedIn();
	}

	/**
	 * The user an administrator has selected to work on, or null.
	 */
	public String getSelectedUserId()
	{
		return selectedUserId;
	}

	public void setSelectedUserId(String selectedUserId)
	{
		this.selectedUserId = selectedUserId;
	}

	/**
	 * Marks the session as used now.
	 */
	public void updateLastAccessedTime()
	{
		lastAccessedTime = System.currentTimeMillis();
	}

	/**
	 * When the session was opened (the user signed in), in milliseconds.
	 */
	public long getCreationTime()
	{
		return creationTime;
	}

	/**
	 * The Origin of the request that opened the session, or null.
	 */
	public String getOrigin()
	{
		return origin;
	}

	public void setOrigin(String origin)
	{
		this.origin = origin;
	}

	/**
	 * The site of the Referer of the request that opened the session, or null.
	 */
	public String getReferer()
	{
		return referer;
	}

	public void setReferer(String referer)
	{
		this.referer = referer;
	}

	/** Where the user's last synchronization was asked for, the source it took its records from, and whether the user's pages must be reloaded. */
	private volatile String source;
	private volatile String syncSource;
	private volatile boolean refreshNeeded;

	public void setSource(String source)
	{
		this.source = source;
	}

	public void setSyncSource(String syncSource)
	{
		this.syncSource = syncSource;
	}

	public void setRefreshNeeded(boolean refreshNeeded)
	{
		this.refreshNeeded = refreshNeeded;
	}

	/** Whether the synchronization pages run in debug mode; fixed off, as the switches above. */
	public static boolean isDebugEnabled()
	{
		return false;
	}

	/**
	 * Marks the session as opened by the single sign-on of an identity provider.
	 */
	public void setSingleSignOn(boolean singleSignOn)
	{
		this.singleSignOn = singleSignOn;
	}

	/**
	 * Whether the user must first complete an action (set in the session) before using the application.
	 */
	public boolean hasPendingAction()
	{
		// Any non-null value counts as pending, whatever its type.
		return attributes.get(PENDING_ACTION) != null;
	}

	/**
	 * The selected user, where there is one.
	 */
	public Optional<String> getTargetUserId()
	{
		return Optional.fromNullable(selectedUserId);
	}

	/**
	 * The cart the user is checking out, null while there is none (kept in the session's attributes).
	 */
	public Cart getCart()
	{
		return (Cart) attributes.get(CART);
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		// A null value removes the name, so getAttribute gives null alike for "never set" and "set
		// to null".
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public void removeAttribute(String name)
	{
		attributes.remove(name);
	}

	/**
	 * Keeps the editor of a page in the session under the given name; null removes it.
	 */
	public void putEditor(String name, com.lorlator.util.session.SessionEditor editor)
	{
		// Each kind of entry has its own prefix ("editor.", "selector.", "selection.", "upload.",
		// "lookup.", "criterion."), so the same name used for two kinds does not collide.
		setAttribute("editor." + name, editor);
	}

	/**
	 * Keeps the user selector of a page in the session under the given name.
	 */
	public void putSelector(com.lorlator.selector.UserSelector selector, String name)
	{
		setAttribute("selector." + name, selector);
	}

	/**
	 * Keeps the record whose permissions the given page edits, under the page's key.
	 */
	public void putRecord(String page, com.lorlator.util.session.PermissionRecord record)
	{
		// A record is stored as "editor." plus the page, so a record and an editor for the same
		// page share one entry, and the last one put wins.
		putEditor(page, record);
	}

	/**
	 * Keeps the settings of a selection window under the given key.
	 */
	public void registerSelection(com.lorlator.selection.SelectionSettings settings, String key)
	{
		setAttribute("selection." + key, settings);
	}

	/**
	 * Keeps what an upload window does with its files under the given key.
	 */
	public void registerUpload(String key, com.lorlator.util.upload.UploadSpec spec)
	{
		setAttribute("upload." + key, spec);
	}

	/**
	 * Whether the user is assigning learning to others in this session.
	 */
	public boolean isAssigning()
	{
		// Only Boolean.TRUE counts; a string "true" or any other value reads as false.
		return Boolean.TRUE.equals(attributes.get(ASSIGNING));
	}

	/**
	 * Whether the user acts for another user in this session.
	 */
	public boolean isDelegated()
	{
		return Boolean.TRUE.equals(attributes.get(DELEGATED));
	}

	/**
	 * Keeps in the session the catalog object whose permissions the named transaction edits.
	 */
	public void putUpdate(String transaction, com.lorlator.util.catalog.CatalogItemUpdate update)
	{
		// The transaction name is the key itself, with no prefix, so it shares the namespace of
		// every other attribute.
		setAttribute(transaction, update);
	}

	/**
	 * The folder the user works in (the session attribute "folderId"), where new pooled objects are made.
	 */
	public String getFolderId()
	{
		return (String) getAttribute("folderId");
	}

	/**
	 * The token that goes with a user id in this session's links: a digest of the id and of this
	 * session (its user and its random id), so a link made for one session does not serve another.
	 */
	public String encodeUserId(String userId)
	{
		try {
			// Hashes "<session user id>:<session id>:<user id>"; a null session user id enters the
			// text as "null". As the session id is random for each session, the same user id gives
			// a different token in every session.
			byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(
				(getUserId() + ":" + sessionId + ":" + userId).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			// Keeps the first 16 of SHA-256's 32 bytes, which gives 32 lowercase hex characters.
			return java.util.HexFormat.of().formatHex(digest, 0, 16);
		} catch (java.security.NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the user manages others' appraisals (holds the appraisal manager right).
	 */
	public boolean isManager()
	{
		return accessRights != null && accessRights.isGranted(com.lorlator.appl.settings.Permission.APPRAISAL_MANAGER);
	}

	/**
	 * The number of unread messages of the user, as the session keeps it (attribute "unreadCount"); 0 where it keeps none.
	 */
	public int getCount()
	{
		Object count = getAttribute("unreadCount");
		// A value of any other type, or none, reads as 0.
		return count instanceof Integer ? (Integer) count : 0;
	}

	/**
	 * Keeps the options of a lookup window the page opens, under its number, for the window's requests.
	 */
	public void addLookup(com.lorlator.config.BaseConfig options, int id)
	{
		// addLookup, putView and addControl share the "lookup." prefix, so a lookup and a control
		// under the same number replace each other.
		setAttribute("lookup." + id, options);
	}

	public void putView(com.lorlator.config.BaseConfig options, int id)
	{
		addLookup(options, id);
	}

	/**
	 * The user of the assignment of the given id (session attribute "assignment.<id>"): the user a
	 * manager acts for; the session's own user where there is none.
	 */
	public UserAssignment getAssignment(String assignmentId)
	{
		// A null id skips the lookup, and anything but a UserAssignment under the key yields the
		// session's own user.
		Object assignment = assignmentId == null ? null : getAttribute("assignment." + assignmentId);
		return assignment instanceof UserAssignment ? (UserAssignment) assignment : getUser();
	}

	/** Keeps the options of a lookup control the page puts on a form, under its number. */
	public void addControl(com.lorlator.config.BaseConfig control, int id)
	{
		addLookup(control, id);
	}

	/**
	 * The access levels of the objects the user is permitted.
	 */
	public com.lorlator.appl.permission.PermissionCache getPermissionCache()
	{
		// A new cache on every call; nothing is kept in the session between calls.
		return new com.lorlator.appl.permission.PermissionCache();
	}

	/**
	 * The signing session an outside signature service opened for the user (session attribute
	 * "signatureSession"); null when none is open.
	 */
	public Object getSignatureSession()
	{
		return getAttribute("signatureSession");
	}

	/**
	 * Whether a popup waits to be opened on the user's next home page (session attribute "popupPending").
	 */
	public boolean isPopupPending()
	{
		return Boolean.TRUE.equals(getAttribute("popupPending"));
	}

	public void setPopupPending(boolean popupPending)
	{
		// False is stored as Boolean.FALSE rather than removed; isPopupPending reads false either
		// way.
		setAttribute("popupPending", popupPending);
	}

	/** Whether the user's pages keep the older, plain look (the layout's legacy mode). */
	public boolean isPlainLayout()
	{
		return layout.isLegacyMode();
	}

	/**
	 * The number the session keeps for a user (attribute "userNumber." and the user id); 0 where it keeps none.
	 */
	public int getUserNumber(String userId)
	{
		Object number = getAttribute("userNumber." + userId);
		// A value of any other type, or none, reads as 0; for a null user id the key is
		// "userNumber.null".
		return number instanceof Integer ? (Integer) number : 0;
	}

	/** The values the session keeps for the states of its pages and searches. */
	private final Map<com.lorlator.session.SessionState, String> states = new ConcurrentHashMap<com.lorlator.session.SessionState, String>();

	/** Keeps the given value for the given state; a null value drops it. */
	public void setState(com.lorlator.session.SessionState state, String value)
	{
		if (value == null)
			states.remove(state);
		else
			states.put(state, value);
	}

	/** The state a request left the session in ('O': opened by a MEKP client's sync request). */
	private char status;

	public void setStatus(char status)
	{
		this.status = status;
	}

	/** What resolves the permissions of this session's user on pooled objects. */
	public com.lorlator.appl.permission.PermissionManager getPermissionResolver()
	{
		return new com.lorlator.appl.permission.PermissionManager(this);
	}

	/**
	 * Made once for each UserSession object; being a serialized field, it keeps its value when the
	 * session is written out and read back.
	 */
	private final String sessionId = java.util.UUID.randomUUID().toString();

	/** The id this session is known by, one for each sign-in. */
	public String getSessionId() {
		return sessionId;
	}

	/** A checker loading this user's permissions through the pool each call is given. */
	public com.lorlator.appl.permission.PermissionChecker getPermissionChecker()
	{
		return new com.lorlator.appl.permission.PermissionChecker(null, null);
	}

	/** The portal settings of the application the session runs in. */
	public com.lorlator.config.context.ContextSettings.PortalSettings getPortalSettings()
	{
		return com.lorlator.config.context.ContextSettings.current().getPortalSettings();
	}

	/** The question pools this user last chose in the pool tree, a level each. */
	public CacheRefresher getCacheRefresher(Connection connection)
	{
		return new CacheRefresher(connection, getUserId());
	}

	/** Whether the user takes a test only where granted it: all users but system administrators. */
	public boolean needsTakeRight()
	{
		return !accessRights.has(com.lorlator.appl.Permissions.AccessRight.SYSTEM_ADMINISTRATION);
	}

	/** The key the user's running test attempt is kept under: one attempt a user. */
	public String getAttemptKey()
	{
		// The key is the user id alone, so all sessions of one user share one attempt.
		return getUserId();
	}

	/** Whether the user's pages are shown compact: without the tab frame, tables with fewer columns. */
	public boolean isCompactView()
	{
		return layout.isFrameless();
	}

	/** The permissions of this session's user. */
	public com.lorlator.appl.permission.PermissionManager getPermissionManager()
	{
		return new com.lorlator.appl.permission.PermissionManager(this);
	}

	/** Keeps the course (content organization) the user works on now. */
	public void setCurrentCourseId(String courseId)
	{
		this.currentCourseId = courseId;
	}

	public String getCurrentCourseId()
	{
		return currentCourseId;
	}

	private String currentCourseId;

	/** The session's user as the actor changes are made by (named by the user's id). */
	public com.lorlator.db.Named getActor()
	{
		return this::getUserId;
	}

	private final Map<String, String> activityTokens = java.util.Collections.synchronizedMap(new java.util.HashMap<String, String>());

	/** The token that stands for this session's hold on the activity (made on first use), which links to its pages carry. */
	public String getToken(String activityId)
	{
		// The synchronized map makes computeIfAbsent atomic, so concurrent first calls for one
		// activity get the same token, and later calls return it unchanged.
		return activityTokens.computeIfAbsent(activityId, id -> java.util.UUID.randomUUID().toString());
	}

	private com.lorlator.appl.report.wizard.ReportWizardState reportWizardState;

	/** The reports the user works on in this session (the report wizard's, the scheduled report's options). */
	public com.lorlator.appl.report.wizard.ReportWizardState getReportWizardState()
	{
		if (reportWizardState == null)
			reportWizardState = new com.lorlator.appl.report.wizard.ReportWizardState();
		return reportWizardState;
	}

	private final com.lorlator.transcript.course.EnrollmentState enrollmentState = new com.lorlator.transcript.course.EnrollmentState();

	/** The enrollment this session is processing. */
	public com.lorlator.transcript.course.EnrollmentState getEnrollmentState()
	{
		return enrollmentState;
	}

	/** What makes the query options of this session's searches. */
	public QueryOptionsFactory getQueryOptionsFactory()
	{
		return new QueryOptionsFactory(ContextManager.current());
	}

	/** The courses this session has read, kept for it. */
	public com.lorlator.appl.course.CourseCache getCourseCache()
	{
		// One cache per session, made on first use with the user id of that moment; removing
		// "session.courseCache" makes the next call build a new one.
		return (com.lorlator.appl.course.CourseCache) attributes.computeIfAbsent("session.courseCache", key -> new com.lorlator.appl.course.CourseCache(getUserId()));
	}

	/** The id the session's user has in the systems outside this one (the person id), where one is set. */
	public Optional<String> getExternalId()
	{
		return Optional.fromNullable(user != null ? user.getPersonId() : null);
	}

	/** The number of the licence the installation runs under: the first licence key installed; none is. */
	public Optional<String> getLicenseNumber()
	{
		final String[] keys = com.lorlator.txserver.LicenseChecker.getLicenseKeys();
		// An empty key list gives absent rather than an index error.
		return keys.length == 0 ? Optional.<String>absent() : Optional.of(keys[0]);
	}

	/** The user the session belongs to before anyone logs in (a guest's settings), where the session holds one. */
	public com.lorlator.appl.user.User getSessionUser()
	{
		Object user = getAttribute("sessionUser");
		return user instanceof com.lorlator.appl.user.User ? (com.lorlator.appl.user.User) user : null;
	}

	/** The ids of the users a manager acts for in this session; none where no manager acts for anyone. */
	@SuppressWarnings("unchecked")
	public java.util.List<String> getManagedUserIds()
	{
		Object ids = getAttribute("managedUserIds");
		// Only the list type is checked; its elements are cast to String unchecked.
		return ids instanceof java.util.List ? (java.util.List<String>) ids : java.util.Collections.<String>emptyList();
	}

	/** Keeps the search criterion (with its choices) under the given key for the session. */
	public void putCriterion(com.lorlator.criteria.Criterion criterion, String key)
	{
		setAttribute("criterion." + key, criterion);
	}

	/** Keeps the search criterion under the given number for the session. */
	public void putCriterionById(com.lorlator.criteria.Criterion criterion, int id)
	{
		// The number is keyed by its decimal text, so putCriterionById(c, 7) and putCriterion(c,
		// "7") share "criterion.7".
		putCriterion(criterion, String.valueOf(id));
	}

	/** The search criterion the session keeps under the given key, or null. */
	public com.lorlator.criteria.Criterion getCriterion(String key)
	{
		// A value of another type under this key throws ClassCastException.
		return (com.lorlator.criteria.Criterion) getAttribute("criterion." + key);
	}
}
