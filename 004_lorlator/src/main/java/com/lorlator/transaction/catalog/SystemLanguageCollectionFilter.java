/*
 * Keeps a system language when the collection contains it or when its id equals the course's
 * language id. So the course language passes even if it is absent from the collection.
 */
package com.lorlator.transaction.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Course;
import com.lorlator.appl.language.SystemLanguage;

import java.util.Collection;

class SystemLanguageCollectionFilter implements Predicate<SystemLanguage>
{
    @Override
    public boolean apply(final SystemLanguage language) {
        // contains compares the language object itself, not its id.
        return this.collection.contains(language) || language.getId().equals(this.currentUser.getLanguageId());
    }

    SystemLanguageCollectionFilter(EditLearningObject editLearningObject, final Collection collection, final Course course) {
        this.owner = editLearningObject;
        this.collection = collection;
        this.currentUser = course;
    }

    final Collection collection;
    final Course currentUser;
    final EditLearningObject owner;
}
