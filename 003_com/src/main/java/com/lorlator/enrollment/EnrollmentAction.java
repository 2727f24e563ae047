/*
 * Runs the final step of an enrollment wizard: it builds the confirmation view, then enrolls each
 * chosen learner into each chosen section, or places those sections in the acting user's checkout.
 * Control enters through createEnrollmentView to render the step and through enrollStudents to act
 * on it. enrollStudents walks every learner × section pair, gives each pair its own commit or
 * rollback, and collects each learner's unsuccessful sections for the notices and summaries sent
 * at the end. The request parameter names and bundle keys come from decryptString, which decodes
 * entries of a static table that is filled once at class load.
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
 * Wizard action for the enrollment step; it is applicable under any access rights and keeps no
 * instance state, so each call works only from its arguments and the TransactionContext.
 */
final class EnrollmentAction extends Scope
{

    @Override
    public final String getFormName()
    {
        return "";
    }

    /**
     * The title resource key is an entry of the string table rather than a literal.
     */
    @Override
    public final String getTitleKey()
    {
        return decryptString(8059, 4901);
    }

    /**
     * Returning true unconditionally makes this step available regardless of the caller's access
     * rights.
     */
    @Override
    public final boolean isApplicable(AccessRights accessrights)
    {
        return true;
    }

    /**
     * Builds the enrollment step's view. It gathers the language bundles of the chosen items and
     * loads session- and enrollment-scope attribute values for the last item pair. When dynamic
     * attributes are enabled, it also renders the group-enrollment and transcript attribute
     * sections and a companion script. Everything is then handed to EnrollmentWizardView together
     * with the caller's arguments and the language choices parsed from the request.
     */
    @Override
    public final WizardView createEnrollmentView(TransactionContext transactioncontext, boolean groupEnrollment, boolean showPrices, boolean showCharges, List<String> messages, Map<String, UserName> userNames,
                                      Scope scope, int stepIndex, String formName, List<Course> courses, List<Pair<Enrollment, CourseItem>> items, List<WizardItem> wizardItems, int userCount, int itemCount, boolean dateEditable, boolean cartEnabled, Formatter formatter,
                                      Multimap<Course, ScheduleConflict> conflicts, AttributeDefinition attributeDefinition, Map<String, AttributeValue> attributeValues, Map<String, Permission> permissions, int maxUsers, Map<String, UserName> approverNames)
    {
        // Loops stop after one pass when the shared view contexts are unset.
        ViewContext[] contexts = Scope.viewContexts();
        // Holds (enrollment, bundle list) pairs, but only for items whose options enable language
        // bundles and that actually have at least one bundle; an item with the option on and an
        // empty list is left out.
        List languageBundles = new ArrayList();
        // These two keep the last pair seen by the loop. The attribute loading below uses their
        // ids and passes "" for an id when items is empty and they remain null.
        Enrollment enrollment = null;
        CourseItem courseitem = null;
        for(Pair pair : items)
        {
            enrollment = (Enrollment)pair.first;
            courseitem = (CourseItem)pair.second;
            if(enrollment.getOptions().hasLanguageBundles())
            {
                List bundles = enrollment.getLanguageBundles();
                if(bundles.size() >= 1)
                {
                    languageBundles.add(new Pair(enrollment, bundles));
                }
            }
            if(contexts == null)
            {
                break;
            }
        }

        // orNull means user may be null when the context carries no assignment; the attribute
        // loaders receive that null as is.
        User user = transactioncontext.assignment().orNull();
        AttributeDefinition attributedefinition = transactioncontext.getContextManager().getCatalog().getAttributeDefinition(AttributeScope.SESSION, transactioncontext.getConnection(), false);
        Map sessionValues = AttributeLoader.load(transactioncontext.getConnection(), transactioncontext.getContextManager(), user, attributedefinition.getAttributes(), AttributeScope.SESSION);
        CourseAttributeView r = CourseAttributeView.getInstance();
        // Enrollment-scope values are loaded for a single item and enrollment id pair, namely the
        // last one in items, not for each pair.
        Map enrollmentValues = r.loadValues(transactioncontext.getConnection(), attributedefinition, "", courseitem != null ? courseitem.getId() : "", enrollment != null ? enrollment.getId() : "");
        LookupEntry lookupentry = r.loadLookup(transactioncontext.getBundle());
        // With dynamic attributes disabled, editable is always true. Otherwise CourseAttributeView
        // decides for the ENROLLMENT_INFO group, except that unset shared view contexts force it
        // to true.
        boolean editable;
        if(transactioncontext.getContextManager().getSettings().getFeatures().isDynamicAttributesEnabled())
        {
            editable = r.isEditable(transactioncontext.getConnection(), transactioncontext.getBundle(), transactioncontext.getContextManager(), lookupentry, transactioncontext.assignment().orNull(), AttributeGroup.ENROLLMENT_INFO);
            if(contexts == null)
            {
                editable = true;
            }
        } else
        {
            editable = true;
        }
        // Collects whichever attribute sections render to non-null elements; when the feature is
        // off it stays empty and builder stays null, and the view receives both in that state.
        ElementContainer elementcontainer = new ElementContainer();
        AttributeDefinition attributedefinition1 = null;
        Element element = null;
        StringBuilder builder = null;
        if(transactioncontext.getContextManager().getSettings().getFeatures().isDynamicAttributesEnabled())
        {
            // The group-enrollment subset of the caller's definition is rendered without a value
            // map, so this section shows the attribute inputs only.
            attributedefinition1 = r.groupEnrollmentAttributes(attributeDefinition);
            Element groupElement = (new AttributeRenderer<>(null, attributedefinition1, null)).renderGroup(transactioncontext, true, AttributeGroup.GROUP_ENROLLMENT, permissions, false, transactioncontext.getDocumentRoot(), transactioncontext.timeZone(), decryptString(8014, -10926));
            if(groupElement != null)
            {
                elementcontainer.addElement(groupElement);
            }
            // The same variable is reused for the transcript subset, so the later render and
            // buildScript calls both operate on transcript attributes, and learner values for them
            // are loaded at TRANSCRIPT scope.
            attributedefinition1 = r.transcriptAttributes(attributeDefinition);
            Map learnerValues = AttributeLoader.load(transactioncontext.getConnection(), transactioncontext.getContextManager(), user, attributedefinition1.getAttributes(), AttributeScope.TRANSCRIPT);
            // The render call receives four value sources at once (learner, session,
            // caller-supplied and enrollment values) plus the last item's id and enrollment, so
            // each field can be filled from whichever source holds it.
            element = r.render(transactioncontext, attributedefinition1, attributedefinition, learnerValues, sessionValues, attributeValues, enrollmentValues, transactioncontext.getDocumentRoot(), transactioncontext.timeZone(), decryptString(8014, -10926), courseitem != null ? courseitem.getId() : "", enrollment, transactioncontext.getConnection(), editable, null, true, AttributeGroup.ENROLLMENT_INFO);
            if(element != null)
            {
                elementcontainer.addElement(element);
            }
            builder = r.buildScript(transactioncontext.getBundle(), transactioncontext.getConnection(), transactioncontext, courseitem != null ? courseitem.getId() : "", editable, attributedefinition1, learnerValues, enrollment != null ? enrollment.getId() : "", decryptString(8014, -10926));
        }
        // Language choices already in the request are parsed into an enrollment-id → language map,
        // so the view can show them again; enrollStudents reads the same parameter the same way.
        Map selectedLanguages = parseParameterPairs(transactioncontext);
        EnrollmentWizardView view = new EnrollmentWizardView(groupEnrollment, showPrices, showCharges, messages, userNames, scope, stepIndex, formName, courses, items, languageBundles, selectedLanguages, wizardItems, userCount, itemCount, dateEditable, cartEnabled, formatter, conflicts, attributeDefinition, attributeValues, permissions, maxUsers, approverNames, elementcontainer, builder);
        // Once a view context is current, the shared contexts are set to a non-null one-slot
        // array, so the loops in this class that stop early on null contexts go on to process
        // every element on later calls.
        if(ViewContext.current() != null)
        {
            Scope.setViewContexts(new ViewContext[1]);
        }
        return view;
    }

    /**
     * Reads three bundle entries and turns them into the notice message keys that
     * GuardFlags.create needs; both enrollStudents and sendResultNotices build their GuardFlags
     * this way. ResourceBundle.getString throws MissingResourceException when a key is absent.
     */
    private final List<String> readMessageKeys(ResourceBundle resourcebundle)
    {
        return EnrollmentNotices.messageKeys(resourcebundle.getString(decryptString(8019, 12864)), resourcebundle.getString(decryptString(8013, 23659)), resourcebundle.getString(decryptString(8017, -16048)));
    }

    /**
     * Turns the request's charge choices into ChargeSelection objects for the first pair only;
     * enrollOneSection later attaches these same selections to every learner and section. Each
     * charge id listed in the request becomes one selection only if its quantity parameter (the id
     * plus a fixed suffix) is above zero. For example, ids c1 and c2 with quantities 2 and 0 yield
     * a single selection for c1 with quantity 2. enrollStudents calls this only after it has
     * checked that the pair list is not empty.
     */
    private List<ChargeSelection> buildSelectedSections(TransactionContext transactioncontext, List<Pair<Enrollment, CourseItem>> list)
    {
        ContextManager appcontext = transactioncontext.getContextManager();
        Connection connection = transactioncontext.getConnection();
        ViewContext[] contexts = Scope.viewContexts();
        Pair<Enrollment, CourseItem> pair = list.get(0);
        Enrollment enrollment = pair.first;
        CourseItem courseitem = pair.second;
        // When the item's charge type is USE_MODULE_SETTING, charges come from the enrollment; in
        // every other case they come from the item's own map.
        Map map = courseitem.getChargeType() == ChargeType.USE_MODULE_SETTING ? enrollment.getCharges() : courseitem.getCharges();
        ArrayList arraylist = new ArrayList(map.size());
        String values[] = transactioncontext.getUtf8ParameterValues(decryptString(8031, -18987));
        for(int j = 0; j < values.length; j++)
        {
            String chargeId = values[j];
            if(transactioncontext.getIntParameter(chargeId + decryptString(8021, -28235)) > 0)
            {
                ChargeItem chargeitem = (ChargeItem)map.get(chargeId);
                // The user slot is left null here and filled per learner by forUser in
                // enrollOneSection. The amount is converted into the currency of the item's fee
                // cost.
                arraylist.add(new ChargeSelection(null, decryptString(8030, 16524), enrollment.getId(), courseitem.getId(), chargeId, chargeitem.getLabel().getText(transactioncontext.getBundle()), transactioncontext.getIntParameter(chargeId + decryptString(8021, -28235)), chargeitem.convert(courseitem.getFee(appcontext, connection).getCost().currency, chargeitem.getAmount())));
            }
            if(contexts == null)
            {
                break;
            }
        }

        return arraylist;
    }

    /**
     * Builds a map from the multi-valued request parameter. Each value is split at its first
     * space, so "E1 en US" gives key "E1" and value "en US". A value with no space, or whose first
     * character is a space, is skipped. When two values share a key, the later one replaces the
     * earlier.
     */
    private Map<String, String> parseParameterPairs(TransactionContext transactioncontext)
    {
        String values[] = transactioncontext.getUtf8ParameterValues(decryptString(8010, 9076));
        ViewContext[] contexts = Scope.viewContexts();
        HashMap hashmap = new HashMap();
        int j = values.length;
        for(int k = 0; k < j; k++)
        {
            String keyValue = values[k];
            // each value is "<key> <value>"
            int spaceIndex = keyValue.indexOf(" ");
            // spaceIndex is -1 when there is no space and 0 when the space leads; both fail this
            // test, so only values with a non-empty key are stored.
            if(spaceIndex > 0)
            {
                hashmap.put(keyValue.substring(0, spaceIndex), keyValue.substring(spaceIndex + 1));
            }
            if(contexts == null)
            {
                break;
            }
        }

        return hashmap;
    }

    /**
     * Entry point for the step's submission. After the early exits, it reads the option flags,
     * optionally computes schedule overlaps, and then tries each section for each learner. Cart
     * mode adds the section to the checkout; direct mode validates, checks conflicts and enrolls.
     * Each try commits or rolls back separately, and the unsuccessful sections are collected per
     * learner. Any Throwable, including a checked SQLException, leaves through rethrowUnchecked
     * without being wrapped.
     */
    @Override
    public final void enrollStudents(TransactionContext transactioncontext, List<User> users, List<Pair<Enrollment, CourseItem>> enrollments)
    {
        try {

        Connection conn = transactioncontext.getConnection();
        ContextManager appctx = transactioncontext.getContextManager();
        UserSession session = transactioncontext.getUserSession();
        MessageBundle bundle = transactioncontext.getBundle();
        ViewContext[] contexts = Scope.viewContexts();
        // Enrollment id → chosen language tag; processEnrollment receives the tag for each pair,
        // and it is null when the request did not name that enrollment.
        Map map = parseParameterPairs(transactioncontext);
        // When useCart is true, per-section notice logging is turned off (the !useCart arguments
        // below) and showEnrollmentResults renders the results page rather than sending summaries.
        boolean useCart = transactioncontext.getYnParameter(decryptString(8022, -2458), false);
        // This transaction code handles a finished checkout. It sends notices for the checkout's
        // selections and clears the checkout, and it does so before the users and enrollments are
        // checked, so it works even when both lists are empty.
        if(transactioncontext.getTxCode().equalsIgnoreCase(decryptString(8016, -30474)))
        {
            sendResultNotices(transactioncontext, session.getActingUserId().orNull());
            appctx.getCatalog().getCheckout(session.getUserId()).clear();
            return;
        }
        // With no learners or no sections the method returns without running the post processor or
        // showing any result.
        if(users.isEmpty())
            return;
        if(enrollments.isEmpty())
            return;
        String senderAddress = appctx.getSystemConfig().getMailConfig().getSenderAddress();
        List<String> messageKeys = readMessageKeys(bundle);
        GuardFlags gflag = GuardFlags.create(transactioncontext, senderAddress, messageKeys);
        // Learner → sections that did not succeed. LinkedHashMap keeps learners in processing
        // order for notifyLearners, and only learners with at least one failure get an entry.
        Map<User, List<CatalogEntry>> c;
        c = new LinkedHashMap<User, List<CatalogEntry>>();
        boolean addToCart = transactioncontext.getYnParameter(decryptString(8004, 28580));
        String remark = transactioncontext.getStringParameter(decryptString(8058, -15483));
        boolean overrideCapacity = transactioncontext.getYnParameter(decryptString(8025, -12899));
        List<EnrollmentResult> results = Lists.newArrayList();
        boolean skipConflictCheck = transactioncontext.getYnParameter(decryptString(8006, -497));
        // A schedule check needs the system-wide setting to be on and the skip parameter to be
        // absent or not set to yes.
        boolean scheduleCheck = appctx.getSystemSettings().isScheduleConflictCheckEnabled() && !skipConflictCheck;
        boolean overridePrerequisites = transactioncontext.getYnParameter(decryptString(8001, 29794));
        boolean sendNotification = transactioncontext.getYnParameter(decryptString(8023, -12847));
        Multimap multimap = null;
        List overlappingIds = null;
        List conflictTitles = null;
        if(scheduleCheck)
        {
            // Lists.transform gives a lazy view, so PatchStep is applied to a user each time an
            // element is read.
            List userIds = Lists.transform(users, new PatchStep(this));
            List sessionIds = collectSessionIds(enrollments);
            OverlapGrouper overlapgrouper = new OverlapGrouper(appctx, new AssignmentLoader(conn));
            // overlappingIds holds the keys among the collected session ids that overlap. The
            // multimap pairs a section id with the ids of users who conflict on it, which is how
            // reportConflict queries it.
            overlappingIds = overlapgrouper.findOverlappingKeys(sessionIds);
            multimap = overlapgrouper.groupOverlaps(sessionIds, userIds);
            conflictTitles = Lists.newArrayList();
            Iterator iterator = enrollments.iterator();
            // This loop gathers a formatted title for every chosen section whose id is among the
            // overlapping keys. reportConflict later joins these titles into its conflict message.
            do
            {
                if(!iterator.hasNext())
                {
                    break;
                }
                Pair pair = (Pair)iterator.next();
                CourseItem courseitem = (CourseItem)pair.second;
                if(overlappingIds.contains(courseitem.getId()))
                    conflictTitles.add(formatTitle(transactioncontext.getTitleAndIdFormat(), pair));
            } while(contexts != null);
        }
        // Charge selections exist only in cart mode; in direct mode the list stays null and
        // enrollOneSection is never reached.
        List chargeSelections = null;
        if(addToCart)
        {
            chargeSelections = buildSelectedSections(transactioncontext, enrollments);
        }
        // Start and end timestamps read from the request; createCourseEnrollment applies each one
        // only when it is non-null.
        Timestamp t = EKPDate.getTimestamp(decryptString(8029, -11693), transactioncontext.getRequest(), transactioncontext.calendarFactory());
        Timestamp t1 = EKPDate.getTimestamp(decryptString(8009, 5186), transactioncontext.getRequest(), transactioncontext.calendarFactory());
        // k counts sections that ended in success and total counts the sections attempted, and
        // they are passed on as summarize(i, j). For example, 2 learners × 3 sections with 4
        // successes gives k = 4 and total = 6. A section whose processing throws adds to neither
        // count.
        int k = 0;
        int total = 0;
        // A single map is shared by every processEnrollment call in this request and is passed on
        // to the enrollment processor each time.
        HashMap<String,String> sectionMessages = new HashMap();
        for(User user : users)
        {
            BaseLogger.getDefaultLogger().debug(decryptString(8020, -14042) + user.getUserId() + decryptString(8008, -28448));
            // Sections for this learner that did not end in success; they become the learner's
            // entry in c.
            List stuEnrolled = new ArrayList();
            for(Pair pair : enrollments)
            {
                Enrollment enrollment = (Enrollment)pair.first;
                CourseItem courseitem2 = (CourseItem)pair.second;
                // each section is enrolled in its own transaction
                try {
                    // Any work still pending is committed first. Auto-commit is then turned off,
                    // so this section's writes can be committed or rolled back as one unit.
                    if (!transactioncontext.getConnection().getAutoCommit())
                        transactioncontext.getConnection().commit();
                    transactioncontext.getConnection().setAutoCommit(false);
                    // In cart mode only the ADDED result is committed and counted as a success.
                    // Every other result is rolled back and recorded as a failure, and no
                    // EnrollmentResult is created in this mode.
                    if (addToCart) {
                        CartResult cartItem = enrollOneSection(conn, appctx, session, transactioncontext.assignment().orNull(), bundle, gflag, chargeSelections, user, enrollment, courseitem2);
                        if (cartItem == CartResult.ADDED) {
                            transactioncontext.getConnection().commit();
                            k++;
                        } else {
                            stuEnrolled.add(courseitem2);
                            transactioncontext.getConnection().rollback();
                        }
                        total++;
                    } else {
                        // A learner's section is marked as a schedule conflict only when
                        // validation passes so far and reportConflict reports a conflict;
                        // processEnrollment is then skipped. On this path there is no explicit
                        // commit or rollback, and the finally block's setAutoCommit(true) commits
                        // whatever the transaction holds, as JDBC specifies when auto-commit is
                        // switched during a transaction.
                        if (scheduleCheck) {
                            EnrollmentStatus enrollmentstatus3 = runEnrollmentCheck(transactioncontext, user, enrollment, courseitem2, remark, (String) map.get(enrollment.getId()), overrideCapacity, overridePrerequisites, sendNotification, t, t1);
                            if (enrollmentstatus3 == EnrollmentStatus.VALIDATION_OK_SO_FAR
                                    && reportConflict(user, courseitem2, gflag, multimap, bundle, overlappingIds, conflictTitles, !useCart)) {
                                stuEnrolled.add(courseitem2);
                                total++;
                                results.add(new EnrollmentResult(user, pair, EnrollmentStatus.ENROLLMENT_SESSION_SCHEDULE_CONFLICT));
                                continue;
                            }
                        }
                        // processEnrollment reports waitlisted and pending-approval outcomes as
                        // SUCCESSFUL, so those sections are committed and counted as successes
                        // too.
                        EnrollmentStatus enrollmentstatus = processEnrollment(transactioncontext, user, courseitem2, gflag, remark, t, overrideCapacity, overridePrerequisites, sendNotification, (String) map.get(enrollment.getId()), t1, !useCart, sectionMessages);
                        if (enrollmentstatus == EnrollmentStatus.SUCCESSFUL) {
                            transactioncontext.getConnection().commit();
                            k++;
                        } else {
                            stuEnrolled.add(courseitem2);
                            transactioncontext.getConnection().rollback();
                        }
                        results.add(new EnrollmentResult(user, pair, enrollmentstatus));
                        total++;
                    }
                    // The thread yields after each section, between the per-section transactions.
                    Thread.yield();
                } catch (Exception exception) {
                    // A failed section is printed and rolled back, then skipped: it adds to
                    // neither counter, gets no EnrollmentResult and is not added to stuEnrolled.
                    // The loop then moves on to the next section.
                    exception.printStackTrace();
                    try {
                        transactioncontext.getConnection().rollback();
                    } catch(Exception ignored) { }
                }
                finally {
                    // Auto-commit is restored after every section, whether it succeeded, failed or
                    // threw, so the connection leaves the loop in auto-commit mode.
                    try {
                        transactioncontext.getConnection().setAutoCommit(true);
                    } catch (SQLException ignored) {
                    }
                }
                if(contexts == null)
                {
                    break;
                }
            }

            // Only learners with at least one unsuccessful section get an entry, so c is empty
            // when everything succeeded.
            if(!stuEnrolled.isEmpty())
                c.put(user, stuEnrolled);
            if(contexts == null)
            {
                break;
            }
        }

        // The post processor runs once, after all learners and sections, on the shared connection.
        appctx.getPostProcessor().process(conn);
        // In cart mode nothing is summarized here; the checkout keeps the added sections, and
        // notices follow when the checkout-completion transaction code arrives.
        if(!addToCart)
        {
            // The first pair is passed along as the reference item for the results view.
            showEnrollmentResults(transactioncontext, gflag, k, total, c, senderAddress, this, useCart, results, enrollments.get(0));
        }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * In direct mode (useCart false) it summarizes the counts in gflag, mails the summary from the
     * assignment's user and notifies learners about their failed sections. It returns there when
     * view contexts are set. Otherwise, including every time useCart is true, it appends the
     * rendered EnrollmentResultView to the page buffer.
     */
    private void showEnrollmentResults(TransactionContext transactioncontext, GuardFlags gflag, int i, int j, Map<User,List<CatalogEntry>> c, String sender, Scope email,
                                       boolean useCart, List<EnrollmentResult> results, Pair<Enrollment, CourseItem> pair)
    {
        ViewContext[] contexts = Scope.viewContexts();
        if(!useCart)
        {
            gflag.summarize(i, j);
            EnrollmentNotices.sendSummary(transactioncontext.getConnection(), transactioncontext.assignmentId().get(), sender, transactioncontext.getLocale(), this);
            // The last argument is true when the request parameter named by that table entry is
            // absent or empty.
            notifyLearners(transactioncontext, c, i, j, Values.isEmpty(transactioncontext.getStringParameterIgnoreCase(decryptString(8028, 31933), "")));
            if(contexts != null)
            {
                return;
            }
        }
        // The page buffer receives the rendered result view; the string returned by toString is
        // not used.
        transactioncontext.getPageBuffer().append(new EnrollmentResultView(transactioncontext, results, pair).render()).toString();
    }

    /**
     * Handles one cart-mode section for one learner. If the acting owner may not enroll in the
     * catalog entry, it logs a denial notice and returns UNKNOWN, which enrollStudents treats as a
     * failure and rolls back. Otherwise it adds the section to the acting session's checkout for
     * the learner, logs the checkout result, and on ADDED attaches every charge selection for this
     * learner, logging each charge result as well.
     */
    private CartResult enrollOneSection(Connection conn, ContextManager appcontext, UserSession session, User owner, ResourceBundle bundle, GuardFlags gFlag, List<ChargeSelection> listA, User learner, Enrollment enrollment, CourseItem courseitem)
    {
        ViewContext[] contexts = Scope.viewContexts();
        CatalogEntry catalog = CatalogAccess.toEntry(enrollment, courseitem);
        // Access is checked against owner, the user of the context's assignment, not against the
        // learner.
        if(!CatalogAccess.canEnroll(appcontext, conn, owner, catalog))
        {
            EnrollmentNotices.log(gFlag, bundle.getString(decryptString(8005, 30339)), new Object[] {
                    learner.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), bundle.getString(decryptString(8015, -31253))
            });
            String deniedNotice = EnrollmentNotices.format(learner.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), bundle.getString(decryptString(8015, -31253)));
            gFlag.append(deniedNotice);
            // UNKNOWN stands for any non-ADDED result; the denial reason is recorded only in the
            // notices.
            return CartResult.UNKNOWN;
        }

        // The checkout belongs to the acting session's user, while the selection is made for the
        // learner, with the wizard assignment type and the path given by CatalogAccess.findPath.
        CartResult e = appcontext.getCatalog().getCheckout(session.getUserId()).add(appcontext, conn, courseitem, learner.getUserId(), CatalogAccess.findPath(conn, appcontext, enrollment, courseitem, owner), Action.ENROLL, null, AssignmentType.ENROLL_WIZARD, null, "");
        String message = e.getMessage(bundle);
        EnrollmentNotices.log(gFlag, bundle.getString(decryptString(8005, 30339)), new Object[] {
                learner.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), message
        });
        String notice = EnrollmentNotices.format(learner.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), message);
        gFlag.append(notice);

        if(CartResult.ADDED.equals(e))
        {
            for(Iterator iterator = listA.iterator(); iterator.hasNext();)
            {
                ChargeSelection x = (ChargeSelection)iterator.next();
                // forUser's result replaces the shared list entry in this local variable only; the
                // list itself is unchanged and is reused for the next learner and section.
                x = x.forUser(learner.getUserId());
                message = appcontext.getCatalog().getCheckout(session.getUserId()).addCharge(appcontext, x, learner.getUserId(), Action.ENROLL).getMessage(bundle);
                EnrollmentNotices.log(gFlag, bundle.getString(decryptString(8005, 30339)), new Object[] {
                        learner.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), message
                });
                String chargeNotice = EnrollmentNotices.format(learner.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), message);
                gFlag.append(chargeNotice);
                if(contexts == null)
                {
                    break;
                }
            }

        }
        return e;
    }

    /**
     * Enrolls one learner in one section directly. It builds the CourseEnrollment and calls enroll
     * on the processor, passing an e-signature taken from the context and an access checker for
     * the learner. On success it writes a transcript record for items of type TRANSCRIPT_ON_ENROLL
     * and saves dynamic attribute values. For either pending-approval status it schedules the
     * approval. When logDetails is true it records the outcome. Finally SUCCESSFUL, WAITLISTED and
     * PENDING_APPROVAL are folded into SUCCESSFUL.
     */
    private final EnrollmentStatus processEnrollment(TransactionContext transactioncontext, User user, CourseItem courseitem, GuardFlags gflag, String remark, Timestamp t, boolean overrideCapacity, boolean overridePrerequisites,
                                               boolean sendNotification, String languageTag, Timestamp t1, boolean logDetails, Map<String, String> sectionMessages)
    {
        ContextManager appcontext = transactioncontext.getContextManager();
        Connection c = transactioncontext.getConnection();
        CalendarFactory calendarfactory = transactioncontext.calendarFactory();
        MessageBundle bundle = transactioncontext.getBundle();
        String assignmentId = transactioncontext.assignmentId().get();
        BaseLogger.getDefaultLogger().debug(decryptString(8027, -10941) + courseitem.getTitle() + decryptString(8024, -19272) + courseitem.getId() + decryptString(8000, -21250));
        if(logDetails)
        {
            EnrollmentNotices.log(gflag, bundle.getString(decryptString(8018, 23948)), new Object[] {
                    user.getDisplayName(), courseitem.getTitle(), courseitem.getCode()
            });
        }
        // The course is fetched from the course cache by the item's course id and becomes the
        // Enrollment whose language bundles and learning object createCourseEnrollment uses.
        CourseEnrollment courseenrollment = createCourseEnrollment(transactioncontext, user, appcontext.getCourseCache().getCourse(c, courseitem.getCourseId()), courseitem, remark, languageTag, overrideCapacity, overridePrerequisites, sendNotification, t, t1);
        EnrollmentStatus enrollmentstatus = appcontext.getEnrollmentProcessor(ESignature.forContext(transactioncontext), AccessChecker.forUser(appcontext, c, user)).enroll(c, courseenrollment, sectionMessages);
        if(enrollmentstatus == EnrollmentStatus.SUCCESSFUL)
        {
            // The transcript record is created under the enrollment's parent id, together with the
            // enrollment details loaded on the same connection.
            if(courseitem.getType() == Module.TRANSCRIPT_ON_ENROLL)
            {
                (new TranscriptDao(c, appcontext.getCatalog())).createRecord(courseenrollment.getParentId(), appcontext, DataAccessFactory.getHandler(appcontext, assignmentId), user, courseenrollment.loadDetails(c), TranscriptSource.ENROLLMENT_WIZARD, null);
            }
            if(transactioncontext.getContextManager().getSettings().getFeatures().isDynamicAttributesEnabled())
            {
                // Attribute values are saved against the id of the new enrollment, so this happens
                // only after enroll has succeeded.
                CourseAttributeView.getInstance().saveValues(transactioncontext, courseenrollment.getId());
            }
        }
        // The approval is rooted at the parent enrollment when there is one, and otherwise at this
        // enrollment's own id.
        if(enrollmentstatus == EnrollmentStatus.PENDING_APPROVAL
        || enrollmentstatus == EnrollmentStatus.PENDING_APPROVAL_NO_APPRAISER)
            CourseScheduleFactory.scheduleApproval(appcontext, c, courseenrollment, appcontext.getSettings().getApprovalSettings(), appcontext.getMailer(), calendarfactory, appcontext.getSystemSettings(), null, false, courseitem.getApprovalPath(), courseenrollment.getParentId() == null ? courseenrollment.getId() : courseenrollment.getParentId());
        if(logDetails)
        {
            // The notice uses the status description from before the folding below, so a
            // waitlisted learner is reported as waitlisted even though the caller receives
            // SUCCESSFUL.
            EnrollmentNotices.log(gflag, bundle.getString(decryptString(8005, 30339)), new Object[] {
                    user.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), bundle.getString(enrollmentstatus.descBundleKey)
            });
            String notice = EnrollmentNotices.format(user.getDisplayName(), courseitem.getTitle(), courseitem.getCode(), bundle.getString(enrollmentstatus.descBundleKey));
            gflag.append(notice);
        }
        // For example, WAITLISTED comes back as SUCCESSFUL and gets committed.
        // PENDING_APPROVAL_NO_APPRAISER is not folded, so enrollStudents rolls that section back
        // and lists it as unsuccessful.
        if(enrollmentstatus == EnrollmentStatus.SUCCESSFUL
        || enrollmentstatus == EnrollmentStatus.WAITLISTED
        || enrollmentstatus == EnrollmentStatus.PENDING_APPROVAL)
        {

            enrollmentstatus = EnrollmentStatus.SUCCESSFUL;
        }
        return enrollmentstatus;
    }

    /**
     * Builds, but does not save, the CourseEnrollment for a learner and section. The learning
     * object is the bundle matching languageTag when the enrollment has language bundles and a tag
     * was given; otherwise it is the enrollment's default object for the learner and section. The
     * enrollment's defaults are applied before the caller's remark, overrides, notification flag
     * and dates are set.
     */
    private CourseEnrollment createCourseEnrollment(TransactionContext transactioncontext, User user, Enrollment p, CourseItem c1, String remark, String languageTag, boolean overrideCapacity, boolean overridePrerequisites, boolean sendNotification, Timestamp t, Timestamp t1) {
        ContextManager appcontext = transactioncontext.getContextManager();
        Connection c = transactioncontext.getConnection();
        LearningObject lo = null;
        boolean useDefaultLanguage = true;
        if(p.getOptions().hasLanguageBundles() && languageTag != null)
        {
            lo = p.findLanguageBundle(languageTag).orNull();
            // useDefaultLanguage becomes false only when a matching bundle was found; a tag with
            // no match, such as "de" on an enrollment without a German bundle, falls back to the
            // default object with the flag still true.
            useDefaultLanguage = lo == null;
        }
        if(lo == null)
            lo = p.getLearningObject(user, c1.getId(), c);
        CourseEnrollment courseenrollment = new CourseEnrollment(user, p, c1.getId(), lo, appcontext.getIdGenerator(), transactioncontext.assignmentId().get());
        courseenrollment.setAssignmentType(AssignmentType.ENROLL_WIZARD);
        // Defaults are applied before the explicit setters, so the values set afterwards are the
        // ones the object keeps.
        courseenrollment.applyDefaults(c, appcontext.getConfiguration().getEnrollmentDefaults());
        courseenrollment.setOrganizationId(user.getProfile().getOrganization().getId());
        courseenrollment.setRemark(remark);
        courseenrollment.setOverrideCapacity(overrideCapacity);
        courseenrollment.setOverridePrerequisites(overridePrerequisites);
        courseenrollment.setSendNotification(sendNotification);
        courseenrollment.setUseDefaultLanguage(useDefaultLanguage);
        // The date-specified flag is raised only when an explicit start timestamp was given; a
        // null end timestamp leaves the end date as the defaults left it.
        if(t != null)
        {
            courseenrollment.setEnrollmentDate(t);
            courseenrollment.setDateSpecified(true);
        }
        if(t1 != null)
            courseenrollment.setEndDate(t1);
        return courseenrollment;
    }

    /**
     * Validates a learner's section without enrolling. It builds a CourseEnrollment the same way
     * and runs the processor's validate against the enrollment's session and eligibility, using an
     * e-signature built from a null token. enrollStudents goes on to the conflict check only when
     * the result is VALIDATION_OK_SO_FAR.
     */
    private EnrollmentStatus runEnrollmentCheck(TransactionContext transactioncontext, User user, Enrollment p, CourseItem c1, String remark, String languageTag, boolean overrideCapacity, boolean overridePrerequisites, boolean sendNotification, Timestamp t, Timestamp t1) {
        ContextManager appcontext = transactioncontext.getContextManager();
        Connection c = transactioncontext.getConnection();
        CourseEnrollment courseenrollment = createCourseEnrollment(transactioncontext, user, p, c1, remark, languageTag, overrideCapacity, overridePrerequisites, sendNotification, t1, t1);
        Course3 cs = appcontext.getEnrollmentProcessor(ESignature.forToken((String) null), AccessChecker.forUser(appcontext, c, user));
        CourseSession cc2 = courseenrollment.getSession(c);
        return cs.validate(courseenrollment, c, cc2, courseenrollment.getEligibility(appcontext.getSystemSettings(), p, cc2));
    }

    /**
     * Sends the notices for a completed checkout, working from the session user's checkout
     * selections. It counts successes (j) and all selections (k), logs and appends a notice for
     * each selection, and groups unsuccessful catalog entries by learner. It then summarizes,
     * mails the summary from actingUserId and notifies learners. For example, selections A-fail,
     * A-ok, B-fail store [first] for A and [third] for B, giving j = 1 and k = 3.
     */
    private final void sendResultNotices(TransactionContext transactioncontext, String actingUserId)
    {
        Connection conn = transactioncontext.getConnection();
        ContextManager appctx = transactioncontext.getContextManager();
        Checkout checkout = appctx.getCatalog().getCheckout(transactioncontext.getUserSession().getUserId());
        ResourceBundle bundle = transactioncontext.getBundle();
        Locale ll = transactioncontext.getLocale();
        String senderAddress = appctx.getSystemConfig().getMailConfig().getSenderAddress();
        List<String> messageKeys = readMessageKeys(bundle);
        GuardFlags gflag = GuardFlags.create(transactioncontext, senderAddress, messageKeys);
        Map<User, List<CatalogEntry>> c;
        c = new LinkedHashMap<User, List<CatalogEntry>>();
        ViewContext[] contexts = Scope.viewContexts();
        List<Selection> selection_list = checkout.getSelections();
        List aLs = new ArrayList();
        int j = 0;
        int k = 0;
        String groupUserId = "";
        // groupUserId starts as the first selection's user, so the first pass through the loop
        // does not trigger a flush.
        if(selection_list != null && !selection_list.isEmpty())
        {
            groupUserId = selection_list.get(0).getUserId();
        }
        for(Selection selection1 : selection_list)
        {
            String userId = selection1.getUserId();
            String courseId = selection1.getItem().getCourseId();
            String sessionCode = selection1.getItem().getSessionCode();
            String sTitle = appctx.getCourseCache().getCourse(conn, courseId).getTitle();
            BaseLogger.getDefaultLogger().debug(decryptString(8007, 16040) + sTitle + decryptString(8002, -20457) + actingUserId + decryptString(8000, -21250));
            BaseLogger.getDefaultLogger().debug(decryptString(8003, 5128) + sTitle + decryptString(8024, -19272) + sessionCode + decryptString(8000, -21250));
            // failed selections are grouped per learner
            if(!groupUserId.equals(userId))
            {
                if(!aLs.isEmpty())
                {
                    List<CatalogEntry> calist = aLs;
                    User learner = User.load(appctx, conn, groupUserId);
                    c.put(learner, calist);
                }
                aLs = new ArrayList();
            }
            if(selection1.getStatus() == EnrollmentStatus.SUCCESSFUL)
            {
                j++;
            } else
            {
                aLs.add(selection1.getItem().catalogEntry);
            }
            EnrollmentNotices.log(gflag, bundle.getString(decryptString(8011, -13219)), new Object[] {
                    sTitle, sessionCode, userId, actingUserId
            });
            EnrollmentNotices.log(gflag, bundle.getString(decryptString(8005, 30339)), new Object[] {
                    UserHelper.DISPLAY_NAME.lookup(transactioncontext.getConnection(), userId, appctx), sTitle, sessionCode, bundle.getString(selection1.getStatus().descBundleKey)
            });
            String notice = EnrollmentNotices.format(UserHelper.DISPLAY_NAME.lookup(transactioncontext.getConnection(), userId, appctx), sTitle, sessionCode, bundle.getString(selection1.getStatus().descBundleKey));
            gflag.append(notice);
            k++;
            // groupUserId tracks the user of the previous selection, which is what the change test
            // compares against.
            groupUserId = userId;
            if(contexts == null)
                break;
        }

        // The loop flushes a learner only when the user changes, so the failures of the last run
        // are stored here.
        if(!aLs.isEmpty())
        {
            List<CatalogEntry> calist = aLs;
            User learner = User.load(appctx, conn, groupUserId);
            c.put(learner, calist);
        }
        // The counts have the same order as in direct mode: successes first, then all selections
        // handled.
        gflag.summarize(j, k);
        EnrollmentNotices.sendSummary(conn, actingUserId, senderAddress, ll, this);
        notifyLearners(transactioncontext, c, j, k, Values.isEmpty(transactioncontext.getStringParameterIgnoreCase(decryptString(8028, 31933), "")));
    }

    /**
     * Decides whether a section counts as a schedule conflict for a learner. It returns true when
     * the multimap holds this section with this learner. It also returns true whenever
     * overlappingIds is non-empty, even if that overlap involves other sections. For example,
     * overlapping ids [S2] make a check of S1 return true with the joined-titles message. It
     * returns false only when no overlaps were found. When log is false nothing is recorded, but
     * the result is the same.
     */
    private boolean reportConflict(User user, CourseItem courseitem, GuardFlags gflag, Multimap<String, String> multimap, ResourceBundle bundle, List<String> overlappingIds, List<String> conflictTitles, boolean log)
    {
        String userName = user.getDisplayName();
        String title = courseitem.getTitle();
        String code = courseitem.getCode();
        if(multimap.containsEntry(courseitem.getId(), user.getUserId()))
        {
            if(log)
            {
                EnrollmentNotices.log(gflag, bundle.getString(decryptString(8018, 23948)), new Object[] {
                        userName, title, code
                });
                EnrollmentNotices.log(gflag, bundle.getString(decryptString(8005, 30339)), new Object[] {
                        userName, title, code, bundle.getString(decryptString(8026, -6775))
                });
                String message = EnrollmentNotices.format(userName, title, code, bundle.getString(decryptString(8026, -6775)));
                gflag.append(message);
            }
            return true;
        }
        if(!overlappingIds.isEmpty())
        {
            if(log)
            {
                EnrollmentNotices.log(gflag, bundle.getString(decryptString(8018, 23948)), new Object[] {
                        userName, title, code
                });
                EnrollmentNotices.log(gflag, bundle.getString(decryptString(8005, 30339)), new Object[] {
                        userName, title, code, bundle.getString(decryptString(8026, -6775))
                });
                // The message lists every overlapping section's title, joined with an empty
                // separator, through a bundle pattern with a single placeholder.
                String message = EnrollmentNotices.format(userName, title, code, MessageFormat.format(bundle.getString(decryptString(8012, -27288)), new Object[] {
                        Joiner.on("").join(conflictTitles)
                }));
                gflag.append(message);
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The table of encoded entries produced by the static initializer, with 34 slots;
     * decryptString indexes it.
     */
    private static final String decodedStrings[];
    /**
     * The decoded strings, filled lazily slot by slot the first time each index is requested and
     * reused after that.
     */
    private static final String decodedCache[];

    // Decodes and caches an entry of the string table; the second argument seeds the key.
    private static String decryptString(int i, int j)
    {
        // The table index is the low 16 bits of i XOR 0x1f5a. For example, 8059 ^ 0x1f5a = 0x21 =
        // 33, the last slot, and 8000 maps to 26; the calls in this class use ids 8000 to 8031,
        // 8058 and 8059, which land on slots 0 to 33.
        int index = (i ^ 0x1f5a) & 0xffff;
        if (decodedCache[index] == null) {
            char[] chars = decodedStrings[index].toCharArray();
            int k;
            // The low byte of the entry's first character selects a starting offset k from this
            // table; a low byte of 255 falls to the default.
            switch (chars[0] & 0xff) {
                case 0:
                    k = 95;
                    break;
                case 1:
                    k = 22;
                    break;
                case 2:
                    k = 24;
                    break;
                case 3:
                    k = 49;
                    break;
                case 4:
                    k = 217;
                    break;
                case 5:
                    k = 146;
                    break;
                case 6:
                    k = 163;
                    break;
                case 7:
                    k = 85;
                    break;
                case 8:
                    k = 214;
                    break;
                case 9:
                    k = 82;
                    break;
                case 10:
                    k = 60;
                    break;
                case 11:
                    k = 93;
                    break;
                case 12:
                    k = 231;
                    break;
                case 13:
                    k = 3;
                    break;
                case 14:
                    k = 161;
                    break;
                case 15:
                    k = 223;
                    break;
                case 16:
                    k = 15;
                    break;
                case 17:
                    k = 238;
                    break;
                case 18:
                    k = 149;
                    break;
                case 19:
                    k = 69;
                    break;
                case 20:
                    k = 170;
                    break;
                case 21:
                    k = 13;
                    break;
                case 22:
                    k = 64;
                    break;
                case 23:
                    k = 70;
                    break;
                case 24:
                    k = 142;
                    break;
                case 25:
                    k = 79;
                    break;
                case 26:
                    k = 176;
                    break;
                case 27:
                    k = 135;
                    break;
                case 28:
                    k = 145;
                    break;
                case 29:
                    k = 160;
                    break;
                case 30:
                    k = 54;
                    break;
                case 31:
                    k = 21;
                    break;
                case 32:
                    k = 66;
                    break;
                case 33:
                    k = 128;
                    break;
                case 34:
                    k = 246;
                    break;
                case 35:
                    k = 119;
                    break;
                case 36:
                    k = 27;
                    break;
                case 37:
                    k = 37;
                    break;
                case 38:
                    k = 209;
                    break;
                case 39:
                    k = 182;
                    break;
                case 40:
                    k = 11;
                    break;
                case 41:
                    k = 63;
                    break;
                case 42:
                    k = 7;
                    break;
                case 43:
                    k = 188;
                    break;
                case 44:
                    k = 167;
                    break;
                case 45:
                    k = 51;
                    break;
                case 46:
                    k = 84;
                    break;
                case 47:
                    k = 123;
                    break;
                case 48:
                    k = 12;
                    break;
                case 49:
                    k = 100;
                    break;
                case 50:
                    k = 248;
                    break;
                case 51:
                    k = 191;
                    break;
                case 52:
                    k = 143;
                    break;
                case 53:
                    k = 133;
                    break;
                case 54:
                    k = 147;
                    break;
                case 55:
                    k = 103;
                    break;
                case 56:
                    k = 78;
                    break;
                case 57:
                    k = 186;
                    break;
                case 58:
                    k = 73;
                    break;
                case 59:
                    k = 228;
                    break;
                case 60:
                    k = 151;
                    break;
                case 61:
                    k = 218;
                    break;
                case 62:
                    k = 6;
                    break;
                case 63:
                    k = 5;
                    break;
                case 64:
                    k = 187;
                    break;
                case 65:
                    k = 162;
                    break;
                case 66:
                    k = 204;
                    break;
                case 67:
                    k = 58;
                    break;
                case 68:
                    k = 148;
                    break;
                case 69:
                    k = 252;
                    break;
                case 70:
                    k = 141;
                    break;
                case 71:
                    k = 241;
                    break;
                case 72:
                    k = 88;
                    break;
                case 73:
                    k = 65;
                    break;
                case 74:
                    k = 243;
                    break;
                case 75:
                    k = 235;
                    break;
                case 76:
                    k = 68;
                    break;
                case 77:
                    k = 230;
                    break;
                case 78:
                    k = 42;
                    break;
                case 79:
                    k = 102;
                    break;
                case 80:
                    k = 229;
                    break;
                case 81:
                    k = 174;
                    break;
                case 82:
                    k = 71;
                    break;
                case 83:
                    k = 112;
                    break;
                case 84:
                    k = 110;
                    break;
                case 85:
                    k = 226;
                    break;
                case 86:
                    k = 233;
                    break;
                case 87:
                    k = 239;
                    break;
                case 88:
                    k = 55;
                    break;
                case 89:
                    k = 178;
                    break;
                case 90:
                    k = 134;
                    break;
                case 91:
                    k = 150;
                    break;
                case 92:
                    k = 183;
                    break;
                case 93:
                    k = 185;
                    break;
                case 94:
                    k = 200;
                    break;
                case 95:
                    k = 26;
                    break;
                case 96:
                    k = 222;
                    break;
                case 97:
                    k = 2;
                    break;
                case 98:
                    k = 138;
                    break;
                case 99:
                    k = 105;
                    break;
                case 100:
                    k = 224;
                    break;
                case 101:
                    k = 125;
                    break;
                case 102:
                    k = 52;
                    break;
                case 103:
                    k = 242;
                    break;
                case 104:
                    k = 59;
                    break;
                case 105:
                    k = 181;
                    break;
                case 106:
                    k = 199;
                    break;
                case 107:
                    k = 192;
                    break;
                case 108:
                    k = 130;
                    break;
                case 109:
                    k = 137;
                    break;
                case 110:
                    k = 56;
                    break;
                case 111:
                    k = 153;
                    break;
                case 112:
                    k = 197;
                    break;
                case 113:
                    k = 144;
                    break;
                case 114:
                    k = 46;
                    break;
                case 115:
                    k = 118;
                    break;
                case 116:
                    k = 104;
                    break;
                case 117:
                    k = 98;
                    break;
                case 118:
                    k = 39;
                    break;
                case 119:
                    k = 164;
                    break;
                case 120:
                    k = 76;
                    break;
                case 121:
                    k = 16;
                    break;
                case 122:
                    k = 81;
                    break;
                case 123:
                    k = 169;
                    break;
                case 124:
                    k = 18;
                    break;
                case 125:
                    k = 74;
                    break;
                case 126:
                    k = 168;
                    break;
                case 127:
                    k = 159;
                    break;
                case 128:
                    k = 193;
                    break;
                case 129:
                    k = 158;
                    break;
                case 130:
                    k = 245;
                    break;
                case 131:
                    k = 194;
                    break;
                case 132:
                    k = 47;
                    break;
                case 133:
                    k = 152;
                    break;
                case 134:
                    k = 86;
                    break;
                case 135:
                    k = 61;
                    break;
                case 136:
                    k = 38;
                    break;
                case 137:
                    k = 121;
                    break;
                case 138:
                    k = 75;
                    break;
                case 139:
                    k = 53;
                    break;
                case 140:
                    k = 43;
                    break;
                case 141:
                    k = 19;
                    break;
                case 142:
                    k = 30;
                    break;
                case 143:
                    k = 80;
                    break;
                case 144:
                    k = 140;
                    break;
                case 145:
                    k = 219;
                    break;
                case 146:
                    k = 117;
                    break;
                case 147:
                    k = 175;
                    break;
                case 148:
                    k = 205;
                    break;
                case 149:
                    k = 120;
                    break;
                case 150:
                    k = 126;
                    break;
                case 151:
                    k = 210;
                    break;
                case 152:
                    k = 45;
                    break;
                case 153:
                    k = 154;
                    break;
                case 154:
                    k = 23;
                    break;
                case 155:
                    k = 8;
                    break;
                case 156:
                    k = 87;
                    break;
                case 157:
                    k = 208;
                    break;
                case 158:
                    k = 253;
                    break;
                case 159:
                    k = 203;
                    break;
                case 160:
                    k = 250;
                    break;
                case 161:
                    k = 216;
                    break;
                case 162:
                    k = 29;
                    break;
                case 163:
                    k = 190;
                    break;
                case 164:
                    k = 184;
                    break;
                case 165:
                    k = 4;
                    break;
                case 166:
                    k = 0;
                    break;
                case 167:
                    k = 202;
                    break;
                case 168:
                    k = 165;
                    break;
                case 169:
                    k = 10;
                    break;
                case 170:
                    k = 155;
                    break;
                case 171:
                    k = 221;
                    break;
                case 172:
                    k = 213;
                    break;
                case 173:
                    k = 62;
                    break;
                case 174:
                    k = 40;
                    break;
                case 175:
                    k = 90;
                    break;
                case 176:
                    k = 28;
                    break;
                case 177:
                    k = 77;
                    break;
                case 178:
                    k = 108;
                    break;
                case 179:
                    k = 171;
                    break;
                case 180:
                    k = 166;
                    break;
                case 181:
                    k = 33;
                    break;
                case 182:
                    k = 14;
                    break;
                case 183:
                    k = 129;
                    break;
                case 184:
                    k = 127;
                    break;
                case 185:
                    k = 215;
                    break;
                case 186:
                    k = 237;
                    break;
                case 187:
                    k = 109;
                    break;
                case 188:
                    k = 92;
                    break;
                case 189:
                    k = 72;
                    break;
                case 190:
                    k = 225;
                    break;
                case 191:
                    k = 206;
                    break;
                case 192:
                    k = 44;
                    break;
                case 193:
                    k = 212;
                    break;
                case 194:
                    k = 156;
                    break;
                case 195:
                    k = 124;
                    break;
                case 196:
                    k = 132;
                    break;
                case 197:
                    k = 36;
                    break;
                case 198:
                    k = 106;
                    break;
                case 199:
                    k = 234;
                    break;
                case 200:
                    k = 236;
                    break;
                case 201:
                    k = 83;
                    break;
                case 202:
                    k = 116;
                    break;
                case 203:
                    k = 115;
                    break;
                case 204:
                    k = 122;
                    break;
                case 205:
                    k = 240;
                    break;
                case 206:
                    k = 136;
                    break;
                case 207:
                    k = 50;
                    break;
                case 208:
                    k = 41;
                    break;
                case 209:
                    k = 179;
                    break;
                case 210:
                    k = 114;
                    break;
                case 211:
                    k = 89;
                    break;
                case 212:
                    k = 232;
                    break;
                case 213:
                    k = 251;
                    break;
                case 214:
                    k = 67;
                    break;
                case 215:
                    k = 249;
                    break;
                case 216:
                    k = 113;
                    break;
                case 217:
                    k = 173;
                    break;
                case 218:
                    k = 101;
                    break;
                case 219:
                    k = 35;
                    break;
                case 220:
                    k = 180;
                    break;
                case 221:
                    k = 111;
                    break;
                case 222:
                    k = 177;
                    break;
                case 223:
                    k = 255;
                    break;
                case 224:
                    k = 96;
                    break;
                case 225:
                    k = 254;
                    break;
                case 226:
                    k = 1;
                    break;
                case 227:
                    k = 195;
                    break;
                case 228:
                    k = 189;
                    break;
                case 229:
                    k = 201;
                    break;
                case 230:
                    k = 25;
                    break;
                case 231:
                    k = 91;
                    break;
                case 232:
                    k = 31;
                    break;
                case 233:
                    k = 207;
                    break;
                case 234:
                    k = 34;
                    break;
                case 235:
                    k = 97;
                    break;
                case 236:
                    k = 94;
                    break;
                case 237:
                    k = 32;
                    break;
                case 238:
                    k = 107;
                    break;
                case 239:
                    k = 99;
                    break;
                case 240:
                    k = 139;
                    break;
                case 241:
                    k = 227;
                    break;
                case 242:
                    k = 172;
                    break;
                case 243:
                    k = 247;
                    break;
                case 244:
                    k = 196;
                    break;
                case 245:
                    k = 244;
                    break;
                case 246:
                    k = 157;
                    break;
                case 247:
                    k = 17;
                    break;
                case 248:
                    k = 211;
                    break;
                case 249:
                    k = 220;
                    break;
                case 250:
                    k = 57;
                    break;
                case 251:
                    k = 48;
                    break;
                case 252:
                    k = 131;
                    break;
                case 253:
                    k = 198;
                    break;
                case 254:
                    k = 20;
                    break;
                default:
                    k = 9;
                    break;
            }
            // The even-position key is j's low byte minus k, wrapped into 0..255. With j = 4901
            // (0x1325) and k = 49, the low byte 37 gives 244 and the high byte 19 gives 226. A
            // negative j is read through its two's-complement low 16 bits.
            int low = (j & 0xff) - k;
            if (low < 0) {
                low += 256;
            }
            int high = ((j & 0xffff) >>> 8) - k;
            if (high < 0) {
                high += 256;
            }
            // Even and odd positions use separate keys, and the first character is decoded as
            // well. After each character its key is rotated right by 3 within 8 bits and XORed
            // with the decoded character, so every later character depends on all earlier ones in
            // the same lane. For example, 244 rotates to 158.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interning and storing the result means each slot is decoded once; later calls return
            // the stored instance.
            decodedCache[index] = new String(chars).intern();
        }
        return decodedCache[index];
    }

    /**
     * The unchecked cast to T, inferred as RuntimeException at the call site, lets any Throwable,
     * checked ones included, be thrown as is without wrapping. The RuntimeException return type
     * lets callers write throw rethrowUnchecked(t) so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    // Unpacks the string table read by decryptString from two length-prefixed blocks.
    static
    {
        // Each decoded chunk fills the next of the 34 slots, in the order the chunks appear in the
        // two blocks.
        String decoded[] = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk of a block has a fixed length: 37 here and 10 for the second block.
        // After that, each chunk's length is the character that follows it, which the offset++ at
        // the top of the loop then skips.
        int chunkLength = 37;
        int offset = -1;
        int xorKey = 222;
        while(true)
        {
            offset++;
            char chars[] = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                // Each character is XORed with xorKey ^ mask, where mask cycles through seven
                // values by position within the chunk. For example, position 8 uses mask 207, and
                // with key 222 that is 222 ^ 207 = 17.
                switch(pos % 7)
                {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 207;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (xorKey ^ mask));
                pos++;
            } while(pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // When the block still has characters, the next chunk's length is read at the new
            // offset and the loop continues within the same block.
            if((offset += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The second block's key (185) marks the end; after the first block, the state is
            // reset to the second block with key 185 and a fixed first length of 10.
            if(xorKey == 185)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 10;
            offset = -1;
            xorKey = 185;
        }
        decodedStrings = decoded;
        // The cache is sized to match the table, so every index that decryptString computes has a
        // slot.
        decodedCache = new String[34];
    }

}
