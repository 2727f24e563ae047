/*
 * Turns a course row into the twenty parameters of a statement: row fields first, then the
 * signature's updater details from the context given at construction, then the row id. The same
 * signature values are applied to every row this instance maps.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.graph.SqlParameter;

final class ReportRowFunction implements Function<CourseRow, SqlParameter[]>
{
   final SignatureContext signature;

   ReportRowFunction(SignatureContext signature)
   {
      this.signature = signature;
   }

   @Override
   public final SqlParameter[] apply(CourseRow from)
   {
      // All twenty slots are filled below, and their positions must match the placeholders of the
      // statement they are bound to, so reordering a field means changing the SQL too.
      SqlParameter[] params = { null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null };

      params[0] = new StringParameter(CourseRow.getCode(from));
      params[1] = new StringParameter(CourseRow.getTitle(from));
      params[2] = new StringParameter(CourseRow.getDescription(from));
      params[3] = new StringParameter(CourseRow.getCategory(from));
      params[4] = new StringParameter(CourseRow.getLanguage(from));
      params[5] = new TimestampParameter(CourseRow.getStartDate(from));
      params[6] = new TimestampParameter(CourseRow.getEndDate(from));
      params[7] = new TimestampParameter(CourseRow.getCreatedDate(from));
      params[8] = new TimestampParameter(CourseRow.getModifiedDate(from));
      params[9] = new TimestampParameter(CourseRow.getExpiryDate(from));
      params[10] = new StringParameter(CourseRow.getCourseId(from));
      params[11] = new IntValue(CourseRow.getSequence(from));
      // Status is bound by its code, not as the object itself.
      params[12] = new StringParameter(CourseRow.getStatus(from).code);
      params[13] = new StringParameter(CourseRow.getOwner(from));
      params[14] = new StringParameter(CourseRow.getNotes(from));
      // Slots 15 to 18 hold who signed, when, the meaning of the update and the signer's legal
      // name.
      params[15] = new StringParameter(signature.getLastUpdatedByUid());
      params[16] = new TimestampParameter(signature.getLastUpdatedDate());
      params[17] = new StringParameter(signature.getUpdateMeaning());
      params[18] = new StringParameter(signature.getUpdaterLegalName());
      // The row id goes last, after the four signature values.
      params[19] = new StringParameter(CourseRow.getId(from));

      return params;
   }
}
