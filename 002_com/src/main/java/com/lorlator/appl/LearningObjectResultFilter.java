package com.lorlator.appl;

import com.lorlator.core.index.module.LearningObjectField;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.dao.binders.CourseLabel;

/**
 * Filter results configuration
 *
 */
public class LearningObjectResultFilter extends SearchResultFilter<LearningObjectField, CourseLabel, LearningObjectSearchResult> {

}
