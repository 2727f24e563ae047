/*
 * Carries the validation errors behind a rejected enrollment; the list may be empty, as when
 * CourseEnrollment rejects a course code because of its length.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.filter.QueryParams;
import com.lorlator.net.NameValuePair;
import com.lorlator.util.ErrorMessage;

import java.util.Locale;

public final class ValidationErrorsException extends Exception
{
   private static final long serialVersionUID = 6249621223568472517L;
   public final ImmutableList<ErrorMessage> errors;

   public ValidationErrorsException(ImmutableList<ErrorMessage> errors)
   {
      this.errors = errors;
   }

   /**
    * Localizes each error into a QueryParams with no name-value pairs, keeping the list order;
    * with no errors the result is an empty list.
    */
   public final ImmutableList<QueryParams> getLocalizedErrors(Locale locale)
   {
      ImmutableList.Builder<QueryParams> builder = ImmutableList.builder();
      for (ErrorMessage errorMessage : errors)
      {
         QueryParams localizedError = QueryParams.ofNamed(errorMessage.localize(locale), new NameValuePair[0]);
         builder.add(localizedError);
      }
      return builder.build();
   }
}
