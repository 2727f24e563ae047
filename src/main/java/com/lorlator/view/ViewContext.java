package com.lorlator.view;

import com.google.common.base.Optional;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.html.HtmlFactory;
import com.lorlator.screen.Layout;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;

import java.net.URI;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What a page sees while it renders: the request and its parameters, the user's
 * session, bundle, locale and time zone, the page buffer it writes to, and the
 * links back to the transaction servlet. A transaction's context is the view
 * context of the pages it shows.
 *
 * The static members keep the view state of the rendering thread: the context
 * currently bound to it, and the named string slots and messages pages record.
 */
public interface ViewContext {

	HttpServletRequest getRequest();

	ContextManager getContextManager();

	/** The signed in user's session. */
	UserSession getUserSession();

	/** The layout the user's pages are drawn in. */
	Layout getLayout();

	/** Where the installation lives and how its resources are reached. */
	Info getInfo();

	Connection getConnection();

	MessageBundle getBundle();

	Locale getLocale();

	TimeZone timeZone();

	/** Calendars in the user's time zone and locale. */
	default CalendarFactory calendarFactory() {
		// The lambda reads timeZone() and getLocale() each time it is called, and each call gives
		// a new Calendar.
		return () -> Calendar.getInstance(timeZone(), getLocale());
	}

	StringBuilder getPageBuffer();

	/** The root of the application on this server, e.g. "/lms". */
	String getBaseUrl();

	String getDocumentRoot();

	String getTxCode();

	String getTransactionUrl(String transaction);

	URI siteRootAbsoluteUrl();

	AccessRights getAccessControl();

	PermittedObjectPool getPermittedObjectPool();

	TitleAndIdFormat getTitleAndIdFormat();

	/** The user assignment the page works on, absent for anonymous pages. */
	Optional<User> assignment();

	default User assignmentOrNull() {
		return assignment().orNull();
	}

	/** The logical domain of the page: the organization of the user the page acts for. */
	default com.lorlator.appl.query.AccessFilter getLogicalDomain() {
		// A new filter on each call. Without a user, or without an organization id, the filter
		// holds no group names.
		final com.lorlator.appl.query.AccessFilter filter = new com.lorlator.appl.query.AccessFilter();
		final User user = assignment().orNull();
		if (user != null && user.getOrganizationId() != null) {
			filter.getGroup().getNames().add(user.getOrganizationId());
		}
		return filter;
	}

	/** The page's common HTML helper (over its context, layout and bundle; not editable). */
	default HtmlFactory commonEcsComponent() {
		// A new helper on each call; false makes it not editable.
		return new HtmlFactory(getContextManager(), getLayout(), getBundle(), getContextPath(), false);
	}

	default Optional<String> assignmentId() {
		final User assignment = assignmentOrNull();
		// Absent both when there is no user and when the user's id is null.
		return assignment == null ? Optional.<String>absent() : Optional.fromNullable(assignment.getId());
	}

	/** The URL of the transaction with the given query string added. */
	default String getTransactionUrl(final String transaction, final String query) {
		final String url = getTransactionUrl(transaction);
		// A null or empty query returns the URL unchanged.
		if (query == null || query.isEmpty()) {
			return url;
		}
		// '?' only when the URL has none yet: "/tx?code=A" with "page=2" gives
		// "/tx?code=A&page=2". The query is appended as given, so the caller encodes it.
		return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}

	default String getContextPath() {
		return getRequest().getContextPath();
	}

	default String getResourceString(final String key) {
		return getBundle().getString(key);
	}

	/** The message in the page's locale, its arguments formatted in. */
	default String getResourceString(final com.lorlator.util.ErrorMessage message) {
		return message.localize(getLocale());
	}

	/** The text of the given key with each ${name} of the values replaced by its value. */
	default String processTemplate(final String key, final java.util.Map<?, ?> values) {
		// Placeholders without a value stay as they are. Values go through String.valueOf, so null
		// becomes "null". The replacements follow the map's order: "Hello ${name}" with name=Ann
		// gives "Hello Ann".
		String text = getResourceString(key);
		for (final java.util.Map.Entry<?, ?> entry : values.entrySet()) {
			text = text.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return text;
	}

	default String getStringParameter(final String name) {
		return getRequest().getParameter(name);
	}

	default String getStringParameter(final String name, final String defaultValue) {
		final String value = getRequest().getParameter(name);
		// Only an absent parameter takes the default; an empty one is returned as it is.
		return value != null ? value : defaultValue;
	}

	default String getStringParameterIgnoreCase(final String name) {
		return getStringParameterIgnoreCase(name, null);
	}

	/** The parameter whose name matches the given one in any case. */
	default String getStringParameterIgnoreCase(final String name, final String defaultValue) {
		// The first name that matches in the request's order wins. Where two names differ only in
		// case, which one comes back depends on that order.
		final Enumeration<String> names = getRequest().getParameterNames();
		while (names.hasMoreElements()) {
			final String candidate = names.nextElement();
			if (candidate.equalsIgnoreCase(name)) {
				return getRequest().getParameter(candidate);
			}
		}
		return defaultValue;
	}

	default String[] getUtf8ParameterValues(final String name) {
		final String[] values = getRequest().getParameterValues(name);
		// Never null: an absent parameter gives an empty array. The values are as the request
		// gives them.
		return values != null ? values : new String[0];
	}

	default Map<String, String[]> getUtf8ParameterMap() {
		// The servlet API's map, which may not be changed.
		return getRequest().getParameterMap();
	}

	default Enumeration<String> getParameterNames() {
		return getRequest().getParameterNames();
	}

	default boolean getYnParameter(final String name) {
		return getYnParameter(name, false);
	}

	/** A Y/N flag: true for "Y" (any case), false for anything else that is given. */
	default boolean getYnParameter(final String name, final boolean defaultValue) {
		final String value = getRequest().getParameter(name);
		// Null or empty takes the default. "Y" and "y" give true; "N", "yes" or "1" give false.
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return value.equalsIgnoreCase("Y");
	}

	default int getIntParameter(final String name) {
		// The default 0 can't be told apart from a given 0.
		return getIntParameter(name, 0);
	}

	default int getIntParameter(final String name, final int defaultValue) {
		final String value = getRequest().getParameter(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Trimmed first, so " 42 " gives 42. "4.2", "abc" and values past int range, like
			// "3000000000", give the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The value encrypted for a link parameter, so the user can't forge it. */
	String encryptStringParameter(String value);

	/** A post form to the given action that carries the session's CSRF token. */
	default Form newFormWithCsrfToken(final String action) {
		final Form form = new Form(action, Form.POST);
		// The field is named like the session attribute, so a post can be compared with the
		// session's token.
		form.addElement(new Input(Input.HIDDEN, ViewState.CSRF_TOKEN, csrfToken()));
		return form;
	}

	/** A hidden post form with the given name, carrying the session's CSRF token. */
	default Form createHiddenFormWithCsrfToken(final String name, final String action) {
		final Form form = newFormWithCsrfToken(action);
		form.setName(name);
		// Hidden by style only; it is still submitted when a script posts it.
		form.setStyle("display:none");
		return form;
	}

	/** The CSRF token of the user's HTTP session, made on first use. */
	private String csrfToken() {
		// true creates the HTTP session if there is none, so writing such a form starts a session.
		final javax.servlet.http.HttpSession session = getRequest().getSession(true);
		// The lock makes two concurrent requests of one session share one token instead of each
		// storing its own.
		synchronized (session) {
			String token = (String) session.getAttribute(ViewState.CSRF_TOKEN);
			if (token == null) {
				// The UUID's 36 characters without its 4 hyphens: 32 hex digits.
				token = java.util.UUID.randomUUID().toString().replace("-", "");
				// Kept for the session's lifetime, so all of its forms carry the same token.
				session.setAttribute(ViewState.CSRF_TOKEN, token);
			}
			return token;
		}
	}

	/* ---- the rendering thread's view state ---- */

	/** The view context bound to the current thread, null outside a page. */
	static ViewContext current() {
		// A ThreadLocal: each thread sees only the context it bound itself.
		return ViewState.CURRENT.get();
	}

	static ViewContext getCurrent() {
		return current();
	}

	/** Binds the given context to the current thread (null unbinds it). */
	static void setCurrent(final ViewContext context) {
		// Unbinding also drops the thread's slots and messages. Binding a new context keeps them,
		// so a reused thread still holds the last request's state until null is set.
		if (context == null) {
			ViewState.CURRENT.remove();
			ViewState.clearThread();
		} else {
			ViewState.CURRENT.set(context);
		}
	}

	/** The flow state of the rendering thread's view (its slot "flowState"), null for none. */
	static Object flowState() {
		return ViewState.get("flowState");
	}

	/**
	 * This and the other one-line members below only log, at a fixed level of the ViewContext
	 * logger, and store nothing.
	 */
	static void log(final String message) {
		ViewState.LOG.info(message);
	}

	static void logMessage(final String message) {
		ViewState.LOG.info(message);
	}

	static void trace(final String message) {
		ViewState.LOG.trace(message);
	}

	static void debug(final String message) {
		ViewState.LOG.debug(message);
	}

	static void report(final String message) {
		ViewState.LOG.info(message);
	}

	static void warn(final String message) {
		ViewState.LOG.warn(message);
	}

	static void reportError(final String message) {
		ViewState.LOG.error(message);
	}

	static void showError(final String message) {
		ViewState.LOG.error(message);
	}

	static void fail(final String message) {
		ViewState.LOG.error(message);
	}

	/** Records a message: it is kept for the page and logged. */
	static void record(final String message) {
		// Keeps the message and logs it at info. record(String[]) instead stores the slot
		// "record".
		ViewState.addMessage(message);
	}

	static void record(final String[] values) {
		ViewState.put("record", values);
	}

	static void addMessage(final String message) {
		ViewState.addMessage(message);
	}

	static void setMessage(final String message) {
		ViewState.addMessage(message);
	}

	static void addWarning(final String message) {
		ViewState.addMessage(message);
	}

	static void show(final String message) {
		ViewState.addMessage(message);
	}

	static void showMessage(final String message) {
		ViewState.addMessage(message);
	}

	static void mark(final String marker) {
		// Shares the slot "marker" with setMarker; the later call wins.
		ViewState.put("marker", marker);
	}

	static void register(final String key) {
		// register(String) and setKey share the slot "key". register(String[]) and setKeys share
		// "keys".
		ViewState.put("key", key);
	}

	static void register(final String[] keys) {
		ViewState.put("keys", keys);
	}

	static String[] getFlags() {
		// The cast throws ClassCastException if the slot holds anything but a String[].
		return (String[]) ViewState.get("flags");
	}

	static void setFlags(final String[] flags) {
		ViewState.put("flags", flags);
	}

	static String[] getArgs() {
		return (String[]) ViewState.get("args");
	}

	static void setArgs(final String[] args) {
		ViewState.put("args", args);
	}

	static String[] getArguments() {
		return (String[]) ViewState.get("arguments");
	}

	static void setArguments(final String[] arguments) {
		ViewState.put("arguments", arguments);
	}

	static Object getState() {
		// setState stores a String or a String[] in this slot, so callers check the type.
		return ViewState.get("state");
	}

	static void setState(final String[] state) {
		ViewState.put("state", state);
	}

	static void setState(final String state) {
		ViewState.put("state", state);
	}

	static void init(final String[] values) {
		ViewState.put("init", values);
	}

	static void reset(final String[] values) {
		ViewState.put("reset", values);
	}

	static void setScratch(final String[] values) {
		ViewState.put("scratch", values);
	}

	static void update(final String[] values) {
		ViewState.put("update", values);
	}

	static void setParameters(final String[] values) {
		ViewState.put("parameters", values);
	}

	static void setCachedArgs(final String[] values) {
		ViewState.put("cachedArgs", values);
	}

	static void process(final String[] values) {
		ViewState.put("process", values);
	}

	static void prepare(final String[] values) {
		ViewState.put("prepare", values);
	}

	static void run(final String[] values) {
		ViewState.put("run", values);
	}

	static void check(final String[] values) {
		// check(String[]) stores the slot "check"; check(String) only logs at debug.
		ViewState.put("check", values);
	}

	static void updateFlags(final String[] values) {
		ViewState.put("updateFlags", values);
	}

	static void store(final String[] values) {
		ViewState.put("store", values);
	}

	static void setValues(final String[] values) {
		ViewState.put("values", values);
	}

	static void setStrings(final String[] values) {
		ViewState.put("strings", values);
	}

	static void setStringPool(final String[] values) {
		ViewState.put("stringPool", values);
	}

	static void setLabels(final String[] values) {
		ViewState.put("labels", values);
	}

	static void setKeys(final String[] values) {
		ViewState.put("keys", values);
	}

	static void setGuardNames(final String[] values) {
		ViewState.put("guardNames", values);
	}

	static void setGuardArgs(final String[] values) {
		ViewState.put("guardArgs", values);
	}

	static void setContext(final String[] values) {
		ViewState.put("context", values);
	}

	static void configure(final String[] values) {
		ViewState.put("configure", values);
	}

	static void clearLabels(final String[] values) {
		ViewState.put("clearLabels", values);
	}

	static void clear(final String[] values) {
		// Stores the values in the slot "clear"; nothing is removed.
		ViewState.put("clear", values);
	}

	static void accept(final String[] values) {
		ViewState.put("accept", values);
	}

	static void refresh(final String[] values) {
		ViewState.put("refresh", values);
	}

	static void processArgs(final String[] values) {
		ViewState.put("processArgs", values);
	}

	static void setText(final String value) {
		ViewState.put("text", value);
	}

	static void setMarker(final String value) {
		ViewState.put("marker", value);
	}

	static void setLabel(final String value) {
		ViewState.put("label", value);
	}

	static void setCurrentKey(final String value) {
		ViewState.put("currentKey", value);
	}

	static void select(final String value) {
		ViewState.put("select", value);
	}

	static void open(final String value) {
		ViewState.put("open", value);
	}

	static void handle(final String message) {
		ViewState.LOG.info(message);
	}

	static void write(final String message) {
		ViewState.LOG.info(message);
	}

	static void verify(final String message) {
		ViewState.LOG.debug(message);
	}

	static void reportKey(final String message) {
		ViewState.LOG.info(message);
	}

	static void lookup(final String message) {
		ViewState.LOG.debug(message);
	}

	static void interrupt(final String message) {
		ViewState.LOG.warn(message);
	}

	static void check(final String message) {
		ViewState.LOG.debug(message);
	}

	static void message(final String message) {
		ViewState.LOG.info(message);
	}

	static void print(final String message) {
		ViewState.LOG.info(message);
	}

	static void remove(final String message) {
		ViewState.LOG.debug(message);
	}

	static void logWarning(final String message) {
		ViewState.LOG.warn(message);
	}

	static void reportMessage(final String message) {
		ViewState.LOG.info(message);
	}

	static void notice(final String message) {
		ViewState.LOG.info(message);
	}

	static void markFeature(final String message) {
		ViewState.LOG.debug(message);
	}

	static void registerResource(final String message) {
		ViewState.LOG.debug(message);
	}

	static void setup(final String message) {
		ViewState.LOG.debug(message);
	}

	static void complete(final String message) {
		ViewState.LOG.debug(message);
	}

	static void invalidate(final String message) {
		ViewState.LOG.debug(message);
	}

	static void showWarning(final String message) {
		ViewState.LOG.warn(message);
	}

	static void handleMessage(final String message) {
		ViewState.LOG.info(message);
	}

	/**
	 * update(String) only logs; update(String[]) stores the slot "update".
	 */
	static void update(final String message) {
		ViewState.LOG.debug(message);
	}

	static String[] getScratch() {
		return (String[]) ViewState.get("scratch");
	}

	static String[] getCachedArgs() {
		return (String[]) ViewState.get("cachedArgs");
	}

	static String[] getStrings() {
		return (String[]) ViewState.get("strings");
	}

	static String[] getStringPool() {
		return (String[]) ViewState.get("stringPool");
	}

	static String[] getGuardArgs() {
		return (String[]) ViewState.get("guardArgs");
	}

	static Object gettxname() {
		return ViewState.get("txname");
	}

	static Object getInstance() {
		return ViewState.get("instance");
	}

	static Object getGuard() {
		return ViewState.get("guard");
	}

	static Object getView() {
		return ViewState.get("view");
	}

	static Object getType() {
		return ViewState.get("type");
	}

	static Object getTraceId() {
		return ViewState.get("traceId");
	}

	static Object getSessionIds() {
		return ViewState.get("sessionIds");
	}

	static Object getMarker() {
		return ViewState.get("marker");
	}

	static Object getInstances() {
		return ViewState.get("instances");
	}

	static Object getFlag() {
		return ViewState.get("flag");
	}

	static Object getCache() {
		return ViewState.get("cache");
	}
	static void setDecodeKey(final String value) {
		ViewState.put("decodeKey", value);
	}

	static void setDefaultValue(final String value) {
		ViewState.put("defaultValue", value);
	}

	static void setTag(final String value) {
		ViewState.put("tag", value);
	}

	static void setKey(final String value) {
		ViewState.put("key", value);
	}

	static void setFlag(final String value) {
		// "flag" is apart from the String[] slot "flags" that setFlags writes.
		ViewState.put("flag", value);
	}

	static Object getDecodeKey() {
		return ViewState.get("decodeKey");
	}

	static Object getDefaultValue() {
		return ViewState.get("defaultValue");
	}

	static Object getTag() {
		return ViewState.get("tag");
	}

	static Object getSharedValue() {
		return ViewState.get("sharedValue");
	}

	static Object getViewCache() {
		return ViewState.get("viewCache");
	}

	static void addScript(final String script) {
		// A slot of one value: each script replaces the one before.
		ViewState.put("script", script);
	}

	static void clear(final String value) {
		// Wraps the value in a one-element array and stores it under "clear".
		clear(new String[] { value });
	}
}

/**
 * The view state of the rendering thread behind {@link ViewContext}'s static members.
 */
final class ViewState {

	/**
	 * Both the session attribute and the hidden form field use this name.
	 */
	static final String CSRF_TOKEN = "csrfToken";

	/**
	 * The logger is named after ViewContext, so its level settings govern every log member of the
	 * interface.
	 */
	static final Logger LOG = LoggerFactory.getLogger(ViewContext.class);

	static final ThreadLocal<ViewContext> CURRENT = new ThreadLocal<ViewContext>();

	/**
	 * One HashMap per thread, made on first use. An unset slot and a slot set to null both read as
	 * null.
	 */
	private static final ThreadLocal<Map<String, Object>> SLOTS = ThreadLocal.withInitial(java.util.HashMap::new);

	/**
	 * Messages keep their order and pile up until clearThread().
	 */
	private static final ThreadLocal<java.util.List<String>> MESSAGES = ThreadLocal.withInitial(java.util.ArrayList::new);

	private ViewState() {
	}

	static Object get(final String slot) {
		return SLOTS.get().get(slot);
	}

	/** The mode of the rendering thread's view, null for none. */
	static String getMode() {
		// The cast throws ClassCastException unless the slot holds a String or null.
		return (String) get("mode");
	}

	static void put(final String slot, final Object value) {
		SLOTS.get().put(slot, value);
	}

	static void addMessage(final String message) {
		// Kept for the page and logged at info.
		MESSAGES.get().add(message);
		LOG.info(message);
	}

	/** Drops the slots and messages the rendering thread recorded. */
	static void clearThread() {
		// remove() rather than clearing, so the next use makes a fresh map and list.
		SLOTS.remove();
		MESSAGES.remove();
	}
}
