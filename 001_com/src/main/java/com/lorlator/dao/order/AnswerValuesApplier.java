/*
 * Copies translated answer texts, taken from one column of a multimap, onto a choice question's
 * answers by position, then passes the updated list to a new multi-choice record built from the
 * translation.
 */
package com.lorlator.dao.order;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.model.Answer;
import com.lorlator.dao.appl.survey.question.ChoiceQuestionModel;
import com.lorlator.dao.appl.survey.question.QuestionModel;

import java.util.List;

final class AnswerValuesApplier
    implements ValuesApplier
{

    AnswerValuesApplier()
    {
    }

    @Override
    public void apply(QuestionModel question, QuestionTranslation translation, ListMultimap<String, String> map, ColumnKey matrixType)
    {
        ChoiceQuestionModel matrixRecord = (ChoiceQuestionModel)question;
        List<String> values = ColumnKey.valuesFor(map, matrixType);
        List<Answer> answers = (List<Answer>)matrixRecord.getAnswers();
        int flag = DaoUtil.continueFlag();
        for(int i = 0; i < answers.size(); i++)
        {
            String value = "";
            // Answers past the end of the values list get the empty string, so each answer the
            // loop reaches has its text replaced.
            if(i < values.size())
                value = (String)values.get(i);
            ((Answer)answers.get(i)).setText(value);
            // A zero continue flag stops the loop after the first answer.
            if(flag == 0) 
            	break;
        }

        translation.createMultiChoiceRecord().setAnswers(answers);
    }
}
