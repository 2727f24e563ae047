/*
 * A predicate that keeps a system language if it is in the given collection or is the course's own
 * language. The course language therefore passes even when the collection does not contain it.
 */
package com.lorlator.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Course;
import com.lorlator.transaction.catalog.EditLearningObject;
import com.lorlator.appl.language.SystemLanguage;

import java.util.Collection;

class LanguageCollectionFilter implements Predicate<SystemLanguage> {
		
		final Collection languages;
		
		final Course course;
		
		final EditLearningObject learningObject;
		
		LanguageCollectionFilter(EditLearningObject learningObject, Collection languages, Course course) {
			this.learningObject = learningObject;
			this.languages = languages;
			this.course = course;
		}
		
		@Override
		public boolean apply(SystemLanguage l) {
			// Membership uses the collection's contains, so it depends on how SystemLanguage
			// defines equality.
			return languages.contains(
					l) ||
					l.getId().equals(
					course.getLanguageId());
		}
	}
