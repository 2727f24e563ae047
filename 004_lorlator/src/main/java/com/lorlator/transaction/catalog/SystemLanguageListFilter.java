/*
 * Keeps a system language whose id EditLearningObject.isListed reports as not listed among the
 * given names, the opposite membership test to the collection filter. The course's language always
 * passes regardless of the list.
 */
package com.lorlator.transaction.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Course;
import com.lorlator.appl.language.SystemLanguage;

import java.util.List;

class SystemLanguageListFilter implements Predicate<SystemLanguage>
{
    @Override
    public boolean apply(final SystemLanguage language) {
        return !EditLearningObject.isListed(this.owner, language.getId(), this.names) || language.getId().equals(this.currentUser.getLanguageId());
    }

    SystemLanguageListFilter(EditLearningObject editLearningObject, final List<String> list, final Course course) {
        this.owner = editLearningObject;
        this.names = list;
        this.currentUser = course;
    }

    final List names;
    final Course currentUser;
    final EditLearningObject owner;
}
