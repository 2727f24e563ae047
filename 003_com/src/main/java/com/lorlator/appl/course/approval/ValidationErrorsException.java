package com.lorlator.appl.course.approval;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.criteria.Expression;
import com.lorlator.net.NameValuePair;
import com.lorlator.util.LocalizedMessage;

import java.util.Iterator;
import java.util.Locale;

/**
 * The class of exception to indicate validation failed.
 */
public final class ValidationErrorsException extends Exception {
  private static final long serialVersionUID = 6249621223568472517L;

  /**
   * The list of validation messages.
   */
  public final ImmutableList<LocalizedMessage> warnings;

  /**
   * Constructor.
   *
   * @param errors The list of validation messages.
   */
  public ValidationErrorsException(
      final ImmutableList<LocalizedMessage> errors) {
    this.warnings = errors;
  }

  /**
   * Converts the messages into display expressions.
   *
   * @param locale The locale.
   * @return The expressions.
   */
  public final ImmutableList<Expression> localizedWarnings(
      final Locale locale) {
    final int flag = ApprovalQueueStep.getBatchSize();
    final ImmutableList.Builder<Expression> result =
        ImmutableList.builder();
    final Iterator<LocalizedMessage> iterator = warnings.iterator();
    while (iterator.hasNext()) {
      result.add(Expression.of(iterator.next().localize(locale), new NameValuePair[0]));
      if (flag == 0) {
        break;
      }
    }
    return result.build();
  }
}
