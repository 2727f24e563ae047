/*
 * Fixes SearchFilterBase's type parameters to ModuleIndex, LearningObjectContent bundles and
 * LearningObjectSearchResult hits, with no behavior of its own.
 */
package com.lorlator.appl;

import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.ModuleIndex;
import com.lorlator.dao.content.LearningObjectContent;

public class LearningObjectSearchFilter
  extends SearchFilterBase<ModuleIndex, LearningObjectContent, LearningObjectSearchResult>
{}
