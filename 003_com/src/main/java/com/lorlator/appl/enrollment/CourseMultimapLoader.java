/*
 * Defers loading of mail messages grouped under string-pair keys: call() creates a
 * CourseMultimapDao on the owning LoaderContext's connection and returns what loadCourseMultimap
 * yields for the context's key and locale.
 */
package com.lorlator.appl.enrollment;

import com.google.common.collect.Multimap;
import com.lorlator.dao.appl.course.CourseMultimapDao;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;

class CourseMultimapLoader implements
		UncheckedCallable<Multimap<Pair<String, String>, MailMessage>> {

	final LoaderContext owner;

	CourseMultimapLoader(final LoaderContext loader) {
		super();
		this.owner = loader;
	}

	@Override
	public final Multimap<Pair<String, String>, MailMessage> call() {
		final CourseMultimapDao dao = new CourseMultimapDao(LoaderContext.getConnection(this.owner));
		return dao.loadCourseMultimap(LoaderContext.getKey(this.owner), this.owner.locale);
	}
}
