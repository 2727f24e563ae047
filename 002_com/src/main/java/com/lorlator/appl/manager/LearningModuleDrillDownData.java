/*
 * Holds one learning module's display data together with its completion, expiry, grace and renewal
 * flags for a drill-down view, and derives status keys, CSS classes, dates and launch or deadline
 * decisions from a transcript map keyed by learning id. Most of those answers start with
 * historyDescriptor, which picks the training history entry for this module's bundle, and
 * getOverallStatus, which decides which CourseStatus applies. Completion through other modules is
 * tracked in completedLearningModuleDrillDownSeq, and statusUpdateIfNeccessary recomputes
 * isCompleted and withinGracePeriod from it only once, on the first status getter call, so that
 * list must be set before any status is read. In-process substitutes are grouped by learning id in
 * a multimap, and accept walks them with the completed ones for visitors. A few string constants
 * come from a static table decoded by decrypt and cached per slot.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.Messages;
import com.lorlator.appl.learningpath.LearningItem;
import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathItem;
import com.lorlator.appl.learningpath.ModuleVisitor;
import com.lorlator.appl.learningpath.VisitableLearningItem;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.transcript.TrainingHistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.s.compare.CourseRevisionCriterion;
import com.lorlator.tx.comp.ExpiryCalculator;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.DateRange;
import com.lorlator.view.ViewAnnotations;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.DescriptionShortener;
import com.lorlator.view.course.launch.CourseLaunchLinks;
import com.lorlator.view.request.RequestContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This data class carries data for a single learning item in the learning item
 * drill-down.
 */
@ViewAnnotations.SerializationAnnotation(format = ViewAnnotations.SerializationFormat.TEMPLATE)
public class LearningModuleDrillDownData extends LearningPathItem implements Comparable<LearningModuleDrillDownData>, VisitableLearningItem {

   /**
    * Length limit handed to DescriptionShortener by getShortenDescription.
    */
   private static final int MAX_DESC_SIZE = 200;

   /**
    * Supplies id, title, session, nav item, bundle id and per-module status;
    * useLocalizedTitleAndDescription mutates this shared object in place.
    */
   protected final LearningModuleDisplay learningDisplay;
   /**
    * Not final because useLocalizedTitleAndDescription replaces it; getDescription returns this
    * value, not the description given to the superclass.
    */
   protected String description;
   protected final boolean isRequired;
   protected final int order;
   protected final CourseRevisionCriterion courseRevisionCriterion;
   /**
    * Mutable because statusUpdateIfNeccessary may overwrite it from substitute modules; read it
    * through isCompleted() so the one-time update has run.
    */
   protected boolean isCompleted;
   /**
    * Like isCompleted, may be set by the substitute update; isWithinGracePeriod() triggers that
    * update before returning it.
    */
   protected boolean withinGracePeriod;
   /**
    * When true and a history descriptor exists, getOverallStatus skips its fallback chain and
    * returns the transcript status directly.
    */
   protected final boolean expiring;
   protected final boolean inRenewalPeriod;
   protected final boolean isWithoutKc;
   
   /**
    * Only exposed through a getter; none of the status logic here reads it.
    */
   protected final DateRange<Timestamp> renewalPeriod;
   protected final Timestamp expiryDate;
   protected final DateRange<Timestamp> gracePeriod;
   /**
    * Computed once in the constructor from expiryDate and gracePeriod, so those fields must be
    * assigned first.
    */
   private final Timestamp comingExpiryDate;

   // course completion expiration id
   private final String courseCompExpId;
   
   /**
    * One-way latch for statusUpdateIfNeccessary: once true it is never reset, so later changes to
    * the completed sequence are not reflected in the status flags.
    */
   protected boolean stastusUpdated;
   /**
    * Starts as an empty immutable map; getModuleSequences passes it to each new LearningPath.
    */
   protected Map<String, List<Prerequisite>> prerequisiteMap = ImmutableMap.of();

   /**
    * Modules whose completion counts for this one, possibly including this module itself; kept
    * non-null by the constructor and the setter.
    */
   protected List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq;
   /**
    * Keyed by learning id; the linked multimap keeps insertion order for both keys and values and
    * allows several entries per key.
    */
   protected Multimap<String, LearningModuleDrillDownData> inProcessLearningModuleDrillDownSeq = LinkedListMultimap
         .create();

   /**
    * Reference instant for isExpired and isGracePeriodExpired; both use it without a null check
    * once an expiry date or grace end is present.
    */
   private final Timestamp forDate;
   private final Timestamp completeDate;

   private static final String NOT_ENROLLED_BUNDLE_KEY;

   /**
    * Shared predicate instance created at the end of the static initializer.
    */
   public static final Predicate<LearningModuleDrillDownData> IS_COMPLETED;

   /**
    * Encoded entries, filled by the static initializer and indexed by decrypt.
    */
   private static final String[] encryptedStrings;
   /**
    * Decoded-entry cache with the same indexes as encryptedStrings; a slot stays null until
    * decrypt is first asked for it.
    */
   private static final String[] decryptedStrings;

   // unpacks the encoded string table read by decrypt(int, int)
   static {
      // Four slots; each decoded segment is appended in order.
      String[] strings = new String[4];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // Length of the first segment; later lengths are read from the data itself.
      char segmentLength = '\u0014';
      int position = -1;
      int salt = 166;
      boolean lastBlock = false;
      while (true) {
         position++;
         char[] chars = data.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int key;
            // The per-character key cycles through seven values by position within the segment and
            // is combined with the block's salt.
            switch (index % 7) {
               case 0: key = 87; break;
               case 1: key = 17; break;
               case 2: key = 21; break;
               case 3: key = 108; break;
               case 4: key = 32; break;
               case 5: key = 27; break;
               default: key = 146; break;
            }
            chars[index] = (char) (chars[index] ^ (salt ^ key));
            index++;
         } while (index < chars.length);
         // Interned so equal entries share one String instance.
         strings[count++] = new String(chars).intern();
         // Each segment is followed by one character that gives the length of the next segment.
         position += segmentLength;
         if (position < dataLength) {
            segmentLength = data.charAt(position);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // the second block is decoded with the next salt
         lastBlock = true;
         data = "";
         dataLength = "".length();
         segmentLength = '\u0014';
         position = -1;
         salt = 167;
      }
      // Both arrays must be in place before the first decrypt call on the next line, since decrypt
      // reads them.
      encryptedStrings = strings;
      decryptedStrings = new String[4];
      NOT_ENROLLED_BUNDLE_KEY = decrypt(11503, -13205);
      IS_COMPLETED = new IsCompletedPredicate();
   }

	public LearningModuleDrillDownData(LearningModuleDisplay learningDisplay,
			String description, boolean isRequired, int order,
			CourseRevisionCriterion courseRevisionCriterion,
			boolean isCompleted, boolean withinGracePeriod, boolean expiring,
			boolean inRenewalPeriod, boolean isWithoutKc,
			Timestamp expiryDate, DateRange<Timestamp> renewalPeriod,
			DateRange<Timestamp> gracePeriod, Timestamp forDate,
			String courseCompExpId, Timestamp completeDate) {

		// Requires a non-null learningDisplay; the superclass gets the display's own description,
		// while this.description keeps the argument.
		super(learningDisplay.getLearningId(), learningDisplay.getTitle(),
				learningDisplay.getDescription());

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

		// Placed after expiryDate and gracePeriod are assigned because determineComingExpiryDate
		// reads both.
		this.comingExpiryDate = determineComingExpiryDate();
		// Starts empty, so isBySubstitute is false until
		// setCompletedLearningModuleDrillDownSequence supplies modules.
		this.completedLearningModuleDrillDownSeq = Lists.newArrayList();

		this.courseCompExpId = courseCompExpId;
		this.completeDate = completeDate;
	}

   /**
    * Stores the caller's list as is, so later changes by the caller show here; must run before any
    * status getter because the status update latches after its first run.
    */
   public void setCompletedLearningModuleDrillDownSequence(
         List<LearningModuleDrillDownData> completedLearningModuleDrillDownSeq) {
      this.completedLearningModuleDrillDownSeq = completedLearningModuleDrillDownSeq;
      // Null becomes an empty list so size, isEmpty and iteration elsewhere need no null checks.
      if (this.completedLearningModuleDrillDownSeq == null) {
         this.completedLearningModuleDrillDownSeq = Lists.newArrayList();
      }
   }

   public LearningModuleDisplay getLearningModuleDisplay() {
      return learningDisplay;
   }

   @Override
   public String getLearningId() {
      // Delegates to the display rather than the superclass field, so it follows the display
      // object.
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

   @ViewAnnotations.SerializationAnnotation(format = ViewAnnotations.SerializationFormat.TEMPLATE)
   public String getTranscriptLanguage(RequestContext requestContext,
         ViewContext viewContext) {
      // A missing transcript entry or bundle match yields null instead of a translated language.
      TrainingHistoryDescriptor historyDescriptor = historyDescriptor(requestContext
            .getTranscriptMap());

      if (null == historyDescriptor) {
         return null;
      }

      String resourceKey = null;
      String resource = null;
      // A numeric code is passed as a resource key and anything else as literal text, e.g. code
      // "12" gives key "12" and text null, while code "en" gives text "en" and key null; a null
      // code also throws NumberFormatException and ends up as null text.
      try {
         Integer.parseInt(historyDescriptor.code);
         resourceKey = historyDescriptor.code;
      } catch (NumberFormatException nfe) {
         resource = historyDescriptor.code;
      }

      return Messages.translate(viewContext.getContextManager(),
            viewContext.getBundle(), resource, resourceKey);
   }

   @ViewAnnotations.SerializationAnnotation(format = ViewAnnotations.SerializationFormat.TEMPLATE)
   public String getLearningModuleCatalogUrl(RequestContext requestContext) {

      TrainingHistoryDescriptor historyDescriptor = historyDescriptor(requestContext
            .getTranscriptMap());

      // With no history descriptor the catalog URL is built with a null code.
      return requestContext.buildCatalogUrl(getLearningId(), historyDescriptor == null ? null
            : historyDescriptor.code);
   }

   @ViewAnnotations.SerializationAnnotation(format = ViewAnnotations.SerializationFormat.TEMPLATE)
   public String getLearningModuleEnrollAndLauchOnClickEvent(RequestContext requestContext) {
      return requestContext.buildEnrollAndLaunchEvent(getLearningId(), getLearningType());
   }

   @ViewAnnotations.SerializationAnnotation(format = ViewAnnotations.SerializationFormat.TEMPLATE)
   public String getDeadlineDetailParameter(RequestContext requestContext, ViewContext viewContext) {
      // serializeNulls keeps null fields in the JSON as explicit nulls instead of dropping them;
      // the transcript id is encrypted by the view context before the deadline detail lookup.
      return new GsonBuilder().serializeNulls().create().toJson(
         requestContext.getDeadlineDetail(
            viewContext.encryptStringParameter(getTranscriptId(requestContext.getTranscriptMap()))));
   }
   
   public String getLearningModuleKnowledgeCenterUrl(RequestContext requestContext) {
      // Uses the same transcript id as getTranscriptId, plus the display's session id and nav
      // item.
      return requestContext.buildKnowledgeCenterUrl(
            getTranscriptId(requestContext.getTranscriptMap()), getLearningId(),
            learningDisplay.getSessionId(), getLearningType());
   }

   public Boolean isLearningModuleEnrollAndLaunchIncluded(RequestContext requestContext,
         Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      // The not-enrolled flag computed from the transcript map is one of the inputs that decide
      // whether a launch link is built.
      return CourseLaunchLinks.buildLaunchLink(learningDisplay.getNavItem(), requestContext
            .getLaunchOptions(learningDisplay.getLearningId()), requestContext.getLaunchMode(),
            isNotEnrolled(transcriptMap));
   }

   public String getNotEnrolledYN(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      // Same test as isNotEnrolled, rendered as a yes/no string.
      return BoolStrings.toYesNo(isNotEnrolled(transcriptMap));
   }

   public boolean isNotEnrolled(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      // Compares against the same constant getStatusKey uses as its fallback when no overall
      // status exists, so it is true whenever getStatusKey falls through to that default.
      return decrypt(11501, 26650).equals(getStatusKey(transcriptMap));
   }

   public Boolean isLearningModuleUrlForcePopup(RequestContext requestContext) {
      return requestContext.isForcePopup();
   }

   public String getEncryptedTranscriptId(ViewContext viewContext,
         Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {

      return viewContext.encryptStringParameter(getTranscriptId(transcriptMap));
   }

   public String getTranscriptId(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      // Looks the descriptor up twice; both lookups go through the same transcript map and bundle
      // id.
      return historyDescriptor(transcriptMap) != null ? historyDescriptor(transcriptMap).transcriptId
            : null;
   }

   public List<Prerequisite> getPrerequisites(LearningPath<LearningModuleDrillDownData> sequence) {

      return sequence.getPrerequisites(getLearningId());
   }

   /**
    * Three outcomes: the overall status key; a separate constant when there is no status but
    * completion came from a substitute; otherwise the fallback constant that isNotEnrolled tests
    * for.
    */
   public String getStatusKey(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      CourseStatus status = getOverallStatus(historyDescriptor(transcriptMap));

      if (status == null && isCompletedBySubstitute()) {
         return decrypt(11502, -8859);
      }

      return status != null ? status.getKey() : decrypt(11501, 26650);
   }

   public String getStatusCssClass(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      CourseStatus status = getOverallStatus(historyDescriptor(transcriptMap));

      // Substitute completion is shown with the COMPLETED style even though getOverallStatus
      // returns null for it.
      if (status == null && isCompletedBySubstitute()) {
         status = CourseStatus.COMPLETED;
      }

      // Null when there is neither a transcript status nor substitute completion.
      return status != null ? status.getCssClass() : null;
   }

   /**
    * Get UI-facing status.
    */
   public String getLearningPathCardCssClass(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {

      // Waiver-exempt wins over everything; otherwise an incomplete module uses the transcript CSS
      // unless that is the COMPLETED class, with a decoded default when it is null. For example, a
      // module that is NOT_COMPLETE here but COMPLETED in the transcript falls through to the
      // NOT_COMPLETE class.
      CourseStatus status = getOverallStatus(historyDescriptor(transcriptMap));

      if (status == CourseStatus.WAIVER_EXEMPT) {
         return status.getCssClass();
      }

      LearningObjectStatus moduleStatus = getLearningObjectStatus();
      if (moduleStatus == LearningObjectStatus.NOT_COMPLETE) {
         String statusCss = getStatusCssClass(transcriptMap);
         if (!CourseStatus.COMPLETED.getCssClass().equals(statusCss)) {
            return (statusCss != null) ? statusCss : decrypt(11500, -31226);
         }
      }

      return moduleStatus.getCssClass();
   }

   /**
    * Chooses the status to display: with a descriptor on an expiring module, the transcript
    * status; otherwise, in order, the transcript status if in process on the effective revision,
    * null if completed by substitute, the first completed module's display status, the transcript
    * status if completed or in process given isNeedAction or if deactivated, and null last.
    */
   private CourseStatus getOverallStatus(TrainingHistoryDescriptor historyDescriptor) {

      if (null == historyDescriptor || !expiring) {
         if (LearningItem.isCurrentlyInProcessAndOnEffectiveRevision(isCompleted,
               historyDescriptor, courseRevisionCriterion)) {
            return historyDescriptor.status;
         }

         // Calls isCompleted, so the first getOverallStatus call also runs the one-time substitute
         // status update.
         if (isCompletedBySubstitute()) {
            return null;
         }

         if ((null != completedLearningModuleDrillDownSeq)
               && !completedLearningModuleDrillDownSeq.isEmpty()) {
            // Only the first entry is consulted, even when several modules are in the completed
            // sequence.
            return completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay().getStatus();
         }

         if (LearningItem.isCompletedOrInProcess(historyDescriptor, isNeedAction())
               || ((null != historyDescriptor)
                     && (historyDescriptor.status == CourseStatus.DEACTIVATED))) {
            return historyDescriptor.status;
         }

         return null;
      }

      // Reached only when a descriptor exists and the module is expiring.
      return historyDescriptor.status;
   }

   public final boolean isWarning() {
      // isWithinGracePeriod runs the substitute status update, so a grace-period flag inherited
      // from a substitute also counts as a warning.
      if (isExpiring() || isWithinGracePeriod() || isInRenewalPeriod() || isExpired() || isGracePeriodExpired()) {
         return true;
      }
      return false;
   }

   public boolean isGracePeriodExpired() {
      if (gracePeriod == null) {
         return false;
      }
      if (gracePeriod.optionalEnd.orNull() == null) {
         return false;
      }
      // Strictly after, so a forDate equal to the grace end is not yet expired; an open-ended
      // grace range never expires here.
      if (forDate.after(gracePeriod.optionalEnd.orNull())) {
         return true;
      }

      return false;
   }
   
   public boolean isExpired() {
      if (expiryDate == null) {
         return false;
      }
      // Strictly after: with expiryDate equal to forDate the module is not expired.
      if (forDate.after(expiryDate)) {
         return true;
      }
      return false;
   }

   public final boolean isNeedAction() {
      // Risk flags take priority: an expiring module needs action even when completed; otherwise
      // only incomplete modules need action.
      if (isExpiring() || isWithinGracePeriod() || isInRenewalPeriod()) {
         return true;
      }
      if (isCompleted()) {
         return false;
      }
      return true;
   }

   public Timestamp getFinishDate(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      TrainingHistoryDescriptor historyDescriptor = historyDescriptor(transcriptMap);
      // No transcript entry means no finish date, even if completion came from a substitute.
      if (null == historyDescriptor) {
         return null;
      }
      // Not by substitute with a single entry means that entry has this module's own id, so its
      // display finish date is used; substitute completion or other counts fall back to the
      // transcript finish date.
      if (isCompleted() && !isBySubstitute() && completedLearningModuleDrillDownSeq.size() == 1) {
         return completedLearningModuleDrillDownSeq.get(0).getLearningModuleDisplay()
               .getFinishDate();
      }
      return historyDescriptor.finishDate;
   }

   @Override
   public Integer getOrder() {
      return order;
   }

   public boolean isWithinGracePeriod() {
      // The value may be changed by the substitute update, so the update runs before returning it.
      statusUpdateIfNeccessary();
      return withinGracePeriod;
   }

   public boolean isExpiring() {
      return expiring;
   }

   public boolean isInRenewalPeriod() {
      return inRenewalPeriod;
   }

   public NavItem getLearningType() {
      return learningDisplay.getNavItem();
   }

   /**
    * Get UI-facing status.
    */
   public LearningObjectStatus getLearningObjectStatus() {
      // Reads the fields directly after the update; any of grace, expiring or renewal marks a
      // completed module as at risk, unlike getModuleStatus, which checks only grace.
      statusUpdateIfNeccessary();
      if (!isCompleted) {
         return LearningObjectStatus.NOT_COMPLETE;
      }
      if (withinGracePeriod || expiring || inRenewalPeriod) {
         return LearningObjectStatus.COMPLETION_AT_RISK;
      }
      return LearningObjectStatus.COMPLETED;
   }

   @Override
   public int compareTo(LearningModuleDrillDownData another) {
      // Plain String ordering by title, so uppercase letters sort before lowercase ones; titles
      // must be non-null.
      return getTitle().compareTo(another.getTitle());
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

   public DateRange<Timestamp> getGracePeriod() {
      return gracePeriod;
   }
   
   public DateRange<Timestamp> getRenewalPeriod() {
      return renewalPeriod;
   }

   private Timestamp determineComingExpiryDate() {
      // Called only from the constructor; the result is fixed for the object's lifetime.
      return ExpiryCalculator.computeComingExpiry(expiryDate, gracePeriod);
   }

   public final TrainingHistoryDescriptor historyDescriptor(
         Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {

      // Two-level lookup, first by learning id and then by the display's bundle id; transcriptMap
      // must be non-null.
      UserTrainingHistoryDescriptorData userTrainingHistoryDescriptorData = transcriptMap.get(getLearningId());
      return userTrainingHistoryDescriptorData == null ? null
            : userTrainingHistoryDescriptorData.getHistoryDescriptorByBundleId(getLearningModuleDisplay().getBundleId());
   }

   public LearningPath<LearningModuleDrillDownData> getModuleSequences() {
      // Builds a new LearningPath on every call, so sorting work is repeated for each caller.
      return new LearningPath<LearningModuleDrillDownData>(getModules(),
            this.prerequisiteMap);
   }

   public List<LearningModuleDrillDownData> getModules() {
      // Always empty in this class, so getModuleSequences, getSortedModules and accept find no
      // child modules unless it is overridden.
      return ImmutableList.of();
   }

   public List<LearningModuleDrillDownData> getSortedModules() {
      return getModuleSequences().getItems();
   }

   public List<LearningModuleDrillDownData> getCompletedLearningModuleDrillDownDataSequence() {
      // Returns the live list, not a copy.
      return this.completedLearningModuleDrillDownSeq;
   }

   public List<LearningModuleDrillDownData> getInProcessLearningModuleDrillDownDataSequence() {
      // A fresh list of all values in insertion order; changes to it do not affect the multimap.
      return new ArrayList<LearningModuleDrillDownData>(this.inProcessLearningModuleDrillDownSeq.values());
   }

   public void addInProcessLearningModuleDrillDownDataSequence(String id, LearningModuleDrillDownData data) {
      // The multimap keeps duplicates, so the same id and data pair added twice appears twice.
      this.inProcessLearningModuleDrillDownSeq.put(id, data);
   }

   public List<Collection<LearningModuleDrillDownData>> getModuleDrillDownDataSubstitutes() {
      List<Collection<LearningModuleDrillDownData>> substitutes = Lists.newArrayList();
      // Substitute completion yields a single group, the completed sequence; plain completion
      // yields no groups; otherwise one collection per in-process learning id, in the order the
      // ids were first added.
      if (isCompletedBySubstitute()) {
         substitutes.add(completedLearningModuleDrillDownSeq);
         return substitutes;
      }
      if (isCompleted()) {
         return substitutes;
      }
      Iterator<String> iterator = inProcessLearningModuleDrillDownSeq.keySet().iterator();
      while (iterator.hasNext()) {
         String learningId = iterator.next();
         // get returns the multimap's live collection for the key, not a snapshot.
         substitutes.add(inProcessLearningModuleDrillDownSeq.get(learningId));
      }
      return substitutes;
   }

   public boolean isCompletedBySubstitute() {
      // Runs the one-time status update through isCompleted before checking for substitutes.
      if (!isCompleted()) {
         return false;
      }
      return isBySubstitute();
   }

   public boolean isBySubstitute() {
      // Does not itself trigger the status update, so statusUpdateIfNeccessary can call it safely.
      return isBySubstitute(getLearningId(),
            getCompletedLearningModuleDisplayInfoSequence(getCompletedLearningModuleDrillDownDataSequence()));
   }

   public static List<LearningSummary> getCompletedLearningModuleDisplayInfoSequence(
         List<LearningModuleDrillDownData> completedLearningModuleDrillDownDataSequence) {
      if (completedLearningModuleDrillDownDataSequence == null) {
         return Collections.emptyList();
      }
      // Lists.transform gives a lazy view; each element access converts through ToSummaryFunction
      // again.
      return Lists.transform(completedLearningModuleDrillDownDataSequence, new ToSummaryFunction());
   }

   public static boolean isBySubstitute(String learningId, List<LearningSummary> completedLearningModuleDisplaySequence) {
      // Empty or missing means no substitute; a single entry with this learning id is the module's
      // own completion. For learning id A: [A] gives false, [B] gives true, [A, B] gives true.
      if (completedLearningModuleDisplaySequence == null
            || completedLearningModuleDisplaySequence.isEmpty()) {
         return false;
      }
      if (completedLearningModuleDisplaySequence.size() == 1
            && learningId.equals(completedLearningModuleDisplaySequence.get(0).getLearningId())) {
         return false;
      }
      return true;
   }

   /**
    * Used on substitute modules during the status update; only the grace flag counts as at risk.
    * Calling isCompleted runs the substitute module's own one-time update first.
    */
   LearningObjectStatus getModuleStatus() {
      if (!isCompleted()) {
         return LearningObjectStatus.NOT_COMPLETE;
      }
      if (isWithinGracePeriod()) {
         return LearningObjectStatus.COMPLETION_AT_RISK;
      }
      return LearningObjectStatus.COMPLETED;
   }

   /**
    * Runs at most once: when completion comes from substitutes, the module counts as completed
    * only if every substitute is COMPLETED or COMPLETION_AT_RISK, and any at-risk substitute sets
    * withinGracePeriod.
    */
   void statusUpdateIfNeccessary() {
      if (!stastusUpdated) {
         if (isBySubstitute()) {
            List<LearningModuleDrillDownData> completedLearningModuleDrillDownSequences = Lists
                  .newArrayList();
            if (completedLearningModuleDrillDownSeq != null
                  && !completedLearningModuleDrillDownSeq.isEmpty()) {
               completedLearningModuleDrillDownSequences.addAll(completedLearningModuleDrillDownSeq);
            }
            if (!completedLearningModuleDrillDownSequences.isEmpty()) {
               isCompleted = true;
               withinGracePeriod = false;

               for (LearningModuleDrillDownData drillDownData : completedLearningModuleDrillDownSequences) {
                  LearningObjectStatus learningObjectStatus = drillDownData.getModuleStatus();

                  // Once one substitute fails, isCompleted stays false for the rest of the loop.
                  // For example [COMPLETED, COMPLETION_AT_RISK] gives completed and in grace,
                  // while [COMPLETION_AT_RISK, NOT_COMPLETE] gives not completed with
                  // withinGracePeriod still true from the first entry.
                  isCompleted = isCompleted
                        && ((learningObjectStatus == LearningObjectStatus.COMPLETED) || (learningObjectStatus == LearningObjectStatus.COMPLETION_AT_RISK));
                  if (isCompleted) {
                     if (learningObjectStatus == LearningObjectStatus.COMPLETION_AT_RISK) {
                        withinGracePeriod = true;
                     }
                  }
               }
            }
         }
         // Set even when there are no substitutes, so the constructor flags are kept as they are
         // from then on.
         stastusUpdated = true;
      }
   }

   public String getLearningTypeBundleKey() {
      // Null when the display has no nav item.
      return getLearningType() != null ? getLearningType().getResourceKey() : null;
   }

   public String getLearningTypeIconClass() {
      return getLearningType() != null ? getLearningType().getCssClass() : null;
   }

   /**
    * A Learning Module is launchable when launching is not blocked, its overall status is a launchable status and it
    * was not completed by a substitute.
    *
    * @param requestContext
    *
    * @return whether the Learning Module launchable
    */
   public boolean isLaunchable(RequestContext requestContext) {
      // A blocked launch returns before any transcript lookup; otherwise the overall status must
      // be in the launchable set, and substitute completion always prevents launching.
      if (requestContext.isLaunchBlocked()) {
         return false;
      }

      CourseStatus status = getOverallStatus(historyDescriptor(requestContext.getTranscriptMap()));

      return (status != null) && CourseStatus.launchableStatuses().contains(status) &&
            !isCompletedBySubstitute();
   }

   public LearningModuleDrillDownData newCopyWithCourseRevisionCriterion(CourseRevisionCriterion courseRevisionCriterion) {

      // The copy shares the same display object and starts with an empty completed sequence, an
      // empty in-process multimap, the default prerequisite map and a fresh latch, but takes over
      // the current isCompleted and withinGracePeriod values, which may already reflect a
      // substitute update.
      return new LearningModuleDrillDownData(learningDisplay, description, isRequired, order,
            courseRevisionCriterion, isCompleted, withinGracePeriod, expiring, inRenewalPeriod, isWithoutKc, expiryDate, renewalPeriod,
            gracePeriod, forDate, courseCompExpId, completeDate);
   }

   @Override
   public void accept(ModuleVisitor visitor) {
      // The visitor decides per node whether to descend; children are module sequences, then
      // completed substitutes, then in-process substitutes.
      if (visitor.shouldVisit(this)) {
         getModuleSequences().visit(visitor);
         for (LearningModuleDrillDownData completedLearningModuleDrillDownData : this.getCompletedLearningModuleDrillDownDataSequence()) {
            // Skips this module when it lists itself as its own completion, which avoids visiting
            // itself again.
            if (completedLearningModuleDrillDownData != this) {
               completedLearningModuleDrillDownData.accept(visitor);
            }
         }
         if (inProcessLearningModuleDrillDownSeq != null) {
            for (LearningModuleDrillDownData learningModuleDrillDownData : inProcessLearningModuleDrillDownSeq
                  .values()) {
               learningModuleDrillDownData.accept(visitor);
            }
         }
      }
   }

   public void useLocalizedTitleAndDescription(String title, String description, String cssClass) {
      // Changes the shared display object, so other holders of the same display also see the new
      // title, description and icon.
      learningDisplay.setTitle(title);
      learningDisplay.setDescription(description);
      learningDisplay.setIconClass(cssClass);
      this.description = description;
   }

   public boolean isActionNeeded() {
      // Same rule as isNeedAction: risk flags first, then completion.
      if (isExpiring() || isWithinGracePeriod() || isInRenewalPeriod()) {
         return true;
      }

      if (isCompleted()) {
         return false;
      }
      return true;
   }

   public Timestamp getDueDate(Map<String, UserTrainingHistoryDescriptorData> transcriptMap) {
      // Null when the transcript has no entry for this module and bundle.
      return historyDescriptor(transcriptMap) != null ? historyDescriptor(transcriptMap).dueDate : null;
   }

   /**
    * Decide whether deadline buttons should be shown.
    *
    * @param requestContext
    * @return true when the overall status is a deadline status and the module was not completed by a substitute
    */
   public boolean isDeadlineDisplay(RequestContext requestContext) {
      // Unlike isLaunchable, this does not check whether launching is blocked; it needs a deadline
      // status and no substitute completion.
      CourseStatus status = getOverallStatus(historyDescriptor(requestContext.getTranscriptMap()));

      return (status != null) && CourseStatus.isDeadlineStatus(status) &&
         !isCompletedBySubstitute();
   }

   public String getShortenDescription() {
      // Passes null as the first argument and limits the result to MAX_DESC_SIZE.
      return DescriptionShortener.shorten(null, description,
            MAX_DESC_SIZE);
   }

   public Timestamp getForDate() {
      return forDate;
   }

   public String getCourseCompExpId() {
	  return courseCompExpId;
   }

   public Timestamp getCompleteDate() {
	  return completeDate; 
   }

   private static String decrypt(int id, int seed) {
      // The slot comes from the id XORed with a fixed mask and limited to 16 bits; the seed is
      // ignored once the slot is cached.
      int index = (id ^ 0x2cef) & 0xffff;
      if (decryptedStrings[index] == null) {
         char[] chars = encryptedStrings[index].toCharArray();
         int key;
         // The low byte of the first encoded character selects the base key from a fixed table.
         switch (chars[0] & 0xff) {
            case 0: key = 25; break;
            case 1: key = 193; break;
            case 2: key = 162; break;
            case 3: key = 76; break;
            case 4: key = 110; break;
            case 5: key = 236; break;
            case 6: key = 60; break;
            case 7: key = 114; break;
            case 8: key = 2; break;
            case 9: key = 35; break;
            case 10: key = 195; break;
            case 11: key = 116; break;
            case 12: key = 163; break;
            case 13: key = 181; break;
            case 14: key = 18; break;
            case 15: key = 0; break;
            case 16: key = 44; break;
            case 17: key = 91; break;
            case 18: key = 83; break;
            case 19: key = 138; break;
            case 20: key = 204; break;
            case 21: key = 226; break;
            case 22: key = 177; break;
            case 23: key = 248; break;
            case 24: key = 129; break;
            case 25: key = 46; break;
            case 26: key = 27; break;
            case 27: key = 16; break;
            case 28: key = 219; break;
            case 29: key = 224; break;
            case 30: key = 64; break;
            case 31: key = 66; break;
            case 32: key = 152; break;
            case 33: key = 125; break;
            case 34: key = 21; break;
            case 35: key = 58; break;
            case 36: key = 53; break;
            case 37: key = 227; break;
            case 38: key = 19; break;
            case 39: key = 55; break;
            case 40: key = 65; break;
            case 41: key = 121; break;
            case 42: key = 222; break;
            case 43: key = 194; break;
            case 44: key = 252; break;
            case 45: key = 220; break;
            case 46: key = 166; break;
            case 47: key = 126; break;
            case 48: key = 217; break;
            case 49: key = 141; break;
            case 50: key = 17; break;
            case 51: key = 113; break;
            case 52: key = 244; break;
            case 53: key = 169; break;
            case 54: key = 36; break;
            case 55: key = 32; break;
            case 56: key = 229; break;
            case 57: key = 237; break;
            case 58: key = 24; break;
            case 59: key = 57; break;
            case 60: key = 211; break;
            case 61: key = 80; break;
            case 62: key = 51; break;
            case 63: key = 239; break;
            case 64: key = 175; break;
            case 65: key = 50; break;
            case 66: key = 205; break;
            case 67: key = 71; break;
            case 68: key = 30; break;
            case 69: key = 11; break;
            case 70: key = 198; break;
            case 71: key = 206; break;
            case 72: key = 1; break;
            case 73: key = 214; break;
            case 74: key = 62; break;
            case 75: key = 167; break;
            case 76: key = 34; break;
            case 77: key = 247; break;
            case 78: key = 81; break;
            case 79: key = 202; break;
            case 80: key = 221; break;
            case 81: key = 115; break;
            case 82: key = 22; break;
            case 83: key = 86; break;
            case 84: key = 142; break;
            case 85: key = 74; break;
            case 86: key = 158; break;
            case 87: key = 82; break;
            case 88: key = 29; break;
            case 89: key = 218; break;
            case 90: key = 78; break;
            case 91: key = 23; break;
            case 92: key = 149; break;
            case 93: key = 112; break;
            case 94: key = 216; break;
            case 95: key = 151; break;
            case 96: key = 235; break;
            case 97: key = 209; break;
            case 98: key = 147; break;
            case 99: key = 232; break;
            case 100: key = 184; break;
            case 101: key = 96; break;
            case 102: key = 128; break;
            case 103: key = 56; break;
            case 104: key = 15; break;
            case 105: key = 120; break;
            case 106: key = 191; break;
            case 107: key = 186; break;
            case 108: key = 192; break;
            case 109: key = 233; break;
            case 110: key = 201; break;
            case 111: key = 200; break;
            case 112: key = 87; break;
            case 113: key = 37; break;
            case 114: key = 161; break;
            case 115: key = 94; break;
            case 116: key = 39; break;
            case 117: key = 5; break;
            case 118: key = 187; break;
            case 119: key = 40; break;
            case 120: key = 79; break;
            case 121: key = 90; break;
            case 122: key = 240; break;
            case 123: key = 118; break;
            case 124: key = 246; break;
            case 125: key = 69; break;
            case 126: key = 134; break;
            case 127: key = 153; break;
            case 128: key = 6; break;
            case 129: key = 84; break;
            case 130: key = 63; break;
            case 131: key = 148; break;
            case 132: key = 231; break;
            case 133: key = 143; break;
            case 134: key = 183; break;
            case 135: key = 171; break;
            case 136: key = 43; break;
            case 137: key = 208; break;
            case 138: key = 144; break;
            case 139: key = 45; break;
            case 140: key = 106; break;
            case 141: key = 85; break;
            case 142: key = 9; break;
            case 143: key = 122; break;
            case 144: key = 146; break;
            case 145: key = 102; break;
            case 146: key = 197; break;
            case 147: key = 54; break;
            case 148: key = 255; break;
            case 149: key = 49; break;
            case 150: key = 73; break;
            case 151: key = 164; break;
            case 152: key = 250; break;
            case 153: key = 249; break;
            case 154: key = 159; break;
            case 155: key = 154; break;
            case 156: key = 61; break;
            case 157: key = 14; break;
            case 158: key = 88; break;
            case 159: key = 107; break;
            case 160: key = 127; break;
            case 161: key = 8; break;
            case 162: key = 253; break;
            case 163: key = 170; break;
            case 164: key = 157; break;
            case 165: key = 180; break;
            case 166: key = 196; break;
            case 167: key = 119; break;
            case 168: key = 59; break;
            case 169: key = 108; break;
            case 170: key = 251; break;
            case 171: key = 124; break;
            case 172: key = 77; break;
            case 173: key = 145; break;
            case 174: key = 75; break;
            case 175: key = 160; break;
            case 176: key = 242; break;
            case 177: key = 155; break;
            case 178: key = 185; break;
            case 179: key = 100; break;
            case 180: key = 173; break;
            case 181: key = 104; break;
            case 182: key = 93; break;
            case 183: key = 95; break;
            case 184: key = 168; break;
            case 185: key = 203; break;
            case 186: key = 150; break;
            case 187: key = 47; break;
            case 188: key = 140; break;
            case 189: key = 131; break;
            case 190: key = 190; break;
            case 191: key = 230; break;
            case 192: key = 72; break;
            case 193: key = 238; break;
            case 194: key = 199; break;
            case 195: key = 10; break;
            case 196: key = 254; break;
            case 197: key = 12; break;
            case 198: key = 188; break;
            case 199: key = 178; break;
            case 200: key = 243; break;
            case 201: key = 103; break;
            case 202: key = 139; break;
            case 203: key = 38; break;
            case 204: key = 228; break;
            case 205: key = 241; break;
            case 206: key = 117; break;
            case 207: key = 42; break;
            case 208: key = 156; break;
            case 209: key = 33; break;
            case 210: key = 99; break;
            case 211: key = 28; break;
            case 212: key = 105; break;
            case 213: key = 223; break;
            case 214: key = 48; break;
            case 215: key = 89; break;
            case 216: key = 245; break;
            case 217: key = 213; break;
            case 218: key = 92; break;
            case 219: key = 174; break;
            case 220: key = 52; break;
            case 221: key = 3; break;
            case 222: key = 179; break;
            case 223: key = 98; break;
            case 224: key = 212; break;
            case 225: key = 70; break;
            case 226: key = 26; break;
            case 227: key = 20; break;
            case 228: key = 176; break;
            case 229: key = 109; break;
            case 230: key = 215; break;
            case 231: key = 68; break;
            case 232: key = 225; break;
            case 233: key = 172; break;
            case 234: key = 130; break;
            case 235: key = 136; break;
            case 236: key = 132; break;
            case 237: key = 165; break;
            case 238: key = 123; break;
            case 239: key = 4; break;
            case 240: key = 207; break;
            case 241: key = 135; break;
            case 242: key = 31; break;
            case 243: key = 182; break;
            case 244: key = 7; break;
            case 245: key = 13; break;
            case 246: key = 210; break;
            case 247: key = 101; break;
            case 248: key = 189; break;
            case 249: key = 234; break;
            case 250: key = 137; break;
            case 251: key = 97; break;
            case 252: key = 41; break;
            case 253: key = 133; break;
            case 254: key = 111; break;
            default: key = 67; break;
         }
         // Even positions start from the seed's low byte minus the base key, wrapped into 0 to
         // 255; for example a low byte of 10 with base key 25 gives -15, then 241.
         int evenKey = (seed & 0xff) - key;
         if (evenKey < 0) {
            evenKey += 256;
         }
         // Odd positions start from the seed's second byte minus the same base key, wrapped the
         // same way.
         int oddKey = ((seed & 0xffff) >>> 8) - key;
         if (oddKey < 0) {
            oddKey += 256;
         }
         for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
               chars[i] = (char) (chars[i] ^ evenKey);
               // The 8-bit key rotates right by three and is mixed with the decoded character, so
               // each position depends on every earlier position of the same parity.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
            } else {
               chars[i] = (char) (chars[i] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
            }
         }
         // Cached and interned, so later calls for the same slot return the same instance without
         // decoding again.
         decryptedStrings[index] = new String(chars).intern();
      }
      return decryptedStrings[index];
   }
}
