/*
 * Holds one learning module's status and dates for template views, and works out its display state
 * from a per-learner map of training-history descriptors keyed by learning id. Each status getter
 * looks up the descriptor through historyDescriptor and passes it to getOverallStatus, which picks
 * a CourseStatus from the descriptor or from the completed substitute sequence. The completion and
 * grace-period flags are mutable and are recomputed once, lazily, from the substitute items by
 * statusUpdateIfNeccessary, which isCompleted and isWithinGracePeriod call first. A
 * LearningPathVisitor walks the module, its child sequence, and its completed and in-process
 * substitutes through accept.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.learningpath.LearningItem;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathEntry;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.learningpath.Visitable;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.tx.comp.ExpiryDates;
import com.lorlator.util.Range;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.DescriptionFormatter;
import com.lorlator.view.course.launch.CourseLaunchHelper;
import com.lorlator.view.BindingFormat;
import com.lorlator.view.FormatBinding;
import com.lorlator.view.request.RequestContext;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Drill down entity for learning module that supports module items
 */
@FormatBinding(format = BindingFormat.TEMPLATE)
public class LearningModuleDrillDownData extends LearningPathEntry implements Comparable<LearningModuleDrillDownData>, Visitable {

    /**
     * Largest description length passed to DescriptionFormatter.shorten by getShortenDescription.
     */
    private static final int MAX_DESC_SIZE = 200;
    protected final LearningModuleDisplay learningDisplay;
    protected final boolean isRequired;
    protected final CourseRevisionCriterion courseRevisionCriterion;
    protected final boolean expiring;
    protected final boolean inRenewalPeriod;
    protected final boolean isWithoutKc;
    protected final Range<Timestamp> renewalPeriod;
    protected final Timestamp expiryDate;
    protected final Range<Timestamp> gracePeriod;
    protected final int order;
    /**
     * Not final: useLocalizedTitleAndDescription replaces it with the localized text.
     */
    protected String description;
    /**
     * Starts as the constructor argument; statusUpdateIfNeccessary may overwrite it once from the
     * substitute items, so read it through isCompleted() rather than directly.
     */
    protected boolean isCompleted;
    /**
     * Like isCompleted, this may be overwritten once by statusUpdateIfNeccessary, so
     * isWithinGracePeriod() triggers that update before returning it.
     */
    protected boolean withinGracePeriod;
    /**
     * Sequence information for the learning modules that were completed to meet this module.
     */
    protected List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq;
    /**
     * Substitute modules still in process, keyed by substitute id; LinkedListMultimap keeps
     * insertion order, so getModuleDrillDownDataSubstitutes and accept see the ids in the order
     * they were added.
     */
    protected Multimap<String, LearningModuleDrillDownData> inProcessLearningModuleDrillDownSeq = LinkedListMultimap.create();
    /**
     * Prerequisite info keyed by the prerequisite learning id
     */
    protected Map<String, List<Prerequisite>> prerequisiteMap = ImmutableMap.<String, List<Prerequisite>>of();
    /**
     * Derived from expiryDate and gracePeriod in the constructor and never recomputed.
     */
    private final Timestamp comingExpiryDate;
    private final Timestamp forDate;
    private final String courseCompExpId;
    private final Timestamp completeDate;
    /**
     * Filled from the decoded string table in the static block; isNotEnrolled compares status keys
     * against it.
     */
    private static final java.lang.String NOT_ENROLLED_BUNDLE_KEY;
    /**
     * Guard flag: once true, statusUpdateIfNeccessary returns at once, so the substitute-based
     * status is worked out at most once per instance.
     */
    protected boolean stastusUpdated;
    /**
     * Shared predicate instance built once in the static block.
     */
    public static final Predicate<LearningModuleDrillDownData> IS_COMPLETED;
    /**
     * Encoded entries produced by the static block; decodeString turns one entry into text on
     * demand.
     */
    private static final String[] stringTable;
    /**
     * Per-slot cache of decodeString results, the same length as stringTable; a null slot means
     * not yet decoded.
     */
    private static final String[] decodedStrings;

    static {
        // Capacity of four entries; the same size is used for the decodedStrings cache, so the two
        // arrays share slot numbers.
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first segment has a fixed length and no length prefix; later segments read their
        // length from the character just before them.
        int segmentLength = 12;
        int position = -1;
        // Key for the first packed text; the second pass switches to another key and starting
        // length.
        int key = 189;
        boolean secondPart = false;
        // the packed text holds length-prefixed segments, each xor-scrambled with the key
        while (true) {
            position++;
            // position was incremented just before, so this skips the length character and copies
            // the segment that follows it.
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The per-character mask cycles with period seven and is combined with the pass
                // key, so the same character at different offsets is changed differently.
                switch (i % 7) {
                    case 0:
                        mask = 251;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 182;
                        break;
                    case 4:
                        mask = 179;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning the result lets equal decoded entries share one instance.
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            // After the segment, a remaining character gives the next segment's length; otherwise
            // the pass is over.
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // Only two packed texts exist, so the loop stops after the second pass.
            if (secondPart) {
                break;
            }
            // Reset the cursor and parameters to decode the second packed text into the same
            // array.
            packed = "";
            packedLength = ""
                    .length();
            segmentLength = 20;
            position = -1;
            key = 70;
            secondPart = true;
        }

        // Both arrays must be set before the decodeString call below, because decodeString reads
        // stringTable and writes decodedStrings.
        stringTable = strings;
        decodedStrings = new String[4];

        // Uses the same arguments as the not-enrolled fallback in getStatusKey, so isNotEnrolled
        // matches exactly that returned key.
        NOT_ENROLLED_BUNDLE_KEY = decodeString(-1765, 32681);
        IS_COMPLETED = new CompletedPredicate();
    }

    /**
     * Takes all status and date inputs from the caller; the id, title and code given to the
     * superclass come from learningDisplay, which must be non-null.
     */
    public LearningModuleDrillDownData(LearningModuleDisplay learningDisplay, String description, boolean isRequired, int order, CourseRevisionCriterion courseRevisionCriterion, boolean isCompleted,
            boolean withinGracePeriod, boolean expiring, boolean inRenewalPeriod, boolean isWithoutKc, Timestamp expiryDate, Range<Timestamp> renewalPeriod, Range<Timestamp> gracePeriod, Timestamp forDate, String courseCompExpId, Timestamp completeDate) {
        super(learningDisplay.getLearningId(), learningDisplay.getTitle(), learningDisplay.getCode());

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

        // Must run after expiryDate and gracePeriod are assigned above, because
        // determineComingExpiryDate reads those fields.
        comingExpiryDate = determineComingExpiryDate();

        // The completed sequence is never null: it starts empty here and the setter replaces null
        // with an empty list.
        completedLearningModuleDrillDownSeq = Lists.newArrayList();
        this.courseCompExpId = courseCompExpId;
        this.completeDate = completeDate;
    }

    /**
     * Set the completed learning module drill down sequence.
     * 
     * @param completedLearningModuleDrillDownSeq the List of LearningModuleDrillDownData. This could be null for Courses (no substitute)
     */
    public void setCompletedLearningModuleDrillDownSequence(List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq) {

        this.completedLearningModuleDrillDownSeq = completedLearningModuleDrillDownSeq;

        // Later code such as getFinishDate calls size() on the sequence without a null check, so
        // null becomes an empty list here.
        if (this.completedLearningModuleDrillDownSeq == null) {
            this.completedLearningModuleDrillDownSeq = Lists.newArrayList();
        }
    }

    public LearningModuleDisplay getLearningModuleDisplay() {
        return learningDisplay;
    }

    /**
     * Delegates to the display object, so this id tracks learningDisplay and not the value given
     * to the superclass.
     */
    @Override
    public String getLearningId() {
        return learningDisplay.getLearningId();
    }

    public String getSessionId() {
        return learningDisplay.getSessionId();
    }

    @Override
    public String getTitle() {
        return learningDisplay.getTitle();
    }

    @Override
    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public CourseRevisionCriterion getCourseRevisionCriterion() {
        return courseRevisionCriterion;
    }

    /**
     * Resolves the language from the descriptor value: a base-10 integer such as "12" is treated
     * as a bundle id with no language, while any other text such as "en" is taken as the language
     * with no bundle id. With no descriptor, the result is null.
     */
    @FormatBinding(format = BindingFormat.TEMPLATE)
    public String getTranscriptLanguage(RequestContext rc, ViewContext vc) {

        HistoryDescriptor descriptor = historyDescriptor(rc.getHistoryDescriptorMap());
        String language = null;

        if (descriptor != null) {
            String bundleId = null;
            //Check if we should set a Static language
            try {
                //If a parsable integer we have an id and not a key - so should discard
                Integer.parseInt(descriptor.value, 10);
                bundleId = descriptor.value;
            } catch (NumberFormatException ex) {
                // Integer.parseInt also throws NumberFormatException for a null value, so a null
                // value ends up here as a null language.
                language = descriptor.value;
            }

            language = LanguageResolver.resolveLocalized(vc.getContextManager(), vc.getBundle(), language, bundleId);
        }

        return language;
    }

    /**
     * Unlike getTranscriptLanguage, this passes the descriptor value on as the bundle id without
     * the integer check, or passes null when there is no descriptor.
     */
    @FormatBinding(format = BindingFormat.TEMPLATE)
    public String getLearningModuleCatalogUrl(RequestContext rc) {
        String bundleId = null;
        HistoryDescriptor descriptor = historyDescriptor(rc.getHistoryDescriptorMap());
        if (descriptor != null) {
            bundleId = descriptor.value;
        }
        return rc.getCatalogUrl(this.getLearningId(), bundleId);
    }

    @FormatBinding(format = BindingFormat.TEMPLATE)
    public String getLearningModuleEnrollAndLauchOnClickEvent(RequestContext rc) {
        return rc.getEnrollAndLaunchOnClickEvent(this.getLearningId(), this.getLearningType());
    }

    /**
     * Serializes the deadline detail for the encrypted transcript id to JSON; serializeNulls keeps
     * fields with null values in the output instead of dropping them.
     */
    @FormatBinding(format = BindingFormat.TEMPLATE)
    public String getDeadlineDetailParameter(RequestContext rc, ViewContext vc) {
        final Gson g = new GsonBuilder().serializeNulls().create();
        return g.toJson(rc.getDeadlineDetail(vc.encryptStringParameter(this.getTranscriptId(rc.getHistoryDescriptorMap()))));
    }

    public String getLearningModuleKnowledgeCenterUrl(RequestContext rc) {
        return rc.getKnowledgeCenterUrl(this.getTranscriptId(rc.getHistoryDescriptorMap()), this.getLearningId(), learningDisplay.getSessionId(), this.getLearningType());
    }

    /**
     * The course launch ant EnrolllAndLaunch button showed or disabled as required according to {@link CourseLaunchHelper} .
     *
     * @param rc request context
     * @param completedHistoryDescriptorCollection completed history descriptor collection
     */
    public Boolean isLearningModuleEnrollAndLaunchIncluded(RequestContext rc, Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        return CourseLaunchHelper.isEnrollAndLaunchIncluded(learningDisplay.getLearningType(), rc.getLaunchRecord(learningDisplay.getLearningId()), rc.getLaunchOptions(), isNotEnrolled(completedHistoryDescriptorCollection));
    }

    public String getNotEnrolledYN(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        return Values.booleanToText(isNotEnrolled(completedHistoryDescriptorCollection));
    }

    /**
     * True only when getStatusKey falls back to the not-enrolled key, which happens when there is
     * no overall status and the module is not completed by a substitute.
     */
    public boolean isNotEnrolled(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        String key = this.getStatusKey(completedHistoryDescriptorCollection);
        return NOT_ENROLLED_BUNDLE_KEY.equals(key);
    }

    /**
     * Returns whether the module URL should always be opened in a popup
     */
    public Boolean isLearningModuleUrlForcePopup(RequestContext rc) {
        return rc.isForcePopup();
    }

    public String getEncryptedTranscriptId(ViewContext vc, Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        return vc.encryptStringParameter(getTranscriptId(completedHistoryDescriptorCollection));
    }

    /**
     * Returns null when no descriptor matches this module's learning id and bundle id.
     */
    public String getTranscriptId(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        return historyDescriptor(completedHistoryDescriptorCollection) != null ? historyDescriptor(completedHistoryDescriptorCollection).transcriptId : null;
    }

    public List<Prerequisite> getPrerequisites(final LearningPath<LearningModuleDrillDownData> sequence) {
        return sequence.getPrerequisites(this.getLearningId());
    }

    /**
     * Three outcomes: the completed-by-substitute key when there is no overall status but a
     * substitute completed the module, the status's own bundle key when there is a status, and
     * otherwise the not-enrolled key.
     */
    public String getStatusKey(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        final CourseStatus status = getOverallStatus(historyDescriptor(completedHistoryDescriptorCollection));
        if (status == null && isCompletedBySubstitute()) {
            return decodeString(-1766, 26273);
        }
        return status != null ? status.getBundleKey() : decodeString(-1765, 32681);
    }

    /**
     * A substitute completion with no overall status is shown with the COMPLETED class; null is
     * returned only when neither applies.
     */
    public String getStatusCssClass(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        CourseStatus status = getOverallStatus(historyDescriptor(completedHistoryDescriptorCollection));
        if (status == null && isCompletedBySubstitute()) {
            status = CourseStatus.COMPLETED;
        }
        return status != null ? status.getCssClass() : null;
    }

    /**
     * WAIVER_EXEMPT takes precedence. Otherwise, for a NOT_COMPLETE module the status class is
     * used unless it equals the COMPLETED class, with a decoded default when it is null. For
     * example, a NOT_COMPLETE module with no status gets the default, while a COMPLETION_AT_RISK
     * module always gets its competency class.
     */
    public String getLearningPathCardCssClass(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        CourseStatus status = getOverallStatus(historyDescriptor(completedHistoryDescriptorCollection));
        if (status == CourseStatus.WAIVER_EXEMPT) {
            return status.getCssClass();
        } else {
            CompetencyStatus objStatus = getLearningObjectStatus();
            if (objStatus == CompetencyStatus.NOT_COMPLETE) {
                String cssClass = getStatusCssClass(completedHistoryDescriptorCollection);
                if (!CourseStatus.COMPLETED.getCssClass().equals(cssClass)) {
                    return cssClass != null ? cssClass : decodeString(-1767, 1885);
                }
            }
            return objStatus.getCssClass();

        }
    }

    /**
     * Checks run in a fixed order and the first match wins: the descriptor's status when expiring
     * or in process on the effective revision, then null for a substitute completion when debug is
     * on, then the status of the first completed substitute, then the descriptor's status when
     * completed, in process or deactivated.
     */
    private CourseStatus getOverallStatus(HistoryDescriptor descriptor) {
        boolean isDebugging = LearnerContext.isDebugEnabled();
        // The second condition can hold with a null descriptor only if the LearningItem helper
        // allows it; the return below reads descriptor.status directly.
        if ((descriptor != null && expiring) || LearningItem.isCurrentlyInProcessAndOnEffectiveRevision(isCompleted, descriptor, courseRevisionCriterion)) {
            return descriptor.status;
        } else if (isCompletedBySubstitute() && isDebugging) {
            return null;
        } else if (completedLearningModuleDrillDownSeq != null && !completedLearningModuleDrillDownSeq.isEmpty()) {
            // The first element stands for the whole completed sequence; with a single self entry,
            // this is the module's own display status.
            return completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay().getStatus();
        } else if (LearningItem.isCompletedOrInProcess(descriptor, isNeedAction()) || (descriptor != null && descriptor.status == CourseStatus.DEACTIVATED)) {
            return descriptor.status;
        } else {
            return null;
        }
    }

    /**
     * True if any of the five date or period conditions holds, including the already-passed expiry
     * and grace-period cases.
     */
    public final boolean isWarning() {
        return isExpiring() || isWithinGracePeriod() || isInRenewalPeriod() || isExpired() || isGracePeriodExpired();
    }

    /**
     * If the forDate passed the end of the grace period
     *
     * @return True if forDate after the end of the grace period, Otherwise False
     */
    public boolean isGracePeriodExpired() {
        // forDate is dereferenced whenever the grace period has an end date, so it must then be
        // non-null.
        return gracePeriod != null && gracePeriod.end.orNull() != null && forDate.after(gracePeriod.end.orNull());
    }

    /**
     * If the forDate passed the expiry date
     *
     * @return True if forDate after expiryDate, Otherwise False
     */
    public boolean isExpired() {
        // Also needs a non-null forDate whenever expiryDate is set.
        return expiryDate != null && forDate.after(expiryDate);
    }

    /**
     * Same test as isActionNeeded: the module is not completed or is in a period that needs
     * renewal; expired states alone do not count.
     */
    public final boolean isNeedAction() {
        return isExpiring() || isWithinGracePeriod() || isInRenewalPeriod() || !isCompleted();
    }

    /**
     * Uses the single completed item's finish date only when the module completed through its own
     * entry: completed, not by substitute, with exactly one item, which isBySubstitute then
     * requires to be this module's own id. Otherwise it uses the descriptor's finish date, and
     * null when there is no descriptor.
     */
    public Timestamp getFinishDate(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        final HistoryDescriptor completedHistoryDescriptor = historyDescriptor(completedHistoryDescriptorCollection);

        final Timestamp result;
        if (completedHistoryDescriptor == null) {
            result = null;
        } else if (isCompleted() && !isBySubstitute() && completedLearningModuleDrillDownSeq.size() == 1) {
            result = completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay().getFinishDate();
        } else {
            result = completedHistoryDescriptor.finishDate;
        }

        return result;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    /**
     * Triggers the lazy substitute update first, because that update may set or clear this flag.
     */
    public boolean isWithinGracePeriod() {
        statusUpdateIfNeccessary();
        return withinGracePeriod;
    }

    /**
     * Fixed at construction; unlike the grace-period flag, it is never changed by the substitute
     * update.
     */
    public boolean isExpiring() {
        return expiring;
    }

    public boolean isInRenewalPeriod() {
        return inRenewalPeriod;
    }

    public Module getLearningType() {
        return learningDisplay.getLearningType();
    }

    /**
     * Gets the learning object status of this course
     *
     */
    public CompetencyStatus getLearningObjectStatus() {

        statusUpdateIfNeccessary();

        if (!isCompleted) {
            return CompetencyStatus.NOT_COMPLETE;
        } else if (withinGracePeriod || expiring || inRenewalPeriod) {
            return CompetencyStatus.COMPLETION_AT_RISK;
        } else {
            return CompetencyStatus.COMPLETED;
        }
    }

    /**
     * Comparison is done on the module title
     */
    @Override
    public int compareTo(LearningModuleDrillDownData other) {
        return getTitle().compareTo(other.getTitle());
    }

    public boolean isCompleted() {
        statusUpdateIfNeccessary();
        return isCompleted;
    }

    public boolean isWithoutKc() {
        return isWithoutKc;
    }

    public Timestamp getComingExpiryDate() {
        return comingExpiryDate;
    }

    public Timestamp getExpiryDate() {
        return expiryDate;
    }

    public Range<Timestamp> getGracePeriod() {
        return gracePeriod;
    }

    public Range<Timestamp> getRenewalPeriod() {
        return renewalPeriod;
    }

    /**
     * ExpiryDates combines the expiry date with the grace period to give the next date that counts
     * as expiry.
     */
    private Timestamp determineComingExpiryDate() {
        return ExpiryDates.getComingExpiryDate(expiryDate, gracePeriod);
    }

    /**
     * Looks up the learner's data by learning id, then picks the descriptor for this display's
     * bundle id; returns null when the id has no entry. The map itself must be non-null.
     */
    public final HistoryDescriptor historyDescriptor(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {
        UserTrainingHistoryDescriptorData userTrainHisDescData = completedHistoryDescriptorCollection.get(this.getLearningId());
        return (userTrainHisDescData == null) ? null : userTrainHisDescData.getHistoryDescriptorByBundleId(this.getLearningModuleDisplay().getBundleId());
    }

    /**
     * Builds a new LearningPath on each call from getModules and the prerequisite map, so callers
     * get the items in the path's own ordering.
     */
    public LearningPath<LearningModuleDrillDownData> getModuleSequences() {
        return new LearningPath<>(getModules(), prerequisiteMap);
    }

    /**
     * Returns an empty immutable list here, so the module sequence built from it has no items.
     */
    public List<LearningModuleDrillDownData> getModules() {
        return ImmutableList.of();
    }

    public List<LearningModuleDrillDownData> getSortedModules() {
        return this.getModuleSequences().getItems();
    }

    public List<LearningModuleDrillDownData> getCompletedLearningModuleDrillDownDataSequence() {
        return completedLearningModuleDrillDownSeq;
    }

    /**
     * Several modules may be stored under one substitute id; they keep their insertion order.
     */
    public void addInProcessLearningModuleDrillDownDataSequence(String substituteId, LearningModuleDrillDownData inProcessLmdd) {
        inProcessLearningModuleDrillDownSeq.put(substituteId, inProcessLmdd);
    }

    /**
     * A module completed by a substitute yields just the completed sequence, and any other
     * completed module yields an empty list. Both hold whether or not trace is enabled, because
     * the isCompleted check returns right after. An incomplete module gets one collection per
     * substitute id, or only the first one when trace is enabled.
     */
    public List<Collection<LearningModuleDrillDownData>> getModuleDrillDownDataSubstitutes() {

        boolean isDebugging = LearnerContext.isTraceEnabled();

        List<Collection<LearningModuleDrillDownData>> result = Lists.newArrayList();

        if (isCompletedBySubstitute()) {
            result.add(completedLearningModuleDrillDownSeq);
            if (!isDebugging) {
                return result;
            }
        }
        if (isCompleted()) {
            return result;
        }

        for (String courseId : inProcessLearningModuleDrillDownSeq.keySet()) {
            result.add(inProcessLearningModuleDrillDownSeq.get(courseId));
            if (isDebugging) {
                return result;
            }
        }

        return result;
    }

    /**
     * Return true if a module drilldown is completed by a substitute.
     */
    public boolean isCompletedBySubstitute() {
        // The isCompleted() call runs the lazy status update before the substitute test.
        return isCompleted() && isBySubstitute();
    }

    /**
     * Return true if the completed sequence of a module drilldown consists of substitutes.
     */
    public boolean isBySubstitute() {
        return isBySubstitute(this.getLearningId(), getCompletedLearningModuleDisplayInfoSequence(getCompletedLearningModuleDrillDownDataSequence()));
    }

    /**
     * Lists.transform gives a lazy view, so DisplayInfoFunction runs on each element when it is
     * read, not once up front; a null input gives an empty list.
     */
    public static List<LearningModuleInfo> getCompletedLearningModuleDisplayInfoSequence(List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq) {
        if (completedLearningModuleDrillDownSeq == null) {
            return Collections.<LearningModuleInfo> emptyList();
        }

        Function<LearningModuleDrillDownData, LearningModuleInfo> toDisplayInfo = new DisplayInfoFunction();

        return Lists.transform(completedLearningModuleDrillDownSeq, toDisplayInfo);
    }

    /**
     * A sequence counts as substitutes unless it is empty or is exactly one item with this
     * learning id. For example, [self] and [] give false, while [other] and [self, other] give
     * true. learningId must be non-null when the list holds one item.
     */
    public static boolean isBySubstitute(String learningId, List<LearningModuleInfo> completedLearningModuleDisplayInfoSequence) {
        return completedLearningModuleDisplayInfoSequence != null && !completedLearningModuleDisplayInfoSequence.isEmpty() && !(completedLearningModuleDisplayInfoSequence.size() == 1 && learningId.equals(completedLearningModuleDisplayInfoSequence.get(0).getLearningId()));
    }

    /**
     * Unlike getLearningObjectStatus, only the grace period marks the module at risk; an expiring
     * or renewal-period module that is completed reports COMPLETED here. statusUpdateIfNeccessary
     * uses this for each substitute item.
     */
    CompetencyStatus getModuleStatus() {
        if (!isCompleted()) {
            return CompetencyStatus.NOT_COMPLETE;
        } else if (isWithinGracePeriod()) {
            return CompetencyStatus.COMPLETION_AT_RISK;
        } else {
            return CompetencyStatus.COMPLETED;
        }
    }

    /**
     * Completed status can be derived from the completed substitute items {@link #completedLearningModuleDrillDownSeq}
     */
    void statusUpdateIfNeccessary() {
        // Read before the guard; when enabled, the loop below looks only at the first substitute
        // item.
        boolean enabled = LearnerContext.isTraceEnabled();

        if (stastusUpdated) {
            return;
        }

        // Only substitute completions change the flags; an empty sequence or a single self entry
        // keeps the constructor values.
        if (isBySubstitute()) {
            List<LearningModuleDrillDownData> matchedCompletedItems = Lists.newArrayList();

            if (completedLearningModuleDrillDownSeq != null && !completedLearningModuleDrillDownSeq.isEmpty()) {
                matchedCompletedItems.addAll(completedLearningModuleDrillDownSeq);
            }

            /* Derive the status from the substitute items */
            if (!matchedCompletedItems.isEmpty()) {

                // Start from completed and outside grace, then AND in each item: one NOT_COMPLETE
                // item makes the module incomplete. For example, [COMPLETED, COMPLETION_AT_RISK]
                // gives completed and within grace, while [COMPLETED, NOT_COMPLETE] gives not
                // completed.
                isCompleted = true;
                withinGracePeriod = false;

                for (LearningModuleDrillDownData item : matchedCompletedItems) {

                    // Each item's getModuleStatus runs that item's own lazy update first, so
                    // nested substitutes are resolved depth-first.
                    CompetencyStatus status = item.getModuleStatus();

                    isCompleted = isCompleted && (status == CompetencyStatus.COMPLETED || status == CompetencyStatus.COMPLETION_AT_RISK);
                    if (isCompleted && status == CompetencyStatus.COMPLETION_AT_RISK) {
                        withinGracePeriod = true;
                    }

                    if (enabled) {
                        break;
                    }
                }
            }
        }
        // Set after the update, and even when nothing changed, so later getter calls skip the
        // work.
        stastusUpdated = true;
    }

    public String getLearningTypeBundleKey() {
        return getLearningType() != null ? getLearningType().getBundleKey() : null;
    }

    public String getLearningTypeIconClass() {
        return getLearningType() != null ? getLearningType().getQualifiedKey() : null;
    }

    /**
     * Read-only requests are never launchable. Otherwise the overall status must be one of
     * CourseStatus's launchable statuses and the module must not be completed by a substitute.
     */
    public boolean isLaunchable(RequestContext rc) {
        if (rc.isReadOnly()) {
            return false;
        } else {
            HistoryDescriptor descriptor = historyDescriptor(rc.getHistoryDescriptorMap());
            CourseStatus overallStatus = getOverallStatus(descriptor);
            return (overallStatus != null && CourseStatus.getLaunchableStatuses().contains(overallStatus)) && !isCompletedBySubstitute();
        }
    }

    /**
     * Copies the current raw field values, including any substitute-updated completion flags, and
     * keeps the same learningDisplay reference. The completed and in-process substitute sequences
     * and the prerequisite map are not carried over, so the copy starts with empty ones.
     */
    public LearningModuleDrillDownData newCopyWithCourseRevisionCriterion(CourseRevisionCriterion courseRevisionCriterion) {
        return new LearningModuleDrillDownData(learningDisplay, description, isRequired, order, courseRevisionCriterion,
                isCompleted, withinGracePeriod, expiring, inRenewalPeriod, isWithoutKc, expiryDate, renewalPeriod, gracePeriod,
                forDate, courseCompExpId, completeDate);
    }

    /**
     * Descends only when visitLearningModule returns true: the child sequence first, then
     * completed substitutes, skipping this object itself, then in-process substitutes.
     */
    @Override
    public void accept(LearningPathVisitor visitor) {
        boolean isDebugging = LearnerContext.isDebugEnabled();
        if (visitor.visitLearningModule(this)) {
            getModuleSequences().accept(visitor);

            for (LearningModuleDrillDownData module : getCompletedLearningModuleDrillDownDataSequence()) {

                if (module != this) {
                    module.accept(visitor);
                }
                // Without debug, each loop stops after its first element, even when that element
                // was this object and was skipped.
                if (!isDebugging) {
                    break;
                }
            }

            if (inProcessLearningModuleDrillDownSeq != null) {
                for (LearningModuleDrillDownData module : inProcessLearningModuleDrillDownSeq.values()) {
                    module.accept(visitor);

                    if (!isDebugging) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Changes the shared display object, so getTitle and the display fields change too; the local
     * description is updated as well so getDescription and getShortenDescription return the
     * localized text.
     */
    public void useLocalizedTitleAndDescription(String localizedTitle, String localizedDescription, String sessionDetailIndication) {
        learningDisplay.setTitle(localizedTitle);
        learningDisplay.setDescription(localizedDescription);
        learningDisplay.setSessionDetailIndication(sessionDetailIndication);

        this.description = localizedDescription;
    }

    /**
     * Identical to isNeedAction, and also triggers the lazy status update through
     * isWithinGracePeriod and isCompleted.
     */
    public boolean isActionNeeded() {
        return isExpiring() || isWithinGracePeriod() || isInRenewalPeriod() || !isCompleted();
    }

    public Timestamp getDueDate(Map<String, UserTrainingHistoryDescriptorData> completedHistoryDescriptorCollection) {

        //The due date only exists if the user historyDescriptor isn't null
        return historyDescriptor(completedHistoryDescriptorCollection) != null ? historyDescriptor(completedHistoryDescriptorCollection).dueDate : null;
    }

    /**
     * Same status test as isLaunchable, but with CourseStatus's deadline-displayable set and no
     * read-only check.
     */
    public boolean isDeadlineDisplay(RequestContext rc) {
        HistoryDescriptor descriptor = historyDescriptor(rc.getHistoryDescriptorMap());
        CourseStatus overallStatus = getOverallStatus(descriptor);
        return (overallStatus != null && CourseStatus.isDeadlineDisplayable(overallStatus) && !isCompletedBySubstitute());
    }

    /**
     * Cuts the description to at most MAX_DESC_SIZE, passing null as the formatter's first
     * argument.
     */
    public String getShortenDescription() {
        return DescriptionFormatter.shorten(null, description, MAX_DESC_SIZE);
    }

    public Timestamp getForDate() {
        return this.forDate;
    }

    public String getCourseCompExpId() {
        return courseCompExpId;
    }

    public Timestamp getCompleteDate() {
        return completeDate;
    }

//------------string decryption starts from here!------------------


private static String decodeString(int quarkIdx, int key)
 {
// XOR with the constant and masking to 16 bits map the call's first argument to a table slot; for
// example -1767 gives slot 0 and -1765 gives slot 2.
int ix = (quarkIdx ^ 0xfffff919) & 0xffff;
// Decodes each slot once; later calls return the cached interned string.
if (decodedStrings[ix] == null) { int j;
int L_0;
int L_2;
char[] cc = stringTable[ix].toCharArray();
// The low byte of the entry's first character selects a seed from a fixed 256-entry table.
switch (cc[0] & 0xff)
{
case 0: j = 239; break;
case 1: j = 150; break;
case 2: j = 233; break;
case 3: j = 225; break;
case 4: j = 43; break;
case 5: j = 71; break;
case 6: j = 100; break;
case 7: j = 205; break;
case 8: j = 216; break;
case 9: j = 204; break;
case 10: j = 123; break;
case 11: j = 126; break;
case 12: j = 146; break;
case 13: j = 69; break;
case 14: j = 81; break;
case 15: j = 102; break;
case 16: j = 136; break;
case 17: j = 177; break;
case 18: j = 24; break;
case 19: j = 214; break;
case 20: j = 217; break;
case 21: j = 193; break;
case 22: j = 121; break;
case 23: j = 38; break;
case 24: j = 13; break;
case 25: j = 221; break;
case 26: j = 104; break;
case 27: j = 97; break;
case 28: j = 45; break;
case 29: j = 59; break;
case 30: j = 73; break;
case 31: j = 251; break;
case 32: j = 3; break;
case 33: j = 182; break;
case 34: j = 200; break;
case 35: j = 124; break;
case 36: j = 49; break;
case 37: j = 127; break;
case 38: j = 103; break;
case 39: j = 171; break;
case 40: j = 23; break;
case 41: j = 159; break;
case 42: j = 130; break;
case 43: j = 112; break;
case 44: j = 90; break;
case 45: j = 138; break;
case 46: j = 184; break;
case 47: j = 28; break;
case 48: j = 166; break;
case 49: j = 53; break;
case 50: j = 186; break;
case 51: j = 164; break;
case 52: j = 227; break;
case 53: j = 70; break;
case 54: j = 206; break;
case 55: j = 198; break;
case 56: j = 56; break;
case 57: j = 246; break;
case 58: j = 117; break;
case 59: j = 240; break;
case 60: j = 16; break;
case 61: j = 119; break;
case 62: j = 105; break;
case 63: j = 61; break;
case 64: j = 21; break;
case 65: j = 148; break;
case 66: j = 42; break;
case 67: j = 9; break;
case 68: j = 120; break;
case 69: j = 75; break;
case 70: j = 219; break;
case 71: j = 35; break;
case 72: j = 228; break;
case 73: j = 51; break;
case 74: j = 5; break;
case 75: j = 247; break;
case 76: j = 14; break;
case 77: j = 129; break;
case 78: j = 201; break;
case 79: j = 160; break;
case 80: j = 185; break;
case 81: j = 203; break;
case 82: j = 107; break;
case 83: j = 60; break;
case 84: j = 77; break;
case 85: j = 231; break;
case 86: j = 157; break;
case 87: j = 52; break;
case 88: j = 230; break;
case 89: j = 18; break;
case 90: j = 58; break;
case 91: j = 2; break;
case 92: j = 175; break;
case 93: j = 101; break;
case 94: j = 134; break;
case 95: j = 154; break;
case 96: j = 108; break;
case 97: j = 139; break;
case 98: j = 253; break;
case 99: j = 74; break;
case 100: j = 195; break;
case 101: j = 142; break;
case 102: j = 173; break;
case 103: j = 241; break;
case 104: j = 141; break;
case 105: j = 116; break;
case 106: j = 25; break;
case 107: j = 68; break;
case 108: j = 67; break;
case 109: j = 91; break;
case 110: j = 218; break;
case 111: j = 140; break;
case 112: j = 189; break;
case 113: j = 237; break;
case 114: j = 223; break;
case 115: j = 109; break;
case 116: j = 224; break;
case 117: j = 54; break;
case 118: j = 208; break;
case 119: j = 22; break;
case 120: j = 93; break;
case 121: j = 39; break;
case 122: j = 245; break;
case 123: j = 196; break;
case 124: j = 46; break;
case 125: j = 147; break;
case 126: j = 0; break;
case 127: j = 158; break;
case 128: j = 167; break;
case 129: j = 66; break;
case 130: j = 26; break;
case 131: j = 118; break;
case 132: j = 83; break;
case 133: j = 55; break;
case 134: j = 149; break;
case 135: j = 111; break;
case 136: j = 27; break;
case 137: j = 153; break;
case 138: j = 85; break;
case 139: j = 94; break;
case 140: j = 32; break;
case 141: j = 86; break;
case 142: j = 50; break;
case 143: j = 44; break;
case 144: j = 155; break;
case 145: j = 36; break;
case 146: j = 7; break;
case 147: j = 96; break;
case 148: j = 191; break;
case 149: j = 113; break;
case 150: j = 143; break;
case 151: j = 252; break;
case 152: j = 242; break;
case 153: j = 234; break;
case 154: j = 99; break;
case 155: j = 232; break;
case 156: j = 34; break;
case 157: j = 64; break;
case 158: j = 33; break;
case 159: j = 17; break;
case 160: j = 79; break;
case 161: j = 10; break;
case 162: j = 179; break;
case 163: j = 168; break;
case 164: j = 1; break;
case 165: j = 255; break;
case 166: j = 172; break;
case 167: j = 165; break;
case 168: j = 226; break;
case 169: j = 183; break;
case 170: j = 190; break;
case 171: j = 30; break;
case 172: j = 176; break;
case 173: j = 151; break;
case 174: j = 88; break;
case 175: j = 78; break;
case 176: j = 115; break;
case 177: j = 37; break;
case 178: j = 128; break;
case 179: j = 156; break;
case 180: j = 202; break;
case 181: j = 63; break;
case 182: j = 161; break;
case 183: j = 220; break;
case 184: j = 98; break;
case 185: j = 110; break;
case 186: j = 222; break;
case 187: j = 72; break;
case 188: j = 89; break;
case 189: j = 152; break;
case 190: j = 19; break;
case 191: j = 12; break;
case 192: j = 163; break;
case 193: j = 194; break;
case 194: j = 249; break;
case 195: j = 6; break;
case 196: j = 174; break;
case 197: j = 62; break;
case 198: j = 199; break;
case 199: j = 248; break;
case 200: j = 250; break;
case 201: j = 213; break;
case 202: j = 87; break;
case 203: j = 145; break;
case 204: j = 197; break;
case 205: j = 137; break;
case 206: j = 84; break;
case 207: j = 114; break;
case 208: j = 20; break;
case 209: j = 162; break;
case 210: j = 178; break;
case 211: j = 236; break;
case 212: j = 238; break;
case 213: j = 192; break;
case 214: j = 215; break;
case 215: j = 132; break;
case 216: j = 48; break;
case 217: j = 133; break;
case 218: j = 57; break;
case 219: j = 169; break;
case 220: j = 106; break;
case 221: j = 235; break;
case 222: j = 210; break;
case 223: j = 254; break;
case 224: j = 47; break;
case 225: j = 125; break;
case 226: j = 207; break;
case 227: j = 209; break;
case 228: j = 170; break;
case 229: j = 212; break;
case 230: j = 95; break;
case 231: j = 65; break;
case 232: j = 4; break;
case 233: j = 144; break;
case 234: j = 41; break;
case 235: j = 211; break;
case 236: j = 82; break;
case 237: j = 29; break;
case 238: j = 92; break;
case 239: j = 229; break;
case 240: j = 135; break;
case 241: j = 180; break;
case 242: j = 181; break;
case 243: j = 122; break;
case 244: j = 8; break;
case 245: j = 243; break;
case 246: j = 11; break;
case 247: j = 76; break;
case 248: j = 15; break;
case 249: j = 40; break;
case 250: j = 31; break;
case 251: j = 187; break;
case 252: j = 188; break;
case 253: j = 131; break;
case 254: j = 244; break;
default: j = 80;
}
// The key's low byte, minus the seed and wrapped into 0..255, starts the chain for characters at
// even positions.
L_0 = (key & 0xff) - j;
if (L_0 < 0) L_0 += 256;
// The key's second byte, minus the same seed and wrapped the same way, starts the separate chain
// for characters at odd positions.
L_2 = ((key & 0xffff) >>> 8) - j;
if (L_2 < 0) L_2 += 256;
for (int i = 0; i < cc.length; i++) {
if (i % 2 == 0) {
cc[i] ^= L_0;
// After decoding a character, its chain value is rotated left by five bits within a byte and XORed
// with the decoded character, so each output depends on all earlier characters at the same parity.
L_0 = ((L_0<<5|L_0>>>3)^cc[i])&0xff; }
else {
cc[i] ^= L_2;
L_2 = ((L_2<<5|L_2>>>3)^cc[i])&0xff; }
}
// Interned and cached in the slot, so repeated calls return the same instance that the static
// fields hold.
decodedStrings[ix] = (new java.lang.String(cc)).intern(); } 
return decodedStrings[ix]; }
}
