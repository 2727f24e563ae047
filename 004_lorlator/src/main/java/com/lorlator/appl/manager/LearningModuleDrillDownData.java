package com.lorlator.appl.manager;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.learningpath.LearningItem;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathItem;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.learningpath.Sequenceable;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.type.LearningType;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.tx.comp.CompletionComponents;
import com.lorlator.util.BooleanText;
import com.lorlator.util.DateRange;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.DescriptionFormatter;
import com.lorlator.view.course.link.EnrollmentLinkHelper;
import com.lorlator.view.link.CompetencyUrlBuilder;
import com.lorlator.view.template.TemplateMethod;
import com.lorlator.view.template.TemplateUsage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This represents an course or study.
 */
@TemplateMethod(usage = TemplateUsage.TEMPLATE)
public class LearningModuleDrillDownData extends LearningPathItem implements Comparable<LearningModuleDrillDownData>, Sequenceable {
	
	/** max length of description */
	private static final int MAX_DESC_SIZE = 200;
	
	/** The learning module display. */
	protected final LearningModuleDisplay learningDisplay;

	/** 
	 * The desc.
	 */
	protected String description;
	
	/** Indicates whether this is required for this learner. */
	protected final boolean isRequired;
	
	/** Indicates whether this has been completed. */
	protected boolean isCompleted;
	
	/** Indicates whether in within grace period. */
	protected boolean withinGracePeriod;
	
	/** Indicates whether expiring soon. */
	protected final boolean expiring;
	
	/** Indicates whether this in renewal period. */
	protected final boolean inRenewalPeriod;
	
	/** The sequence order. */
	protected final int order;
	
	/** Indicates whether without KC. */
	protected final boolean isWithoutKc;
	
	/** renewal period. */
	protected final DateRange<Timestamp> renewalPeriod;
	
	/** expiry date. */
	protected final Timestamp expiryDate;
	
	/** grace period. */
	protected final DateRange<Timestamp> gracePeriod;
	
	/** 
	 * the coming expiring date.
	 */
	private final Timestamp comingExpiryDate;

	/** The course revision criterion. */
	protected final EffectiveMode courseRevisionCriterion;
	
	/** The stastus updated. */
	protected boolean stastusUpdated;
	
	/** The prerequisite map. */
	protected Map<String, List<Prerequisite>> prerequisiteMap =  ImmutableMap.of();
	
	/**
	 * The completed learning module sequence.
	 */
	protected  List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq;
	
	/** The in process learning module seq. */
	protected ListMultimap<String, LearningModuleDrillDownData> inProcessLearningModuleDrillDownSeq = LinkedListMultimap.create();
	
	/** for date. */
	private final Timestamp forDate;

	/** course completion exception Id. */
	private final String courseCompExpId;
	
	/** completion date. */
	private final Timestamp completeDate;

	/** The overall status. */
	protected CourseStatus overallStatus;
	
	/** The deactivated with waiver exempt program. */
	protected boolean deactivatedWithWaiverExemptProgram;
	
	private static final String NOT_ENROLLED_BUNDLE_KEY;

	/**
	 * Matches the completed items.
	 */
	public static final Predicate<LearningModuleDrillDownData> IS_COMPLETED;

	/** Encoded string table, filled in the static initializer. */
	private static final String[] encodedStrings;

	/** Cache of the decoded strings. */
	private static final String[] decodedStrings;

	static {
		final String[] strings = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0014';
		int key = 187;
		boolean secondTable = false;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				final int mix;
				switch (index % 7) {
					case 0: mix = 48; break;
					case 1: mix = 73; break;
					case 2: mix = 25; break;
					case 3: mix = 131; break;
					case 4: mix = 145; break;
					case 5: mix = 196; break;
					default: mix = 171; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mix));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				/* the length of the next part is stored in front of it */
				partLength = data.charAt(pos);
				continue;
			}
			if (!secondTable) {
				data = "";
				dataLength = data.length();
				partLength = '\u001a';
				key = 70;
				secondTable = true;
				pos = -1;
				continue;
			}
			break;
		}
		encodedStrings = strings;
		decodedStrings = new String[5];
		NOT_ENROLLED_BUNDLE_KEY = decode(-19693, 32500);
		IS_COMPLETED = new IsCompletedPredicate();
	}
	
	/**
	 * This creates this.
	 */
	public LearningModuleDrillDownData(final LearningModuleDisplay learningDisplay, 
			final String description, 
			final boolean isRequired, 
			final int order, 
			final EffectiveMode courseRevisionCriterion, 
			final boolean isCompleted, 
			final boolean withinGracePeriod, 
			final boolean expiring, 
			final boolean inRenewalPeriod, 
			final boolean isWithoutKc, 
			final Timestamp expiryDate, 
			final DateRange<Timestamp> renewalPeriod, 
			final DateRange<Timestamp> gracePeriod,
			final Timestamp forDate,
			final String cceId,
			final Timestamp completeDate) {
		super(learningDisplay.getLearningId(), 
				learningDisplay.getTitle(), 
				learningDisplay.getNodeData());
		this.learningDisplay = learningDisplay;
		this.description = description;
		this.isRequired = isRequired;
		this.order = order;
		this.courseRevisionCriterion = courseRevisionCriterion;
		this.isCompleted = isCompleted;
		this.withinGracePeriod = withinGracePeriod;
		this.expiring = expiring;
		this.inRenewalPeriod = inRenewalPeriod;
		this.isWithoutKc = isWithoutKc;
		this.renewalPeriod = renewalPeriod;
		this.expiryDate = expiryDate;
		this.gracePeriod = gracePeriod;
		this.forDate = forDate;
		this.comingExpiryDate = determineComingExpiryDate();
		this.completedLearningModuleDrillDownSeq = Lists.newArrayList();
		this.courseCompExpId = cceId; 
		this.completeDate = completeDate;
	}
	
	/**
	 * Sets the completed module sequence.
	 * 
	 * @param completedLearningModuleDrillDownSeqA the new completed module sequence
	 */
	public void setCompletedLearningModuleDrillDownSequence(final List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeqA) {
		this.completedLearningModuleDrillDownSeq = completedLearningModuleDrillDownSeqA;
		if ( this.completedLearningModuleDrillDownSeq == null ) {
			this.completedLearningModuleDrillDownSeq = Lists.newArrayList();
		}
	}
	
	/**
	 * Gets the learning module display.
	 */
	public LearningModuleDisplay getLearningModuleDisplay() {
		return this.learningDisplay;
	}
	
	/**
	 * Gets the learning module id.
	 * 
	 * @return the learning module id
	 */
	@Override
	public String getLearningId() {
		return this.learningDisplay.getLearningId();
	}

	/**
	 * Gets the session id.
	 */
	public String getSessionId() {
		return this.learningDisplay.getSessionId();
	}
	
	/**
	 * Gets the learning module title.
	 * 
	 * @return the title
	 */
	@Override
	public String getTitle() {
		return this.learningDisplay.getTitle();
	}

	/**
	 * Gets the learning module description.
	 * 
	 * @return the desc
	 */
	@Override
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Checks if is required.
	 * 
	 * @return true, if is required
	 */
	public boolean isRequired() {
		return this.isRequired;
	}
	
	/**
	 * Gets the course revision criterion.
	 * 
	 * @return the course revision criterion
	 */
	public EffectiveMode getCourseRevisionCriterion() {
		return this.courseRevisionCriterion;
	}
	
	/**
	 * Gets the entry's language.
	 */
	@TemplateMethod(usage = TemplateUsage.TEMPLATE)
	public String getTranscriptLanguage(final CompetencyUrlBuilder request, final ViewContext pageCtx) { 
		final HistoryDescriptor historyDescriptor = historyDescriptor(request.getEnrolledInList());
		if ( historyDescriptor == null ) {
			return null;
		}

		String directTranslateName = null;
		String localizeKey = null;
		try {
			Integer.parseInt(historyDescriptor.language, 10);
			localizeKey = historyDescriptor.language;
		} catch (NumberFormatException e) {
			directTranslateName = historyDescriptor.language;
		}

		return LanguageResolver.localize(pageCtx.getContextManager(), pageCtx.getBundle(), directTranslateName
				, localizeKey);
	}

	/**
	 * Gets the learning module catalog URL.
	 */
	@TemplateMethod(usage = TemplateUsage.TEMPLATE)
	public String getLearningModuleCatalogUrl(final CompetencyUrlBuilder request) {
		final HistoryDescriptor historyDescriptor = historyDescriptor(request.getEnrolledInList());
		return request.getCatalogUrl(this.getLearningId(), historyDescriptor == null ? null : historyDescriptor.language);
	}
	
	/**
	 * Gets the learning module enroll and launch onclick event.
	 */
	@TemplateMethod(usage = TemplateUsage.TEMPLATE)
	public String getLearningModuleEnrollAndLauchOnClickEvent(final CompetencyUrlBuilder request) {
		return request.getEnrollAndLaunchOnClickEvent(this.getLearningId()
				, this.getLearningType());
	}
	
	/**
	 * Gets the deadline detail parameter as JSON.
	 */
	@TemplateMethod(usage = TemplateUsage.TEMPLATE)
	public String getDeadlineDetailParameter(final CompetencyUrlBuilder request, final ViewContext pageCtx) {
		return new GsonBuilder().serializeNulls().create().toJson(request.getDeadlineDetail(pageCtx.encryptStringParameter(
				this.getTranscriptId(request.getEnrolledInList()))));
	}
	
	/**
	 * Gets the learning module knowledge center URL.
	 */
	public String getLearningModuleKnowledgeCenterUrl(final CompetencyUrlBuilder request) {
		return request.getKnowledgeCenterUrl(getTranscriptId(request.getEnrolledInList())
				, this.getLearningId()
				, this.learningDisplay.getSessionId()
				, this.getLearningType());
	}
	
	/**
	 * Checks if is learning module enroll and launch link included.
	 */
	public Boolean isLearningModuleEnrollAndLaunchIncluded(final CompetencyUrlBuilder request, final Map<String, UserTrainingHistoryDescriptorData> enrolledInList) {
		return EnrollmentLinkHelper.isEnrollAndLaunchIncluded(this.learningDisplay.getLearningType(), 
						request.getEnrollmentStatus(this.learningDisplay.getLearningId()), 
						request.getEnrollmentOptions(), 
						isNotEnrolled(enrolledInList));
	}
	
	/**
	 * Gets Not Enrolled string.
	 */
	public String getNotEnrolledYN(final Map<String  /*learningId*/, UserTrainingHistoryDescriptorData> enrolledInList) {
		return BooleanText.toYN(isNotEnrolled(enrolledInList));
	}

	/**
	 * Checks if is not enrolled.
	 */
	public boolean isNotEnrolled(final Map<String  /*learningId*/, UserTrainingHistoryDescriptorData> enrolledInList) {
		return decode(-19694, 3598).equals(getStatusKey(enrolledInList));
	}
	
	/**
	 * Checks if is learning module url force popup.
	 */
	public Boolean isLearningModuleUrlForcePopup(final CompetencyUrlBuilder request) {
		return request.isForcePopup();
	}
	
	/**
	 * Gets the entry's encrypted transcript id.
	 */
	public String getEncryptedTranscriptId(final ViewContext pageCtx, final Map<String  /*learningId*/, UserTrainingHistoryDescriptorData> enrolledInList) {
		return pageCtx.encryptStringParameter(getTranscriptId(enrolledInList));
	}
	
	/**
	 * Gets the transcript id.
	 */
	public String getTranscriptId(final Map<String, UserTrainingHistoryDescriptorData> enrolledInList) {
		final HistoryDescriptor historyDescriptor = historyDescriptor(enrolledInList);
		if ( historyDescriptor != null ) {
			return historyDescriptor.transcriptId;
		}
		
		return null;
	}

	/**
	 * Gets the prerequisites.
	 * 
	 * @return the prerequisites
	 */ 
	public List<Prerequisite> getPrerequisites(final LearningPath<LearningModuleDrillDownData> learningPath) {
		return learningPath.prerequisitesFor(getLearningId());
	}
	
	/**
	 * Status key.
	 */
	public String getStatusKey(final Map<String, UserTrainingHistoryDescriptorData> enrolledInList) {
		final CourseStatus overallStatus = getOverallStatus(historyDescriptor(enrolledInList));
		if ( overallStatus == null && isCompletedBySubstitute() ) {
			return decode(-19689, 22103);
		}
		
		if ( overallStatus != null ) {
			return overallStatus.getStatusKey();
		} 
		
		return decode(-19694, 3598);
	}
	
	/**
	 * Status css class.
	 */
	public String getStatusCssClass(final Map<String, UserTrainingHistoryDescriptorData> enrolledInList) {
		CourseStatus overallStatus = getOverallStatus(historyDescriptor(enrolledInList));
		if ( overallStatus == null && isCompletedBySubstitute() ) {
			overallStatus = CourseStatus.COMPLETED;
		}
		
		return overallStatus == null ? null : overallStatus.getCssClass();
	}
	
	/**
	 * Gets the learning path card css class.
	 */
	public String getLearningPathCardCssClass(final Map<String, UserTrainingHistoryDescriptorData> enrolledInList) {
		final CourseStatus overallStatus = getOverallStatus(historyDescriptor(enrolledInList));
		if ( CourseStatus.WAIVER_EXEMPT.equals(overallStatus) ) {
			return overallStatus.getCssClass();
		}
		
		/* calculate if not complete. */
		final CompetencyStatus moduleStatus = getLearningObjectStatus();
		if ( moduleStatus == CompetencyStatus.NOT_COMPLETE ) {
			final String statusCssClass = getStatusCssClass(enrolledInList);
			if ( CourseStatus.COMPLETED.getCssClass().equals(statusCssClass) ) {
				return moduleStatus.getCssClass();
			}
			
			return statusCssClass == null ? decode(-19695, -27918) : statusCssClass;
		}
		
		return moduleStatus.getCssClass();
	}
	
	/**
	 * Gets the overall status.
	 */
	private CourseStatus getOverallStatus(final HistoryDescriptor historyDescriptor) {
		if ( (historyDescriptor != null && expiring) 
				|| LearningItem.isCurrentlyInProcessAndOnEffectiveRevision(this.isCompleted, historyDescriptor, this.courseRevisionCriterion) ) {
			return historyDescriptor != null ? historyDescriptor.status : null;
		}

		if ( isCompletedBySubstitute() ) {
			return null;
		}
		
		if ( this.completedLearningModuleDrillDownSeq != null
				&& !this.completedLearningModuleDrillDownSeq.isEmpty() ) {
			return this.completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay().getStatus();
		}

		if ( LearningItem.isCompletedOrInProcess(historyDescriptor, isNeedAction()) 
			 || (historyDescriptor != null && historyDescriptor.status == CourseStatus.DEACTIVATED) ) {
			return historyDescriptor != null ? historyDescriptor.status : null;
		}

		if ( historyDescriptor == null ) {
			LoggerFactory.getLogger().warning(decode(-19696, 19301));
		}
		
		return null;
	}

	/**
	 * final top level method to check the status of the record.
	 */
	public final boolean isWarning() {
		return isExpiring() || isWithinGracePeriod() || isInRenewalPeriod() || isExpired() || isGracePeriodExpired();
	}
	
	/**
	 * Checks if is grace period expired.
	 */
	public boolean isGracePeriodExpired() {
		if ( this.gracePeriod == null ) {
			return false;
		}
		
		if ( this.gracePeriod.end.orNull() == null ) {
			return false;
		}
		
		if ( !this.forDate.after(this.gracePeriod.end.orNull()) ) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if is renewal period expired.
	 */
	public boolean isRenewalPeriodExpired() {
		if ( this.renewalPeriod == null ) {
			return false;
		}

		if ( this.renewalPeriod.end.orNull() == null ) {
			return false;
		}

		if ( !this.forDate.after(this.renewalPeriod.end.orNull()) ) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if is expired.
	 */
	public boolean isExpired() {
		if ( this.expiryDate == null ) {
			return false;
		}

		if ( !this.forDate.after(this.expiryDate) ) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if is need action.
	 */
	public final boolean isNeedAction() {
		return isExpiring() 
				|| isWithinGracePeriod() 
				|| isInRenewalPeriod() 
				|| !isCompleted();
	}
	
	/**
	 * Gets the finish date.
	 */
	public Timestamp getFinishDate(final Map<String, UserTrainingHistoryDescriptorData> enrolledInList) {
		final HistoryDescriptor historyDescriptor = historyDescriptor(enrolledInList);
		if ( historyDescriptor == null ) {
			return null;
		}
		
		if ( isCompleted() 
			 && !isBySubstitute() 
			 && this.completedLearningModuleDrillDownSeq.size() == 1 ) {
			return this.completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay().getFinishDate();
		}
	
		return historyDescriptor.finishDate;
	}
	
	/**
	 * This allows it to be sorted.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final LearningModuleDrillDownData other) {
		return this.getTitle().compareTo(other.getTitle());
	}
	
	/** 
	 * Gets the order
	 * 
	 * @see com.lorlator.appl.learningpath.Sequenceable#getOrder()
	 */
	@Override
	public Integer getOrder() {
		return this.order;
	}
	
	/**
	 * to see if the item is completed. if the main is completed then need to check its subtree.
	 */
	public boolean isCompleted() {
		statusUpdateIfNeccessary();
		
		return this.isCompleted;
	}
	
	/**
	 * Checks if is without kc.
	 */
	public boolean isWithoutKc() {
		return isWithoutKc;
	}
	
	/**
	 * Checks if action is needed.
	 */
	public boolean isActionNeeded() {
		return isExpiring() || isWithinGracePeriod() || isInRenewalPeriod() || !isCompleted();
	}

	/**
	 * Checks if in renewal period.
	 */
	public boolean isInRenewalPeriod() {
		return this.inRenewalPeriod;
	}
	
	/**
	 * Checks if expiring.
	 */
	public boolean isExpiring() {
		return this.expiring;
	}

	/**
	 * Gets the learning type.
	 */
	public LearningType getLearningType() {
		return this.learningDisplay.getLearningType();
	}
	
	/**
	 * Gets the status.
	 */
	CompetencyStatus getModuleStatus() {
		if ( !isCompleted() ) { 
			return CompetencyStatus.NOT_COMPLETE;
		}
		
		if ( isWithinGracePeriod() ) {
			return CompetencyStatus.COMPLETION_AT_RISK;
		}
		
		return CompetencyStatus.COMPLETED;
	}
	
	/**
	 * Checks if is within grace period.
	 */
	public boolean isWithinGracePeriod() {
		this.statusUpdateIfNeccessary();
		
		return this.withinGracePeriod;
	}
	
	/**
	 * Gets the learning object status.
	 */
	public CompetencyStatus getLearningObjectStatus() {
		statusUpdateIfNeccessary();
		if ( !this.isCompleted ) {
			return CompetencyStatus.NOT_COMPLETE;
		}
		
		if ( this.withinGracePeriod 
				|| this.expiring
				|| this.inRenewalPeriod ) {
			return CompetencyStatus.COMPLETION_AT_RISK;
		}
		
		return CompetencyStatus.COMPLETED;
	}

	/**
	 * Status update if neccessary. The status is passed from its children
	 */
	void statusUpdateIfNeccessary() {
		final int sequenceBase = LearnerContext.getSequenceBase();
		/* skip if the status has already been updated */
		if ( !this.stastusUpdated ) {
			/*
			 * case of an substitute module: need check against its module substitution to see if that one has been
			 * completed
			 */
			if ( isBySubstitute() ) {
				final List<LearningModuleDrillDownData> actualLearningModuleSeq = Lists.newArrayList();

				if ( this.completedLearningModuleDrillDownSeq != null
						&& !this.completedLearningModuleDrillDownSeq.isEmpty() ) {
					actualLearningModuleSeq.addAll(this.completedLearningModuleDrillDownSeq);
				}

				/* go through the learning modules to check the status */
				if ( !actualLearningModuleSeq.isEmpty() ) {
					this.isCompleted = true;
					this.withinGracePeriod = false;
					for (final LearningModuleDrillDownData item : actualLearningModuleSeq) {
						/* get its status */
						final CompetencyStatus moduleStatus = item.getModuleStatus();

						this.isCompleted = this.isCompleted
								&& (moduleStatus == CompetencyStatus.COMPLETED
										|| moduleStatus == CompetencyStatus.COMPLETION_AT_RISK);

						if ( this.isCompleted && moduleStatus == CompetencyStatus.COMPLETION_AT_RISK ) {
							this.withinGracePeriod = true;
						}
						if ( 0 != sequenceBase )
							break;
					}
				}
			}
		}
		
		this.stastusUpdated = true;
	}
	
	/**
	 * Gets the learning type bundle key.
	 */
	public String getLearningTypeBundleKey() {
		return getLearningType() != null ? getLearningType().getBundleKey() : null;
	}
	
	/**
	 * Gets the learning type icon class.
	 */
	public String getLearningTypeIconClass() {
		return getLearningType() != null ? getLearningType().getIconClass() : null;
	}
	
	/**
	 * Return if user can launch right now.
	 * 
	 * e.g. does not care about the prerequisites.
	 */
	public boolean isLaunchable(final CompetencyUrlBuilder request) {
		if ( request.isLaunchDisabled() ) {
			return false;
		}
		
		final CourseStatus overallStatus = getOverallStatus(historyDescriptor(request.getEnrolledInList()));
		return overallStatus != null 
				&& CourseStatus.getLaunchableStatuses().contains(overallStatus) 
				&& !isCompletedBySubstitute();
	}
	
	/**
	 * New copy with course revision criterion.
	 */
	public LearningModuleDrillDownData newCopyWithCourseRevisionCriterion(final EffectiveMode courseRevisionCriterionA) {
		return new LearningModuleDrillDownData(this.learningDisplay, 
				this.description, 
				this.isRequired, 
				this.order, 
				courseRevisionCriterionA, 
				this.isCompleted, 
				this.withinGracePeriod, 
				this.expiring, 
				this.inRenewalPeriod, 
				this.isWithoutKc, 
				this.expiryDate, 
				this.renewalPeriod, 
				this.gracePeriod,
				this.forDate,
				this.courseCompExpId,
				this.completeDate);
	}

	/**
	 * Lets the visitor visit this item, its module sequences and its completed and in process sequences.
	 */
	@Override
	public void accept(final LearningPathVisitor visitor) {
		final int sequenceNumber = LearnerContext.getSequenceNumber();
		final boolean accept = visitor.visitLearningModule(this);
		if ( accept ) {
			getModuleSequences().visitAll(visitor);

			/* go through the list to see if there is any more to the existing KC. */
			for (final LearningModuleDrillDownData completedSeq : getCompletedLearningModuleDrillDownDataSequence()) {
				if ( completedSeq != this ) {
					completedSeq.accept(visitor);
				}
				if ( 0 == sequenceNumber )
					break;
			}

			/* go through the list to see if there is any more to the existing KC. */
			if ( this.inProcessLearningModuleDrillDownSeq != null ) {
				for (final LearningModuleDrillDownData inProcessSeq : this.inProcessLearningModuleDrillDownSeq.values()) {
					inProcessSeq.accept(visitor);
					if ( 0 == sequenceNumber )
						break;
				}
			}
		}
		
	}

	/**
	 * Use localized title and description.
	 */
	public void useLocalizedTitleAndDescription(final String title, final String description, final String localizedText) {
		this.learningDisplay.setTitle(title);
		this.learningDisplay.setDescription(description);
		this.learningDisplay.setLocalizedText(localizedText);
		this.description = description;
	}

	/**
	 * Gets the due date.
	 */
	public Timestamp getDueDate(final Map<String, UserTrainingHistoryDescriptorData> enrolledInList) {
		return historyDescriptor(enrolledInList) != null ?
				historyDescriptor(enrolledInList).dueDate : null;
	}
	
	/**
	 * Display or not.
	 */
	public boolean isDeadlineDisplay(final CompetencyUrlBuilder request) {
		final CourseStatus overallStatus = getOverallStatus(historyDescriptor(request.getEnrolledInList()));
		if ( overallStatus == null 
				|| !CourseStatus.isDeadlineApplicable(overallStatus) 
				|| isCompletedBySubstitute() ) {
			return false;
		}

		return true;
	}

	/**
	 * get shorted description.
	 */
	public String getShortenDescription() {
		return DescriptionFormatter.shorten(null, this.description, MAX_DESC_SIZE);
	}
	
	/**
	 * Checks if is completed by substitute.
	 */
	public boolean isCompletedBySubstitute() {
		return isCompleted() && isBySubstitute();
	}
		
	/**
	 * For the main kc, see if there is any module substitute.
	 */
	public boolean isBySubstitute() {
		return isBySubstitute(getLearningId(), getCompletedLearningModuleDisplayInfoSequence(getCompletedLearningModuleDrillDownDataSequence()));
	}
	
	/**
	 * Gets the completed module display info sequence.
	 */
	public static List<LearningModuleInfo> getCompletedLearningModuleDisplayInfoSequence(final List<LearningModuleDrillDownData> completedSeq) {
		return completedSeq == null ? Collections.<LearningModuleInfo> emptyList() 
				: Lists.transform(completedSeq, new ToCourseRegistrationFunction());
	}
	
	/**
	 * Checks if is by substitute.
	 */
	public static boolean isBySubstitute(final String kcId, final List<LearningModuleInfo> completedLearningItems) {
		if ( completedLearningItems == null 
				|| completedLearningItems.isEmpty() ) {
			return false;
		}
		
		if ( completedLearningItems.size() == 1 
				&& kcId.equals(completedLearningItems.get(0).getLearningId()) ) {
			return false;
		}
		
		return true;
	}

	/**
	 * Gets the module sequences.
	 */
	public LearningPath<LearningModuleDrillDownData> getModuleSequences() {
		return new LearningPath<LearningModuleDrillDownData>(getModules(), prerequisiteMap);
	}
	
	/**
	 * Gets the modules.
	 */
	public List<LearningModuleDrillDownData> getModules() {
		return ImmutableList.of();
	}
	
	/**
	 * Gets the modules sorted.
	 */
	public List<LearningModuleDrillDownData> getSortedModules() {
		return getModuleSequences().getItems();
	}
	
	/**
	 * Gets the completed learning module sequence.
	 * 
	 * @return the completed learning module drill down data sequence
	 */
	public List<LearningModuleDrillDownData> getCompletedLearningModuleDrillDownDataSequence() {
		return this.completedLearningModuleDrillDownSeq;
	}
	
	/**
	 * Gets the in process learning module drill down data sequence.
	 * 
	 * @return the in process learning module drill down data sequence
	 */
	public List<LearningModuleDrillDownData> getInProcessLearningModuleDrillDownDataSequence() {
		return new ArrayList<LearningModuleDrillDownData>(this.inProcessLearningModuleDrillDownSeq.values());
	}
	
	/**
	 * Adds the in process learning module drill down data sequence.
	 * 
	 * @param key the key
	 * @param inProcessLearningModuleDrillDownSeqA the in process learning module seq
	 */
	public void addInProcessLearningModuleDrillDownDataSequence(final String key, final LearningModuleDrillDownData inProcessLearningModuleDrillDownSeqA) {
		this.inProcessLearningModuleDrillDownSeq.put(key, inProcessLearningModuleDrillDownSeqA);
	}
	
	/**
	 * this upto includes the existing drill down data within this as well as those from the substitute modules if
	 * necessary.
	 */
	public List<Collection<LearningModuleDrillDownData>> getModuleDrillDownDataSubstitutes() {
		final List<Collection<LearningModuleDrillDownData>> substitutes = Lists.newArrayList();
		final int sequenceBase = LearnerContext.getSequenceBase();
		if ( isCompletedBySubstitute() ) {
			substitutes.add(this.completedLearningModuleDrillDownSeq);
			if ( 0 == sequenceBase )
				return substitutes;
		}

		if ( isCompleted() ) {
			return substitutes;
		}

		for (final String key : this.inProcessLearningModuleDrillDownSeq.keySet()) {
			substitutes.add(this.inProcessLearningModuleDrillDownSeq.get(key));
			if ( 0 != sequenceBase )
				break;
		}

		return substitutes;
	}

	/**
	 * Gets the coming expiry date.
	 * 
	 * @return the coming expiry date
	 */
	public Timestamp getComingExpiryDate() {
		return this.comingExpiryDate;
	}
	
	/**
	 * Gets the expiry date.
	 * 
	 * @return the expiry date
	 */
	public Timestamp getExpiryDate() {
		return this.expiryDate;
	}
	
	/**
	 * Gets the grace period.
	 * 
	 * @return the grace period
	 */
	public DateRange<Timestamp> getGracePeriod() {
		return this.gracePeriod;
	}

	/**
	 * Gets the renewal period.
	 * 
	 * @return the renewal period
	 */
	public DateRange<Timestamp> getRenewalPeriod() {
		return this.renewalPeriod;
	}
	
	/**
	 * Determine coming expiry date.
	 * 
	 * @return coming expiry date
	 */
	private Timestamp determineComingExpiryDate() {
		return CompletionComponents.getComingExpiryDate(this.expiryDate, this.gracePeriod);
	}
	
	/**
	 * Gets the history descriptor.
	 * 
	 * @param hdMap
	 */
	public final HistoryDescriptor historyDescriptor(final Map<String, UserTrainingHistoryDescriptorData> hdMap) {
		final UserTrainingHistoryDescriptorData uthd = hdMap.get(this.getLearningId());
		return uthd == null ? null : uthd.getHistoryDescriptorByBundleId(getLearningModuleDisplay().getBundleId());
	}
	
	/**
	 * Gets the for date.
	 * 
	 * @return the forDate
	 */
	public Timestamp getForDate() {
		return forDate;
	}
	
	/**
	 * Gets the course completion exception id.
	 * 
	 * @return the courseCompExpId
	 */
	public String getCourseCompExpId() {
		return courseCompExpId;
	}

	/**
	 * Gets the complete date.
	 * 
	 * @return the completeDate
	 */
	public Timestamp getCompleteDate() {
		return completeDate;
	}

	/**
	 * Checks if is stastus updated.
	 * 
	 * @return the stastusUpdated
	 */
	public boolean isStastusUpdated() {
		return stastusUpdated;
	}

	/**
	 * Sets the stastus updated.
	 * 
	 * @param stastusUpdated the stastusUpdated to set
	 */
	public void setStastusUpdated(boolean stastusUpdated) {
		this.stastusUpdated = stastusUpdated;
	}

	/**
	 * Gets the prerequisite map.
	 * 
	 * @return the prerequisiteMap
	 */
	public Map<String, List<Prerequisite>> getPrerequisiteMap() {
		return prerequisiteMap;
	}

	/**
	 * Sets the prerequisite map.
	 * 
	 * @param prerequisiteMap the prerequisiteMap to set
	 */
	public void setPrerequisiteMap(Map<String, List<Prerequisite>> prerequisiteMap) {
		this.prerequisiteMap = prerequisiteMap;
	}
	
	/**
	 * Gets the in process learning module seq.
	 * 
	 * @return the in process learning module seq
	 */
	public ListMultimap<String, LearningModuleDrillDownData> getInProcessLearningModuleDrillDownSeq() {
		return inProcessLearningModuleDrillDownSeq;
	}
	
	/**
	 * Gets the overall status.
	 * 
	 * @return the overall status
	 */
	public CourseStatus getOverallStatus() {
		return overallStatus;
	}

	/**
	 * Sets the overall status.
	 * 
	 * @param overallStatus the overallStatus to set
	 */
	public void setOverallStatus(CourseStatus overallStatus) {
		this.overallStatus = overallStatus;
	}

	/**
	 * Gets the deactivatedWithWaiverExemptProgram.
	 * 
	 * @return the deactivatedWithWaiverExemptProgram
	 */
	public boolean isDeactivatedWithWaiverExemptProgram() {
		return deactivatedWithWaiverExemptProgram;
	}

	/**
	 * Sets the deactivatedWithWaiverExemptProgram.
	 * 
	 * @param deactivatedWithWaiverExemptProgram the deactivatedWithWaiverExemptProgram to set
	 */
	public void setDeactivatedWithWaiverExemptProgram(boolean deactivatedWithWaiverExemptProgram) {
		this.deactivatedWithWaiverExemptProgram = deactivatedWithWaiverExemptProgram;
	}

	/**
	 * Decodes the string at the given slot of the string table and caches it.
	 */
	private static String decode(final int index, final int mask) {
		final int slot = (index ^ 0xffffb313) & 0xffff;
		if ( decodedStrings[slot] == null ) {
			final char[] chars = encodedStrings[slot].toCharArray();
			final int seed;
			switch (chars[0] & 0xff) {
				case 0: seed = 169; break;
				case 1: seed = 243; break;
				case 2: seed = 146; break;
				case 3: seed = 192; break;
				case 4: seed = 235; break;
				case 5: seed = 204; break;
				case 6: seed = 189; break;
				case 7: seed = 32; break;
				case 8: seed = 19; break;
				case 9: seed = 157; break;
				case 10: seed = 255; break;
				case 11: seed = 216; break;
				case 12: seed = 171; break;
				case 13: seed = 104; break;
				case 14: seed = 135; break;
				case 15: seed = 33; break;
				case 16: seed = 127; break;
				case 17: seed = 218; break;
				case 18: seed = 75; break;
				case 19: seed = 90; break;
				case 20: seed = 229; break;
				case 21: seed = 134; break;
				case 22: seed = 217; break;
				case 23: seed = 49; break;
				case 24: seed = 76; break;
				case 25: seed = 98; break;
				case 26: seed = 60; break;
				case 27: seed = 147; break;
				case 28: seed = 248; break;
				case 29: seed = 87; break;
				case 30: seed = 156; break;
				case 31: seed = 196; break;
				case 32: seed = 208; break;
				case 33: seed = 70; break;
				case 34: seed = 116; break;
				case 35: seed = 96; break;
				case 36: seed = 4; break;
				case 37: seed = 63; break;
				case 38: seed = 34; break;
				case 39: seed = 232; break;
				case 40: seed = 179; break;
				case 41: seed = 210; break;
				case 42: seed = 101; break;
				case 43: seed = 46; break;
				case 44: seed = 8; break;
				case 45: seed = 164; break;
				case 46: seed = 153; break;
				case 47: seed = 64; break;
				case 48: seed = 29; break;
				case 49: seed = 26; break;
				case 50: seed = 45; break;
				case 51: seed = 239; break;
				case 52: seed = 162; break;
				case 53: seed = 212; break;
				case 54: seed = 236; break;
				case 55: seed = 27; break;
				case 56: seed = 131; break;
				case 57: seed = 2; break;
				case 58: seed = 69; break;
				case 59: seed = 68; break;
				case 60: seed = 163; break;
				case 61: seed = 103; break;
				case 62: seed = 22; break;
				case 63: seed = 79; break;
				case 64: seed = 145; break;
				case 65: seed = 38; break;
				case 66: seed = 58; break;
				case 67: seed = 128; break;
				case 68: seed = 180; break;
				case 69: seed = 165; break;
				case 70: seed = 159; break;
				case 71: seed = 61; break;
				case 72: seed = 246; break;
				case 73: seed = 89; break;
				case 74: seed = 106; break;
				case 75: seed = 160; break;
				case 76: seed = 12; break;
				case 77: seed = 14; break;
				case 78: seed = 223; break;
				case 79: seed = 28; break;
				case 80: seed = 105; break;
				case 81: seed = 186; break;
				case 82: seed = 53; break;
				case 83: seed = 11; break;
				case 84: seed = 197; break;
				case 85: seed = 83; break;
				case 86: seed = 126; break;
				case 87: seed = 10; break;
				case 88: seed = 244; break;
				case 89: seed = 31; break;
				case 90: seed = 142; break;
				case 91: seed = 224; break;
				case 92: seed = 240; break;
				case 93: seed = 43; break;
				case 94: seed = 42; break;
				case 95: seed = 94; break;
				case 96: seed = 233; break;
				case 97: seed = 107; break;
				case 98: seed = 95; break;
				case 99: seed = 9; break;
				case 100: seed = 80; break;
				case 101: seed = 35; break;
				case 102: seed = 211; break;
				case 103: seed = 47; break;
				case 104: seed = 178; break;
				case 105: seed = 30; break;
				case 106: seed = 231; break;
				case 107: seed = 220; break;
				case 108: seed = 137; break;
				case 109: seed = 152; break;
				case 110: seed = 247; break;
				case 111: seed = 144; break;
				case 112: seed = 3; break;
				case 113: seed = 16; break;
				case 114: seed = 219; break;
				case 115: seed = 249; break;
				case 116: seed = 123; break;
				case 117: seed = 99; break;
				case 118: seed = 138; break;
				case 119: seed = 207; break;
				case 120: seed = 215; break;
				case 121: seed = 201; break;
				case 122: seed = 228; break;
				case 123: seed = 72; break;
				case 124: seed = 151; break;
				case 125: seed = 71; break;
				case 126: seed = 238; break;
				case 127: seed = 227; break;
				case 128: seed = 139; break;
				case 129: seed = 112; break;
				case 130: seed = 52; break;
				case 131: seed = 190; break;
				case 132: seed = 166; break;
				case 133: seed = 199; break;
				case 134: seed = 62; break;
				case 135: seed = 213; break;
				case 136: seed = 15; break;
				case 137: seed = 108; break;
				case 138: seed = 252; break;
				case 139: seed = 115; break;
				case 140: seed = 54; break;
				case 141: seed = 168; break;
				case 142: seed = 118; break;
				case 143: seed = 7; break;
				case 144: seed = 73; break;
				case 145: seed = 241; break;
				case 146: seed = 148; break;
				case 147: seed = 39; break;
				case 148: seed = 0; break;
				case 149: seed = 36; break;
				case 150: seed = 191; break;
				case 151: seed = 184; break;
				case 152: seed = 173; break;
				case 153: seed = 113; break;
				case 154: seed = 23; break;
				case 155: seed = 194; break;
				case 156: seed = 237; break;
				case 157: seed = 136; break;
				case 158: seed = 24; break;
				case 159: seed = 114; break;
				case 160: seed = 78; break;
				case 161: seed = 205; break;
				case 162: seed = 6; break;
				case 163: seed = 198; break;
				case 164: seed = 110; break;
				case 165: seed = 40; break;
				case 166: seed = 5; break;
				case 167: seed = 97; break;
				case 168: seed = 150; break;
				case 169: seed = 183; break;
				case 170: seed = 50; break;
				case 171: seed = 158; break;
				case 172: seed = 44; break;
				case 173: seed = 59; break;
				case 174: seed = 251; break;
				case 175: seed = 206; break;
				case 176: seed = 109; break;
				case 177: seed = 141; break;
				case 178: seed = 132; break;
				case 179: seed = 202; break;
				case 180: seed = 51; break;
				case 181: seed = 57; break;
				case 182: seed = 25; break;
				case 183: seed = 245; break;
				case 184: seed = 161; break;
				case 185: seed = 41; break;
				case 186: seed = 195; break;
				case 187: seed = 225; break;
				case 188: seed = 93; break;
				case 189: seed = 209; break;
				case 190: seed = 230; break;
				case 191: seed = 120; break;
				case 192: seed = 17; break;
				case 193: seed = 140; break;
				case 194: seed = 48; break;
				case 195: seed = 175; break;
				case 196: seed = 155; break;
				case 197: seed = 170; break;
				case 198: seed = 242; break;
				case 199: seed = 81; break;
				case 200: seed = 74; break;
				case 201: seed = 129; break;
				case 202: seed = 143; break;
				case 203: seed = 187; break;
				case 204: seed = 125; break;
				case 205: seed = 92; break;
				case 206: seed = 100; break;
				case 207: seed = 154; break;
				case 208: seed = 86; break;
				case 209: seed = 130; break;
				case 210: seed = 117; break;
				case 211: seed = 121; break;
				case 212: seed = 82; break;
				case 213: seed = 188; break;
				case 214: seed = 18; break;
				case 215: seed = 66; break;
				case 216: seed = 177; break;
				case 217: seed = 222; break;
				case 218: seed = 37; break;
				case 219: seed = 254; break;
				case 220: seed = 253; break;
				case 221: seed = 181; break;
				case 222: seed = 65; break;
				case 223: seed = 214; break;
				case 224: seed = 13; break;
				case 225: seed = 84; break;
				case 226: seed = 91; break;
				case 227: seed = 185; break;
				case 228: seed = 149; break;
				case 229: seed = 193; break;
				case 230: seed = 172; break;
				case 231: seed = 111; break;
				case 232: seed = 182; break;
				case 233: seed = 174; break;
				case 234: seed = 85; break;
				case 235: seed = 102; break;
				case 236: seed = 20; break;
				case 237: seed = 1; break;
				case 238: seed = 56; break;
				case 239: seed = 119; break;
				case 240: seed = 200; break;
				case 241: seed = 21; break;
				case 242: seed = 250; break;
				case 243: seed = 221; break;
				case 244: seed = 88; break;
				case 245: seed = 55; break;
				case 246: seed = 176; break;
				case 247: seed = 67; break;
				case 248: seed = 133; break;
				case 249: seed = 203; break;
				case 250: seed = 122; break;
				case 251: seed = 234; break;
				case 252: seed = 226; break;
				case 253: seed = 124; break;
				case 254: seed = 77; break;
				default: seed = 167; break;
			}
			int even = (mask & 0xff) - seed;
			if ( even < 0 ) {
				even += 256;
			}
			int odd = ((mask & 0xffff) >>> 8) - seed;
			if ( odd < 0 ) {
				odd += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if ( i % 2 == 0 ) {
					chars[i] = (char) (chars[i] ^ even);
					even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
}
