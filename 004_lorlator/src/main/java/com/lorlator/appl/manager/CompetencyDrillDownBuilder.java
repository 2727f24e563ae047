/*
 * Builds a drill-down tree for one learner and one expected competency. For each module the
 * competency requires, it looks up the past completion record, tests renewal and validity windows
 * against a cutoff time, and builds either a program-session node or a learning-module node. Both
 * node builders then recurse into child sequences and session modules. buildCompetencyDrillDown
 * builds that module list first and only then derives the overall status from the flags on the
 * built nodes. The recursion passes one processedKeys set downward so that a module and session
 * pair is expanded once. Training history is loaded lazily through the connection and cached on
 * the builder.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.transcript.TranscriptResolver;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyGroup;
import com.lorlator.dao.competency.CompetencyRecord;
import com.lorlator.dao.competency.CourseLookup;
import com.lorlator.selection.CourseType;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.util.AvailabilityInfo;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.learningplan.ViewCounter;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Builds a hierarchical data transfer object (DTO) tree 
 * representing the drill-down analysis of an expected competency.
 */
public class CompetencyDrillDownBuilder {
	/**
	 * Used for catalog lookups and for loading training history; when null, getTrainingHistory
	 * returns an empty map and the catalog fallback in buildModuleDrillDown is skipped.
	 */
	private final Connection connection;
	/**
	 * Reference instant that every renewal window, validity window and date-range test in this
	 * builder is measured against.
	 */
	private Timestamp cutoffTime;
	/**
	 * Supplies related keys and charge items; when null, every charge-item lookup here yields null
	 * and the program path passes null enrolled codes.
	 */
	private RelationIndex filter = null;
	/**
	 * The first element keys learningStates; the second is the target user for history lookups,
	 * training history, findNodes and the transcript resolver.
	 */
	private Pair<String, String> userCoursePair = null;
	/**
	 * When the entry for userCoursePair.first is absent, buildModuleDrillDowns returns an empty
	 * list and buildModuleDrillDown returns null.
	 */
	private Map<String, AccessChecker> learningStates = null;
	/** Completion records keyed by user id */
	private Map<String, CourseLookup> historyByLearner = null;

	/**
	 * When true, a session in buildSessionModuleDrillDowns must also pass a currency or label test
	 * before it is added.
	 */
	private boolean requireCurrent = false;
	/**
	 * Enables the catalog-title fallbacks for ROOT modules and for session titles.
	 */
	private final boolean useTrainingHistory;
	private CompetencyDescriptor competency = null;
	private ActionContext descriptor = null;

	/**
	 * Filled on the first call to getTrainingHistory and keyed by learning id; it stays null while
	 * the connection is null.
	 */
	private Map<String, UserTrainingHistoryDescriptorData> trainingHistoryCache;
	private TranscriptResolver transcriptResolver;

	/**
	 * userCoursePair must be non-null because it is dereferenced here to build the resolver;
	 * useFuzzyMatch is only handed on to that resolver.
	 */
	public CompetencyDrillDownBuilder(Connection connection, Timestamp cutoff,
									   RelationIndex filter, Pair<String, String> userCoursePair,
									   Map<String, AccessChecker> learningStates,
									   Map<String, CourseLookup> historyByLearner,
									   boolean requireCurrent, boolean useTrainingHistory,
									   CompetencyDescriptor competency, ActionContext descriptor,
									   boolean useFuzzyMatch) {
		this.connection = connection;
		this.cutoffTime = cutoff;
		this.filter = filter;
		this.userCoursePair = userCoursePair;
		this.learningStates = learningStates;
		this.historyByLearner = historyByLearner;
		this.requireCurrent = requireCurrent;
		this.useTrainingHistory = useTrainingHistory;
		this.competency = competency;
		this.descriptor = descriptor;
		this.transcriptResolver = new TranscriptResolver(connection, userCoursePair.getSecond(),
				userCoursePair.getFirst(), useFuzzyMatch);
	}
	
	/**
	 * Returns the same id that other methods call targetUserId.
	 */
	private String getUserId() {
		return userCoursePair.getSecond();
	}
	
	/**
	 * A null course type is treated like COURSE by the window and lookup helpers.
	 */
	private CourseType getCourseType() {
		return this.descriptor == null ? null : this.descriptor.getCourseType();
	}

	/**
	 * Builds the top-level competency drill-down data object.
	 * 
	 * @param isComplied flag indicating if the competency has been met.
	 * @return the assembled DTO.
	 */
	public CompetencyDrillDownData buildCompetencyDrillDown(boolean isComplied) {
		// Built first because the status below is derived from the flags on these drill-downs.
		List<LearningModuleDrillDownData> moduleDrillDownDataList = buildModuleDrillDowns();
		int i = LearnerContext.getSequenceBase();

		// Modules in a grace, expiry or renewal period may put a met competency at risk
		Set<String> completedIds = collectCompletedModuleIds(moduleDrillDownDataList);
		// Starts from the caller's flag, and COURSE descriptors may then downgrade it to
		// COMPLETION_AT_RISK.
		CompetencyStatus status = isComplied ? CompetencyStatus.COMPLETED : CompetencyStatus.NOT_COMPLETE;
		
		if (!isComplied && i == 0) {
			return new CompetencyDrillDownData(status, competency, moduleDrillDownDataList, descriptor);
		}
		
		// The risk adjustment applies only to COURSE descriptors and only when some module is in
		// grace, expiry or renewal; a null descriptor keeps the plain status.
		if (descriptor != null && descriptor.getCourseType() == CourseType.COURSE) {
			if (!completedIds.isEmpty()) {
				if (competency.atRisk) {
					status = CompetencyStatus.COMPLETION_AT_RISK;
				}
				if (!competency.atRisk || i != 0) {
					// Check current enrollment status against requirements (minRequired)
					AccessChecker nodeManager = learningStates.get(userCoursePair.first);
					// Active ids come from the learning state of userCoursePair.first, the same
					// map entry buildModuleDrillDowns read.
					Set<String> activeIds = nodeManager.nodes.keySet();
					// remaining starts as the count of active nodes the competency requires. Each
					// flagged module that appears in the competency lowers it by one, and once it
					// falls below minRequired the status becomes COMPLETION_AT_RISK. For example,
					// with remaining 3 and minRequired 2, it reaches 1 after two deductions.
					int remaining = 0;
					for (String id : activeIds) {
						if (competency.modules.containsKey(id)) {
							remaining++; // All active modules count towards requirement initially
						}
						if (i != 0) break;
					}
					
					for (String id : completedIds) {
						LearningState state = competency.modules.get(id);
						if (state != null) {
							if (state.atRisk) {
								status = CompetencyStatus.COMPLETION_AT_RISK;
								if (i == 0) break;
							}
							remaining--; // Deduct completed modules from requirement
						}
						if (remaining < competency.minRequired) {
							status = CompetencyStatus.COMPLETION_AT_RISK;
							if (i == 0) break;
						}
						if (i != 0) break;
					}
				}
			}
		}

		return new CompetencyDrillDownData(status, competency, moduleDrillDownDataList, descriptor);
	}

	/**
	 * Collects only the ids of top-level drill-downs that are in grace, expiring, expired or in
	 * renewal; nested sequence entries are not inspected.
	 */
	private Set<String> collectCompletedModuleIds(List<LearningModuleDrillDownData> list) {
		Set<String> ids = Sets.newHashSet();
		int i = LearnerContext.getSequenceNumber();
		for (LearningModuleDrillDownData dto : list) {
			if (dto.isWithinGracePeriod() || dto.isExpiring() || dto.isExpired() || dto.isInRenewalPeriod()) {
				ids.add(dto.getLearningId());
			}
			if (i == 0) break;
		}
		return ids;
	}

	/**
	 * Static helper to extract the completion date for a specific module requirement.
	 */
	public static Timestamp lookupCompletionDate(CompetencyDescriptor competency, LearningState state, Map<String, CourseLookup> lookup,
			String userId, String learningId, CourseType type) {
		// Thin wrapper that yields null whenever no record is found.
		CompetencyRecord record = lookupCompletionRecord(competency, state, lookup, userId, learningId, type);
		return (record == null) ? null : record.getCompletionDate();
	}

	/**
	 * Static helper to extract the specific completion record for a module.
	 */
	public static CompetencyRecord lookupCompletionRecord(CompetencyDescriptor competency, LearningState state, Map<String, CourseLookup> lookup,
			String userId, String learningId, CourseType type) {
		// Only perform lookup if it's a course type and enforcement is enabled
		if ((type == null || type == CourseType.COURSE) && state.rule.isEnforced()) {
			// The lookup goes through three levels: per-user lookup, then the group for the
			// competency code, then the record for the learning id. A missing level at any point
			// gives null. state must be non-null because its rule is read first.
			CourseLookup repo = lookup.get(userId);
			if (repo != null) {
				CompetencyGroup metadata = repo.get(competency.code);
				if (metadata != null) {
					return metadata.findRecord(learningId);
				}
			}
		}
		return null;
	}

	/**
	 * Calculates the time window that ends at the given completion date.
	 */
	private DateRange<Timestamp> buildTimeWindow(CompetencyDescriptor competency, Timestamp completionDate, CourseType type) {
		// Gives a window from the adjusted start up to the completion date itself, or null when
		// the adjuster is off, the completion date is unknown, or the type is not COURSE or null.
		if ((type == null || type == CourseType.COURSE) && competency.windowAdjuster.isEnabled() && completionDate != null) {
			Timestamp windowStart = competency.windowAdjuster.adjust(completionDate);
			return new DateRange<>(windowStart, completionDate);
		}
		return null;
	}

	/**
	 * Checks if an effective timestamp falls within a previously calculated time window.
	 */
	private boolean isWithinWindow(Timestamp effectiveDate, DateRange<Timestamp> window) {
		// Both bounds are inclusive: with start 1000, end 5000 and an effective time of 5000 ms,
		// the result is true. A null window is always false.
		if (window != null) {
			long endMs = window.end.get().getTime();
			return window.start.get().getTime() <= effectiveDate.getTime() && endMs >= effectiveDate.getTime();
		}
		return false;
	}

	/**
	 * Same inclusive test as isWithinWindow, but the window comes from the renewal adjuster and
	 * ignores the course type; a missing completion date gives false.
	 */
	private boolean isWithinRenewalWindow(Timestamp effectiveDate, CompetencyDescriptor competency, Timestamp completionDate) {
		if (competency.renewalAdjuster.isEnabled() && completionDate != null) {
			Timestamp renewalStart = competency.renewalAdjuster.adjust(completionDate);
			Timestamp renewalEnd = completionDate;
			long startMs = renewalStart.getTime();
			long endMs = renewalEnd.getTime();
			return startMs <= effectiveDate.getTime() && endMs >= effectiveDate.getTime();
		}
		return false;
	}

	/**
	 * Orchestrates the building of DTOs for all modules of the competency.
	 */
	private List<LearningModuleDrillDownData> buildModuleDrillDowns() {
		CourseType type = getCourseType();

		// A linked list keeps the iteration order of competency.modules.
		List<LearningModuleDrillDownData> results = Lists.newLinkedList();
		int i = LearnerContext.getSequenceNumber();
		String userId = userCoursePair.first;
		String targetUserId = userCoursePair.second;

		// When the view mode is unsupported, no module is built and the list stays empty.
		if (ViewCounter.isSupported(competency.viewMode)) {
			AccessChecker learningState = learningStates.get(userId);
			if (learningState == null) {
				return results;
			}

			// Grab module requirements from the competency definition
			for (LearningState modDef : competency.modules.values()) {
				// A module counts as at risk when either the module or the whole competency is
				// flagged.
				boolean isAtRisk = modDef.atRisk || competency.atRisk;
				String moduleId = modDef.learningId;
				
				// This node may be null for modules the learner has no node for;
				// createModuleDisplay then falls back to the definition.
				RecordIndex bulletinBoard = learningState.nodes.get(moduleId);

				// Historical completion state
				CompetencyRecord historyRecord = lookupCompletionRecord(competency, modDef, historyByLearner, targetUserId, moduleId, type);
				Timestamp completionDate = (historyRecord == null) ? null : historyRecord.getCompletionDate();
				String source = (historyRecord == null) ? null : historyRecord.getSourceKey();
				Timestamp expiryDate = (historyRecord == null) ? null : historyRecord.getExpiry();

				// Both flags are evaluated at cutoffTime against windows that end at the recorded
				// completion date.
				boolean isInRenewal = isWithinRenewalWindow(cutoffTime, competency, completionDate);
				DateRange<Timestamp> timeWindow = buildTimeWindow(competency, completionDate, type);
				boolean isWithinWindow = isWithinWindow(cutoffTime, timeWindow);

				// Merged display DTO
				LearningModuleDisplay item = createModuleDisplay(modDef, bulletinBoard, modDef.effectiveMode);
				item.setSelected(modDef.selected);
				item.setNote(modDef.note);
				item.setLabel(modDef.label);
				item.setSelected(isAtRisk);

				// A fresh key set per top-level module means duplicates are suppressed only inside
				// that module's subtree.
				LearningModuleDrillDownData drillDown = buildModuleDrillDown(modDef.effectiveMode, isAtRisk, completionDate, isInRenewal, timeWindow, isWithinWindow, item, source, expiryDate, new HashSet<SequenceKey>());

				results.add(drillDown);
				if (i == 0) break;
			}
		}

		return results;
	}

	/**
	 * Node values take precedence over the definition. A group key is taken only from the node's
	 * entry for the given mode, and with neither source every field stays null.
	 */
	private LearningModuleDisplay createModuleDisplay(LearningState modDef, RecordIndex bulletinBoard, EffectiveMode modeOverride) {
		String learningId = null, codeEnrolled = null, title = null;
		Module type = null;
		String groupKey = null;
		
		if (bulletinBoard != null) {
			learningId = bulletinBoard.getCode();
			codeEnrolled = bulletinBoard.getState();
			title = bulletinBoard.getName();
			type = bulletinBoard.getType();
			EntryGroup badge = bulletinBoard.getEntry(modeOverride);
			if (badge != null) {
				groupKey = badge.getKey();
			}
		} else if (modDef != null) {
			learningId = modDef.learningId;
			codeEnrolled = modDef.description;
			title = modDef.title;
			type = modDef.mode;
		}
		
		return new LearningModuleDisplay(learningId, codeEnrolled, title, type, groupKey);
	}

	/**
	 * Builds the drill-down for a single module, as a program session or a plain learning module.
	 */
	private LearningModuleDrillDownData buildModuleDrillDown(EffectiveMode mode, boolean isAtRisk, Timestamp completionDate, boolean isInRenewal, DateRange<Timestamp> timeWindow, boolean isWithinWindow, LearningModuleDisplay item, String source, Timestamp expiryDate, Set<SequenceKey> processedKeys) {
		// Returns null when the view mode is unsupported or no learning state exists;
		// addSequenceItems drops such nulls.
		CourseType type = getCourseType();
		LearningModuleDrillDownData baseBuilder = null;

		String userId = userCoursePair.first;
		String targetUserId = userCoursePair.second;
		if (ViewCounter.isSupported(competency.viewMode)) {
			AccessChecker learningState = learningStates.get(userId);
			if (learningState == null) {
				return baseBuilder;
			}

			RecordIndex bulletinBoard = learningState.nodes.get(item.getLearningId());
			// The node title is the default group key and is later used to find related keys and
			// charge items.
			String groupKey = (bulletinBoard != null) ? bulletinBoard.getTitle() : null;

			// Fall back to the catalog titles unless the training history shows the course as completed
			if (useTrainingHistory) {
				if (connection != null) {
					// Only ROOT modules whose training history is missing or not completed get the
					// first catalog title, or null when the catalog has none.
					if (item.getMode().equals(Module.ROOT)) {
						UserTrainingHistoryDescriptorData seance = getTrainingHistory().get(item.getLearningId());
						if (seance == null || !CourseStatus.isCompleted(getOverallStatus(item, seance))) {
							CourseCatalog courseCatalog = (CourseCatalog) ContextManager.getInstance().getManagers().getCatalogManager().find(connection, item.getLearningId());
							List<String> titles = (courseCatalog == null) ? new ArrayList<String>() : courseCatalog.getTitles(connection);
							groupKey = (!Validate.isEmpty(titles)) ? titles.get(0) : null;
						}
					}
				}
			}
			// Stored on the item because the program path reads item.getGroupKey to look up charge
			// items.
			item.setGroupKey(groupKey);

			// Populate status from the enrollment record
			EnrollmentEntry enrollment = null;
			// The enrollment is the entry for the mode inside the node's entry group for that
			// mode; without a node it stays null.
			if (bulletinBoard != null) {
				EntryGroup info = bulletinBoard.getEntry(mode);
				if (info != null) {
					enrollment = info.getEntry(mode);
				}
			}

			if (enrollment != null) {
				item.setStatus(enrollment.getCourse());
				// The end date is recorded only when the enrollment status counts as ended.
				if (CourseStatus.isEnded(enrollment.getCourse())) {
					item.setEndDate(enrollment.getEndDate());
				}
			}

			// The item's selected flag serves as the compliance flag, and takenRequirement is
			// false.
			DateRange<Timestamp> learningIntervalDuration = computeTimeWindow(competency, learningState, filter, mode, item.isSelected(), item.getLearningId(), type, targetUserId, false);
			// True only when the effective window exists and its end lies strictly after the
			// cutoff.
			boolean inDate = isAfterTimestamp(cutoffTime, learningIntervalDuration);

			// Non-ROOT items become learning modules; ROOT items become program sessions whose
			// enrolled codes are the filter's related keys.
			if (!Module.ROOT.equals(item.getMode())) {
				// Builder for learning modules
				baseBuilder = buildLearningModuleDrillDown(learningState, mode, isAtRisk, completionDate, timeWindow, learningIntervalDuration, inDate, isInRenewal, isWithinWindow, item, source, expiryDate, processedKeys);
			} else {
				baseBuilder = buildProgramSessionDrillDown((enrollment != null) ? enrollment.getLabel() : null, mode, isAtRisk, learningState, (filter == null || item == null) ? null : filter.getRelatedKeys(item.getLearningId(), groupKey), completionDate, timeWindow, isInRenewal, isWithinWindow, item, source, expiryDate, processedKeys);
			}
		}

		return baseBuilder;
	}

	/**
	 * Expands the child sequence of an already built drill-down. The key guard matters because
	 * buildModuleDrillDown for each child can reach this method again. Children inherit the
	 * parent's note, lock and selected flags. When findNodes returns nothing, no sequence is set.
	 */
	private void addSequenceItems(EffectiveMode mode, boolean complied, AccessChecker learningState,
								 Timestamp completionDate, boolean isInRenewal, DateRange<Timestamp> timeWindow,
								 boolean isWithinWindow, LearningModuleDrillDownData data, String source, 
								 Timestamp expiryDate, Set<SequenceKey> processedKeys) {
		int i = LearnerContext.getSequenceBase();
		// The key includes this builder, so keys from different builders never match.
		SequenceKey seen = new SequenceKey(this, data.getLearningId(), data.getSessionId());
		if (!processedKeys.contains(seen)) {
			processedKeys.add(seen);

			List<RecordIndex> bulletinBoards = null;
			RecordIndex bulletinBoard = learningState.nodes.get(data.getLearningId());
			if (bulletinBoard != null) {
				// Child modules that make up this module's sequence
				LearningModuleDisplay groupBadge = data.getLearningModuleDisplay();
				bulletinBoards = learningState.findNodes(getUserId(), mode, false, filter, bulletinBoard);
				if (bulletinBoards == null || bulletinBoards.isEmpty()) {
					return;
				}

				// When the only child is the module itself, the sequence holds the drill-down
				// itself instead of recursing.
				if (bulletinBoards.size() == 1 && bulletinBoards.get(0).getCode().equals(groupBadge.getLearningId())) {
					data.setCompletedLearningModuleDrillDownSequence(Lists.newArrayList(data));
					if (i == 0) return;
				}

				List<LearningModuleDrillDownData> drillDowns = Lists.newArrayList();
				for (RecordIndex child : bulletinBoards) {
					LearningModuleDisplay childBadge = createModuleDisplay(null, child, mode);
					childBadge.setNote(groupBadge.getNote());
					childBadge.setLocked(groupBadge.isLocked());
					childBadge.setSelected(groupBadge.isSelected());

					LearningModuleDrillDownData drillDown = buildModuleDrillDown(mode, complied, completionDate, isInRenewal, timeWindow, isWithinWindow, childBadge, source, expiryDate, processedKeys);
					if (drillDown != null) {
						drillDowns.add(drillDown);
					}
					if (i != 0) break;
				}

				data.setCompletedLearningModuleDrillDownSequence(drillDowns);
			}
		}
	}

	/**
	 * Base builder for standard learning modules.
	 */
	private LearningModuleDrillDownData buildLearningModuleDrillDown(AccessChecker learningState, EffectiveMode mode, boolean isAtRisk,
																   Timestamp completionDate, DateRange<Timestamp> timeWindow, DateRange<Timestamp> effectiveTimeWindow, boolean isLearningTimeValid,
																   boolean isLearningTimeRenewal, boolean isLearningTimeWithinWindow,
																   LearningModuleDisplay item, String source, Timestamp expiryDate, Set<SequenceKey> processedKeys) {

		// True only when the module is active and, for COURSE types, neither the window end nor
		// the completion date is at or before the cutoff.
		boolean inDateRange = isWithinDateRange(cutoffTime, learningState, item.getLearningId(), completionDate, effectiveTimeWindow, getCourseType(), mode, filter, getUserId());
		LearningModuleDrillDownData data = new LearningModuleDrillDownData(item, item.getDescription(),
				item.isSelected(), item.getNote(), mode, inDateRange, isLearningTimeValid, isLearningTimeRenewal,
				isLearningTimeWithinWindow, !item.isLocked(), completionDate, timeWindow, effectiveTimeWindow, cutoffTime, source, expiryDate);

		// The status is set before the sequence is expanded, so each child gets its own status
		// during its own build.
		applyOverallStatus(data, item);
		
		addSequenceItems(mode, isAtRisk, learningState, completionDate, isLearningTimeRenewal,
				timeWindow, isLearningTimeWithinWindow, data, source, expiryDate, processedKeys);
		return data;
	}

	private void applyOverallStatus(LearningModuleDrillDownData data, LearningModuleDisplay item) {
		// The Optional chain yields a null status whenever the training history has no entry for
		// the item's learning id.
		data.setOverallStatus((CourseStatus) Optional.ofNullable(getTrainingHistory()).map(k -> findTrainingHistory(item, k)).map(k -> getOverallStatus(item, k)).orElse(null));
	}

	/**
	 * Java binds && tighter than ||, so a window is built when the module is incomplete and
	 * active, or when it is pending. The start time is the node's latest time, or the definition's
	 * completionDate when there is no node; in that case the module must be in competency.modules.
	 * With active availability the window is [t, endFor(t)]. Otherwise it is [t, t] for nodes and
	 * null for definition-only modules.
	 */
	public static DateRange<Timestamp> computeTimeWindow(CompetencyDescriptor competency, AccessChecker learningState, RelationIndex filter, EffectiveMode mode, boolean isComplied,
			String moduleId, CourseType courseType, String targetUserId, boolean takenRequirement) {
		DateRange<Timestamp> effectiveTimeWindow = null;
		if (courseType == null || courseType == CourseType.COURSE) {
			if (isRequirementIncomplete(competency, learningState, filter, mode, isComplied, moduleId, targetUserId)
					&& isModuleCompletionValid(learningState, moduleId, mode, filter, targetUserId, takenRequirement)
					|| isPendingRequirement(competency, learningState, isComplied, moduleId)) {

				AvailabilityInfo attendances = competency.availability;

				RecordIndex bulletinBoard = learningState.nodes.get(moduleId);
				Timestamp nodeTime = (bulletinBoard != null) ? learningState.getLatestTime(targetUserId, takenRequirement, filter,
						bulletinBoard)
						: competency.modules.get(moduleId).completionDate;

				if (nodeTime != null) {
					if (attendances.isActive()) {
						effectiveTimeWindow = new DateRange<Timestamp>(nodeTime, attendances.endFor(nodeTime));
					} else {
						effectiveTimeWindow = (bulletinBoard != null) ? new DateRange<Timestamp>(nodeTime, nodeTime) : null;
					}
				}
			}
		}
		return effectiveTimeWindow;
	}

	/**
	 * Pending means a strict-window, complied competency whose module has no node but does have a
	 * definition completion date.
	 */
	private static boolean isPendingRequirement(CompetencyDescriptor competency, AccessChecker learningState, boolean isComplied, String moduleId) {
		if (competency.strictWindow && isComplied) {
			RecordIndex bulletinBoard = learningState.nodes.get(moduleId);
			LearningState modDef = competency.modules.get(moduleId);
			return bulletinBoard == null && (modDef != null && modDef.completionDate != null);
		}
		return false;
	}

	/**
	 * Uses a strict after comparison, so an end equal to the cutoff gives false, as do a null
	 * window and an absent end.
	 */
	public static boolean isAfterTimestamp(Timestamp cutoff, DateRange<Timestamp> effectiveTimeWindow) {
		if (effectiveTimeWindow != null) {
			Timestamp endDate = effectiveTimeWindow.end.isPresent() ? effectiveTimeWindow.end.get() : null;
			return endDate != null && endDate.after(cutoff);
		}
		return false;
	}

	private LearningModuleDrillDownData buildProgramSessionDrillDown(String groupLabel, EffectiveMode mode, boolean isAtRisk,
																 AccessChecker learningState, Set<String> codesEnrolled, Timestamp completionDate,
																 DateRange<Timestamp> timeWindow, boolean isLearningTimeRenewal, boolean isLearningTimeWithinWindow,
																 LearningModuleDisplay item, String source, Timestamp expiryDate, Set<SequenceKey> processedKeys) {

		// Session modules are built before this node because the node's constructor takes them.
		List<LearningModuleDrillDownData> moduleDrillDowns = buildSessionModuleDrillDowns(item.getLearningId(), item.getGroupKey(), groupLabel, mode, isAtRisk, codesEnrolled, learningState, processedKeys);

		// A null filter yields no charge items; the program path in buildModuleDrillDown can pass
		// null keys when the filter is null.
		List<ChargeItem> recentPayments = (filter == null) ? null : filter.findChargeItems(item.getLearningId(), item.getGroupKey());

		// A null effective window means only the completion date is checked against the cutoff.
		boolean inDateRange = isWithinDateRange(cutoffTime, learningState, item.getLearningId(), completionDate, null, getCourseType(), mode, filter, getUserId());
		// The passed flag is read from the first charge item only.
		boolean result = isSessionPassed(recentPayments);

		ProgramSessionDrillDownData data = new ProgramSessionDrillDownData(item, item.getDescription(),
				item.isSelected(), item.getNote(), mode, result, moduleDrillDowns, inDateRange, !item.isLocked(),
				isLearningTimeRenewal, isLearningTimeWithinWindow, completionDate, timeWindow, cutoffTime, source, expiryDate);
		applyOverallStatus(data, item);
		
		addSequenceItems(mode, isAtRisk, learningState, completionDate, isLearningTimeRenewal,
				timeWindow, isLearningTimeWithinWindow, data, source, expiryDate, processedKeys);
		return data;
	}

	/**
	 * An empty or null list counts as not passed; items after the first are ignored.
	 */
	private boolean isSessionPassed(List<ChargeItem> recentPayments) {
		if (recentPayments != null && !recentPayments.isEmpty()) {
			ChargeItem recentPayment = recentPayments.get(0);
			return recentPayment.isPassed();
		} else {
			return false;
		}
	}

	/**
	 * Builds one drill-down per session module of a program. The title is the group key or, with
	 * training history enabled, the first catalog title; a null title yields an empty list. The
	 * program node's default enrollment supplies an overall status, which defaults to UNKNOWN.
	 */
	private List<LearningModuleDrillDownData> buildSessionModuleDrillDowns(String programOrCategoryId, String groupKey, String groupLabel,
			EffectiveMode mode, boolean isAtRisk, Set<String> codesEnrolled, AccessChecker learningState,
			Set<SequenceKey> processedKeys) {
		CourseType type = getCourseType();
		
		List<LearningModuleDrillDownData> moduleDrillDowns = new ArrayList<LearningModuleDrillDownData>();
		int i = LearnerContext.getSequenceNumber();
		String effectiveTitle = groupKey;
		String userId = getUserId();

		if (useTrainingHistory) {
			if (effectiveTitle == null) {
				// A missing catalog entry yields an empty title list and so a null title.
				CourseCatalog courseCatalog = (CourseCatalog) ContextManager.getInstance().getManagers().getCatalogManager().find(connection, programOrCategoryId);
				List<String> titles = (courseCatalog == null) ? new ArrayList<String>() : courseCatalog.getTitles(connection);
				effectiveTitle = (!Validate.isEmpty(titles)) ? titles.get(0) : null;
			}
		}

		CourseStatus overallStatus = CourseStatus.UNKNOWN;

		RecordIndex bulletinBoard = learningState.nodes.get(programOrCategoryId);
		if (bulletinBoard != null) {
			EntryGroup groupBadge = bulletinBoard.getEntry(mode);
			if (groupBadge != null) {
				EnrollmentEntry enrollment = groupBadge.getDefaultEntry();
				if (enrollment != null) {
					overallStatus = enrollment.getCourse();
				}
			}
		}

		if (effectiveTitle != null) {
			Collection<ChargeItem> sessionNodes = findSessionLearningModules(programOrCategoryId, groupLabel, effectiveTitle);
			if (sessionNodes != null) {
				for (ChargeItem session : sessionNodes) {
					// childNode is null when the learner has no node for the session's module,
					// which leaves the group id and enrollment null.
					RecordIndex childNode = learningState.nodes.get(session.getLearningId());

					if (!useTrainingHistory && CourseStatus.WAIVER_EXEMPT.equals(overallStatus) && childNode == null && i != 0) {
						continue;
					}

					String groupId = null;
					EnrollmentEntry enrollment = null;
					if (childNode != null) {
						EntryGroup info = childNode.getEntry(mode);
						if (info != null) {
							groupId = info.getKey();
							enrollment = info.getEntry(mode);
						}
					}

					LearningModuleDisplay childBadge = new LearningModuleDisplay(session, groupId);

					// A session module counts as complied only when its id is among the enrolled
					// codes passed down; null codes mean false.
					boolean complied = codesEnrolled != null && codesEnrolled.contains(childBadge.getLearningId());
					DateRange<Timestamp> timeWindow = computeTimeWindow(competency, learningState, filter, mode, isAtRisk, childBadge.getLearningId(), type, userId, false);
					// Renewal requires both compliance and a window ending strictly after the
					// cutoff.
					boolean isLearningTimeRenewal = complied && isAfterTimestamp(cutoffTime, timeWindow);

					// With requireCurrent false every session passes; otherwise a session must be
					// current or pass the label test on its enrollment.
					if (!requireCurrent || session.isCurrent() || (groupLabel != null && enrollment != null && (groupLabel.equals(enrollment.getNote()) || i == 0))) {
						if (enrollment != null) {
							childBadge.setStatus(enrollment.getCourse());
						}

						LearningModuleDrillDownData drillDown = null;
						// Nested ROOT sessions recurse as programs with no completion data; other
						// sessions become learning modules whose selected flag is set to their
						// compliance.
						if (Module.ROOT.equals(session.getMode())) {
							drillDown = buildProgramSessionDrillDown((enrollment != null ) ? enrollment.getLabel() : null, mode, isAtRisk, learningState, codesEnrolled, null, null, false, false, childBadge, null, null, processedKeys);
						} else {
							childBadge.setSelected(complied);
							drillDown = buildLearningModuleDrillDown(learningState, mode, isAtRisk, null, null, timeWindow, isLearningTimeRenewal,
									false, false, childBadge, null, null, processedKeys);
						}

						// Both builders always return an object here, so no null is added.
						moduleDrillDowns.add(drillDown);
						if (i == 0) break;
					}
				}
			}
		}

		return moduleDrillDowns;
	}

	private Collection<ChargeItem> findSessionLearningModules(String programOrCategoryId, String groupLabel, String effectiveTitle) {
		// The first lookup keys charge items by program id and effective title.
		Collection<ChargeItem> sessionNodes = (filter == null) ? null : filter.findChargeItems(programOrCategoryId, effectiveTitle);

		// The resolver is always created in the constructor, so the label narrowing below always
		// runs. It uses the first item's passed flag and attempt number, and when there are no
		// items the result becomes null.
		if (transcriptResolver != null) {
			// Without any session nodes the result is null
			Collection<ChargeItem> filteredNodes = null;

			if (!Validate.isEmpty(sessionNodes)) {
				ChargeItem sessionNode = sessionNodes.iterator().next();
				filteredNodes = transcriptResolver.filterByLabel(
						sessionNodes,
						groupLabel,
						sessionNode.isPassed(),
						sessionNode.getAttemptNumber()
				);
			}

			sessionNodes = filteredNodes;
		}
		return sessionNodes;
	}

	private static boolean isModuleCompletionValid(AccessChecker learningState, String moduleId, EffectiveMode mode, RelationIndex filter, String targetUserId, boolean takenRequirement) {
		// A null learning state counts as inactive.
		return learningState != null && learningState.isActive(targetUserId, moduleId, mode, filter, takenRequirement);
	}

    private static boolean isWithinDateRange(Timestamp cutoffTime, AccessChecker learningState, String moduleId, Timestamp completionDate, DateRange<Timestamp> effectiveTimeWindow,
                                            CourseType courseType, EffectiveMode mode, RelationIndex filter, String targetUserId) {
        // An inactive module is never in range. For COURSE types, a window end or completion date
        // at or before the cutoff fails: with cutoff 1000 and completion 1000 the result is false,
        // because the after comparison is strict.
        if (isModuleCompletionValid(learningState, moduleId, mode, filter, targetUserId, false)) {
            if (courseType == null || courseType == CourseType.COURSE) {
                if (effectiveTimeWindow != null && effectiveTimeWindow.end.isPresent() && !effectiveTimeWindow.end.get().after(cutoffTime)) {
                    return false;
                }
                if (completionDate != null && !completionDate.after(cutoffTime)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

	private static boolean isRequirementIncomplete(CompetencyDescriptor competency, AccessChecker learningState, RelationIndex filter, EffectiveMode mode, boolean isComplied,
			String moduleId, String targetUserId) {
		int i = LearnerContext.getSequenceBase();
		boolean result = true;
		RecordIndex bulletinBoard = learningState.nodes.get(moduleId);
		// The requirement is treated as complete unless the window is strict, the module is
		// complied, the mode is EFFECTIVE and a node exists.
		if (!competency.strictWindow || !isComplied || mode != EffectiveMode.EFFECTIVE
				|| bulletinBoard == null) {
			result = false;
		 } else {
			if (Module.ROOT.equals(bulletinBoard.getType())) {
				// For ROOT nodes the related keys of the node's code and title decide the result
				// whenever they are available.
				Set<String> learningIds = filter.getRelatedKeys(bulletinBoard.getCode(),
						bulletinBoard.getTitle());
				if (learningIds != null) {
					result = false;
					for (String learningId : learningIds) {
						boolean exists = (RecordIndex) learningState.nodes.get(learningId) != null;
						if ((exists || i != 0) && !learningState.isGranted(targetUserId, learningId, filter)) {
							result = true;
							if (i == 0) {
								break;
							}
						}
						if (i != 0) {
							break;
						}
					}
					return result;
				}
				if (i == 0) {
					return false;
				}
			}
			// Otherwise the requirement is incomplete when the mode's entry group is missing or
			// not complete.
			EntryGroup info = bulletinBoard.getEntry(mode);
			result = (info == null) || !info.isComplete();
		}
		return result;
	}
	
	private Map<String, UserTrainingHistoryDescriptorData> getTrainingHistory() {
		// Loaded once per builder for the target user; without a connection an empty map is
		// returned and nothing is cached.
		if (trainingHistoryCache == null) {
			if (connection == null) {
				return Collections.emptyMap();
			} else {
				trainingHistoryCache = LanguageLoader.loadDescriptors(connection, userCoursePair.getSecond());
			}
		}
		return trainingHistoryCache;
	}

	private static CourseStatus getOverallStatus(LearningModuleDisplay item,
			UserTrainingHistoryDescriptorData seance) {
		// The status is looked up by the item's course id, while the history map itself is keyed
		// by learning id.
		return seance.getOverallStatus(item.getCourseId());
	}

	private static UserTrainingHistoryDescriptorData findTrainingHistory(LearningModuleDisplay item,
			Map<String, UserTrainingHistoryDescriptorData> k) {
		return k.get(item.getLearningId());
	}
}
