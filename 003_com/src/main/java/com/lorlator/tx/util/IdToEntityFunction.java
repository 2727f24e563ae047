/*
 * Converts an ExamType into a QueryParam by building an integer parameter from the exam type's id
 * field.
 */
package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;

final class IdToEntityFunction implements Function<ExamType, QueryParam> {
    @Override
    public QueryParam apply(ExamType from) {
        return ParamBuilder.ofInt(from.id);
    }
}
