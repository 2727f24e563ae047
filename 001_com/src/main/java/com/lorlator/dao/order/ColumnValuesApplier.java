/*
 * Builds a fresh list of article tags for a tagged question: each original tag keeps its code and
 * group, takes the translated text at the same position in one multimap column, and the new list
 * goes to a new record lookup created from the translation.
 */
package com.lorlator.dao.order;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.lorlator.appl.model.ArticleTag;
import com.lorlator.dao.appl.survey.question.QuestionModel;
import com.lorlator.dao.appl.survey.question.TaggedQuestionModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class ColumnValuesApplier
    implements ValuesApplier
{

    ColumnValuesApplier()
    {
    }

    @Override
    public void apply(QuestionModel question, QuestionTranslation translation, ListMultimap<String, String> map, ColumnKey matrixType)
    {
        TaggedQuestionModel matrixRecord = (TaggedQuestionModel)question;
        List<String> values = ColumnKey.valuesFor(map, matrixType);
        List<ArticleTag> articleTags = matrixRecord.getTags();
        // A new list is built instead of editing the question's own tags, so the source tags are
        // left as they were.
        List<ArticleTag> tags = Lists.newArrayList();
        int flag = DaoUtil.breakFlag();
        
        for(int i = 0; i < articleTags.size(); i++)
        {
            String value = "";
            if(i < values.size()) {
            	value = (String)values.get(i);
            }
            ArticleTag tag = (ArticleTag)articleTags.get(i);
            // A blank or missing value becomes a single space instead of an empty string; the last
            // constructor argument is always 0 here.
            tags.add(new ArticleTag(tag.getCode(), tag.getGroup(), StringUtils.isNotBlank(value) ? value : " ", 0));
            // A nonzero break flag stops the loop after the first tag.
            if(flag != 0) {
            	break;
            }
        }
        translation.createRecordLookup().setTags(tags);
    }
}
