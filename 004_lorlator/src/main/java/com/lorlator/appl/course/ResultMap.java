/*
 * Maps string keys to course revisions grouped by integer key, serializable as a HashMap.
 */
package com.lorlator.appl.course;

import java.util.HashMap;
import java.util.Map;

public class ResultMap extends HashMap<String, Map<Integer, CourseRevision>>
{
   private static final long serialVersionUID = -2820510091880511917L;
}
