/*
 * Builds a course link from an ampersand-separated string whose first three URL-decoded parts give
 * its name, kind and label.
 */
package com.lorlator.training.instructor;

import com.google.common.base.Splitter;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.net.UrlDecoder;

import java.util.List;

class CourseLink {

	final String name;
	NavItem kind;
	final String label;
	final InstructorManager owner;

	CourseLink(InstructorManager manager, String construction) {
		owner = manager;
		// Fewer than three parts makes a later get throw IndexOutOfBoundsException, and any extra
		// parts are ignored.
		List<String> parts = Splitter.on("&").splitToList(construction);
		name = UrlDecoder.decode(parts.get(0));
		kind = NavItem.fromKey(UrlDecoder.decode(parts.get(1)));
		label = UrlDecoder.decode(parts.get(2));
	}
}
