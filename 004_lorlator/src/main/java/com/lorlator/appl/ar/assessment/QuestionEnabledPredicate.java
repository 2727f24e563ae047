/*
 * Guava predicate true for enabled questions, used as Question.ENABLED_PREDICATE.
 */
package com.lorlator.appl.ar.assessment;

import com.google.common.base.Predicate;

final class QuestionEnabledPredicate
  implements Predicate<Question>
{
  @Override
  public boolean apply(Question question)
  {
    return question.isEnabled();
  }
}
