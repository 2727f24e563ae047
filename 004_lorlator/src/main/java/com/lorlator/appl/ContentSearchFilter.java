/*
 * Fixes SearchFilterBase's type parameters to CourseIndex, JobProfileContent bundles and
 * CourseResult hits, adding no behavior.
 */
package com.lorlator.appl;

import com.lorlator.core.index.field.CourseIndex;
import com.lorlator.core.index.field.CourseResult;
import com.lorlator.dao.content.JobProfileContent;

public class ContentSearchFilter
  extends SearchFilterBase<CourseIndex, JobProfileContent, CourseResult>
{}
