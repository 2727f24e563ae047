/*
 * Serves the site's settings from one Properties map keyed by dotted names, as typed answers:
 * booleans, text, ints, Guava ranges, lists and small holder objects. The root object has an empty
 * prefix, and each nested section class is built over that very same map with its parent's prefix
 * plus its own name and a dot, so the display settings reached through getCatalogSettings read
 * keys that begin "catalogSettings.displaySettings.". The map comes from systemValues, which
 * strips "lorlator." from system property names, and current() hands out the installed context's
 * settings or, before one exists, the AppSettings singleton. Public final fields are filled once,
 * at construction, and keep what they read then; getter methods build a new holder or section on
 * every call.
 */
package com.lorlator.config.context;

import com.google.common.collect.Range;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The settings of the site, as the application's context hands them out. Each setting has a key
 * (a section's settings are under the section's name: "features.waitlistEnabled"); values are
 * given as system properties with the prefix "lorlator." ({@code -Dlorlator.features.waitlistEnabled=true}),
 * and a setting that is not given takes its default: off, empty, or the plain value named at it.
 */
public class ContextSettings extends SettingsSection {

	/** The prefix of the system properties that carry settings. */
	public static final String PROPERTY_PREFIX = "lorlator.";

	/**
	 * Public final fields like this one are assigned once, when the object is built. Field
	 * initializers run only after the superclass constructor has received the values and the
	 * prefix, which is why they can use both. A Flag keeps the boolean it was given in a final
	 * field, so a later change to the shared Properties never reaches it. The getter methods
	 * further down differ: they build a new holder on every call.
	 */
	public final Flag accountItems = flagSetting("accountItems");
	/**
	 * A nested section built over the same Properties object, not a copy, with its prefix extended
	 * by its own name and a dot. On this root the prefix is empty, so its mixedCase flag sits at
	 * the key "accessCodes.mixedCase". This field builds the section once; every other section in
	 * this class is reached only through a getter that builds a new one per call.
	 */
	public final AccessCodes accessCodes = new AccessCodes(values, prefix + "accessCodes.");
	public final Flag actionsFeature = flagSetting("actionsFeature");
	/** Whether the site keeps the roster figures of its courses for their catalog pages. */
	public final Flag courseStats = flagSetting("courseStats");
	public final Flag assignmentMode = flagSetting("assignmentMode");
	public final Flag assignmentSetting = flagSetting("assignmentSetting");
	public final Flag bookLinkEnabled = flagSetting("bookLinkEnabled");
	public final Flag bookLinks = flagSetting("bookLinks");
	public final Flag columnNote = flagSetting("columnNote");
	public final Flag couponConfig = flagSetting("couponConfig");
	public final Flag courseEditing = flagSetting("courseEditing");
	public final Flag courseManagementEnabled = flagSetting("courseManagementEnabled");
	public final Flag coursePreview = flagSetting("coursePreview");
	public final Flag curriculumSetting = flagSetting("curriculumSetting");
	/**
	 * A Content holder keeps the section and the key, not a value. It looks the text up only when
	 * render is called, so unlike the Flag fields it shows the content as it stands at render
	 * time.
	 */
	public final Content customBlock = contentSetting("customBlock");
	public final Content customContent = contentSetting("customContent");
	public final Content customHomeContent = contentSetting("customHomeContent");
	public final Flag dataTracking = flagSetting("dataTracking");
	public final Flag departmentAccess = flagSetting("departmentAccess");
	public final Flag departmentEditAccess = flagSetting("departmentEditAccess");
	public final Flag directLaunch = flagSetting("directLaunch");

	/** The provider of the courses' enrollment details: the default one, which reads them as they stand. */
	public com.lorlator.appl.PermissionProvider getPermissionProvider() {
		// Returns one fixed provider object, whatever the settings hold; no key is read here.
		return com.lorlator.appl.Enrollment.DEFAULT_PROVIDER;
	}
	public final Flag divisionAccess = flagSetting("divisionAccess");
	public final Flag divisionEditAccess = flagSetting("divisionEditAccess");
	public final Flag eighthEditorFlag = flagSetting("eighthEditorFlag");
	public final Flag eighthHeaderOption = flagSetting("eighthHeaderOption");
	/**
	 * Built once, here. getEnrollmentOptions builds a fresh object on the same
	 * "enrollmentOptions." prefix on each call. Both read the same keys, so they give the same
	 * answers while the values stay unchanged.
	 */
	public final EnrollmentOptions enrollmentOptions = new EnrollmentOptions(values, prefix + "enrollmentOptions.");
	public final Flag examSettings = flagSetting("examSettings");
	/**
	 * Number fields, like the Flag fields, keep the int that numberSetting produced at
	 * construction. getValue, getInt and getIntValue all return that one stored int.
	 */
	public final Number feedEntryCount = numberSetting("feedEntryCount");
	public final Flag feedShowDetails = flagSetting("feedShowDetails");
	public final Flag fifthEditorFlag = flagSetting("fifthEditorFlag");
	public final Flag fifthHeaderOption = flagSetting("fifthHeaderOption");
	public final Flag firstEditorFlag = flagSetting("firstEditorFlag");
	public final Flag firstHeaderOption = flagSetting("firstHeaderOption");
	public final Flag fourthEditorFlag = flagSetting("fourthEditorFlag");
	public final Flag fourthHeaderOption = flagSetting("fourthHeaderOption");
	/**
	 * Text fields carry the key and the string read at construction. Of these, gradingSettings is
	 * plain text, so any parsing is left to the caller.
	 */
	public final Text fullCatalogPath = textSetting("fullCatalogPath");
	public final Text gradingSettings = textSetting("gradingSettings");
	public final Flag groupAccess = flagSetting("groupAccess");
	public final Flag groupEditAccess = flagSetting("groupEditAccess");
	public final Number homeMode = numberSetting("homeMode");
	public final Flag homeSetting = flagSetting("homeSetting");
	public final Number homeViewMode = numberSetting("homeViewMode");
	public final Flag knowledgeCenter = flagSetting("knowledgeCenter");
	public final Flag orderedList = flagSetting("orderedList");
	public final Flag tabbedEnrollments = flagSetting("tabbedEnrollments");
	/**
	 * Reads the same "courseFilter" key as getCourseFilter. This field holds it as a Values list
	 * built once, while the method returns the raw text on each call, empty when the key is unset.
	 */
	public final Values courseFilter = valuesSetting("courseFilter");
	public final Flag knowledgeCenterAccess = flagSetting("knowledgeCenterAccess");
	public final Flag knowledgeCenterCatalogSetting = flagSetting("knowledgeCenterCatalogSetting");
	public final Flag knowledgeCenterEnabled = flagSetting("knowledgeCenterEnabled");
	public final Flag knowledgeCenterLinks = flagSetting("knowledgeCenterLinks");
	public final Flag knowledgeCenterSetting = flagSetting("knowledgeCenterSetting");
	public final Flag knowledgeCenterTitles = flagSetting("knowledgeCenterTitles");
	public final Flag launchInKnowledgeCenter = flagSetting("launchInKnowledgeCenter");
	public final Flag learningSectionEnabled = flagSetting("learningSectionEnabled");
	public final Flag lookupCustom1 = flagSetting("lookupCustom1");
	public final Flag lookupCustom2 = flagSetting("lookupCustom2");
	public final Flag lookupCustom3 = flagSetting("lookupCustom3");
	public final Flag lookupCustom4 = flagSetting("lookupCustom4");
	public final Flag lookupCustom5 = flagSetting("lookupCustom5");
	public final Flag lookupCustom6 = flagSetting("lookupCustom6");
	public final Flag lookupCustom7 = flagSetting("lookupCustom7");
	public final Flag lookupCustom8 = flagSetting("lookupCustom8");
	public final Flag officeAccess = flagSetting("officeAccess");
	public final Flag officeEditAccess = flagSetting("officeEditAccess");
	public final Flag pageSettings = flagSetting("pageSettings");
	public final Number pageSize = numberSetting("pageSize");
	public final Flag preferPrimaryText = flagSetting("preferPrimaryText");
	public final Flag primaryColumns = flagSetting("primaryColumns");
	public final Flag profileOption = flagSetting("profileOption");
	/**
	 * The very Properties object that every section reads, exposed without a copy. A value set
	 * through it is seen by getProperty on its next call, and by any section built afterwards over
	 * the same map. It is not seen by the holder fields above, which were filled at construction.
	 */
	public final Properties properties = values;
	/**
	 * Built once, like accessCodes, under the prefix "randomCodeSettings.". Its isNumeric reads
	 * the key "randomCodeSettings.numeric".
	 */
	public final RandomCodeSettings randomCodeSettings = new RandomCodeSettings(values, prefix + "randomCodeSettings.");
	public final Flag regionAccess = flagSetting("regionAccess");
	public final Flag regionEditAccess = flagSetting("regionEditAccess");
	public final Flag restrictOption = flagSetting("restrictOption");
	public final Flag roleAccess = flagSetting("roleAccess");
	public final Flag roleEditAccess = flagSetting("roleEditAccess");
	public final Number rowLimit = numberSetting("rowLimit");
	public final Flag secondEditorFlag = flagSetting("secondEditorFlag");
	public final Flag secondHeaderOption = flagSetting("secondHeaderOption");
	public final Flag sessionList = flagSetting("sessionList");
	public final Flag sessionSettings = flagSetting("sessionSettings");
	public final Flag seventhEditorFlag = flagSetting("seventhEditorFlag");
	public final Flag seventhHeaderOption = flagSetting("seventhHeaderOption");
	public final Flag showAssignmentInTitle = flagSetting("showAssignmentInTitle");
	public final Flag showEmptyExternalFields = flagSetting("showEmptyExternalFields");
	public final Flag showEmptyModuleFields = flagSetting("showEmptyModuleFields");
	public final Flag showGroupPath = flagSetting("showGroupPath");
	public final Flag showNotice = flagSetting("showNotice");
	public final Flag siteAccess = flagSetting("siteAccess");
	public final Flag siteEditAccess = flagSetting("siteEditAccess");
	public final Flag sixthEditorFlag = flagSetting("sixthEditorFlag");
	public final Flag sixthHeaderOption = flagSetting("sixthHeaderOption");
	public final Flag targetCustom1 = flagSetting("targetCustom1");
	public final Flag targetCustom2 = flagSetting("targetCustom2");
	public final Flag targetCustom3 = flagSetting("targetCustom3");
	public final Flag targetCustom4 = flagSetting("targetCustom4");
	public final Flag targetCustom5 = flagSetting("targetCustom5");
	public final Flag targetCustom6 = flagSetting("targetCustom6");
	public final Flag targetCustom7 = flagSetting("targetCustom7");
	public final Flag targetCustom8 = flagSetting("targetCustom8");
	public final Flag targetGroupEight = flagSetting("targetGroupEight");
	public final Flag targetGroupEightQuery = flagSetting("targetGroupEightQuery");
	public final Flag targetGroupFive = flagSetting("targetGroupFive");
	public final Flag targetGroupFiveQuery = flagSetting("targetGroupFiveQuery");
	public final Flag targetGroupFour = flagSetting("targetGroupFour");
	public final Flag targetGroupFourQuery = flagSetting("targetGroupFourQuery");
	public final Flag targetGroupOne = flagSetting("targetGroupOne");
	public final Flag targetGroupOneQuery = flagSetting("targetGroupOneQuery");
	public final Flag targetGroupSeven = flagSetting("targetGroupSeven");
	public final Flag targetGroupSevenQuery = flagSetting("targetGroupSevenQuery");
	public final Flag targetGroupSix = flagSetting("targetGroupSix");
	public final Flag targetGroupSixQuery = flagSetting("targetGroupSixQuery");
	public final Flag targetGroupThree = flagSetting("targetGroupThree");
	public final Flag targetGroupThreeQuery = flagSetting("targetGroupThreeQuery");
	public final Flag targetGroupTwo = flagSetting("targetGroupTwo");
	public final Flag targetGroupTwoQuery = flagSetting("targetGroupTwoQuery");
	public final Flag teamAccess = flagSetting("teamAccess");
	public final Flag teamEditAccess = flagSetting("teamEditAccess");
	public final Flag thirdEditorFlag = flagSetting("thirdEditorFlag");
	public final Flag thirdHeaderOption = flagSetting("thirdHeaderOption");
	public final Flag useAlternateTitle = flagSetting("useAlternateTitle");
	public final Flag userNameInNavigation = flagSetting("userNameInNavigation");

	/**
	 * Takes values whose keys are already free of the "lorlator." prefix (see systemValues). The
	 * empty section prefix means that keys such as "pageSize" are used exactly as the map holds
	 * them. Every field initializer of this class runs after this super call.
	 */
	public ContextSettings(Properties values) {
		super(values, "");
	}

	/** The settings of the installed application context; before one is installed, those given as system properties. */
	public static ContextSettings current() {
		// ContextManager.current() is null until a context is installed. In that case the
		// AppSettings singleton answers. Its values were taken from the system properties once,
		// when its class was initialized, so properties set later are not seen through it.
		ContextManager context = ContextManager.current();
		return context != null ? context.getSettings() : AppSettings.getInstance();
	}

	/**
	 * Another name for current(); both calls give the same object.
	 */
	public static ContextSettings get() {
		return current();
	}

	/** The settings given as system properties, by key (without the prefix). */
	protected static Properties systemValues() {
		// Builds a fresh map on each call, so the caller owns the result. For example,
		// -Dlorlator.pageSize=20 becomes the key "pageSize" with the value "20", while a property
		// without the prefix, such as java.io.tmpdir, is skipped.
		Properties values = new Properties();
		// stringPropertyNames lists only the entries whose key and value are both strings; any
		// other entry is left out.
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith(PROPERTY_PREFIX)) {
				// Cutting exactly the prefix's length keeps the rest of the name as it was, dots
				// and case included. A name that is the bare prefix alone would therefore give an
				// empty key.
				values.setProperty(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
			}
		}
		return values;
	}

	/** The settings as one whole; the site's settings and the system's are the same. */
	public ContextSettings getSettings() {
		// This getter and the three below all return this same object. Code that asks for the
		// site's settings, the system's settings or the configuration therefore gets one view of
		// one Properties map.
		return this;
	}

	public ContextSettings getSystemSettings() {
		return this;
	}

	public ContextSettings getConfig() {
		return this;
	}

	public ContextSettings getConfiguration() {
		return this;
	}

	/** The value of the setting with the given key, or null. */
	public String getProperty(String key) {
		// Reads the full key straight from the Properties, with no section prefix added. It
		// returns null when the key is absent, so callers that want no null use the overload
		// below.
		return values.getProperty(key);
	}

	/**
	 * AuthSettings.find reads its "drillster." keys through this overload with "" as the fallback,
	 * so an absent key yields an empty string there. It then uses StringUtils.isBlank on the
	 * client id and the API address to decide whether the link is configured at all.
	 */
	public String getProperty(String key, String defaultValue) {
		return values.getProperty(key, defaultValue);
	}

	/** Whether the user field with the given number is shown. */
	public boolean isUserFieldVisible(int field) {
		// The field number goes into the key unchecked. Field 3 reads "userField3.visible", and
		// any int, even 0 or a negative one, simply forms another key, which reads as off unless
		// it is given.
		return flag("userField" + field + ".visible", false);
	}

	/** Whether the user field with the given number shows its id. */
	public boolean isUserFieldIdEnabled(int field) {
		// Same key scheme as isUserFieldVisible with the suffix ".idEnabled", so field 2 reads
		// "userField2.idEnabled". The two keys are independent of each other.
		return flag("userField" + field + ".idEnabled", false);
	}

	/** Whether the catalog's grouped attributes are edited apart from the others (restricted attribute editing). */
	public boolean isRestricted() {
		// Reads "catalog.restrictedAttributes", a different key from
		// "restrictedAttributesEnabled", which isRestrictedAttributesEnabled reads. The two are
		// read separately and can hold different values.
		return flag("catalog.restrictedAttributes", false);
	}

	/** Whether catalog items are filed in categories shared by the whole catalog. */
	public boolean isCatalogWide() {
		// Keys with a "catalog." start, like this one, sit on the root and no section object reads
		// them. getCatalogSettings works under the different prefix "catalogSettings.".
		return flag("catalog.wideCategories", false);
	}

	/** Whether learners may cancel a registration from the registration page. */
	public boolean isRegistrationCancelAllowed() {
		return flag("registration.cancelAllowed", false);
	}

	/** Whether peer review of catalog items is on. */
	public boolean isPeerEnabled() {
		// These three "catalog." flags are read on each call, with false as the fallback when the
		// key is missing.
		return flag("catalog.peerReview", false);
	}

	/** Whether the wiki pages of catalog items may be edited from the catalog. */
	public boolean isEditingAllowed() {
		return flag("catalog.wikiEditing", false);
	}

	/** Whether the grouped attributes have their own editor. */
	public boolean isAttributeGroupsEnabled() {
		return flag("catalog.attributeGroups", false);
	}

	/**
	 * Returns the raw text of "canCreateWikiLinks", empty when unset; callers decide what the text
	 * means.
	 */
	public String canCreateWikiLinks() {
		return text("canCreateWikiLinks", "");
	}

	/**
	 * textSetting runs anew on each call, so every call gets a fresh holder rather than one fixed
	 * at construction.
	 */
	public Text currency() {
		return textSetting("currency");
	}

	/**
	 * A plain boolean with false as the fallback, computed on each call.
	 */
	public boolean deductPendingApprovals() {
		return flag("deductPendingApprovals", false);
	}

	/**
	 * A Flag holder rather than a boolean, so the caller can also ask isDefined to tell an
	 * explicit off from a missing key.
	 */
	public Flag encodeHtml() {
		return flagSetting("encodeHtml");
	}

	public String getAccessMode() {
		return text("accessMode", "");
	}

	public Flag getAccessOption() {
		return flagSetting("accessOption");
	}

	/** The self-registration policy: the settings under "accessPolicy.". */
	public com.lorlator.settings.site.policy.AccessPolicy getAccessPolicy() {
		// A section class from another package, built over this map under the "accessPolicy."
		// prefix; a new object comes back on each call.
		return new com.lorlator.settings.site.policy.AccessPolicy(values, prefix + "accessPolicy.");
	}

	/**
	 * Under "accountSettings."; so, for example, isMultiAccount reads
	 * "accountSettings.multiAccount".
	 */
	public AccountSettings getAccountSettings() {
		return new AccountSettings(values, prefix + "accountSettings.");
	}

	public Flag getActivation() {
		return flagSetting("activation");
	}

	/** The message sent to a user whose account becomes active. */
	public Text getActivationTemplate() {
		return textSetting("activationTemplate");
	}

	public Flag getActiveSetting() {
		return flagSetting("activeSetting");
	}

	/**
	 * rangeSetting turns the text of "allowedKeyLengths" into a Guava Range. Callers then test a
	 * length with the range's contains method.
	 */
	public Range<Integer> getAllowedKeyLengths() {
		return rangeSetting("allowedKeyLengths");
	}

	public Range<Integer> getAllowedLengths() {
		return rangeSetting("allowedLengths");
	}

	public AppraisalSettings getAppraisalSettings() {
		return new AppraisalSettings(values, prefix + "appraisalSettings.");
	}

	public String getApprovalSettings() {
		return text("approvalSettings", "");
	}

	public AssessmentSettings getAssessmentSettings() {
		return new AssessmentSettings(values, prefix + "assessmentSettings.");
	}

	public Flag getAssignmentSettings() {
		return flagSetting("assignmentSettings");
	}

	public Flag getAttemptHold() {
		return flagSetting("attemptHold");
	}

	public AttributeSettings getAttributeSettings() {
		return new AttributeSettings(values, prefix + "attributeSettings.");
	}

	/**
	 * The prefix is "bIConfigForm.", with a lower-case b and an upper-case I. Properties keys are
	 * case-sensitive, so its grace-period flag sits at "bIConfigForm.gracePeriodEnabled", and keys
	 * spelled "BIConfigForm." are never read.
	 */
	public BIConfigForm getBIConfigForm() {
		return new BIConfigForm(values, prefix + "bIConfigForm.");
	}

	public Branding getBranding() {
		return new Branding(values, prefix + "branding.");
	}

	public String getCacheEnvironment() {
		return text("cacheEnvironment", "");
	}

	/**
	 * Of the five cache keys only the namespace and the region have non-empty fallbacks,
	 * "lorlator" and "records". The environment, options and scope are empty unless they are
	 * given.
	 */
	public String getCacheNamespace() {
		return text("cacheNamespace", "lorlator");
	}

	public String getCacheOptions() {
		return text("cacheOptions", "");
	}

	public String getCacheRegion() {
		return text("cacheRegion", "records");
	}

	public String getCacheScope() {
		return text("cacheScope", "");
	}

	public Flag getCalendarConfig() {
		return flagSetting("calendarConfig");
	}

	public Flag getCaptchaSetting() {
		return flagSetting("captchaSetting");
	}

	/** Whether pages may be framed by other sites: a name of FrameOption; SAMEORIGIN when not given. */
	public Text getFrameOptionSetting() {
		// The value is read on each call and wrapped under the key "frameOption". With nothing
		// given, the holder carries "SAMEORIGIN".
		return new Text(prefix + "frameOption", text("frameOption", "SAMEORIGIN"));
	}

	/** The value of the policy header sent with every page; empty when not given. */
	public Header getHeaderPolicy() {
		// Header exposes its value only through toHeaderValue, which trims the text and folds its
		// line breaks. A multi-line setting therefore still yields a single header line.
		return new Header(prefix + "headerPolicy", text("headerPolicy", ""));
	}

	/** The value of the directive header sent with every page; empty when not given. */
	public Header getHeaderDirective() {
		return new Header(prefix + "headerDirective", text("headerDirective", ""));
	}

	/** The value of the option header sent with every page; empty when not given. */
	public Header getHeaderOption() {
		return new Header(prefix + "headerOption", text("headerOption", ""));
	}

	/** Whether the flag header is sent with every page. */
	public boolean isHeaderFlagEnabled() {
		// Reads the same "headerFlag" key as headerFlag(), which returns it wrapped in a Flag.
		// This method gives the bare boolean, false when the key is missing.
		return flag("headerFlag", false);
	}

	/** A header value that, when given, is sent with every page in addition. */
	public Text getHeaderOverride() {
		// Unlike the three Header getters above, this one returns a Text. Its getValue gives the
		// raw string, without the trimming and line folding that Header applies.
		return new Text(prefix + "headerOverride", text("headerOverride", ""));
	}

	public CatalogSettings getCatalogSettings() {
		return new CatalogSettings(values, prefix + "catalogSettings.");
	}

	public CategorySettings getCategorySettings() {
		return new CategorySettings(values, prefix + "categorySettings.");
	}

	public CertificationConfig getCertificationConfig() {
		return new CertificationConfig(values, prefix + "certificationConfig.");
	}

	public CertificationSettings getCertificationSettings() {
		return new CertificationSettings(values, prefix + "certificationSettings.");
	}

	public Client getClient() {
		return new Client(values, prefix + "client.");
	}

	public Values getClientNamespaces() {
		return valuesSetting("clientNamespaces");
	}

	public Range<Integer> getCommentLengthRange() {
		return rangeSetting("commentLengthRange");
	}

	public Flag getCompletedRetake() {
		return flagSetting("completedRetake");
	}

	public Flag getConfigSettings() {
		return flagSetting("configSettings");
	}

	/**
	 * The result comes from optionalSetting as an Optional rather than as a string with a
	 * fallback. Callers therefore check whether a value is present instead of comparing with a
	 * default.
	 */
	public Optional<String> getContentServer() {
		return optionalSetting("contentServer");
	}

	/**
	 * With 0 as the fallback, a key given as "0" and a missing key give the same answer, so a
	 * caller cannot tell them apart.
	 */
	public int getCount() {
		return number("count", 0);
	}

	/**
	 * Reads the same "couponConfig" key as the couponConfig field. This getter builds a new holder
	 * on each call; the field was built once, at construction.
	 */
	public Flag getCouponConfig() {
		return flagSetting("couponConfig");
	}

	public Flag getCouponSettings() {
		return flagSetting("couponSettings");
	}

	public CourseConfig getCourseConfig() {
		return new CourseConfig(values, prefix + "courseConfig.");
	}

	/**
	 * The raw text of "courseFilter", the key the courseFilter field holds as a list; empty when
	 * unset.
	 */
	public String getCourseFilter() {
		return text("courseFilter", "");
	}

	public String getCourseOptions() {
		return text("courseOptions", "");
	}

	public CourseSettings getCourseSettings() {
		return new CourseSettings(values, prefix + "courseSettings.");
	}

	public CustomFieldSettings getCustomFieldSettings() {
		return new CustomFieldSettings(values, prefix + "customFieldSettings.");
	}

	public CustomSettings getCustomSettings() {
		return new CustomSettings(values, prefix + "customSettings.");
	}

	public Flag getCustomization() {
		return flagSetting("customization");
	}

	public String getDataSourceName() {
		return text("dataSourceName", "default");
	}

	public Flag getDateFilterSetting() {
		return flagSetting("dateFilterSetting");
	}

	/**
	 * The root date format. "localeSettings.dateFormat" and "userSettings.dateFormat" are separate
	 * keys with the same "yyyy-MM-dd" fallback, so setting one leaves the others unchanged.
	 */
	public String getDateFormat() {
		return text("dateFormat", "yyyy-MM-dd");
	}

	public String getDatePattern() {
		return text("datePattern", "");
	}

	public Flag getDateSetting() {
		return flagSetting("dateSetting");
	}

	/**
	 * The root keys "defaultLanguage" and "language" are read separately, and both fall back to
	 * "en".
	 */
	public String getDefaultLanguage() {
		return text("defaultLanguage", "en");
	}

	public String getDefaultValue() {
		return text("defaultValue", "");
	}

	public Defaults getDefaults() {
		return new Defaults(values, prefix + "defaults.");
	}

	public DisplayOptions getDisplayOptions() {
		return new DisplayOptions(values, prefix + "displayOptions.");
	}

	public DisplaySettings getDisplaySettings() {
		return new DisplaySettings(values, prefix + "displaySettings.");
	}

	public Domain getDomain() {
		return new Domain(values, prefix + "domain.");
	}

	public EditorSettings getEditorSettings() {
		return new EditorSettings(values, prefix + "editorSettings.");
	}

	/**
	 * Root "editorType". EditorSettings reads "editorSettings.editorType" with the same "html"
	 * fallback, so the two can differ.
	 */
	public String getEditorType() {
		return text("editorType", "html");
	}

	public String getEnrollmentDefaults() {
		return text("enrollmentDefaults", "");
	}

	public EnrollmentOptions getEnrollmentOptions() {
		return new EnrollmentOptions(values, prefix + "enrollmentOptions.");
	}

	public EnrollmentSettings getEnrollmentSettings() {
		return new EnrollmentSettings(values, prefix + "enrollmentSettings.");
	}

	public Flag getExchangeConfig() {
		return flagSetting("exchangeConfig");
	}

	public Flag getExchangeSettings() {
		return flagSetting("exchangeSettings");
	}

	public ExportConfig getExportConfig() {
		return new ExportConfig(values, prefix + "exportConfig.");
	}

	/**
	 * The fallback is the JVM's java.io.tmpdir, read afresh on each call. getRepositoryRoot and
	 * the report locations fall back the same way.
	 */
	public String getExportDirectory() {
		return text("exportDirectory", System.getProperty("java.io.tmpdir"));
	}

	public Flag getExternalOption() {
		return flagSetting("externalOption");
	}

	public Optional<String> getExternalProvider() {
		return optionalSetting("externalProvider");
	}

	public Flag getExternalRolesSetting() {
		return flagSetting("externalRolesSetting");
	}

	public FeatureFlags getFeatureFlags() {
		return new FeatureFlags(values, prefix + "featureFlags.");
	}

	public FeatureSettings getFeatureSettings() {
		return new FeatureSettings(values, prefix + "featureSettings.");
	}

	/**
	 * The section that holds most feature switches, under "features.". See its has(Enum) for keys
	 * formed from enum constant names.
	 */
	public Features getFeatures() {
		return new Features(values, prefix + "features.");
	}

	public FieldSettings getFieldSettings() {
		return new FieldSettings(values, prefix + "fieldSettings.");
	}

	public Flag getFlags() {
		return flagSetting("flags");
	}

	public Text getGoalChangeSetting() {
		return textSetting("goalChangeSetting");
	}

	public Text getGoalUpdateEmail() {
		return textSetting("goalUpdateEmail");
	}

	public GradeConfig getGradeConfig() {
		return new GradeConfig(values, prefix + "gradeConfig.");
	}

	public Flag getHideDescription() {
		return flagSetting("hideDescription");
	}

	public HierarchySettings getHierarchySettings() {
		return new HierarchySettings(values, prefix + "hierarchySettings.");
	}

	public String getHighlightFields() {
		return text("highlightFields", "");
	}

	public HomeOptions getHomeOptions() {
		return new HomeOptions(values, prefix + "homeOptions.");
	}

	public Impersonation getImpersonation() {
		return new Impersonation(values, prefix + "impersonation.");
	}

	/**
	 * A list from "importExtensions". getNoImportExtensions reads a separate list,
	 * "noImportExtensions"; neither is derived from the other.
	 */
	public Values getImportExtensions() {
		return valuesSetting("importExtensions");
	}

	public String getInstanceId() {
		return text("instanceId", "");
	}

	public String getInstanceSetting() {
		return text("instanceSetting", "");
	}

	public IntegrationSettings getIntegrationSettings() {
		return new IntegrationSettings(values, prefix + "integrationSettings.");
	}

	public JobProfileSettings getJobProfileSettings() {
		return new JobProfileSettings(values, prefix + "jobProfileSettings.");
	}

	/**
	 * mapSetting builds a Labels holder over the values. Its get method falls back to the code
	 * itself when no label is given.
	 */
	public Labels getLabels() {
		return mapSetting("labels");
	}

	public String getLanguage() {
		return text("language", "en");
	}

	public Flag getLanguageSettings() {
		return flagSetting("languageSettings");
	}

	public Flag getLaunch() {
		return flagSetting("launch");
	}

	public LaunchSettings getLaunchSettings() {
		return new LaunchSettings(values, prefix + "launchSettings.");
	}

	public Optional<String> getLauncherService() {
		return optionalSetting("launcherService");
	}

	public LimitSettings getLimitSettings() {
		return new LimitSettings(values, prefix + "limitSettings.");
	}

	public String getLinkTarget() {
		return text("linkTarget", "");
	}

	public Locale getLocale() {
		// Locale.forLanguageTag reads a tag such as "de-CH"; the fallback "en" gives English with
		// no country. Subtags it cannot parse are dropped rather than raising an error.
		return Locale.forLanguageTag(text("locale", "en"));
	}

	public LocaleSettings getLocaleSettings() {
		return new LocaleSettings(values, prefix + "localeSettings.");
	}

	public MailConfig getMailConfig() {
		return new MailConfig(values, prefix + "mailConfig.");
	}

	public MailSettings getMailSettings() {
		return new MailSettings(values, prefix + "mailSettings.");
	}

	public Flag getMembershipSettings() {
		return flagSetting("membershipSettings");
	}

	/**
	 * The root mode, "standard" when unset. EnrollmentOptions, DisplaySettings, SearchOptions and
	 * ServiceSettings each have their own "mode" key under their own prefix, with the same
	 * fallback.
	 */
	public String getMode() {
		return text("mode", "standard");
	}

	public String getModeOptions() {
		return text("modeOptions", "");
	}

	public String getModuleConfig() {
		return text("moduleConfig", "");
	}

	public ModuleSettings getModuleSettings() {
		return new ModuleSettings(values, prefix + "moduleSettings.");
	}

	public Flag getMultipleGroupsSetting() {
		return flagSetting("multipleGroupsSetting");
	}

	public Values getNoImportExtensions() {
		return valuesSetting("noImportExtensions");
	}

	public String getNotificationSettings() {
		return text("notificationSettings", "");
	}

	public Options getOptions() {
		return new Options(values, prefix + "options.");
	}

	/**
	 * A Number holder for "orgPathLength". OrganizationPath.getDepth reads
	 * "organizationPath.depth" separately, with 3 as its fallback.
	 */
	public Number getOrgPathLength() {
		return numberSetting("orgPathLength");
	}

	public Flag getOrgPathOptions() {
		return flagSetting("orgPathOptions");
	}

	public OrganizationConfiguration getOrganizationConfiguration() {
		return new OrganizationConfiguration(values, prefix + "organizationConfiguration.");
	}

	public OrganizationDisplay getOrganizationDisplay() {
		return new OrganizationDisplay(values, prefix + "organizationDisplay.");
	}

	public Flag getOrganizationOptions() {
		return flagSetting("organizationOptions");
	}

	public OrganizationPath getOrganizationPath() {
		return new OrganizationPath(values, prefix + "organizationPath.");
	}

	public OrganizationSettings getOrganizationSettings() {
		return new OrganizationSettings(values, prefix + "organizationSettings.");
	}

	public Flag getOverrideOption() {
		return flagSetting("overrideOption");
	}

	public Text getOwnerAssignmentSetting() {
		return textSetting("ownerAssignmentSetting");
	}

	public Text getOwnerChangeEmail() {
		return textSetting("ownerChangeEmail");
	}

	public String getPageOptions() {
		return text("pageOptions", "");
	}

	public PageSettings getPageSettings() {
		// Only the root "titlePrefixed" flag is read, once per call, and the answer is frozen in a
		// PageSettings holder. The pageSettings field is something else: a Flag at the key
		// "pageSettings".
		return new PageSettings(flag("titlePrefixed", false));
	}

	public Integer getPasswordLength() {
		// Returns a boxed Integer, 8 when "passwordLength" is unset. getMinimumPasswordLength and
		// getMinimumLength unbox this same value, so all three always agree.
		return number("passwordLength", 8);
	}

	/** The password rules of the registration form: lengths, digits and special characters. */
	public int getMinimumPasswordLength() {
		// Auto-unboxes the Integer returned by getPasswordLength; with the key unset this gives 8.
		return getPasswordLength();
	}

	public int getMinimumLength() {
		return getPasswordLength();
	}

	public Number getMinPasswordLengthOption() {
		// Reads the same "passwordLength" key through numberSetting instead of number with 8. When
		// the key is unset, this holder's value is whatever numberSetting falls back to, not the 8
		// that getPasswordLength gives.
		return numberSetting("passwordLength");
	}

	/**
	 * Built at construction, like the other Number fields. Its key is "maxPasswordLength", which
	 * is not the "passwordMaxLength." section that getPasswordMaxLength reads.
	 */
	public final Number maxPasswordLengthOption = numberSetting("maxPasswordLength");
	/**
	 * The keys "passwordDigitCount" and "passwordSpecialCount", read once when the settings object
	 * is built.
	 */
	public final Number digitCountOption = numberSetting("passwordDigitCount");
	public final Number specialCountOption = numberSetting("passwordSpecialCount");

	/**
	 * The bounds come from "passwordLowerBound" and "passwordUpperBound". Each getter builds a new
	 * holder on every call, and nothing here checks that the lower bound stays below the upper
	 * one.
	 */
	public Number getLowerBoundOption() {
		return numberSetting("passwordLowerBound");
	}

	public Number getUpperBoundOption() {
		return numberSetting("passwordUpperBound");
	}

	/** Whether the registration form explains the password rules. */
	public Flag getPasswordHelpOption() {
		return flagSetting("passwordHelp");
	}

	public com.lorlator.password.PasswordValidator getPasswordValidator() {
		// Returns a new validator on every call; none of these settings is passed to it here.
		return new com.lorlator.password.PasswordValidator();
	}

	/** Whether the registration form lists the choices of an organization level (1 to 4, 8), or takes it typed. */
	public final Flag orgLevel1DropDown = flagSetting("orgLevel1DropDown");
	public final Flag orgLevel2DropDown = flagSetting("orgLevel2DropDown");
	public final Flag orgLevel3DropDown = flagSetting("orgLevel3DropDown");
	public final Flag orgLevel4DropDown = flagSetting("orgLevel4DropDown");
	public final Flag orgLevel8DropDown = flagSetting("orgLevel8DropDown");

	public PasswordMaxLength getPasswordMaxLength() {
		// The section under "passwordMaxLength.". Its intValue returns text, empty when unset, so
		// the caller has to parse it.
		return new PasswordMaxLength(values, prefix + "passwordMaxLength.");
	}

	public TitleSettings getTitleSettings() {
		return new TitleSettings(values, prefix + "titleSettings.");
	}

	public PasswordStrengthCheck getPasswordStrengthCheck() {
		return new PasswordStrengthCheck(values, prefix + "passwordStrengthCheck.");
	}

	public PasswordStrengthHigh getPasswordStrengthHigh() {
		return new PasswordStrengthHigh(values, prefix + "passwordStrengthHigh.");
	}

	public PasswordStrengthLow getPasswordStrengthLow() {
		return new PasswordStrengthLow(values, prefix + "passwordStrengthLow.");
	}

	public PaymentSettings getPaymentSettings() {
		return new PaymentSettings(values, prefix + "paymentSettings.");
	}

	public Pdf getPdf() {
		return new Pdf(values, prefix + "pdf.");
	}

	public String getPdfSettings() {
		return text("pdfSettings", "");
	}

	public Flag getPendingAttemptCheck() {
		return flagSetting("pendingAttemptCheck");
	}

	public String getPermissionOptions() {
		return text("permissionOptions", "");
	}

	public String getPermissionSettings() {
		return text("permissionSettings", "");
	}

	public Policy getPolicy() {
		return new Policy(values, prefix + "policy.");
	}

	public String getPolicySettings() {
		return text("policySettings", "");
	}

	public String getPoolSettings() {
		return text("poolSettings", "");
	}

	public PortalSettings getPortalSettings() {
		return new PortalSettings(values, prefix + "portalSettings.");
	}

	public ProfileConfig getProfileConfig() {
		return new ProfileConfig(values, prefix + "profileConfig.");
	}

	public Flag getProfileSetting() {
		return flagSetting("profileSetting");
	}

	public ProfileSettings getProfileSettings() {
		return new ProfileSettings(values, prefix + "profileSettings.");
	}

	public PropertySettings getPropertySettings() {
		return new PropertySettings(values, prefix + "propertySettings.");
	}

	public String getRecipient() {
		return text("recipient", "");
	}

	/**
	 * 100 unless "recipientLimit" is given; the value is taken as given, so it may even be zero or
	 * negative.
	 */
	public int getRecipientLimit() {
		return number("recipientLimit", 100);
	}

	public RegistrationOptions getRegistrationOptions() {
		return new RegistrationOptions(values, prefix + "registrationOptions.");
	}

	public RegistrationSettings getRegistrationSettings() {
		return new RegistrationSettings(values, prefix + "registrationSettings.");
	}

	public String getReportConfig() {
		return text("reportConfig", "");
	}

	/** Whether the reports the engine renders are written with their header row. */
	public boolean isHeaderIncluded() {
		return flag("headerIncluded", false);
	}

	public ReportDefaults getReportDefaults() {
		return new ReportDefaults(values, prefix + "reportDefaults.");
	}

	public ReportSettings getReportSettings() {
		return new ReportSettings(values, prefix + "reportSettings.");
	}

	public String getRepositoryRoot() {
		return text("repositoryRoot", System.getProperty("java.io.tmpdir"));
	}

	public ResourceSettings getResourceSettings() {
		return new ResourceSettings(values, prefix + "resourceSettings.");
	}

	public Flag getRetakeOverride() {
		return flagSetting("retakeOverride");
	}

	public Text getReviewSettings() {
		return textSetting("reviewSettings");
	}

	public String getRole() {
		return text("role", "");
	}

	public String getRoles() {
		return text("roles", "");
	}

	public String getRoot() {
		return text("root", "");
	}

	public RootOrganization getRootOrganization() {
		return new RootOrganization(values, prefix + "rootOrganization.");
	}

	/**
	 * The hour and the minute fall back to 2 and 0, so an unset schedule means 02:00. Any int that
	 * is given passes through unchanged.
	 */
	public int getScheduleHour() {
		return number("scheduleHour", 2);
	}

	public int getScheduleMinute() {
		return number("scheduleMinute", 0);
	}

	public String getScheduleSettings() {
		return text("scheduleSettings", "");
	}

	public SchedulingSettings getSchedulingSettings() {
		return new SchedulingSettings(values, prefix + "schedulingSettings.");
	}

	/**
	 * The schema name falls back to "lorlator" when it is not given.
	 */
	public String getSchema() {
		return text("schema", "lorlator");
	}

	public String getScope() {
		return text("scope", "");
	}

	public ScoreSettings getScoreSettings() {
		return new ScoreSettings(values, prefix + "scoreSettings.");
	}

	public String getScoringMode() {
		return text("scoringMode", "");
	}

	public Flag getSearchOption() {
		return flagSetting("searchOption");
	}

	public SearchOptions getSearchOptions() {
		return new SearchOptions(values, prefix + "searchOptions.");
	}

	public String getSearchSettings() {
		return text("searchSettings", "");
	}

	public Security getSecurity() {
		return new Security(values, prefix + "security.");
	}

	public String getSecurityConfig() {
		return text("securityConfig", "");
	}

	public SecuritySettings getSecuritySettings() {
		return new SecuritySettings(values, prefix + "securitySettings.");
	}

	/**
	 * MailConfig reads its own sender key under "mailConfig." with the same fallback, so the root
	 * value and the section value can differ.
	 */
	public String getSenderAddress() {
		return text("senderAddress", "noreply@localhost");
	}

	public Server getServer() {
		return new Server(values, prefix + "server.");
	}

	public Values getServerNamespaces() {
		return valuesSetting("serverNamespaces");
	}

	public ServerSettings getServerSettings() {
		return new ServerSettings(values, prefix + "serverSettings.");
	}

	/**
	 * ServerSettings.getBaseUrl reads "serverSettings.baseUrl" with the same fallback; the two
	 * keys are set separately.
	 */
	public String getServerUrl() {
		return text("serverUrl", "http://localhost:8080");
	}

	public ServiceSettings getServiceSettings() {
		return new ServiceSettings(values, prefix + "serviceSettings.");
	}

	public String getSessionDefaults() {
		return text("sessionDefaults", "");
	}

	public String getSessionFlag() {
		return text("sessionFlag", "");
	}

	public String getSessionId() {
		return text("sessionId", "");
	}

	public String getSessionOption() {
		return text("sessionOption", "");
	}

	/**
	 * Reads the same key as the sessionSettings field, but builds a new holder on each call.
	 */
	public Flag getSessionSettings() {
		return flagSetting("sessionSettings");
	}

	public Flag getSharingSettings() {
		return flagSetting("sharingSettings");
	}

	public Flag getShowCode() {
		return flagSetting("showCode");
	}

	public Flag getShowSessionContact() {
		return flagSetting("showSessionContact");
	}

	public Flag getShowWaitlist() {
		return flagSetting("showWaitlist");
	}

	public String getSiteOptions() {
		return text("siteOptions", "");
	}

	public String getSponsorId() {
		return text("sponsorId", "");
	}

	public Text getSslSetting() {
		return textSetting("sslSetting");
	}

	public Flag getStatusOption() {
		return flagSetting("statusOption");
	}

	public SyncSettings getSyncSettings() {
		return new SyncSettings(values, prefix + "syncSettings.");
	}

	public SystemOptions getSystemOptions() {
		return new SystemOptions(values, prefix + "systemOptions.");
	}

	public TaskIntegration getTaskIntegration() {
		return new TaskIntegration(values, prefix + "taskIntegration.");
	}

	public String getTaskLinkTarget() {
		return text("taskLinkTarget", "");
	}

	public TaskSettings getTaskSettings() {
		return new TaskSettings(values, prefix + "taskSettings.");
	}

	public TestSettings getTestSettings() {
		return new TestSettings(values, prefix + "testSettings.");
	}

	/**
	 * 30000 when unset, taken as a bare int. SyncSettings has its own "syncSettings.timeout" with
	 * the same fallback.
	 */
	public int getTimeout() {
		return number("timeout", 30000);
	}

	public String getTitle() {
		return text("title", "Lorlator");
	}

	public TranscriptConfig getTranscriptConfig() {
		return new TranscriptConfig(values, prefix + "transcriptConfig.");
	}

	public TranscriptSettings getTranscriptSettings() {
		return new TranscriptSettings(values, prefix + "transcriptSettings.");
	}

	/**
	 * Each of the eight user attribute numbers has two flag keys, "userAttributeN" and
	 * "userAttributeNSetting". Each getter builds a new holder on every call.
	 */
	public Flag getUserAttribute1() {
		return flagSetting("userAttribute1");
	}

	public Flag getUserAttribute1Setting() {
		return flagSetting("userAttribute1Setting");
	}

	public Flag getUserAttribute2() {
		return flagSetting("userAttribute2");
	}

	public Flag getUserAttribute2Setting() {
		return flagSetting("userAttribute2Setting");
	}

	public Flag getUserAttribute3() {
		return flagSetting("userAttribute3");
	}

	public Flag getUserAttribute3Setting() {
		return flagSetting("userAttribute3Setting");
	}

	public Flag getUserAttribute4() {
		return flagSetting("userAttribute4");
	}

	public Flag getUserAttribute4Setting() {
		return flagSetting("userAttribute4Setting");
	}

	public Flag getUserAttribute5() {
		return flagSetting("userAttribute5");
	}

	public Flag getUserAttribute5Setting() {
		return flagSetting("userAttribute5Setting");
	}

	public Flag getUserAttribute6() {
		return flagSetting("userAttribute6");
	}

	public Flag getUserAttribute6Setting() {
		return flagSetting("userAttribute6Setting");
	}

	public Flag getUserAttribute7() {
		return flagSetting("userAttribute7");
	}

	public Flag getUserAttribute7Setting() {
		return flagSetting("userAttribute7Setting");
	}

	public Flag getUserAttribute8() {
		return flagSetting("userAttribute8");
	}

	public Flag getUserAttribute8Setting() {
		return flagSetting("userAttribute8Setting");
	}

	/**
	 * Under "userAttributeConfig."; its inputSettings section nests one level further down.
	 */
	public UserAttributeConfig getUserAttributeConfig() {
		return new UserAttributeConfig(values, prefix + "userAttributeConfig.");
	}

	public UserAttributeSettings getUserAttributeSettings() {
		return new UserAttributeSettings(values, prefix + "userAttributeSettings.");
	}

	public UserEditSettings getUserEditSettings() {
		return new UserEditSettings(values, prefix + "userEditSettings.");
	}

	public Flag getUserOptions() {
		return flagSetting("userOptions");
	}

	public UserPolicy getUserPolicy() {
		return new UserPolicy(values, prefix + "userPolicy.");
	}

	public UserSettings getUserSettings() {
		return new UserSettings(values, prefix + "userSettings.");
	}

	public Range<Integer> getValidRange() {
		return rangeSetting("validRange");
	}

	public String getValidationMode() {
		return text("validationMode", "");
	}

	public String getVariant() {
		return text("variant", "standard");
	}

	public Flag getWorkflowSettings() {
		return flagSetting("workflowSettings");
	}

	public Flag headerFlag() {
		return flagSetting("headerFlag");
	}

	public boolean hideForum() {
		return flag("hideForum", false);
	}

	public boolean hideNumbers() {
		return flag("hideNumbers", false);
	}

	public Flag htmlContent() {
		return flagSetting("htmlContent");
	}

	public String includePending() {
		return text("includePending", "");
	}

	/**
	 * Root "activeOnly". The schedule list reads its own "scheduleList.activeOnly", so the two are
	 * set apart.
	 */
	public boolean isActiveOnly() {
		return flag("activeOnly", false);
	}

	public boolean isAssignmentCheckEnabled() {
		return flag("assignmentCheckEnabled", false);
	}

	public boolean isAssignmentRecordCheckEnabled() {
		return flag("assignmentRecordCheckEnabled", false);
	}

	public boolean isAuditEnabled() {
		return flag("auditEnabled", false);
	}

	public boolean isAuthorMode() {
		return flag("authorMode", false);
	}

	public boolean isBlankOptionEnabled() {
		return flag("blankOptionEnabled", false);
	}

	public boolean isBookingCoordinatorEnabled() {
		return flag("bookingCoordinatorEnabled", false);
	}

	public boolean isBookingEnabled() {
		return flag("bookingEnabled", false);
	}

	public boolean isCacheEnabled() {
		return flag("cacheEnabled", false);
	}

	/**
	 * On the AppSettings instance this method is overridden. The answer there comes from
	 * AppSettings' own field, read once from the same "lorlator.clustered" system property with
	 * Boolean.getBoolean.
	 */
	public boolean isClustered() {
		return flag("clustered", false);
	}

	public boolean isConflictCheckEnabled() {
		return flag("conflictCheckEnabled", false);
	}

	public boolean isDebugEnabled() {
		return flag("debugEnabled", false);
	}

	public boolean isDemoMode() {
		return flag("demoMode", false);
	}

	public boolean isDetailEnabled() {
		return flag("detailEnabled", false);
	}

	public boolean isDirectLinkEnabled() {
		return flag("directLinkEnabled", false);
	}

	public boolean isDisplayUserNames() {
		return flag("displayUserNames", false);
	}

	public boolean isEditingEnabled() {
		return flag("editingEnabled", false);
	}

	public boolean isEmailUserId() {
		return flag("emailUserId", false);
	}

	/**
	 * A bare root key "enabled". Many sections also have an "enabled" key, but each reads it under
	 * its own prefix.
	 */
	public boolean isEnabled() {
		return flag("enabled", false);
	}

	public boolean isEquivalencyEnabled() {
		return flag("equivalencyEnabled", false);
	}

	public boolean isEquivalencyRuleEnabled() {
		return flag("equivalencyRuleEnabled", false);
	}

	/**
	 * Root "extended" and "extendedMode" are separate keys. Features reads "features.extended" and
	 * "features.extendedMode" apart from these.
	 */
	public boolean isExtended() {
		return flag("extended", false);
	}

	public boolean isExtendedMode() {
		return flag("extendedMode", false);
	}

	public boolean isFeatureEnabled() {
		return flag("featureEnabled", false);
	}

	public boolean isFolderPermissionEnabled() {
		return flag("folderPermissionEnabled", false);
	}

	public boolean isFolderPermissionsEnabled() {
		return flag("folderPermissionsEnabled", false);
	}

	public boolean isFullEntry() {
		return flag("fullEntry", false);
	}

	public boolean isFullOptionListEnabled() {
		return flag("fullOptionListEnabled", false);
	}

	public boolean isIncludeAll() {
		return flag("includeAll", false);
	}

	public boolean isIncludeInherited() {
		return flag("includeInherited", false);
	}

	public boolean isIndexEnabled() {
		return flag("indexEnabled", false);
	}

	public boolean isItemOptionEnabled() {
		return flag("itemOptionEnabled", false);
	}

	public boolean isLegacyAccessAllowed() {
		return flag("legacyAccessAllowed", false);
	}

	public boolean isOptionEnabled() {
		return flag("optionEnabled", false);
	}

	public boolean isOrgEnabled() {
		return flag("orgEnabled", false);
	}

	public boolean isPassingMarkEnabled() {
		return flag("passingMarkEnabled", false);
	}

	public boolean isPortalMode() {
		return flag("portalMode", false);
	}

	public boolean isPrerequisiteCheckEnabled() {
		return flag("prerequisiteCheckEnabled", false);
	}

	public boolean isPreviewEnabled() {
		return flag("previewEnabled", false);
	}

	/**
	 * Root "publicAccessEnabled" is a separate key from "features.publicAccessEnabled", which
	 * Features reads.
	 */
	public boolean isPublicAccessEnabled() {
		return flag("publicAccessEnabled", false);
	}

	public boolean isResolveEnabled() {
		return flag("resolveEnabled", false);
	}

	public boolean isRestrictedAttributesEnabled() {
		return flag("restrictedAttributesEnabled", false);
	}

	/**
	 * The four revocation keys here and skipFullRevocation and skipRevisionRevocation further down
	 * are each read on their own; none of them is derived from another.
	 */
	public boolean isRevocationByRevisionDisabled() {
		return flag("revocationByRevisionDisabled", false);
	}

	public boolean isRevocationSkippedForAll() {
		return flag("revocationSkippedForAll", false);
	}

	public boolean isRevocationSkippedForRevision() {
		return flag("revocationSkippedForRevision", false);
	}

	public boolean isRevocationWithoutRevisionDisabled() {
		return flag("revocationWithoutRevisionDisabled", false);
	}

	public boolean isScheduleConflictCheckEnabled() {
		return flag("scheduleConflictCheckEnabled", false);
	}

	public boolean isSearchAllEnabled() {
		return flag("searchAllEnabled", false);
	}

	public boolean isSecurityFilterEnabled() {
		return flag("securityFilterEnabled", false);
	}

	public boolean isSessionEnrollmentEnabled() {
		return flag("sessionEnrollmentEnabled", false);
	}

	public boolean isSimple() {
		return flag("simple", false);
	}

	public boolean isTraceEnabled() {
		return flag("traceEnabled", false);
	}

	public boolean isValid() {
		return flag("valid", false);
	}

	public boolean isViewTemplatesEnabled() {
		return flag("viewTemplatesEnabled", false);
	}

	public boolean isWikiEnabled() {
		return flag("wikiEnabled", false);
	}

	public boolean isWikiLinkEditable() {
		return flag("wikiLinkEditable", false);
	}

	public boolean isWorkerEnabled() {
		return flag("workerEnabled", false);
	}

	public boolean keepEndDate() {
		return flag("keepEndDate", false);
	}

	/**
	 * A Flag holder, so the caller can also see, through isDefined, whether "levelsEnabled" was
	 * given at all.
	 */
	public Flag levelsEnabled() {
		return flagSetting("levelsEnabled");
	}

	public Flag peerComments() {
		return flagSetting("peerComments");
	}

	public Flag sessionListing() {
		return flagSetting("sessionListing");
	}

	public boolean shouldNotHandleUserDomains() {
		return flag("shouldNotHandleUserDomains", false);
	}

	public boolean showAttributes() {
		return flag("showAttributes", false);
	}

	public Flag showEmptyFields() {
		return flagSetting("showEmptyFields");
	}

	public Flag showEmptyRows() {
		return flagSetting("showEmptyRows");
	}

	public boolean showFees() {
		return flag("showFees", false);
	}

	public Flag showLevel() {
		return flagSetting("showLevel");
	}

	/**
	 * Reads "skipFullRevocation", a key apart from "revocationSkippedForAll" above.
	 */
	public boolean skipFullRevocation() {
		return flag("skipFullRevocation", false);
	}

	public boolean skipRevisionRevocation() {
		return flag("skipRevisionRevocation", false);
	}

	/**
	 * Returned as a Flag, so a caller can tell an explicit false from an unset key with isDefined
	 * before choosing a sort order.
	 */
	public Flag sortAscending() {
		return flagSetting("sortAscending");
	}

	public boolean usePriceTiers() {
		return flag("usePriceTiers", false);
	}

	public boolean useRecentAuthentication() {
		return flag("useRecentAuthentication", false);
	}

	public boolean usesInstructorRoles() {
		return flag("usesInstructorRoles", false);
	}

	/** A setting that is on or off. */
	public static final class Flag {

		private final String key;
		private final boolean on;
		/**
		 * Kept apart from on so that a caller can tell a setting given as off from one not given
		 * at all. isSet reports on, not this field.
		 */
		private final boolean defined;

		/**
		 * Package-private, so holders are made only by code in this package, such as the section
		 * helpers.
		 */
		Flag(String key, boolean on, boolean defined) {
			this.key = key;
			this.on = on;
			this.defined = defined;
		}

		public String getKey() {
			return key;
		}

		/** Whether the setting is given at all. */
		public boolean isDefined() {
			return defined;
		}

		/**
		 * isEnabled, isOn, isSet, isTrue, getBoolean and getValue all return the same on field,
		 * and get() returns it boxed. None of them tells whether the setting was given; only
		 * isDefined does.
		 */
		public boolean isEnabled() {
			return on;
		}

		public boolean isOn() {
			return on;
		}

		public boolean isSet() {
			return on;
		}

		public boolean isTrue() {
			return on;
		}

		public boolean getBoolean() {
			return on;
		}

		public boolean getValue() {
			return on;
		}

		/**
		 * Autoboxes the primitive, so it never returns null.
		 */
		public Boolean get() {
			return on;
		}
	}

	/** A text setting; empty when not given. */
	public static final class Text {

		private final String key;
		private final String value;

		/**
		 * Keeps both strings exactly as given; nothing here trims or checks them.
		 */
		Text(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public String get() {
			return value;
		}

		/** The id of the message template the setting names. */
		public String getTemplateId() {
			// Returns the same string as getValue and get; the holder does not look up the
			// template itself.
			return value;
		}
	}

	/** A setting whose value is sent as the value of an HTTP header. */
	public static final class Header {

		private final String value;

		Header(String key, String value) {
			this.value = value;
		}

		/** The value as a header carries it: trimmed, on one line. */
		public String toHeaderValue() {
			// Trims the ends, then turns each run of carriage returns and line feeds into one
			// space. For example, "a\r\n b" becomes "a  b", with two spaces: one from the folded
			// break and one that was already there. The result therefore never spans lines.
			return value.trim().replaceAll("[\\r\\n]+", " ");
		}
	}

	/** A whole-number setting; 0 when not given. */
	public static final class Number {

		private final String key;
		private final int value;

		/**
		 * Stores the int exactly as given; its three getters below all return it.
		 */
		Number(String key, int value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public int getValue() {
			return value;
		}

		/**
		 * getValue, getInt and getIntValue all return the same int.
		 */
		public int getInt() {
			return value;
		}

		public int getIntValue() {
			return value;
		}
	}

	/** A list setting. */
	public static final class Values {

		private final String key;
		private final List<String> values;

		/**
		 * Keeps the list it is handed, and getValues returns that same list object. Whether the
		 * list can be changed depends on what valuesSetting passed in.
		 */
		Values(String key, List<String> values) {
			this.key = key;
			this.values = values;
		}

		public String getKey() {
			return key;
		}

		public List<String> getValues() {
			return values;
		}
	}

	/** A block of site-made content (HTML) that pages show where the setting is given. */
	public static final class Content {

		private final SettingsSection section;
		private final String key;

		/**
		 * Holds the section itself rather than a value, so that render can read the shared map
		 * later.
		 */
		Content(SettingsSection section, String key) {
			this.section = section;
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public String getPropertyKey() {
			return key;
		}

		/** The content to show on the given view; empty when none is given. */
		public String render(ViewContext view) {
			// Reads from the section's shared Properties at each call, so a change to the values
			// shows on the next render. An absent key gives "" rather than null. The view argument
			// plays no part in the lookup.
			String value = section.values.getProperty(key);
			return value == null ? "" : value;
		}
	}

	/** Labels the site gives to codes; a code without a label stands for itself. */
	public static final class Labels {

		private final Properties values;
		private final String prefix;

		Labels(Properties values, String prefix) {
			this.values = values;
			this.prefix = prefix;
		}

		/**
		 * With a prefix of "labels." and the entry labels.PND=Pending, get("PND") gives "Pending"
		 * and get("XYZ") gives "XYZ".
		 */
		public String get(String code) {
			// Without this check, string concatenation would look up a key ending in "null" and
			// return the word null as a label.
			if (code == null) {
				return null;
			}
			// The code doubles as the fallback, so a code without an entry stands for itself.
			return values.getProperty(prefix + code, code);
		}
	}

	/** The settings under "accessCodes". */
	public static final class AccessCodes extends SettingsSection {

		/**
		 * Every section class below has this shape: a package-private constructor that passes the
		 * shared values and its full prefix to SettingsSection, and getters whose keys are
		 * relative to that prefix.
		 */
		AccessCodes(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * The key is "accessCodes.mixedCase" when this section is reached through the root's
		 * accessCodes field.
		 */
		public boolean isMixedCase() {
			return flag("mixedCase", false);
		}
	}

	/** The settings under "enrollmentOptions". */
	public static final class EnrollmentOptions extends SettingsSection {

		EnrollmentOptions(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * "enrollmentOptions.mode", with "standard" as the fallback; it is separate from the root
		 * "mode" key.
		 */
		public String getMode() {
			return text("mode", "standard");
		}

		public boolean isWithdrawalImmediate() {
			return flag("withdrawalImmediate", false);
		}
	}

	/** The settings under "accountSettings". */
	public static final class AccountSettings extends SettingsSection {

		AccountSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isMultiAccount() {
			return flag("multiAccount", false);
		}

		public boolean isPrimaryEmailEnabled() {
			return flag("primaryEmailEnabled", false);
		}

		public boolean isSecondaryEmailEnabled() {
			return flag("secondaryEmailEnabled", false);
		}

		public boolean isSectionVisible() {
			return flag("sectionVisible", false);
		}
	}

	/** The settings under "appraisalSettings". */
	public static final class AppraisalSettings extends SettingsSection {

		AppraisalSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isAppraiserEmailEnabled() {
			return flag("appraiserEmailEnabled", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}
	}

	/** The settings under "assessmentSettings". */
	public static final class AssessmentSettings extends SettingsSection {

		AssessmentSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isDisabled() {
			return flag("disabled", false);
		}

		public boolean isDurationHidden() {
			return flag("durationHidden", false);
		}

		public boolean isSimpleResultMode() {
			return flag("simpleResultMode", false);
		}

		public boolean isTotalsEnabled() {
			return flag("totalsEnabled", false);
		}

		/** Whether question pool names are Huthwaite codes. */
		public boolean isHuthwaiteCodeEnabled() {
			return flag("huthwaiteCodeEnabled", false);
		}

		/** Whether a saved question pool grants the permissions of a permission template. */
		public boolean isPermissionTemplateEnabled() {
			return flag("permissionTemplateEnabled", false);
		}
	}

	/** The settings under "attributeSettings". */
	public static final class AttributeSettings extends SettingsSection {

		AttributeSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getDefaults() {
			return text("defaults", "");
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}
	}

	/** The settings under "bIConfigForm". */
	public static final class BIConfigForm extends SettingsSection {

		BIConfigForm(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * The grace-period flag at "bIConfigForm.gracePeriodEnabled". CertificationConfig has its
		 * own "certificationConfig.gracePeriodEnabled"; the two are read apart.
		 */
		public boolean isGracePeriodEnabled() {
			return flag("gracePeriodEnabled", false);
		}
	}

	/** The settings under "branding". */
	public static final class Branding extends SettingsSection {

		Branding(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * The logo address as raw text, empty when unset.
		 */
		public String getLogoUrl() {
			return text("logoUrl", "");
		}
	}

	/** The settings under "displaySettings". */
	public static final class DisplaySettings extends SettingsSection {

		DisplaySettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/** Whether pages show their advanced parts. */
		public boolean isAdvancedMode() {
			// This section is reached two ways. The root's getDisplaySettings reads
			// "displaySettings.advancedMode"; CatalogSettings.getDisplaySettings reads
			// "catalogSettings.displaySettings.advancedMode".
			return flag("advancedMode", false);
		}

		public String getViewMode() {
			return text("viewMode", "list");
		}

		/**
		 * 3 when "depth" is unset under this section; OrganizationPath has its own depth key with
		 * the same fallback.
		 */
		public int getDepth() {
			return number("depth", 3);
		}

		public String getMode() {
			return text("mode", "standard");
		}

		public boolean isDirectLinkEnabled() {
			return flag("directLinkEnabled", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		public boolean isRecordLinkShown() {
			return flag("recordLinkShown", false);
		}

		public boolean isSessionListShown() {
			return flag("sessionListShown", false);
		}

		public boolean isShowCode() {
			return flag("showCode", false);
		}

		public boolean isShowEmptyFields() {
			return flag("showEmptyFields", false);
		}

		public boolean isSortingEnabled() {
			return flag("sortingEnabled", false);
		}
	}

	/** The settings under "catalogSettings". */
	public static final class CatalogSettings extends SettingsSection {

		CatalogSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/** The cart of the user: the items the user put into it to enroll learners in or order. */
		public com.lorlator.cart.Checkout getCheckout(String userId) {
			// Passes userId on unchanged to Checkout.forUser; no setting is read on the way.
			return com.lorlator.cart.Checkout.forUser(userId);
		}

		/** The dynamic attributes defined for the scope, as the catalog's registry reads them. */
		public com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition getAttributeDefinition(
				com.lorlator.appl.catalog.dynamicattributes.AttributeScope scope, java.sql.Connection connection, boolean includeInactive) {
			// Builds a new CatalogRegistry on each call from ContextManager.current(), the
			// installed context, not from the settings this section was made from. Before a
			// context is installed that argument is null, as current() above allows for. The
			// connection is handed on, and it is not closed here.
			return new com.lorlator.appl.registry.CatalogRegistry(ContextManager.current()).getAttributeDefinition(scope, connection, includeInactive);
		}

		public String getDefaultView() {
			return text("defaultView", "list");
		}

		public DisplaySettings getDisplaySettings() {
			// Nests one level deeper. Under the root, the prefix here is
			// "catalogSettings.displaySettings.", so isAdvancedMode reads
			// "catalogSettings.displaySettings.advancedMode".
			return new DisplaySettings(values, prefix + "displaySettings.");
		}

		public boolean isAdditionalInfoEnabled() {
			return flag("additionalInfoEnabled", false);
		}

		public boolean isCatalogEnabled() {
			return flag("catalogEnabled", false);
		}

		public boolean isCatalogLinkEnabled() {
			return flag("catalogLinkEnabled", false);
		}

		public boolean isCloneEnabled() {
			return flag("cloneEnabled", false);
		}

		public boolean isCostAccountingDisabled() {
			return flag("costAccountingDisabled", false);
		}

		public boolean isCourseAdminLinkEnabled() {
			return flag("courseAdminLinkEnabled", false);
		}

		public boolean isForumLinkHidden() {
			return flag("forumLinkHidden", false);
		}

		public boolean isPeerInfoHidden() {
			return flag("peerInfoHidden", false);
		}

		public boolean isPendingInvitationShown() {
			return flag("pendingInvitationShown", false);
		}

		public boolean isPricingShown() {
			return flag("pricingShown", false);
		}

		public boolean isSessionContextEnabled() {
			return flag("sessionContextEnabled", false);
		}

		/** Whether course pages show the short form of their details. */
		public boolean isCompactMode() {
			return flag("compactMode", false);
		}

		/** Whether course pages leave out the link to register interest. */
		public boolean isRegisterHidden() {
			return flag("registerHidden", false);
		}

		/** Whether the sessions a user is pending or invited in count among those offered. */
		public boolean isPendingIncluded() {
			return flag("pendingIncluded", false);
		}

		/** Whether course pages list the course's fixed prices for numbers of seats. */
		public boolean isPriceBreakdownShown() {
			return flag("priceBreakdownShown", false);
		}
	}

	/** The settings under "categorySettings". */
	public static final class CategorySettings extends SettingsSection {

		CategorySettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getDefaultCategory() {
			return text("defaultCategory", "");
		}
	}

	/** The settings under "certificationConfig". */
	public static final class CertificationConfig extends SettingsSection {

		CertificationConfig(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isGracePeriodEnabled() {
			return flag("gracePeriodEnabled", false);
		}

		public boolean isSignerSelectionEnabled() {
			return flag("signerSelectionEnabled", false);
		}

		public String getImageUrl() {
			return text("imageUrl", "");
		}
	}

	/** The settings under "certificationSettings". */
	public static final class CertificationSettings extends SettingsSection {

		CertificationSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isAdvancedEnabled() {
			return flag("advancedEnabled", false);
		}

		public boolean isLanguageSectionEnabled() {
			return flag("languageSectionEnabled", false);
		}
	}

	/** The settings under "client". */
	public static final class Client extends SettingsSection {

		Client(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isAccessible() {
			return flag("accessible", false);
		}

		public boolean isMobile() {
			return flag("mobile", false);
		}
	}

	/** The settings under "courseConfig". */
	public static final class CourseConfig extends SettingsSection {

		CourseConfig(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Returned as one raw string; no splitting into separate types is done here.
		 */
		public String getExcludedTypes() {
			return text("excludedTypes", "");
		}
	}

	/** The settings under "courseSettings". */
	public static final class CourseSettings extends SettingsSection {

		CourseSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getHiddenStatuses() {
			return text("hiddenStatuses", "");
		}

		public Flag getLaunchSettings() {
			// A Flag at "courseSettings.launchSettings", within this section. It is not the root's
			// "launchSettings." section, which getLaunchSettings builds.
			return flagSetting("launchSettings");
		}

		public boolean isDisplayCoursePid() {
			return flag("displayCoursePid", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		public boolean isPendingSessionEnabled() {
			return flag("pendingSessionEnabled", false);
		}

		public boolean isPendingSessionListEnabled() {
			return flag("pendingSessionListEnabled", false);
		}

		public boolean isPrerequisiteOptionEnabled() {
			return flag("prerequisiteOptionEnabled", false);
		}

		public boolean isStandaloneEnabled() {
			return flag("standaloneEnabled", false);
		}
	}

	/** The settings under "customFieldSettings". */
	public static final class CustomFieldSettings extends SettingsSection {

		CustomFieldSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public Flag getAvailabilitySettings() {
			return flagSetting("availabilitySettings");
		}

		/**
		 * The key is "hasValueList". The numbered overload below reads "valueList.<n>", without
		 * the "has", so the two are separate settings.
		 */
		public boolean hasValueList() {
			return flag("hasValueList", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		/** The setting for the field with the given number. */
		public boolean hasValueList(int field) {
			// Field 4 reads "customFieldSettings.valueList.4". Any int forms a key, and a missing
			// key reads as false.
			return flag("valueList." + field, false);
		}

		/** The setting for the field with the given number. */
		public boolean isEnabled(int field) {
			// "enabled.<n>" is read apart from the plain "enabled" key above, so turning the
			// section on does not turn on any numbered field.
			return flag("enabled." + field, false);
		}
	}

	/** The settings under "customSettings". */
	public static final class CustomSettings extends SettingsSection {

		CustomSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isCustomDateEnabled() {
			return flag("customDateEnabled", false);
		}
	}

	/** The settings under "defaults". */
	public static final class Defaults extends SettingsSection {

		Defaults(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getDefaultImage() {
			return text("defaultImage", "");
		}

		public String getImageUrl() {
			return text("imageUrl", "");
		}

		public String getValue() {
			return text("value", "");
		}

		public boolean isFeatureOn() {
			return flag("featureOn", false);
		}

		public boolean isRestricted() {
			return flag("restricted", false);
		}
	}

	/** The settings under "displayOptions". */
	public static final class DisplayOptions extends SettingsSection {

		DisplayOptions(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Reached from the root under "displayOptions." and from UserAttributeSettings under
		 * "userAttributeSettings.displayOptions.".
		 */
		public boolean isEditorial() {
			return flag("editorial", false);
		}

		public boolean isStatusHidden() {
			return flag("statusHidden", false);
		}

		public boolean isTagsHidden() {
			return flag("tagsHidden", false);
		}

		public boolean isSelectorEnabled() {
			return flag("selectorEnabled", false);
		}
	}

	/** The settings under "domain". */
	public static final class Domain extends SettingsSection {

		Domain(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * getId reads the key at each call. The id field below was read once, when this Domain was
		 * built, and getDomain builds a new one on every call.
		 */
		public String getId() {
			return text("id", "");
		}

		/** Setting "domain.id". */
		public final String id = text("id", "");
	}

	/** The settings under "editorSettings". */
	public static final class EditorSettings extends SettingsSection {

		EditorSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getEditorType() {
			return text("editorType", "html");
		}

		public boolean isExtendedEditorEnabled() {
			return flag("extendedEditorEnabled", false);
		}
	}

	/** The settings under "enrollmentSettings". */
	public static final class EnrollmentSettings extends SettingsSection {

		EnrollmentSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isBroadcastEnabled() {
			return flag("broadcastEnabled", false);
		}

		public boolean isSessionSelectionEnabled() {
			return flag("sessionSelectionEnabled", false);
		}
	}

	/** The settings under "exportConfig". */
	public static final class ExportConfig extends SettingsSection {

		ExportConfig(Properties values, String prefix) {
			// The code field is filled just after this super call. It therefore holds the value as
			// it stood when getExportConfig was called.
			super(values, prefix);
		}

		/** Setting "exportConfig.code". */
		public final String code = text("code", "");
	}

	/** The settings under "featureFlags". */
	public static final class FeatureFlags extends SettingsSection {

		FeatureFlags(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isLinkEnabled() {
			return flag("linkEnabled", false);
		}
	}

	/** The settings under "featureSettings". */
	public static final class FeatureSettings extends SettingsSection {

		FeatureSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isCustomPoolCodeEnabled() {
			return flag("customPoolCodeEnabled", false);
		}

		public boolean isFeatureActive() {
			return flag("featureActive", false);
		}

		public boolean isRulesEnabled() {
			return flag("rulesEnabled", false);
		}

		public boolean isTemplatePermissionSyncEnabled() {
			return flag("templatePermissionSyncEnabled", false);
		}
	}

	/** The settings under "organizationFeatures". */
	public static final class OrganizationFeatures extends SettingsSection {

		/**
		 * Reached through Features.getOrganizationFeatures, so under the root its key is
		 * "features.organizationFeatures.groupEnabled".
		 */
		OrganizationFeatures(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isGroupEnabled() {
			return flag("groupEnabled", false);
		}
	}

	/** The settings under "viewTemplates". */
	public static final class ViewTemplates extends SettingsSection {

		/**
		 * Reached through Features.getViewTemplates, under "features.viewTemplates.".
		 */
		ViewTemplates(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isDisabled() {
			return flag("disabled", false);
		}
	}

	/** The settings under "features". */
	public static final class Features extends SettingsSection {

		Features(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean allowsEmptySelection() {
			return flag("allowsEmptySelection", false);
		}

		/** Whether self-registration runs the site's custom registration steps. */
		public boolean isCustomRegistration() {
			return flag("customRegistration", false);
		}

		/** Whether new users are placed in the fixed organizations under the registration root, choosing none. */
		public boolean isFixedOrganization() {
			return flag("fixedOrganization", false);
		}

		/** Whether the organizations stand in one flat list, not a tree. */
		public boolean isFlatOrganization() {
			return flag("flatOrganization", false);
		}

		/**
		 * A Flag field of this section, read at "features.dateFiltering" when getFeatures built
		 * this object. It is not the root's "dateFilterSetting".
		 */
		public final Flag dateFiltering = flagSetting("dateFiltering");

		public OrganizationFeatures getOrganizationFeatures() {
			// The new section's prefix is this one plus "organizationFeatures.".
			return new OrganizationFeatures(values, prefix + "organizationFeatures.");
		}

		public Flag getQuestionPoolFeature() {
			return flagSetting("questionPoolFeature");
		}

		public ViewTemplates getViewTemplates() {
			return new ViewTemplates(values, prefix + "viewTemplates.");
		}

		/**
		 * With no argument, has() reads a setting literally named "has". The has(Enum) overload
		 * further down forms its key from a constant's name instead.
		 */
		public boolean has() {
			return flag("has", false);
		}

		public boolean isAdditionalInfoEnabled() {
			return flag("additionalInfoEnabled", false);
		}

		/**
		 * The alternate cache's "enabled" and "forced" keys are separate; neither one is derived
		 * from the other.
		 */
		public boolean isAlternateCacheEnabled() {
			return flag("alternateCacheEnabled", false);
		}

		public boolean isAlternateCacheForced() {
			return flag("alternateCacheForced", false);
		}

		public boolean isAlternateLayout() {
			return flag("alternateLayout", false);
		}

		public boolean isAttributeAccessEnabled() {
			return flag("attributeAccessEnabled", false);
		}

		public boolean isAttributeReviewEnabled() {
			return flag("attributeReviewEnabled", false);
		}

		public boolean isAttributesEnabled() {
			return flag("attributesEnabled", false);
		}

		public boolean isCacheEnabled() {
			return flag("cacheEnabled", false);
		}

		public boolean isCatalogSettingsEnabled() {
			return flag("catalogSettingsEnabled", false);
		}

		public boolean isConditionFilterEnabled() {
			return flag("conditionFilterEnabled", false);
		}

		public boolean isCorporate() {
			return flag("corporate", false);
		}

		public boolean isCourseImagesEnabled() {
			return flag("courseImagesEnabled", false);
		}

		public boolean isCustomAppraisal() {
			return flag("customAppraisal", false);
		}

		public boolean isCustomAttributesEnabled() {
			return flag("customAttributesEnabled", false);
		}

		/**
		 * "features.customDateEnabled" is separate from "customSettings.customDateEnabled", which
		 * CustomSettings reads.
		 */
		public boolean isCustomDateEnabled() {
			return flag("customDateEnabled", false);
		}

		public boolean isCustomFeatureEnabled() {
			return flag("customFeatureEnabled", false);
		}

		public boolean isCustomOrganization() {
			return flag("customOrganization", false);
		}

		public boolean isCustomShopEnabled() {
			return flag("customShopEnabled", false);
		}

		public boolean isCustomized() {
			return flag("customized", false);
		}

		public boolean isDisplayToggleEnabled() {
			return flag("displayToggleEnabled", false);
		}

		public boolean isDynamicAttributesEnabled() {
			return flag("dynamicAttributesEnabled", false);
		}

		public boolean isEAssignmentEnabled() {
			return flag("eAssignmentEnabled", false);
		}

		public boolean isEditingEnabled() {
			return flag("editingEnabled", false);
		}

		public boolean isEmbedded() {
			return flag("embedded", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		public boolean isExchangeEnabled() {
			return flag("exchangeEnabled", false);
		}

		public boolean isExpenseHidden() {
			return flag("expenseHidden", false);
		}

		public boolean isExtended() {
			return flag("extended", false);
		}

		public boolean isExtendedMode() {
			return flag("extendedMode", false);
		}

		public boolean isGradeSync() {
			return flag("gradeSync", false);
		}

		public boolean isItemFilterEnabled() {
			return flag("itemFilterEnabled", false);
		}

		public boolean isLaunchWrapperEnabled() {
			return flag("launchWrapperEnabled", false);
		}

		public boolean isLimitedMode() {
			return flag("limitedMode", false);
		}

		public boolean isMultiEditEnabled() {
			return flag("multiEditEnabled", false);
		}

		public boolean isMultiSessionEnabled() {
			return flag("multiSessionEnabled", false);
		}

		public boolean isOptionMenuEnabled() {
			return flag("optionMenuEnabled", false);
		}

		public boolean isPortalLayout() {
			return flag("portalLayout", false);
		}

		public boolean isPromotionEnabled() {
			return flag("promotionEnabled", false);
		}

		/**
		 * Read apart from the root key "publicAccessEnabled".
		 */
		public boolean isPublicAccessEnabled() {
			return flag("publicAccessEnabled", false);
		}

		public boolean isRedesignEnabled() {
			return flag("redesignEnabled", false);
		}

		public boolean isRemoteCacheEnabled() {
			return flag("remoteCacheEnabled", false);
		}

		public boolean isResourcesHidden() {
			return flag("resourcesHidden", false);
		}

		public boolean isSearchEnabled() {
			return flag("searchEnabled", false);
		}

		public boolean isSessionDateLayout() {
			return flag("sessionDateLayout", false);
		}

		public boolean isShowAllSessions() {
			return flag("showAllSessions", false);
		}

		public boolean isSimpleLayout() {
			return flag("simpleLayout", false);
		}

		public boolean isSupervisorReviewEnabled() {
			return flag("supervisorReviewEnabled", false);
		}

		public boolean isTitleDisabled() {
			return flag("titleDisabled", false);
		}

		public boolean isUserSpecificReports() {
			return flag("userSpecificReports", false);
		}

		public boolean isViewAllLinkEnabled() {
			return flag("viewAllLinkEnabled", false);
		}

		public boolean isWaitlistEnabled() {
			return flag("waitlistEnabled", false);
		}

		/**
		 * Returned as text, not as a flag, and empty when unset.
		 */
		public String overridesSeats() {
			return text("overridesSeats", "");
		}

		public boolean showActions() {
			return flag("showActions", false);
		}

		/**
		 * "features.showDates" is separate from the root "showDates" that the root's showDates
		 * method reads.
		 */
		public boolean showDates() {
			return flag("showDates", false);
		}

		public boolean showModuleDetails() {
			return flag("showModuleDetails", false);
		}

		public boolean showNames() {
			return flag("showNames", false);
		}

		public boolean useAlternateHeading() {
			return flag("useAlternateHeading", false);
		}

		public boolean useStoredTitle() {
			return flag("useStoredTitle", false);
		}

		/** Whether the feature named like the given right is switched on. */
		public boolean has(Enum<?> feature) {
			// Uses the constant's exact name, case and underscores included. A constant WAITLIST
			// reads "features.WAITLIST", a different key from "features.waitlistEnabled", which
			// isWaitlistEnabled reads. A null feature throws NullPointerException when name() is
			// called.
			return flag(feature.name(), false);
		}

		/** Whether the rules of unit registration (optional and refresher units of a program) are checked. */
		public boolean isUnitRegistrationEnabled() {
			return flag("unitRegistrationEnabled", false);
		}

		/** Whether programs marked for it are enrolled by the site's own enrollment. */
		public boolean isCustomEnrollmentEnabled() {
			return flag("customEnrollmentEnabled", false);
		}

		/** Whether a program whose session asks the learner to choose is left for the learner to choose in. */
		public boolean isSessionPromptEnabled() {
			return flag("sessionPromptEnabled", false);
		}
	}

	/** The settings under "fieldSettings". */
	public static final class FieldSettings extends SettingsSection {

		FieldSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getDefaultScreenName() {
			return text("defaultScreenName", "");
		}

		public String getDefaultUserId() {
			return text("defaultUserId", "");
		}
	}

	/** The settings under "gradeConfig". */
	public static final class GradeConfig extends SettingsSection {

		GradeConfig(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * The raw list, which getGradeScaleMap below parses.
		 */
		public String getGradeScales() {
			return text("gradeScales", "");
		}

		/** The grade scales by code, in their order: the setting lists them as code=label, comma separated (a code alone is its own label). */
		public java.util.Map<String, String> getGradeScaleMap() {
			// A LinkedHashMap keeps the scales in the order in which the setting lists them.
			java.util.Map<String, String> scales = new java.util.LinkedHashMap<String, String>();
			// Splitting "A=Excellent, B , ,C=" on commas gives "A=Excellent", " B ", " " and "C=".
			// An empty setting gives one empty piece, which leads to an empty map.
			for (String entry : getGradeScales().split(",")) {
				String item = entry.trim();
				// Skips the blank pieces that doubled or trailing commas leave behind.
				if (item.isEmpty()) {
					continue;
				}
				// Only the first '=' splits. For example, "X=a=b" gives the code X and the label
				// "a=b".
				int equals = item.indexOf('=');
				String code = equals < 0 ? item : item.substring(0, equals).trim();
				// "B" maps to itself and "C=" maps to an empty label. A code listed twice keeps
				// its first position but takes the later label.
				scales.put(code, equals < 0 ? code : item.substring(equals + 1).trim());
			}
			return scales;
		}
	}

	/** The settings under "hierarchySettings". */
	public static final class HierarchySettings extends SettingsSection {

		HierarchySettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public int getLevel() {
			// 1 when "hierarchySettings.level" is unset.
			return number("level", 1);
		}
	}

	/** The settings under "homeOptions". */
	public static final class HomeOptions extends SettingsSection {

		HomeOptions(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		public boolean isShortcutLinkEnabled() {
			return flag("shortcutLinkEnabled", false);
		}
	}

	/** The settings under "impersonation". */
	public static final class Impersonation extends SettingsSection {

		Impersonation(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isRestrictAttributeExtensions() {
			return flag("restrictAttributeExtensions", false);
		}
	}

	/** The settings under "integrationSettings". */
	public static final class IntegrationSettings extends SettingsSection {

		IntegrationSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Returned as raw text; this section does no parsing of it.
		 */
		public String getLmsCredentials() {
			return text("lmsCredentials", "");
		}
	}

	/** The settings under "jobProfileSettings". */
	public static final class JobProfileSettings extends SettingsSection {

		JobProfileSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isExpirationEnabled() {
			return flag("expirationEnabled", false);
		}

		public boolean isUnassignAllowed() {
			return flag("unassignAllowed", false);
		}
	}

	/** The settings under "launchSettings". */
	public static final class LaunchSettings extends SettingsSection {

		LaunchSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isKnowledgeCenterLaunch() {
			return flag("knowledgeCenterLaunch", false);
		}
	}

	/** The settings under "limitSettings". */
	public static final class LimitSettings extends SettingsSection {

		LimitSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public int getLimit() {
			return number("limit", 0);
		}
	}

	/** The settings under "localeSettings". */
	public static final class LocaleSettings extends SettingsSection {

		LocaleSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getDateFormat() {
			return text("dateFormat", "yyyy-MM-dd");
		}

		public String getLanguage() {
			return text("language", "en");
		}

		public TimeZone getZone() {
			// TimeZone.getTimeZone returns GMT for an ID it does not know, so a misspelled
			// "localeSettings.zone" gives GMT rather than an error. When the key is unset, the
			// JVM's default zone ID is used.
			return TimeZone.getTimeZone(text("zone", TimeZone.getDefault().getID()));
		}
	}

	/** The settings under "mailConfig". */
	public static final class MailConfig extends SettingsSection {

		MailConfig(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getSenderAddress() {
			return text("senderAddress", "noreply@localhost");
		}
	}

	/** The settings under "mailSettings". */
	public static final class MailSettings extends SettingsSection {

		MailSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * "disabled" and "mailDisabled" are separate keys in this section; each is read on its
		 * own.
		 */
		public boolean isDisabled() {
			return flag("disabled", false);
		}

		public boolean isMailDisabled() {
			return flag("mailDisabled", false);
		}
	}

	/** The settings under "moduleSettings". */
	public static final class ModuleSettings extends SettingsSection {

		ModuleSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isCompletedModulesEnabled() {
			return flag("completedModulesEnabled", false);
		}

		public boolean isTeamViewEnabled() {
			return flag("teamViewEnabled", false);
		}
	}

	/** The settings under "options". */
	public static final class Options extends SettingsSection {

		Options(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getKeys() {
			return text("keys", "");
		}

		/**
		 * "options.roles", separate from the root "roles" that the root's getRoles reads.
		 */
		public String getRoles() {
			return text("roles", "");
		}

		public boolean isAdvancedSchedulingEnabled() {
			return flag("advancedSchedulingEnabled", false);
		}

		/** Whether status lists show only their active entries. */
		public boolean isActiveFilterEnabled() {
			return flag("activeFilterEnabled", false);
		}

		/** Whether status lists show only the entries that can be followed. */
		public boolean isEnabledOnlyFilter() {
			return flag("enabledOnlyFilter", false);
		}

		public boolean isDynamicAccessMenu() {
			return flag("dynamicAccessMenu", false);
		}

		/** Whether the learning record and enrollment action endpoints are switched off. */
		public boolean isLearningActionsDisabled() {
			return flag("learningActionsDisabled", false);
		}

		public boolean isAlternateHeading() {
			return flag("alternateHeading", false);
		}

		public boolean isAlternateNameFallback() {
			return flag("alternateNameFallback", false);
		}

		/**
		 * "options.alternateTitle" is separate from the root useAlternateTitle field.
		 */
		public boolean isAlternateTitle() {
			return flag("alternateTitle", false);
		}

		public boolean isAssignmentOrganizationUsed() {
			return flag("assignmentOrganizationUsed", false);
		}

		public boolean isAutoExtendEnrollment() {
			return flag("autoExtendEnrollment", false);
		}

		public boolean isConfirmLaunchEnabled() {
			return flag("confirmLaunchEnabled", false);
		}

		public boolean isCurriculumEnabled() {
			return flag("curriculumEnabled", false);
		}

		public boolean isCustomSearchEnabled() {
			return flag("customSearchEnabled", false);
		}

		public boolean isDisplayAllGroups() {
			return flag("displayAllGroups", false);
		}

		public boolean isEditable() {
			return flag("editable", false);
		}

		public boolean isEnforceCurrentVersion() {
			return flag("enforceCurrentVersion", false);
		}

		public boolean isFilterEnabled() {
			return flag("filterEnabled", false);
		}

		public boolean isManageable() {
			return flag("manageable", false);
		}

		public boolean isOptionSectionEnabled() {
			return flag("optionSectionEnabled", false);
		}

		public boolean isOptionalFilterEnabled() {
			return flag("optionalFilterEnabled", false);
		}

		public boolean isOrganizationDisplayEnabled() {
			return flag("organizationDisplayEnabled", false);
		}

		public boolean isOrganizationSetupEnabled() {
			return flag("organizationSetupEnabled", false);
		}

		/**
		 * "popupLaunch" and "popupLaunchEnabled" are two keys, read independently.
		 */
		public boolean isPopupLaunch() {
			return flag("popupLaunch", false);
		}

		public boolean isPopupLaunchEnabled() {
			return flag("popupLaunchEnabled", false);
		}

		public boolean isPortfolioNetEnabled() {
			return flag("portfolioNetEnabled", false);
		}

		public boolean isPreventUnenrollment() {
			return flag("preventUnenrollment", false);
		}

		public boolean isRawValueMode() {
			return flag("rawValueMode", false);
		}

		public boolean isRecordsHidden() {
			return flag("recordsHidden", false);
		}

		public boolean isReducedMode() {
			return flag("reducedMode", false);
		}

		public boolean isRequiredFilterEnabled() {
			return flag("requiredFilterEnabled", false);
		}

		/**
		 * "restricted" and "restrictedMode" are separate keys in this section.
		 */
		public boolean isRestricted() {
			return flag("restricted", false);
		}

		public boolean isRestrictedMode() {
			return flag("restrictedMode", false);
		}

		public boolean isReviewEnabled() {
			return flag("reviewEnabled", false);
		}

		public boolean isSecondaryNameEnabled() {
			return flag("secondaryNameEnabled", false);
		}

		public boolean isSessionSwitchEnabled() {
			return flag("sessionSwitchEnabled", false);
		}

		public boolean isSimpleMode() {
			return flag("simpleMode", false);
		}

		public boolean isSortEnabled() {
			return flag("sortEnabled", false);
		}

		public boolean isTrackingEnabled() {
			return flag("trackingEnabled", false);
		}

		public boolean isTranslationDisabled() {
			return flag("translationDisabled", false);
		}

		/** Whether the menus offer the site's mobile pages. */
		public boolean isMobileMenuEnabled() {
			return flag("mobileMenuEnabled", false);
		}

		/** Whether the side menu offers the user's notifications and profile. */
		public boolean isActionMenuEnabled() {
			return flag("actionMenuEnabled", false);
		}

		/** Whether the preferences stand in the main menu rather than beside it. */
		public boolean isPreferencesInMainMenu() {
			return flag("preferencesInMainMenu", false);
		}
	}

	/** The settings under "organizationConfiguration". */
	public static final class OrganizationConfiguration extends SettingsSection {

		OrganizationConfiguration(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isOrgVisibilityEnabled() {
			return flag("orgVisibilityEnabled", false);
		}
	}

	/** The settings under "organizationDisplay". */
	public static final class OrganizationDisplay extends SettingsSection {

		OrganizationDisplay(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean showsMultipleNames() {
			return flag("showsMultipleNames", false);
		}
	}

	/** The settings under "organizationPath". */
	public static final class OrganizationPath extends SettingsSection {

		OrganizationPath(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * 3 when "organizationPath.depth" is unset.
		 */
		public int getDepth() {
			return number("depth", 3);
		}
	}

	/** The settings under "titleSettings": the longest title a module's editor takes. */
	public static final class TitleSettings extends SettingsSection {

		TitleSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public int getMaxLength() {
			// 255 when "titleSettings.maxLength" is unset; the value is taken as given otherwise.
			return number("maxLength", 255);
		}
	}

	/** The settings under "organizationSettings". */
	public static final class OrganizationSettings extends SettingsSection {

		OrganizationSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		public boolean isGlobalAccess() {
			return flag("globalAccess", false);
		}

		public boolean isInherited() {
			return flag("inherited", false);
		}

		public boolean isLocalized() {
			return flag("localized", false);
		}

		public boolean isMultiCompany() {
			return flag("multiCompany", false);
		}

		public boolean isOwnerFormRowEnabled() {
			return flag("ownerFormRowEnabled", false);
		}

		public boolean isPrimaryOrganizationEnabled() {
			return flag("primaryOrganizationEnabled", false);
		}
	}

	/** The settings under "passwordMaxLength". */
	public static final class PasswordMaxLength extends SettingsSection {

		PasswordMaxLength(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Returns text despite the int-like name, empty when unset, so the caller must parse it.
		 */
		public String intValue() {
			return text("intValue", "");
		}
	}

	/** The settings under "passwordStrengthCheck". */
	public static final class PasswordStrengthCheck extends SettingsSection {

		PasswordStrengthCheck(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Returns the text of "booleanValue", not a boolean; "" when unset.
		 */
		public String booleanValue() {
			return text("booleanValue", "");
		}
	}

	/** The settings under "passwordStrengthHigh". */
	public static final class PasswordStrengthHigh extends SettingsSection {

		PasswordStrengthHigh(Properties values, String prefix) {
			super(values, prefix);
		}

		public String intValue() {
			return text("intValue", "");
		}
	}

	/** The settings under "passwordStrengthLow". */
	public static final class PasswordStrengthLow extends SettingsSection {

		PasswordStrengthLow(Properties values, String prefix) {
			super(values, prefix);
		}

		public String intValue() {
			return text("intValue", "");
		}
	}

	/** The settings under "flags". */
	public static final class Flags extends SettingsSection {

		Flags(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Reached only through PaymentSettings.getFlags, so its key is
		 * "paymentSettings.flags.allowed". The root's getFlags returns a plain Flag at "flags"
		 * instead.
		 */
		public boolean isAllowed() {
			return flag("allowed", false);
		}
	}

	/** The settings under "paymentSettings". */
	public static final class PaymentSettings extends SettingsSection {

		PaymentSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Nests under "paymentSettings.flags.".
		 */
		public Flags getFlags() {
			return new Flags(values, prefix + "flags.");
		}
	}

	/** The settings under "pdf". */
	public static final class Pdf extends SettingsSection {

		Pdf(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean hideSectionHeadings() {
			return flag("hideSectionHeadings", false);
		}
	}

	/** The settings under "policy". */
	public static final class Policy extends SettingsSection {

		Policy(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isDetailed() {
			return flag("detailed", false);
		}

		public boolean isHidden() {
			return flag("hidden", false);
		}

		public boolean isSelectable() {
			return flag("selectable", false);
		}
	}

	/** The settings under "portalSettings". */
	public static final class PortalSettings extends SettingsSection {

		PortalSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isClientPortal() {
			return flag("clientPortal", false);
		}

		/** The id of the widget page template the Home page shows where neither the user nor the group has one. */
		public String getHomepageTemplate() {
			return text("homepageTemplate", "");
		}
	}

	/** The settings under "profileConfig". */
	public static final class ProfileConfig extends SettingsSection {

		ProfileConfig(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isDefaultProfile() {
			return flag("defaultProfile", false);
		}
	}

	/** The settings under "profileSettings". */
	public static final class ProfileSettings extends SettingsSection {

		ProfileSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isProfileCompletionEnabled() {
			return flag("profileCompletionEnabled", false);
		}

		public boolean isReadOnlyAttributesEnabled() {
			return flag("readOnlyAttributesEnabled", false);
		}

		public boolean isUpdateAllowed() {
			return flag("updateAllowed", false);
		}
	}

	/** The settings under "propertySettings". */
	public static final class PropertySettings extends SettingsSection {

		PropertySettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public int getPropertyId() {
			return number("propertyId", 0);
		}
	}

	/** The settings under "registrationOptions". */
	public static final class RegistrationOptions extends SettingsSection {

		RegistrationOptions(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isMobileLayout() {
			return flag("mobileLayout", false);
		}

		public boolean isWizardEnabled() {
			return flag("wizardEnabled", false);
		}
	}

	/** The settings under "registrationSettings". */
	public static final class RegistrationSettings extends SettingsSection {

		RegistrationSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public Flag getBackOption() {
			return flagSetting("backOption");
		}

		/** Whether users may register themselves. */
		public boolean isEnabled() {
			return flag("enabled", false);
		}

		/** The login of the account the registration form starts from; none for a new account. */
		public String getLoginName() {
			return text("loginName", "");
		}

		/** Whether the registration form shows the education field. */
		public boolean isEducationShown() {
			return flag("educationShown", false);
		}

		/** Whether the registration form shows the income field. */
		public boolean isIncomeShown() {
			return flag("incomeShown", false);
		}

		/** Whether the registration form shows the employment field. */
		public boolean isEmploymentShown() {
			return flag("employmentShown", false);
		}

		/** Whether the registration form shows the ethnicity field. */
		public boolean isEthnicityShown() {
			return flag("ethnicityShown", false);
		}

		/** Whether the registration form shows the household field. */
		public boolean isHouseholdShown() {
			return flag("householdShown", false);
		}

		/** Whether the registration form shows the language field. */
		public boolean isLanguageShown() {
			return flag("languageShown", false);
		}

		/** Whether the registration form shows the email field. */
		public boolean isEmailShown() {
			return flag("emailShown", false);
		}

		/**
		 * For each field, "shown" and "required" are separate keys. Nothing here keeps a field
		 * that is required from being hidden.
		 */
		public boolean isEmailRequired() {
			return flag("emailRequired", false);
		}

		/** Whether the registration form shows the gender field. */
		public boolean isGenderShown() {
			return flag("genderShown", false);
		}

		public boolean isGenderRequired() {
			return flag("genderRequired", false);
		}

		/** Whether the registration form shows the birthYear field. */
		public boolean isBirthYearShown() {
			return flag("birthYearShown", false);
		}

		public boolean isBirthYearRequired() {
			return flag("birthYearRequired", false);
		}

		/** Whether the registration form shows the bundleField field. */
		public boolean isBundleFieldShown() {
			return flag("bundleFieldShown", false);
		}

		public boolean isBundleFieldRequired() {
			return flag("bundleFieldRequired", false);
		}

		/** Whether the registration form shows the choiceField field. */
		public boolean isChoiceFieldShown() {
			return flag("choiceFieldShown", false);
		}

		public boolean isChoiceFieldRequired() {
			return flag("choiceFieldRequired", false);
		}
	}

	/** The settings under "reportDefaults". */
	public static final class ReportDefaults extends SettingsSection {

		ReportDefaults(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * "reportDefaults.format" is separate from "reportSettings.outputFormat", though both fall
		 * back to "pdf".
		 */
		public String getFormat() {
			return text("format", "pdf");
		}
	}

	/** The settings under "reportSettings". */
	public static final class ReportSettings extends SettingsSection {

		ReportSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getDefaultExportFormat() {
			return text("defaultExportFormat", "");
		}

		public String getLocation() {
			// The location and the output directory are separate keys, and both fall back to
			// java.io.tmpdir, read afresh at each call.
			return text("location", System.getProperty("java.io.tmpdir"));
		}

		public String getOutputDirectory() {
			return text("outputDirectory", System.getProperty("java.io.tmpdir"));
		}

		public String getOutputFormat() {
			return text("outputFormat", "pdf");
		}

		public String getReportPath() {
			return text("reportPath", "reports");
		}

		public boolean hideQuestionHeadings() {
			return flag("hideQuestionHeadings", false);
		}

		public boolean isDetailShown() {
			return flag("detailShown", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		public boolean isEncoded() {
			return flag("encoded", false);
		}
	}

	/** The settings under "resourceSettings". */
	public static final class ResourceSettings extends SettingsSection {

		ResourceSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isDisabled() {
			return flag("disabled", false);
		}
	}

	/** The settings under "rootOrganization". */
	public static final class RootOrganization extends SettingsSection {

		RootOrganization(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * "rootOrganization.id" is separate from "domain.id" and "server.id".
		 */
		public String getId() {
			return text("id", "");
		}
	}

	/** The settings under "schedulingSettings". */
	public static final class SchedulingSettings extends SettingsSection {

		SchedulingSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isExtendedScheduling() {
			return flag("extendedScheduling", false);
		}
	}

	/** The settings under "scoreSettings". */
	public static final class ScoreSettings extends SettingsSection {

		ScoreSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * Both scores are returned as text with "0" as the fallback; parsing is left to the
		 * caller.
		 */
		public String getFallbackPassingScore() {
			return text("fallbackPassingScore", "0");
		}

		public String getPassingScore() {
			return text("passingScore", "0");
		}
	}

	/** The settings under "searchOptions". */
	public static final class SearchOptions extends SettingsSection {

		SearchOptions(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getMode() {
			return text("mode", "standard");
		}

		/** The most results a user search returns; 0 for no limit. */
		public int getUserResultLimit() {
			return number("userResultLimit", 0);
		}
	}

	/** The settings under "security". */
	public static final class Security extends SettingsSection {

		Security(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getCsrfSetting() {
			return text("csrfSetting", "");
		}

		public boolean isStrictLevelComparison() {
			return flag("strictLevelComparison", false);
		}
	}

	/** The settings under "securitySettings". */
	public static final class SecuritySettings extends SettingsSection {

		SecuritySettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/**
		 * "minLength", "minimumLength" and "passwordMinLength" are three separate keys, all
		 * returned as text.
		 */
		public String getMinLength() {
			return text("minLength", "");
		}

		public String getMinimumLength() {
			return text("minimumLength", "");
		}

		/** Whether the exam pages keep to the strict policy: no hierarchy level is preselected. */
		public boolean isStrict() {
			return flag("strict", false);
		}

		/** Whether the exam pages offer a filter by title. */
		public boolean isFilterEnabled() {
			return flag("filterEnabled", false);
		}

		public String getPasswordMinLength() {
			return text("passwordMinLength", "");
		}

		public boolean isRecentLoginSufficient() {
			return flag("recentLoginSufficient", false);
		}
	}

	/** The settings under "server". */
	public static final class Server extends SettingsSection {

		Server(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getId() {
			return text("id", "");
		}

		public String getName() {
			return text("name", "");
		}
	}

	/** The settings under "serverSettings". */
	public static final class ServerSettings extends SettingsSection {

		ServerSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getBaseUrl() {
			return text("baseUrl", "http://localhost:8080");
		}
	}

	/** The settings under "serviceSettings". */
	public static final class ServiceSettings extends SettingsSection {

		ServiceSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getMode() {
			return text("mode", "standard");
		}
	}

	/** The settings under "syncSettings". */
	public static final class SyncSettings extends SettingsSection {

		SyncSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getEndpoint() {
			return text("endpoint", "");
		}

		/**
		 * 30000 when unset; the same fallback as the root getTimeout, but read from its own key.
		 */
		public int getTimeout() {
			return number("timeout", 30000);
		}

		public boolean isDebug() {
			return flag("debug", false);
		}
	}

	/** The settings under "systemOptions". */
	public static final class SystemOptions extends SettingsSection {

		SystemOptions(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isCustomFieldsEnabled() {
			return flag("customFieldsEnabled", false);
		}

		public boolean isHeaderEnabled() {
			return flag("headerEnabled", false);
		}
	}

	/** The settings under "taskIntegration". */
	public static final class TaskIntegration extends SettingsSection {

		TaskIntegration(Properties values, String prefix) {
			// The endpoint field is read just after this super call, once per getTaskIntegration
			// call.
			super(values, prefix);
		}

		/** Setting "taskIntegration.endpoint". */
		public final String endpoint = text("endpoint", "");
	}

	/** The settings under "taskSettings". */
	public static final class TaskSettings extends SettingsSection {

		TaskSettings(Properties values, String prefix) {
			// Like TaskIntegration, the provider field holds the value read when getTaskSettings
			// built this object.
			super(values, prefix);
		}

		/** Setting "taskSettings.provider". */
		public final String provider = text("provider", "");
	}

	/** The settings under "testSettings". */
	public static final class TestSettings extends SettingsSection {

		TestSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public int getDisplayOrder() {
			// 3 when "testSettings.displayOrder" is unset.
			return number("displayOrder", 3);
		}
	}

	/** The settings under "transcriptConfig". */
	public static final class TranscriptConfig extends SettingsSection {

		TranscriptConfig(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isPrecisionEnabled() {
			return flag("precisionEnabled", false);
		}

		public boolean isSharedMode() {
			return flag("sharedMode", false);
		}

		public boolean isSimplified() {
			return flag("simplified", false);
		}

		public boolean isSubstitutionEnabled() {
			return flag("substitutionEnabled", false);
		}
	}

	/** The settings under "transcriptSettings". */
	public static final class TranscriptSettings extends SettingsSection {

		TranscriptSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getScoreValues() {
			return text("scoreValues", "");
		}

		public boolean isCompositeCheckEnabled() {
			return flag("compositeCheckEnabled", false);
		}
	}

	/** The settings under "inputSettings". */
	public static final class InputSettings extends SettingsSection {

		/**
		 * Reached through UserAttributeConfig.getInputSettings, under
		 * "userAttributeConfig.inputSettings.".
		 */
		InputSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isInputAllowed() {
			return flag("inputAllowed", false);
		}
	}

	/** The settings under "userAttributeConfig". */
	public static final class UserAttributeConfig extends SettingsSection {

		UserAttributeConfig(Properties values, String prefix) {
			super(values, prefix);
		}

		public InputSettings getInputSettings() {
			// The new section's prefix is this one plus "inputSettings.".
			return new InputSettings(values, prefix + "inputSettings.");
		}

		public boolean isEditable() {
			return flag("editable", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		/** The setting for the field with the given number. */
		public boolean isEditable(int field) {
			// Field 5 reads "userAttributeConfig.editable.5"; this is apart from the plain
			// "editable" key.
			return flag("editable." + field, false);
		}

		/** The setting for the field with the given number. */
		public boolean isEnabled(int field) {
			return flag("enabled." + field, false);
		}
	}

	/** The settings under "userAttributeSettings". */
	public static final class UserAttributeSettings extends SettingsSection {

		UserAttributeSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public DisplayOptions getDisplayOptions() {
			// Nests DisplayOptions under "userAttributeSettings.displayOptions.", apart from the
			// root's "displayOptions.".
			return new DisplayOptions(values, prefix + "displayOptions.");
		}

		public boolean isAdminDeclared() {
			return flag("adminDeclared", false);
		}

		public boolean isDisplayValueEnabled() {
			return flag("displayValueEnabled", false);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}

		/** The setting for the field with the given number. */
		public boolean isAdminDeclared(int field) {
			return flag("adminDeclared." + field, false);
		}

		/** The setting for the field with the given number. */
		public boolean isEnabled(int field) {
			return flag("enabled." + field, false);
		}

		/** The extended attributes configured, by field number: each "extended.<number>" setting, its name. */
		public Map<Integer, String> getExtendedAttributes() {
			// A TreeMap orders the fields numerically, so field 2 comes before field 10, where
			// text order would put 10 first.
			Map<Integer, String> attributes = new TreeMap<>();
			// Walks every key in the shared map, including any defaults the Properties carries, so
			// the work grows with the total number of settings.
			for (String key : values.stringPropertyNames()) {
				// With the prefix "userAttributeSettings.", the key
				// "userAttributeSettings.extended.10" matches and leaves "10" to parse.
				if (key.startsWith(prefix + "extended.")) {
					try {
						// " Region " under field 10 is stored as "Region". A suffix such as "x",
						// or a number too large for an int, throws NumberFormatException and is
						// skipped. A signed suffix such as "-1" parses and is kept.
						attributes.put(Integer.valueOf(key.substring((prefix + "extended.").length())), values.getProperty(key).trim());
					} catch (NumberFormatException e) {
						// not a numbered attribute
					}
				}
			}
			return attributes;
		}
	}

	/** The settings under "userEditSettings". */
	public static final class UserEditSettings extends SettingsSection {

		UserEditSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isPrimaryFieldLockEnabled() {
			return flag("primaryFieldLockEnabled", false);
		}
	}

	/** The settings under "userPolicy". */
	public static final class UserPolicy extends SettingsSection {

		UserPolicy(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isEditRestricted() {
			return flag("editRestricted", false);
		}

		/** Whether a new or synchronised account must be approved before it is used. */
		public boolean isApprovalRequired() {
			return flag("approvalRequired", false);
		}
	}

	/** The settings under "userSettings". */
	public static final class UserSettings extends SettingsSection {

		UserSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public String getDateFormat() {
			return text("dateFormat", "yyyy-MM-dd");
		}

		public Locale getLocale() {
			return Locale.forLanguageTag(text("locale", "en"));
		}

		public String getUserId() {
			return text("userId", "");
		}

		public boolean isAttribUserCreate() {
			return flag("attribUserCreate", false);
		}

		public boolean isAttribUserEdit() {
			return flag("attribUserEdit", false);
		}

		public boolean isRoleRestricted() {
			return flag("roleRestricted", false);
		}

		public boolean isShopRightsEnabled() {
			return flag("shopRightsEnabled", false);
		}

		/** Whether the user action endpoints are switched off. */
		public boolean isUserActionsDisabled() {
			return flag("userActionsDisabled", false);
		}
	}

	/** The settings under "randomCodeSettings". */
	public static final class RandomCodeSettings extends SettingsSection {

		RandomCodeSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isNumeric() {
			return flag("numeric", false);
		}
	}

	/** Whether searches take course sessions whatever their status. */
	public boolean isIgnoreStatus() {
		return flag("ignoreStatus", false);
	}

	/** Whether the home page lists completed courses too. */
	public final Flag showCompleted = flagSetting("showCompleted");

	/** How many courses the home page lists at most. */
	public final Number homeCourseLimit = numberSetting("homeCourseLimit");

	/** Whether the transcript has its own tab, so training lists leave it out. */
	public final Flag transcriptTab = flagSetting("transcriptTab");

	/** Whether transcript entries are shown with their details. */
	public final Flag transcriptDetails = flagSetting("transcriptDetails");

	/** Whether the catalog search is offered: the menus then lead to the catalog. */
	public final Flag catalogSearch = flagSetting("catalogSearch");

	/** Whether the quick search is offered in the menus. */
	public final Flag quickSearch = flagSetting("quickSearch");

	/** Whether the top menu offers the site's own home page. */
	public boolean isCustomHomeItemEnabled() {
		return flag("customHomeItemEnabled", false);
	}

	/** Whether the user's settings are hidden: the menus then offer no preferences. */
	public boolean isHidden() {
		// Root "hidden" is separate from "policy.hidden", which Policy.isHidden reads.
		return flag("hidden", false);
	}

	/** The settings under "eSignatureSettings". */
	public ESignatureSettings getESignatureSettings() {
		// "eSignatureSettings." and "eSignature." (below) are two separate prefixes, each with its
		// own section class.
		return new ESignatureSettings(values, prefix + "eSignatureSettings.");
	}

	/** The settings under "eSignature". */
	public ESignature getESignature() {
		return new ESignature(values, prefix + "eSignature.");
	}

	/** The settings under "eSignatureSettings": whether actions may ask for an electronic signature. */
	public static final class ESignatureSettings extends SettingsSection {

		ESignatureSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		public boolean isEnabled() {
			return flag("enabled", false);
		}
	}

	/** The settings under "eSignature": how a signer proves who he is. */
	public static final class ESignature extends SettingsSection {

		ESignature(Properties values, String prefix) {
			super(values, prefix);
		}

		/** Whether a signer with a signing session is checked against that session. */
		public boolean isSessionSigningEnabled() {
			return flag("sessionSigningEnabled", false);
		}
	}

	/** Whether external training records take the extended kinds (archived, rejected, pending) too. */
	public boolean isExtendedKindsEnabled() {
		return flag("extendedKindsEnabled", false);
	}

	/** Whether transcript records take the extended labels too. */
	public boolean isExtendedLabelsEnabled() {
		return flag("extendedLabelsEnabled", false);
	}

	/** Whether the home page's course list shows the inactive courses too. */
	public final Flag showInactiveCourses = flagSetting("showInactiveCourses");

	/** How many courses the home page's course list shows at most. */
	public final Number maxHomeCourses = numberSetting("maxHomeCourses");

	/** The paging of a new exam: how many questions a page shows (the "pageSize" setting, 3 when not given). */
	public Paging getPaging() {
		// Reads the same "pageSize" key as the pageSize field, but with number and a fallback of
		// 3. When the key is unset, the result therefore comes from this fallback and not from
		// numberSetting's.
		return new Paging(number("pageSize", 3));
	}

	/** How pages are titled: whether a page title takes the site's prefix. */
	public static final class PageSettings {

		private final boolean titlePrefixed;

		/**
		 * The boolean is fixed when getPageSettings builds the holder.
		 */
		PageSettings(boolean titlePrefixed) {
			this.titlePrefixed = titlePrefixed;
		}

		public boolean isTitlePrefixed() {
			return titlePrefixed;
		}
	}

	/** The pass mark of a new exam: the value set, and the one taken when that is no number. */
	public PassMark getPassMark() {
		// Both strings are passed on unparsed. With no settings, the value is "" and the fallback
		// "0"; with passMark=abc the holder carries "abc", and the code that reads it decides when
		// to use the fallback. The fallback is itself a setting, "passMark.default".
		return new PassMark(text("passMark", ""), text("passMark.default", "0"));
	}

	public static final class Paging {

		private final int pageSize;

		Paging(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageSize() {
			return pageSize;
		}
	}

	public static final class PassMark {

		private final String value;
		private final String defaultValue;

		PassMark(String value, String defaultValue) {
			this.value = value;
			this.defaultValue = defaultValue;
		}

		public String getValue() {
			return value;
		}

		public String getDefaultValue() {
			return defaultValue;
		}
	}

	/** Whether the site offers the tabbed layout (the users who choose it see their transcripts in tabs). */
	public final Flag useTabSetting = flagSetting("useTabSetting");

	/** Whether prices are kept in several currencies (reports then show every currency). */
	public Flag getCurrencyOptions() {
		return flagSetting("currencyOptions");
	}

	/** Whether the application runs as its lite edition, which leaves out some of the editors; off unless set. */
	public boolean isLiteEdition() {
		// Builds a throwaway Flag on each call and returns only its on value. isDefined is not
		// consulted, so an unset key and an explicit off look alike.
		return flagSetting("liteEdition").isEnabled();
	}

	/** Whether the competency reports show if a requirement was completed elsewhere; off unless set. */
	public boolean showsCompletedElsewhere() {
		// The same pattern as isLiteEdition, on the key "showsCompletedElsewhere".
		return flagSetting("showsCompletedElsewhere").isEnabled();
	}

	/** Catalog display (view.catalogviewer): whether items show their session titles rather than codes. */
	public boolean showTitles() {
		// Root key "showTitles", not under "display.". The four boolean catalog getters use plain
		// names, while the four Flag getters below use "display.<name>".
		return flag("showTitles", false);
	}

	/** Catalog display: whether items show their catalog code (with prices) rather than their title. */
	public boolean showPrices() {
		return flag("showPrices", false);
	}

	/** Catalog display: whether purchase options are offered beside the enrollment request. */
	public boolean showDates() {
		return flag("showDates", false);
	}

	/** Catalog display: whether seat availability is drawn with an icon. */
	public boolean showIcons() {
		return flag("showIcons", false);
	}

	/** Catalog display: the availability setting (when on, administrators are not listed). */
	public Flag availability() {
		// Reads "display.availability" from the root. No section class exists for "display.", so
		// the dot is simply part of the key.
		return flagSetting("display.availability");
	}

	/** Catalog display: whether registration dates are shown as a deadline. */
	public Flag location() {
		return flagSetting("display.location");
	}

	/** Catalog display: whether the availability of full items is shown too. */
	public Flag waitlist() {
		return flagSetting("display.waitlist");
	}

	/** Catalog display: whether the courses of a session link to their content. */
	public Flag details() {
		return flagSetting("display.details");
	}

	public ScheduleListSettings getScheduleList() {
		// A new section under "scheduleList." on each call.
		return new ScheduleListSettings(values, prefix + "scheduleList.");
	}

	/** The settings under "scheduleList": which checks the lists of sessions offered apply. */
	public static final class ScheduleListSettings extends SettingsSection {

		ScheduleListSettings(Properties values, String prefix) {
			super(values, prefix);
		}

		/** Whether cancelled and closed sessions and sessions already begun are left out. */
		public boolean isActiveOnly() {
			// "scheduleList.activeOnly" is read apart from "scheduleList.requireActive" below;
			// each check is set on its own.
			return flag("activeOnly", false);
		}

		/** Whether sessions with an access list are shown only to the users it permits. */
		public boolean isCheckPermissions() {
			return flag("checkPermissions", false);
		}

		/** Whether only active sessions are listed. */
		public boolean isRequireActive() {
			// Separate from activeOnly above; nothing here derives one key from the other.
			return flag("requireActive", false);
		}
	}
}
