/*
 * Builds a per-user drill-down for one competency by turning each configured course into a
 * LearningModuleDrillDownData and then deriving an overall CompetencyStatus. Each course is
 * checked against the user's completion record, which gives the renewal and grace windows, and
 * against the user's enrollments, which give status, eligibility and a completion range. Modules
 * whose org equals NavPage.homePage are treated as program sessions and expanded into child
 * assignments. Other modules get a sequence of matching enrollments through attachSequence.
 * buildLearningModule, buildModuleDrillDown, buildProgramSession, fetchChildAssignments and
 * attachSequence call one another recursively and share one SequenceKey set per top-level course,
 * with the constructor's timestamp acting as the reference time throughout.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptReader;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyEntry;
import com.lorlator.dao.competency.CompetencyIndex;
import com.lorlator.dao.competency.CompetencyRow;
import com.lorlator.shared.types.CourseType;
import com.lorlator.shared.types.ContentType2;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.completion.AcquireMethod;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompetencyDrillDownBuilder {
	
	/**
	 * Used to load course records and session ids; when null, buildLearningModule skips the
	 * session lookup.
	 */
	private Connection connection;
	
	/**
	 * Reference time against which renewal, grace, completion range and eligibility are all
	 * tested.
	 */
	private Timestamp timestamp;
	
	/**
	 * Supplies child keys and child items of program sessions; buildLearningModule and
	 * fetchChildAssignments check it for null before use.
	 */
	private EnrollmentContext context = null;
	
	/**
	 * first is the key into moduleIndex; second is the key into descriptorIndex and is the user id
	 * passed to the availability checks.
	 */
	private Pair<String, String> userKey = null;
	
	/**
	 * Keyed by userKey.first; the resolver's items map learning ids to the user's enrollments.
	 */
	private Map<String, AvailabilityResolver> moduleIndex = null;
	
	/**
	 * Keyed by userKey.second, then by competency id, giving the row of completion entries per
	 * module.
	 */
	private Map<String, CompetencyIndex> descriptorIndex = null;
	
	/**
	 * When true, fetchChildAssignments drops optional children that are not tied to the parent
	 * curriculum; computeCompletionRange is always called with false regardless of this field.
	 */
	private boolean strictMode = false;
	
	/**
	 * When true, a missing session code is replaced by the first session id found in the catalog.
	 */
	private final boolean sessionMode;
	
	/**
	 * Competency definition: courses keyed by learning id, mandatory flags, required count, and
	 * the alert, grace and renewal periods.
	 */
	private CompetencyData config = null;
	
	/**
	 * May be null; then getCourseType returns null, which the date helpers treat the same as
	 * COURSE.
	 */
	private SessionInfo sessionInfo = null;
	
	private final TrainingHistoryLoader userData;
	
	/**
	 * Orders child items; it is null when userData is null, and then children keep the order the
	 * context returns.
	 */
	private TranscriptReader sequencer;
	
	public CompetencyDrillDownBuilder(TrainingHistoryLoader userData, Connection connection, Timestamp timestamp, EnrollmentContext context, Pair<String, String> userKey, Map<String, AvailabilityResolver> moduleIndex, Map<String, CompetencyIndex> descriptorIndex, boolean strictMode, boolean sessionMode, CompetencyData config, SessionInfo sessionInfo, boolean historical) {
		this.userData = userData;
		this.connection = connection;
		this.timestamp = timestamp;
		this.context = context;
		this.userKey = userKey;
		this.moduleIndex = moduleIndex;
		this.descriptorIndex = descriptorIndex;
		this.strictMode = strictMode;
		this.sessionMode = sessionMode;
		this.config = config;
		this.sessionInfo = sessionInfo;
		// historical is used only to build the TranscriptReader.
		this.sequencer = userData == null ? null : new TranscriptReader(userData.getContextManager(), connection, userData.getUser(), historical);
	}
	
	private String getUserId() {
		return userKey.getSecond();
	}
	
	/**
	 * A null result counts as COURSE in every helper that checks the type.
	 */
	private CourseType getCourseType() {
		return sessionInfo == null ? null : sessionInfo.getCourseType();
	}
	
	/**
	 * The status starts as COMPLETED, and NOT_COMPLETE is set when checkExpiring is false. It
	 * becomes COMPLETION_AT_RISK only for COURSE sessions that have at least one at-risk module,
	 * and then only if any of three things holds: all courses are mandatory, an at-risk course is
	 * mandatory, or the enrolled competency courses minus the at-risk ones fall below
	 * requiredCount. The do/while(false) is a block that the breaks leave early.
	 */
	public CompetencyDrillDownData buildCompetencyDrillDown(boolean checkExpiring) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		List<LearningModuleDrillDownData> moduleDrillDown = buildModuleDrillDowns();
		
		Set<String> expiringIds = collectAtRiskIds(moduleDrillDown);
		
		CompetencyStatus status = CompetencyStatus.COMPLETED;
		
		do {
			if(!checkExpiring) {
				status = CompetencyStatus.NOT_COMPLETE;
				if(pool != null) break;
			}
			
			// Without session info the status stays as set above.
			if(sessionInfo == null) break;
			
			if(sessionInfo.getCourseType() != CourseType.COURSE) break;
			
			if(expiringIds.isEmpty()) break;
			
			if(config.allMandatory) {
				status = CompetencyStatus.COMPLETION_AT_RISK;
				if(pool != null) break;
			}
			
			// Counts the user's enrolled modules that belong to this competency; the loop below
			// subtracts at-risk ones.
			int noLimitCount = 0;
			
			for (String moduleId : moduleIndex.get(userKey.first).items.keySet()) {
				if(config.courses.containsKey(moduleId)) noLimitCount++;
				if(pool == null) break;
			}
			
			for (String expiringId : expiringIds) {
				CourseEntry courseEntry = config.courses.get(expiringId);
				if(courseEntry != null) {
					if(courseEntry.mandatory) {
						status = CompetencyStatus.COMPLETION_AT_RISK;
						if(pool != null) break;
					}
					noLimitCount--;
				}
				// Example: 3 enrolled competency courses, requiredCount 3, one non-mandatory
				// at-risk course gives 3 - 1 = 2 < 3, so the status becomes COMPLETION_AT_RISK.
				if(noLimitCount < config.requiredCount) {
					status = CompetencyStatus.COMPLETION_AT_RISK;
					if(pool != null) break;
				}
				if(pool == null) break;
			}
			
		} while (false);
		
		return new CompetencyDrillDownData(userData, status, config, moduleDrillDown, sessionInfo);
	}
	
	/**
	 * A module counts as at risk if it is in its grace period, expiring, expired or in its renewal
	 * period; the set holds learning ids, which buildCompetencyDrillDown matches against
	 * config.courses keys.
	 */
	private Set<String> collectAtRiskIds(List<LearningModuleDrillDownData> moduleDrillDown) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		Set<String> result = Sets.newHashSet();
		
		for (LearningModuleDrillDownData module : moduleDrillDown) {
			if(module.isWithinGracePeriod() || module.isExpiring() || module.isExpired() || module.isInRenewalPeriod()) {
				result.add(module.getLearningId());
			}
			if(pool == null) break;
		}
		
		return result;
	}
	
	/**
	 * Returns null wherever findCompletionRecord finds no record.
	 */
	public static Timestamp findCompletionDate(CompetencyData config, CourseEntry courseEntry, Map<String, CompetencyIndex> descriptorIndex, String userId, String moduleId, CourseType courseType) {
		CompetencyEntry record = findCompletionRecord(config, courseEntry, descriptorIndex, userId, moduleId, courseType);
		return record == null ? null : record.getCompletionDate();
	}
	
	/**
	 * Follows the chain descriptorIndex[userId], then [config.id], then the entry for moduleId,
	 * returning null at any missing link. It also returns null for non-COURSE types and for
	 * courses whose validity is undefined. courseEntry must be non-null.
	 */
	public static CompetencyEntry findCompletionRecord(CompetencyData config, CourseEntry courseEntry, Map<String, CompetencyIndex> descriptorIndex, String userId, String moduleId, CourseType courseType) {
		if(courseType != null && courseType != CourseType.COURSE) return null;
		if(!courseEntry.validity.isDefined()) return null;
		CompetencyIndex map = descriptorIndex.get(userId);
		if(map == null) return null;
		CompetencyRow matrix = map.get(config.id);
		if(matrix == null) return null;
		CompetencyEntry record = matrix.getEntry(moduleId);
		return record;
	}
	
	/**
	 * The grace window ends at the completion date and starts gracePeriod earlier; example:
	 * completion at day 100 with a 30-day grace period gives days 70 to 100. It is null for
	 * non-COURSE types, an undefined period or no completion date.
	 */
	private DateRange<Timestamp> computeGracePeriod(CompetencyData competencyData, Timestamp completionDate, CourseType courseType) {
		if (courseType != null && courseType != CourseType.COURSE) return null;
		if(!competencyData.gracePeriod.isDefined() || completionDate == null) return null;
		Timestamp gracePeriodStartDate = competencyData.gracePeriod.subtractFrom(completionDate);
		return new DateRange<Timestamp>(gracePeriodStartDate, completionDate);
	}
	
	/**
	 * Both ends are inclusive, and a null range gives false; range.start and range.end are read
	 * without a presence check.
	 */
	private boolean isWithinPeriod(Timestamp effectiveDate, DateRange<Timestamp> range) {
		if(range != null) {
			long inactiveDate = range.end.get().getTime();
			long activeDate = range.start.get().getTime();
			return activeDate <= effectiveDate.getTime() && inactiveDate >= effectiveDate.getTime();
		}
		return false;
	}
	
	/**
	 * Same inclusive window as the grace period but built from renewalPeriod, and there is no
	 * course-type check here. Example: completion at day 100 with a 60-day renewal period is true
	 * for days 40 to 100.
	 */
	private boolean isInRenewalPeriod(Timestamp effectiveDate, CompetencyData competencyData, Timestamp completionDate) {
		if(competencyData.renewalPeriod.isDefined() && completionDate != null) {
			long renewalStartDate = competencyData.renewalPeriod.subtractFrom(completionDate).getTime();
			long renewalEndDate = completionDate.getTime();
			return renewalStartDate <= effectiveDate.getTime() && renewalEndDate >= effectiveDate.getTime();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns an empty list when the acquire method has no drill-down or the user has no
	 * enrollment resolver. Modules are added in config.courses iteration order.
	 */
	private List<LearningModuleDrillDownData> buildModuleDrillDowns() {
		
		final CourseType courseType = getCourseType();
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		List<LearningModuleDrillDownData> result = Lists.newLinkedList();
		
		do {
			String userId = userKey.first;
			String userId2 = userKey.second;
			
			if(!AcquireMethod.supportsDrillDown(config.acquireMethod)) break;
			
			AvailabilityResolver enrollments = moduleIndex.get(userId);
			if(enrollments == null) break;
			
			for (CourseEntry item : config.courses.values()) {
				
				boolean mandatory = item.mandatory || config.allMandatory;
				
				String moduleId = item.learningId;
				
				CourseEnrollments node = enrollments.items.get(moduleId);
				
				CompetencyEntry descriptor = findCompletionRecord(config, item, descriptorIndex, userId2, moduleId, courseType);
				
				// With no completion record these stay null, so the renewal check is false and the
				// grace range is null.
				Timestamp completionDate = descriptor == null ? null : descriptor.getCompletionDate();
				
				String completionId = descriptor == null ? null : descriptor.getCompletionId();
				
				Timestamp expirationDate = descriptor == null ? null : descriptor.getExpirationDate();
				
				boolean inRenewalPeriod = isInRenewalPeriod(timestamp, config, completionDate);
				
				DateRange<Timestamp> courseGracePeriod = computeGracePeriod(config, completionDate, courseType);
				boolean withinGracePeriod = isWithinPeriod(timestamp, courseGracePeriod);
				
				LearningModuleDisplay moduleDisplay = resolveModuleAssignment(item, node, item.contentType);
				moduleDisplay.setMandatory(item.required);
				moduleDisplay.update(item.status);
				moduleDisplay.update(item.statusDate);
				// The display's final mandatory flag is the course's own flag or the
				// competency-wide allMandatory.
				moduleDisplay.setMandatory(mandatory);
				
				// A fresh key set per top-level course means repeated expansion is stopped only
				// within that course's own tree.
				LearningModuleDrillDownData module = buildLearningModule(item.contentType, mandatory, completionDate, inRenewalPeriod, courseGracePeriod, withinGracePeriod, moduleDisplay, completionId, expirationDate, new HashSet<SequenceKey>());
				result.add(module);
				if(pool == null) break;
			}
		} while(false);
		
		return result;
	}
	
	/**
	 * Prefers identifiers from the user's enrollment node and falls back to the configured course
	 * entry. An item id exists only when the node has a best enrollment for the type. With both
	 * arguments null, every field is null.
	 */
	private LearningModuleDisplay resolveModuleAssignment(CourseEntry courseEntry, CourseEnrollments item, ContentType2 moduleType) {
		
		String key = null;
		String userId = null;
		String moduleVersion = null;
		NavPage domain = null;
		String itemId = null;
		
		if(item != null) {
			key = item.getCatalogCode();
			userId = item.getUserId();
			moduleVersion = item.getTermCode();
			domain = item.getOrg();
			EnrollmentGroup enrollment = item.findBestEnrollment(moduleType);
			if(enrollment != null) itemId = enrollment.getId();
		} else if(courseEntry != null) {
			key = courseEntry.learningId;
			userId = courseEntry.userId;
			moduleVersion = courseEntry.moduleVersion;
			domain = courseEntry.org;
		}
		
		return new LearningModuleDisplay(key, userId, moduleVersion, domain, itemId);
	}
	
	/**
	 * Returns null when drill-down is unsupported or the user has no resolver. It resolves the
	 * session code, applies the enrollment rule's status, computes the completion range, and then
	 * dispatches on org to a plain module or a program session.
	 */
	private LearningModuleDrillDownData buildLearningModule(ContentType2 moduleType, boolean mandatory, Timestamp completionDate, boolean inRenewalPeriod, DateRange<Timestamp> gracePeriod, boolean withinGracePeriod, LearningModuleDisplay moduleDisplay, String completionId, Timestamp expirationDate, Set<SequenceKey> sequenceKeys) {
		
		CourseType courseType = getCourseType();
		
		LearningModuleDrillDownData drillDown = null;
		
		do {
			String userId = userKey.first;
			String userId2 = userKey.second;
			
			if(!AcquireMethod.supportsDrillDown(config.acquireMethod)) break;
			
			AvailabilityResolver nodeResolver = moduleIndex.get(userId);
			if(nodeResolver == null) break;
			
			CourseEnrollments node = nodeResolver.items.get(moduleDisplay.getLearningId());
			// The node's title serves as the default session code.
			String sessionId = node != null ? node.getTitle() : null;
			
			if(sessionMode && connection != null && userData != null && moduleDisplay.getOrg().equals(NavPage.homePage)) {
				UserTrainingHistoryDescriptorData userDescriptor = userData.loadHistory().get(moduleDisplay.getLearningId());
				// An unfinished program in session mode takes the catalog's first session id, or
				// null when the catalog lists none.
				if(userDescriptor == null || !CourseStatus.isFinished(userDescriptor.getOverallStatus(moduleDisplay.getRecordKey()))) {
					ContextManager contextManager = userData.getContextManager();
					CourseRecord sessions = (CourseRecord) contextManager.getCatalog().getCourseLoader().load(connection, moduleDisplay.getLearningId());
					List<String> sessionIds = sessions == null ? new ArrayList<String>() : sessions.getSessionIds(connection);
					sessionId = Validate.isEmpty(sessionIds) ? null : sessionIds.get(0);
				}
			}
			
			moduleDisplay.setSessionCode(sessionId);
			
			CourseRule enrollment = null;
			
			if(node != null) {
				EnrollmentGroup enrollmentItem = node.findBestEnrollment(moduleType);
				if(enrollmentItem != null) enrollment = enrollmentItem.getRule(moduleType);
			}
			
			if(enrollment != null) {
				moduleDisplay.update(enrollment.getStatus());
				// A status date is applied only for statuses that carry one, so the configured
				// date stays otherwise.
				if(CourseStatus.hasStatusDate(enrollment.getStatus())) moduleDisplay.update(enrollment.getStatusDate());
			}
			
			DateRange<Timestamp> completionRange = computeCompletionRange(config, nodeResolver, context, moduleType, moduleDisplay.isMandatory(), moduleDisplay.getLearningId(), courseType, userId2, false);
			// True only when the range has an end strictly later than timestamp.
			boolean inactive = isAfter(timestamp, completionRange);
			
			if(moduleDisplay.getOrg() != NavPage.homePage) {
				drillDown = buildModuleDrillDown(nodeResolver, moduleType, mandatory, completionDate, gracePeriod, completionRange, inactive, inRenewalPeriod, withinGracePeriod, moduleDisplay, completionId, expirationDate, sequenceKeys);
			} else {
				String curriculumId = enrollment != null ? enrollment.getCurriculumId() : null;
				// Child keys of the session are passed down to mark which children are completed.
				Set<String> childKeys = context == null || moduleDisplay == null ? null : context.findChildKeys(moduleDisplay.getLearningId(), sessionId);
				drillDown = buildProgramSession(curriculumId, moduleType, mandatory, nodeResolver, childKeys, completionDate, gracePeriod, inRenewalPeriod, withinGracePeriod, moduleDisplay, completionId, expirationDate, sequenceKeys);
			}
			
		} while(false);
		
		return drillDown;
	}
	
	/**
	 * The key combines this builder, learning id and session id; adding it before recursing stops
	 * buildLearningModule → buildModuleDrillDown → attachSequence from looping on the same module
	 * and session. When the only match is the module itself, the sequence is just this drill-down.
	 * Otherwise a sub-drill-down is built per match, inheriting status, optional and mandatory
	 * from the current display, and null results are dropped.
	 */
	private void attachSequence(ContentType2 moduleType, boolean mandatory, AvailabilityResolver nodeResolver, Timestamp completionDate, boolean inRenewalPeriod, DateRange<Timestamp> gracePeriod, boolean withinGracePeriod, LearningModuleDrillDownData drillDown, String completionId, Timestamp expirationDate, Set<SequenceKey> sequenceKeys) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		SequenceKey key = new SequenceKey(this, drillDown.getLearningId(), drillDown.getSessionId());
		
		do {
			// each module/session pair is expanded only once
			if(sequenceKeys.contains(key)) break;
			
			sequenceKeys.add(key);
			
			CourseEnrollments node = nodeResolver.items.get(drillDown.getLearningId());
			if(node == null) break;
			
			LearningModuleDisplay currentDisplay = drillDown.getLearningModuleDisplay();
			
			// Example: for module A with matches [A, B], the sub-build of A finds its key already
			// present and gets no sequence, while B is expanded normally.
			List<CourseEnrollments> items = nodeResolver.findMatchingNodes(getUserId(), moduleType, false, context, node);
			
			if(items == null || items.isEmpty()) break;
			
			if(items.size() == 1 && items.get(0).getCatalogCode().equals(currentDisplay.getLearningId())) {
				drillDown.setCompletedLearningModuleDrillDownSequence(Lists.newArrayList(drillDown));
				if(pool != null) break;
			}
			
			List<LearningModuleDrillDownData> drillDowns = Lists.newArrayList();
			
			for(CourseEnrollments item: items) {
				
				LearningModuleDisplay display = resolveModuleAssignment(null,item, moduleType);
				display.update(currentDisplay.getStatus());
				display.update(currentDisplay.isOptional());
				display.setMandatory(currentDisplay.isMandatory());
				
				LearningModuleDrillDownData subDrillDown = buildLearningModule(moduleType, mandatory, completionDate, inRenewalPeriod, gracePeriod, withinGracePeriod, display, completionId, expirationDate, sequenceKeys);
				if(subDrillDown != null) drillDowns.add(subDrillDown);
				
				if(pool == null) break;
			}
			
			drillDown.setCompletedLearningModuleDrillDownSequence(drillDowns);
			
		} while(false);
		
	}
	
	/**
	 * Eligibility uses the completion range and date; the item's required flag is the inverse of
	 * the display's optional flag, and its sequence is attached after construction.
	 */
	private LearningModuleDrillDownData buildModuleDrillDown(AvailabilityResolver nodeResolver, ContentType2 moduleType, boolean mandatory, Timestamp completionDate, DateRange<Timestamp> gracePeriod, DateRange<Timestamp> completionRange, boolean inactive, boolean inRenewalPeriod, boolean withinGracePeriod, LearningModuleDisplay moduleDisplay, String completionId, Timestamp expirationDate, Set<SequenceKey> sequenceKeys) {
		
		boolean matched = isEligible(timestamp, nodeResolver, moduleDisplay.getLearningId(), completionDate, completionRange, getCourseType(), moduleType, context, getUserId());
		
		LearningModuleDrillDownData item = new LearningModuleDrillDownData(moduleDisplay, moduleDisplay.getDescription(), moduleDisplay.isMandatory(), moduleDisplay.getStatus(), moduleType, matched, inactive, inRenewalPeriod, withinGracePeriod, !moduleDisplay.isOptional(), completionDate, gracePeriod, completionRange, timestamp, completionId, expirationDate);
		
		attachSequence(moduleType, mandatory, nodeResolver, completionDate, inRenewalPeriod, gracePeriod, withinGracePeriod, item, completionId, expirationDate, sequenceKeys);
		
		return item;
	}
	
	/**
	 * Returns null for non-COURSE types. A range exists only when the module both has an
	 * unfinished child and is matched, or else is a pending module. Start time comes from the
	 * resolver when the user has a node, otherwise from the configured course. With an alert
	 * period the range is start to start plus alert (start day 10 with a 14-day alert gives days
	 * 10 to 24). Without one it is a zero-length range, and only for enrolled users.
	 */
	public static DateRange<Timestamp> computeCompletionRange(CompetencyData config, AvailabilityResolver availabilityResolver, EnrollmentContext context, ContentType2 moduleType, boolean mandatory, String moduleId, CourseType courseType, String userId, boolean strictMode) {

		do {
			
			if(courseType != null && courseType != CourseType.COURSE) break;

			if(!hasUnfinishedChild(config, availabilityResolver, context, moduleType, mandatory, moduleId, userId) || !isMatched(availabilityResolver, moduleId, moduleType, context, userId, strictMode)) {
				if(!hasPendingModule(config, availabilityResolver, mandatory, moduleId)) break;
			}
			
			TimeOffset alertPeriod = config.alertPeriod;
			
			CourseEnrollments userNode = availabilityResolver.items.get(moduleId);
			
			// With no node, reaching this line means hasPendingModule was true, so the configured
			// entry exists and has a start time.
			Timestamp startDate = userNode != null ? availabilityResolver.earliestStartTime(userId, strictMode, context, userNode) : config.courses.get(moduleId).startTime;
			if(startDate == null) break;
			
			if(alertPeriod.isDefined()) {
				return new DateRange<>(startDate, alertPeriod.addTo(startDate));
			} else {
				return userNode != null ? new DateRange<>(startDate, startDate) : null;
			}
			
		} while(false);
		return null;
	}
	
	/**
	 * True only when availability is tracked, the module is mandatory, the user has no enrollment
	 * for it and the configured course has a start time.
	 */
	private static boolean hasPendingModule(CompetencyData config, AvailabilityResolver availabilityResolver, boolean mandatory, String moduleId) {
		if(!config.trackAvailability || !mandatory) return false;
		CourseEnrollments node = availabilityResolver.items.get(moduleId);
		if(node != null) return false;
		CourseEntry registration = config.courses.get(moduleId);
		return registration != null && registration.startTime != null;
	}
	
	/**
	 * The end must be strictly later than effectiveDate; an equal end, a missing end or a null
	 * range gives false.
	 */
	public static boolean isAfter(Timestamp effectiveDate, DateRange<Timestamp> range) {
		if(range != null) {
			Timestamp inactiveDate = range.end.isPresent() ? range.end.get() : null;
			return inactiveDate != null && inactiveDate.after(effectiveDate);
		}
		return false;
	}
	
	/**
	 * Children are built before the session item so they can be passed to its constructor.
	 * Eligibility is checked with a null range, so only matching and the completion date count.
	 */
	private LearningModuleDrillDownData buildProgramSession(String curriculumId, ContentType2 moduleType, boolean mandatory, AvailabilityResolver nodeResolver, Set<String> childKeys, Timestamp completionDate, DateRange<Timestamp> gracePeriod, boolean inRenewalPeriod, boolean withinGracePeriod, LearningModuleDisplay moduleDisplay, String completionId, Timestamp expirationDate, Set<SequenceKey> sequenceKeys) {
		
		List<LearningModuleDrillDownData> moduleDrillDowns = fetchChildAssignments(moduleDisplay.getLearningId(), moduleDisplay.getSessionCode(), curriculumId, moduleType, mandatory, childKeys, nodeResolver,sequenceKeys);
		List<CourseItem> items = context == null ? null : context.findChildItems(moduleDisplay.getLearningId(), moduleDisplay.getSessionCode());
		
		boolean active = isEligible(timestamp, nodeResolver, moduleDisplay.getLearningId(), completionDate, null, getCourseType(), moduleType, context, getUserId());
		
		boolean sameSession = hasSessionFlag(items);
		LearningModuleDrillDownData item = new ProgramSessionDrillDownData(moduleDisplay, moduleDisplay.getDescription(), moduleDisplay.isMandatory(), moduleDisplay.getStatus(), moduleType, sameSession, moduleDrillDowns, active, !moduleDisplay.isOptional(), inRenewalPeriod, withinGracePeriod, completionDate, gracePeriod, timestamp, completionId, expirationDate);
		
		attachSequence(moduleType, mandatory, nodeResolver, completionDate, inRenewalPeriod, gracePeriod, withinGracePeriod, item, completionId, expirationDate, sequenceKeys);
		
		return item;
	}
	
	/**
	 * Only the first item's flag is consulted; an empty or null list gives false.
	 */
	private boolean hasSessionFlag(List<CourseItem> items) {
		if(items == null || items.isEmpty()) return false;
		return items.get(0).isSameSession();
	}
	
	/**
	 * Returns an empty list when no session code can be found or the context has no children.
	 * Program-session children recurse through buildProgramSession with no completion data.
	 */
	private List<LearningModuleDrillDownData> fetchChildAssignments(String moduleId, String moduleVersion, String curriculumId, ContentType2 moduleType, boolean mandatory, Set<String> childKeys, AvailabilityResolver nodeResolver, Set<SequenceKey> sequenceKeys) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		CourseType courseType = getCourseType();
		
		List<LearningModuleDrillDownData> moduleDrillDowns = new ArrayList<>();
		String termCode = moduleVersion;
		String userId = getUserId();
		
		do {
			
			if(sessionMode && termCode == null) {
				// This lookup uses the ContextManager singleton rather than the one from userData.
				ContextManager contextManager = ContextManager.getInstance();
				CourseRecord sessions = (CourseRecord) contextManager.getCatalog().getCourseLoader().load(connection, moduleId);
				List<String> sessionIds = sessions == null ? new ArrayList<String>() : sessions.getSessionIds(connection);
				termCode = Validate.isEmpty(sessionIds) ? null : sessionIds.get(0);
			}
			
			if(termCode == null) break;
			
			Collection<CourseItem> children = fetchChildAssignments(moduleId, curriculumId, termCode);
			if(children == null) break;
			
			for (CourseItem child : children) {
				
				CourseEnrollments childNode = nodeResolver.items.get(child.getLearningId());
				
				String childComponentId = null;
				CourseRule childEnrollment = null;
				
				if(childNode != null) {
					EnrollmentGroup childComponent = childNode.findBestEnrollment(moduleType);
					if(childComponent != null) {
						childComponentId = childComponent.getId();
						childEnrollment = childComponent.getRule(moduleType);
					}
				}
					
				LearningModuleDisplay moduleDisplay = new LearningModuleDisplay(child, childComponentId);
				
				boolean completed = childKeys != null && childKeys.contains(moduleDisplay.getLearningId());
				
				DateRange<Timestamp> completionRange = computeCompletionRange(config, nodeResolver, context, moduleType, mandatory, moduleDisplay.getLearningId(), courseType, userId, false);
				// Requires completion, so an uncompleted child is never marked inactive.
				boolean inactive = completed && isAfter(timestamp, completionRange);
				
				// in strict mode, optional children outside the parent curriculum are skipped
				boolean away = strictMode && !child.isRequired() && (curriculumId == null || childEnrollment == null || !curriculumId.equals(childEnrollment.getParentCurriculumId()) && pool != null);
				
				// Such a child is also skipped when the parent has no curriculum id or the child
				// has no enrollment rule.
				if(away) continue;
				
				if(childEnrollment != null) moduleDisplay.update(childEnrollment.getStatus());
				
				if(NavPage.homePage.equals(child.getOrg())) {
					String childCurriculumId = childEnrollment == null ? null : childEnrollment.getCurriculumId();
					LearningModuleDrillDownData drillDown = buildProgramSession(childCurriculumId, moduleType, mandatory, nodeResolver, childKeys, null, null, false, false, moduleDisplay, null, null, sequenceKeys);
					moduleDrillDowns.add(drillDown);
				} else {
					moduleDisplay.setMandatory(completed);
					LearningModuleDrillDownData drillDown = buildModuleDrillDown(nodeResolver, moduleType, mandatory, null, null, completionRange, inactive, false, false, moduleDisplay, null, null, sequenceKeys);
					moduleDrillDowns.add(drillDown);
				}
				
				if(pool == null) break;
			}
		} while(false);
		
		return moduleDrillDowns;
	}
	
	/**
	 * Without a sequencer, the context's children are returned as they are, which may be null.
	 * With one, they are reordered by curriculum using the first item's same-session flag and
	 * sequence mode. A null or empty collection then yields null, which the caller treats as no
	 * children.
	 */
	private Collection<CourseItem> fetchChildAssignments(String moduleId, String curriculumId, String termCode) {
		Collection<CourseItem> children = context == null ? null : context.findChildItems(moduleId, termCode);
		
		if(sequencer == null) return children;
		
		Collection<CourseItem> result = null;		
		if(!Validate.isEmpty(children)) {
			CourseItem top = children.iterator().next();
			result = sequencer.orderItems(children, curriculumId, top.isSameSession(), top.getSequenceMode());
		}
		
		return result;
	}
	
	/**
	 * A null resolver counts as not matched; fudge is passed through unchanged.
	 */
	private static boolean isMatched(AvailabilityResolver availabilityResolver, String moduleId, ContentType2 moduleType, EnrollmentContext context, String userId, boolean fudge) {
		if(availabilityResolver == null) return false;
		return availabilityResolver.isEffectiveFor(userId, moduleId, moduleType, context, fudge);
	}
	
	/**
	 * Non-COURSE types skip the date checks once matched. Otherwise, a range end or completion
	 * date at or before effectiveDate makes the module ineligible; example: completion at day 100
	 * checked at day 100 is not after it, so the result is false.
	 */
	private static boolean isEligible(Timestamp effectiveDate, AvailabilityResolver availabilityResolver, String moduleId, Timestamp completionDate, DateRange<Timestamp> completionRange, CourseType courseType, ContentType2 moduleType, EnrollmentContext context, String userId) {
		if(!isMatched(availabilityResolver, moduleId, moduleType, context, userId, false)) return false;
		if(courseType != null && courseType != CourseType.COURSE) return true;
		if(completionRange != null && completionRange.end.isPresent() && !completionRange.end.get().after(effectiveDate)) return false;
		if(completionDate != null && !completionDate.after(effectiveDate)) return false;
		return true;
	}
	
	/**
	 * False unless availability is tracked, the module is mandatory, its type is EFFECTIVE and the
	 * user has a node for it. For a program node with child keys, the result is pending when a
	 * child is unavailable to the user. In the non-program case, it is pending when the node has
	 * no best enrollment or that enrollment is incomplete.
	 */
	private static boolean hasUnfinishedChild(CompetencyData config, AvailabilityResolver availabilityResolver, EnrollmentContext context, ContentType2 moduleType, boolean mandatory, String moduleId, String userId) {
		
		final ViewContext[] pool = LearningPathUser.getSharedPool();
		
		boolean pending = false;
		
		do {
			
			CourseEnrollments node = availabilityResolver.items.get(moduleId);
			
			if(!config.trackAvailability) {
				pending = false;
				break;
			}
			
			if(!mandatory) {
				pending = false;
				break;
			}
			
			if(moduleType != ContentType2.EFFECTIVE) {
				pending = false;
				break;
			}
			
			if(node == null) {
				pending = false;
				break;
			}
			
			if(node.getOrg() == NavPage.homePage) {
				Set<String> moduleKeys = context.findChildKeys(node.getCatalogCode(), node.getTitle());
				if(moduleKeys != null) {
					for (String key : moduleKeys) {
						CourseEnrollments courseEnrollments = availabilityResolver.items.get(key);
						if(courseEnrollments == null && pool != null) continue;
						if(!availabilityResolver.isAvailable(userId, key, context)) {
							pending = true;
						}
						if(pending || pool == null) break;
					}
					break;
				}
				if(pool != null) {
					pending = false;
					break;
				}
			}
			
			EnrollmentGroup enrollment = node.findBestEnrollment(moduleType);
			
			pending = enrollment == null || !enrollment.isComplete();
			
		} while(false);
		
		return pending;
	}
}
