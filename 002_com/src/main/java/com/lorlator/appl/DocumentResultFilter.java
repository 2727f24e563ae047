package com.lorlator.appl;

import com.lorlator.core.index.document.TextField;
import com.lorlator.core.index.document.TextResult;
import com.lorlator.dao.binders.CompetencyItem;

/**
 * Filter results configuration for document search
 *
 */
public class DocumentResultFilter extends SearchResultFilter<TextField, CompetencyItem, TextResult> {

}
