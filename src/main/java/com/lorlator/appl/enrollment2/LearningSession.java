package com.lorlator.appl.enrollment2;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.enrollment.SessionStatus;

import java.sql.Timestamp;
import java.util.TimeZone;
import com.lorlator.appl.catalog.policy.PolicySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session of a course that learners enroll in: a catalog entry with the number of attempts it
 * allows and the key sessions are ranked by.
 */
public class LearningSession extends CatalogEntry {

	private static final long serialVersionUID = 1L;

	private final int maxAttempts;
	private final String sortKey;

	/**
	 * The first ten arguments go to the catalog entry unchanged; maxAttempts and sortKey are kept
	 * as given, with no range check.
	 */
	public LearningSession(String id, String key, String code, String courseId, String title, String description,
			SessionStatus status, TimeZone timeZone, Timestamp startDate, Timestamp endDate, int maxAttempts,
			String sortKey) {
		super(id, key, code, courseId, title, description, status, timeZone, startDate, endDate);
		this.maxAttempts = maxAttempts;
		this.sortKey = sortKey;
	}

	public int getMaxAttempts() {
		return maxAttempts;
	}

	public String getSortKey() {
		return sortKey;
	}

	// The program rules of the session, as the enrollment path reads them.
	private String approvalPolicyId;
	/**
	 * Keyed by each settings' policy code, so adding settings whose code is already present
	 * replaces the earlier ones.
	 */
	private final Map<String, PolicySettings> policies = new HashMap<String, PolicySettings>();
	private boolean approvalRequired;
	private boolean retakeAllowed;
	private boolean studentInitiated;
	private boolean customEnrollment;
	private boolean optional;
	private float requiredCredits;
	/** How its modules' due dates are set; "" where none is named. */
	private String dueDateRule = "";
	/**
	 * Null until set.
	 */
	private Timestamp dueDate;
	private final List<String> modules = new ArrayList<String>();

	public String getApprovalPolicyId() {
		return approvalPolicyId;
	}

	public void setApprovalPolicyId(String approvalPolicyId) {
		this.approvalPolicyId = approvalPolicyId;
	}

	/** The settings of one of the session's enrollment policies (a policy it doesn't name: not satisfied). */
	public PolicySettings findPolicy(String policyId) {
		// Never returns null. An unknown id yields a fresh instance on every call, and it is not
		// stored, so changes made to it are lost.
		PolicySettings settings = policies.get(policyId);
		return settings != null ? settings : new PolicySettings(policyId);
	}

	public void addPolicy(PolicySettings settings) {
		policies.put(settings.getPolicyCode(), settings);
	}

	public boolean requiresApproval() {
		return approvalRequired;
	}

	public void setApprovalRequired(boolean approvalRequired) {
		this.approvalRequired = approvalRequired;
	}

	public boolean isRetakeAllowed() {
		return retakeAllowed;
	}

	public void setRetakeAllowed(boolean retakeAllowed) {
		this.retakeAllowed = retakeAllowed;
	}

	/** Whether learners enroll in its modules themselves. */
	public boolean isStudentInitiated() {
		return studentInitiated;
	}

	public void setStudentInitiated(boolean studentInitiated) {
		this.studentInitiated = studentInitiated;
	}

	public boolean isCustomEnrollment() {
		return customEnrollment;
	}

	public void setCustomEnrollment(boolean customEnrollment) {
		this.customEnrollment = customEnrollment;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public float getRequiredCredits() {
		return requiredCredits;
	}

	public void setRequiredCredits(float requiredCredits) {
		this.requiredCredits = requiredCredits;
	}

	public String getDueDateRule() {
		return dueDateRule;
	}

	public void setDueDateRule(String dueDateRule) {
		this.dueDateRule = dueDateRule;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(Timestamp dueDate) {
		this.dueDate = dueDate;
	}

	private final List<ChargeItem> items = new ArrayList<ChargeItem>();

	/** Its module items, in the program's order. */
	public List<ChargeItem> getItems() {
		// This is the live list, so a caller that adds to it or reorders it changes the session
		// itself.
		return items;
	}

	/** The item of the module of the given course; null where the session has none. */
	public ChargeItem findItem(String courseId) {
		// The first match in list order wins where two items share a course id. A null courseId
		// matches no item.
		for (ChargeItem item : items) {
			if (item.getCourseId().equals(courseId)) {
				return item;
			}
		}
		return null;
	}

	/** Whether the session is still pending (not yet active). */
	public boolean isPending() {
		// Enum constants are single instances, so comparing by identity is exact here.
		return getStatus() == SessionStatus.PENDING;
	}

	/** The course ids of its modules. */
	public List<String> getModules() {
		// This is the live list: changes made through it stay on the session.
		return modules;
	}

	/** Done with the session: nothing is held. */
	public void release() {
	}
}
