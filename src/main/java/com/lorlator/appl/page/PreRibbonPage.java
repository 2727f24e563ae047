package com.lorlator.appl.page;

import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.catalog.LocalizedValue;
import com.lorlator.appl.user.name.UserName;

import java.util.Collection;

/**
 * What a catalog page has loaded for an item before it is drawn, so the renderer need not read
 * it again: the titles of its catalog entry, its administrators and the courses of its session.
 */
public class PreRibbonPage {

	private final LocalizedValue titles;
	private final Collection<UserName> administrators;
	private final Collection<Course> courses;

	/**
	 * The collections are held as given, not copied, so changes by the caller show through the
	 * getters.
	 */
	public PreRibbonPage(final LocalizedValue titles, final Collection<UserName> administrators, final Collection<Course> courses) {
		this.titles = titles;
		this.administrators = administrators;
		this.courses = courses;
	}

	public LocalizedValue getTitles() {
		return titles;
	}

	public Collection<UserName> getAdministrators() {
		return administrators;
	}

	public Collection<Course> getCourses() {
		return courses;
	}
}
