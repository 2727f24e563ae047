/*
 * Orders course sections by ascending rank, returning 0 for equal ranks; the Object overload casts
 * both arguments to CourseSection.
 */
package com.lorlator.appl.enrollment;

import java.util.Comparator;

final class RankComparator implements Comparator {
	public int compare(CourseSection sectionOne, CourseSection sectionTwo) {
		if(sectionOne.getRank() < sectionTwo.getRank())
			return -1;
		if(sectionOne.getRank() == sectionTwo.getRank())
			return 0;
		return 1;
	}

	@Override
	public int compare(Object first, Object second) {
		return compare((CourseSection) first, (CourseSection) second);
	}
}
