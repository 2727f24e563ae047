/*
 * Guava function that pairs each course exam with the code of a choice item. The item is found in
 * a shared map keyed by the exam's learning object id.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.lorlator.dao.appl.course.CourseExam;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Pair;

import java.util.Map;

class ExamPairFunction implements Function<CourseExam, Pair<CourseExam, String>>
{
    /**
     * Raw map whose values are Pairs with a ChoiceItem as first element; a key with no entry makes
     * apply throw NullPointerException.
     */
    final Map itemsByKey;
    final AssignStandardTest assignTest;
    
    ExamPairFunction(AssignStandardTest assignTest, Map itemsByKey)
    {
        this.assignTest = assignTest;
        this.itemsByKey = itemsByKey;
    }
    
    @Override
    public Pair<CourseExam, String> apply(CourseExam exam)
    {
        // Look up pair by exam's learning object id, then get the ChoiceItem's code
        return Pair.of(exam, ((ChoiceItem) ((Pair) itemsByKey.get(exam.getLearningObjectId()))
                .first).code);
    }
}
