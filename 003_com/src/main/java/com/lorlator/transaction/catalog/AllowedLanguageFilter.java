/*
 * Guava predicate that keeps a system language when it is in the allowed collection or is the
 * enrollment's own language.
 */
package com.lorlator.transaction.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.language.SystemLanguage;

import java.util.Collection;

class AllowedLanguageFilter implements Predicate<SystemLanguage> {
  final Collection languages;
  final Enrollment user;
  final EditLearningObject editor;

  AllowedLanguageFilter(EditLearningObject editLearningObject, Collection allowed, Enrollment enrollment) {
    this.editor = editLearningObject;
    this.languages = allowed;
    this.user = enrollment;
  }

  @Override
  public boolean apply(SystemLanguage lang) {
    // Membership follows the collection's contains. The id check keeps the user's language even
    // when it is not in the allowed set.
    return (this.languages.contains(lang)) || (lang.getId().equals(this.user.getLanguageId()));
  }
}
