package com.lorlator.transaction.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.language.SystemLanguage;

import java.util.List;

class ExcludedLanguageFilter implements Predicate<SystemLanguage> {
  final List excludedLanguageIds;
  final Enrollment user;
  final EditLearningObject editor;

  ExcludedLanguageFilter(EditLearningObject paramEditLearningObject, List paramList, Enrollment paramEnrollment) {
    this.editor = paramEditLearningObject;
    this.excludedLanguageIds = paramList;
    this.user = paramEnrollment;
  }

  @Override
  public boolean apply(SystemLanguage lang) {
    return (!EditLearningObject.isListed(this.editor, lang.getId(), this.excludedLanguageIds)) || (lang.getId().equals(this.user.getLanguageId()));
  }
}
