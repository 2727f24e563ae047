/*
 * Turns an enrollment entry into 20 positional query parameters for writing an existing row. The
 * order is institution, course, term, section, note, five timestamps, user, attempts, status code,
 * approver and reason, then the four signer audit fields, with the entry's id last. Unlike
 * ColumnsWithSignature, it never assigns an id and touches no shared flag, so the entry is left as
 * it was.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.database.IntParam;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.db.QueryParam;

/**
 * Converts a enrollment object to params.
 *
 */
final class EnrollmentColumns implements Function<EnrollmentEntry, QueryParam[]> {
    final SignatureContext signer;

    EnrollmentColumns(final SignatureContext signer) {
        this.signer = signer;
    }

    @Override
    public final QueryParam[] apply(final EnrollmentEntry firstInput) {
        // The signer fields come from the signer supplied at construction, so one instance stamps
        // every entry it converts with the same audit values; the order must match the statement
        // the array is bound to.
        return new QueryParam[] {

                new StringParam(EnrollmentEntry.getInstitutionId(firstInput)),
                new StringParam(EnrollmentEntry.getCourseId(firstInput)), new StringParam(EnrollmentEntry.getTerm(firstInput)),
                new StringParam(EnrollmentEntry.getSectionCode(firstInput)), new StringParam(EnrollmentEntry.getNote(firstInput)),
                new TimestampParam(EnrollmentEntry.getRequestDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getStartDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getEndDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getApprovalDate(firstInput)),
                new TimestampParam(EnrollmentEntry.getCompletionDate(firstInput)),
                new StringParam(EnrollmentEntry.getUserId(firstInput)),
                new IntParam(EnrollmentEntry.getAttempts(firstInput)), new StringParam(EnrollmentEntry.getStatus(firstInput).code),
                new StringParam(EnrollmentEntry.getApproverId(firstInput)), new StringParam(EnrollmentEntry.getReason(firstInput)),
                new StringParam(this.signer.getLastUpdatedByUid()),
                new TimestampParam(this.signer.getLastUpdatedDate()),
                new StringParam(this.signer.getUpdateMeaning()),
                new StringParam(this.signer.getUpdaterLegalName()),
                new StringParam(EnrollmentEntry.getId(firstInput)), };
    }
}
