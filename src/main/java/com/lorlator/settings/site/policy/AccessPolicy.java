/*
 * Turns the site's properties into typed getters for the self-registration form and flow. Each
 * getter reads its key through helpers inherited from SettingsSection (flag, number, text,
 * textSetting), and every flag, number and text call passes its own fallback. The class keeps no
 * state of its own, so each call goes through those helpers again. Each showX method ORs its
 * required check with a separate key ending in Shown. Several requireX methods delegate to an
 * isXRequired method, so both names read one key. stampRegistration is the one method that changes
 * an object, the user passed in.
 */
package com.lorlator.settings.site.policy;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.config.context.SettingsSection;

import java.sql.Timestamp;
import java.util.Properties;

/**
 * The self-registration policy of the site (the settings under "accessPolicy."): which fields of
 * the registration form are shown and which must be filled in, whether new accounts wait for an
 * administrator's approval, the template user new accounts are copied from, the organization
 * selection step and the messages sent. A field that is required is also shown.
 */
public final class AccessPolicy extends SettingsSection {

	/**
	 * Both arguments go unchanged to SettingsSection; every getter below depends on that
	 * superclass to resolve its key.
	 */
	public AccessPolicy(Properties values, String prefix) {
		super(values, prefix);
	}

	/** Whether a new account waits for an administrator's approval before it is active. */
	public boolean isApprovalRequired() {
		// Key approvalRequired, with false passed as the fallback to flag.
		return flag("approvalRequired", false);
	}

	/** Marks the user as registered by himself at the given time. */
	public void stampRegistration(UserAssignment user, Timestamp registeredAt) {
		// Sets the self-registration mark, then the timestamp. Both writes go to the
		// UserAssignment passed in and nothing is saved here, so saving is left to the caller.
		user.setSelfRegistration(true);
		user.getRegistrationInfo().setRegisteredAt(registeredAt);
	}

	/** Whether no two users may have the same e-mail address. */
	public boolean isEmailUnique() {
		// Key emailUnique, fallback false. This getter only reports the setting and enforces
		// nothing itself.
		return flag("emailUnique", false);
	}

	/** Whether the user confirms the organizations chosen in a step of its own. */
	public boolean isConfirmationStepEnabled() {
		// confirmationStepEnabled is read on its own: turning it on does not turn on
		// organizationSelectionEnabled in this class.
		return flag("confirmationStepEnabled", false);
	}

	/** Whether the new user chooses his organizations. */
	public boolean isOrganizationSelectionEnabled() {
		// Key organizationSelectionEnabled, fallback false, independent of the limit read below.
		return flag("organizationSelectionEnabled", false);
	}

	/** How many organizations the new user may choose. */
	public int getOrganizationSelectionLimit() {
		// Fallback 1, so without the setting the limit is one organization. The value is returned
		// as number gives it, with no range check here.
		return number("organizationSelectionLimit", 1);
	}

	/** The user whose account new accounts are copied from; empty for none. */
	public String getTemplateUserId() {
		// The fallback is the empty string, which the Javadoc above treats as no template user.
		return text("templateUserId", "");
	}

	/** The user id the form shows as a placeholder, never taken as a chosen one. */
	public String getDefaultUserId() {
		// A key separate from templateUserId, so the form's placeholder id never feeds the account
		// copy through this class.
		return text("defaultUserId", "");
	}

	/** The address told of new registrations; empty for none. */
	public String getAdminEmail() {
		// An empty fallback stands for no administrator address.
		return text("adminEmail", "");
	}

	/** The message sent to a user who registered through the usual steps. */
	public ContextSettings.Text getDefaultWelcomeTemplate() {
		// textSetting takes no fallback, unlike flag, number and text; what an unset key yields is
		// up to SettingsSection.
		return textSetting("defaultWelcomeTemplate");
	}

	/** The message sent to a user whose registration a custom step completed. */
	public ContextSettings.Text getCustomWelcomeTemplate() {
		// A key separate from defaultWelcomeTemplate, so the two welcome messages are set
		// independently.
		return textSetting("customWelcomeTemplate");
	}

	/** Whether the submit button reads the alternate text. */
	public boolean useAlternateSubmitText() {
		// Key alternateSubmitText, fallback false.
		return flag("alternateSubmitText", false);
	}

	/**
	 * Each isXRequired getter reads the field name plus Required. This one also backs requireEmail
	 * below, so both names read emailRequired.
	 */
	public boolean isEmailRequired() {
		return flag("emailRequired", false);
	}

	/**
	 * Also read through requireMiddleName, so showMiddleName depends on this key.
	 */
	public boolean isMiddleNameRequired() {
		return flag("middleNameRequired", false);
	}

	public boolean isNicknameRequired() {
		return flag("nicknameRequired", false);
	}

	/**
	 * Read directly by showOrganizationName at the end of the class.
	 */
	public boolean isOrganizationNameRequired() {
		return flag("organizationNameRequired", false);
	}

	/**
	 * suiteRequired and companySuiteRequired below are two distinct keys.
	 */
	public boolean isSuiteRequired() {
		return flag("suiteRequired", false);
	}

	public boolean isAlternateEmailRequired() {
		return flag("alternateEmailRequired", false);
	}

	public boolean isWorkAddressRequired() {
		return flag("workAddressRequired", false);
	}

	/**
	 * Backs showSecondaryEmail, which calls this method directly rather than through a requireX
	 * wrapper.
	 */
	public boolean isSecondaryEmailRequired() {
		return flag("secondaryEmailRequired", false);
	}

	public boolean isZipRequired() {
		return flag("zipRequired", false);
	}

	/**
	 * Backs showSupervisor. supervisorRequired is a key distinct from supervisorNameRequired and
	 * supervisorEmailRequired further down.
	 */
	public boolean isSupervisorRequired() {
		return flag("supervisorRequired", false);
	}

	public boolean isCompanySuiteRequired() {
		return flag("companySuiteRequired", false);
	}

	/**
	 * Called by requireFax and so also decides showFax.
	 */
	public boolean isFaxRequired() {
		return flag("faxRequired", false);
	}

	/**
	 * Called by requireGender and so also decides showGender.
	 */
	public boolean isGenderRequired() {
		return flag("genderRequired", false);
	}

	/**
	 * The free-form keys are numbered, and this class reads only the numbers that have a getter.
	 * Each getter has fallback false.
	 */
	public boolean isFreeForm1Required() {
		return flag("freeForm1Required", false);
	}

	public boolean isFreeForm2Required() {
		return flag("freeForm2Required", false);
	}

	public boolean isFreeForm3Required() {
		return flag("freeForm3Required", false);
	}

	public boolean isFreeForm4Required() {
		return flag("freeForm4Required", false);
	}

	public boolean isFreeForm8Required() {
		return flag("freeForm8Required", false);
	}

	public boolean isFreeForm11Required() {
		return flag("freeForm11Required", false);
	}

	public boolean isFreeForm12Required() {
		return flag("freeForm12Required", false);
	}

	public boolean isFreeForm13Required() {
		return flag("freeForm13Required", false);
	}

	public boolean isFreeForm14Required() {
		return flag("freeForm14Required", false);
	}

	public boolean isFreeForm16Required() {
		return flag("freeForm16Required", false);
	}

	public boolean isFreeForm17Required() {
		return flag("freeForm17Required", false);
	}

	public boolean isFreeForm20Required() {
		return flag("freeForm20Required", false);
	}

	public boolean isFreeForm21Required() {
		return flag("freeForm21Required", false);
	}

	public boolean isFreeForm22Required() {
		return flag("freeForm22Required", false);
	}

	public boolean isFreeForm23Required() {
		return flag("freeForm23Required", false);
	}

	/**
	 * privilegesUntilRequired and expiryDateRequired are independent keys; setting one does not
	 * affect the other here.
	 */
	public boolean isPrivilegesUntilRequired() {
		return flag("privilegesUntilRequired", false);
	}

	public boolean isExpiryDateRequired() {
		return flag("expiryDateRequired", false);
	}

	/**
	 * If initialsRequired is true this returns true without reading initialsShown, since || stops
	 * at the first true. With both false, or unset with their false fallbacks, the field is
	 * hidden.
	 */
	public boolean showInitials() {
		return requireInitials() || flag("initialsShown", false);
	}

	/**
	 * Reads initialsRequired directly, unlike requireMiddleName, which goes through
	 * isMiddleNameRequired.
	 */
	public boolean requireInitials() {
		return flag("initialsRequired", false);
	}

	public boolean showMiddleName() {
		return requireMiddleName() || flag("middleNameShown", false);
	}

	/**
	 * Delegating keeps requireMiddleName and isMiddleNameRequired in agreement, since both read
	 * middleNameRequired.
	 */
	public boolean requireMiddleName() {
		return isMiddleNameRequired();
	}

	/**
	 * The gender pair goes through isGenderRequired, so all three gender methods follow the single
	 * genderRequired key.
	 */
	public boolean showGender() {
		return requireGender() || flag("genderShown", false);
	}

	public boolean requireGender() {
		return isGenderRequired();
	}

	/**
	 * birthDateRequired true with birthDateShown false still gives true, because required wins.
	 * Only false and false hides the field.
	 */
	public boolean showBirthDate() {
		return requireBirthDate() || flag("birthDateShown", false);
	}

	public boolean requireBirthDate() {
		return flag("birthDateRequired", false);
	}

	public boolean showEmail() {
		return requireEmail() || flag("emailShown", false);
	}

	/**
	 * Same key as isEmailRequired, so showEmail turns true whenever emailRequired does.
	 */
	public boolean requireEmail() {
		return isEmailRequired();
	}

	/**
	 * phoneRequired and phoneShown are separate from the address phone and alternate phone keys
	 * further down.
	 */
	public boolean showPhone() {
		return requirePhone() || flag("phoneShown", false);
	}

	public boolean requirePhone() {
		return flag("phoneRequired", false);
	}

	public boolean showDisplayName() {
		return requireDisplayName() || flag("displayNameShown", false);
	}

	public boolean requireDisplayName() {
		return flag("displayNameRequired", false);
	}

	public boolean showAddressLine1() {
		return requireAddressLine1() || flag("addressLine1Shown", false);
	}

	public boolean requireAddressLine1() {
		return flag("addressLine1Required", false);
	}

	public boolean showAddressLine2() {
		return requireAddressLine2() || flag("addressLine2Shown", false);
	}

	public boolean requireAddressLine2() {
		return flag("addressLine2Required", false);
	}

	public boolean showCity() {
		return requireCity() || flag("cityShown", false);
	}

	public boolean requireCity() {
		return flag("cityRequired", false);
	}

	/**
	 * County, state and postal code each follow the same pair pattern with their own keys.
	 */
	public boolean showCounty() {
		return requireCounty() || flag("countyShown", false);
	}

	public boolean requireCounty() {
		return flag("countyRequired", false);
	}

	public boolean showState() {
		return requireState() || flag("stateShown", false);
	}

	public boolean requireState() {
		return flag("stateRequired", false);
	}

	public boolean showPostalCode() {
		return requirePostalCode() || flag("postalCodeShown", false);
	}

	public boolean requirePostalCode() {
		return flag("postalCodeRequired", false);
	}

	public boolean showAddressPhone() {
		return requireAddressPhone() || flag("addressPhoneShown", false);
	}

	public boolean requireAddressPhone() {
		return flag("addressPhoneRequired", false);
	}

	/**
	 * Goes through requireFax to isFaxRequired, so faxRequired true forces the fax field shown.
	 */
	public boolean showFax() {
		return requireFax() || flag("faxShown", false);
	}

	/**
	 * Delegates so that requireFax and isFaxRequired read the one key faxRequired.
	 */
	public boolean requireFax() {
		return isFaxRequired();
	}

	public boolean showMobile() {
		return requireMobile() || flag("mobileShown", false);
	}

	public boolean requireMobile() {
		return flag("mobileRequired", false);
	}

	public boolean showCompany() {
		return requireCompany() || flag("companyShown", false);
	}

	public boolean requireCompany() {
		return flag("companyRequired", false);
	}

	public boolean showEmployeeNumber() {
		return requireEmployeeNumber() || flag("employeeNumberShown", false);
	}

	public boolean requireEmployeeNumber() {
		return flag("employeeNumberRequired", false);
	}

	public boolean showJobTitle() {
		return requireJobTitle() || flag("jobTitleShown", false);
	}

	public boolean requireJobTitle() {
		return flag("jobTitleRequired", false);
	}

	public boolean showDepartment() {
		return requireDepartment() || flag("departmentShown", false);
	}

	public boolean requireDepartment() {
		return flag("departmentRequired", false);
	}

	public boolean showManagerName() {
		return requireManagerName() || flag("managerNameShown", false);
	}

	public boolean requireManagerName() {
		return flag("managerNameRequired", false);
	}

	public boolean showManagerEmail() {
		return requireManagerEmail() || flag("managerEmailShown", false);
	}

	public boolean requireManagerEmail() {
		return flag("managerEmailRequired", false);
	}

	/**
	 * The supervisor name and email pairs are separate from supervisorShown and
	 * supervisorRequired, which showSupervisor reads.
	 */
	public boolean showSupervisorName() {
		return requireSupervisorName() || flag("supervisorNameShown", false);
	}

	public boolean requireSupervisorName() {
		return flag("supervisorNameRequired", false);
	}

	public boolean showSupervisorEmail() {
		return requireSupervisorEmail() || flag("supervisorEmailShown", false);
	}

	public boolean requireSupervisorEmail() {
		return flag("supervisorEmailRequired", false);
	}

	public boolean showHireDate() {
		return requireHireDate() || flag("hireDateShown", false);
	}

	public boolean requireHireDate() {
		return flag("hireDateRequired", false);
	}

	/**
	 * Each organization level has its own pair of keys; in this class only levels 1 to 4 and 8
	 * have getters.
	 */
	public boolean showOrgLevel1() {
		return requireOrgLevel1() || flag("orgLevel1Shown", false);
	}

	public boolean requireOrgLevel1() {
		return flag("orgLevel1Required", false);
	}

	public boolean showOrgLevel2() {
		return requireOrgLevel2() || flag("orgLevel2Shown", false);
	}

	public boolean requireOrgLevel2() {
		return flag("orgLevel2Required", false);
	}

	public boolean showOrgLevel3() {
		return requireOrgLevel3() || flag("orgLevel3Shown", false);
	}

	public boolean requireOrgLevel3() {
		return flag("orgLevel3Required", false);
	}

	public boolean showOrgLevel4() {
		return requireOrgLevel4() || flag("orgLevel4Shown", false);
	}

	public boolean requireOrgLevel4() {
		return flag("orgLevel4Required", false);
	}

	public boolean showOrgLevel8() {
		return requireOrgLevel8() || flag("orgLevel8Shown", false);
	}

	public boolean requireOrgLevel8() {
		return flag("orgLevel8Required", false);
	}

	/**
	 * The extension pair is read independently of the phone pair, so an extension can be required
	 * while the phone is hidden.
	 */
	public boolean showPhoneExtension() {
		return requirePhoneExtension() || flag("phoneExtensionShown", false);
	}

	public boolean requirePhoneExtension() {
		return flag("phoneExtensionRequired", false);
	}

	public boolean showEmployer() {
		return requireEmployer() || flag("employerShown", false);
	}

	public boolean requireEmployer() {
		return flag("employerRequired", false);
	}

	public boolean showAffiliation() {
		return requireAffiliation() || flag("affiliationShown", false);
	}

	public boolean requireAffiliation() {
		return flag("affiliationRequired", false);
	}

	public boolean showPoBox() {
		return requirePoBox() || flag("poBoxShown", false);
	}

	public boolean requirePoBox() {
		return flag("poBoxRequired", false);
	}

	public boolean showResume() {
		return requireResume() || flag("resumeShown", false);
	}

	public boolean requireResume() {
		return flag("resumeRequired", false);
	}

	public boolean showBusinessId() {
		return requireBusinessId() || flag("businessIdShown", false);
	}

	public boolean requireBusinessId() {
		return flag("businessIdRequired", false);
	}

	public boolean showContactMethod() {
		return requireContactMethod() || flag("contactMethodShown", false);
	}

	public boolean requireContactMethod() {
		return flag("contactMethodRequired", false);
	}

	public boolean showOfflineEmail() {
		return requireOfflineEmail() || flag("offlineEmailShown", false);
	}

	public boolean requireOfflineEmail() {
		return flag("offlineEmailRequired", false);
	}

	public boolean showStreetAddress() {
		return requireStreetAddress() || flag("streetAddressShown", false);
	}

	public boolean requireStreetAddress() {
		return flag("streetAddressRequired", false);
	}

	/**
	 * regAddress2 keys are distinct from addressLine2 keys; each decides its own field.
	 */
	public boolean showRegAddress2() {
		return requireRegAddress2() || flag("regAddress2Shown", false);
	}

	public boolean requireRegAddress2() {
		return flag("regAddress2Required", false);
	}

	/**
	 * officeCountry and officeCity are separate keys from country and city further up and down.
	 */
	public boolean showOfficeCountry() {
		return requireOfficeCountry() || flag("officeCountryShown", false);
	}

	public boolean requireOfficeCountry() {
		return flag("officeCountryRequired", false);
	}

	public boolean showOfficeCity() {
		return requireOfficeCity() || flag("officeCityShown", false);
	}

	public boolean requireOfficeCity() {
		return flag("officeCityRequired", false);
	}

	public boolean showContactDate() {
		return requireContactDate() || flag("contactDateShown", false);
	}

	public boolean requireContactDate() {
		return flag("contactDateRequired", false);
	}

	/**
	 * countryRequired true gives true here even if countryShown is absent.
	 */
	public boolean showCountry() {
		return requireCountry() || flag("countryShown", false);
	}

	public boolean requireCountry() {
		return flag("countryRequired", false);
	}

	public boolean showDivision() {
		return requireDivision() || flag("divisionShown", false);
	}

	public boolean requireDivision() {
		return flag("divisionRequired", false);
	}

	public boolean showLocation() {
		return requireLocation() || flag("locationShown", false);
	}

	public boolean requireLocation() {
		return flag("locationRequired", false);
	}

	public boolean showBusinessUnit() {
		return requireBusinessUnit() || flag("businessUnitShown", false);
	}

	public boolean requireBusinessUnit() {
		return flag("businessUnitRequired", false);
	}

	public boolean showCostCenter() {
		return requireCostCenter() || flag("costCenterShown", false);
	}

	public boolean requireCostCenter() {
		return flag("costCenterRequired", false);
	}

	public boolean showEmploymentType() {
		return requireEmploymentType() || flag("employmentTypeShown", false);
	}

	public boolean requireEmploymentType() {
		return flag("employmentTypeRequired", false);
	}

	public boolean showPosition() {
		return requirePosition() || flag("positionShown", false);
	}

	public boolean requirePosition() {
		return flag("positionRequired", false);
	}

	public boolean showSalutation() {
		return requireSalutation() || flag("salutationShown", false);
	}

	public boolean requireSalutation() {
		return flag("salutationRequired", false);
	}

	public boolean showTeam() {
		return requireTeam() || flag("teamShown", false);
	}

	public boolean requireTeam() {
		return flag("teamRequired", false);
	}

	public boolean showPreferredName() {
		return requirePreferredName() || flag("preferredNameShown", false);
	}

	public boolean requirePreferredName() {
		return flag("preferredNameRequired", false);
	}

	/**
	 * optInRequired makes showOptIn true as well, by the same OR as the other pairs.
	 */
	public boolean showOptIn() {
		return requireOptIn() || flag("optInShown", false);
	}

	public boolean requireOptIn() {
		return flag("optInRequired", false);
	}

	public boolean showAlternatePhone() {
		return requireAlternatePhone() || flag("alternatePhoneShown", false);
	}

	public boolean requireAlternatePhone() {
		return flag("alternatePhoneRequired", false);
	}

	/**
	 * Calls isSecondaryEmailRequired directly. The result still follows the rule that the field is
	 * shown when it is required or when its Shown key is set.
	 */
	public boolean showSecondaryEmail() {
		return isSecondaryEmailRequired() || flag("secondaryEmailShown", false);
	}

	/**
	 * Same shape: supervisorRequired true, or supervisorShown true, gives true.
	 */
	public boolean showSupervisor() {
		return isSupervisorRequired() || flag("supervisorShown", false);
	}

	/**
	 * organizationNameRequired true forces true; otherwise organizationNameShown decides, with
	 * false as its fallback.
	 */
	public boolean showOrganizationName() {
		return isOrganizationNameRequired() || flag("organizationNameShown", false);
	}
}
