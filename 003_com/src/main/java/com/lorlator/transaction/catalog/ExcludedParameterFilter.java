/*
 * Guava predicate over name-value pairs that keeps a pair unless EditLearningObject.isListed,
 * given this editor, reports its name in the excluded names.
 */
package com.lorlator.transaction.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Enrollment;
import com.lorlator.net.NameValuePair;

import java.util.List;

class ExcludedParameterFilter implements Predicate<NameValuePair> {
  final List excludedNames;
  final Enrollment user;
  final EditLearningObject editor;

  ExcludedParameterFilter(EditLearningObject editLearningObject, List names, Enrollment enrollment) {
    this.editor = editLearningObject;
    this.excludedNames = names;
    this.user = enrollment;
  }

  @Override
  public boolean apply(NameValuePair p) {
    // A pair whose name equals the enrollment's language id is kept even when it is listed.
    return (!EditLearningObject.isListed(this.editor, p.name, this.excludedNames)) || (p.name.equals(this.user.getLanguageId()));
  }
}
