/*
 * A predicate over name-value pairs that keeps a pair when EditLearningObject.isMapped reports its
 * name as unmapped for the learning object and name list. It also keeps the pair whose name equals
 * the course language id.
 */
package com.lorlator.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.Course;
import com.lorlator.transaction.catalog.EditLearningObject;
import com.lorlator.net.NameValuePair;

import java.util.List;

class NameValueFilter implements Predicate<NameValuePair> {
		
		final List names;
		
		final Course course;
		
		final EditLearningObject learningObject;
		
		NameValueFilter(EditLearningObject learningObject, List names, Course course) {
			this.learningObject = learningObject;
			this.names = names;
			this.course = course;
		}
		
		@Override
		public boolean apply(NameValuePair l) {
			boolean mapped = EditLearningObject.isMapped(
					learningObject,
					l.name, names);
			// For example, a mapped name that differs from the course language id returns false,
			// and the pair is dropped.
			return !mapped || 
					l.name.equals(
					course.getLanguageId());
		}
	}
