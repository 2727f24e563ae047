/*
 * A predicate over system languages with the same rule as the name-value filter, applied to
 * language ids. It keeps a language that isMapped reports as unmapped for the learning object and
 * list. It also keeps the course's own language even when that language is mapped.
 */
package com.lorlator.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Course;
import com.lorlator.transaction.catalog.EditLearningObject;
import com.lorlator.appl.language.SystemLanguage;

import java.util.List;

class UnmappedLanguageFilter implements Predicate<SystemLanguage> {
		
		final List languages;
		
		final Course course;
		
		final EditLearningObject learningObject;
		
		UnmappedLanguageFilter(EditLearningObject learningObject, List languages, Course course) {
			this.learningObject = learningObject;
			this.languages = languages;
			this.course = course;
		}
		
		@Override
		public boolean apply(SystemLanguage l) {
			boolean mapped = EditLearningObject.isMapped(
					learningObject,
					l.getId(), languages);
			// equals is called on the language id, so a null id throws NullPointerException. A
			// null course language id simply gives false.
			return !mapped || 
					l.getId().equals(course.getLanguageId());
		}
	}
