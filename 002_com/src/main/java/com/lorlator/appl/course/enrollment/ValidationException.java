/*
 * Signals that a course registration failed validation and carries the failure messages, which
 * localizeErrors converts to API messages for a given locale.
 */
package com.lorlator.appl.course.enrollment;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.message.ApiMessage;
import com.lorlator.net.NameValuePair;
import com.lorlator.util.ErrorMessage;

import java.util.Locale;

/**
 * Thrown during the course registration process when validation errors occur.
 *
 */
public final class ValidationException extends Exception {
    private static final long serialVersionUID = 6249621223568472517L;
    public final ImmutableList<ErrorMessage> errors;

    public ValidationException(final ImmutableList<ErrorMessage> errors) {
        this.errors = errors;
    }

    public final ImmutableList<ApiMessage> localizeErrors(
            final Locale locale) {
        // ColumnsWithSignature sets this static flag. When it is false, only the first error is
        // localized, so three errors yield one message; when it is true, all three are.
        boolean singleItem = EnrollmentEntry.isFullScan();
        final ImmutableList.Builder<ApiMessage> errorMessages = ImmutableList
                .builder();
        for (final ErrorMessage error : this.errors) {
            errorMessages.add(ApiMessage.create(error
                    .localize(locale), new NameValuePair[0]));

            if (!singleItem) {
                break;
            }
        }
        return errorMessages.build();
    }

}
