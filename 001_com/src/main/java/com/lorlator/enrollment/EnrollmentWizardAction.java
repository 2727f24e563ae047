/*
 * Builds the enrollment wizard page and carries out bulk enrollment of a list of users into a list
 * of selected course sessions. createEnrollmentView gathers the selections that carry language
 * bundles and the parsed item-code pairs from the request. When dynamic attributes are enabled, it
 * also renders the attribute groups and their scripts, then hands everything to
 * EnrollmentWizardView. enrollStudents either reports and clears results already stored in the
 * checkout, or runs every user against every selection, each pair in its own database transaction,
 * and collects the failures per user for the summary and notifications. Parameter names, bundle
 * keys and log fragments come from decrypt, which decodes entries of a table built once in the
 * static initializer and caches each result after first use.
 */
package com.lorlator.enrollment;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.AttributeValue;
import com.lorlator.appl.catalog.CatalogAccess;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.charges.ChargeItem;
import com.lorlator.appl.catalog.charges.ChargeSelection;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.ScheduleConflict;
import com.lorlator.appl.course.approval.CourseScheduleFactory;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.transcript.OverlapGrouper;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserHelper;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.cart.Action;
import com.lorlator.cart.CartResult;
import com.lorlator.cart.Checkout;
import com.lorlator.cart.Selection;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.porsche.review.lookup.LookupEntry;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.enrollment.notice.EnrollmentNotices;
import com.lorlator.format.Formatter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.Values;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.catalog.attributes.AttributeRenderer;
import com.lorlator.view.course.CourseAttributeView;
import com.lorlator.view.wizard.EnrollmentResultView;
import com.lorlator.view.wizard.EnrollmentWizardView;
import com.lorlator.view.wizard.WizardView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;

/**
 * A wizard step that applies to every caller and has an empty form name; its title key, like every
 * other key here, is produced by decrypt.
 */
final class EnrollmentWizardAction extends Scope {
    @Override
    public final String getTitleKey() {
        // Each call after the first returns the cached, interned string, so repeated title lookups
        // do no decoding work.
        return decrypt(25747, -24953);
    }

    @Override
    public final String getFormName() {
        return "";
    }

    @Override
    public final boolean isApplicable(AccessRights _rights) {
        // The access rights argument is ignored, so this step is offered whatever rights the
        // caller holds.
        return true;
    }

    /**
     * Most arguments pass unchanged into EnrollmentWizardView. This method adds four values: the
     * selections that have language bundles, the item-code/subproduct pairs parsed from the
     * request, an element container of rendered attribute groups, and the dynamic component
     * scripts, which stay null when dynamic attributes are off.
     */
    @Override
    public final WizardView createEnrollmentView(TransactionContext transactionContext,
                                       boolean headerVisible,
                                       boolean appslinkVisible,
                                       boolean toolbarVisible,
                                       List<String> msgAreaContent,
                                       Map<String, UserName> managers,
                                       Scope currentStep,
                                       int numSteps,
                                       String pageThemeServerPath,
                                       List<Course> statusFilters,
                                       List<Pair<Enrollment, CourseItem>> selectedEnrollments,
                                       List<WizardItem> reviewHelpers,
                                       int cols,
                                       int rows,
                                       boolean showRequired,
                                       boolean showRequested,
                                       Formatter dynamicAttributesTitleAndIdFormat,
                                       Multimap<Course, ScheduleConflict> enrollmentCounts,
                                       AttributeDefinition transcriptContext_enrollmentAttrSet,
                                       Map<String, AttributeValue> transcriptContext_enrollmentAppExps_OrEligibilityReviewHelpers,
                                       Map<String, Permission> permissionsMap,
                                       int itemCounter,
                                       Map<String, UserName> accessFlagsMap) {
        // Raw list of Pair(enrollment, language bundle list); a selection is added only when its
        // options enable language bundles and it actually has at least one bundle.
        List remainingEnrollmentSelectionAndLangBundles = new ArrayList<>();
        // These two hold the last selection once the loop ends, and the attribute lookups below
        // use that pair's ids; when selectedEnrollments is empty they stay null and "" is passed
        // instead.
        Enrollment curEnrollmentSelectionCatItem = null;
        CourseItem curEnrollmentSelectionCatListener = null;
        // Example: with three selections where only the second has two language bundles, the list
        // gets one pair for the second, while the current variables end on the third selection.
        for (Pair<Enrollment, CourseItem> enrollmentSelection : selectedEnrollments) {
            curEnrollmentSelectionCatItem = enrollmentSelection.first;
            curEnrollmentSelectionCatListener = enrollmentSelection.second;
            if (curEnrollmentSelectionCatItem.getOptions().hasLanguageBundles()) {
                List langBundles = curEnrollmentSelectionCatItem.getLanguageBundles();
                if (langBundles.size() >= 1) {
                    remainingEnrollmentSelectionAndLangBundles.add(new Pair<>(curEnrollmentSelectionCatItem, langBundles));
                }
            }
        }
        // orNull yields null when the transaction has no assignment, and that null is what
        // AttributeLoader receives.
        User assignment = transactionContext.assignment().orNull();
        // The session-scope attribute definition is read through the catalog on the transaction's
        // connection; both its attributes and the definition itself are reused in the render and
        // buildScript calls below.
        AttributeDefinition basePageState = transactionContext.getContextManager().getCatalog()
                .getAttributeDefinition(AttributeScope.SESSION, transactionContext.getConnection(), false);
        // Loads the session-scope attribute values for the current assignment; this map is later
        // passed to render alongside the transcript-scope values.
        Map basePageStateValues = AttributeLoader.load(transactionContext.getConnection(),
                transactionContext.getContextManager(),
                assignment,
                basePageState.getAttributes(),
                AttributeScope.SESSION);

        CourseAttributeView courseViewHelper = CourseAttributeView.getInstance();

        // Values are keyed by the last selection's session id and enrollment id, or "" for each
        // when nothing was selected.
        Map transcriptTransactionEnrollmentAppExps = courseViewHelper.loadValues(transactionContext.getConnection(), basePageState, "",
                (curEnrollmentSelectionCatListener != null) ? curEnrollmentSelectionCatListener.getId() : "",
                (curEnrollmentSelectionCatItem != null) ? curEnrollmentSelectionCatItem.getId() : "");
        LookupEntry info = courseViewHelper.loadLookup(transactionContext.getBundle());

        // Defaults to true and is recomputed only when dynamic attributes are enabled; the same
        // flag is later passed to both render and buildScript, so the two agree on editability.
        boolean singleEnrollmentEligibilityReviewHelper = true;
        if (transactionContext.getContextManager().getSettings().getFeatures().isDynamicAttributesEnabled()) {
            singleEnrollmentEligibilityReviewHelper = courseViewHelper.isEditable(transactionContext.getConnection(), transactionContext.getBundle(),
                    transactionContext.getContextManager(),
                    info,
                    transactionContext.assignment().orNull(), AttributeGroup.ENROLLMENT_INFO);
        }

        // Created even when the feature is off, so the view always receives a container; children
        // are added only when a renderer returns a non-null element.
        ElementContainer transcriptContext_extraAttrElem = new ElementContainer();
        // Stays null unless dynamic attributes are enabled; the view receives that null directly.
        StringBuilder sessionContext_dynamicComponentScripts = null;
        if (transactionContext.getContextManager().getSettings().getFeatures().isDynamicAttributesEnabled()) {
            // Groups the enrollment attribute set passed in by the caller and renders the
            // enrollment group with the caller's permission map.
            AttributeDefinition transcriptContext_dynattrset = courseViewHelper.groupEnrollmentAttributes(transcriptContext_enrollmentAttrSet);
            Element ellemCont = new AttributeRenderer<>(null, transcriptContext_dynattrset, null).renderGroup(transactionContext, true,
                    AttributeGroup.GROUP_ENROLLMENT,
                    permissionsMap,
                    false, transactionContext.getDocumentRoot(), transactionContext.timeZone(),
                    decrypt(25765, -30663));
            if (ellemCont != null) {
                transcriptContext_extraAttrElem.addElement(ellemCont);
            }

            // Transcript-scope attributes are derived from the same enrollment attribute set but
            // loaded separately with AttributeScope.TRANSCRIPT.
            AttributeDefinition basePageState_dynattrset = courseViewHelper.transcriptAttributes(transcriptContext_enrollmentAttrSet);
            Map basePageStateValues_dynattrset = AttributeLoader.load(transactionContext.getConnection(),
                    transactionContext.getContextManager(),
                    assignment,
                    basePageState_dynattrset.getAttributes(),
                    AttributeScope.TRANSCRIPT);

            // Renders the enrollment-info group from both definitions and both value maps
            // (transcript and session scope), plus the caller's values and the values loaded above
            // for the last selection.
            ellemCont = courseViewHelper.render(transactionContext,
                    basePageState_dynattrset,
                    basePageState,
                    basePageStateValues_dynattrset,
                    basePageStateValues,
                    transcriptContext_enrollmentAppExps_OrEligibilityReviewHelpers,
                    transcriptTransactionEnrollmentAppExps,
                    transactionContext.getDocumentRoot(),
                    transactionContext.timeZone(),
                    decrypt(25765, -30663),
                    (curEnrollmentSelectionCatListener != null) ? curEnrollmentSelectionCatListener.getId() : "", curEnrollmentSelectionCatItem,
                    transactionContext.getConnection(),
                    singleEnrollmentEligibilityReviewHelper,
                    null,
                    true, AttributeGroup.ENROLLMENT_INFO);

            if (ellemCont != null) {
                transcriptContext_extraAttrElem.addElement(ellemCont);
            }

            // The script builder receives the same transcript definition, values and editability
            // flag as render, so scripts and rendered fields are built from one data set.
            sessionContext_dynamicComponentScripts =
                    courseViewHelper.buildScript(transactionContext.getBundle(), transactionContext.getConnection(), transactionContext,
                            (curEnrollmentSelectionCatListener != null) ?
                                    curEnrollmentSelectionCatListener.getId() : "",
                            singleEnrollmentEligibilityReviewHelper, basePageState_dynattrset, basePageStateValues_dynattrset,
                            curEnrollmentSelectionCatItem != null ? curEnrollmentSelectionCatItem.getId() : "",
                            decrypt(25765, -30663));
        }

        // The parsed item-code/subproduct map goes into the view so the page can reflect earlier
        // choices.
        Map<String, String> selectedEnrollmentItemCodes = this.parseParameterPairs(transactionContext);
        return new EnrollmentWizardView(headerVisible,
                appslinkVisible,
                toolbarVisible,
                msgAreaContent,
                managers,
                currentStep,
                numSteps,
                pageThemeServerPath,
                statusFilters,
                selectedEnrollments,
                remainingEnrollmentSelectionAndLangBundles,
                selectedEnrollmentItemCodes,
                reviewHelpers,
                cols,
                rows,
                showRequired,
                showRequested,
                dynamicAttributesTitleAndIdFormat,
                enrollmentCounts,
                transcriptContext_enrollmentAttrSet,
                transcriptContext_enrollmentAppExps_OrEligibilityReviewHelpers,
                permissionsMap,
                itemCounter,
                accessFlagsMap,
                transcriptContext_extraAttrElem,
                sessionContext_dynamicComponentScripts);
    }

    /**
     * Reads three bundle strings and turns them into the label keys that GuardFlags.create needs.
     * Both enrollStudents and reportEnrollmentResults build their summary through it;
     * ResourceBundle.getString throws MissingResourceException when a key is absent.
     */
    private final List<String> loadLabels(ResourceBundle _resource) {
        return EnrollmentNotices.messageKeys(_resource.getString(decrypt(25746, -6534)), _resource.getString(decrypt(25769, 31425)),
                _resource.getString(decrypt(25774, -11734)));
    }
    /**
     * Builds the charge selections for a group enrollment from request parameters. Only the first
     * selected pair is read, so the list must not be empty. The same ChargeSelection list is later
     * copied per user by enrollStudent.
     */
    private List<ChargeSelection> buildEnrollmentItems(TransactionContext _transactionContext,
                                              List<Pair<Enrollment, CourseItem>> _selectedEnrollments) {
        ContextManager _contextManager = _transactionContext.getContextManager();
        Connection _c = _transactionContext.getConnection();
        Pair<Enrollment, CourseItem> selectedEnrollment = _selectedEnrollments.get(0);
        Enrollment catItem = selectedEnrollment.first;
        CourseItem catListener = selectedEnrollment.second;

        // When the session's charge type defers to the module setting, the charges come from the
        // enrollment item; otherwise the session's own charges are used.
        Map<String, ChargeItem> itemSelectionsMapForCatItem =
                (catListener.getChargeType() == ChargeType.USE_MODULE_SETTING) ?
                        catItem.getCharges() : catListener.getCharges();
        // Sized to the number of charges, but only codes with a positive quantity are added, so
        // the final size can be smaller.
        List<ChargeSelection> enrollmentItems = new ArrayList<>(itemSelectionsMapForCatItem.size());
        // Each submitted value is an item code; its quantity sits in a second parameter named by
        // appending a fixed suffix to the code.
        String[] enrollItemCodes = _transactionContext.getUtf8ParameterValues(decrypt(25775, -13805));
        for (String itemCode : enrollItemCodes) {
            // Example: codes A and B with quantity parameters 2 and 0 give one ChargeSelection,
            // for A with quantity 2; B is skipped because only quantities above zero count.
            int itemQuantity = _transactionContext.getIntParameter(itemCode + decrypt(25780, -2017));
            if (itemQuantity > 0) {
                // The code must be a key of the charge map chosen above, since the label and
                // amount are read from the looked-up entry.
                ChargeItem itemSelectionForCurCatItem = itemSelectionsMapForCatItem.get(itemCode);
                // The amount is converted into the currency of the session fee's cost, and the
                // quantity is read again from the same request parameter, so it equals
                // itemQuantity.
                ChargeSelection enrollmentItem = new ChargeSelection(
                        null, // userAssignmentId will be set before enrollment
                        decrypt(25786, -12152),
                        catItem.getId(), catListener.getId(),
                        itemCode, itemSelectionForCurCatItem.getLabel().getText(_transactionContext.getBundle()),
                        _transactionContext.getIntParameter(itemCode + decrypt(25780, -2017)),
                        itemSelectionForCurCatItem.convert(catListener.getFee(_contextManager, _c).getCost().currency,
                                itemSelectionForCurCatItem.getAmount()));
                enrollmentItems.add(enrollmentItem);
            }
        }
        return enrollmentItems;
    }

    /**
     * Splits each submitted "itemCode subproductName" value at its first space. Values with no
     * space or a leading space are dropped, and when a code repeats, the later value wins. Callers
     * look the map up by the enrollment item's id.
     */
    private Map<String, String> parseParameterPairs(final TransactionContext _transactionContext) {
        String[] itemCodesAndSubproductNames = _transactionContext.getUtf8ParameterValues(decrypt(25764, 2030));
        //
        // parse "itemCode subproductName" pairs into a map
        //
        Map<String, String> itemCodesAndSubproductNamesMap = new HashMap<>();
        for (String subproductNameAndItemCode : itemCodesAndSubproductNames) {
            int space = subproductNameAndItemCode.indexOf(" ");
            if (space > 0) {
                // Example: "C12 Deluxe Edition" maps "C12" to "Deluxe Edition"; any further spaces
                // stay in the name.
                String itemCode = subproductNameAndItemCode.substring(0, space);
                String subproductName = subproductNameAndItemCode.substring(space + 1);
                itemCodesAndSubproductNamesMap.put(itemCode, subproductName);
            }
        }
        return itemCodesAndSubproductNamesMap;
    }

    /*
     * Validates then performs the enrollment.
     */
    @Override
    public final void enrollStudents(TransactionContext _transactionContext,
                             List<User> _activeAssignments,
                             List<Pair<Enrollment, CourseItem>> _selectedEnrollments) {
        // Any throwable raised below, checked SQLExceptions included, reaches the outer catch and
        // is rethrown unchanged through sneakyThrow.
        try {
            Connection _c = _transactionContext.getConnection();
            ContextManager _cm = _transactionContext.getContextManager();
            UserSession _session = _transactionContext.getUserSession();

            MessageBundle _resource = _transactionContext.getBundle();
            // Parsed once and reused for every user and selection pair.
            Map<String, String> enrollItemCodesMap = parseParameterPairs(_transactionContext);
            // When this flag is true, summary messages are suppressed (every call below receives
            // its negation) and renderSummary renders the per-pair result view instead of sending
            // notices.
            boolean controlGroupBasedOnParameters = _transactionContext.getYnParameter(decrypt(25773, 11664), false);
            // A matching transaction code reports results already stored in the checkout instead
            // of enrolling. The clear must follow the report, because clearing first would leave
            // nothing to report.
            if (_transactionContext.getTxCode().equalsIgnoreCase(decrypt(25760, 22105))) {
                reportEnrollmentResults(_transactionContext,
                        _session.getActingUserId().orNull());
                // the stored results have been reported, drop them
                _cm.getCatalog().getCheckout(_session.getUserId()).clear();
                return;
            }
            // With no users or no selections the method returns with no summary, notice or page
            // output.
            if (_activeAssignments.isEmpty()) {
                //
                // Missing active assignment object to perform transaction
                //
                return;
            }
            if (_selectedEnrollments.isEmpty()) {
                //
                // Missing selected course enrollments to perform transaction
                //
                return;
            }
            // Holds the mail configuration's sender address, which is handed to GuardFlags.create
            // and to renderSummary.
            String isoLang = _cm.getSystemConfig().getMailConfig().getSenderAddress();
            // The summary collects every log line and appended message for this run; renderSummary
            // finally summarizes and sends it.
            GuardFlags summary = GuardFlags.create(_transactionContext, isoLang, loadLabels(_resource));
            // numSuccessEnrollments counts committed pairs, and numResultsForDescMsg counts every
            // pair that reached a decision; a pair whose processing throws is counted in neither.
            int numSuccessEnrollments = 0;
            int numResultsForDescMsg = 0;
            // Insertion order keeps users in the order of _activeAssignments, so notifications
            // list them in that order.
            Map<User, List<CatalogEntry>> userAssignmentToEnrolledItems = new LinkedHashMap<>();
            boolean hasGroupEnrollmentsCF01 = _transactionContext.getYnParameter(decrypt(25762, 27796));
            String groupEnrollItemCodesValue = _transactionContext.getStringParameter(decrypt(25784, 30721));
            boolean validateFieldsOnEnrollmentPage = _transactionContext.getYnParameter(decrypt(25785, 30739));
            List<EnrollmentResult> results = Lists.newArrayList();
            boolean validateEventConflictEnabled = _transactionContext.getYnParameter(decrypt(25766, 11790));
            // Schedule conflicts are checked only when the system setting is on and the request
            // does not set its own validate flag.
            boolean event = (_cm.getSystemSettings().isScheduleConflictCheckEnabled() && !validateEventConflictEnabled);
            boolean controlGroupOption = _transactionContext.getYnParameter(decrypt(25790, 24709));
            boolean sendNotification = _transactionContext.getYnParameter(decrypt(25771, 6967));
            Multimap<String, String> enrolledItemCodesAndUserAssignmentIdsMap = null;
            List<String> enrollmentAlreadyExistsDescriptionValue = null;
            List<String> warningsAndErrors = null;
            // Overlap data is fetched once for all users and sessions here rather than once per
            // pair inside the loop.
            if (event) {
                // Lists.transform returns a lazy view that maps each user through PatchStep on
                // access.
                List<String> activeUserAssignmentIds = Lists.transform(_activeAssignments, new PatchStep(this));
                List<String> allSelectedCatListenerIds = collectSessionIds(_selectedEnrollments);
                OverlapGrouper transcriptBO = new OverlapGrouper(_cm, new AssignmentLoader(_c));
                // determine which of the selected items are already enrolled
                enrollmentAlreadyExistsDescriptionValue = transcriptBO.findOverlappingKeys(allSelectedCatListenerIds);

                // Multimap from session id to user ids; checkConflicts tests containsEntry(session
                // id, user id) against it.
                enrolledItemCodesAndUserAssignmentIdsMap = transcriptBO.groupOverlaps(allSelectedCatListenerIds, activeUserAssignmentIds);

                // Collects the formatted title of each selection whose session id appears in the
                // overlap list; checkConflicts joins these into a single message.
                warningsAndErrors = Lists.newArrayList();
                for (Pair<Enrollment, CourseItem> enrollmentSelection : _selectedEnrollments) {
                    if (enrollmentAlreadyExistsDescriptionValue.contains(enrollmentSelection.second.getId())) {
                        warningsAndErrors.add(formatTitle(_transactionContext.getTitleAndIdFormat(), enrollmentSelection));
                    }
                }
            }
            // Stays null unless this is a group enrollment; only the group branch reads it.
            List<ChargeSelection> itemSelections = null;
            if (hasGroupEnrollmentsCF01) {
                itemSelections = buildEnrollmentItems(_transactionContext,
                        _selectedEnrollments);
            }
            // Both dates are taken from the request; createEnrollmentRecord applies each only when
            // it is non-null.
            Timestamp manualEnrollDateCF01 = EKPDate.getTimestamp(decrypt(25772, -32445), _transactionContext.getRequest(),
                    _transactionContext.calendarFactory());

            Timestamp enrollmentDueDate = EKPDate.getTimestamp(decrypt(25789, 23752), _transactionContext.getRequest(),
                    _transactionContext.calendarFactory());
            // One registry is shared by every enroll call in this run, so entries made for one
            // pair remain visible to later pairs.
            Map<String, String> errCodeRegistry = new HashMap<>();
            // Outer loop over users, inner loop over selections: 3 users and 2 selections give six
            // separate transactions, each committed or rolled back on its own.
            for (User curUserAssignment : _activeAssignments) {
                BaseLogger.getDefaultLogger().debug(decrypt(25770, 22999) + curUserAssignment.getUserId() +
                        decrypt(25776, -9620));
                List enrolledItems = new ArrayList<>(); // reset the list of failed items per user
                for (Pair<Enrollment, CourseItem> curEnrollmentSelection : _selectedEnrollments) {
                    Enrollment curEnrollmentSelectionCatItem = curEnrollmentSelection.first;
                    CourseItem curEnrollmentSelectionCatListener = curEnrollmentSelection.second;
                    // A failure in one pair is caught here, so the loop moves on to the next pair
                    // instead of aborting the whole run.
                    try {
                        //
                        // wrap each single enrollment in a transaction
                        //
                        if (!_transactionContext.getConnection().getAutoCommit()) {
                            //
                            // commit any pending statement before starting the transaction
                            //
                            _transactionContext.getConnection().commit();
                        }
                        // Turning auto-commit off opens the pair's transaction; the finally block
                        // turns it back on whatever the outcome.
                        _transactionContext.getConnection().setAutoCommit(false);
                        // Group enrollments go through the cart checkout with the charge
                        // selections instead of the validate, conflict and enroll steps below.
                        if (hasGroupEnrollmentsCF01) {
                            CartResult cur_enrollmentStatus = enrollStudent(_c, _cm, _session,
                                    _transactionContext.assignment().orNull(),
                                    _resource, summary, itemSelections,
                                    curUserAssignment, curEnrollmentSelectionCatItem, curEnrollmentSelectionCatListener);
                            // Only ADDED commits; any other cart result records the session as a
                            // failure for this user and rolls back.
                            if (cur_enrollmentStatus == CartResult.ADDED) {
                                try {
                                    _transactionContext.getConnection().commit();
                                    ++numSuccessEnrollments;
                                }
                                catch (SQLException enrollmentTransactionFailuresCommitScrewUp) {
                                    // sqlErrorOf returns its argument, so the original
                                    // SQLException is thrown, caught by the per-pair catch below,
                                    // printed, and followed by another rollback attempt.
                                    throw sqlErrorOf(enrollmentTransactionFailuresCommitScrewUp);
                                }
                            } else {
                                enrolledItems.add(curEnrollmentSelectionCatListener);
                                try {
                                    _transactionContext.getConnection().rollback();
                                }
                                catch (SQLException enrollmentTransactionFailuresRollbackScrewUp) {
                                    throw sqlErrorOf(enrollmentTransactionFailuresRollbackScrewUp);
                                }
                            }
                            // Counted whatever the cart result; the group branch adds nothing to
                            // results, which only the non-group summary uses.
                            ++numResultsForDescMsg;
                        } else {
                            // Validation runs only when conflict checking is active, because its
                            // sole use is to decide whether to check conflicts.
                            if (event) {
                                EnrollmentStatus cur_validationAppWebEnrollmentStatus = validateEnrollment(
                                        _transactionContext, curUserAssignment, curEnrollmentSelectionCatItem,
                                        curEnrollmentSelectionCatListener,
                                        groupEnrollItemCodesValue,
                                        enrollItemCodesMap.get(curEnrollmentSelectionCatItem.getId()),
                                        validateFieldsOnEnrollmentPage,
                                        controlGroupOption, sendNotification,
                                        manualEnrollDateCF01, enrollmentDueDate);
                                // only an item that passes validation is checked for schedule conflicts
                                if (cur_validationAppWebEnrollmentStatus == EnrollmentStatus.VALIDATION_OK_SO_FAR) {
                                    // A conflict records the pair as a failure with a
                                    // schedule-conflict result and skips enrollment; continue
                                    // still runs the finally block, which restores auto-commit
                                    // without an explicit commit or rollback.
                                    if (checkConflicts(curUserAssignment, curEnrollmentSelectionCatListener,
                                            summary,
                                            enrolledItemCodesAndUserAssignmentIdsMap, _resource, enrollmentAlreadyExistsDescriptionValue, warningsAndErrors,
                                            !controlGroupBasedOnParameters)) {
                                        enrolledItems.add(curEnrollmentSelectionCatListener);
                                        ++numResultsForDescMsg;
                                        results.add(
                                                new EnrollmentResult(curUserAssignment, curEnrollmentSelection,
                                                        EnrollmentStatus.ENROLLMENT_SESSION_SCHEDULE_CONFLICT));
                                        continue;
                                    }
                                }
                            }
                            // Messages are shown unless the control-group flag is set; the
                            // preferred language value comes from the item-code map, looked up by
                            // the enrollment item's id.
                            EnrollmentStatus curEnrollmentStatus = processEnrollment(_transactionContext,
                                    curUserAssignment, curEnrollmentSelectionCatListener,
                                    summary, groupEnrollItemCodesValue,
                                    manualEnrollDateCF01, validateFieldsOnEnrollmentPage, controlGroupOption,
                                    sendNotification,
                                    enrollItemCodesMap.get(curEnrollmentSelectionCatItem.getId()),
                                    enrollmentDueDate, !controlGroupBasedOnParameters,
                                    errCodeRegistry);
                            // processEnrollment also folds waitlisted and pending-approval
                            // outcomes into SUCCESSFUL, so those pairs are committed and counted
                            // as successes too.
                            if (curEnrollmentStatus == EnrollmentStatus.SUCCESSFUL) {
                                try {
                                    _transactionContext.getConnection().commit();
                                    ++numSuccessEnrollments;
                                }
                                catch (SQLException enrollmentTransactionFailuresCommitScrewUp) {
                                    throw sqlErrorOf(enrollmentTransactionFailuresCommitScrewUp);
                                }
                            } else {
                                enrolledItems.add(curEnrollmentSelectionCatListener);
                                try {
                                    _transactionContext.getConnection().rollback();
                                }
                                catch (SQLException enrollmentTransactionFailuresRollbackScrewUp) {
                                    throw sqlErrorOf(enrollmentTransactionFailuresRollbackScrewUp);
                                }
                            }
                            // Every outcome of this branch is recorded, failures included, for the
                            // result view that renderSummary may render.
                            results.add(new EnrollmentResult(curUserAssignment, curEnrollmentSelection,
                                    curEnrollmentStatus));
                            ++numResultsForDescMsg;
                        }
                        // Reached only when the pair completes without throwing; it gives other
                        // threads a chance to run between pairs.
                        Thread.yield();
                    }
                    catch (Exception badDayCaught) {
                        // The exception goes to standard error only; a failed rollback is ignored
                        // so the next pair can still proceed.
                        badDayCaught.printStackTrace();
                        try {
                            _transactionContext.getConnection().rollback();
                        }
                        catch (Exception transactionFailureRollbackScrewUp) {
                            ;
                        }
                    }
                    finally {
                        try {
                            // Restores the connection's default mode before the next pair; by the
                            // JDBC contract, switching auto-commit back on commits any work still
                            // pending.
                            _transactionContext.getConnection().setAutoCommit(true);
                        }
                        catch (SQLException rdbmsScrewUpSetTransationToDefault) {
                            ;
                        }
                    }
                }
                // Only users with at least one failed session get an entry, so notifyLearners
                // hears only about failures.
                if (!enrolledItems.isEmpty()) {
                    userAssignmentToEnrolledItems.put(curUserAssignment,
                            enrolledItems);
                }
            }

            // Runs once after all pairs, on the shared connection, which is back in auto-commit
            // mode.
            _cm.getPostProcessor().process(_c);
            // Group enrollments get no summary here; their outcomes sit in the checkout, which the
            // report branch at the top reads and clears.
            if (!hasGroupEnrollmentsCF01) {
                renderSummary(_transactionContext, summary, numSuccessEnrollments,
                        numResultsForDescMsg, userAssignmentToEnrolledItems, isoLang, this,
                        controlGroupBasedOnParameters, results, _selectedEnrollments.get(0));
            }
        }
        catch (Throwable _sqle) {
            // sneakyThrow throws the throwable itself, so this throw never completes; it only
            // marks the branch as ending.
            throw sneakyThrow(_sqle);
        }
    }
    /**
     * Two output modes, chosen by the control-group flag: summary with notices and learner
     * notifications, or a rendered per-pair result view.
     */
    private void renderSummary(final TransactionContext _transactionContext, final GuardFlags summary,
                               final int numSuccessEnrollments, final int numResultsForDescMsg,
                               final Map<User, List<CatalogEntry>> userAssignmentToEnrolledItems,
                               final String isoLang, final Scope currentStep,
                               final boolean controlGroupBasedOnParameters,
                               final List<EnrollmentResult> results,
                               final Pair<Enrollment, CourseItem> selectedEnrollment) {
        // The summary totals are applied, the summary is sent for the current assignment id, and
        // learners are notified of failures; the last argument is true when the request parameter
        // is missing or empty, since "" is its default.
        if (!controlGroupBasedOnParameters) {
            summary.summarize(numSuccessEnrollments, numResultsForDescMsg);
            EnrollmentNotices.sendSummary(_transactionContext.getConnection(),
                    _transactionContext.assignmentId().get(),
                    isoLang, _transactionContext.getLocale(), this);
            notifyLearners(_transactionContext, userAssignmentToEnrolledItems,
                    numSuccessEnrollments, numResultsForDescMsg,
                    Values.isEmpty(_transactionContext.getStringParameterIgnoreCase(decrypt(25783, -19901), "")));
            return;
        }
        // Appends the rendered result view for all pairs, with the first selection as context, to
        // the page buffer; the toString result is not used.
        _transactionContext.getPageBuffer().append(new EnrollmentResultView(_transactionContext, results, selectedEnrollment).render()).toString();
    }
    /**
     * Group path for one user and one selection. It checks the caller's access, adds the session
     * to the session user's checkout for the enrolled user, and on ADDED adds each charge
     * selection for that user. Each step logs and appends its outcome to the summary.
     */
    private CartResult enrollStudent(Connection _connection, ContextManager _contextManager,
                                                      UserSession _session, User _callerUserAssignment, ResourceBundle _resource,
                                                      GuardFlags summary, List<ChargeSelection> _enrollmentItems,
                                                      User _eu, Enrollment _curEnrollmentSelectionCatItem,
                                                      CourseItem _curEnrollmentSelectionCatListener)
    {
        // The pair is turned into a catalog entry so the access check sees the item and session
        // together.
        CatalogEntry _curEnrollmentSelection = CatalogAccess.toEntry(_curEnrollmentSelectionCatItem,
                        _curEnrollmentSelectionCatListener);
        // When the caller may not enroll in this entry, the checkout is never touched, and UNKNOWN
        // makes enrollStudents record a failure and roll back.
        if (!CatalogAccess.canEnroll(_contextManager, _connection, _callerUserAssignment,
                _curEnrollmentSelection)) {
            EnrollmentNotices.log(summary, _resource.getString(decrypt(25778, -30223)),
                    new Object[] { _eu.getDisplayName(),
                            _curEnrollmentSelectionCatListener.getTitle(),
                            _curEnrollmentSelectionCatListener.getCode(),
                            _resource.getString(decrypt(25763, 24449)) });
            summary.append(EnrollmentNotices.format(_eu.getDisplayName(),
                    _curEnrollmentSelectionCatListener.getTitle(),
                    _curEnrollmentSelectionCatListener.getCode(),
                    _resource.getString(decrypt(25763, 24449))));
            return CartResult.UNKNOWN;
        }
        // The checkout belongs to the session user, while the enrollment targets the enrolled
        // user's id, with a catalog path resolved for the caller's assignment.
        CartResult _enrollmentStatus = _contextManager.getCatalog()
                .getCheckout(_session.getUserId())
                .add(_contextManager, _connection,
                _curEnrollmentSelectionCatListener,
                _eu.getUserId(),
                CatalogAccess.findPath(_connection, _contextManager, _curEnrollmentSelectionCatItem,
                        _curEnrollmentSelectionCatListener, _callerUserAssignment),
            Action.ENROLL, null,
                AssignmentType.ENROLL_WIZARD, null, "");
        // The cart result's localized message becomes the status text for both the log and the
        // summary.
        String _enrollmentStatusDesc = _enrollmentStatus.getMessage(_resource);
        EnrollmentNotices.log(summary, _resource.getString(decrypt(25778, -30223)),
                new Object[] { _eu.getDisplayName(),
                        _curEnrollmentSelectionCatListener.getTitle(),
                        _curEnrollmentSelectionCatListener.getCode(),
                        _enrollmentStatusDesc });
        summary.append(EnrollmentNotices.format(_eu.getDisplayName(),
                _curEnrollmentSelectionCatListener.getTitle(),
                _curEnrollmentSelectionCatListener.getCode(),
                _enrollmentStatusDesc));
        // Charges are added only after a successful enrollment. Example: two charge selections
        // give three summary lines for this pair, one for the enrollment and one per charge.
        if (CartResult.ADDED.equals(_enrollmentStatus)) {
            for (ChargeSelection cur_itemSelection : _enrollmentItems) {
                // forUser makes a per-user selection for the enrolled user's id, replacing the
                // null user set when the list was built.
                ChargeSelection gei = cur_itemSelection.forUser(_eu.getUserId());
                String _itemStatusDesc = _contextManager.getCatalog()
                        .getCheckout(_session.getUserId())
                        .addCharge(_contextManager, gei, _eu.getUserId(), Action.ENROLL)
                        .getMessage(_resource);
                EnrollmentNotices.log(summary,
                    _resource.getString(decrypt(25778, -30223)),
                    new Object[] { _eu.getDisplayName(),
                            _curEnrollmentSelectionCatListener.getTitle(),
                            _curEnrollmentSelectionCatListener.getCode(),
                            _itemStatusDesc });
                summary.append(EnrollmentNotices.format(_eu.getDisplayName(),
                        _curEnrollmentSelectionCatListener.getTitle(),
                        _curEnrollmentSelectionCatListener.getCode(),
                        _itemStatusDesc));
            }
        }
        // The enrollment's cart result is returned, not a charge result, so a failed charge still
        // lets the caller commit.
        return _enrollmentStatus;
    }
    /**
     * Builds the enrollment record, enrolls through the processor, writes a transcript record and
     * saves dynamic attributes on success, and schedules approval when one is pending. It then
     * maps waitlisted and pending outcomes to SUCCESSFUL so the caller commits them.
     */
    private final EnrollmentStatus processEnrollment(final TransactionContext _transactionContext,
                                                  User _eu,
                                                  CourseItem _li,
                                                  final GuardFlags summary,
                                                  String enrollmentDescriptionValue,
                                                  Timestamp manualEnrollDateCF01,
                                                  boolean hasGroupEnrollmentsCF01,
                                                  boolean controlGroupBasedOnParameters,
                                                  final boolean _sendNotification,
                                                  String preferredLangCode,
                                                  Timestamp enrollmentDueDate,
                                                  boolean showMsgs,
                                                  Map<String, String> _errCodeRegistry) {
        final ContextManager _contextManager = _transactionContext.getContextManager();
        Connection _connection = _transactionContext.getConnection();
        CalendarFactory _cf = _transactionContext.calendarFactory();
        ResourceBundle _resource = _transactionContext.getBundle();
        // The assignment id must be present; it is used for the transcript data access handler.
        String _target_assignmentId = _transactionContext.assignmentId().get();

        BaseLogger.getDefaultLogger().debug(decrypt(25777, -22959) + _li.getTitle() + decrypt(25768, -22263) +
                _li.getId() + decrypt(25787, 10151));

        // The opening log line is written only when messages are shown; the closing line below
        // follows the same rule.
        if (showMsgs) {
            EnrollmentNotices.log(summary,
                    _resource.getString(decrypt(25791, 3143)),
                    new Object[] { _eu.getDisplayName(),
                            _li.getTitle(),
                            _li.getCode() });
        }
        // The course passed to the record comes from the course cache by the session's course id
        // rather than from the selection's enrollment item.
        CourseEnrollment enrollmentRecord = createEnrollmentRecord(_transactionContext, _eu,
                _contextManager.getCourseCache().getCourse(_connection, _li.getCourseId()), _li,
                enrollmentDescriptionValue, preferredLangCode,
                hasGroupEnrollmentsCF01, controlGroupBasedOnParameters, _sendNotification,
                manualEnrollDateCF01, enrollmentDueDate);
        // enroll the user
        Course3 _as = _contextManager.getEnrollmentProcessor(
                ESignature.forContext(_transactionContext),
                AccessChecker.forUser(_contextManager, _connection, _eu));
        // The shared registry from enrollStudents is passed through, so error codes collect across
        // the whole run.
        EnrollmentStatus _status = _as.enroll(_connection, enrollmentRecord,
                _errCodeRegistry);
        if (_status == EnrollmentStatus.SUCCESSFUL) {
            if (_li.getType() == Module.TRANSCRIPT_ON_ENROLL) {
                // record the enrollment in the transcript right away
                TranscriptDao b = new TranscriptDao(
                        _connection, _contextManager.getCatalog());
                // The transcript record uses the enrollment's parent id and the details loaded
                // from the record, and is marked as coming from the enrollment wizard.
                b.createRecord(
                        enrollmentRecord.getParentId(), _contextManager,
                        DataAccessFactory.getHandler(_contextManager, _target_assignmentId),
                        _eu, enrollmentRecord.loadDetails(_connection),
                        TranscriptSource.ENROLLMENT_WIZARD, null);
            }
            // ensure dynamic component attributes are stored
            if (_transactionContext.getContextManager().getSettings().getFeatures()
                    .isDynamicAttributesEnabled()) {
                // Attribute values are stored against the new record's id, so they are written
                // only after a successful enroll has produced that record.
                CourseAttributeView.getInstance()
                        .saveValues(_transactionContext, enrollmentRecord.getId());
            }
        }
        //
        // notify approvers if approval is pending
        //
        if ((_status == EnrollmentStatus.PENDING_APPROVAL)
                || (_status == EnrollmentStatus.PENDING_APPROVAL_NO_APPRAISER)) {
            // Both pending statuses schedule approval, using the session's approval path, for the
            // parent record when there is one and otherwise for the record itself.
            CourseScheduleFactory.scheduleApproval(
                    _contextManager,
                    _connection,
                    enrollmentRecord,
                    _contextManager.getConfiguration()
                            .getApprovalSettings(),
                    _contextManager.getMailer(), _cf,
                    _contextManager.getSystemSettings(), null,
                    false, _li.getApprovalPath(),
                    enrollmentRecord.getParentId() == null ? enrollmentRecord.getId()
                            : enrollmentRecord.getParentId());
        }
        // The closing message uses the bundle description of the processor's status before the
        // folding below.
        if (showMsgs) {
            EnrollmentNotices.log(summary, _resource.getString(decrypt(25778, -30223)),
                    new Object[] { _eu.getDisplayName(),
                            _li.getTitle(),
                            _li.getCode(),
                            _resource.getString(_status.descBundleKey) });
            summary.append(EnrollmentNotices.format(_eu.getDisplayName(),
                    _li.getTitle(), _li.getCode(),
                    _resource.getString(_status.descBundleKey)));
        }
        // Example: WAITLISTED becomes SUCCESSFUL here, so the caller commits and counts it, while
        // PENDING_APPROVAL_NO_APPRAISER is left as is and leads to a rollback.
        if ((_status == EnrollmentStatus.SUCCESSFUL) || (_status == EnrollmentStatus.WAITLISTED) ||
            (_status == EnrollmentStatus.PENDING_APPROVAL)) {
            _status = EnrollmentStatus.SUCCESSFUL;
        }
        return _status;
    }
    // Validates a single enrollment for a single user without performing it.
    private EnrollmentStatus validateEnrollment(
            final TransactionContext _transactionContext,
            User _eu,
            Enrollment _ci,
            CourseItem _li,
            String enrollmentDescriptionValue,
            String preferredLangCode,
            boolean hasGroupEnrollmentsCF01,
            boolean controlGroupBasedOnParameters,
            boolean _sendNotification,
            Timestamp manualEnrollDateCF01,
            Timestamp enrollmentDueDate) {
            // Builds the same kind of record as processEnrollment but only validates it; the
            // processor here receives an e-signature built from a null token.
            final ContextManager _cm = _transactionContext.getContextManager();
            Connection _connection = _transactionContext.getConnection();
            CourseEnrollment sr = createEnrollmentRecord(_transactionContext, _eu, _ci, _li,
                    enrollmentDescriptionValue,
                    preferredLangCode,
                    hasGroupEnrollmentsCF01, controlGroupBasedOnParameters, _sendNotification,
                    enrollmentDueDate, enrollmentDueDate);
            Course3 _as = _cm
                    .getEnrollmentProcessor(
                            ESignature
                                    .forToken((String) null),
                            AccessChecker
                                    .forUser(_cm, _connection,
                                            _eu));
            // The session is read once and used both for validation and for working out
            // eligibility from the system settings and the enrollment item.
            CourseSession s = sr.getSession(_connection);
            return _as.validate(sr, _connection, s,
                    sr.getEligibility(_cm.getSystemSettings(), _ci, s));
        }
    /**
     * Creates the enrollment record for one user and session. It chooses the learning object
     * translation, applies the configured defaults, then sets the request-driven flags and dates.
     */
    private CourseEnrollment createEnrollmentRecord(final TransactionContext _transactionContext,
                                                         final User _eu, final Enrollment _ci, final CourseItem _li,
                                                         String enrollmentDescriptionValue, String preferredLangCode, boolean hasGroupEnrollmentsCF01,
                                                         boolean controlGroupBasedOnParameters, boolean _sendNotification, Timestamp manualEnrollDateCF01, Timestamp enrollmentDueDate) {
        final ContextManager _cm = _transactionContext.getContextManager();
        Connection _connection = _transactionContext.getConnection();
        String _target_assignmentId = _transactionContext.assignmentId().get();
        LearningObject requestedLearningObjectTranslation = null;
        // Stays true unless a bundle for the preferred language is actually found, and it becomes
        // the record's use-default-language flag.
        boolean _newTranslationNotFound = true;
        // Example: an item with bundles and code "de" that has a German bundle uses it and sets
        // the flag false; an unknown code leaves the translation null and the flag true.
        if (_ci.getOptions().hasLanguageBundles() && (preferredLangCode != null)) {
            requestedLearningObjectTranslation = _ci
                    .findLanguageBundle(preferredLangCode).
                    orNull();
            _newTranslationNotFound = (requestedLearningObjectTranslation == null);
        }
        // possibility that an invalid code was entered
        if (requestedLearningObjectTranslation == null) {
            // The fallback also covers items without language bundles and a null preferred code.
            requestedLearningObjectTranslation = _ci.getLearningObject(_eu, _li.getId(),
                    _connection);
        }
        CourseEnrollment sr = new CourseEnrollment(_eu,
                _ci, _li.getId(), requestedLearningObjectTranslation,
                _cm.getIdGenerator(), _target_assignmentId);
        // The assignment type is fixed, so every record built here is marked as a wizard
        // enrollment.
        sr.setAssignmentType(AssignmentType.ENROLL_WIZARD);
        // The setters that follow run after the defaults, so their values win over any defaults
        // for the same fields.
        sr.applyDefaults(_connection, _cm.getConfiguration().getEnrollmentDefaults());
        sr.setOrganizationId(_eu.getProfile().getOrganization().getId());
        sr.setRemark(enrollmentDescriptionValue);
        // The two override flags come from the caller's booleans: the first controls capacity, the
        // second prerequisites.
        sr.setOverrideCapacity(hasGroupEnrollmentsCF01);
        sr.setOverridePrerequisites(controlGroupBasedOnParameters);
        sr.setSendNotification(_sendNotification);
        sr.setUseDefaultLanguage(_newTranslationNotFound);
        // A supplied enrollment date also marks the date as specified; without one, the record
        // keeps whatever the defaults gave it.
        if (manualEnrollDateCF01 != null) {
            sr.setEnrollmentDate(manualEnrollDateCF01);
            sr.setDateSpecified(true);
        }
        if (enrollmentDueDate != null) {
            sr.setEndDate(enrollmentDueDate);
        }
        return sr;
    }

    // Reports the results of an earlier enrollment run kept in the enrollment session.
    private final void reportEnrollmentResults(final TransactionContext _transactionContext,
                                               final String verificationCode) {
        Connection _connection = _transactionContext.getConnection();
        ContextManager _contextManager = _transactionContext
                .getContextManager();
        Checkout session = _contextManager.getCatalog()
                .getCheckout(_transactionContext.getUserSession().getUserId());
        ResourceBundle _resource = _transactionContext.getBundle();
        Locale ursl = _transactionContext.getLocale();
        // Same sender address and summary setup as enrollStudents, so both paths produce summaries
        // with the same labels.
        String isoLang = _contextManager.getSystemConfig().getMailConfig().getSenderAddress();
        GuardFlags summary = GuardFlags.create(_transactionContext, isoLang, loadLabels(_resource));
        Map<User, List<CatalogEntry>> userAssignmentToEnrolledItems = new LinkedHashMap<>();
        List<Selection> enrollmentResults = session.getSelections();
        List currentUserAssignmentFailuresList = new ArrayList<>();
        int numSuccessEnrollments = 0;
        int numResultsForDescMsg = 0;
        // Starts as the first selection's user so the first entry never triggers a flush; it stays
        // "" when there are no selections.
        String cur_userAssignmentId = "";
        if ((enrollmentResults != null) && !enrollmentResults.isEmpty()) {
            cur_userAssignmentId = enrollmentResults.get(0).getUserId();
        }
        for (Selection cur_enrollmentResult : enrollmentResults) {
            String cur_new_userAssignmentId = cur_enrollmentResult.getUserId();
            String catalogItemId = cur_enrollmentResult.getItem().getCourseId();
            String cur_catItemId = cur_enrollmentResult.getItem().getSessionCode();
            // The course title is read through the course cache on every iteration and is used for
            // both debug and summary text.
            String cur_assgnmtName = _contextManager.getCourseCache().getCourse(_connection, catalogItemId).getTitle();
            BaseLogger.getDefaultLogger().debug(decrypt(25781, -24018) + cur_assgnmtName +
                decrypt(25779, -16225) + verificationCode + decrypt(25787, 10151));
            BaseLogger.getDefaultLogger().debug(decrypt(25782, -21935) + cur_assgnmtName +
                decrypt(25768, -22263) + cur_catItemId + decrypt(25787, 10151));
            // Example: selections failing for u1, u1, then u2 put u1 with two items into the map
            // when u2's failure arrives, and u2's one item is put after the loop.
            if (cur_enrollmentResult.getStatus() == EnrollmentStatus.SUCCESSFUL) {
                ++numSuccessEnrollments;
            } else {
                if (!cur_userAssignmentId.equals(cur_new_userAssignmentId)) {
                    if (!currentUserAssignmentFailuresList.isEmpty()) {
                        userAssignmentToEnrolledItems.put(User.load(_contextManager,
                                _connection, cur_userAssignmentId), currentUserAssignmentFailuresList);
                    }
                    currentUserAssignmentFailuresList = new ArrayList<>();
                }
                currentUserAssignmentFailuresList.add(cur_enrollmentResult.getItem().catalogEntry);
            }
            // Each stored selection produces two log lines and one appended summary message,
            // whether it succeeded or failed.
            EnrollmentNotices.log(summary, _resource.getString(decrypt(25761, -13945)),
                new Object[] { cur_assgnmtName, cur_catItemId,
                    cur_new_userAssignmentId, verificationCode });
            EnrollmentNotices.log(summary, _resource.getString(decrypt(25778, -30223)),
                new Object[] { UserHelper.DISPLAY_NAME.lookup(_transactionContext.getConnection(),
                        cur_new_userAssignmentId, _contextManager),
                        cur_assgnmtName, cur_catItemId,
                        _resource.getString(cur_enrollmentResult.getStatus().descBundleKey) });
            summary.append(EnrollmentNotices.format(
                        UserHelper.DISPLAY_NAME.lookup(_transactionContext.getConnection(),
                            cur_new_userAssignmentId, _contextManager),
                            cur_assgnmtName, cur_catItemId,
                            _resource.getString(cur_enrollmentResult.getStatus().descBundleKey)));
            // Every stored selection counts toward the total, so the summary reports successes out
            // of all selections.
            ++numResultsForDescMsg;
            cur_userAssignmentId = cur_new_userAssignmentId;
        }
        // Flushes the last user's failures, which no later user change would otherwise trigger.
        if (!currentUserAssignmentFailuresList.isEmpty()) {
            userAssignmentToEnrolledItems.put(
                    User.load(_contextManager, _connection,
                            cur_userAssignmentId),
                            currentUserAssignmentFailuresList);
        }
        summary.summarize(numSuccessEnrollments, numResultsForDescMsg);
        // The summary is sent for the id passed in as verificationCode, which enrollStudents fills
        // with the acting user id or null.
        EnrollmentNotices.sendSummary(_connection, verificationCode, isoLang,
                ursl, this);
        notifyLearners(_transactionContext,
                userAssignmentToEnrolledItems,
                numSuccessEnrollments,
                numResultsForDescMsg,
                Values.isEmpty(_transactionContext
                        .getStringParameterIgnoreCase(decrypt(25783, -19901), "")));
    }
    /**
     * Returns true when the pair must be treated as a schedule conflict. When showMessages is set,
     * it also logs the start and result lines and appends a conflict message to the summary.
     */
    private boolean checkConflicts(final User au, final CourseItem li, final GuardFlags summary,
            final Multimap<String, String> enrolledItemCodesAndUserAssignmentIdsMap, final ResourceBundle resource,
            final List<String> alreadyEnrolledItemCodes, final List<String> warningsAndErrors, final boolean showMessages) {
        final String u = au.getDisplayName();
        final String c = li.getTitle();
        final String ic = li.getCode();
        // First test: the overlap grouping lists this user for this session id.
        if (enrolledItemCodesAndUserAssignmentIdsMap.containsEntry(li.getId(),
                au.getUserId())) {
            if (showMessages) {
                EnrollmentNotices.log(summary,
                    resource.getString(decrypt(25791, 3143)), new Object[]{u, c, ic});
                EnrollmentNotices.log(summary,
                    resource.getString(decrypt(25778, -30223)),
                    new Object[]{u, c, ic,
                            resource.getString(decrypt(25767, 15792))});
                summary.append(EnrollmentNotices.format(u, c, ic,
                        resource.getString(decrypt(25767, 15792))));
            }
            return true;
        }
        // Second test: it does not look at li or au, so once the overlap list has any entry, every
        // pair that reaches it returns true.
        if (!alreadyEnrolledItemCodes.isEmpty()) {
            if (showMessages) {
                EnrollmentNotices.log(summary,
                    resource.getString(decrypt(25791, 3143)),
                    new Object[] {u, c, ic});
                EnrollmentNotices.log(summary,
                    resource.getString(decrypt(25778, -30223)),
                    new Object[] { u, c, ic,
                    resource.getString(decrypt(25767, 15792)) });
                // The summary message here is built from the joined warning titles, joined with no
                // separator, instead of the plain conflict description used above.
                summary.append(EnrollmentNotices.format(u, c, ic,
                    MessageFormat.format(
                        resource.getString(decrypt(25788, 6399)),
                        Joiner.on("")
                            .join(warningsAndErrors))));
            }
            return true;
        }
        return false;
    }
    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable _t) throws T
            { throw (T) _t; }
    /**
     * Returns the argument unchanged so the call site can throw it.
     */
    private static SQLException sqlErrorOf(final SQLException _sqle) {
        return _sqle;
    }

    /**
     * Filled once by the static initializer and indexed by the offset that decrypt derives from
     * its first argument.
     */
    private static final String[] ENCODED;
    /**
     * One slot per table entry; null means the entry has not been decoded yet.
     */
    private static final String[] DECODED_CACHE;
    /**
     * Decodes one table entry with a two-byte key and caches the interned result, so each slot is
     * decoded at most once per class load.
     */
    private static String decrypt(int cipherTextOffset, int decKey) {
      // Example: 25747 ^ 0x64B3 gives 32; the result must fall within the 34 table slots or the
      // array access throws.
      final int offset = (cipherTextOffset ^ 0x64B3) & 0xFFFF;
      // Not synchronized: concurrent first calls may each decode the slot, but both store the same
      // interned string.
      if (DECODED_CACHE[offset] == null) {
        final char[] b = ENCODED[offset].toCharArray();
        // the first character selects the seed
        final int m;
        // The low byte of the first character picks the seed m through this switch; values above
        // 254 fall to the default.
        switch (b[0] & 0xFF) {
          case 0: m = 59; break;
          case 1: m = 78; break;
          case 2: m = 1; break;
          case 3: m = 239; break;
          case 4: m = 70; break;
          case 5: m = 247; break;
          case 6: m = 66; break;
          case 7: m = 22; break;
          case 8: m = 35; break;
          case 9: m = 144; break;
          case 10: m = 50; break;
          case 11: m = 44; break;
          case 12: m = 179; break;
          case 13: m = 172; break;
          case 14: m = 231; break;
          case 15: m = 20; break;
          case 16: m = 169; break;
          case 17: m = 39; break;
          case 18: m = 133; break;
          case 19: m = 57; break;
          case 20: m = 95; break;
          case 21: m = 170; break;
          case 22: m = 197; break;
          case 23: m = 93; break;
          case 24: m = 148; break;
          case 25: m = 4; break;
          case 26: m = 208; break;
          case 27: m = 203; break;
          case 28: m = 62; break;
          case 29: m = 150; break;
          case 30: m = 186; break;
          case 31: m = 188; break;
          case 32: m = 94; break;
          case 33: m = 200; break;
          case 34: m = 252; break;
          case 35: m = 0; break;
          case 36: m = 185; break;
          case 37: m = 119; break;
          case 38: m = 249; break;
          case 39: m = 38; break;
          case 40: m = 88; break;
          case 41: m = 134; break;
          case 42: m = 193; break;
          case 43: m = 106; break;
          case 44: m = 51; break;
          case 45: m = 243; break;
          case 46: m = 42; break;
          case 47: m = 166; break;
          case 48: m = 167; break;
          case 49: m = 194; break;
          case 50: m = 202; break;
          case 51: m = 75; break;
          case 52: m = 68; break;
          case 53: m = 112; break;
          case 54: m = 175; break;
          case 55: m = 155; break;
          case 56: m = 28; break;
          case 57: m = 33; break;
          case 58: m = 173; break;
          case 59: m = 7; break;
          case 60: m = 55; break;
          case 61: m = 14; break;
          case 62: m = 228; break;
          case 63: m = 63; break;
          case 64: m = 171; break;
          case 65: m = 206; break;
          case 66: m = 160; break;
          case 67: m = 80; break;
          case 68: m = 139; break;
          case 69: m = 201; break;
          case 70: m = 237; break;
          case 71: m = 187; break;
          case 72: m = 184; break;
          case 73: m = 87; break;
          case 74: m = 54; break;
          case 75: m = 130; break;
          case 76: m = 224; break;
          case 77: m = 17; break;
          case 78: m = 246; break;
          case 79: m = 91; break;
          case 80: m = 115; break;
          case 81: m = 161; break;
          case 82: m = 131; break;
          case 83: m = 255; break;
          case 84: m = 226; break;
          case 85: m = 111; break;
          case 86: m = 199; break;
          case 87: m = 220; break;
          case 88: m = 127; break;
          case 89: m = 52; break;
          case 90: m = 198; break;
          case 91: m = 217; break;
          case 92: m = 163; break;
          case 93: m = 110; break;
          case 94: m = 13; break;
          case 95: m = 234; break;
          case 96: m = 222; break;
          case 97: m = 136; break;
          case 98: m = 223; break;
          case 99: m = 71; break;
          case 100: m = 235; break;
          case 101: m = 240; break;
          case 102: m = 229; break;
          case 103: m = 69; break;
          case 104: m = 253; break;
          case 105: m = 29; break;
          case 106: m = 24; break;
          case 107: m = 236; break;
          case 108: m = 174; break;
          case 109: m = 82; break;
          case 110: m = 5; break;
          case 111: m = 215; break;
          case 112: m = 183; break;
          case 113: m = 254; break;
          case 114: m = 192; break;
          case 115: m = 60; break;
          case 116: m = 135; break;
          case 117: m = 128; break;
          case 118: m = 113; break;
          case 119: m = 232; break;
          case 120: m = 77; break;
          case 121: m = 120; break;
          case 122: m = 83; break;
          case 123: m = 67; break;
          case 124: m = 6; break;
          case 125: m = 244; break;
          case 126: m = 251; break;
          case 127: m = 212; break;
          case 128: m = 154; break;
          case 129: m = 149; break;
          case 130: m = 248; break;
          case 131: m = 191; break;
          case 132: m = 125; break;
          case 133: m = 90; break;
          case 134: m = 3; break;
          case 135: m = 30; break;
          case 136: m = 230; break;
          case 137: m = 73; break;
          case 138: m = 168; break;
          case 139: m = 96; break;
          case 140: m = 190; break;
          case 141: m = 109; break;
          case 142: m = 178; break;
          case 143: m = 40; break;
          case 144: m = 36; break;
          case 145: m = 151; break;
          case 146: m = 45; break;
          case 147: m = 182; break;
          case 148: m = 227; break;
          case 149: m = 41; break;
          case 150: m = 138; break;
          case 151: m = 89; break;
          case 152: m = 26; break;
          case 153: m = 46; break;
          case 154: m = 205; break;
          case 155: m = 9; break;
          case 156: m = 209; break;
          case 157: m = 156; break;
          case 158: m = 146; break;
          case 159: m = 43; break;
          case 160: m = 140; break;
          case 161: m = 211; break;
          case 162: m = 176; break;
          case 163: m = 23; break;
          case 164: m = 124; break;
          case 165: m = 105; break;
          case 166: m = 164; break;
          case 167: m = 76; break;
          case 168: m = 98; break;
          case 169: m = 177; break;
          case 170: m = 147; break;
          case 171: m = 19; break;
          case 172: m = 84; break;
          case 173: m = 65; break;
          case 174: m = 15; break;
          case 175: m = 129; break;
          case 176: m = 81; break;
          case 177: m = 117; break;
          case 178: m = 189; break;
          case 179: m = 121; break;
          case 180: m = 122; break;
          case 181: m = 250; break;
          case 182: m = 108; break;
          case 183: m = 21; break;
          case 184: m = 245; break;
          case 185: m = 116; break;
          case 186: m = 58; break;
          case 187: m = 27; break;
          case 188: m = 103; break;
          case 189: m = 12; break;
          case 190: m = 204; break;
          case 191: m = 72; break;
          case 192: m = 159; break;
          case 193: m = 118; break;
          case 194: m = 196; break;
          case 195: m = 85; break;
          case 196: m = 132; break;
          case 197: m = 49; break;
          case 198: m = 61; break;
          case 199: m = 216; break;
          case 200: m = 102; break;
          case 201: m = 152; break;
          case 202: m = 162; break;
          case 203: m = 107; break;
          case 204: m = 16; break;
          case 205: m = 34; break;
          case 206: m = 145; break;
          case 207: m = 157; break;
          case 208: m = 74; break;
          case 209: m = 137; break;
          case 210: m = 207; break;
          case 211: m = 195; break;
          case 212: m = 56; break;
          case 213: m = 165; break;
          case 214: m = 18; break;
          case 215: m = 218; break;
          case 216: m = 97; break;
          case 217: m = 79; break;
          case 218: m = 221; break;
          case 219: m = 153; break;
          case 220: m = 180; break;
          case 221: m = 86; break;
          case 222: m = 233; break;
          case 223: m = 126; break;
          case 224: m = 64; break;
          case 225: m = 32; break;
          case 226: m = 143; break;
          case 227: m = 101; break;
          case 228: m = 238; break;
          case 229: m = 25; break;
          case 230: m = 213; break;
          case 231: m = 2; break;
          case 232: m = 241; break;
          case 233: m = 47; break;
          case 234: m = 142; break;
          case 235: m = 181; break;
          case 236: m = 11; break;
          case 237: m = 48; break;
          case 238: m = 8; break;
          case 239: m = 104; break;
          case 240: m = 123; break;
          case 241: m = 31; break;
          case 242: m = 114; break;
          case 243: m = 37; break;
          case 244: m = 225; break;
          case 245: m = 242; break;
          case 246: m = 210; break;
          case 247: m = 10; break;
          case 248: m = 99; break;
          case 249: m = 141; break;
          case 250: m = 158; break;
          case 251: m = 214; break;
          case 252: m = 100; break;
          case 253: m = 219; break;
          case 254: m = 53; break;
          default: m = 92; break;
        }
        // key state for the even positions
        int hh = (decKey & 0xFF) - m;
        if (hh < 0) hh += 256;
        // key state for the odd positions
        int hl = ((decKey & 0xFFFF) >>> 8) - m;
        if (hl < 0) hl += 256;
        // xor each character, then rotate the state and mix in the decoded character
        for (int j = 0; j < b.length; j++) {
          // Even positions use one key byte and odd positions the other. After each xor, that key
          // is rotated right by three bits within a byte and mixed with the decoded character, so
          // each character depends on the earlier ones of the same parity.
          if ((j % 2) == 0) {
            b[j] ^= hh;
            hh = (((hh >>> 3) | (hh << 5)) ^ b[j]) & 0xFF;
          } else {
            b[j] ^= hl;
            hl = (((hl >>> 3) | (hl << 5)) ^ b[j]) & 0xFF;
          }
        }
        // The interned string is stored so later calls return it directly.
        DECODED_CACHE[offset] = new String(b).intern();
      }
      return DECODED_CACHE[offset];
    }
    static {
      // two packed blocks of entries; each entry after the first is preceded by its length
      final String[] strings = new String[34];
      // Entries from both blocks go into strings in order, so block 0's entries take the low
      // indices and block 1's follow.
      int count = 0;
      final String[] blocks = { "", "" };
      // Only the first entry of each block has its length given here; the length of each later
      // entry is the character just before it.
      final int[] firstLengths = { 22, 16 };
      // Each block has its own key, which is combined with a cycling mask for every character.
      final int[] keys = { 168, 85 };
      for (int block = 0; block < blocks.length; block++) {
        final String packed = blocks[block];
        final int key = keys[block];
        int entryLength = firstLengths[block];
        // Starting at -1 lets the pre-increment land on 0. Example: the first entry is chars
        // 0..21, pos then becomes 22, the char there gives the next length L, and the next entry
        // is chars 23 up to 23+L.
        int pos = -1;
        while (true) {
          pos++;
          final char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
          int i = 0;
          do {
            int mv;
            // The mask cycles every 7 characters; example: index 9 uses 165, and with block key 85
            // the xor value is 85 ^ 165 = 240.
            switch (i % 7) {
              case 0: mv = 63; break;
              case 1: mv = 67; break;
              case 2: mv = 165; break;
              case 3: mv = 50; break;
              case 4: mv = 119; break;
              case 5: mv = 118; break;
              default: mv = 89; break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mv));
            i++;
          } while (i < chars.length);
          // count keeps rising across both blocks, so the blocks together may hold at most 34
          // entries.
          strings[count++] = new String(chars).intern();
          pos += entryLength;
          // The loop ends only when pos reaches the end exactly after an entry, so each block must
          // end with a complete entry.
          if (pos >= packed.length()) {
            break;
          }
          entryLength = packed.charAt(pos);
        }
      }
      ENCODED = strings;
      // Sized to match the table, with all slots null until decrypt fills them.
      DECODED_CACHE = new String[34];
    }
}
