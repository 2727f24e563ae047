package com.lorlator.appl.notification;

import com.lorlator.appl.goal.GoalType;
import com.lorlator.appl.notification.attribute.RecipientFirstName;
import com.lorlator.appl.notification.attribute.RecipientFullName;
import com.lorlator.appl.notification.attribute.RecipientLastName;
import com.lorlator.appl.notification.attribute.RecipientName;
import com.lorlator.appl.notification.attribute.RecipientOption;
import com.lorlator.appl.notification.attribute.SenderFirstName;
import com.lorlator.appl.notification.attribute.SenderFullName;
import com.lorlator.appl.notification.attribute.SenderLastName;
import com.lorlator.appl.notification.attribute.SenderName;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.modulecatalog.DefaultRole;
import com.lorlator.reminder.mail.ReportSettings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CountryLists;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Messages;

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
 * Holds contextual user settings and attributes.
 */
public class WorkflowSettings
	implements Serializable
{
	private static final long serialVersionUID = 3192530154876004357L;

	private final String name;

	private String userId;

	private String email;

	private String familyName;

	private String department;

	private String forename;

	private String middleName;

	private String alias;

	private Integer rank;

	private String phone;

	private String address;

	private String postcode;

	private String city;

	private String country;

	private String region;

	private String fax;

	private String website;

	private String companyName;

	private GoalType companyType;

	private String taxCode;

	private int pageSize = DefaultRole.DEFAULT.getPageSize();

	private String sessionId;

	private transient Transcript session;

	private ReportSettings reportSettings;

	private String reportTitle;

	private Calendar startDate;

	private String dueDate;

	private String hireDate;

	private String leaveDate;

	private String payGrade;

	private String division;

	private int grade;

	private String position;

	private int tenureYears;

	private String reference;

	private String notes;

	private boolean locked;

	private boolean active;

	private Set<RecipientRole> allowedTypes;

	private final Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Creates a new instance.
	 * @param name name of these settings
	 */
	public WorkflowSettings(String name) {
		this.name = name;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param rank the rank to set
	 */
	public void setRank(Integer rank) {
		this.rank = rank;
	}

	/**
	 * @return the rank
	 */
	public Integer getRank() {
		return rank;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param familyName the familyName to set
	 */
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	/**
	 * @return the familyName
	 */
	public String getFamilyName() {
		return familyName;
	}

	/**
	 * @param active the active state
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the active state
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param fax the fax to set
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * @return the fax
	 */
	public String getFax() {
		return fax;
	}

	/**
	 * @return the forename
	 */
	public String getForename() {
		return forename;
	}

	/**
	 * @param forename the forename to set
	 */
	public void setForename(String forename) {
		this.forename = forename;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}

	/**
	 * @param middleName the middleName to set
	 */
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	/**
	 * @return the middleName
	 */
	public String getMiddleName() {
		return middleName;
	}

	/**
	 * @param alias the alias to set
	 */
	public final void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @return the alias
	 */
	public final String getAlias() {
		return alias;
	}

	/**
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * @param website the website to set
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Sets the current company name and company type.
	 * @param company the company name
	 * @param companyType the company type
	 */
	public void setCompany(String company, GoalType companyType) {
		this.companyName = company;
		this.companyType = companyType;
	}

	/**
	 * @return the current company
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @return the current company type
	 */
	public GoalType getCompanyType() {
		return companyType;
	}

	/**
	 * @return the taxCode
	 */
	public String getTaxCode() {
		return taxCode;
	}

	/**
	 * @param taxCode the taxCode to set
	 */
	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	/**
	 * @param country the country to set
	 */
	public final void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the country
	 */
	public final String getCountry() {
		return country;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * Applies the user names from the given {@code name} object
	 * to the corresponding attributes.
	 * @param name name object whose names are applied
	 */
	public void applyNames(UserName name) {
		setAttribute(RecipientFullName.OPTION, name.format(false, true));
		setAttribute(RecipientFirstName.OPTION, name.getFirstName());
		setAttribute(RecipientLastName.OPTION, name.getLastName());

		setAttribute(SenderFullName.OPTION, name.format(false, true));
		setAttribute(SenderFirstName.OPTION, name.getFirstName());
		setAttribute(SenderLastName.OPTION, name.getLastName());
	}

	/**
	 * Sets the given name for the recipient and sender name attributes unless they have already been set.
	 * @param name the new full name
	 */
	public void setOverrideName(String name) {
		setAttribute(RecipientName.OVERRIDE, name);
		setAttribute(SenderName.OVERRIDE, name);
	}

	/**
	 * @return {@code true} if an attribute for the specified option has been set
	 * @param opt option whose attribute is checked
	 */
	public boolean hasAttribute(RecipientOption opt) {
		return containsKey(opt.getKey());
	}

	/**
	 * @return {@code true} if an attribute with the specified {@code key} has been set
	 */
	public boolean containsKey(String key) {
		return attributeKeys().contains(key);
	}

	/**
	 * @return attribute with the specified {@code key} or {@code null} if it has not been set
	 */
	public String getAttribute(RecipientOption opt) {
		return attributes.get(opt.getKey());
	}

	/**
	 * Sets the attribute value of the specified option unless it has already been set.
	 * @param opt option whose value is set
	 * @param val the new attribute value
	 */
	public void setAttribute(RecipientOption opt, String val) {
		putAttribute(opt, val, false);
	}

	/**
	 * Sets the attribute value of the specified option.
	 * @param opt option whose value is set
	 * @param val the new attribute value
	 * @param force if {@code true}, forces the attribute value to be overwritten
	 */
	public void putAttribute(RecipientOption opt, String val, boolean force) {
		if(attributes.get(opt.getKey()) == null || force) {
			attributes.put(opt.getKey(), val);
		}
	}

	/**
	 * Sets the specified date from {@code sqlDate} as formatted attribute value.
	 * @param opt option whose value is set
	 * @param sqlDate the date to format
	 * @param local locale used for formatting
	 * @param factory calendar settings used for formatting
	 */
	public final void setDateAttribute(RecipientOption opt, Timestamp sqlDate, Locale local, CalendarFactory factory) {
		setAttribute(opt, EKPDate.showDate(sqlDate, true, local, factory));
	}

	/**
	 * @return {@code Set} of all currently defined user attribute names
	 */
	protected final Set<String> attributeKeys() {
		return attributes.keySet();
	}

	/**
	 * @return View as read-only {@code Map} of all currently defined user attributes
	 */
	protected Map<String, String> attributesView() {
		return Collections.unmodifiableMap(attributes);
	}

	/**
	 * @return resource bundle for the locale of the current user
	 */
	public final ResourceBundle getResourceBundle(Connection connection, ContextManager ctx) {
		return Messages.getBundle(getLocale(connection, ctx), ctx);
	}

	/**
	 * @return locale of the current user or the default locale if the user is not found
	 */
	public Locale getLocale(Connection connection, ContextManager ctx) {
		User user = User.find(ctx, connection, getUserId());
		if(user == null) {
			return DefaultRole.DEFAULT.getLocale();
		}
		return CountryLists.toLocale(user.getProfile().getLanguage());
	}

	/**
	 * @return {@code CalendarFactory} instance corresponding to the formatting of the current user
	 */
	public CalendarFactory getFormatSettings(Connection connection, ContextManager ctx) {
		User user = User.find(ctx, connection, getUserId());
		if(user == null) {
			return ctx.getCalendarFactory();
		}
		return user.getCalendarFactory();
	}

	public boolean isAllowedType(RecipientRole type) {
		if(allowedTypes == null) {
			return true;
		}
		return allowedTypes.contains(type);
	}

	public void setAllowedTypes(Set<RecipientRole> allowedTypes) {
		this.allowedTypes = allowedTypes;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the sessionId
	 */
	public final String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the session
	 */
	public final Transcript getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	public final void setSession(Transcript session) {
		this.session = session;
	}

	/**
	 * Sets the reports settings of the current entry.
	 * @param reportSettings the report settings
	 */
	public void setReportSettings(ReportSettings reportSettings) {
		this.reportSettings = reportSettings;
	}

	/**
	 * @param reportTitle the reportTitle to set
	 */
	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	/**
	 * @return the reportSettings
	 */
	public ReportSettings getReportSettings() {
		return reportSettings;
	}

	/**
	 * @return the reportTitle
	 */
	public String getReportTitle() {
		return reportTitle;
	}

	/**
	 * @return a copy of the startDate
	 */
	public Calendar getStartDate() {
		if(startDate == null) {
			return null;
		}
		Calendar clone = Calendar.getInstance();
		clone.setTime(startDate.getTime());
		return clone;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the dueDate
	 */
	public String getDueDate() {
		return dueDate;
	}

	/**
	 * @param dueDate the dueDate to set
	 */
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * @return the hireDate
	 */
	public final String getHireDate() {
		return hireDate;
	}

	/**
	 * @param hireDate the hireDate to set
	 */
	public final void setHireDate(String hireDate) {
		this.hireDate = hireDate;
	}

	/**
	 * @return the leaveDate
	 */
	public String getLeaveDate() {
		return leaveDate;
	}

	/**
	 * @param leaveDate the leaveDate to set
	 */
	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the postcode
	 */
	public String getPostcode() {
		return postcode;
	}

	/**
	 * @param postcode the postcode to set
	 */
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	/**
	 * @param payGrade the payGrade to set
	 */
	public void setPayGrade(String payGrade) {
		this.payGrade = payGrade;
	}

	/**
	 * @return the payGrade
	 */
	public String getPayGrade() {
		return payGrade;
	}

	/**
	 * @param grade the grade to set
	 */
	public void setGrade(int grade) {
		this.grade = grade;
	}

	/**
	 * @return the grade
	 */
	public int getGrade() {
		return grade;
	}

	/**
	 * @return the division
	 */
	public final String getDivision() {
		return division;
	}

	/**
	 * @param division the division to set
	 */
	public final void setDivision(String division) {
		this.division = division;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param tenureYears the tenureYears to set
	 */
	public void setTenureYears(int tenureYears) {
		this.tenureYears = tenureYears;
	}

	/**
	 * @return the tenureYears
	 */
	public int getTenureYears() {
		return tenureYears;
	}

	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked the locked state to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

    private static int[] guard;
    static {if(WorkflowSettings.getGuard()==null)WorkflowSettings.setGuard(new int[2]);}

    public static void setGuard(int[] guard) {
        WorkflowSettings.guard = guard;
    }

    public static int[] getGuard() {
        return guard;
    }
}
