/*
 * Turns a course row into twenty statement parameters, with the id first, row fields next and the
 * signature's updater details last, generating an id for rows that lack one. Unlike
 * ReportRowFunction, apply changes its input.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.AssessmentContext;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.graph.SqlParameter;
import com.lorlator.util.Validate;

final class UpdateRowFunction implements Function<CourseRow, SqlParameter[]>
{
   final SignatureContext signature;

   UpdateRowFunction(AssessmentContext context, SignatureContext signature)
   {
      this.context = context;
      this.signature = signature;
   }

   /**
    * Assigns a generated id to rows without one, then maps the row to its parameters.
    */
   @Override
   public final SqlParameter[] apply(CourseRow from)
   {
      // Every slot is assigned below, in an order that must match the statement's placeholders;
      // this order differs from ReportRowFunction's, so the two functions are not interchangeable.
      SqlParameter[] params = { null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null };

      // The generated id is written back onto the row, so the caller sees it afterwards, and a
      // second apply on the same row reuses it instead of drawing another.
      if (Validate.isBlank(CourseRow.getId(from)))
      {
         CourseRow.setId(from, context.getIdGenerator().nextId());
      }
      params[0] = new StringParameter(CourseRow.getId(from));
      params[1] = new StringParameter(CourseRow.getCourseId(from));
      params[2] = new StringParameter(CourseRow.getTitle(from));
      params[3] = new IntValue(CourseRow.getSequence(from));
      params[4] = new StringParameter((CourseRow.getStatus(from)).code);
      params[5] = new StringParameter(CourseRow.getCode(from));
      params[6] = new StringParameter(CourseRow.getDescription(from));
      params[7] = new StringParameter(CourseRow.getCategory(from));
      params[8] = new StringParameter(CourseRow.getLanguage(from));
      params[9] = new TimestampParameter(CourseRow.getStartDate(from));
      params[10] = new TimestampParameter(CourseRow.getEndDate(from));
      params[11] = new TimestampParameter(CourseRow.getCreatedDate(from));
      params[12] = new TimestampParameter(CourseRow.getModifiedDate(from));
      params[13] = new TimestampParameter(CourseRow.getExpiryDate(from));
      params[14] = new StringParameter(CourseRow.getOwner(from));
      params[15] = new StringParameter(CourseRow.getNotes(from));
      // Slots 16 to 19 take the signature's user id, date, meaning and legal name, which are
      // identical for every row this instance maps.
      params[16] = new StringParameter(signature.getLastUpdatedByUid());
      params[17] = new TimestampParameter(signature.getLastUpdatedDate());
      params[18] = new StringParameter(signature.getUpdateMeaning());
      params[19] = new StringParameter(signature.getUpdaterLegalName());

      return params;
   }

   /**
    * Supplies the id generator used for rows with a blank id.
    */
   final AssessmentContext context;
}
