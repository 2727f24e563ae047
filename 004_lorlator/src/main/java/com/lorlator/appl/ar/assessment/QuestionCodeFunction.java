/*
 * Guava function mapping a question to its code, used as Question.CODE_FUNCTION.
 */
package com.lorlator.appl.ar.assessment;

import com.google.common.base.Function;

final class QuestionCodeFunction
  implements Function<Question, String>
{
  @Override
  public String apply(Question question)
  {
    return question.getCode();
  }
}
