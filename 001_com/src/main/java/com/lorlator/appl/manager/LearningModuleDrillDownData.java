/*
 * Models one learning module in a competency drill-down. It joins the module's display data, its
 * completion flags and its expiry, grace and renewal dates, and answers template queries (status
 * key, CSS classes, URLs, launch and deadline visibility) against a per-user training history map
 * keyed by learning id. Completion is settled lazily: statusUpdateIfNeccessary recomputes
 * isCompleted and withinGracePeriod from the completed substitute modules once, guarded by
 * stastusUpdated, so the substitute list must be set before the first status query. Several status
 * methods build on getOverallStatus, which picks a CourseStatus from the transcript entry or from
 * the first completed substitute. accept walks the node, its module sequence and its substitutes
 * for a LearningPathVisitor, and a static string table is unpacked at class load and decoded entry
 * by entry on demand.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.LanguageLookup;
import com.lorlator.appl.learningpath.LearningItem;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathItem;
import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.transcript.TranscriptEntry2;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.content.revision.ContentType2;
import com.lorlator.tx.comp.ExpiryCalculator;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.DateRange;
import com.lorlator.view.ViewContext;
import com.lorlator.view.competency.CompetencyUrlBuilder;
import com.lorlator.view.ViewAnnotations.FeatureType;
import com.lorlator.view.ViewAnnotations.RequiresFeature;
import com.lorlator.view.catalogviewer.DescriptionFormatter;
import com.lorlator.view.course.launch.EnrollLaunchVisibility;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RequiresFeature(FeatureType.TEMPLATE)
public class LearningModuleDrillDownData extends LearningPathItem implements Comparable<LearningModuleDrillDownData>, LearningPathNode{
    /**
     * Character limit handed to DescriptionFormatter by getShortenDescription.
     */
    private static final int MAX_DESC_SIZE = 200;
    protected final LearningModuleDisplay learningDisplay;
    protected String description;
    protected final boolean isRequired;
    /**
     * Not final because statusUpdateIfNeccessary may overwrite it, together with
     * withinGracePeriod, from the substitutes' statuses.
     */
    protected boolean isCompleted;
    protected boolean withinGracePeriod;
    protected final boolean expiring;
    protected final boolean inRenewalPeriod;
    protected final int order;
    protected final boolean isWithoutKc;
    protected final DateRange<Timestamp> renewalPeriod;
    protected final Timestamp expiryDate;
    protected final DateRange<Timestamp> gracePeriod;
    /**
     * Computed once in the constructor from expiryDate and gracePeriod, so it is not refreshed if
     * those inputs change later.
     */
    private final Timestamp comingExpiryDate;
    protected final ContentType2 courseRevisionCriterion;
	
	/** Just a flag to enable to compute status once */
	protected boolean stastusUpdated;
    
    /**
     * Defaults to an empty immutable map; getModuleSequences passes it to every LearningPath it
     * builds.
     */
    protected Map<String, List<Prerequisite>> prerequisiteMap = ImmutableMap.of();
    /**
     * The constructor sets this to an empty list and the setter replaces null with an empty list.
     * The first element's display supplies the status in getOverallStatus and the finish date in
     * getFinishDate.
     */
    protected List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq;
    /**
     * Groups in-process substitutes by transcript id. LinkedListMultimap keeps key and value
     * insertion order, so getModuleDrillDownDataSubstitutes returns the groups in the order their
     * ids were first added.
     */
    protected Multimap<String, LearningModuleDrillDownData> inProcessLearningModuleDrillDownSeq = LinkedListMultimap.create();
    /**
     * Reference time for isExpired and isGracePeriodExpired. It must be non-null whenever
     * expiryDate or a grace close marker is set, because both methods call forDate.after.
     */
    private final Timestamp forDate;
	private final String courseCompExpId;
	private final Timestamp completeDate;

    private static final String NOT_ENROLLED_BUNDLE_KEY;
    /**
     * Filter backed by CompletedFilter; applying it runs each element's lazy status update through
     * isCompleted.
     */
    public static final Predicate<LearningModuleDrillDownData> IS_COMPLETED;

    /** Encoded string table; entries are decoded on first use by {@link #decodeString(int, int)}. */
    private static final String[] ENCODED_STRINGS;
    /**
     * Cache parallel to ENCODED_STRINGS; a slot stays null until decodeString first asks for that
     * index.
     */
    private static final String[] DECODED_STRINGS;

    /** Per-position masks used while unpacking the encoded string table. */
    private static final int[] UNPACK_MASKS = {173, 212, 40, 1, 82, 160, 147};

    /** Offsets selected by the first character of an encoded string. */
    private static final int[] DECODE_OFFSETS = {
            48, 33, 27, 154, 242, 99, 122, 227, 64, 112,
            121, 75, 66, 225, 214, 135, 53, 4, 236, 89,
            58, 21, 30, 13, 14, 98, 91, 164, 87, 147,
            253, 165, 40, 74, 168, 234, 23, 82, 176, 0,
            93, 189, 61, 84, 127, 139, 128, 222, 140, 20,
            239, 195, 126, 34, 230, 124, 245, 115, 41, 12,
            18, 51, 201, 169, 123, 22, 37, 237, 228, 215,
            235, 255, 175, 155, 157, 206, 143, 107, 254, 133,
            138, 81, 178, 249, 241, 130, 17, 105, 221, 117,
            198, 203, 141, 179, 251, 226, 56, 252, 16, 163,
            243, 233, 19, 131, 248, 137, 167, 119, 73, 76,
            182, 146, 38, 96, 32, 92, 212, 162, 52, 80,
            216, 65, 47, 238, 171, 120, 101, 67, 204, 29,
            200, 193, 220, 103, 36, 109, 177, 108, 31, 72,
            174, 184, 180, 134, 79, 150, 205, 45, 86, 50,
            152, 24, 232, 63, 2, 100, 35, 118, 1, 218,
            104, 199, 217, 78, 62, 166, 88, 114, 151, 173,
            60, 69, 54, 209, 186, 194, 219, 46, 83, 116,
            149, 211, 43, 132, 55, 90, 160, 183, 97, 25,
            229, 8, 6, 153, 106, 244, 59, 188, 49, 223,
            247, 9, 190, 170, 68, 28, 125, 148, 172, 145,
            191, 71, 142, 240, 11, 57, 144, 26, 185, 213,
            5, 15, 159, 113, 94, 156, 3, 210, 10, 77,
            181, 158, 102, 196, 110, 250, 202, 136, 111, 207,
            246, 7, 197, 161, 85, 42, 129, 187, 208, 95,
            231, 192, 224, 39, 70, 44
    };

    static {
        // Four slots, the same size as DECODED_STRINGS, because decodeString uses one index for
        // both arrays.
        final String[] strings = new String[4];
        int count = 0;
        // unpackStrings returns the next free slot, so the second call appends its entries after
        // those of the first.
        count = unpackStrings("", 20, 197, strings, count);
        unpackStrings("", 12, 253, strings, count);
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[4];
        // Must run after both arrays are assigned, since decodeString reads ENCODED_STRINGS and
        // DECODED_STRINGS.
        NOT_ENROLLED_BUNDLE_KEY = decodeString(28037, 1518);
        IS_COMPLETED = new CompletedFilter();
    }
    
    public LearningModuleDrillDownData(final LearningModuleDisplay learningDisplay, final String description, final boolean isRequired, final int order, final ContentType2 courseRevisionCriterion,
            final boolean isCompleted, final boolean withinGracePeriod, final boolean expiring, final boolean inRenewalPeriod, final boolean isWithoutKc, final Timestamp expiryDate, final DateRange<Timestamp> renewalPeriod, 
            final DateRange<Timestamp> gracePeriod, final Timestamp forDate, final String courseCompExpId, final Timestamp completeDate) {
        // learningDisplay must be non-null; the superclass receives its id, title and key before
        // any field of this class is set.
        super(learningDisplay.getLearningId(), learningDisplay.getTitle(), learningDisplay.getLearningKey());
        this.learningDisplay = learningDisplay;
        this.description=description;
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
        // Has to come after expiryDate and gracePeriod are assigned, because
        // determineComingExpiryDate reads those fields.
        this.comingExpiryDate = determineComingExpiryDate();
		// stastusUpdated is still false here, so the first status query recomputes against
		// whatever substitutes are set by then.
		this.completedLearningModuleDrillDownSeq = Lists.newArrayList();
		this.courseCompExpId = courseCompExpId;
		this.completeDate = completeDate;
    }

    /**
     * Sets completed {@link LearningModuleDrillDownData}s. If any sanity checks are ever required, they should be placed here.
     */
    public void setCompletedLearningModuleDrillDownSequence( final List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq){
        // The list is stored, not copied, so later changes by the caller are seen here. If a
        // status query has already run, setting a new list does not trigger a recompute, because
        // stastusUpdated stays true.
        this.completedLearningModuleDrillDownSeq = completedLearningModuleDrillDownSeq;
        if(this.completedLearningModuleDrillDownSeq==null){
        	this.completedLearningModuleDrillDownSeq =Lists.newArrayList();
        }
    }

    public LearningModuleDisplay getLearningModuleDisplay() {
        return this.learningDisplay;
    }

    @Override
    public String getLearningId() {
        return this.learningDisplay.getLearningId();
    }

    public String getSessionId() {
        return this.learningDisplay.getSessionId();
    }

    @Override
        public String getTitle() {
        return this.learningDisplay.getTitle();
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    public boolean isRequired() {
        return this.isRequired;
    }
    
    public ContentType2 getCourseRevisionCriterion() {
        return this.courseRevisionCriterion;
    }

    @RequiresFeature(FeatureType.TEMPLATE)
    public String getTranscriptLanguage(final CompetencyUrlBuilder urlBuilder, final ViewContext context) {
        // A null return means the user has no history entry for this module's learning id and
        // bundle.
        final TranscriptEntry2 transcriptEntry = this.historyDescriptor(urlBuilder.getHistory());
        if (transcriptEntry == null) {
            return null;
        }
        String languageId = null;
        String languageCode = null;
        // Integer.parseInt serves only as a test and its result is dropped. A numeric code such as
        // "12" becomes languageId, while "en" or a null code (which parseInt rejects with
        // NumberFormatException) becomes languageCode.
        try {
            Integer.parseInt(transcriptEntry.languageCode, 10);
            languageId = transcriptEntry.languageCode;
        }
        catch (final NumberFormatException e) {
            languageCode = transcriptEntry.languageCode;
        }
        return LanguageLookup.resolveName(context.getContextManager(), context.getBundle(),languageCode, languageId);
    }

    @RequiresFeature(FeatureType.TEMPLATE)
    public String getLearningModuleCatalogUrl(final CompetencyUrlBuilder urlBuilder) {
         final TranscriptEntry2 transcriptEntry = this.historyDescriptor(urlBuilder.getHistory());
         // Without history the catalog URL is built with a null language code.
         return urlBuilder.buildCatalogUrl(this.getLearningId(), transcriptEntry == null ? null : transcriptEntry.languageCode);
    }
    
    @RequiresFeature(FeatureType.TEMPLATE)
    public String getLearningModuleEnrollAndLauchOnClickEvent(final CompetencyUrlBuilder urlBuilder) {
    	return urlBuilder.buildLaunchUrl(this.getLearningId(), this.getLearningType());
    }

    @RequiresFeature(FeatureType.TEMPLATE)
    public String getDeadlineDetailParameter(final CompetencyUrlBuilder urlBuilder, final ViewContext context) {
        // serializeNulls keeps a null wrapped value in the JSON output instead of dropping the
        // field.
        return new GsonBuilder().serializeNulls().create().toJson(urlBuilder.wrapParameter(context.encryptStringParameter(this.getTranscriptId(urlBuilder.getHistory()))));
    }

    public String getLearningModuleKnowledgeCenterUrl(final CompetencyUrlBuilder urlBuilder) {
        return urlBuilder.buildKnowledgeCenterUrl(this.getTranscriptId(urlBuilder.getHistory()), this.getLearningId(), this.learningDisplay.getSessionId(), this.getLearningType());
    }

    public Boolean isLearningModuleEnrollAndLaunchIncluded(CompetencyUrlBuilder urlBuilder, Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory) {
        // Visibility depends on the module type page, its learning and return URLs, and whether
        // the user counts as not enrolled.
        return EnrollLaunchVisibility.isVisible(
                this.learningDisplay.getLearningTypePage(),
                urlBuilder.getLearningUrl(this.learningDisplay.getLearningId()),
                urlBuilder.getReturnUrl(),
                this.isNotEnrolled(userTrainingHistory));
    }

    public String getNotEnrolledYN(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory){
        return BooleanStrings.toYesNo(isNotEnrolled(userTrainingHistory));
    }

    public boolean isNotEnrolled(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory){
        // True when getStatusKey returns the same table entry (id 28037) that it falls back to
        // when there is no overall status and no completion by substitute. Because equals compares
        // text, a CourseStatus bundle key with identical text would also match.
        return decodeString(28037, 1518).equals(getStatusKey(userTrainingHistory));
    }

    public Boolean isLearningModuleUrlForcePopup(CompetencyUrlBuilder urlBuilder) {
        return urlBuilder.isForcePopup();
    }
    
    public String getEncryptedTranscriptId(final ViewContext context, Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory) {
        return context.encryptStringParameter(this.getTranscriptId(userTrainingHistory));
    }

    public String getTranscriptId(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory) {
        // Calls historyDescriptor twice, which means two map lookups; the result is null when
        // there is no history entry.
        return this.historyDescriptor(userTrainingHistory) != null ? this.historyDescriptor(userTrainingHistory).transcriptId : null;
    }

    public List<Prerequisite> getPrerequisites(LearningPath<LearningModuleDrillDownData> learningPath) {
        return learningPath.prerequisitesFor(this.getLearningId());
    }

    public String getStatusKey(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory) {
    	// Three outcomes: a null status on a module completed by substitute gives table entry 1, a
    	// known status gives its bundle key, and otherwise the fallback entry 3 is returned.
    	CourseStatus status = this.getOverallStatus(historyDescriptor(userTrainingHistory));
		// when there is history but overall status is null then it could reflect a substitute having been completed.
        if(status == null && this.isCompletedBySubstitute()){
        	return decodeString(28039, -9116);
        }
        return status != null ? status.getStatusBundleKey() : decodeString(28037, 1518);
    }

    public String getStatusCssClass(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory) {
        // Mirrors getStatusKey, except that completion by substitute maps to the COMPLETED CSS
        // class.
        CourseStatus status = this.getOverallStatus(historyDescriptor(userTrainingHistory));
        // when there is history but overall status is null then it could reflect a substitute having been completed.
        if(status == null && this.isCompletedBySubstitute()){
        	status = CourseStatus.COMPLETED;
        }
        return status != null ? status.getCssClass() : null ;
	}

    public String getLearningPathCardCssClass(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory) {
		String cssclass = null;
		final CourseStatus status = this.getOverallStatus(historyDescriptor(userTrainingHistory));
		// A waived or exempt enrollment takes precedence over the learning-object status.
		if( CourseStatus.WAIVER_EXEMPT == status){
			return status.getCssClass();
		}
		final CompetencyStatus learningObjectStatus = this.getLearningObjectStatus();
		// For a not-complete module the transcript CSS class is used if there is one, and table
		// entry 2 is used if it is null. A COMPLETED class falls through to the NOT_COMPLETE
		// display key. For example, no history gives entry 2.
		if(CompetencyStatus.NOT_COMPLETE == learningObjectStatus) {
			cssclass = this.getStatusCssClass(userTrainingHistory);
			if(!CourseStatus.COMPLETED.getCssClass().equals(cssclass)) {
				return cssclass == null ? decodeString(28036, -31543) : cssclass;
			}
		}
		// Completed and completion-at-risk modules are styled by the display key of their
		// learning-object status.
		return learningObjectStatus.getDisplayKey();
	}

	/**
	 * Gives the status shown for this module, checked in order: the transcript entry, then
	 * completion by substitute, then the first completed substitute, then a completed, in-process
	 * or deactivated transcript entry. null means none of these applies.
	 */
	private CourseStatus getOverallStatus(TranscriptEntry2 latestEnrollment) {
		CourseStatus status = null;
		// && binds tighter than ||, so this reads (entry non-null and expiring) or (in process on
		// the effective revision).
		if (latestEnrollment != null && this.expiring || LearningItem.isCurrentlyInProcessAndOnEffectiveRevision(this.isCompleted, latestEnrollment, this.courseRevisionCriterion)) {
			status = latestEnrollment.status;
		}
		else if(isCompletedBySubstitute()){
			status=null;
		}
		else if (this.completedLearningModuleDrillDownSeq != null && !this.completedLearningModuleDrillDownSeq.isEmpty()) {
			status = this.completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay().getCourseStatus();
		}
		else if (LearningItem.isCompletedOrInProcess(latestEnrollment, this.isNeedAction()) || (latestEnrollment != null && latestEnrollment.status == CourseStatus.DEACTIVATED)) {
			status = latestEnrollment.status;
		}
		return status;
	}
	
    /**
     * isWithinGracePeriod runs the lazy status update first; the two expiry checks compare against
     * forDate.
     */
    public final boolean isWarning() {
        return this.isExpiring()
                || this.isWithinGracePeriod()
                || this.isInRenewalPeriod()
                || this.isExpired()
                || this.isGracePeriodExpired();
    }
	
	/**
	 * Expired only when forDate is strictly after the grace period's close marker. A missing
	 * period or an open-ended one (null close) never counts, and a close equal to forDate gives
	 * false.
	 */
	public boolean isGracePeriodExpired(){
		if(this.gracePeriod == null){
			return false;
		}
		if(this.gracePeriod.CLOSE_MARKER.orNull()==null){
			return false;
		}
		if(!this.forDate.after(this.gracePeriod.CLOSE_MARKER.orNull())){
			return false;
		}
		return true;
	}
	
	/**
	 * Strictly after: an expiryDate equal to forDate is not yet expired.
	 */
	public boolean isExpired(){
		if(this.expiryDate == null){
			return false;
		}
		if(!this.forDate.after(this.expiryDate)){
			return false;
		}
		return true;
	}

    /**
     * Same conditions as isActionNeeded; both trigger the lazy status update through
     * isWithinGracePeriod and isCompleted.
     */
    public final boolean isNeedAction() {
		return this.isExpiring() || this.isWithinGracePeriod() || this.isInRenewalPeriod() || !this.isCompleted();
	}
    
	/**
	 * With no history this returns null even when substitutes carry dates.
	 */
	public Timestamp getFinishDate(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory){
		final TranscriptEntry2 transcriptEntry = this.historyDescriptor(userTrainingHistory);
		if(transcriptEntry==null){
			return null;
		}
		else if(isCompleted() && !isBySubstitute() && completedLearningModuleDrillDownSeq.size()==1){
			return completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay().getFinishDate();
		}else{
			return transcriptEntry.finishDate;
		}
    }
    
    @Override
	public Integer getOrder() {
		return this.order;
	}

    public boolean isWithinGracePeriod() {
        // May replace withinGracePeriod with a value derived from the substitutes before returning
        // it.
        this.statusUpdateIfNeccessary();
        return this.withinGracePeriod;
    }

    public boolean isExpiring() {
        return this.expiring;
    }

    public boolean isInRenewalPeriod() {
        return this.inRenewalPeriod;
    }

    public NavPage getLearningType() {
        return this.learningDisplay.getLearningTypePage();
    }

    /**
     * Reads the fields only after the lazy update. Unlike getModuleStatus, expiring and
     * renewal-period modules also count as at risk here.
     */
    public CompetencyStatus getLearningObjectStatus() {
    	this.statusUpdateIfNeccessary();
    	if(!this.isCompleted){
    		return CompetencyStatus.NOT_COMPLETE;
    	}else if(this.withinGracePeriod || this.expiring || this.inRenewalPeriod){
    		return CompetencyStatus.COMPLETION_AT_RISK;
    	}
    	return CompetencyStatus.COMPLETED;
    }

    @Override
    public int compareTo(final LearningModuleDrillDownData otherLearningModuleDrillDownData) {
        // Orders by display title using String.compareTo, which compares UTF-16 code units and is
        // case-sensitive.
        return this.getTitle().compareTo(otherLearningModuleDrillDownData.getTitle());
    }

    public boolean isCompleted() {
        this.statusUpdateIfNeccessary();
        return this.isCompleted;
    }

    public boolean isWithoutKc() {
        return this.isWithoutKc;
    }

    public Timestamp getComingExpiryDate() {
        return this.comingExpiryDate;
    }
    
    public Timestamp getExpiryDate(){
        return this.expiryDate;
    }
    
    public DateRange<Timestamp> getGracePeriod(){
        return this.gracePeriod;
    }
    
    public DateRange<Timestamp> getRenewalPeriod(){
        return this.renewalPeriod;
    }
    
    private Timestamp determineComingExpiryDate() {
        // Combines expiryDate with the grace period; the result is cached in comingExpiryDate by
        // the constructor.
        return ExpiryCalculator.computeComingExpiryDate(this.expiryDate, this.gracePeriod);
    }
    
    public final TranscriptEntry2 historyDescriptor(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory) {
        // userTrainingHistory must not be null. The map is keyed by learning id, and the entry is
        // then narrowed to this display's bundle id.
        UserTrainingHistoryDescriptorData value = userTrainingHistory.get(this.getLearningId());
        return value != null ? value.getHistoryDescriptorByBundleId(this.getLearningModuleDisplay().getBundleId()) : null;
    }
    
    public LearningPath<LearningModuleDrillDownData> getModuleSequences() {
        // Builds a new LearningPath on every call, so getSortedModules and accept each get a fresh
        // one.
        return new LearningPath<LearningModuleDrillDownData>(getModules(), prerequisiteMap);
    }

    public List<LearningModuleDrillDownData> getModules() {
        // Returns an empty immutable list, so the module sequence built here has no items.
        return ImmutableList.of();
    }

    public List<LearningModuleDrillDownData> getSortedModules() {
        return this.getModuleSequences().getItems();
    }

    /** returns completed substitutes that have been enrolled */
    public List<LearningModuleDrillDownData> getCompletedLearningModuleDrillDownDataSequence(){
        return completedLearningModuleDrillDownSeq;
    }
    
    public void addInProcessLearningModuleDrillDownDataSequence(final String transcriptId, final LearningModuleDrillDownData inProcessLearningModuleDrillDownData){
        // Several modules can share a transcript id; the multimap keeps all of them under that id.
        inProcessLearningModuleDrillDownSeq.put(transcriptId, inProcessLearningModuleDrillDownData);
    }
    
    /** returns either complete or in process substitutes that have been enrolled */
    public List<Collection<LearningModuleDrillDownData>> getModuleDrillDownDataSubstitutes(){
		List<Collection<LearningModuleDrillDownData>> substitutes = Lists.newArrayList();
		// Completion by substitute gives one group, the completed list. Completion without a
		// substitute gives no groups. Otherwise there is one group per transcript id of the
		// in-process substitutes.
		if(isCompletedBySubstitute()){
			substitutes.add(completedLearningModuleDrillDownSeq);
		}
		else if(isCompleted()){
			return substitutes;
		}
		else{
			for(String transcriptId:inProcessLearningModuleDrillDownSeq.keySet()){
				substitutes.add(inProcessLearningModuleDrillDownSeq.get(transcriptId));
			}
		}
		return substitutes;
    }

    public boolean isCompletedBySubstitute() {
        return isCompleted() && isBySubstitute();
    }

    public boolean isBySubstitute() {
        // Lists.transform returns a lazy view that maps each module to its display as it is read.
        List<LearningModuleInfo> learningModuleInfos = getCompletedLearningModuleDisplayInfoSequence(getCompletedLearningModuleDrillDownDataSequence());
        return isBySubstitute(this.getLearningId(), learningModuleInfos);
    }

    public static List<LearningModuleInfo> getCompletedLearningModuleDisplayInfoSequence(final List<LearningModuleDrillDownData> learningModuleDrillDownDataSequence){
        return learningModuleDrillDownDataSequence == null ? Collections.<LearningModuleInfo>emptyList() : Lists.transform(learningModuleDrillDownDataSequence, new UserSelector());
    }

    /**
     * False for a null or empty list, and false for exactly one entry with this learning id.
     * Otherwise true: [self] is false, [other] is true, [self, other] is true.
     */
    public static boolean isBySubstitute(final String learningId, final List<LearningModuleInfo> learningModuleDisplaySequence) {
        if(learningModuleDisplaySequence == null || learningModuleDisplaySequence.isEmpty()){
            return false;
        }
        return !(learningModuleDisplaySequence.size() == 1 && learningId.equals(learningModuleDisplaySequence.get(0).getLearningId()));
    }

    /**
     * Substitute-level status used by statusUpdateIfNeccessary. Only the grace period marks a
     * completed substitute as at risk, and each call runs that substitute's own lazy update.
     */
    CompetencyStatus getModuleStatus(){
    	if(!this.isCompleted()){
    		return CompetencyStatus.NOT_COMPLETE;
    	}else if(this.isWithinGracePeriod()){ // for sub-modules, we know if the grace period is open or not
    		return CompetencyStatus.COMPLETION_AT_RISK;
    	}        
    	return CompetencyStatus.COMPLETED;
    }

    void statusUpdateIfNeccessary() {
        // The flag is set even when the module has no substitutes, so each instance computes its
        // status only once.
        if(this.stastusUpdated){ return; }
        // status for substitutes needs to be recomputed after population is complete
        if(this.isBySubstitute()){
            final List<LearningModuleDrillDownData> substitutes = Lists.newArrayList();
            if(this.completedLearningModuleDrillDownSeq!=null && !this.completedLearningModuleDrillDownSeq.isEmpty()){
                substitutes.addAll(this.completedLearningModuleDrillDownSeq);
            }
            if(!substitutes.isEmpty() ){
                // Starts from completed and not in grace, then checks each substitute. For
                // [COMPLETED, COMPLETION_AT_RISK] the result is completed and within the grace
                // period; any NOT_COMPLETE makes isCompleted false.
                this.isCompleted = true;
                this.withinGracePeriod = false;
                /* once any of the substitutes can't be completed, the entire container LearningModuleDrillDownData is considered as not complete */
	    	    for(final LearningModuleDrillDownData substituteLm: substitutes){
	    		    final CompetencyStatus status = substituteLm.getModuleStatus();
	    		    this.isCompleted = this.isCompleted && (status == CompetencyStatus.COMPLETED || status == CompetencyStatus.COMPLETION_AT_RISK); 
	    		    if(this.isCompleted && status == CompetencyStatus.COMPLETION_AT_RISK){
	    			    this.withinGracePeriod = true;
	    		    }
	    	    }
            }
        }
        this.stastusUpdated = true;
    }

    public String getLearningTypeBundleKey() {
        // Null when the display has no learning type page.
        return this.getLearningType() != null ? this.getLearningType().getLabelKey() : null;
    }

    public String getLearningTypeIconClass() {
        return this.getLearningType() != null ? this.getLearningType().getFullPath() : null;
    }

	public boolean isLaunchable(final CompetencyUrlBuilder urlBuilder) {
		// A disabled URL builder blocks launching whatever the status.
		if(urlBuilder.isDisabled()){
			return false;
		}
		final CourseStatus overallStatus = this.getOverallStatus(this.historyDescriptor(urlBuilder.getHistory()));
	    // Launchable only when an overall status exists, is in the launchable set, and the module
	    // is not completed by substitute.
	    return overallStatus != null && CourseStatus.getLaunchableStatuses().contains(overallStatus) && !isCompletedBySubstitute();
	}
    
    /**
     * Creates a copy of this LearningModuleDrillDownData that uses the given course revision criterion.
     * 
     * @param courseRevisionCriterion the course revision criterion of the copy
     * @return the copy
     */
    public LearningModuleDrillDownData newCopyWithCourseRevisionCriterion(final ContentType2 courseRevisionCriterion){
    	// The copy has a fresh status flag and an empty completed-substitute list. Its
    	// prerequisite map and in-process map are also fresh, yet it keeps the current isCompleted
    	// and withinGracePeriod values, which may already be derived from substitutes.
    	final LearningModuleDrillDownData newLearningModuleDrillDownData = new LearningModuleDrillDownData(this.learningDisplay, this.description, this.isRequired, this.order, courseRevisionCriterion, this.isCompleted, this.withinGracePeriod,
                this.expiring, this.inRenewalPeriod, this.isWithoutKc, this.expiryDate, this.renewalPeriod, this.gracePeriod, this.forDate, this.courseCompExpId, this.completeDate);
    	return newLearningModuleDrillDownData;
    }
	
	/**
	 * Maps a module to its display as a LearningModuleInfo;
	 * getCompletedLearningModuleDisplayInfoSequence uses it for its lazy view.
	 */
	static class UserSelector implements Function<LearningModuleDrillDownData, LearningModuleInfo> {
	    public UserSelector() { 
	    	super(); 
	    }
	    @Override
	    public LearningModuleInfo apply(final LearningModuleDrillDownData learningModuleDrillDownData) {
	        return learningModuleDrillDownData.getLearningModuleDisplay();
	    }
	}

    @Override
    public void accept(final LearningPathVisitor visitor ){
        // A false result from visit stops descent into this node's modules and substitutes.
        if(visitor.visit(this)){
            this.getModuleSequences().visitAll(visitor);
            for(final LearningModuleDrillDownData substituteLearningModuleDrillDownData:this.getCompletedLearningModuleDrillDownDataSequence()){
                // The completed list can hold this module itself (the single-self case in
                // isBySubstitute), so it is skipped to avoid visiting this node again.
                if(substituteLearningModuleDrillDownData!=this){
                    substituteLearningModuleDrillDownData.accept(visitor);
                }
            }
            if(inProcessLearningModuleDrillDownSeq!=null){
                for(final LearningModuleDrillDownData substituteLearningModuleDrillDownData:inProcessLearningModuleDrillDownSeq.values()){
                    substituteLearningModuleDrillDownData.accept(visitor);
                }
            }
        }
    }


	public void useLocalizedTitleAndDescription(final String localizedTitle, final String localizedDescription, final String localizedType) {
		// Writes into the display object shared with this node and replaces description, which
		// feeds getDescription and getShortenDescription.
		this.learningDisplay.setLocalizedTitle(localizedTitle);
		this.learningDisplay.setLocalizedDescription(localizedDescription);
		this.learningDisplay.setLocalizedType(localizedType);
		this.description = localizedDescription;
	}
	
	public boolean isActionNeeded() {
		return this.isExpiring()
                || this.isWithinGracePeriod()
                || this.isInRenewalPeriod()
                || !this.isCompleted();
	}
	public Timestamp getDueDate(Map<String, UserTrainingHistoryDescriptorData> userTrainingHistory){
		// Null when there is no history entry for this module's learning id and bundle.
		return this.historyDescriptor(userTrainingHistory)!=null?this.historyDescriptor(userTrainingHistory).dueDate:null;
	}

	public boolean isDeadlineDisplay(final CompetencyUrlBuilder urlBuilder){
        final CourseStatus overallStatus = this.getOverallStatus(this.historyDescriptor(urlBuilder.getHistory()));

		// Shows the deadline only for deadline statuses, and never for a module completed by
		// substitute.
		return overallStatus != null  && CourseStatus.isDeadlineStatus(overallStatus) && !isCompletedBySubstitute();
	}
	
	public String getShortenDescription(){
		return DescriptionFormatter.format(null, this.description, MAX_DESC_SIZE);
	}

	public Timestamp getForDate() {
		return this.forDate;
	}
	
	public String getCourseCompExpId(){
		return this.courseCompExpId;
	}
	
	public Timestamp getCompleteDate(){
		return completeDate;
	}

    /**
     * Splits a packed string into its entries and unmasks each one. The first entry has the given length,
     * every following entry is preceded by a character holding its length.
     */
    private static int unpackStrings(final String packed, final int firstLength, final int key, final String[] target, int count) {
        // position starts at -1 so the first increment points at index 0. With firstLength 20 the
        // first chunk is chars 0 to 19; the char at 20 then holds the next chunk's length n, and
        // that chunk runs from 21 to 20+n.
        final int packedLength = packed.length();
        int chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[count++] = unmask(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= packedLength) {
                return count;
            }
            chunkLength = packed.charAt(position);
        }
    }

    private static String unmask(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            // Each char is XORed with the key and with a per-position mask; index % 7 repeats the
            // seven masks along the chunk.
            chars[index] = (char) (chars[index] ^ (key ^ UNPACK_MASKS[index % 7]));
            index++;
        } while (index < chars.length);
        // Interned, so equal entries share one instance.
        return new String(chars).intern();
    }

    /** Decodes and caches the entry of the string table selected by the given id. */
    private static String decodeString(final int id, final int seed) {
        // The id is XORed with 0x6d86 to give the slot: 28037 gives 3, 28039 gives 1 and 28036
        // gives 2.
        final int index = (id ^ 0x6d86) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            final char[] chars = ENCODED_STRINGS[index].toCharArray();
            // The low byte of the first encoded char selects an offset that is subtracted from
            // both seed bytes.
            final int offset = DECODE_OFFSETS[chars[0] & 0xff];
            // Key for even positions: the seed's low byte minus the offset, wrapped into 0..255.
            // The odd key below uses the second byte in the same way.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Each key is rotated right by 3 within 8 bits and XORed with the char just
                    // decoded, so chars must be decoded in order.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Stored so that later calls with the same id skip decoding.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }

    static final class CompletedFilter implements Predicate<LearningModuleDrillDownData> {
        @Override
        public boolean apply(final LearningModuleDrillDownData learningModuleDrillDownData) {
            // Delegates to isCompleted, which runs the lazy substitute status update.
            return learningModuleDrillDownData.isCompleted();
        }
    }

}
