package com.lorlator.appl;

import com.lorlator.core.index.content.ContentField;
import com.lorlator.core.index.content.ContentResult;
import com.lorlator.dao.binders.ContentItem2;

/**
 * Filter results configuration for content search
 *
 */
public class ContentResultFilter extends SearchResultFilter<ContentField, ContentItem2, ContentResult> {

}
