/*
 * Fixes SearchResultFilter's type parameters to learning-object index fields, records and results,
 * adding no members.
 */
package com.lorlator.appl;

import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.IndexField;
import com.lorlator.dao.binding.LearningObject;

public class ModuleResultFilter extends SearchResultFilter<IndexField, LearningObject, LearningObjectSearchResult> {

}
