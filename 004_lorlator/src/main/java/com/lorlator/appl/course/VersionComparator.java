package com.lorlator.appl.course;

import java.util.Comparator;

/**
 * The VersionComparator is used to compare the versions of two courses.
 */
final class VersionComparator implements Comparator<String> {

  /**
   * VersionComparator's method to compare two versions of a course.
   *
   * @param v1 the first version of the course in question
   * @param v2 the second version of the course in question
   * @return -1 if v2 is taken as the greater version, 0 for equal versions, otherwise 1
   * (also for versions that cannot be parsed).
   */
  @Override
  public int compare(final String v1, final String v2 ) {
    try {
      // Only the part before the first dot is parsed; the rest is compared by recursion, e.g.
      // "2.10" vs "2.9" compares 2, then 10 vs 9.
      String ver1Temp = (v1.indexOf('.')==-1)?v1:v1.substring(0,v1.indexOf('.'));
      String ver2Temp = (v2.indexOf('.')==-1)?v2:v2.substring(0,v2.indexOf('.'));

      if (Integer.parseInt(ver1Temp) > Integer.parseInt(ver2Temp)) {
        return 1;
      } else if (Integer.parseInt(ver1Temp) < Integer.parseInt(ver2Temp)) {
        return -1;
      } else if (Integer.parseInt(ver1Temp) == Integer.parseInt(ver2Temp)) {
        // With equal leading numbers, the version with more parts is greater: "2" < "2.0".
        if (v1.indexOf('.')<0&&v2.indexOf('.')>=0) {
          return -1;
        }
        if (v1.indexOf('.')>=0&&v2.indexOf('.')<0) {
          return 1;
        }
        // Equal versions return 0.
        if (v1.indexOf('.')<0&&v2.indexOf('.')<0) {
          return 0;
        }

        return compare(v1.substring(v1.indexOf('.')+1),v2.substring(v2.indexOf('.')+1));
      }

      return 1;
    } catch ( Exception e) {
      // Null or non-numeric parts, e.g. "a.1", end up here and count as greater.
      return 1;
    }
  }
}
