/*
 * Keeps a name-value pair when EditLearningObject.isListed reports its name as not listed among
 * the given names, or when the name equals the course's language id. So the course language always
 * passes.
 */
package com.lorlator.transaction.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Course;
import com.lorlator.net.NameValuePair;

import java.util.List;

class NameValuePairListFilter implements Predicate<NameValuePair>
{
    @Override
    public boolean apply(final NameValuePair pair) {
        if (!EditLearningObject.isListed(this.owner, pair.name, this.names) || pair.name.equals(this.currentUser.getLanguageId())) {
            return true;
        }
        return false;
    }

    NameValuePairListFilter(EditLearningObject editLearningObject, final List<String> list, final Course course) {
        this.owner = editLearningObject;
        this.names = list;
        this.currentUser = course;
    }
    final Course currentUser;
    final List names;
    final EditLearningObject owner;
}
