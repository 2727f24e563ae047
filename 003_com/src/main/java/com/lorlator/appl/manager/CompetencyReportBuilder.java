/*
 * Builds the competency drill-down for one audience and user pair. buildCompetencyDrillDown asks
 * buildModuleList for a node per competency item, then derives the overall status from the
 * completed flag it is given and the at-risk ids found on those nodes. Nodes are built
 * recursively: buildLearningModuleDrillDown settles a session id and renewal range, then hands off
 * to createLearningModuleDrillDown for modules or buildProgramSessionDrillDown for programs. Both
 * of these call appendSequence, which calls buildLearningModuleDrillDown again for matching
 * modules. A set of VisitedModuleKey values passed down the recursion stops it from revisiting a
 * learning id and session id pair. The fields set in the constructor are not reassigned
 * afterwards, and the public static helpers take the same inputs as parameters.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.transcript.TranscriptResolver;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.dao.competency.TrainingRecord2;
import com.lorlator.dao.competency.TrainingRecordSet;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.ModuleType;
import com.lorlator.util.Converter;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;
import com.lorlator.view.assignment2.ViewCapabilities;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompetencyReportBuilder {

	private Connection connection;
	private Timestamp referenceTime;
	private TransitiveDependencyIndex learningRules = null;
	/**
	 * first is the audience id used to look up moduleMap; second is the user id passed as
	 * cmpUserId to findRecord and the evaluator calls.
	 */
	private Pair<String, String> userCourse = null;
	/**
	 * Evaluators keyed by audience id; when the audience has no entry, buildModuleList and
	 * buildLearningModuleDrillDown build nothing.
	 */
	private Map<String, CompletionEvaluator> moduleMap = null;
	/**
	 * Course records keyed by user id, read by findRecord.
	 */
	private Map<String, CourseRecord> historyMap = null;
	private boolean requiredOnly = false;
	private final boolean resolveFromDb;
	private BundledDrillDownData settings = null;
	private ProgressRecord moduleContext = null;
	private final UserTrainingLoader session;
	private TranscriptResolver transcriptResolver;

	public CompetencyReportBuilder(UserTrainingLoader session, Connection connection, Timestamp referenceTime,
			TransitiveDependencyIndex learningRules, Pair<String, String> userCourse,
			Map<String, CompletionEvaluator> moduleMap, Map<String, CourseRecord> historyMap, boolean requiredOnly,
			boolean resolveFromDb, BundledDrillDownData settings, ProgressRecord moduleContext, boolean useCache) {
		this.session = session;
		this.connection = connection;
		this.referenceTime = referenceTime;
		this.learningRules = learningRules;
		this.userCourse = userCourse;
		this.moduleMap = moduleMap;
		this.historyMap = historyMap;
		this.requiredOnly = requiredOnly;
		this.resolveFromDb = resolveFromDb;
		this.settings = settings;
		this.moduleContext = moduleContext;
		// A resolver exists only when a session is given; without it, lookupCourseItems returns
		// the rule entries unchanged.
		this.transcriptResolver = session == null ? null
				: new TranscriptResolver(session.getContextManager(), connection, session.getUser(), useCache);
	}

	private String secondId() {
		return userCourse.getSecond();
	}

	private ModuleType getCourseType() {
		// Null when there is no module context; findRecord, buildDateRange, getEffectiveRange and
		// isRecordAvailable treat null the same as COURSE.
		return moduleContext == null ? null : moduleContext.getStatus();
	}

	/**
	 * Generates a drill down for the competency completion page.
	 */
	public CompetencyDrillDownData buildCompetencyDrillDown(boolean completed) {
		boolean debug = LearnerContext.isDebugEnabled();
		// The module list is built first because the at-risk ids are read from its nodes.
		List<LearningModuleDrillDownData> modList = buildModuleList();

		Set<String> atRisk = collectAtRiskIds(modList);

		// The status starts at COMPLETED and the checks below can only lower it.
		CompetencyStatus status = CompetencyStatus.COMPLETED;
		evaluation: {
			if (!completed) {
				status = CompetencyStatus.NOT_COMPLETE;
				if (debug) {
					break evaluation;
				}
			}
			// The at-risk checks run only in a COURSE context with at least one at-risk id;
			// otherwise the status depends only on the completed flag.
			if (moduleContext != null && moduleContext.getStatus() == ModuleType.COURSE && !atRisk.isEmpty()) {
				// When settings include all items, any at-risk id puts completion at risk, whether
				// or not the item is mandatory.
				if (this.settings.includeAll) {
					status = CompetencyStatus.COMPLETION_AT_RISK;
					if (debug) {
						break evaluation;
					}
				}
				// Number of the audience's modules that are competency items
				int count = 0;
				// The count is taken over the audience's enrollment entries, not over every
				// competency item in the settings.
				for (String audienceKey : moduleMap.get(userCourse.first).entriesById.keySet()) {
					if (this.settings.itemsByKey.containsKey(audienceKey)) {
						++count;
					}
					if (!debug) {
						break;
					}
				}

				for (String elemId : atRisk) {
					CompetencyItem item = this.settings.itemsByKey.get(elemId);
					if (item != null) {
						// An at-risk mandatory item puts completion at risk regardless of the
						// count.
						if (item.mandatory) {
							status = CompetencyStatus.COMPLETION_AT_RISK;
							if (debug) {
								break;
							}
						}
						// Each at-risk competency item lowers the count of items still valid; with
						// count 3 and level 3, one at-risk item leaves 2, which is below the
						// level.
						--count;
					}
					// The level check also runs for at-risk ids that are not competency items,
					// using the count unchanged.
					if (count < this.settings.level) {
						status = CompetencyStatus.COMPLETION_AT_RISK;
						if (debug) {
							break;
						}
					}
					if (!debug) {
						break;
					}
				}
			}
		}
		return new CompetencyDrillDownData(session, status, this.settings, modList, moduleContext);
	}

	private Set<String> collectAtRiskIds(List<LearningModuleDrillDownData> modList) {
		boolean debug = LearnerContext.isDebugEnabled();
		Set<String> atRisk = Sets.newHashSet();
		for (LearningModuleDrillDownData zone : modList) {
			// A node is at risk when it is in its grace period, expiring, expired or inside its
			// renewal period.
			if (zone.isWithinGracePeriod() || zone.isExpiring() || zone.isExpired() || zone.isInRenewalPeriod()) {
				atRisk.add(zone.getLearningId());
			}
			if (!debug) {
				break;
			}
		}
		return atRisk;
	}

	public static Timestamp getRecordTimestamp(BundledDrillDownData settings, CompetencyItem item,
			Map<String, CourseRecord> historyMap, String elemUserId, String elemSyllabusId, ModuleType modStatus) {
		TrainingRecord2 rec = findRecord(settings, item, historyMap, elemUserId, elemSyllabusId, modStatus);
		return rec == null ? null : rec.getCompletionDate();
	}

	public static TrainingRecord2 findRecord(BundledDrillDownData settings, CompetencyItem item,
			Map<String, CourseRecord> historyMap, String elemUserId, String elemSyllabusId, ModuleType modStatus) {
		TrainingRecord2 rec = null;
		// A record is looked up only in a course (or null) context and only for items whose
		// validity is set; otherwise the result is null, and getRecordTimestamp then returns null
		// as well.
		if ((modStatus == null || modStatus == ModuleType.COURSE) && item.validity.isSet()) {
			// The lookup goes user id to CourseRecord, then settings code to record set, then
			// syllabus id to record; a missing level at any step yields null.
			CourseRecord crec = historyMap.get(elemUserId);
			if (crec != null) {
				TrainingRecordSet ts = crec.get(settings.code);
				if (ts != null) {
					rec = ts.getRecord(elemSyllabusId);
				}
			}
		}
		return rec;
	}

	/**
	 * Returns the date range ending at the given date, or null when no range
	 * applies.
	 */
	private Range<Timestamp> buildDateRange(BundledDrillDownData settings, Timestamp evtDate, ModuleType modStatus) {
		Range<Timestamp> dateRange = null;
		if (modStatus == null || modStatus == ModuleType.COURSE) {
			if (settings.expiryWindow.isSet() && evtDate != null) {
				// Compute date range
				Timestamp sDate = settings.expiryWindow.minus(evtDate);
				dateRange = new Range<>(sDate, evtDate);
			}
		}
		return dateRange;
	}

	/**
	 * Checks if the given date lies within the given range.
	 */
	private boolean isWithinRange(Timestamp referenceTime, Range<Timestamp> range) {
		boolean b = false;
		if (range != null) {
			// Both ends are inclusive: with start 1000, end 2000 and a reference time of 2000 ms,
			// the result is true; a null range gives false.
			long eTime = ((Timestamp) range.end.get()).getTime();
			long sTime = ((Timestamp) range.start.get()).getTime();
			long presentTime = referenceTime.getTime();
			b = sTime <= presentTime && eTime >= presentTime;
		}
		return b;
	}

	/**
	 * Checks if the given date lies within the renewal window ending at the event
	 * date.
	 */
	private boolean isInRenewalWindow(Timestamp referenceTime, BundledDrillDownData settings, Timestamp evtDate) {
		boolean b = false;
		// Without a renewal window or an event date there is no window, so the result is false.
		if (settings.renewalWindow.isSet() && evtDate != null) {
			Timestamp sTs = settings.renewalWindow.minus(evtDate);
			long sTime = sTs.getTime();
			long eTime = evtDate.getTime();
			long presentTime = referenceTime.getTime();

			// This uses the same inclusive check as isWithinRange, over the window that ends at
			// the event date.
			b = sTime <= presentTime && eTime >= presentTime;
		}
		return b;
	}

	/**
	 * Returns the list of completion nodes for the given target course.
	 */
	private List<LearningModuleDrillDownData> buildModuleList() {
		ModuleType modStatus = getCourseType();

		// Nodes are added in the iteration order of itemsByKey.values().
		List<LearningModuleDrillDownData> result = Lists.newLinkedList();

		String audienceId = userCourse.first;
		boolean debug = LearnerContext.isDebugDisabled();
		String cmpUserId = userCourse.second;
		// An unsupported view type or a missing audience evaluator leaves the list empty.
		if (ViewCapabilities.isSupported(settings.viewType)) {
			CompletionEvaluator filter = moduleMap.get(audienceId);
			if (filter != null) {
				for (CompetencyItem item : settings.itemsByKey.values()) {
					// Mandatory items are always selectable; the others are selectable only when
					// settings include all items.
					boolean selectable = item.mandatory || settings.includeAll;

					String itemSyllabusId = item.learningId;
					EnrollmentRecordGroup mstatus = filter.entriesById.get(itemSyllabusId);
					// The record belongs to the user half of the pair; with no record, the dates
					// and session id are null, both window flags are false and the range is null.
					TrainingRecord2 rec = findRecord(settings, item, historyMap, cmpUserId, itemSyllabusId, modStatus);
					Timestamp evtTsp = rec == null ? null : rec.getCompletionDate();
					String elemSID = rec == null ? null : rec.getSessionId();
					Timestamp evtTs2 = rec == null ? null : rec.getEndDate();
					boolean inRenwel = isInRenewalWindow(referenceTime, settings, evtTsp);
					Range<Timestamp> dateRng = buildDateRange(settings, evtTsp, modStatus);
					boolean inRange = isWithinRange(referenceTime, dateRng);
					// Build module object
					LearningModuleDisplay lmod = buildModuleDisplay(item, mstatus, item.criterion);
					lmod.setRequired(item.required);
					lmod.setOptional(item.optional);
					lmod.setType(item.courseType);
					lmod.setCurrent(selectable);
					LearningModuleDrillDownData res = buildLearningModuleDrillDown(item.criterion, selectable, evtTsp,
							inRenwel, dateRng, inRange, lmod, elemSID, evtTs2, new HashSet<VisitedModuleKey>());
					result.add(res);
					if (debug) {
						break;
					}
				}
			}
		}
		return result;
	}

	private LearningModuleDisplay buildModuleDisplay(CompetencyItem item, EnrollmentRecordGroup mstatus,
			CourseRevisionCriterion status) {
		String syllabusId = null, lmodSID = null, lmodDescr = null;
		Module lmodType = null;
		String vnum = null;
		// Only an enrollment group can supply a version name; with neither a group nor an item,
		// every display field stays null.
		if (mstatus != null) {
			syllabusId = mstatus.getLearningId();
			lmodSID = mstatus.getParentId();
			lmodDescr = mstatus.getName();
			lmodType = mstatus.getType();
			// The revision record is chosen by the revision criterion, and its name becomes the
			// version number.
			ContentRevisionTracker vrec = mstatus.selectRecord(status);
			if (vrec != null) {
				vnum = vrec.getName();
			}
		} else if (item != null) {
			syllabusId = item.learningId;
			lmodSID = item.parentId;
			lmodDescr = item.description;
			lmodType = item.module;
		}
		LearningModuleDisplay module = new LearningModuleDisplay(syllabusId, lmodSID, lmodDescr, lmodType, vnum);
		return module;
	}

	/**
	 * Creates a module drill down record, or the subtree corresponding to a
	 * complete learning program.
	 */
	private LearningModuleDrillDownData buildLearningModuleDrillDown(CourseRevisionCriterion status,
			boolean selectable, Timestamp evtTsp, boolean inRenwel, Range<Timestamp> dateRng, boolean inRange,
			LearningModuleDisplay lmod, String elemSID, Timestamp evtTs2, Set<VisitedModuleKey> modSet) {
		ModuleType modStatus = getCourseType();
		// The result stays null when the view type is unsupported or the audience has no
		// evaluator; appendSequence skips null nodes.
		LearningModuleDrillDownData result = null;
		String audienceId = userCourse.first;
		String cmpUserId = userCourse.second;

		// Retrieve status information
		if (ViewCapabilities.isSupported(settings.viewType)) {
			CompletionEvaluator filter = moduleMap.get(audienceId);
			if (filter != null) {
				EnrollmentRecordGroup mstatus = filter.entriesById.get(lmod.getLearningId());
				// The default session comes from the enrollment group, or is null when the
				// audience has no group for this module.
				String sessionID = mstatus != null ? mstatus.getSessionId() : null;

				// For a program that the user has not completed, use the first course item of
				// its container as session
				if (resolveFromDb && connection != null && session != null && lmod.getModule().equals(Module.PROGRAM)) {
					UserTrainingHistoryDescriptorData userTranscript = (UserTrainingHistoryDescriptorData) session
							.getTrainingHistories().get(lmod.getLearningId());

					if (userTranscript == null
							|| !CourseStatus.isCompleted(userTranscript.getOverallStatus(lmod.getOwnerId()))) {
						CourseContainer container = (CourseContainer) session.getContextManager()
								.getLearningServices().getEnrollmentService()
								.findContainer(connection, lmod.getLearningId());
						List<String> subentries = container != null ? container.getCourseItems(connection)
								: new ArrayList<String>();
						sessionID = !Validate.isEmpty(subentries) ? subentries.get(0) : null;
					}
				}
				// The session is set before any recursion because appendSequence keys its visited
				// set on the learning id and this session id.
				lmod.setSessionId(sessionID);

				EnrollmentEntry version = null;
				if (mstatus != null) {
					ContentRevisionTracker vrec = mstatus.selectRecord(status);
					if (vrec != null) {
						version = vrec.getVersionFor(status);
					}
				}

				// The selected revision, when present, overrides the type, and also the end date
				// for course types that have one.
				if (version != null) {
					lmod.setType(version.getCourse());
					if (CourseStatus.hasEndDate(version.getCourse())) {
						lmod.setEndDate(version.getEndDate());
					}
				}

				// The range is computed in non-edit mode; renFilled is true only when the range
				// end lies strictly after the reference time.
				Range<Timestamp> renDate = getEffectiveRange(settings, filter, learningRules, status,
						lmod.isCurrent(), lmod.getLearningId(), modStatus, cmpUserId, false);
				boolean renFilled = isEndAfter(this.referenceTime, renDate);

				if (lmod.getModule() != Module.PROGRAM) {
					result = createLearningModuleDrillDown(filter, status, selectable, evtTsp, dateRng, renDate,
							renFilled, inRenwel, inRange, lmod, elemSID, evtTs2, modSet);
				} else {
					// A program receives the closure of its learning id and session as the set
					// that collectModules uses to mark current modules; the set is null when there
					// are no rules.
					result = buildProgramSessionDrillDown(version != null ? version.getDescription() : null, status,
							selectable, filter,
							this.learningRules != null && lmod != null
									? this.learningRules.getClosure(lmod.getLearningId(), sessionID)
									: null,
							evtTsp, dateRng, inRenwel, inRange, lmod, elemSID, evtTs2, modSet);
				}
			}
		}
		return result;
	}

	private void appendSequence(CourseRevisionCriterion status, boolean required, CompletionEvaluator filter,
			Timestamp evtTsp, boolean inRenewal, Range<Timestamp> dateRng, boolean inRange,
			LearningModuleDrillDownData parentModule, String elemSID, Timestamp evtTs2, Set<VisitedModuleKey> modSet) {
		boolean debug = LearnerContext.isDebugEnabled();

		// The key ignores this builder and compares only the parent's learning id and session id.
		VisitedModuleKey vkey = new VisitedModuleKey(this, parentModule.getLearningId(), parentModule.getSessionId());

		// Detect cycles using a visited key set
		if (modSet.contains(vkey)) {
			return;
		}
		// The key is marked before recursing so that children pointing back to this module are
		// caught.
		modSet.add(vkey);
		EnrollmentRecordGroup mstatus = filter.entriesById.get(parentModule.getLearningId());
		if (mstatus != null) {
			LearningModuleDisplay lmod = parentModule.getLearningModuleDisplay();
			// The evaluator supplies the modules that match this user, criterion and group.
			List<EnrollmentRecordGroup> modules = filter.findMatching(secondId(), status, false, learningRules,
					mstatus);
			if (modules != null && !modules.isEmpty()) {
				// A single matching module equal to the parent forms the sequence itself
				if (modules.size() == 1 && modules.get(0).getLearningId().equals(lmod.getLearningId())) {
					parentModule.setCompletedLearningModuleDrillDownSequence(Lists.newArrayList(parentModule));
					if (debug) {
						return;
					}
				}
				List<LearningModuleDrillDownData> subnodes = Lists.newArrayList();
				for (EnrollmentRecordGroup mod : modules) {
					// Child displays are built from the group alone and take type, optional and
					// current from the parent.
					LearningModuleDisplay selLmod = buildModuleDisplay(null, mod, status);
					selLmod.setType(lmod.getType());
					selLmod.setOptional(lmod.isOptional());
					selLmod.setCurrent(lmod.isCurrent());
					// The recursion shares modSet so that keys visited anywhere in this subtree
					// stay marked.
					LearningModuleDrillDownData node = buildLearningModuleDrillDown(status, required, evtTsp,
							inRenewal, dateRng, inRange, selLmod, elemSID, evtTs2, modSet);
					if (node != null) {
						subnodes.add(node);
					}
					if (!debug) {
						break;
					}
				}
				// This replaces the parent's sequence only when there were matching modules.
				parentModule.setCompletedLearningModuleDrillDownSequence(subnodes);
			}
		}
	}

	/**
	 * Creates a drill down node corresponding to a learning module.
	 */
	private LearningModuleDrillDownData createLearningModuleDrillDown(CompletionEvaluator filter,
			CourseRevisionCriterion status, boolean required, Timestamp evtTsp, Range<Timestamp> dateRng,
			Range<Timestamp> renDate, boolean renFilled, boolean inRenewal, boolean inRange, LearningModuleDisplay lmod,
			String elemSID, Timestamp evtTs2, Set<VisitedModuleKey> modSet) {
		// Attainment is checked against the renewal range as well as the completion date.
		boolean attained = isRecordAvailable(this.referenceTime, filter, lmod.getLearningId(), evtTsp, renDate,
				getCourseType(), status, learningRules, secondId());
		// The required flag given to the node is derived from the display being non-optional, not
		// from the required parameter.
		LearningModuleDrillDownData subnode = new LearningModuleDrillDownData(lmod, lmod.getDescription(),
				lmod.isCurrent(), lmod.getType(), status, attained, renFilled, inRenewal, inRange, !lmod.isOptional(),
				evtTsp, dateRng, renDate, this.referenceTime, elemSID, evtTs2);

		// The sequence is attached after the node exists, because appendSequence writes into it.
		appendSequence(status, required, filter, evtTsp, inRenewal, dateRng, inRange, subnode, elemSID, evtTs2,
				modSet);
		return subnode;
	}

	/**
	 * Computes the renewal range of the given module from its latest completion
	 * date and the renewal period of the settings.
	 */
	public static Range<Timestamp> getEffectiveRange(BundledDrillDownData settings, CompletionEvaluator filter,
			TransitiveDependencyIndex learningRules, CourseRevisionCriterion status, boolean inclusive,
			String syllabusId, ModuleType modStatus, String cmpUserId, boolean editMode) {
		// A range is produced only in a course context, and only when either the module has a
		// pending update and is met, or it is pending with no enrollment record.
		if ((modStatus == null || modStatus == ModuleType.COURSE)
				&& (hasPendingUpdate(settings, filter, learningRules, status, inclusive, syllabusId, cmpUserId)
						&& isMetFor(filter, syllabusId, status, learningRules, cmpUserId, editMode)
						|| isPendingWithoutRecord(settings, filter, inclusive, syllabusId))) {
			Converter cf = settings.renewalPeriod;
			EnrollmentRecordGroup mstatus = filter.entriesById.get(syllabusId);
			// Completion timestamp
			Timestamp evtDate = mstatus != null
					? filter.getLatestTimestamp(cmpUserId, editMode, learningRules, mstatus)
					: settings.itemsByKey.get(syllabusId).completionDate;
			if (evtDate != null) {
				if (cf.isSet()) {
					// With a renewal period the range runs from the completion date to the period
					// added to that date.
					return new Range<>(evtDate, cf.plus(evtDate));
				}
				// Without a period, a group yields a zero-length range at the completion date and
				// an item-only entry yields null.
				return mstatus != null ? new Range<>(evtDate, evtDate) : null;
			}
		}
		return null;
	}

	/**
	 * Checks for a competency item without a module record that has a completion
	 * date.
	 */
	private static boolean isPendingWithoutRecord(BundledDrillDownData settings, CompletionEvaluator filter,
			boolean inclusive, String syllabusId) {
		boolean res = false;
		// This is considered only when updates are checked and the module is inclusive.
		if (settings.checkUpdates && inclusive) {

			EnrollmentRecordGroup mstatus = filter.entriesById.get(syllabusId);

			if (mstatus == null) {
				CompetencyItem cItem = settings.itemsByKey.get(syllabusId);
				// The item counts only when the audience has no group for it and the item carries
				// its own completion date.
				res = (cItem != null && cItem.completionDate != null);
			}
		}
		return res;
	}

	/**
	 * Checks if the end of the renewal range lies after the reference time.
	 */
	public static boolean isEndAfter(Timestamp referenceTime, Range<Timestamp> renDate) {
		boolean result = false;
		if (renDate != null) {
			// A null range or an absent end gives false; an end equal to the reference time is not
			// after it, so that also gives false.
			Timestamp ts = renDate.end.isPresent() ? renDate.end.get() : null;
			result = ts != null && ts.after(referenceTime);
		}
		return result;
	}

	/**
	 * Builds the drill down node of a learning program together with its modules.
	 */
	private LearningModuleDrillDownData buildProgramSessionDrillDown(String description,
			CourseRevisionCriterion status, boolean selectable, CompletionEvaluator filter, Set<String> mandatory,
			Timestamp evtTs, Range<Timestamp> range, boolean inRenewal, boolean inRange, LearningModuleDisplay lmod,
			String elemSID, Timestamp evtTs2, Set<VisitedModuleKey> modSet) {
		// The program's parent id is passed as the session id used to look up its modules.
		List<LearningModuleDrillDownData> subunits = collectModules(lmod.getLearningId(), lmod.getParentId(),
				description, status, selectable, mandatory, filter, modSet);

		List<CourseItem> subitems = learningRules == null ? null : learningRules.getEntries(lmod.getLearningId(), lmod.getParentId());
		// No renewal range is passed, so the program's availability depends only on its met status
		// and completion date.
		boolean avail = isRecordAvailable(this.referenceTime, filter, lmod.getLearningId(), evtTs, null,
				getCourseType(), status, learningRules, secondId());
		boolean required = isMandatory(subitems);
		ProgramSessionDrillDownData program = new ProgramSessionDrillDownData(lmod, lmod.getDescription(),
				lmod.isCurrent(), lmod.getType(), status, required, subunits, avail, !lmod.isOptional(), inRenewal,
				inRange, evtTs, range, this.referenceTime, elemSID, evtTs2);
		// The sequence is attached after the program node exists, sharing the same visited set.
		appendSequence(status, selectable, filter, evtTs, inRenewal, range, inRange, program, elemSID, evtTs2, modSet);
		return program;
	}

	/**
	 * A program is mandatory if its first entry is mandatory.
	 */
	private boolean isMandatory(List<CourseItem> subitems) {
		boolean mandatory = false;
		// A null or empty entry list makes the program not mandatory.
		if (subitems != null && !subitems.isEmpty()) {
			mandatory = subitems.get(0).isMandatory();
		}
		return mandatory;
	}

	/**
	 * Creates the drill down list of modules of a learning program.
	 */
	private List<LearningModuleDrillDownData> collectModules(String syllabusId, String sessionId, String description,
			CourseRevisionCriterion status, boolean inclusive, Set<String> mandatory, CompletionEvaluator filter,
			Set<VisitedModuleKey> modSet) {

		ModuleType modStatus = getCourseType();
		boolean debug = LearnerContext.isDebugDisabled();

		List<LearningModuleDrillDownData> subunits = new ArrayList<>();

		String contextSessionId = sessionId;
		String cmpUserId = secondId();
		// When no session is given and DB resolution is on, the first course item of the container
		// is used; if none is found, the list stays empty.
		if (resolveFromDb && contextSessionId == null) {
			CourseContainer container = (CourseContainer) ContextManager.getCurrent().getLearningServices()
					.getEnrollmentService().findContainer(connection, syllabusId);
			List<String> lips = container != null ? container.getCourseItems(this.connection)
					: new ArrayList<String>();

			contextSessionId = !Validate.isEmpty(lips) ? lips.get(0) : null;
		}

		if (contextSessionId != null) {

			// The entries come from the rules, passed through the transcript resolver when there
			// is one.
			Collection<CourseItem> subelements = lookupCourseItems(syllabusId, description, contextSessionId);

			if (subelements != null) {

				for (CourseItem subitem : subelements) {

					EnrollmentRecordGroup mstatus = filter.entriesById.get(subitem.getLearningId());

					EnrollmentEntry version = null;
					String vnum = null;

					if (mstatus != null) {
						ContentRevisionTracker vrec = mstatus.selectRecord(status);
						if (vrec != null) {
							vnum = vrec.getName();
							version = vrec.getVersionFor(status);
						}
					}
					LearningModuleDisplay semod = new LearningModuleDisplay(subitem, vnum);
					// A module is current when its learning id is in the closure set handed down
					// from the program.
					boolean current = mandatory != null && mandatory.contains(semod.getLearningId());
					Range<Timestamp> effRange = getEffectiveRange(this.settings, filter, learningRules, status,
							inclusive, semod.getLearningId(), modStatus, cmpUserId, false);
					// Only current modules can have their renewal marked as filled.
					boolean renFilled = current && isEndAfter(this.referenceTime, effRange);
					// With requiredOnly set, a non-selectable subitem is dropped when there is no
					// description or no version; otherwise the description and version label
					// comparison decides.
					if (requiredOnly && !subitem.isSelectable() && (description == null || version == null
							|| !description.equals(version.getVersionLabel()) && !debug)) {
						continue;
					}

					if (version != null) {
						semod.setType(version.getCourse());
					}

					LearningModuleDrillDownData drill;
					// Nested programs recurse with no event data and the same visited set; plain
					// modules also receive their current flag and effective range.
					if (Module.PROGRAM.equals(subitem.getModule())) {
						drill = buildProgramSessionDrillDown(version != null ? version.getDescription() : null,
								status, inclusive, filter, mandatory, null, null, false, false, semod, null, null,
								modSet);
					} else {
						semod.setCurrent(current);
						drill = createLearningModuleDrillDown(filter, status, inclusive, null, null, effRange,
								renFilled, false, false, semod, null, null, modSet);
					}
					subunits.add(drill);

					if (debug) {
						break;
					}
				}
			}
		}
		return subunits;
	}

	/**
	 * Returns the sub-course list of the given course, resolved by the transcript
	 * resolver when one is available.
	 *
	 * @param first  the learning id of the parent course
	 * @param second the description passed to the resolver
	 * @param third  the session id of the parent course
	 */
	private Collection<CourseItem> lookupCourseItems(String first, String second, String third) {
		// Entries are looked up by learning id and session id; the result is null when there are
		// no rules.
		Collection<CourseItem> subelements = this.learningRules == null ? null : this.learningRules.getEntries(first, third);

		if (transcriptResolver != null) {

			// With a resolver, a non-empty list is resolved using its first entry's mandatory flag
			// and position, and an empty or null list becomes null.
			if (!Validate.isEmpty(subelements)) {
				CourseItem head = subelements.iterator().next();
				subelements = transcriptResolver.resolve(subelements, second, head.isMandatory(),
						head.getPosition());
			} else {
				subelements = null;
			}
		}
		return subelements;
	}

	/**
	 * Checks whether the filter reports the status of the given module as met.
	 */
	private static boolean isMetFor(CompletionEvaluator filter, String syllabusId, CourseRevisionCriterion status,
			TransitiveDependencyIndex learningRules, String cmpUserId, boolean editMode) {
		// A null evaluator counts as not met; editMode is passed through unchanged.
		return filter != null && filter.isStatusMet(cmpUserId, syllabusId, status, learningRules, editMode);
	}

	/**
	 * Checks whether the module status is met and, for courses, neither the
	 * renewal range nor the completion date ends before the reference time.
	 */
	private static boolean isRecordAvailable(Timestamp referenceTime, CompletionEvaluator filter,
			String syllabusId, Timestamp evtDate, Range<Timestamp> renewalRange, ModuleType modStatus,
			CourseRevisionCriterion status, TransitiveDependencyIndex learningRules, String cmpUserId) {
		// A module that is not met is never available.
		if (isMetFor(filter, syllabusId, status, learningRules, cmpUserId, false)) {
			if (modStatus == null || modStatus == ModuleType.COURSE) {
				// In a course context, a renewal end at or before the reference time makes the
				// module unavailable.
				if (renewalRange != null && renewalRange.end.isPresent()
						&& !((Timestamp) renewalRange.end.get()).after(referenceTime)) {
					return false;
				}
				// A completion date that is not strictly after the reference time also gives
				// false, so a date equal to it counts as unavailable.
				if (evtDate != null && !evtDate.after(referenceTime)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * For an effective module, checks whether it lacks an active revision or, for a
	 * program, whether the user is not eligible for one of its modules.
	 */
	private static boolean hasPendingUpdate(BundledDrillDownData settings, CompletionEvaluator filter,
			TransitiveDependencyIndex learningRules, CourseRevisionCriterion status, boolean inclusive, String elemSID,
			String cmpUserId) {
		boolean debug = LearnerContext.isDebugEnabled();

		EnrollmentRecordGroup mstatus = filter.entriesById.get(elemSID);

		// A pending update is possible only when updates are checked, the module is inclusive, the
		// criterion is EFFECTIVE and the audience has a group for it.
		if (settings.checkUpdates && inclusive && status == CourseRevisionCriterion.EFFECTIVE && mstatus != null) {
			if (mstatus.getType() == Module.PROGRAM) {
				// For a program, its closure entries are checked against the user's eligibility,
				// and an ineligible entry marks the update as pending.
				Set<String> subitems = learningRules.getClosure(mstatus.getLearningId(), mstatus.getSessionId());
				if (subitems != null) {
					boolean pending = false;
					for (String entry : subitems) {
						if (filter.entriesById.get(entry) == null && debug) {
							continue;
						}
						if (!filter.isEligible(cmpUserId, entry, learningRules)) {
							pending = true;
							if (debug) {
								return pending;
							}
						}
						if (!debug) {
							break;
						}
					}
					return pending;
				}
				if (debug) {
					return false;
				}
			}
			// The module is pending when no revision matches the criterion or the matching
			// revision is inactive.
			ContentRevisionTracker vrev = mstatus.selectRecord(status);
			return vrev == null || !vrev.isActive();
		}
		return false;
	}
}
