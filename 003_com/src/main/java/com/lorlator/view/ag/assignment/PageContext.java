/*
 * Wraps one ViewContext and hands out its request parameters, session, locale, formatting,
 * security and context-manager services through getters that mostly delegate straight to the view.
 * The constructor builds an ActionState from the same view and reads the CSRF feature flag once,
 * so isCsrfEnabled reports the setting as it stood when the instance was made. A static string,
 * written and read through static methods, is shared by every instance and is read by SectionList.
 * A static initializer derives the default request parameter name that getDefaultParameter and
 * getSelectedId depend on.
 */
package com.lorlator.view.ag.assignment;

import com.google.common.base.Optional;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.FeatureFlags;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.session.SessionState;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.html.HtmlFactory;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.screen.Layout;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;
import com.lorlator.view.util.ActionState;

import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.ecs.html.Form;

/*
 * Page Context
 * Wraps a ViewContext and exposes its request, session and context data.
 */
public class PageContext {

	private final ViewContext view; // contains HTTP request context
	private final ActionState tools;
	private boolean csrfEnabled; // CSRF protection enabled
	
	/**
	 * Because this is static, a value set while handling one request stays visible to every later
	 * caller until it is replaced.
	 */
	private static String sharedValue = "";
	

	// constructor
	public PageContext(ViewContext view) {
		this.view = view;
		this.tools = new ActionState(view);
		this.csrfEnabled = FeatureFlags.isEnabled(view.getContextManager().getSettings().getSecurity().getCsrfSetting());
	}

	public ViewContext getView() {
		return view;
	}

	public String encrypt(String val) {
		return view.encryptStringParameter(val);
	}

	public MessageBundle getBundle() {
		return view.getBundle();
	}

	public Locale getLocale() {
		return view.getLocale();
	}

	public CalendarFactory getCalendarFactory() {
		return view.calendarFactory();
	}

	public AccessRights getAccessControl() {
		return view.getAccessControl();
	}

	public String getBaseUrl() {
		return view.getBaseUrl();
	}

	public Info getInfo() {
		return view.getContextManager().getInfo();
	}

	public ContextSettings getContextSettings() {
		return view.getContextManager().getSettings();
	}

	public ContextManager getContextManager() {
		return view.getContextManager();
	}

	@Deprecated
	public boolean isLoggedIn() {
		return view.getUserSession().isLoggedIn();
	}

	public Layout getLayout() {
		return view.getLayout();
	}

	public String getParameter(String name) {
		// The lookup ignores the case of the name, so "Id" and "id" return the same value.
		return view.getStringParameterIgnoreCase(name);
	}

	public String getParameterOrDefault(String name, String defaultValue) {
		return view.getStringParameterIgnoreCase(name, defaultValue);
	}

	public boolean getYesNoParameter(String paramName) {
		return view.getYnParameter(paramName);
	}

	public HtmlFactory getCommonComponent() {
		return view.commonEcsComponent();
	}

	public Map<String, String[]> getParameterMap() {
		return view.getUtf8ParameterMap();
	}

	public AccessRights getPermissions() {
		UserSession session = view.getUserSession();
		return session.getPermissions();
	}

	public String getResource(String path) {
		return view.getResourceString(path);
	}

	public String getDocumentRoot() {
		return view
				.getDocumentRoot();
	}

	public void setSessionAttribute(SessionState state, String value) {
		view.getUserSession().setState(state, value);
	}

	public String getSessionKey() {
		// Wrapping the id in an Optional and calling orNull returns the session id unchanged,
		// including null.
		Optional<String> opt = Optional.fromNullable(this.view.getUserSession().getSessionId());
		return opt.orNull();
	}

	public URI getSiteRootUrl() {
		return this.view.siteRootAbsoluteUrl();
	}

	public String resolve(String path) {
		return view.getContextManager().resolvePath(path);
	}

	public User getAssignment() {
		// Uses get() rather than orNull() on the view's assignment, so a missing assignment fails
		// here instead of returning null, and the result is typed as a User.
		return this.view.assignment().get();
	}

	public String getDefaultParameter() {
		// Reads the parameter named by the statically derived name, and gives an empty string when
		// the request does not have it.
		return view.getStringParameterIgnoreCase(parameterName,"");
	}

	public int getSelectedId() {
		// Passes the default parameter's value to the session's user-number lookup, so the result
		// depends on both the request and the session.
		return getIdFromSession(getDefaultParameter());
	}

	public int getIdFromSession(String s) {
		return view.getUserSession().getUserNumber(s);
	}

	public ActionState getTools() {
		return tools;
	}

	public void runReport(String key, ReportOptions options) {
		// requireNonNull raises a NullPointerException when no assignment is present, before the
		// report manager is called, and otherwise runs the report for that assignment's id.
		view.getContextManager().getReportManager().run(
				Objects.requireNonNull(view.assignment().orNull()).getId(), key, options);
	}

	public UserSession getUserSession() {
		return view.getUserSession();
	}

	@java.lang.Deprecated
	public ViewContext getViewContext() {
		return view;
	}

	public String getTxCode() {
		return view.getTxCode();
	}

	public TimeZone getTimeZone() {
		return view.timeZone();
	}

	public CalendarFactory getLocalCalendarFactory() {
		return view.calendarFactory();
	}

	public TitleAndIdFormat getTitleFormat() {
		return view.getTitleAndIdFormat();
	}

	public Form newForm(String target) {
		// The view attaches the CSRF token to the form, and this method does not check
		// csrfEnabled.
		return view.newFormWithCsrfToken(target);
	}

	public boolean isCsrfEnabled() {
		return csrfEnabled;
	}

	public static void setSharedValue(String sharedValue) {
		PageContext.sharedValue = sharedValue;
	}

	public static String getSharedValue() {
		return sharedValue;
	}


	static {
		// Runs when the class loads, in textual order after the field initializer, and leaves the
		// shared value as an empty string before any instance exists.
		setSharedValue("");
	}
	/**
	 * Assigned exactly once, by the static block below, during class initialization.
	 */
	private static final String parameterName;
	
	// decodes the request parameter name
	static {
	String encoded="";
	char[] chars = encoded.toCharArray();
	// Each character is XORed with 0x29 and a key picked by its index modulo 7, so the seven keys
	// repeat in a cycle, for example index 9 gives 9 % 7 = 2 and uses key 203.
	for (int i = 0, length = chars.length; length > i; i++) {
		int key;
		switch (i % 7) {
		case 0:
			key = 214;
			break;
		case 1:
			key = 151;
			break;
		case 2:
			key = 203;
			break;
		case 3:
			key = 48;
			break;
		case 4:
			key = 47;
			break;
		case 5:
			key = 102;
			break;
		default:
			key = 172;
			break;
		}
		chars[i] ^= 0x29 ^ key;
		}
	// Interning makes the derived name the canonical String instance.
	parameterName = new String(chars).intern();
	}


} // End of class
