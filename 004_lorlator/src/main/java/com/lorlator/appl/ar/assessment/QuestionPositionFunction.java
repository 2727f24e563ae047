/*
 * Guava function mapping a question to its position, boxed as Integer, used as
 * Question.POSITION_FUNCTION.
 */
package com.lorlator.appl.ar.assessment;

import com.google.common.base.Function;

final class QuestionPositionFunction
  implements Function<Question, Integer>
{
  @Override
  public Integer apply(Question question)
  {
    return question.getPosition();
  }
}
