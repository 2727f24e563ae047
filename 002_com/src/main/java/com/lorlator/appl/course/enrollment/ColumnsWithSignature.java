/*
 * Turns an enrollment entry into the 20 positional query parameters used when writing it, taking
 * the audit columns from the signer given at construction rather than from the entry. Before
 * building the array, it gives an entry with a blank id a fresh id from the context's generator,
 * so the caller's entry carries the id used in the write.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.base.Function;
import com.lorlator.core.ContentContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.database.IntParam;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.db.QueryParam;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

/**
 * Converts a enrollment object to params.
 *
 */
final class ColumnsWithSignature implements Function<EnrollmentEntry, QueryParam[]> {
    final ContentContext context;
    final SignatureContext  signer;

    ColumnsWithSignature(final ContentContext context, final SignatureContext signer) {
        this.context = context;
        this.signer = signer;
    }

    @Override
    public final QueryParam[] apply(final EnrollmentEntry firstInput) {
        // Read before the entry is touched; it decides the full-scan flag set at the end.
        boolean singleItem = EnrollmentEntry.isFirstOnly();
        if (Validate.isBlank(EnrollmentEntry.getId(firstInput))) {
            EnrollmentEntry.setId(firstInput, this.context.getIdGenerator().nextId());
        }

        // Order is id, user, course, attempts, status code, institution, term, section, note, five
        // timestamps, approver, reason, then the four signer fields; this differs from
        // EnrollmentColumns, so the two arrays are not interchangeable.
        final QueryParam[] result = new QueryParam[] { new StringParam(EnrollmentEntry.getId(firstInput)),
                new StringParam(EnrollmentEntry.getUserId(firstInput)), new StringParam(EnrollmentEntry.getCourseId(firstInput)),
                new IntParam(EnrollmentEntry.getAttempts(firstInput)), new StringParam(EnrollmentEntry.getStatus(firstInput).code),
                new StringParam(EnrollmentEntry.getInstitutionId(firstInput)), new StringParam(EnrollmentEntry.getTerm(firstInput)),
                new StringParam(EnrollmentEntry.getSectionCode(firstInput)), new StringParam(EnrollmentEntry.getNote(firstInput)),
                new TimestampParam(EnrollmentEntry.getRequestDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getStartDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getEndDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getApprovalDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getCompletionDate(firstInput)),
                new StringParam(EnrollmentEntry.getApproverId(firstInput)),
                new StringParam(EnrollmentEntry.getReason(firstInput)),
                new StringParam(this.signer.getLastUpdatedByUid()),
                new TimestampParam(this.signer.getLastUpdatedDate()),
                new StringParam(this.signer.getUpdateMeaning()),
                new StringParam(this.signer.getUpdaterLegalName()) };
        // With no current view context, the static full-scan flag is set to the inverse of the
        // first-only flag; EnrollmentContext.load and ValidationException.localizeErrors read that
        // flag later.
        if (ViewContext.current() == null) {
            EnrollmentEntry.setFullScan(!singleItem);
        }
        return result;

    }
}
