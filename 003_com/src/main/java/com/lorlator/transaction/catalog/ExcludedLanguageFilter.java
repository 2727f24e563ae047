/*
 * Guava predicate that keeps a system language unless EditLearningObject.isListed, given this
 * editor, reports its id in the excluded id list. The enrollment's own language is kept in every
 * case.
 */
package com.lorlator.transaction.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.language.SystemLanguage;

import java.util.List;

class ExcludedLanguageFilter implements Predicate<SystemLanguage> {
  final List excludedLanguageIds;
  final Enrollment user;
  final EditLearningObject editor;

  ExcludedLanguageFilter(EditLearningObject editLearningObject, List languageIds, Enrollment enrollment) {
    this.editor = editLearningObject;
    this.excludedLanguageIds = languageIds;
    this.user = enrollment;
  }

  @Override
  public boolean apply(SystemLanguage lang) {
    // Because of short-circuiting, the own-language comparison runs only when isListed returns
    // true.
    return (!EditLearningObject.isListed(this.editor, lang.getId(), this.excludedLanguageIds)) || (lang.getId().equals(this.user.getLanguageId()));
  }
}
