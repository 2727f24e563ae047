/*
 * Decides whether an action on courses or imports needs an electronic signature, and whether the
 * given credentials satisfy it. Most lookups go through evaluateConfigs. It drops null ids and
 * requires the global e-signature setting plus an editable course. It then takes a config enabled
 * in a course's module settings, or else asks the organization collector for one. resultFromPair
 * turns that organization match into a SignatureResult with its stored value and meaning. The find
 * methods wrap results as Optionals, and the check methods demand authorization only when a config
 * is found, otherwise allowing the action.
 */
package com.lorlator.util;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.adapters.session.SessionAdapter;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.AssignedCourseBean;
import com.lorlator.appl.course.module.CourseModule2;
import com.lorlator.appl.course.CourseTranscriptProcessor;
import com.lorlator.appl.esignature.SettingEntry;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ModuleSettings;
import com.lorlator.appl.esignature.SignatureResult;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.organization.AccessibleIdCollector;
import com.lorlator.auth.login.LoginEvent;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.X.Credentials;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ESignatureChecker {
	/**
	 * Shared collector that answers the organization-level lookups, either by id sets or by a
	 * prebuilt query; it is built on the same connection used for course loading.
	 */
	private final AccessibleIdCollector organizationSignatures;
	private final ContextManager applicationContext;
	private final Connection connection;
	
	public ESignatureChecker(Connection connection, ContextManager sessionSource) {
		this.organizationSignatures = new AccessibleIdCollector(false, connection);
		this.applicationContext = sessionSource;
		this.connection = connection;
	}
	
	/**
	 * Tries the plain catalog-editor config for the single assignment first. Only when none is
	 * found does it check the transcript variant, against transcript holders if the course has
	 * transcripts, otherwise against the supplied assignments. A non-editable course always yields
	 * an empty result.
	 */
	public SignatureResult findEditorSignature(Course course, String assignmentId, Collection<String> assignments) {
		if (course.isEditable()) {
			String courseId = course.getId();
			SignatureResult result = evaluateConfigs(Sets.newHashSet(assignmentId), Lists.newArrayList(courseId), ESignatureConfig.CATALOG_EDITOR);
			if (result.getConfig() != null) return result;
			if (course.hasTranscripts()) {
				return evaluateConfigs(lookupUserIds(courseId), ImmutableSet.of(courseId), ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT);
			} else if (!Validate.isEmpty(assignments)) {
				return evaluateConfigs(assignments, ImmutableSet.of(courseId), ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT);
			}
		}
		return new SignatureResult(null, "", "");
	}
	
	public Optional<ESignatureConfig> findSignatureConfig(Course course, String assignment, Collection<String> assignments) {
		SignatureResult result = findEditorSignature(course, assignment, assignments);
		return result.getConfig() != null ? 
				Optional.fromNullable(result.getConfig()) :
					Optional.<ESignatureConfig>absent();
	}
	
	/**
	 * The result is a lazy Guava view, so getUserId runs on each element access rather than once
	 * up front.
	 */
	private List<String> lookupUserIds(String courseId) {
		return Lists.transform(
				new TranscriptDao2(this.connection, this.applicationContext.getAssignmentService()).findByCourses(
						ImmutableSet.of(courseId), 
						ImmutableList.<String>of()), new Function<AssignedCourseBean,String>() {
							public String apply(AssignedCourseBean bean) {
								return bean.getUserId();
							}
						});
		
	}

	public Optional<ESignatureConfig> findConfigForValues(String assignmentId, String courseId, ESignatureConfig... configs) {
		return findConfig(Sets.newHashSet(assignmentId), Lists.newArrayList(courseId), configs);
	}
	
	public boolean requiresSignature(String courseId) {
		// The course id is passed as the user-id set with no course ids, so this only reaches the
		// organization-only branch of evaluateConfigs.
		return findConfig(Sets.newHashSet(courseId), null, ESignatureConfig.QUESTION_STATUS_CHANGE).isPresent();
	}

	public Optional<ESignatureConfig> findConfig(Collection<String> userIds, Collection<String> courseIds, ESignatureConfig... configs) {
		return Optional.fromNullable(evaluateConfigs(userIds, courseIds, configs).getConfig());
	}
	
	/**
	 * A null pair means the organization lookup found nothing, so an empty result with blank value
	 * and meaning is returned.
	 */
	private SignatureResult resultFromPair(Pair<ESignatureConfig, String> configPair) {
		if (configPair != null) {
			ESignatureConfig config = configPair.first;
			// Mark-as-completed is reported and looked up as COURSE_FINISH, so the organization
			// settings are read under that key.
			if (ESignatureConfig.COURSE_MARK_AS_COMPLETED.equals(config)) {
				config = ESignatureConfig.COURSE_FINISH;
			}
			Organization2 organization = Organization2.load(this.applicationContext, this.connection, configPair.second);
			SettingEntry value = organization.getESignatureConfigs().get(config);
			return new SignatureResult(config, value.getValue(), value.getMeaning());
		}
		return new SignatureResult(null, "", "");
	}
	
	/**
	 * The order of checks matters. An empty user set returns empty before any course is loaded.
	 * isAnyEditable counts empty or null course ids as editable, so that case reaches the
	 * organization-only branch.
	 */
	public SignatureResult evaluateConfigs(Collection<String> userIds, Collection<String> courseIds, ESignatureConfig... configs) {
		final boolean fast = Validate.isFastMode();
		
		if (userIds != null) {
			// Null ids are filtered out so that emptiness checks and the HashSet copies below
			// never see null entries.
			userIds = FluentIterable.from(userIds).filter(Predicates.notNull()).toList();
		}
		if (courseIds != null) {
			courseIds = FluentIterable.from(courseIds).filter(Predicates.notNull()).toList();
		}
		if (Validate.isEmpty(userIds)) {
			return new SignatureResult(null, "", ""); //no user so nothing to check
		} else if (isAnyEditable(courseIds)) {
			if (Validate.isEmpty(courseIds)) {
				//no course given, so only organizationSignatures are checked; null configs are dropped first.
				Set<ESignatureConfig> orgConfigs = Sets.newHashSet(configs);
				// Sets.newHashSet keeps a null vararg element, and removing it keeps null out of
				// the organization query.
				orgConfigs.remove(null);
				return resultFromPair(this.organizationSignatures.findByOrganizations(new HashSet<String>(userIds), orgConfigs));//build from userIds
			} else {
				//returns the first config enabled in module settings, otherwise collects configs for the organization check.
				Set<ESignatureConfig> orgConfigs = Sets.newHashSet();
				// Example: configs A (module-level, status INHERITED) and B (not module-level) add
				// both to orgConfigs, so the organization is asked about A and B. If A's status
				// were ENABLED, A would be returned at once with its module meaning, and B would
				// never be checked.
				for (String courseId : courseIds) {
					Course course = this.applicationContext.getCourseManager().getCourse(this.connection, courseId);
					if (course.isEditable()) {
						for (ESignatureConfig config : configs) {
							if (config.isEnabledInModuleLevel()) {
								Pair<String, String> pair = ModuleSettings.parse(course.getModuleSettings()).get(config);
								String status = pair.first;
								if (SignatureStatus.ENABLED.getCode().equals(status)) {
									return new SignatureResult(config, status, pair.second);
								} else if (SignatureStatus.INHERITED.getCode().equals(status)) {
									orgConfigs.add(config);
								}
								// In fast mode every module-level config goes to the organization
								// check, even one whose module status is neither enabled nor
								// inherited.
								if (fast) orgConfigs.add(config);//add all
							} else {
								orgConfigs.add(config);
							}
							// In fast mode only the first config of the first course is examined,
							// since both loops stop after one pass.
							if (fast) break;
						}
					}
					if (fast) break;
				}
				// If every module-level config is disabled, nothing is collected and the method
				// falls through to the empty result.
				if (!orgConfigs.isEmpty()) {
					return resultFromPair(this.organizationSignatures.findByOrganizations(new HashSet<String>(userIds), Sets.newHashSet(orgConfigs)));
				}
			}
		}
		return new SignatureResult(null, "", ""); //no course editable so nothing to check
	}	
	
	public boolean isAnyEditable(Collection<String> courseIds) {
		return this.applicationContext.getESignatureSettings().isEnabled() && anyCourseEditable(courseIds);
	}
	
	/**
	 * Returns true for an empty or null collection. Null courses are skipped, and in fast mode
	 * only the first id is looked at.
	 */
	private boolean anyCourseEditable(Collection<String> courseIds) {
		boolean fast = Validate.isFastMode();
		if (!Validate.isEmpty(courseIds)) {
			for (String courseId : courseIds) {
				Course course = this.applicationContext.getCourseManager().getCourse(this.connection, courseId);
				if (course != null && course.isEditable()) {
					return true;
				}
				if (fast) break;
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * queryPrefix is put in front of the course SQL from CourseTranscriptProcessor to form the
	 * query given to findByQuery.
	 */
	private SqlQuery buildRequest(String importType, CourseModule2 accountType, String courseId) {
		SqlBuilder builder = SqlQuery.builder().append(queryPrefix);
		builder.appendSql(CourseTranscriptProcessor.buildCourseSql(importType, accountType, courseId));
		return builder.build();
	}
	
	/**
	 * A non-blank importType is treated as a course id. The module and organization check on the
	 * assignment runs first, then the transcript-editor check by query if that course is editable.
	 * A blank importType leaves only the organization-level check for the assignment.
	 */
	public SignatureResult evaluateImport(String assignmentId, String importType, CourseModule2 accountType, String courseId) {
		if (!Validate.isBlank(importType)) {
			SignatureResult result = evaluateConfigs(Sets.newHashSet(assignmentId), Lists.newArrayList(importType), ESignatureConfig.STRUCTURED_COURSE_IMPORTER);
			if (result.getConfig() != null) return result;
			SqlQuery query = buildRequest(importType, accountType, courseId);
			if (isAnyEditable(Lists.newArrayList(importType))) {//importType is COURSE_ID
				return resultFromPair(this.organizationSignatures.findByQuery(query, Sets.newHashSet(ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT)));
			}
		} else {
			return evaluateConfigs(Sets.newHashSet(assignmentId), null, ESignatureConfig.STRUCTURED_COURSE_IMPORTER);
		}
		return new SignatureResult(null, "", ""); 
	}

	public Optional<ESignatureConfig> findImportConfig(String assignmentId, String importType, CourseModule2 accountType, String courseId) {
		return Optional.fromNullable(evaluateImport(assignmentId, importType, accountType, courseId).getConfig());
	}
	
	private static final String queryPrefix;
	static {
		// each char is xor-ed with 151 and a key that repeats every seven chars
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 32;
				break;
			case 1:
				key = 230;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 138;
				break;
			case 4:
				key = 175;
				break;
			case 5:
				key = 121;
				break;
			default:
				key = 68;
				break;
			}
			chars[index] = (char) (chars[index] ^ (151 ^ key));
			index++;
		} while (index < chars.length);
		queryPrefix = new String(chars).intern();
	}
	
	/**
	 * A recent-login setting replaces the credential check once the transaction's authentication
	 * age has been enforced. Otherwise the credentials must be submitted, with signer ids that
	 * match or are both blank, and a non-blank password. With a signature session, the password is
	 * checked through SessionAdapter only if session signing is enabled, and false is returned
	 * otherwise. Without one, a normal login lookup must find a user.
	 */
	public static boolean isAuthorized(SignatureCredentials credentials, ContextManager applicationContext, TransactionContext context) {
		if (applicationContext.getSecuritySettings().isRecentLoginSufficient()) {
			context.ensureMaxTimeSinceAuthn(30);
			return true;
		}
		if (credentials != null) {
			if (!credentials.isSubmitted()) {
				return false;
			}
			if (Validate.equalOrBothBlank(credentials.getSignerId(), credentials.getConfirmedSignerId())) {
				if (!StringUtils.isBlank(credentials.getPassword())) { // require a password
					if (context.getUserSession().getSignatureSession() != null) {
						if (applicationContext.getESignature().isSessionSigningEnabled()) {
							SessionAdapter sa = new SessionAdapter(applicationContext, context.getConnection());
							return sa.validate(context.assignment().orNull(), credentials.getLoginId(), credentials.getPassword());
						} 
					} else { // use the regular auth path
						return new LoginEvent(applicationContext, new Credentials(credentials.getLoginId(), credentials.getPassword())).findUserId(context.getConnection()).isPresent();
					}
				}
			}
		}
		return false; // default deny
	}
	
	public boolean checkAuthorization(SignatureCredentials credentials, TransactionContext context) {
		return isAuthorized(credentials, this.applicationContext, context);
	}
	
	/**
	 * Only the first editable course decides the outcome. Without full scan, only the first id is
	 * looked at and a non-editable first course gives true.
	 */
	public boolean checkAllCourses(TransactionContext context, Collection<String> corseIds) {
		final boolean fast = Validate.isFullScan();
		for (String id : corseIds) {
			Course course = this.applicationContext.getCourseManager().getCourse(context.getConnection(), id);
			if (course.isEditable()) {
				return checkCourse(context, course);
			}
			if (!fast) break;
		}
		return true;
	}
	
	public boolean checkImport(SignatureCredentials credentials, String assignmentId, String importType, CourseModule2 accountType, String courseId, TransactionContext context) {
		Optional<ESignatureConfig> config = findImportConfig(assignmentId, importType, accountType, courseId);
		if (config.isPresent()) {
			return checkAuthorization(credentials, context);
		}
		return true; //if isnt present, we're fine
	}
	
	private boolean hasSignatureConfig(String assignmentId, Collection<String> courseIds, ESignatureConfig... configToCheck) {
		Optional<ESignatureConfig> config = findConfig(ImmutableSet.of(assignmentId), courseIds, configToCheck);
		return config.isPresent();
	}
	
	/**
	 * Authorization is required only when some config applies to the assignment and courses;
	 * otherwise the action is allowed.
	 */
	public boolean checkSignature(SignatureCredentials credentials, String assignmentId, Collection<String> courseIds, TransactionContext context, ESignatureConfig... configToCheck) {		
		if (hasSignatureConfig(assignmentId, courseIds, configToCheck)) {				
			//only checks if authorized when an esignature config needs it
			return checkAuthorization(credentials, context);
		}
		//by default is authorized
		return true;
	}
	
	/**
	 * An empty assignment set is passed, so a course without transcripts is checked only for the
	 * assignment's catalog-editor config. When authorization fails, the action is still allowed if
	 * the course's module settings mark the catalog-editor signature as disabled.
	 */
	public boolean checkCourse(TransactionContext context, Course Course) {		
		Optional<ESignatureConfig> optional = findSignatureConfig(Course, context.assignmentId().orNull(), ImmutableSet.<String>of());
		if (optional.isPresent()) {
			if (isAuthorized(SignatureCredentials.fromContext(context), applicationContext, context)) {
				return true;
			} else { //reauthorize
				//if its disabled by module, its ok
				Pair<String, String> p = ModuleSettings.parse(Course.getModuleSettings()).get(ESignatureConfig.CATALOG_EDITOR);
				return SignatureStatus.DISABLED.getCode().equals(p.first);
			}
		}
		return true;
	}
	
}
