/*
 * Fixes SearchResultFilter's type parameters to ForumField, ForumItem and ForumResult, adding no
 * behavior of its own.
 */
package com.lorlator.appl;

import com.lorlator.core.index.forum.ForumField;
import com.lorlator.core.index.forum.ForumResult;
import com.lorlator.dao.binders.ForumItem;

public class ForumResultFilter extends SearchResultFilter<ForumField, ForumItem, ForumResult> {

}
