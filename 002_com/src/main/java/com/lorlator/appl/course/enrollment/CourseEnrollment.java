/*
 * Self-enrollment request that holds everything needed to submit one enrollment. submit checks
 * access and validation, then stamps the course key and SELF source on the assignment record. It
 * then enrolls the record through EnrollmentService, records the course session and inserts one
 * enrollment item per catalog selection. Finally it refreshes the user found by namedCourseKey and
 * the course. All reads and writes go through the connection passed to submit.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.appl.catalog.item.EnrollmentItem;
import com.lorlator.appl.catalog.model.CatalogOffering;
import com.lorlator.appl.catalog.model.EnrollmentProcessor;
import com.lorlator.appl.course.AssignmentRecord;
import com.lorlator.appl.course.CourseSession;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.ESignatureSource;
import com.lorlator.appl.transcript.EnrollmentSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.item.CatalogItemDao;
import com.lorlator.util.BillingCalendar;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.util.Map;

public final class CourseEnrollment {
    public final ContextManager     session;
    public final ESignatureSource  signer;
    public final AssignmentRecord transcriptEntry;
    public final String                     courseKey;
    public final CatalogOffering    currentCourse;
    public final String                     namedCourseKey;
    public final CalendarFactory            contextProvider;
    public final String                     userId;
    public final MessageBundle           userLocale;
    public final ImmutableList<CatalogSelection> extendedIds;
    public final String                     reason;

    public CourseEnrollment(final ContextManager session, final ESignatureSource signer, final AssignmentRecord transcriptEntry,
            final String courseKey, final CatalogOffering currentCourse, final String namedCourseKey,
            final CalendarFactory contextProvider, final String userId, final MessageBundle userLocale,
            final ImmutableList<CatalogSelection> extendedIds, final String reason) {
        this.session = session;
        this.signer = signer;
        this.transcriptEntry = transcriptEntry;
        this.courseKey = courseKey;
        this.currentCourse = currentCourse;
        this.namedCourseKey = namedCourseKey;
        this.contextProvider = contextProvider;
        this.userId = userId;
        this.userLocale = userLocale;
        this.extendedIds = extendedIds;
        this.reason = reason;
    }

    public void submit(final Connection connection, final EnrollmentProcessor processor, final boolean isCheckoutMode)
            throws Guard, ValidationException {
        // Delegates with checkSession set to true, which EnrollmentService.enroll receives as its
        // last argument.
        this.submit(connection, processor, isCheckoutMode, true);
    }

    public void submit(final Connection connection, final EnrollmentProcessor processor, final boolean isCheckoutMode, final boolean checkSession)
            throws Guard, ValidationException {
        // Read once up front; when the first-only flag is set, the selection loop stops after
        // inserting one item.
        boolean singleItem = EnrollmentEntry.isFirstOnly();
        final ESignatureHelper eSigHelper = this.signer.getHelper();
        // Validation runs before the access check, but its result is used afterwards, so a
        // restricted non-checkout request throws Guard even when validation also failed.
        final ImmutableList<ErrorMessage> errorMessages = processor.validate(connection, this.transcriptEntry, this.namedCourseKey);
        // Checkout mode skips the access restriction check entirely.
        if (!isCheckoutMode && this.session.getAccessPolicy().isRestricted(connection, this.transcriptEntry)) {
            this.session.getStatusLog().record(17);
            throw new Guard();
        }
        // A course key whose length is not in the allowed set fails even with no messages: if the
        // allowed lengths are 8 and 12, a 10-character key throws ValidationException with an
        // empty error list.
        if (!errorMessages.isEmpty()
                || !this.session.getSettings().getAllowedKeyLengths().contains(this.courseKey.length())) {
            throw new ValidationException(errorMessages);
        }

        // These two setters run only after every check has passed, so a rejected request never
        // reaches them.
        this.transcriptEntry.setCourseKey(this.courseKey);
        this.transcriptEntry.setSource(EnrollmentSource.SELF);

        // The argument before checkSession is the record's original id when present, otherwise its
        // own id.
        EnrollmentService.enroll(this.session, connection, this.transcriptEntry, this.session.getSettings().getDefaultLanguage(), this.session.getNameFormat(),
                this.contextProvider,this.session.getContextSettings(), processor.options, false, eSigHelper,this.transcriptEntry.getOriginalId() == null ? this.transcriptEntry.getId() : this.transcriptEntry.getOriginalId(), checkSession);

        // The reason is stored only in checkout mode; otherwise null is recorded.
        CourseSession.record(connection, this.userId, this.namedCourseKey, this.transcriptEntry.getId(),
                isCheckoutMode ? this.reason : null);

        // With no filter, the catalog lookup map is empty.
        final CourseFilter courseContext = (CourseFilter) this.transcriptEntry
                .getFilter(connection);
        final Map<String, CatalogItem> originalCatalog;
        if (courseContext != null) {
            originalCatalog = courseContext.getCatalogItems(this.transcriptEntry.getCatalogKey(connection));
        } else {
            originalCatalog = ImmutableMap.of();
        }

        final CatalogItemDao catalogEntryDAO = new CatalogItemDao(connection);
        // Each selection is matched by item id against the filter's catalog. Its name is localized
        // for the user, and its due date comes from the item's duration on the billing calendar,
        // which is fetched again for each selection.
        for (final CatalogSelection id : this.extendedIds) {
            final CatalogItem institutionCatalogEntry = originalCatalog.get(id.itemId);

            final BillingCalendar contextCalendar = courseContext.getBillingContext(this.session, connection).getCalendar();

            final EnrollmentItem catalogEntry = new EnrollmentItem(this.transcriptEntry.getUserId(),
                    this.transcriptEntry.getId(), this.transcriptEntry.getCourseId(), this.transcriptEntry.getTitle(),
                    id.itemId, institutionCatalogEntry.getName().localize(this.userLocale),
                    id.option,
                                            institutionCatalogEntry.getDueDate(contextCalendar, institutionCatalogEntry.getDuration()));
            // The current session user is passed as the acting user, and the item is tied to the
            // record's id.
            catalogEntryDAO.insert(this.session.getCurrentUserId(), catalogEntry, this.transcriptEntry.getId(), -1, eSigHelper);

            if (singleItem) {
                break;
            }
        }
        this.session.getStatusLog().record(16);

        // The user is looked up by namedCourseKey, not by userId, and is refreshed; the course
        // service then refreshes the enrolled course.
        final User enrollingUser = this.session.getUserDirectory().find(connection, this.namedCourseKey).get();
        enrollingUser.refresh(this.session, connection);

        this.session.getCourseService().refresh(connection, this.transcriptEntry.getCourseId());
    }
}
