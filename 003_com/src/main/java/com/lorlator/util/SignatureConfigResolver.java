package com.lorlator.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.adapters.assignment.AssignmentAdapter;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CourseEntryWriter;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SettingEntry;
import com.lorlator.appl.esignature.SignatureResult;
import com.lorlator.appl.esignature.SignatureSettings;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.appl.organization.AccessibleIdCollector;
import com.lorlator.appl.organization.OrganizationLoader;
import com.lorlator.auth.login.AuthenticationContext;
import com.lorlator.auth.login.LoginEvent;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.SqlQuery;
import com.lorlator.db.SqlBuilder;
import com.lorlator.security.Credentials;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SignatureConfigResolver {

	private final AccessibleIdCollector organizationRoster;
	private final ContextManager context;
	private final Connection connection;

	public SignatureConfigResolver(final Connection conn, final ContextManager ctx) {
		organizationRoster = new AccessibleIdCollector(false, conn);
		context = ctx;
		connection = conn;
	}

	public SignatureResult resolveSignature(final Enrollment enrollment, final String orgId, final Collection<String> contextIds) {
		if (enrollment.isESignatureEnabled()) {
			final String offeringId = enrollment.getOfferingId();
			SignatureResult signature = resolveConfigResult(Sets.newHashSet(orgId), Lists.newArrayList(offeringId), ESignatureConfig.CATALOG_EDITOR);
			if (signature.getConfig() != null)
				return signature;
			if (enrollment.isOffering())
				return resolveConfigResult(findTranscriptIds(offeringId), ImmutableSet.of(offeringId), ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT);
			if (!Validate.isEmpty(contextIds))
				return resolveConfigResult(contextIds, ImmutableSet.of(offeringId), ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT);
		}
		return new SignatureResult(null, "", "");
	}

	public Optional<ESignatureConfig> findSignatureConfig(final Enrollment enrollment, final String orgId, final Collection<String> contextIds) {
		final SignatureResult signature = resolveSignature(enrollment, orgId, contextIds);
		if (signature.getConfig() != null)
			return Optional.fromNullable(signature.getConfig());
		return Optional.absent();
	}

	private List<String> findTranscriptIds(final String offeringId) {
		return Lists.transform(
				new TranscriptDao(connection, context.getEnrollmentRegistry())
						.findByOfferings(ImmutableSet.of(offeringId), ImmutableList.of()),
				new TranscriptIdExtractor(this));
	}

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

	private SignatureResult configFromPair(final Pair<ESignatureConfig, String> p) {
		if (p != null) {
			final ESignatureConfig first = ESignatureConfig.COURSE_MARK_AS_COMPLETED.equals(p.first) ?
							ESignatureConfig.COURSE_FINISH : p.first;
			final SettingEntry entry = OrganizationLoader.load(context, connection, p.second).getSignatureSettingMap().get(first);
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
		final String enableInherited = Validate.getControlFlag();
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
		if (isEnabledForCollection(filteredContexts)) {
			if (Validate.isEmpty(filteredContexts)) {
				Set<ESignatureConfig> configSet = Sets.newHashSet(configs);
				configSet.remove(null);
				return configFromPair(organizationRoster.findByOrganizations(
								new HashSet<>(filteredOrgs),
								configSet));
			} else {
				Set<ESignatureConfig> inheritedConfigs = Sets.newHashSet();
				for (final String contextId : filteredContexts) {
					final Enrollment enrollment = context.getEnrollmentRegistry().findEnrollment(connection, contextId);
					if (enrollment.isESignatureEnabled()) {
						for (final ESignatureConfig config : configs) {
							if (config.isEnabledInModuleLevel()) {
								final Pair<String, String> s = SignatureSettings.parse(enrollment.getSignatureSettingsData()).get(config);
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
				if (!inheritedConfigs.isEmpty())
					return configFromPair(organizationRoster.findByOrganizations(
									new HashSet<>(filteredOrgs),
									Sets.newHashSet(inheritedConfigs)));
			}
		}
		return new SignatureResult(null, "", "");
	}

	public boolean isEnabledForCollection(final Collection<String> contextIds) {
		return (context.getESignatureOptions().isEnabled() && anyRequiresSignature(contextIds));
	}

	private boolean anyRequiresSignature(final Collection<String> contextIds) {
		final String alwaysRequireOnEmpty = Validate.getControlFlag();
		if (Validate.isEmpty(contextIds)) {
			return true;
		} else {
			for (final String contextId : contextIds) {
				final Enrollment enrollment = context.getEnrollmentRegistry()
								.findEnrollment(connection, contextId);
				if (enrollment != null && enrollment.isESignatureEnabled()) {
					return true;
				}
				if (alwaysRequireOnEmpty != null) {
					return false;
				}
			}
		}
		return false;
	}


	private SqlQuery buildRequest(final String organization, final CourseQuery courseId, final String version) {
		final SqlBuilder builder =
						SqlQuery.builder().append((CharSequence) textValue);
		builder.appendClause(CourseEntryWriter.buildEntrySqlAlt(organization, courseId, version));
		return builder.build();
	}

	public SignatureResult resolveCourseSignature(final String organization, final String courseId,
												  final CourseQuery cq, final String currentOrgId) {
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
														  final CourseQuery cq, final String currentOrgId) {
		final SignatureResult result = resolveCourseSignature(organization, courseId, cq, currentOrgId);
		return Optional.fromNullable(result.getConfig());
	}

	public static boolean verifyAuthn(final AuthorizationRecord record, final ContextManager context,
									  final TransactionContext transformer) {
		if (context.getSystemSettings().useRecentAuthentication()) {
			transformer.ensureMaxTimeSinceAuthn(30);
			return true;
		}
		if (record == null)
			return false;
		if (!record.isAccepted())
			return false;
		if (!Validate.equalOrBothBlank(record.getTypedUserId(), record.getExpectedUserId()))
			return false;
		if (StringUtils.isBlank(record.getPassword()))
			return false;
		if (transformer != null && transformer.getUserSession().getAdapterSession() != null) {
			if (context.getAdapterSettings().isAdapterEnabled()) {
				final AssignmentAdapter adapter = new AssignmentAdapter(context, transformer.getConnection());
				return adapter.verifyCredentials(transformer.assignment().orNull(), record.getUserId(), record.getPassword());
			}
			return false;
		}
		return context.getAuthenticator(record.getAuthMethod()).authenticate(new AuthenticationContext(
			new LoginEvent(context, new Credentials(
				record.getUserId(), record.getPassword()
			)), record.getLoginSource()));
	}

	public boolean verifyAuthentication(final AuthorizationRecord record, final TransactionContext transformer) {
		return verifyAuthn(record, context, transformer);
	}

	public boolean checkAllAssignments(final TransactionContext context, final Collection<String> contextIds) {
		final String bypassAssignment = Validate.getControlFlag();
		for (final String offeringId : contextIds) {
			final Enrollment enrollment = context
							.getUserSession()
							.getEnrollmentCache()
							.lookupEnrollment(context.getConnection(), offeringId);
			if (enrollment.isESignatureEnabled())
				return canSkipSignature(context, enrollment);
			if (bypassAssignment != null)
				break;
		}
		return true;
	}

	public boolean verifyIfSignable(
					final AuthorizationRecord record,
					final String organization,
					final String courseId,
					final CourseQuery cq,
					final String currentOrgId,
					final TransactionContext transformer
	) {
		if (findCourseSignature(organization, courseId, cq, currentOrgId).isPresent())
			return verifyAuthentication(record, transformer);
		return true;
	}

	private boolean hasSignature(final String orgId, final Collection<String> contextIds, ESignatureConfig... configs) {
		return resolveConfigOptional(contextIds, ImmutableSet.of(orgId), configs).isPresent();
	}

	public boolean verifyForCollection(final AuthorizationRecord record, final String organization,
									   final Collection<String> contextIds, final TransactionContext transactionContext, ESignatureConfig... configs)
	{
		return !hasSignature(organization, contextIds, configs) ||
					 verifyAuthentication(record, transactionContext);
	}

	public boolean canSkipSignature(final TransactionContext context, final Enrollment enrollment) {
		return !findSignatureConfig(enrollment, context.assignmentId().orNull(), ImmutableSet.of()).isPresent() ||
						verifyAuthn(AuthorizationRecord.from(context), this.context, context) ||
						SignatureStatus.DISABLED.getCode().equals(SignatureSettings.parse(enrollment.getSignatureSettingsData()).get(ESignatureConfig.CATALOG_EDITOR).first);
	}
}
