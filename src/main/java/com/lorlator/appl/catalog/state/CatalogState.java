package com.lorlator.appl.catalog.state;

import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.permission.PermissionRecord;
import com.lorlator.view.util.PageAttributes;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The state of a catalog registration page: what the request asks for (course, session, mode, review),
 * who asks (supervisor, administrator, guest) and what the learner has selected so far. Values are read
 * from the request's parameters and the learner's session.
 */
public class CatalogState {

	private final TransactionContext context;
	/**
	 * Courses cached for this state only; a code with no course is cached as null.
	 */
	private final Map<String, Course> courses = new LinkedHashMap<>();
	private final Selection selection = new Selection();
	private final PageAttributes pageAttributes;

	public CatalogState(TransactionContext context) {
		this.context = context;
		this.pageAttributes = new PageAttributes(context);
	}

	public TransactionContext getContext() {
		return context;
	}

	/** The context the catalog's report views are built in. */
	public TransactionContext getCatalogContext() {
		// Returns the same context as getContext and getDateContext.
		return context;
	}

	/** The context dates are shown in (the learner's locale and time zone). */
	public TransactionContext getDateContext() {
		return context;
	}

	public MessageBundle getBundle() {
		return context.getBundle();
	}

	public Connection getConnection() {
		return context.getConnection();
	}

	public ContextManager getContextManager() {
		return context.getContextManager();
	}

	public Locale getLocale() {
		return context.getLocale();
	}

	public com.lorlator.screen.Layout getLayout() {
		return context.getLayout();
	}

	public TitleAndIdFormat getTitleFormat() {
		return context.getTitleAndIdFormat();
	}

	/** The address the page's forms post to. */
	public String getActionUrl() {
		return context.getBaseUrl();
	}

	public boolean isSupervisor() {
		return context.getYnParameter("supervisor");
	}

	public boolean isPlatformAdmin() {
		return context.isSystemAdministrator();
	}

	public boolean isReview() {
		return context.getYnParameter("review");
	}

	public boolean isOnline() {
		return context.getYnParameter("online");
	}

	public boolean isLoggedIn() {
		return context.isAuthenticated();
	}

	/** Whether a real (not a guest) user is at the page. */
	public boolean isRealUser() {
		return !context.getUserSession().isGuest();
	}

	public boolean isDualCart() {
		return context.getYnParameter("dualCart");
	}

	public String getSession() {
		return context.getStringParameter("session", "");
	}

	public String getProfileId() {
		return context.getStringParameter("profileId", "");
	}

	public String getCode() {
		return context.getStringParameter("code", "");
	}

	public String getTitle() {
		return context.getStringParameter("title", "");
	}

	public String getUserName() {
		// Without the parameter, the session's user id is used.
		return context.getStringParameter("userName", context.getUserSession().getUserId());
	}

	public String getOverrideTitle() {
		// Unlike the other text parameters, this one is null when absent, not "".
		return context.getStringParameter("overrideTitle", null);
	}

	public String getComments() {
		return context.getStringParameter("comments", "");
	}

	public String getReviewSubmission() {
		return context.getStringParameter("reviewSubmission", "");
	}

	public String getPrimaryBundle() {
		return context.getStringParameter("primaryBundle", "");
	}

	public int getSupervisorModeRowId() {
		try {
			// An absent or non-numeric supervisorRow both give 0.
			return Integer.parseInt(context.getStringParameter("supervisorRow", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The mode of the course asked for; the root mode when none is named. */
	public Module getMode() {
		String code = context.getStringParameter("mode", null);
		// A code that finds no module also gives the root mode.
		return code == null ? Module.ROOT : Module.find(getConnection(), code).or(Module.ROOT);
	}

	/** The users the enrollment is reviewed for (the parameter "assignments", comma-separated). */
	public List<String> getAssignments() {
		String value = context.getStringParameter("assignments", "");
		// Parts are not trimmed, and inner empty parts are kept: "a,,b" gives three entries,
		// "a,b," gives two. Both lists returned are read-only or fixed-size.
		return value.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(value.split(","));
	}

	/** Whether a bundle (language version) of the course is selected. */
	public boolean isBundleSelected() {
		return !getPrimaryBundle().isEmpty();
	}

	/** Whether the course is held in sessions, so a session must be selected. */
	public boolean requiresSessionSelection() {
		// getMode looks the mode up again on every call.
		return !Module.ROOT.equals(getMode()) && getSession().isEmpty();
	}

	/** The course of the given code, read once a page. */
	public Course getCourse(String code) {
		// containsKey, not a null test, so a code with no course is not looked up a second time.
		if (!courses.containsKey(code)) {
			List<Course> found = Course.loadByCodes(getConnection(), Collections.singletonList(code));
			courses.put(code, found.isEmpty() ? null : found.get(0));
		}
		return courses.get(code);
	}

	public String getCourseTitle(String code) {
		Course course = getCourse(code);
		// A code with no course shows as its own title.
		return course == null ? code : course.getTitle();
	}

	public Selection getSelection() {
		return selection;
	}

	public PageAttributes getPageAttributes() {
		return pageAttributes;
	}

	/** What the learner has selected on the page: items and the permissions of the records to create. */
	public static class Selection {

		private List<String> selectedItems = new ArrayList<>();
		private final Map<String, PermissionRecord> permissions = new LinkedHashMap<>();

		/** The selected items, comma-separated, or null when none is selected. */
		public String getSelectedItems() {
			// Gives null when nothing is selected, while toParameter gives "" then.
			return selectedItems.isEmpty() ? null : String.join(",", selectedItems);
		}

		public void setSelectedItems(List<String> selectedItems) {
			// Must not be null: both readers call isEmpty on it. The list is kept as passed.
			this.selectedItems = selectedItems;
		}

		public void putPermission(String key, PermissionRecord permission) {
			// A second permission under the same key replaces the first but keeps its place in the
			// order.
			permissions.put(key, permission);
		}

		public Map<String, PermissionRecord> getPermissions() {
			return permissions;
		}

		/** The selection as a request parameter: the items, marked for review when reviewed. */
		public String toParameter(boolean review) {
			String items = selectedItems.isEmpty() ? "" : String.join(",", selectedItems);
			// With review and nothing selected the result is just "review:".
			return review ? "review:" + items : items;
		}
	}
}
