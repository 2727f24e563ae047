/*
 * Works out which electronic-signature configuration, if any, applies to an organization and a set
 * of courses, and checks a signer's credentials when one does. Most lookups go through
 * resolveConfigResult. It first requires the global e-signature setting and an editable course
 * among the contexts. It then either returns a course-level ENABLED module setting or asks the
 * organization roster for a matching config and organization, which configFromPair turns into a
 * result. The course, transcript and verify methods call it or the roster with fixed config types
 * and pair the result with verifyAuthn. All of them share the connection and context manager given
 * to the constructor.
 */
package com.lorlator.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.adapters.session.SessionAdapter;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseTranscriptProcessor;
import com.lorlator.appl.course.module.CourseModule2;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SettingEntry;
import com.lorlator.appl.esignature.SignatureResult;
import com.lorlator.appl.esignature.ModuleSettings;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.appl.organization.AccessibleIdCollector;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.auth.login.LoginEvent;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.TranscriptDao;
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

public class SignatureConfigResolver {

	/**
	 * Roster lookups run over the same connection that every other query here uses.
	 */
	private final AccessibleIdCollector organizationRoster;
	private final ContextManager context;
	private final Connection connection;

	public SignatureConfigResolver(final Connection conn, final ContextManager ctx) {
		organizationRoster = new AccessibleIdCollector(false, conn);
		context = ctx;
		connection = conn;
	}

	/**
	 * Only an editable course is checked, in three steps. First it looks for the organization's
	 * CATALOG_EDITOR config for this course. If there is none and the course has transcripts, it
	 * returns the CATALOG_EDITOR_TRANSCRIPT lookup, using the transcripts' offering codes as
	 * organization ids, and does not go further. Otherwise it runs the same lookup with the
	 * caller's context ids as organization ids. Any other case gives the empty result with a null
	 * config.
	 */
	public SignatureResult resolveSignature(final Course enrollment, final String orgId, final Collection<String> contextIds) {
		if (enrollment.isEditable()) {
			final String offeringId = enrollment.getId();
			SignatureResult signature = resolveConfigResult(Sets.newHashSet(orgId), Lists.newArrayList(offeringId), ESignatureConfig.CATALOG_EDITOR);
			if (signature.getConfig() != null)
				return signature;
			if (enrollment.hasTranscripts())
				return resolveConfigResult(findTranscriptIds(offeringId), ImmutableSet.of(offeringId), ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT);
			if (!Validate.isEmpty(contextIds))
				return resolveConfigResult(contextIds, ImmutableSet.of(offeringId), ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT);
		}
		return new SignatureResult(null, "", "");
	}

	public Optional<ESignatureConfig> findSignatureConfig(final Course enrollment, final String orgId, final Collection<String> contextIds) {
		final SignatureResult signature = resolveSignature(enrollment, orgId, contextIds);
		if (signature.getConfig() != null)
			return Optional.fromNullable(signature.getConfig());
		return Optional.absent();
	}

	/**
	 * Loads every transcript for the single offering and maps each one to its offering code;
	 * Lists.transform returns a lazy view, so the extractor runs each time an element is read.
	 */
	private List<String> findTranscriptIds(final String offeringId) {
		return Lists.transform(
				new TranscriptDao(connection, context.services())
						.findByOfferings(ImmutableSet.of(offeringId), ImmutableList.of()),
				new TranscriptIdExtractor(this));
	}

	/**
	 * Fixed text that buildRequest places at the start of every query.
	 */
	private static final String textValue;

	static {
		final char[] charArray = "".toCharArray();
		int j = 0;
		// Decodes the string in place; each character is XORed with a position-dependent key.
		do {
			final int key;
			switch (j % 7) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 221;
				break;
			case 3:
				key = 157;
				break;
			case 4:
				key = 11;
				break;
			case 5:
				key = 137;
				break;
			default:
				key = 10;
				break;
			}
			charArray[j] = (char) (charArray[j] ^ (2 ^ key));
			j++;
		} while (j < charArray.length);
		textValue = new String(charArray).intern();
	}

	/**
	 * Passes no context ids, so it asks only about the organization's QUESTION_STATUS_CHANGE
	 * setting.
	 */
	public boolean isSignatureRequired(final String orgId) {
		return resolveConfigOptional(Sets.newHashSet(orgId), null, ESignatureConfig.QUESTION_STATUS_CHANGE).isPresent();
	}

	public Optional<ESignatureConfig> resolveConfig(final String organizationId, final String contextId, ESignatureConfig... configs) {
		return resolveConfigOptional(Sets.newHashSet(organizationId), Lists.newArrayList(contextId), configs);
	}

	public Optional<ESignatureConfig> resolveConfigOptional(final Collection<String> orgIds,
															final Collection<String> activeContextIds,
															final ESignatureConfig... configs)
	{
		return Optional.fromNullable(resolveConfigResult(orgIds, activeContextIds, configs).getConfig());
	}

	/**
	 * Turns a roster match of (config, organization id) into a result. COURSE_MARK_AS_COMPLETED is
	 * reported as COURSE_FINISH, and the value and meaning come from that organization's stored
	 * entry for the mapped config. A null pair gives the empty result.
	 */
	private SignatureResult configFromPair(final Pair<ESignatureConfig, String> p) {
		if (p != null) {
			final ESignatureConfig first = ESignatureConfig.COURSE_MARK_AS_COMPLETED.equals(p.first) ?
							ESignatureConfig.COURSE_FINISH : p.first;
			final SettingEntry entry = Organization2.load(context, connection, p.second).getESignatureConfigs().get(first);
			return new SignatureResult(
							first,
							entry.getValue(),
							entry.getMeaning());
		}
		return new SignatureResult(null, "", "");
	}

	public SignatureResult resolveConfigResult(final Collection<String> orgIds,
											   final Collection<String> activeContextIds,
											   final ESignatureConfig... configs) {
		// When this flag is non-null, the loops below stop after the first config of the first
		// context.
		final String enableInherited = Validate.getControlFlag();
		// Null ids are dropped from both inputs, so a collection holding only nulls counts as
		// empty in the checks below.
		Collection<String> filteredOrgs = orgIds;
		if (orgIds != null)
			filteredOrgs = FluentIterable.from(orgIds)
						.filter(Predicates.notNull())
						.toList();
		Collection<String> filteredContexts = activeContextIds;
		if (activeContextIds != null)
			filteredContexts = FluentIterable.from(activeContextIds)
							.filter(Predicates.notNull())
							.toList();
		if (Validate.isEmpty(filteredOrgs))
			return new SignatureResult(null, "", "");
		// With no contexts, every requested config except null is looked up directly on the
		// organizations.
		if (isEnabledForCollection(filteredContexts)) {
			if (Validate.isEmpty(filteredContexts)) {
				Set<ESignatureConfig> configSet = Sets.newHashSet(configs);
				configSet.remove(null);
				return configFromPair(organizationRoster.findByOrganizations(
								new HashSet<>(filteredOrgs),
								configSet));
			} else {
				// Collects the configs that are left to organization settings. For example, take
				// configs {A at module level, B not} on an editable course: if A is ENABLED, A is
				// returned at once with its status and second value; if A is INHERITED, {A, B}
				// goes to the roster lookup.
				Set<ESignatureConfig> inheritedConfigs = Sets.newHashSet();
				for (final String contextId : filteredContexts) {
					final Course enrollment = context.getCourseManager().getCourse(connection, contextId);
					if (enrollment.isEditable()) {
						for (final ESignatureConfig config : configs) {
							if (config.isEnabledInModuleLevel()) {
								final Pair<String, String> s = ModuleSettings.parse(enrollment.getModuleSettings()).get(config);
								final String statusName = s.first;
								if (SignatureStatus.ENABLED.getCode().equals(statusName))
									return new SignatureResult(config, statusName, s.second);
								if (SignatureStatus.INHERITED.getCode().equals(statusName))
									inheritedConfigs.add(config);
								if (enableInherited != null)
									inheritedConfigs.add(config);
							} else {
								inheritedConfigs.add(config);
							}
							if (enableInherited != null)
								break;
						}
					}
					if (enableInherited != null)
						break;
				}
				// An empty set here, as when no course is editable, falls through to the empty
				// result.
				if (!inheritedConfigs.isEmpty())
					return configFromPair(organizationRoster.findByOrganizations(
									new HashSet<>(filteredOrgs),
									Sets.newHashSet(inheritedConfigs)));
			}
		}
		return new SignatureResult(null, "", "");
	}

	/**
	 * True only when e-signatures are on globally and anyRequiresSignature accepts the contexts.
	 */
	public boolean isEnabledForCollection(final Collection<String> contextIds) {
		return (context.getESignatureSettings().isEnabled() && anyRequiresSignature(contextIds));
	}

	/**
	 * Empty input counts as needing a signature; otherwise the first editable course found makes
	 * it true. With the control flag set, only the first context is examined.
	 */
	private boolean anyRequiresSignature(final Collection<String> contextIds) {
		final String alwaysRequireOnEmpty = Validate.getControlFlag();
		if (Validate.isEmpty(contextIds)) {
			return true;
		} else {
			for (final String contextId : contextIds) {
				final Course enrollment = context.getCourseManager()
								.getCourse(connection, contextId);
				if (enrollment != null && enrollment.isEditable()) {
					return true;
				}
				if (alwaysRequireOnEmpty != null) {
					return false;
				}
			}
		}
		return false;
	}


	/**
	 * Puts textValue in front of the course SQL from CourseTranscriptProcessor and passes the
	 * three arguments through unchanged.
	 */
	private SqlQuery buildRequest(final String organization, final CourseModule2 courseId, final String version) {
		final SqlBuilder builder =
						SqlQuery.builder().append(textValue);
		builder.appendSql(CourseTranscriptProcessor.buildCourseSql(organization, courseId, version));
		return builder.build();
	}

	/**
	 * With a course id, a STRUCTURED_COURSE_IMPORTER match wins. Otherwise
	 * CATALOG_EDITOR_TRANSCRIPT is found through the SQL query, but only when the course passes
	 * isEnabledForCollection. A blank course id checks the organization alone.
	 */
	public SignatureResult resolveCourseSignature(final String organization, final String courseId,
												  final CourseModule2 cq, final String currentOrgId) {
		if (!Validate.isBlank(courseId)) {
			SignatureResult settResult = resolveConfigResult(Sets.newHashSet(organization), Lists.newArrayList(courseId), ESignatureConfig.STRUCTURED_COURSE_IMPORTER);
			if (settResult.getConfig() != null)
				return settResult;
			final SqlQuery query = buildRequest(courseId, cq, currentOrgId);
			if (isEnabledForCollection(Lists.newArrayList(courseId))) {
				return configFromPair(organizationRoster.findByQuery(query,
								Sets.newHashSet(ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT)));
			} else {
				return new SignatureResult(null, "", "");
			}
		} else {
			return resolveConfigResult(Sets.newHashSet(organization), null, ESignatureConfig.STRUCTURED_COURSE_IMPORTER);
		}
	}

	public Optional<ESignatureConfig> findCourseSignature(final String organization, final String courseId,
														  final CourseModule2 cq, final String currentOrgId) {
		final SignatureResult result = resolveCourseSignature(organization, courseId, cq, currentOrgId);
		return Optional.fromNullable(result.getConfig());
	}

	/**
	 * When the system uses recent authentication, the transaction is held to a maximum time of 30
	 * since the last authentication and true is returned without checking the record. Otherwise
	 * the record must be submitted, its two signer ids must match (or both be blank) and it must
	 * carry a password.
	 */
	public static boolean verifyAuthn(final SignatureCredentials record, final ContextManager context,
									  final TransactionContext transformer) {
		if (context.getSystemSettings().useRecentAuthentication()) {
			transformer.ensureMaxTimeSinceAuthn(30);
			return true;
		}
		if (record == null)
			return false;
		if (!record.isSubmitted())
			return false;
		if (!Validate.equalOrBothBlank(record.getSignerId(), record.getConfirmedSignerId()))
			return false;
		if (StringUtils.isBlank(record.getPassword()))
			return false;
		// An open signature session is checked through SessionAdapter only if session signing is
		// on, and is rejected otherwise. Without a session, the login id and password must resolve
		// to a user.
		if (transformer != null && transformer.getUserSession().getSignatureSession() != null) {
			if (context.getESignature().isSessionSigningEnabled()) {
				final SessionAdapter adapter = new SessionAdapter(context, transformer.getConnection());
				return adapter.validate(transformer.assignment().orNull(), record.getLoginId(), record.getPassword());
			}
			return false;
		}
		return new LoginEvent(context, new Credentials(
				record.getLoginId(), record.getPassword()
			)).findUserId(transformer.getConnection()).isPresent();
	}

	public boolean verifyAuthentication(final SignatureCredentials record, final TransactionContext transformer) {
		return verifyAuthn(record, context, transformer);
	}

	/**
	 * Returns the result of canSkipSignature for the first editable course only. If no course is
	 * editable or the input is empty, it returns true. With the control flag set, only the first
	 * context is looked at.
	 */
	public boolean checkAllAssignments(final TransactionContext context, final Collection<String> contextIds) {
		final String bypassAssignment = Validate.getControlFlag();
		for (final String offeringId : contextIds) {
			final Course enrollment = this.context.getCourseManager().getCourse(context.getConnection(), offeringId);
			if (enrollment.isEditable())
				return canSkipSignature(context, enrollment);
			if (bypassAssignment != null)
				break;
		}
		return true;
	}

	public boolean verifyIfSignable(
					final SignatureCredentials record,
					final String organization,
					final String courseId,
					final CourseModule2 cq,
					final String currentOrgId,
					final TransactionContext transformer
	) {
		// Credentials are checked only if a course signature config applies; otherwise signing
		// passes.
		if (findCourseSignature(organization, courseId, cq, currentOrgId).isPresent())
			return verifyAuthentication(record, transformer);
		return true;
	}

	private boolean hasSignature(final String orgId, final Collection<String> contextIds, ESignatureConfig... configs) {
		return resolveConfigOptional(ImmutableSet.of(orgId), contextIds, configs).isPresent();
	}

	public boolean verifyForCollection(final SignatureCredentials record, final String organization,
									   final Collection<String> contextIds, final TransactionContext transactionContext, ESignatureConfig... configs)
	{
		// True when no config applies to the contexts; credentials are checked only when one does.
		return !hasSignature(organization, contextIds, configs) ||
					 verifyAuthentication(record, transactionContext);
	}

	/**
	 * Passes if the course needs no signature (the assignment id serves as the organization id),
	 * if the context's credentials verify, or if the course's CATALOG_EDITOR module status is
	 * DISABLED. The checks run in that order and stop at the first true.
	 */
	public boolean canSkipSignature(final TransactionContext context, final Course enrollment) {
		return !findSignatureConfig(enrollment, context.assignmentId().orNull(), ImmutableSet.of()).isPresent() ||
						verifyAuthn(SignatureCredentials.fromContext(context), this.context, context) ||
						SignatureStatus.DISABLED.getCode().equals(ModuleSettings.parse(enrollment.getModuleSettings()).get(ESignatureConfig.CATALOG_EDITOR).first);
	}
}
